/*
 * Builds a small music library through Phone.library, starts an MRMMediaServer on the loopback
 * address and lets prepareMediaServer fill MRMContentTree. It then checks the tree through
 * MRMContentDirectoryService browse calls and the audio over HTTP on port 8190. Each test calls
 * library() first, and tearDown stops the server that call stored in MRMApplication.app, so every
 * test runs against a server it created itself.
 */
package cn.com.lanranex.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.fourthline.cling.support.contentdirectory.ContentDirectoryErrorCode;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.activity.Phone;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upnp.cling.MRMContentDirectoryService;
import cn.com.lanranex.upnp.cling.MRMContentTree;
import cn.com.lanranex.upnp.cling.MRMMediaServer;

/** The local media server: its content tree as prepareMediaServer builds it, browsed and served. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	@After
	public void tearDown() {
		// Runs after each test and relies on that test having called library(), which is what sets
		// mMediaServer.
		MRMApplication.app.mMediaServer.stop();
	}

	/**
	 * The server is stored in the application and started before prepareMediaServer runs. The
	 * returned paths are the files Phone.library created, which the tests read as the expected
	 * bytes.
	 */
	private static List<String> library() throws Exception {
		List<String> files = Phone.library(1000, 3, "Alpha", "Beta");
		MRMApplication.app.mMediaServer = new MRMMediaServer(InetAddress.getLoopbackAddress());
		MRMApplication.app.mMediaServer.start();
		MRMApplication.app.prepareMediaServer();
		return files;
	}

	/**
	 * Track IDs are looked up by title rather than assumed. Only audio-item-1 through audio-item-9
	 * are tried, and no match throws an AssertionError naming the title, which fails the test.
	 */
	private static String itemId(String title) {
		for (int id = 1; id < 10; id++) {
			if (MRMContentTree.getNode("audio-item-" + id) != null
					&& title.equals(MRMContentTree.getNode("audio-item-" + id).getItem().getTitle())) {
				return "audio-item-" + id;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void browsesTheTreeAPageAtATime() throws Exception {
		library();
		MRMContentDirectoryService directory = new MRMContentDirectoryService();
		BrowseResult root = directory.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null);
		assertTrue(root.getResult().contains("id=\"1\""));

		// Start index 1 with a count of 1 skips the first of the container's two tracks: one item
		// comes back, total matches stays 2, and that item is Beta.
		BrowseResult page = directory.browse("1", BrowseFlag.DIRECT_CHILDREN, "*", 1, 1, null);
		assertEquals(1, page.getCount().getValue().longValue());
		assertEquals(2, page.getTotalMatches().getValue().longValue());
		assertTrue(page.getResult().contains("Beta"));

		// An item's metadata carries its resource URL on the loopback server, while browsing an
		// item's children gives a count of 0.
		BrowseResult track = directory.browse(itemId("Alpha"), BrowseFlag.METADATA, "*", 0, 0, null);
		assertTrue(track.getResult().contains("http://127.0.0.1:8190/" + itemId("Alpha")));
		assertEquals(0, directory.browse(itemId("Alpha"), BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null)
				.getCount().getValue().longValue());
		// An unknown object ID must raise NO_SUCH_OBJECT rather than return an empty result.
		try {
			directory.browse("no-such-id", BrowseFlag.METADATA, "*", 0, 0, null);
			fail();
		} catch (ContentDirectoryException e) {
			assertEquals(ContentDirectoryErrorCode.NO_SUCH_OBJECT.getCode(), e.getErrorCode());
		}
	}

	@Test
	public void servesATrackWholeOrByteRangeAndNothingElse() throws Exception {
		// Assumes the first returned file is the Alpha track, whose URL is requested below.
		byte[] file = Files.readAllBytes(Paths.get(library().get(0)));
		String url = "http://127.0.0.1:8190/" + itemId("Alpha") + ".mp3";

		HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, whole.getResponseCode());
		assertArrayEquals(file, read(whole));

		// The range end is inclusive: bytes=100-199 is 100 bytes, so the body equals
		// copyOfRange(file, 100, 200) and Content-Range reports the 1000-byte total.
		HttpURLConnection range = (HttpURLConnection) new URL(url).openConnection();
		range.setRequestProperty("Range", "bytes=100-199");
		assertEquals(206, range.getResponseCode());
		assertEquals("bytes 100-199/1000", range.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(file, 100, 200), read(range));

		HttpURLConnection rest = (HttpURLConnection) new URL(url).openConnection();
		// An open end runs to the last byte, so 900- yields bytes 900 through 999.
		rest.setRequestProperty("Range", "bytes=900-");
		assertEquals(206, rest.getResponseCode());
		assertArrayEquals(Arrays.copyOfRange(file, 900, 1000), read(rest));

		// audio-item-99 is not in the tree, so the server answers 404 instead of any bytes.
		assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:8190/audio-item-99.mp3").openConnection())
				.getResponseCode());
	}

	/**
	 * Reads the whole body, and try-with-resources closes the stream even if reading fails.
	 */
	private static byte[] read(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
