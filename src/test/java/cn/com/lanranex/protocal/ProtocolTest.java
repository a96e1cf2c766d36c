/*
 * Checks the bytes of request packets: a device search sent through the UDP broadcaster and caught
 * on a loopback socket, and packets built directly by MRMProtocal.requestPackage. Both cases set
 * MRMProtocal.cmdSequence first, because each packet takes the next number from that shared static
 * counter.
 */
package cn.com.lanranex.protocal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.tools.MRMUDPBroadcast;

/** The request packets as MRMRequestPackage builds them through MRMProtocal. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void searchGoesOutAsAHeaderWithNoPayload() throws Exception {
		// Port 0 binds any free port. BROADCAST_IP and DEFAULT_PORT are pointed at this socket so
		// the search reaches it, and the five-second timeout makes receive fail instead of waiting
		// forever.
		try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			MRMUDPBroadcast.BROADCAST_IP = "127.0.0.1";
			MRMProtocal.DEFAULT_PORT = device.getLocalPort();
			MRMApplication.app.udpBroadcast.startWork(true);
			// The sequence is raised before it is written, so 4 here appears as 5 in the third
			// byte.
			MRMProtocal.cmdSequence = 4;
			MRMRequestPackage.searchDevice();
			DatagramPacket packet = new DatagramPacket(new byte[256], 256);
			device.setSoTimeout(5000);
			device.receive(packet);
			MRMApplication.app.udpBroadcast.stopWork();
			assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE, 5, (byte) 0xFF, (byte) 0xF0, 0, 0x20, 0, 0, 0},
					Arrays.copyOf(packet.getData(), packet.getLength()));
		}
	}

	@Test
	public void headerSequenceAndChecksum() {
		// 127 overflows the byte: the next packet carries -128 and the one after it -127, so the
		// counter keeps going across calls.
		MRMProtocal.cmdSequence = 127;
		// The payload follows the header unchanged, and the last byte is the XOR of the payload
		// bytes.
		byte[] set = MRMProtocal.requestPackage(0x2F, 6, 1, 8, 3, 3, new byte[] {0x08, 0x0C, 0x0A});
		assertArrayEquals(new byte[] {0x00, 0x2F, -128, 0x00, 0x61, 0, 0x28, 3, 3, 0x08, 0x0C, 0x0A, 0x08 ^ 0x0C ^ 0x0A}, set);
		byte[] query = MRMProtocal.requestPackage(0x10, 7, 2, 128, 0, 1, new byte[] {(byte) 0x80});
		assertEquals(-127, query[2]);
		assertEquals((byte) 0xA0, query[6]);
		assertEquals((byte) 0x80, query[10]);
		assertEquals(7, MRMProtocal.getDeveiceIDResponse(query[3], query[4]));
	}
}
