/*
 * Plays music from the control tab through DLNA, using a library made on the phone by
 * Phone.library and the renderer and remote media server at 10.77.0.10. Both are reached through
 * Cling and MRMApplication.app's server and player lists. open and pick drive the dialogs, logged
 * and played read the TestNet log to see what the renderer and server were asked to do and did,
 * and title reads the song shown. Each case waits for the renderer, and for the media servers
 * where it needs them, before it touches a dialog.
 */
package cn.com.lanranex.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.activity.Phone;
import cn.com.lanranex.global.MRMApplication;

/** The DLNA jobs, run from the launcher against the stand-in device, renderer and media server. */
@RunWith(RobolectricTestRunner.class)
public class DlnaJobsTest {

	@After
	public void tearDown() throws Exception {
		Phone.shutdown();
		TestNet.stop();
	}

	/** The control tab for the host box's room on its network module's DLNA source. */
	private static Activity dlnaRoom() throws Exception {
		return Phone.controlTab("host", 3);
	}

	/**
	 * Clicks a button, lets the main looper run so that its dialog is shown, and returns that
	 * dialog's texts.
	 */
	private static List<String> open(Activity control, int button) throws Exception {
		control.findViewById(button).performClick();
		Phone.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return Phone.texts(dialog.getWindow().getDecorView());
	}

	/**
	 * Clicks a row of the music folder dialog now on top, then idles so that the next level or the
	 * playback follows.
	 */
	private static void pick(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_music_folder_list);
		Phone.clickItem(list, position);
		Phone.idle();
	}

	@Test
	public void localLibrarySongPlaysOnTheRoomsRenderer() throws Exception {
		// Songs of 6000 bytes lasting 3 s each, as the renderer's fetch and the logged duration
		// confirm below.
		Phone.library(6000, 3, "Zebra", "Apple & Pear", "中文");
		Activity control = dlnaRoom();
		// Two media servers are expected: the phone's own library and the one at 10.77.0.10.
		assertTrue(Phone.await(() -> MRMApplication.app.getPlayerDeviceByIP("10.77.0.10") != null
				&& MRMApplication.app.serverDeviceArray.size() == 2));
		assertTrue(open(control, R.id.iv_clickshowdlnadevice_playcontrol_activity)
				.containsAll(Arrays.asList(control.getString(R.string.my_library), "Media server 10.77.0.10")));
		ShadowDialog.getLatestDialog().dismiss();

		open(control, R.id.iv_playlistfolder_playcontrol_activity);
		pick(0);
		// The songs are listed in this order, not in the order they were given; the first two
		// texts come before the song rows.
		assertEquals(Arrays.asList("Apple & Pear", "中文", "Zebra"), Phone.texts(ShadowDialog.getLatestDialog().getWindow()
				.getDecorView()).subList(2, 5));
		pick(0);
		assertTrue(logged(".mp3 \"Apple & Pear\" (3 s)"));
		assertTrue(logged("renderer 10.77.0.10: fetched 6000 bytes from http://10.77.0.1:8190/audio-item-"));
		assertTrue(Phone.await(() -> "Apple & Pear".equals(title(control))));
	}

	@Test
	public void playControlsAndTheRenderersStateOnTheControlTab() throws Exception {
		Phone.library(6000, 4, "One", "Two", "Three");
		Activity control = dlnaRoom();
		assertTrue(Phone.await(() -> MRMApplication.app.getPlayerDeviceByIP("10.77.0.10") != null));
		open(control, R.id.iv_playlistfolder_playcontrol_activity);
		pick(0);
		pick(0);
		View play = control.findViewById(R.id.iv_play_pause_playcontrol_activity);
		// The play button's tag holds its drawable, and player_pause means a song is playing.
		assertTrue(Phone.await(() -> "One".equals(title(control)) && play.getTag().equals(R.drawable.player_pause)));

		play.performClick();
		assertTrue(logged("renderer 10.77.0.10: Pause"));
		assertTrue(Phone.await(() -> play.getTag().equals(R.drawable.player_play)));
		play.performClick();
		assertTrue(Phone.await(() -> play.getTag().equals(R.drawable.player_pause)));

		// Next from One lands on Three and previous returns to One; the log length taken before
		// the previous click marks where played starts reading.
		control.findViewById(R.id.iv_next_playcontrol_activity).performClick();
		assertTrue(Phone.await(() -> "Three".equals(title(control))));
		int from = TestNet.log().length();
		control.findViewById(R.id.iv_pre_playcontrol_activity).performClick();
		assertTrue(Phone.await(() -> "One".equals(title(control))));
		// One ends after its 4 s, and the next in the list alone follows by itself, to its own end.
		assertTrue(Phone.await(() -> "Three".equals(title(control))));
		// Waits until two tracks were set and two ended after that mark.
		assertTrue(Phone.await(() -> played(from).size() >= 4));
		List<String> played = played(from);
		// substring(4) removes the set prefix and leaves each URI.
		String one = played.get(0).substring(4), three = played.get(2).substring(4);
		assertEquals(Arrays.asList("set " + one, "ended " + one, "set " + three, "ended " + three), played.subList(0, 4));

		// Volume and mute set on the renderer by another controller come back in its events.
		Service<?, ?> rendering = MRMApplication.app.getPlayerDeviceByIP("10.77.0.10").device
				.findService(new UDAServiceType("RenderingControl"));
		// The volume is set directly through the app's control point, not through the seek bar.
		// failure must be overridden because SetVolume leaves it abstract, and this empty one
		// ignores errors.
		MRMApplication.app.mUpnpService.getControlPoint().execute(new SetVolume(rendering, 42) {
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
			}
		});
		SeekBar volume = (SeekBar) control.findViewById(R.id.sb_volume_playcontrol_activity);
		assertTrue(Phone.await(() -> volume.getProgress() == 42));
		MRMApplication.app.mUpnpService.getControlPoint().execute(new SetMute(rendering, true) {
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
			}
		});
		View mute = control.findViewById(R.id.iv_mute_playcontrol_activity);
		// The mute icon is read from its tag, as with the play button.
		assertTrue(Phone.await(() -> R.drawable.volume_mute == (Integer) mute.getTag()));
	}

	@Test
	public void remoteServerFoldersAreBrowsedAndASongPlays() throws Exception {
		Activity control = dlnaRoom();
		assertTrue(Phone.await(() -> MRMApplication.app.serverDeviceArray.size() == 2
				&& MRMApplication.app.getPlayerDeviceByIP("10.77.0.10") != null));
		open(control, R.id.iv_clickshowdlnadevice_playcontrol_activity);
		// Row 1 of the server dialog is the remote server, and choosing it browses its root
		// container 0.
		Phone.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dlna_server_dialog_lv), 1);
		assertTrue(logged("server 10.77.0.10: Browse 0 BrowseDirectChildren"));

		assertTrue(Phone.await(() -> MRMApplication.app.musicFolderArray.size() == 2));
		assertTrue(open(control, R.id.iv_playlistfolder_playcontrol_activity).containsAll(Arrays.asList("Rock", "Jazz")));
		// Rock holds the subfolder Classic Rock and the track Rock & Roll.
		pick(0);
		assertTrue(Phone.await(() -> shown().containsAll(Arrays.asList("Classic Rock", "Rock & Roll"))));
		pick(0);
		assertTrue(Phone.await(() -> shown().contains("Classic Track 2")));
		// The return row goes up one level, back to Rock's contents.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_return_music_folder_list).performClick();
		Phone.idle();
		assertTrue(shown().contains("Rock & Roll"));
		pick(1);
		assertTrue(logged("rock1.mp3 \"Rock & Roll\" (5 s)"));
		// A remote track is fetched from its own server's URL, not through the phone.
		assertTrue(logged("renderer 10.77.0.10: fetched 4096 bytes from http://10.77.0.10:8200/track/rock1.mp3"));
		assertTrue(Phone.await(() -> "Rock & Roll".equals(title(control))));
	}

	@Test
	public void miniDevicePlaysOnItsOwnRendererThroughTheDlnaScreen() throws Exception {
		Phone.library(3000, 5, "Solo");
		// For a mini device the DLNA button opens a separate activity, whose own ids are used
		// below.
		Activity control = Phone.controlTab("mini", 1);
		String ip = MRMApplication.app.getSelectedChannel(1).getDeviceIp();
		control.findViewById(R.id.iv_clickshowdlnadevice_playcontrol_activity).performClick();
		Activity dlna = Phone.next(control);
		assertTrue(Phone.await(() -> MRMApplication.app.getPlayerDeviceByIP(ip) != null));
		open(dlna, R.id.iv_playlistfolder_dlnacontrol_activity);
		pick(0);
		pick(0);
		// The renderer used is the one at the mini room's device IP.
		assertTrue(logged("renderer " + ip + ": fetched 3000 bytes from http://10.77.0.1:8190/audio-item-"));
		assertTrue(Phone.await(() -> "Solo".equals(((TextView) dlna.findViewById(R.id.tv_mName_fm_dlnacontrol_activity))
				.getText().toString())));
	}

	private static List<String> shown() {
		return Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String title(Activity control) {
		return ((TextView) control.findViewById(R.id.tv_mName_fm_playcontrol_activity)).getText().toString();
	}

	/** The tracks that the renderer was given ("set uri") and that ended by themselves ("ended uri"), from a point of its log on. */
	private static List<String> played(int from) {
		List<String> played = new ArrayList<String>();
		try {
			// Matches both a SetAVTransportURI request and a track-ended report and keeps the URI
			// that follows each.
			Matcher m = Pattern.compile("(SetAVTransportURI|track ended:) (\\S+)").matcher(TestNet.log().substring(from));
			while (m.find()) {
				played.add((m.group(1).startsWith("Set") ? "set " : "ended ") + m.group(2));
			}
		} catch (java.io.IOException e) {
			// not written yet
		}
		// Whatever has matched so far is returned, so the waits keep polling until enough entries
		// appear.
		return played;
	}

	private static boolean logged(String line) throws InterruptedException {
		// A failed log read counts as not found, so the wait goes on.
		return Phone.await(() -> {
			try {
				return TestNet.log().contains(line);
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}
}
