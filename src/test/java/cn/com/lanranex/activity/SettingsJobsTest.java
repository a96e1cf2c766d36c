/*
 * Runs each job of the settings tab end to end: it launches against the "host" test network, opens
 * a settings row by its position, acts on the screen that row starts, and checks the UI, the saved
 * preferences or objects, and the command lines in the device log. The network is started once for
 * the class and stopped at its end, while Phone.shutdown after each test stops the app's workers.
 * Every test calls launch() first, which fills the app, tabbar, channels and settings fields. The
 * static helpers row, click, rename and read are also used by SettingsRulesTest.
 */
package cn.com.lanranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;

/** The jobs of the settings tab, run from the launcher against the stand-in host box. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private Application app;
	/**
	 * These are reassigned on every launch() call, so a second launch in one test replaces them
	 * with the screens of the new run.
	 */
	private Activity tabbar, channels, settings;

	@BeforeClass
	public static void network() throws Exception {
		TestNet.start("host");
	}

	@AfterClass
	public static void networkDown() throws Exception {
		TestNet.stop();
	}

	@After
	public void tearDown() {
		Phone.shutdown();
	}

	/** Launches the app, waits for the host box's rooms on the channel tab, opens the settings tab. */
	private void launch() throws Exception {
		app = Phone.boot();
		tabbar = Phone.launch();
		channels = Phone.openTab(tabbar, "DEVICELIST");
		// Waits up to twenty seconds for "15%" to appear on the channel tab, the sign used here
		// that the host's rooms have been listed, before the settings tab is opened.
		assertTrue(Phone.await(() -> texts(channels).contains("15%")));
		settings = Phone.openTab(tabbar, "APPSET");
	}

	static List<String> texts(Activity activity) {
		return Phone.texts(activity.getWindow().getDecorView());
	}

	static View row(ListView list, int position) {
		// Builds a fresh view from the adapter instead of reading a laid-out child, so a check box
		// read from it reflects the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		// The position doubles as the row id, whereas Phone.clickItem asks the list for the id.
		list.performItemClick(row(list, position), position, position);
	}

	/** Clicks a row of the settings tab and returns the screen it starts. */
	private Activity open(int position) throws Exception {
		click((ListView) settings.findViewById(R.id.settings_list), position);
		return Phone.next(settings);
	}

	/** Taps a row's modify link, types the name in the popup and confirms. */
	static void rename(View row, int modifyId, int editId, int yesId, String name) {
		row.findViewById(modifyId).performClick();
		// The modify link opens a popup window, and the application's latest popup is taken as
		// that popup, so no other popup may open in between.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(editId)).setText(name);
		// Confirming runs the screen's own name checks; SettingsRulesTest relies on this to see
		// either a toast or the new name.
		popup.findViewById(yesId).performClick();
	}

	/**
	 * A second stand-in beside the host box: the two minis (model 7) at .11 and .12, which the app
	 * lists as one device.
	 */
	private static Process startMinis() throws Exception {
		for (String ip : new String[] {"10.77.0.11", "10.77.0.12"}) {
			// Puts each address on interface mrm1 in the mrmdev namespace with the test network's
			// broadcast; "replace" also succeeds when the address is already there.
			new ProcessBuilder("ip", "-n", "mrmdev", "addr", "replace", ip + "/24", "broadcast", Phone.BROADCAST, "dev",
					"mrm1").inheritIO().start().waitFor();
		}
		File log = new File("/tmp/mrmdev/minis.log");
		// Runs the device jar inside the namespace in its mini role for both addresses, with
		// stderr merged into stdout and all of it written to the log read below.
		Process minis = new ProcessBuilder("ip", "netns", "exec", "mrmdev", "java", "-jar", "stubs/device/target/device.jar",
				"mini", "10.77.0.11", "10.77.0.12").redirectErrorStream(true).redirectOutput(log).start();
		// Split gives three parts only when "ready:" occurs twice, once per address, with text
		// after the last marker.
		assertTrue(Phone.await(() -> log.exists() && read(log).split("ready:").length == 3));
		return minis;
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			// Any read failure gives an empty string, so a missing or half-written log keeps await
			// polling instead of throwing.
			return "";
		}
	}

	@Test
	public void pickingAnotherDeviceTakesItsRoomsAndSources() throws Exception {
		launch();
		Process minis = startMinis();
		try {
			// Row 0 of the settings list opens the device list.
			Activity devices = open(0);
			ListView list = devices.findViewById(R.id.listview_device_activity);
			// Two entries are expected: the host box and the pair of minis, which the app counts
			// as a single device.
			assertTrue(Phone.await(() -> list.getAdapter().getCount() == 2));
			assertEquals("Host box", list.getAdapter().getItem(0));
			click(list, 1);
			// After the click on the second device, its check box reads as checked in a freshly
			// built row.
			assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_item_device_activity)).isChecked());
			Activity tab = Phone.openTab(tabbar, "DEVICELIST");
			// The channel tab must now show the minis' rooms and no longer the host's.
			assertTrue(Phone.await(() -> texts(tab).containsAll(Arrays.asList("Mini room 11", "Mini room 12"))));
			assertFalse(texts(tab).contains("Living room"));
			// The minis' log must record that the app sent command 000E to them.
			assertTrue(read(new File("/tmp/mrmdev/minis.log")).contains("cmd 000E"));
			// For the minis, the app's source list equals these five names from its own string
			// resources, in this order.
			assertEquals(Arrays.asList(app.getString(R.string.Source_LocalMusic), app.getString(R.string.Source_NETMusic),
					app.getString(R.string.Source_NETRadio), app.getString(R.string.Source_AUX),
					app.getString(R.string.Source_BT)), MRMApplication.app.srcNameList);
			// The mini's rows: no source list nor network radio; the last row opens the theme screen.
			assertEquals(Arrays.asList("Device", "Rooms", "Ask before control", "Language", "About", "Theme"),
					texts(settings).subList(texts(settings).size() - 6, texts(settings).size()));
			// Position 5 is the last of the mini's six rows, so it opens the theme screen; on the
			// host box the same position opens the language screen.
			assertTrue(open(5) instanceof MRMSettingsThemeActivity);
		} finally {
			// The process is destroyed and waited for even when an assertion fails, so no mini
			// process outlives the test.
			minis.destroy();
			minis.waitFor();
		}
	}

	@Test
	public void roomTicksChooseTheChannelTabRoomsAndSurviveARestart() throws Exception {
		launch();
		Activity rooms = open(1);
		ListView list = rooms.findViewById(R.id.lv_channelall_modify_channel_activity);
		// Row 1 starts ticked, and the single click unticks it.
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_channel_modifychannel_activity)).isChecked());
		click(list, 1);
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cb_channel_modifychannel_activity)).isChecked());
		rooms.findViewById(R.id.tv_return_modify_channel_activity).performClick();
		List<String> shown = Arrays.asList("Living room", "Bedroom", "\u4e66\u623f");
		// After the rooms screen returns, the channel tab must show the three rooms still ticked
		// and must not show "Kitchen".
		assertTrue(Phone.await(() -> texts(channels).containsAll(shown) && !texts(channels).contains("Kitchen")));
		List<String> saved = new ArrayList<String>();
		// The choice is stored under "SelectedRooms" as a map keyed by device, and the names saved
		// for "MAC010" must equal the shown ones in the same order.
		for (MRMChannelEntity room : ((Map<String, List<MRMChannelEntity>>) MRMApplication.app
				.readLocalObjectData("SelectedRooms")).get("MAC010")) {
			saved.add(room.getChannelName());
		}
		assertEquals(shown, saved);

		// A restart: the device data reset (the saved copy stays), the app's init again (it reads
		// the saved choice), then the launcher.
		Phone.shutdown();
		// Before the init runs again, localChannels for MAC010 still holds three rooms.
		assertEquals(3, MRMApplication.app.localChannels.get("MAC010").size());
		// Calling onCreate directly reruns the app's init in the same JVM, which reads the saved
		// choice back; launch() then resets the screen statics through Phone.boot.
		MRMApplication.app.onCreate();
		launch();
		// launch() has already waited for the rooms, so the checks here need no await.
		assertTrue(texts(channels).containsAll(shown));
		assertFalse(texts(channels).contains("Kitchen"));
	}

	@Test
	public void renamingARoomSendsItToTheDeviceAndShowsIt() throws Exception {
		launch();
		Activity rooms = open(1);
		ListView list = rooms.findViewById(R.id.lv_channelall_modify_channel_activity);
		rename(row(list, 1), R.id.tv_modify_modifychannel_activity, R.id.et_newchannelname_updatechannelname_dialog,
				R.id.bt_yes_update_newchannelname, "\u53a8\u623f");
		// The log is read right after the confirm with no await, so the rename command must
		// already be in the log by then.
		assertTrue(TestNet.log().contains("cmd 000E room 2 len 6"));
		// Checks the new name on the rooms screen first, then, after return, on the channel tab.
		assertTrue(Phone.await(() -> texts(rooms).contains("\u53a8\u623f")));
		rooms.findViewById(R.id.tv_return_modify_channel_activity).performClick();
		assertTrue(Phone.await(() -> texts(channels).contains("\u53a8\u623f")));
	}

	@Test
	public void renamingASourceOrModuleSendsItToTheDeviceAndShowsIt() throws Exception {
		launch();
		Activity sources = open(2);
		ListView list = sources.findViewById(R.id.listview_source_activity);
		// Waits for the host's five source and module names before renaming rows 3 and 4.
		assertTrue(Phone.await(() -> texts(sources).containsAll(Arrays.asList("USB", "SD", "FM Radio", "AUX", "Net1"))));
		rename(row(list, 3), R.id.tv_modify_item_source_activity, R.id.et_name_source_name_dialog,
				R.id.bt_yes_source_name_dialog, "Line in");
		rename(row(list, 4), R.id.tv_modify_item_source_activity, R.id.et_name_source_name_dialog,
				R.id.bt_yes_source_name_dialog, "Net A");
		assertTrue(Phone.await(() -> texts(sources).containsAll(Arrays.asList("Line in", "Net A"))));
		// The log must hold a line for command 0022 and one for command 002B, both with room 255.
		assertTrue(TestNet.log().contains("cmd 0022 room 255 len 10"));
		assertTrue(TestNet.log().contains("cmd 002B room 255 len 8"));
	}

	@Test
	public void querySwitchIsSavedAndTurnsTheTwoRoomConfirmationOnAndOff() throws Exception {
		launch();
		Activity query = open(4);
		CheckBox box = query.findViewById(R.id.cb_query_activity);
		TabHost tabHost = ((MRMTabbarActivity) tabbar).getTabHost();
		ListView rooms = channels.findViewById(R.id.lv_channellsit_activity);
		// Clicking rooms 0 and 1 on the channel tab sets up the two-room case that the
		// confirmation is about.
		click(rooms, 0);
		click(rooms, 1);
		// The first pass turns the switch on and the second turns it off; each click flips the
		// box, so this order is required.
		for (boolean on : new boolean[] {true, false}) {
			box.performClick();
			assertEquals(app.getString(on ? R.string.query_tips_open : R.string.query_tips_close),
					ShadowToast.getTextOfLatestToast());
			// The default passed is !on, so the check fails if the "ControlQuery" key was never
			// written.
			assertEquals(on, app.getSharedPreferences("LocalData", 0).getBoolean("ControlQuery", !on));
			tabHost.setCurrentTabByTag("PLAYCONTROL");
			Phone.idle();
			// With the switch on, the move to PLAYCONTROL is held back on DEVICELIST and an alert
			// shows; with it off, the move goes through and no alert shows.
			assertEquals(on ? "DEVICELIST" : "PLAYCONTROL", tabHost.getCurrentTabTag());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(on, dialog != null && dialog.isShowing());
			if (on) {
				// The dialog is dismissed so that the "off" pass does not find the "on" pass's
				// alert still showing.
				dialog.dismiss();
			}
		}
	}

	@Test
	public void languageChangesTheTextsAndReopensTheSettingsTab() throws Exception {
		launch();
		// The list is copied before the change, so the later check compares against the old names
		// and not against the same live list.
		List<String> sources = new ArrayList<String>(MRMApplication.app.srcNameList);
		// On the host box's settings list, position 5 is the language row.
		Activity language = open(5);
		ListView list = language.findViewById(R.id.lv_languageall_langauge_activity);
		assertEquals(Arrays.asList("\u7b80\u4f53\u4e2d\u6587", "\u7e41\u9ad4\u4e2d\u6587", "English"),
				Phone.texts(list));
		click(list, 0);
		assertTrue(texts(language).contains("\u8bed\u8a00"));
		// The host box's sources are its own, whatever the language.
		assertEquals(sources, MRMApplication.app.srcNameList);
		language.findViewById(R.id.tv_return_language_activity).performClick();
		// Returning starts a new tab bar, which must open on APPSET with its tab texts in the new
		// language.
		MRMTabbarActivity second = (MRMTabbarActivity) Phone.next(language);
		assertEquals("APPSET", second.getTabHost().getCurrentTabTag());
		assertTrue(Phone.texts(second.getTabHost()).contains("\u8bbe\u7f6e"));
		// The saved index equals the clicked row 0; the default of -1 keeps a missing key from
		// passing.
		assertEquals(0, app.getSharedPreferences("LocalData", 0).getInt("LanguageChecked", -1));
		((MRMTabbarActivity) tabbar).onDestroy();
		assertSame(second, MRMApplication.tabActivity);
	}

	@Test
	public void aboutShowsNameVersionUrlAndCopyright() throws Exception {
		launch();
		List<String> texts = texts(open(6));
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(app.getString(R.string.app_name), "v" + version,
				"http://www.vendor.example/", "Copyright (c) 2014 \nSample Sound Company")));
	}

	@Test
	public void themeScreenShowsTheAppsThemesAndSavesAPick() throws Exception {
		launch();
		MRMCommomMethod.getThemeList(app); // a second theme, to have one to pick
		// Position 7 opens the theme screen on the host box; on the minis the theme row is at
		// position 5 because their list is shorter.
		Activity theme = open(7);
		GridView grid = theme.findViewById(R.id.gv_themeall_theme_activity);
		// The extra getThemeList call makes two themes, and item 0 starts checked.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_themecheck_theme_activity))
				.isChecked());
		// Picking item 1 must save index 1 under "LelectedTheme", make themeList entry 1 the
		// checked theme, and put that same background object on the theme screen's layout.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(1, app.getSharedPreferences("LocalData", 0).getInt("LelectedTheme", 0));
		assertSame(MRMApplication.app.themeList.get(1), MRMApplication.themeChecked);
		assertSame(MRMApplication.themeChecked.getBackground(),
				theme.findViewById(R.id.ll_theme_activity).getBackground());
		assertTrue(((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb_themecheck_theme_activity))
				.isChecked());
	}
}
