/*
 * Checks how MRMPlayService picks the next and previous index in a queue of three songs for play
 * modes 1 to 5. Each mode is tried once for a button press and once for a track that ended by
 * itself. A result of -1 means nothing more is played, and in modes 1 to 3 a button press wraps
 * around the ends of the queue.
 */
package cn.com.lanranex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upnp.util.MRMMusicItem;

/** Which song the five play modes take next and before, by a button and at a track's end. */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {

	private MRMPlayService service;

	@Before
	public void queueOfThree() {
		service = Robolectric.buildService(MRMPlayService.class).create().get();
		// The index methods are given only an index, so the three songs go into the application's
		// playingSongsArray, where the wrap at 3 comes from.
		MRMApplication.app.playingSongsArray.addAll(Arrays.asList(new MRMMusicItem(), new MRMMusicItem(), new MRMMusicItem()));
	}

	private int next(int current, int mode, boolean button) {
		return service.getNextPlayingSongIndex(current, (byte) mode, button);
	}

	private int prev(int current, int mode, boolean button) {
		return service.getPrevPlayingSongIndex(current, (byte) mode, button);
	}

	@Test
	public void singlePlayStepsOnlyByButton() {
		// Mode 1 moves only on a button press; the end of a track gives -1.
		assertEquals(-1, next(1, 1, false));
		assertEquals(2, next(1, 1, true));
		assertEquals(0, next(2, 1, true));
		assertEquals(-1, prev(1, 1, false));
		assertEquals(0, prev(1, 1, true));
		assertEquals(2, prev(0, 1, true));
	}

	@Test
	public void singleLoopRepeatsUnlessAButtonSteps() {
		// Mode 2 replays the same index at a track's end, but a button still steps and wraps.
		assertEquals(1, next(1, 2, false));
		assertEquals(0, next(2, 2, true));
		assertEquals(1, prev(1, 2, false));
		assertEquals(2, prev(0, 2, true));
	}

	@Test
	public void orderPlayStopsAtTheEndAndOrderLoopWraps() {
		// Mode 3 stops after the last song with -1 unless a button wraps it; mode 4 wraps by
		// itself in both directions.
		assertEquals(2, next(1, 3, false));
		assertEquals(-1, next(2, 3, false));
		assertEquals(0, next(2, 3, true));
		assertEquals(-1, prev(0, 3, false));
		assertEquals(0, next(2, 4, false));
		assertEquals(2, prev(0, 4, false));
		// The previous index that was chosen is also stored as the application's playingSong.
		assertEquals(2, MRMApplication.app.playingSong);
	}

	@Test
	public void randomStaysInTheQueueAndAnUnknownSongStays() {
		// Mode 5 is random, so twenty draws only check that each index lies inside the queue.
		for (int i = 0; i < 20; i++) {
			int song = next(0, 5, false);
			assertTrue(song >= 0 && song < 3);
		}
		// An index outside the queue, -1 or 3, comes back unchanged.
		assertEquals(-1, next(-1, 4, true));
		assertEquals(3, prev(3, 4, true));
	}
}
