package cn.com.lanranex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.com.lanranex.R;
import cn.com.lanranex.TestNet;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMConstant.LocalData;
import cn.com.lanranex.service.MRMPlayService;
import cn.com.lanranex.upnp.cling.MRMUpnpService;

/**
 * The phone's part of a run under Robolectric, which the app leaves to the OS: Wi-Fi up at an
 * address, the services that the app starts and binds created, activities started when asked,
 * and everything stopped when the process ends.
 */
public class Phone {

	/** The app's side of the test network (stubs/device/testnet.sh), and its broadcast address. */
	public static final String WIFI_IP = "10.77.0.1";
	public static final String BROADCAST = "10.77.0.255";
	/** Where the vendor's server stand-in (stubs/server) listens. */
	public static final String SERVER = "127.0.0.1:65500";

	private static ServiceController<MRMUpnpService> upnpService;
	private static List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	/** Wi-Fi up on the test network, and the app's settings pointed at the stand-ins. */
	public static Application boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(LocalData.LOCAL_DATA, 0).edit().putString(LocalData.BROADCAST_ADDRESS, BROADCAST)
				.putString(LocalData.SERVER_ADDRESS, SERVER).commit();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(WIFI_IP));
		shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildService(MRMPlayService.class).create();
		upnpService = Robolectric.buildService(MRMUpnpService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MRMUpnpService.class),
				upnpService.get().onBind(null));
		// A new process: statics that the screens leave behind start over.
		MRMSplashActivity.initThread = null;
		MRMTabControlActivity.chaModelList = null;
		MRMTabbarActivity.isClickConfirm = false;
		MRMApplication.tabActivity = null;
		MRMApplication.channelListActivity = null;
		MRMApplication.playControlActivity = null;
		MRMApplication.DlnaControlActivity = null;
		MRMApplication.isFromLanguageAct = false;
		MRMApplication.RequestVarSet.setSrcChecked = 0;
		return app;
	}

	/**
	 * Puts tracks into the phone's media library (Robolectric's MediaStore), each a real file of
	 * size bytes lasting seconds, as a phone's media scanner would. Returns the files' paths.
	 */
	public static List<String> library(int size, int seconds, String... titles) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		List<String> paths = new ArrayList<String>();
		for (String title : titles) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
			values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
			values.put(MediaStore.Audio.Media.TITLE, title);
			values.put(MediaStore.Audio.Media.ARTIST, "Artist");
			values.put(MediaStore.Audio.Media.ALBUM, "Album");
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.SIZE, size);
			values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
				cursor.moveToFirst();
				File file = new File(cursor.getString(0));
				file.getParentFile().mkdirs();
				byte[] data = new byte[size];
				for (int i = 0; i < size; i++) {
					data[i] = (byte) i;
				}
				Files.write(file.toPath(), data);
				paths.add(file.getPath());
			}
		}
		return paths;
	}

	/** Starts the manifest's launcher and follows it to the screen it opens once the init is done. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		MRMSplashActivity.initThread.join(30000);
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	/**
	 * Brings up the stand-in device(s) and the app, selects the room at a position of the channel
	 * tab once it is on, and opens the control tab for it.
	 */
	public static Activity controlTab(String kind, int room) throws Exception {
		TestNet.start(kind);
		boot();
		Activity tabbar = launch();
		Activity channels = openTab(tabbar, "DEVICELIST");
		if (!await(() -> MRMApplication.app.getSelectedChannel(room) != null
				&& MRMApplication.app.getSelectedChannel(room).isPowerOn())) {
			throw new AssertionError("room " + room + " is not on");
		}
		clickItem((AbsListView) channels.findViewById(R.id.lv_channellsit_activity), room);
		return openTab(tabbar, "PLAYCONTROL");
	}

	/** Starts the activity that an intent names. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** Lets the main looper run, then starts the activity that the given one asked for, if any. */
	public static Activity next(Activity from) throws Exception {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/**
	 * Selects a tab of the tab bar and starts its screen, as TabHost does on a phone (Robolectric's
	 * TabHost only records the tabs).
	 */
	public static Activity openTab(Activity tabbar, String tag) throws Exception {
		TabHost tabHost = ((TabActivity) tabbar).getTabHost();
		tabHost.setCurrentTabByTag(tag);
		if (!tag.equals(tabHost.getCurrentTabTag())) {
			return null;
		}
		return start(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Taps row position of a list. */
	public static void clickItem(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
	}

	/** Lets the main looper run what is due in the next 100 ms. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets the main looper run until the condition holds, for up to twenty seconds. */
	public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the shown views under a view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Ends the process's work: its screens' threads, the app's UDP workers, its media server and the UPnP service. */
	public static void shutdown() {
		// Paused, the control screens end the threads that follow the rooms.
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause();
		}
		started.clear();
		MRMApplication app = MRMApplication.app;
		if (app.udpBroadcast != null) {
			app.channelListener.stopWork();
			app.udpBroadcast.stopWork();
			app.udpUnicast.stopWork();
		}
		if (app.mMediaServer != null) {
			app.mMediaServer.stop();
		}
		if (upnpService != null) {
			upnpService.destroy();
			upnpService = null;
		}
	}
}
