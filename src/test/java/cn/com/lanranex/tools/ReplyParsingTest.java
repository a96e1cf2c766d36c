/*
 * Checks how MRMUDPUnicast.dealUnicastData and MRMUDPBroadcast turn device packets into
 * application state and broadcasts. reply builds each packet with the app's own requestPackage and
 * then writes a status into byte 6. bytes flattens numbers and GBK text into payload values, so
 * every packet is built by hand, and only one case sends through a loopback socket. selectDevice
 * puts a model-6 device at index 0 of deviceList, and only replies for that model are acted on.
 */
package cn.com.lanranex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.activity.Phone;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMApplication.RequestVarSet;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;

/** How the app reads the device's replies and notifications: hand-built packets, no network. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

	private MRMApplication app;
	private MRMDeviceEntity device;
	private final MRMUDPUnicast unicast = new MRMUDPUnicast();

	/** A host box (model 6) selected, as the first pass of the channel listener leaves it. */
	@Before
	public void selectDevice() {
		app = MRMApplication.app;
		device = new MRMDeviceEntity();
		device.setDeviceModel(6);
		device.setDeviceIdenNo(1);
		device.setIpString("");
		app.deviceList.add(device);
		// The replies below carry model 6 to match; packets from model 5 or 7 are ignored.
		app.deviceCheckedIndex = 0;
		app.curDeviceModel = 6;
		// Screens left over from other test classes would be told of changes.
		MRMApplication.tabActivity = null;
		MRMApplication.channelListActivity = null;
		MRMApplication.playControlActivity = null;
		MRMTabControlActivity.chaModelList = null;
	}

	@Test
	public void setRepliesReadTheirStatusQueriesTheirValueAndOtherModelsAreIgnored() {
		// Status 2 is a failure, so the set-source flag stays false.
		unicast.dealUnicastData(reply(0x02, 6, 2));
		assertFalse(RequestVarSet.isSetProSrcSuccess);
		unicast.dealUnicastData(reply(0x02, 5, 0));
		assertFalse(RequestVarSet.isSetProSrcSuccess);
		unicast.dealUnicastData(reply(0x02, 6, 0));
		assertTrue(RequestVarSet.isSetProSrcSuccess);

		// The same command answers a set by its status and a query by its value.
		RequestVarSet.isSetPlayState = true;
		// With isSetPlayState true the reply answers a set, and status 1 marks it as failed.
		unicast.dealUnicastData(reply(0x05, 6, 1, 1));
		assertFalse(RequestVarSet.isSetPlayStateSuccess);
		RequestVarSet.isSetPlayState = false;
		// As a query the payload byte becomes setPlayState, with source 0x81 checked: 1 stays 1,
		// and 4 is read as 2.
		RequestVarSet.setSrcChecked = 0x81;
		unicast.dealUnicastData(reply(0x05, 6, 0, 1));
		assertEquals(1, RequestVarSet.setPlayState);
		unicast.dealUnicastData(reply(0x05, 6, 0, 4));
		assertEquals(2, RequestVarSet.setPlayState);

		// A mute query's value is the mute state; the next set is still answered by its status.
		RequestVarSet.isSetMute = false;
		unicast.dealUnicastData(reply(0x07, 6, 0, 0x10));
		assertEquals(0x10, RequestVarSet.setMuteState);
		unicast.dealUnicastData(reply(0x07, 6, 0, 0x01));
		assertEquals(0x01, RequestVarSet.setMuteState);
	}

	@Test
	public void roomStateReplyUpdatesTheRoomsAndEndsTheTimeoutCount() {
		for (int i = 0; i < 2; i++) {
			app.channelList.add(new MRMChannelEntity(i));
		}
		app.srcIdList.addAll(Arrays.asList(0x81, 0x91));
		app.srcNameList.addAll(Arrays.asList("USB", "SD"));
		app.qChaOnTimeOutCount = 0;
		// Each queryAllChannelState raises qChaOnTimeOutCount by one, so two calls leave it at 2.
		MRMRequestPackage.queryAllChannelState(device);
		MRMRequestPackage.queryAllChannelState(device);
		byte[] state = reply(0x10, 6, 0, 2, 1, 0x81, 30, 1, 11, 11, 2, 0x91, 0, 0, 14, 8);
		// A model-7 state reply is ignored, and the count stays at 2.
		unicast.dealUnicastData(reply(0x10, 7, 0, 2, 1, 0x81, 30, 1, 11, 11, 2, 0x91, 0, 0, 14, 8));
		assertEquals(2, app.qChaOnTimeOutCount);

		// The matching reply resets the count to 0 and fills both rooms. The payload is the room
		// count 2, then six bytes per room, and each source id is looked up in srcIdList to take
		// its name from srcNameList, so 0x81 gives USB.
		unicast.dealUnicastData(state);
		assertEquals(0, app.qChaOnTimeOutCount);
		MRMChannelEntity living = app.channelList.get(0), kitchen = app.channelList.get(1);
		assertEquals(Arrays.asList(1, 0x81, "USB", 30, true, false), Arrays.asList(living.getChannelID(),
				living.getProgramSrcID(), living.getProgramSrc(), living.getVolume(), living.isPowerOn(), living.getMuteState()));
		assertEquals(Arrays.asList(2, "SD", 0, false, true, 14, 8), Arrays.asList(kitchen.getChannelID(), kitchen.getProgramSrc(),
				kitchen.getVolume(), kitchen.isPowerOn(), kitchen.getMuteState(), (int) kitchen.getHighPitch(), (int) kitchen.getBass()));

		// A different room count means the rooms changed: their names are asked for again.
		unicast.dealUnicastData(reply(0x10, 6, 0, 1, 1, 0x91, 5, 1, 11, 11));
		// One room instead of two sends a new query, so the count goes from 0 to 1. The rooms are
		// not overwritten: the first keeps 0x81 although the reply says 0x91.
		assertEquals(1, app.qChaOnTimeOutCount);
		assertEquals(0x81, living.getProgramSrcID());
	}

	@Test
	public void shortPacketsKeepOnlyWhatIsComplete() {
		byte[] search = reply(0xFFFE, 6, 0, bytes(8, "Host box", 1, 4, 0, 0, 0, 0, 0, "MAC010"));
		List<MRMDeviceEntity> found = new ArrayList<MRMDeviceEntity>();
		MRMUDPBroadcast broadcast = new MRMUDPBroadcast(app);
		// Cutting the last four bytes removes the checksum and part of the MAC, and then no device
		// is added at all.
		broadcast.getDeviceList(Arrays.copyOf(search, search.length - 4), found);
		assertTrue(found.isEmpty());
		broadcast.getDeviceList(search, found);
		assertEquals(Arrays.asList("Host box", "MAC010", 4), Arrays.asList(found.get(0).getDeviceName(),
				found.get(0).getMac(), found.get(0).getChannelNumber()));

		byte[] sources = reply(0x22, 6, 0, bytes(0x81, 3, "USB", 0x91, 2, "SD"));
		// Two bytes short cuts the checksum and the D of SD, so only the complete USB entry is
		// kept in both lists.
		unicast.dealUnicastData(Arrays.copyOf(sources, sources.length - 2));
		assertEquals(Arrays.asList("USB"), app.srcNameList);
		assertEquals(Arrays.asList(0x81), app.srcIdList);
	}

	@Test
	public void aFullSizeReplyIsReadWhole() throws Exception {
		// 25 sources, 246 bytes of payload: a reply of 256 bytes, its length past a signed byte.
		List<Object> parts = new ArrayList<Object>();
		// 24 entries of id, length 8 and an eight-letter name take 240 bytes, and the last entry
		// with Last takes 6, for 246 in all.
		for (int i = 1; i <= 24; i++) {
			parts.addAll(Arrays.asList(i, 8, String.format("Source%02d", i)));
		}
		parts.addAll(Arrays.asList(25, 4, "Last"));
		byte[] sources = reply(0x22, 6, 0, bytes(parts.toArray()));
		// With header and checksum the packet is 256 bytes; its payload length 246 would read as
		// -10 if taken as a signed byte.
		assertEquals(256, sources.length);
		// The unicast listener is started on loopback, so the packet really arrives through a
		// socket before it is parsed.
		unicast.startWork("127.0.0.1", true);
		try (DatagramSocket box = new DatagramSocket()) {
			box.send(new DatagramPacket(sources, sources.length, InetAddress.getLoopbackAddress(), MRMProtocal.DEFAULT_PORT));
			assertTrue(Phone.await(() -> app.srcNameList.size() == 25));
			assertEquals("Last", app.srcNameList.get(24));
		} finally {
			unicast.stopWork();
		}
	}

	@Test
	public void notificationsOfTheSelectedDeviceBecomeTheAppsBroadcasts() throws Exception {
		app.isExistChannel = true;
		// dealMultiReceiveData is private, so reflection reaches it; it takes a buffer and the
		// length actually received.
		Method deal = MRMUDPBroadcast.class.getDeclaredMethod("dealMultiReceiveData", byte[].class, int.class);
		deal.setAccessible(true);
		MRMUDPBroadcast broadcast = new MRMUDPBroadcast(app);
		for (byte[] note : Arrays.asList(reply(0x25, 6, 0, bytes(0x81, 6, "Song 2", 1)), reply(0x26, 6, 0, 0x81, 5),
				reply(0x27, 6, 0, 0), reply(0x2C, 6, 0, 1))) {
			// Each note is padded to 256 bytes as a receive buffer would be, and its real length
			// is passed separately.
			deal.invoke(broadcast, Arrays.copyOf(note, 256), note.length);
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Arrays.asList("cn.com.DEVICE_CHANGE", "cn.com.DEVICE_CHANGE", "cn.com.USB_IN_OUT", "cn.com.SD_CHANGED"),
				Arrays.asList(sent.get(0).getAction(), sent.get(1).getAction(), sent.get(2).getAction(), sent.get(3).getAction()));
		assertEquals(Arrays.asList(0x25, 0x81, "Song 2", 1), Arrays.asList(sent.get(0).getIntExtra("command", 0),
				sent.get(0).getIntExtra("src", 0), sent.get(0).getStringExtra("programName"), sent.get(0).getIntExtra("playState", 0)));
		assertEquals(Arrays.asList(0x26, 0x81, 5), Arrays.asList(sent.get(1).getIntExtra("command", 0),
				sent.get(1).getIntExtra("src", 0), sent.get(1).getIntExtra("playMode", 0)));
		// USB_IN_OUT carries the payload byte 0 as its action extra.
		assertEquals(0, sent.get(2).getByteExtra("action", (byte) -1));

		// Another device's notifications are not the selected device's.
		device.setIpString("10.77.0.10");
		// Once the selected device's IP is set, the same kind of notification produces no
		// broadcast, and the count stays at 4.
		deal.invoke(broadcast, reply(0x27, 6, 0, 1), 11);
		assertEquals(4, shadowOf(app).getBroadcastIntents().size());
	}

	/** A reply as the device sends it: the request header with a status, the payload and its checksum. */
	private static byte[] reply(int cmd, int model, int status, int... payload) {
		byte[] data = new byte[payload.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) payload[i];
		}
		// Built as a request so that header and checksum have the layout the parsers read; cmd and
		// model are the header fields the cases vary.
		byte[] reply = MRMProtocal.requestPackage(cmd, model, 1, 0, 0, data.length, data);
		// Byte 6 holds the status shifted left by one, so status 2 is written as 4.
		reply[6] = (byte) (status << 1);
		return reply;
	}

	/** Payload bytes from numbers and GBK texts. */
	private static int[] bytes(Object... parts) {
		List<Integer> out = new ArrayList<Integer>();
		for (Object part : parts) {
			if (part instanceof String) {
				for (byte b : ((String) part).getBytes(Charset.forName("GBK"))) {
					// Masked to 0 to 255, so the (byte) cast in reply gives the same byte back.
					out.add(b & 0xff);
				}
			} else {
				out.add((Integer) part);
			}
		}
		return out.stream().mapToInt(Integer::intValue).toArray();
	}
}
