/*
 * Drives the app from its launcher against a TestNet network of one host box or two mini devices.
 * Discovery fills the channel tab with rooms, and each row's power toggle and selection act on
 * MRMApplication.app's channelList and chanCheckedIDList. Each case starts its network through
 * channelTab, and tearDown shuts the app down before the network.
 */
package cn.com.lanranex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.activity.Phone;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.global.MRMApplication;

/** Discovery and the rooms, run from the launcher against the stand-in host box or minis. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	@After
	public void tearDown() throws Exception {
		Phone.shutdown();
		TestNet.stop();
	}

	/**
	 * Starts the network of the given kind before booting, so discovery finds it when the launcher
	 * opens the device-list tab.
	 */
	private static Activity channelTab(String kind) throws Exception {
		TestNet.start(kind);
		Phone.boot();
		return Phone.openTab(Phone.launch(), "DEVICELIST");
	}

	@Test
	public void discoveryShowsTheDeviceItsRoomsAndTheDeviceInSettings() throws Exception {
		Activity channels = channelTab("host");
		// Rooms arrive asynchronously, so the case waits for a volume text before it reads all
		// texts at once.
		assertTrue(Phone.await(() -> Phone.texts(channels.getWindow().getDecorView()).contains("25%")));
		List<String> texts = Phone.texts(channels.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Host box", "Living room", "USB", "30%",
				"Kitchen", "SD", "25%", "Bedroom", "书房", "Net1(DLNA)", "15%")));

		// Row 0 of the settings list opens the device screen, which Phone.next returns as the
		// activity that was started.
		Activity settings = Phone.openTab(MRMApplication.tabActivity, "APPSET");
		Phone.clickItem((ListView) settings.findViewById(R.id.settings_list), 0);
		Activity devices = Phone.next(settings);
		assertTrue(Phone.texts(devices.getWindow().getDecorView()).contains("Host box"));
	}

	@Test
	public void roomPowerFromItsRowAndAnOffRoomCannotBeSelected() throws Exception {
		Activity channels = channelTab("host");
		ListView rooms = (ListView) channels.findViewById(R.id.lv_channellsit_activity);
		// Waits for the first room to be known, powered on and drawn, because getChildAt needs a
		// row that is laid out.
		assertTrue(Phone.await(() -> room(0) != null && room(0).isPowerOn() && rooms.getChildCount() > 0));

		// A click on the row's inner layout toggles the room's power instead of selecting the
		// room.
		rooms.getChildAt(0).findViewById(R.id.layout_item_channel_list).performClick();
		assertTrue(Phone.await(() -> !room(0).isPowerOn()));
		// Selecting a room that is off only shows the channel_open toast; its id, kept as a
		// string, is not added to chanCheckedIDList.
		Phone.clickItem(rooms, 0);
		assertEquals(channels.getString(R.string.channel_open), ShadowToast.getTextOfLatestToast());
		assertFalse(MRMApplication.app.chanCheckedIDList.contains(String.valueOf(room(0).getChannelID())));

		rooms.getChildAt(0).findViewById(R.id.layout_item_channel_list).performClick();
		assertTrue(Phone.await(() -> room(0).isPowerOn()));
		Phone.clickItem(rooms, 0);
		assertTrue(MRMApplication.app.chanCheckedIDList.contains(String.valueOf(room(0).getChannelID())));
	}

	@Test
	public void miniDevicesEachGiveOneRoomControlledAtItsOwnAddress() throws Exception {
		Activity channels = channelTab("mini");
		// Each mini device supplies one room, so two devices give two rooms, and the device model
		// reads 7.
		assertTrue(Phone.await(() -> MRMApplication.app.channelList.size() == 2 && room(1) != null && room(1).isPowerOn()));
		assertEquals(7, MRMApplication.app.curDeviceModel);
		assertTrue(Phone.await(() -> Phone.texts(channels.getWindow().getDecorView())
				.containsAll(Arrays.asList("Mini room 11", "Mini room 12"))));

		MRMChannelEntity second = room(1);
		ListView rooms = (ListView) channels.findViewById(R.id.lv_channellsit_activity);
		rooms.getChildAt(1).findViewById(R.id.layout_item_channel_list).performClick();
		assertTrue(Phone.await(() -> !room(1).isPowerOn()));
		assertTrue(room(0).isPowerOn());
		// The log shows that the power command went to the second room's own device IP, from the
		// phone's Wi-Fi address and port 40188, while the first room stays on.
		assertTrue(TestNet.log().contains(second.getDeviceIp() + " <- /" + Phone.WIFI_IP + ":40188 cmd 0006"));
	}

	/**
	 * Fetched afresh on each call, so the awaited conditions see state that replies have changed.
	 */
	private static MRMChannelEntity room(int position) {
		return MRMApplication.app.getSelectedChannel(position);
	}
}
