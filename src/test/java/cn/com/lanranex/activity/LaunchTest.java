/*
 * Boots the app with Wi-Fi up, runs its launcher through the splash init, and checks that it lands
 * on a tab bar with the DEVICELIST, PLAYCONTROL and APPSET tabs, with DEVICELIST current. The test
 * also checks that opening DEVICELIST starts the channel screen. Phone.shutdown after each test
 * stops the screens' threads and the app's services so that nothing carries into the next test.
 */
package cn.com.lanranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void tearDown() {
		Phone.shutdown();
	}

	@Test
	public void launcherRunsTheInitThenOpensTheTabBar() throws Exception {
		Phone.boot();
		Activity tabbar = Phone.launch();

		assertTrue(tabbar instanceof MRMTabbarActivity);
		// launch() has already joined the splash init thread, so a theme must have been chosen by
		// then.
		assertNotNull(MRMApplication.themeChecked);
		TabHost tabHost = ((MRMTabbarActivity) tabbar).getTabHost();
		assertEquals("DEVICELIST", tabHost.getCurrentTabTag());
		for (String tag : new String[] {"DEVICELIST", "PLAYCONTROL", "APPSET"}) {
			assertNotNull(tag, shadowOf(tabHost).getSpecByTag(tag));
		}
		assertTrue(Phone.texts(tabHost).containsAll(Arrays.asList(tabbar.getString(R.string.channel),
				tabbar.getString(R.string.control), tabbar.getString(R.string.setting_list))));
		assertTrue(Phone.openTab(tabbar, "DEVICELIST") instanceof MRMTabChannelActivity);
	}
}
