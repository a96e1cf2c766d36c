/*
 * Takes the app to the control tab of room 3 on the "host" test network. It checks that each of
 * five control buttons opens a showing dialog with text, and that each settings row starts a
 * screen with text. tearDown stops the app's work with Phone.shutdown before it stops the test
 * network.
 */
package cn.com.lanranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.global.MRMApplication;

/** Every screen opens from where the app opens it, and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void tearDown() throws Exception {
		Phone.shutdown();
		TestNet.stop();
	}

	@Test
	public void settingsRowsAndControlDialogsOpen() throws Exception {
		// The room on the network module's DLNA source, whose dialogs need no folder chosen first.
		Activity control = Phone.controlTab("host", 3);
		assertTrue(control instanceof MRMTabControlActivity);
		int[] buttons = {R.id.iv_clickshowsrc_playcontrol_activity, R.id.iv_TrebleBass_playcontrol_activity,
				R.id.iv_clickshowdlnadevice_playcontrol_activity, R.id.iv_playlistfolder_playcontrol_activity,
				R.id.iv_playlist_playcontrol_activity};
		for (int button : buttons) {
			// The click sits inside the await loop, so it is tried again after each 100 ms idle,
			// for up to 400 rounds, until a showing dialog with text appears.
			assertTrue("button " + button, Phone.await(() -> {
				control.findViewById(button).performClick();
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && !Phone.texts(dialog.getWindow().getDecorView()).isEmpty();
			}));
			// A dismissed dialog fails isShowing, so the next button can only pass on a dialog
			// that it opens itself.
			ShadowDialog.getLatestDialog().dismiss();
		}

		Activity settings = Phone.openTab(MRMApplication.tabActivity, "APPSET");
		ListView rows = (ListView) settings.findViewById(R.id.settings_list);
		// Each entry of the app's settingList must have exactly one row.
		assertEquals(MRMApplication.app.settingList.size(), rows.getAdapter().getCount());
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Phone.clickItem(rows, i);
			// Phone.next idles the looper, then starts whatever activity the row click asked for;
			// it returns null when none was asked for.
			Activity screen = Phone.next(settings);
			assertNotNull("row " + i, screen);
			assertFalse("row " + i, Phone.texts(screen.getWindow().getDecorView()).isEmpty());
			screen.finish();
		}
	}
}
