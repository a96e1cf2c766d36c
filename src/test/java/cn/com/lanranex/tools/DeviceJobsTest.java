package cn.com.lanranex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanranex.TestNet;
import cn.com.lanranex.activity.Phone;
import cn.com.lanranex.global.MRMApplication;

/** The room and control jobs, run from the launcher against the stand-in host box. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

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

	@Test
	public void discoveryShowsTheDeviceAndItsRooms() throws Exception {
		Phone.boot();
		Activity tabbar = Phone.launch();
		Activity channels = Phone.openTab(tabbar, "DEVICELIST");
		assertTrue(Phone.await(() -> Phone.texts(channels.getWindow().getDecorView()).contains("25%")));
		List<String> texts = Phone.texts(channels.getWindow().getDecorView());
		System.out.println("TEXTS " + texts);
		assertTrue(texts.containsAll(java.util.Arrays.asList("Host box", "Living room", "Kitchen", "30%")));
	}
}
