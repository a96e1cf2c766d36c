/*
 * Runs the app's jobs against the vendor server that TestNet serves. They are the update check
 * that the channel tab runs on a thread, its download handed to the installer, and the radio list
 * that startup loads into MRMApplication.app.radioTypeList for the radio source and the radio
 * settings screen. upgradeDialog, radioSettings, rows and child reach the dialogs and list views,
 * and last reads the log lines for the device's radio commands. tearDown stops the app before the
 * server and the network.
 */
package cn.com.lanranex.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.activity.Phone;
import cn.com.lanranex.global.MRMApplication;

/** The jobs that use the vendor's server (stand-in at Phone.SERVER): the update and the network radio list. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerJobsTest {

	/** The types and stations of the served radio.xml, as the radio lists show them. */
	private static final List<String> STATIONS = Arrays.asList("News", "News One", "News Two", "Music", "Pop",
			"Classical", "Jazz", "Talk", "Talk One", "Talk Two");

	@After
	public void tearDown() throws Exception {
		Phone.shutdown();
		TestNet.stopServer();
		TestNet.stop();
	}

	@Test
	public void channelTabOffersAnotherVersionAndUpdateNowDownloadsItForTheInstaller() throws Exception {
		// The app boots while no server is up, so the first check has nothing to offer.
		Application app = Phone.boot();
		Activity tabbar = Phone.launch();
		assertNull(upgradeDialog(tabbar)); // server not reachable
		TestNet.startServer();
		// The installed versionName is edited in place, so the same served update can be offered
		// or not.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = "1.1";
		assertNull(upgradeDialog(tabbar)); // the served version

		info.versionName = "1.0";
		AlertDialog offer = upgradeDialog(tabbar);
		assertEquals("New version: 1.1, upgrade now?", shadowOf(offer).getMessage().toString());
		// Declining only closes the dialog; the next opening of the tab offers the update again.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertFalse(offer.isShowing());

		AlertDialog again = upgradeDialog(tabbar);
		// Stopping the server after the offer makes the download itself fail.
		TestNet.stopServer(); // the download fails: the progress closes, a toast says so, no installer
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Dialog failing = ShadowDialog.getLatestDialog();
		// The latest dialog is the download progress, and it must close once the failure is known.
		assertTrue(Phone.await(() -> !failing.isShowing()));
		assertEquals(app.getString(R.string.upgrade_fail), ShadowToast.getTextOfLatestToast());
		// No started activity means the installer was never launched.
		assertNull(shadowOf(app).getNextStartedActivity());
		TestNet.startServer();

		upgradeDialog(tabbar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Dialog progress = ShadowDialog.getLatestDialog(); // the latest shown
		assertTrue(progress instanceof ProgressDialog);
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found inside the wait
		// is kept in started for the asserts.
		assertTrue(Phone.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		Intent install = started[0];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer holds exactly the served APK bytes.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/update/LanraNex.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		assertFalse(progress.isShowing());
	}

	@Test
	public void initLoadsTheRadioListAndSettingsWithoutADeviceOnlyToasts() throws Exception {
		TestNet.startServer();
		Phone.boot();
		Activity tabbar = Phone.launch();
		// The served radio.xml has three types, and loading them needs only the server, not a
		// device.
		assertTrue(Phone.await(() -> MRMApplication.app.radioTypeList.size() == 3));
		ExpandableListView list = radioSettings(tabbar);
		assertEquals(STATIONS, rows(list));
		// Adding Jazz, child 2 of group 1, while no device is present only shows the
		// searching_device toast.
		child(list, 1, 2).findViewById(R.id.tv_add_radio_child).performClick();
		assertEquals(list.getContext().getString(R.string.searching_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void radioSourcePlaysStationsFromTheDialogStepsThemAndSettingsAddsAndDeletesOne() throws Exception {
		TestNet.start("host");
		TestNet.startServer();
		Phone.boot();
		Activity tabbar = Phone.launch();
		Activity channels = Phone.openTab(tabbar, "DEVICELIST");
		// Waits for the radio list and for three volume texts, one for each room of the host box.
		assertTrue(Phone.await(() -> MRMApplication.app.radioTypeList.size() == 3 && Phone.texts(
				channels.getWindow().getDecorView()).stream().filter(t -> t.endsWith("%")).count() == 3));
		ListView rooms = channels.findViewById(R.id.lv_channellsit_activity);
		Phone.clickItem(rooms, 0);
		Activity control = Phone.openTab(tabbar, "PLAYCONTROL");

		control.findViewById(R.id.iv_clickshowsrc_playcontrol_activity).performClick();
		ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.music_src_dialog_lv);
		Phone.clickItem(sources, 5); // Net1(Radio), source 0xC1: plays a station at once
		assertTrue(Phone.await(() -> last("radio").equals("Talk Two <http://radio.example.com/talk2.mp3>")));

		// Until the room's state from the device says 0xC1, the control tab may still go back to USB.
		assertTrue(Phone.await(() -> MRMTabControlActivity.chaModelList.get(0).getProgramSrcID() == 0xC1
				&& MRMApplication.RequestVarSet.setSrcChecked == 0xC1));
		control.findViewById(R.id.iv_playlist_playcontrol_activity).performClick();
		ExpandableListView stations = ShadowDialog.getLatestDialog().findViewById(R.id.elv_radiolist);
		assertEquals(STATIONS, rows(stations));
		// The group is expanded so that the child has a flat position to click; child 2 of group 1
		// is Jazz.
		stations.expandGroup(1);
		stations.performItemClick(null, stations.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(1, 2)), 2);
		assertTrue(Phone.await(() -> last("radio").equals("Jazz <http://radio.example.com/jazz.mp3>")));
		// Next after Jazz, the last station of Music, goes to Talk One, the first of the following
		// type, and previous comes back to Jazz.
		control.findViewById(R.id.iv_next_playcontrol_activity).performClick();
		assertTrue(Phone.await(() -> last("radio").startsWith("Talk One ")));
		control.findViewById(R.id.iv_pre_playcontrol_activity).performClick();
		assertTrue(Phone.await(() -> last("radio").startsWith("Jazz ")));

		ExpandableListView list = radioSettings(tabbar);
		child(list, 1, 2).findViewById(R.id.tv_add_radio_child).performClick();
		// The log shows the device's radio list after the add as a name-to-address map, and
		// deleting the same row leaves it empty.
		assertTrue(Phone.await(() -> last("radios:").equals("{Jazz=http://radio.example.com/jazz.mp3}")));
		child(list, 1, 2).findViewById(R.id.tv_del_radio_child).performClick();
		assertTrue(Phone.await(() -> last("radios:").equals("{}")));
	}

	/**
	 * Opens the channel tab afresh, whose update check runs on a thread, and returns the dialog
	 * that it shows within two seconds, if any.
	 */
	private static AlertDialog upgradeDialog(Activity tabbar) throws Exception {
		// Dialogs are compared by identity, so a dialog left from an earlier check is not taken as
		// a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Phone.openTab(tabbar, "DEVICELIST");
		// Up to 20 waits of 100 ms, about two seconds, idling the main looper each time so that
		// the dialog posted by the thread gets shown.
		for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(100);
			Phone.idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : dialog;
	}

	/** Settings > Network radio (row 3 for a host box or no device), its list. */
	private static ExpandableListView radioSettings(Activity tabbar) throws Exception {
		Activity settings = Phone.openTab(tabbar, "APPSET");
		// Row 3 is the network radio entry with a host box or with no device; Phone.next returns
		// the screen it opens.
		Phone.clickItem((ListView) settings.findViewById(R.id.settings_list), 3);
		return Phone.next(settings).findViewById(R.id.lv_channelall_addordel_radio_activity);
	}

	private static View child(ExpandableListView list, int group, int child) {
		// Asks the adapter for a child view without giving it one to reuse, so the group need not
		// be expanded, and clicks go to that view's own listeners.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** The names in the rows: each group's, then its children's. */
	private static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each row's first text is taken as its name.
			rows.add(Phone.texts(adapter.getGroupView(g, true, null, list)).get(0));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(Phone.texts(child(list, g, c)).get(0));
			}
		}
		return rows;
	}

	/** The rest of the stand-in's last log line "  <word> ...": "radio" for 0x21, "radios:" for 0x20. */
	private static String last(String word) {
		try {
			String log = TestNet.log();
			// Finds the last line that starts with two spaces and the word; the +4 skips the
			// newline, both spaces and the space after the word.
			int at = log.lastIndexOf("\n  " + word + " ");
			// If there is no such line yet, an empty string comes back, which keeps the awaited
			// conditions false.
			return at < 0 ? "" : log.substring(at + word.length() + 4).split("\n")[0];
		} catch (IOException e) {
			// The lambdas passed to Phone.await cannot throw IOException, so it is rethrown
			// unchecked.
			throw new UncheckedIOException(e);
		}
	}
}
