/*
 * Drives the app under Robolectric against the device network that TestNet brings up, checking the
 * control tab's playback, volume, tone, folder and source choices, and how it reacts to changes
 * made on the device itself. Each test starts with open(), which launches the app, picks rooms on
 * the channel tab and opens the control tab. The ask() helpers send protocol requests over UDP
 * from the phone's address, so a test can drive the device directly and also read its state back.
 * firstSongs resets both rooms before every test, and tearDown turns the device on and pauses the
 * control tab before the phone shuts down.
 */
package cn.com.lanranex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.global.MRMConstant.LocalData;
import cn.com.lanranex.protocal.MRMProtocal;

/**
 * The control tab and the device's notifications, from the launcher against the stand-in host box
 * (rooms 1 "Living room" on USB, 2 "Kitchen" on SD; rows 0 and 1 of the channel tab).
 */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {

	/**
	 * Texts in requests and replies are GBK bytes: program() decodes them and bytes() encodes
	 * them.
	 */
	private static final Charset GBK = Charset.forName("GBK");
	/**
	 * A file name beyond ASCII: the folder test plays it and reads it back through GBK.
	 */
	private static final String SONG = "\u6d4b\u8bd5\u6b4c\u66f2.mp3";

	/**
	 * Set by open(). control stays null until a control tab is opened, and tearDown checks for
	 * that before pausing it.
	 */
	private Activity tabbar;
	private Activity channels;
	private Activity control;

	/**
	 * The network is started once for the whole class, not once per test. State a test leaves on
	 * the device carries over unless firstSongs and tearDown reset it.
	 */
	@BeforeClass
	public static void network() throws Exception {
		TestNet.start("host");
	}

	@AfterClass
	public static void networkDown() throws Exception {
		TestNet.stop();
	}

	/** The rooms back on their first sources, each playing its first song, whatever an earlier test did. */
	@Before
	public void firstSongs() {
		// Each payload is a folder followed by a file name, both length-prefixed by bytes().
		ask(0x23, 1, bytes("/mnt/udisk/", "USB Song 1.mp3"));
		ask(0x23, 2, bytes("/mnt/yaffs2/", "SD Song 1.mp3"));
	}

	@After
	public void tearDown() throws Exception {
		// Switches the device back on in case the test switched it off, so the next test finds it
		// online.
		TestNet.type("on");
		// Paused, the control tab ends its polling thread, which would outlive this test.
		if (control != null) {
			new Instrumentation().callActivityOnPause(control);
		}
		Phone.shutdown();
	}

	@Test
	public void usbRoomShowsItsProgramPlaysPausesStepsAndChangesPlayMode() throws Exception {
		open(false, 0);
		assertTrue(Phone.await(() -> "USB Song 1.mp3".equals(text(R.id.tv_mName_fm_playcontrol_activity))));

		View play = control.findViewById(R.id.iv_play_pause_playcontrol_activity);
		assertTrue(Phone.await(() -> play.getTag().equals(R.drawable.player_pause)));
		tap(R.id.iv_play_pause_playcontrol_activity);
		// ask() reads the device directly, so this checks what the device received, not only the
		// icon.
		assertEquals(2, ask(0x05, 1, 0x80)[0]);
		assertEquals(R.drawable.player_play, play.getTag());

		tap(R.id.iv_next_playcontrol_activity);
		assertEquals(Arrays.asList("USB Song 2.mp3", 1), Arrays.asList(program(1), (int) ask(0x05, 1, 0x80)[0]));
		assertTrue(Phone.await(() -> "USB Song 2.mp3".equals(text(R.id.tv_mName_fm_playcontrol_activity))
				&& play.getTag().equals(R.drawable.player_pause)));

		// The expected next play mode: values cycle from 1 to 5, so 3 gives 4 and 5 wraps to 1.
		int mode = ask(0x04, 0xff, 0x80)[0] % 5 + 1;
		tap(R.id.bt_playmode_playcontrol_activity);
		assertEquals(control.getString(MRMConstant.playModeString[mode - 1]), ShadowToast.getTextOfLatestToast());
		assertEquals(mode, ask(0x04, 0xff, 0x80)[0]);
	}

	@Test
	public void sdRoomStepsBackAndSetsVolumeMuteAndTone() throws Exception {
		open(false, 1);
		tap(R.id.iv_pre_playcontrol_activity);
		assertEquals("SD Song 4.mp3", program(2));
		assertTrue(Phone.await(() -> "SD Song 4.mp3".equals(text(R.id.tv_mName_fm_playcontrol_activity))));

		SeekBar volume = control.findViewById(R.id.sb_volume_playcontrol_activity);
		volume.setProgress(40);
		// setProgress does not fire the stop-tracking callback the app listens to, so the test
		// calls it by hand.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(40, room(2)[2]);

		View mute = control.findViewById(R.id.iv_mute_playcontrol_activity);
		tap(R.id.iv_mute_playcontrol_activity);
		// Mute shows in the record as volume 0, and unmuting brings back the 40 set earlier.
		assertEquals(0, room(2)[2]);
		assertTrue(Phone.await(() -> mute.getTag().equals(R.drawable.volume_mute)));
		tap(R.id.iv_mute_playcontrol_activity);
		assertEquals(40, room(2)[2]);
		assertTrue(Phone.await(() -> mute.getTag().equals(R.drawable.volume1)));

		tap(R.id.iv_TrebleBass_playcontrol_activity);
		Dialog tone = ShadowDialog.getLatestDialog();
		SeekBar treble = tone.findViewById(R.id.eq_adjust_hvalue_seekbar);
		treble.setProgress(13);
		// As with volume, the stop-tracking callback is what sends the new treble value. Bytes 4
		// and 5 of the record are treble and bass.
		shadowOf(treble).getOnSeekBarChangeListener().onStopTrackingTouch(treble);
		assertEquals("+3dB", ((TextView) tone.findViewById(R.id.eq_adjust_hvalue_text2)).getText().toString());
		assertEquals(Arrays.asList(14, 11), Arrays.asList(room(2)[4], room(2)[5]));
	}

	@Test
	public void folderListShowsFoldersAndSongsAndPlaysTheChosenOnes() throws Exception {
		open(false, 0);
		// Waits for the app's folder scans to finish: one USB container holding three songs, and
		// an SD root holding four.
		assertTrue(Phone.await(() -> MRMApplication.app.usbContainerList.size() == 1
				&& MRMApplication.app.usbContainerList.get(0).getMusicList().size() == 3
				&& MRMApplication.app.sdRootContainer.getMusicList().size() == 4));
		ListView folders = folders();
		assertEquals(Arrays.asList("SD", "USB"), rows(folders));
		// Each click moves one level down inside the same dialog.
		click(folders, "USB");
		assertEquals(Arrays.asList("Jazz", "USB Song 1.mp3", "USB Song 2.mp3", "USB Song 3.mp3", "USB Song 4.mp3",
				"USB Song 5.mp3", "USB Song 6.mp3", "USB Song 7.mp3"), rows(folders));
		click(folders, "Jazz");
		assertEquals(Arrays.asList("Blue Train.mp3", "So What.mp3", SONG), rows(folders));
		click(folders, "So What.mp3");
		assertEquals("So What.mp3", program(1));
		assertEquals("So What.mp3", text(R.id.tv_mName_fm_playcontrol_activity));

		tap(R.id.iv_playlist_playcontrol_activity);
		ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.lv_music_list);
		// Rows in the playlist dialog begin with a space, so the click below uses the same text.
		assertEquals(Arrays.asList(" Blue Train.mp3", " So What.mp3", " " + SONG), rows(songs));
		click(songs, " " + SONG);
		assertEquals(SONG, program(1));
		assertEquals(SONG, text(R.id.tv_mName_fm_playcontrol_activity));

		// folders() opens a fresh dialog at its first level.
		ListView sd = folders();
		click(sd, "SD");
		assertEquals(Arrays.asList("SD Song 1.mp3", "SD Song 2.mp3", "SD Song 3.mp3", "SD Song 4.mp3"), rows(sd));
		click(sd, "SD Song 3.mp3");
		// Room 1 was on USB. Playing an SD song from it moves its source byte to 0x91.
		assertEquals(Arrays.asList(0x91, "SD Song 3.mp3"), Arrays.asList(room(1)[1], program(1)));
		assertEquals("SD Song 3.mp3", text(R.id.tv_mName_fm_playcontrol_activity));
	}

	@Test
	public void twoRoomsOnDifferentSourcesAskFirstThenTakeOneSource() throws Exception {
		// With the query preference on and the two rooms on different sources, the app asks first,
		// so open() gets no control activity back.
		open(true, 0, 1);
		assertNull(control);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabbar.getString(R.string.control_rooms), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		control = Phone.openTab(tabbar, "PLAYCONTROL");
		assertEquals("Living room,Kitchen", text(R.id.tv_channelname_playcontrol_activity));
		// With mixed sources, the source name and the play controls stay hidden until one source
		// is chosen.
		for (int id : new int[] {R.id.tv_srcname_playcontrol_activity, R.id.iv_play_pause_playcontrol_activity,
				R.id.iv_next_playcontrol_activity, R.id.iv_playlistfolder_playcontrol_activity}) {
			assertEquals(View.INVISIBLE, control.findViewById(id).getVisibility());
		}

		tap(R.id.iv_clickshowsrc_playcontrol_activity);
		ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.music_src_dialog_lv);
		assertEquals(Arrays.asList("USB", "SD", "FM Radio", "AUX", "Net1(DLNA)", "Net1(Radio)"), rows(sources));
		click(sources, "AUX");
		// Choosing AUX writes the same source byte, 0x51, to both rooms.
		assertEquals(Arrays.asList(0x51, 0x51), Arrays.asList(room(1)[1], room(2)[1]));
		assertTrue(Phone.await(() -> "AUX".equals(text(R.id.tv_srcname_playcontrol_activity))
				&& control.findViewById(R.id.tv_srcname_playcontrol_activity).getVisibility() == View.VISIBLE));
	}

	@Test
	public void changesMadeElsewhereShowOnTheControlTab() throws Exception {
		open(false, 0);
		View play = control.findViewById(R.id.iv_play_pause_playcontrol_activity);
		assertTrue(Phone.await(() -> play.getTag().equals(R.drawable.player_pause)));
		// Sent to the device directly, bypassing the app, so the tab has to pick up the change on
		// its own.
		ask(0x05, 1, 0x08, 2);
		assertTrue(Phone.await(() -> play.getTag().equals(R.drawable.player_play)));

		int mode = ask(0x04, 0xff, 0x80)[0] % 5 + 1;
		ask(0x04, 0xff, 0x08, mode);
		View playMode = control.findViewById(R.id.bt_playmode_playcontrol_activity);
		assertTrue(Phone.await(() -> shadowOf(playMode.getBackground()).getCreatedFromResId()
				== MRMConstant.playModeDrawable[mode - 1]));

		// Moving room 1 to source 0x51, which the tab shows as AUX, hides the play button.
		ask(0x02, 1, 0x08, 0x51);
		assertTrue(Phone.await(() -> "AUX".equals(text(R.id.tv_srcname_playcontrol_activity))
				&& play.getVisibility() == View.INVISIBLE));
	}

	@Test
	public void usbAndSdChangesShowToastsAndReadTheFoldersAgain() throws Exception {
		open(false, 0);
		assertTrue(Phone.await(() -> rows(folders()).equals(Arrays.asList("SD", "USB"))));
		// Each step holds: the line typed on the device, the toast to expect, and the expected
		// first-level folders separated by spaces. The two sd steps take the card away and then
		// bring it back.
		String[][] steps = {{"usb out", "USB removed", "SD"}, {"usb in", "USB inserted", "SD USB"},
				{"sd", "SD card changed", "USB"}, {"sd", "SD card changed", "SD USB"}};
		for (String[] step : steps) {
			// Counts the earlier folder requests, so the step can show that the app asked again.
			int asked = logged("cmd 001B");
			// Clearing toasts matters because steps three and four expect the same text, and an
			// old toast would satisfy the wait.
			ShadowToast.reset();
			TestNet.type(step[0]);
			assertTrue(step[0], Phone.await(() -> step[1].equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(step[0], Phone.await(() -> rows(folders()).equals(Arrays.asList(step[2].split(" ")))));
			assertTrue(logged("cmd 001B") > asked);
		}
	}

	@Test
	public void deviceGoingOffLineEmptiesTheRoomsAndReturnsToTheChannelTab() throws Exception {
		open(false, 0);
		// Counted first, so an offline line left by an earlier test does not count as this one.
		int off = logged("online false");
		TestNet.type("off");
		assertTrue(Phone.await(() -> logged("online false") > off));
		// The app counts unanswered room queries (one a second) up to MAX_TIMEOUT; start near it.
		MRMApplication.app.qChaOnTimeOutCount = MRMConstant.MAX_TIMEOUT - 3;
		TabHost tabs = ((MRMTabbarActivity) tabbar).getTabHost();
		assertTrue(Phone.await(() -> "DEVICELIST".equals(tabs.getCurrentTabTag())));
		// Going offline clears the selected rooms in two places: the control tab's static list and
		// the app's checked IDs.
		assertTrue(MRMTabControlActivity.chaModelList.isEmpty() && MRMApplication.app.chanCheckedIDList.isEmpty());
		assertTrue(Phone.await(() -> !Phone.texts(channels.getWindow().getDecorView()).contains("Living room")));

		TestNet.type("on");
		assertTrue(Phone.await(() -> Phone.texts(channels.getWindow().getDecorView()).contains("Living room")));
	}

	/** Launches the app, selects the rooms of the given rows on the channel tab and opens the control tab. */
	private void open(boolean query, int... rows) throws Exception {
		// The preference is written before the launch, so it is already in place when the app
		// starts.
		Phone.boot().getSharedPreferences(LocalData.LOCAL_DATA, 0).edit().putBoolean(LocalData.CONTOL_QUERY, query).commit();
		tabbar = Phone.launch();
		channels = Phone.openTab(tabbar, "DEVICELIST");
		// Rooms known once the three powered ones show their volume.
		assertTrue(Phone.await(() -> Phone.texts(channels.getWindow().getDecorView()).stream().filter(t -> t.endsWith("%")).count() == 3));
		ListView rooms = channels.findViewById(R.id.lv_channellsit_activity);
		for (int row : rows) {
			// Each click uses a freshly built row view, with the row number as both position and
			// id.
			rooms.performItemClick(rooms.getAdapter().getView(row, null, rooms), row, row);
		}
		control = Phone.openTab(tabbar, "PLAYCONTROL");
	}

	/** Clicks a button of the control tab, which a user can only do while it shows. */
	private void tap(int id) {
		View button = control.findViewById(id);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Phone.idle();
	}

	/** The folder dialog of the control tab, opened afresh (its first level: SD, USB). */
	private ListView folders() {
		tap(R.id.iv_playlistfolder_playcontrol_activity);
		return ShadowDialog.getLatestDialog().findViewById(R.id.lv_music_folder_list);
	}

	private String text(int id) {
		return ((TextView) control.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.addAll(Phone.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static void click(ListView list, String row) {
		// The index into the texts is used as the row position, which holds only while each row
		// gives exactly one text.
		int i = rows(list).indexOf(row);
		assertTrue(row, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Phone.idle();
	}

	/** How many times the stand-in has logged a line part. */
	private static int logged(String part) {
		try {
			// split with limit -1 keeps trailing empty parts, so a match at the very end still
			// counts. For example, "a X" split on "X" gives two parts, which is one match. part is
			// read as a regular expression.
			return TestNet.log().split(part, -1).length - 1;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] ask(int cmd, int room, int... payload) {
		byte[] data = new byte[payload.length];
		for (int i = 0; i < data.length; i++) {
			// The cast keeps the low eight bits, so 0xff becomes the byte -1.
			data[i] = (byte) payload[i];
		}
		return ask(cmd, room, data);
	}

	/** The stand-in's answer to a request sent from the phone's address, as the app builds it. */
	private static byte[] ask(int cmd, int room, byte[] data) {
		// Built with the app's own requestPackage, so the bytes match what the app sends, with the
		// room and the payload length filled in.
		byte[] request = MRMProtocal.requestPackage(cmd, 6, 1, 0, room, data.length, data);
		// Bound to the phone's Wi-Fi address on any free port, so the device sees the request
		// coming from the phone.
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(Phone.WIFI_IP, 0))) {
			// If no reply arrives within two seconds, receive throws, and the caller gets an
			// UncheckedIOException.
			socket.setSoTimeout(2000);
			socket.send(new DatagramPacket(request, request.length, new InetSocketAddress("10.77.0.10", 40188)));
			DatagramPacket reply = new DatagramPacket(new byte[256], 256);
			socket.receive(reply);
			// The payload starts at byte 9, and byte 8 holds its length, read unsigned. A length
			// of 12 gives bytes 9 to 20.
			return Arrays.copyOfRange(reply.getData(), 9, 9 + (reply.getData()[8] & 0xff));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A room's record in the stand-in's state: [id][src][vol][power][treble][bass], mute as volume 0. */
	private static int[] room(int id) {
		byte[] all = ask(0x10, 0xff);
		// Byte 0 is skipped and records of six bytes follow, so the second record starts at index
		// 7.
		for (int i = 1; i < all.length; i += 6) {
			// This compares a signed byte with an int, so it matches only ids below 128.
			if (all[i] == id) {
				int[] room = new int[6];
				for (int j = 0; j < 6; j++) {
					room[j] = all[i + j] & 0xff;
				}
				return room;
			}
		}
		// null when no record carries the id.
		return null;
	}

	private static String program(int room) {
		return new String(ask(0x0D, room), GBK);
	}

	/** Texts as [length][GBK bytes] each. */
	private static byte[] bytes(String... texts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String text : texts) {
			// ByteArrayOutputStream.write keeps only the low eight bits of the length.
			out.write(text.getBytes(GBK).length);
			out.writeBytes(text.getBytes(GBK));
		}
		return out.toByteArray();
	}
}
