/*
 * Keeps the process-wide state of an app that finds networked players over UDP and UPnP and
 * controls them: devices, channels, sources, media-server folders and the playing queue. The
 * instance is exposed through the static app field. onCreate sets up logging, then init creates
 * every shared collection empty and restores saved channels from preferences, and then the play
 * service starts. DoForInitThread, when run, starts the UDP workers, loads language, settings and
 * theme, fetches the radio list and binds the UPnP service. Once it is bound, the service
 * connection calls searchDevices, which publishes local MediaStore audio through an embedded media
 * server, rebuilds the local music folder and starts the periodic search and transport-poll
 * timers.
 */
package cn.com.lanranex.global;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.com.lanranex.R;
import cn.com.lanranex.activity.MRMDLNAControlActivity;
import cn.com.lanranex.activity.MRMSettingsChannelActivity;
import cn.com.lanranex.activity.MRMSettingsDeviceActivity;
import cn.com.lanranex.activity.MRMTabChannelActivity;
import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.activity.MRMTabSettingsActivity;
import cn.com.lanranex.activity.MRMTabbarActivity;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMContainerEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.entity.MRMModelEntity;
import cn.com.lanranex.entity.MRMMusicEntity;
import cn.com.lanranex.entity.MRMRadioEntity;
import cn.com.lanranex.entity.MRMRadioTypeEntity;
import cn.com.lanranex.entity.MRMSettingEntity;
import cn.com.lanranex.entity.MRMThemeEntity;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.service.MRMPlayService;
import cn.com.lanranex.global.MRMConstant.LocalData;
import cn.com.lanranex.tools.MRMChannelListener;
import cn.com.lanranex.tools.MRMParseHttpXML;
import cn.com.lanranex.tools.MRMPrintLog;
import cn.com.lanranex.tools.MRMUDPBroadcast;
import cn.com.lanranex.tools.MRMUDPUnicast;
import cn.com.lanranex.upnp.cling.MRMContentNode;
import cn.com.lanranex.upnp.cling.MRMContentTree;
import cn.com.lanranex.upnp.cling.MRMDeviceRegistryListener;
import cn.com.lanranex.upnp.cling.MRMFixedAndroidHandler;
import cn.com.lanranex.upnp.cling.MRMMediaServer;
import cn.com.lanranex.upnp.cling.MRMSubscriptionCallback;
import cn.com.lanranex.upnp.cling.MRMUpnpService;
import cn.com.lanranex.upnp.util.AppLogHandler;
import cn.com.lanranex.upnp.util.MRMDevice;
import cn.com.lanranex.upnp.util.MRMMusicFolder;
import cn.com.lanranex.upnp.util.MRMMusicItem;
import cn.com.lanranex.upnp.util.MRMMusicItemComparator;
import cn.com.lanranex.upnp.util.MRMPlayerDevice;
import cn.com.lanranex.upnp.util.MRMServerDevice;

import com.qihoo.linker.logcollector.LogCollector;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceId;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.seamless.util.MimeType;
import org.seamless.util.logging.LoggingUtil;

/**
 * One instance per process. init stores it in the static app field, so static code, the timer
 * tasks and the helper methods below all reach the same state through MRMApplication.app.
 */
public class MRMApplication extends Application {

	// App
	public static MRMApplication app = null;
	/**
	 * Static references to live screens and the play service, null until assigned. Code here
	 * checks them for null before sending them handler messages or calling them, as in
	 * handleOfflineData and the transport-poll timer.
	 */
	public static MRMTabbarActivity tabActivity = null;
	public static MRMTabChannelActivity channelListActivity = null;
	public static MRMTabControlActivity playControlActivity = null;
	public static MRMDLNAControlActivity DlnaControlActivity = null;
	public static MRMPlayService playService = null;

	// Language
	public static int languagCheckedIndex = 0;
	public static Locale languageChecked = null;

	// Theme
	public static int themeCheckedIndex = 0;
	/**
	 * Set by DoForInitThread to the entry of themeList at the index saved under "LelectedTheme".
	 */
	public static MRMThemeEntity themeChecked = null;

	// 需要查询
	public static boolean isQuery = false;
	public static boolean isFromLanguageAct = false;

	// 当前activity
	public MRMTabSettingsActivity SettingsActivity = null;
	public MRMSettingsDeviceActivity SettingDeviceActivity = null;
	public MRMSettingsChannelActivity SettingChannelActivity = null;

	// 获取设备信息与Channel处理
	public MRMUDPBroadcast udpBroadcast = null;
	public MRMUDPUnicast udpUnicast = null;
	public MRMChannelListener channelListener = null;

	// 设备数据
	public List<MRMDeviceEntity> deviceList = null;
	/**
	 * Indexes returned by the find… methods, and indexes stored in selectedChannels entries, are
	 * positions in this list. Removing an element shifts every later index.
	 */
	public List<MRMChannelEntity> channelList = null;

	public List<MRMChannelEntity> channelList_temp = null;//用来过滤Mini设备

	/**
	 * Each entry's getIndex() is a position in channelList. getSelectedChannel resolves it and
	 * returns the channelList element, not this entry.
	 */
	public ArrayList<MRMChannelEntity> selectedChannels = null;// 存放选择好的room
	/**
	 * Filled once in init from the object serialized under the preference key "SelectedRooms".
	 * putAll copies the entries into this map, so the field keeps the same map object.
	 */
	public Map<String, ArrayList<MRMChannelEntity>> localChannels = null;// 保存在本地的room
	/**
	 * Holds channel IDs as strings. handleOfflineData_MiniDevice compares them with
	 * Integer.parseInt, so every entry must be a decimal integer or that method throws
	 * NumberFormatException.
	 */
	public List<String> chanCheckedIDList = null;
	public List<String> PrechanCheckedIDList = null;
	public List<MRMThemeEntity> themeList = null; // 皮肤列表
	// Setting
	public List<MRMSettingEntity> settingList = null;
	
	// source
	public List<String> srcNameList = null;
	/**
	 * Parallel to srcNameList: the same index gives the display name for an ID. getSourceString
	 * relies on this, and handle_MiniDeviceSource and resetSourceData always fill or clear both
	 * together.
	 */
	public List<Integer> srcIdList = null;
	
	public List<MRMModelEntity> modelList = null;
	
	public List<MRMRadioTypeEntity> radioTypeList = null;
	
	// media server
	public List<MRMContainerEntity> containerList = null;
	public Map<Integer, MRMContainerEntity> usbContainerList = null;
	public Map<Integer, MRMContainerEntity> sdContainerList = null;
	public Map<Integer, Integer> usbContainerIndex = null;// 保存usb每次访问到的位置
	public Map<Integer, Integer> sdContainerIndex = null;// 保存sd每次访问到的位置
	public MRMContainerEntity usbRootContainer = null;
	public MRMContainerEntity sdRootContainer = null;
	public MRMContainerEntity mCurrentContainer = null;
	/**
	 * -1 means no music entry is selected. resetDirectorySongsData returns it to -1 along with the
	 * rest of the container state.
	 */
	public int mCurrentMusicIndex = -1;
	public int currentFolderIndex = 0;
	public boolean isSD = false;
	public int containerIndexInRoot = -1;
	
	
	// Device Variables
	public int deviceCheckedIndex = -1;
	public boolean deviceHasChanged = false;
	public int qChaOnTimeOutCount = 0;
	public int moduleID = 0;
	public int netWorkModel = 0;
	public int netModelNumber = 0;

	// Helper Variables
	public boolean isFromSettingItem = false;
	public String appVersion = "";
	public String programName = "";
	public String srcCheckedName = "";
	public int srcCheckedID = 0;
	public int currentRadioIndex = -1;
	public int currentPlayMode = MRMProtocal.PlayMode.PLAY_LIST_CYCLE;

	public int radioChildClick = -1;
	public int radioGroupClick = -1;

	public int netStateNow = -1;
	public int netStateWifi = 0;

	// 是否已存在音箱
	public boolean isExistChannel = false;

	// 音乐后台服务
	public Intent intent = null;

	public boolean manual_stop_dlna = false;// 下一次停止是手动停止，不播放下一首
	
	/**
	 * The "LocalData" preferences file, opened in init. readLocalObjectData, searchDevices and
	 * DoForInitThread all read it, so init must run before any of them.
	 */
	public SharedPreferences preference = null;

	// UPNP
	public MRMDeviceRegistryListener mDeviceRegistryListener = null;
	public AndroidUpnpService mUpnpService = null;
	public MRMMediaServer mMediaServer = null;
	/**
	 * Event subscriptions to the checked player's AVTransport and RenderingControl services.
	 * createSubscription marks the old ones as manually ended and ends them before replacing them;
	 * stopUpnpWorking only marks them.
	 */
	private MRMSubscriptionCallback mAVTransportSubCallback = null;
	private MRMSubscriptionCallback mRenderingControlSubCallback = null;
	public List<MRMServerDevice> serverDeviceArray = null; // 音源
	public List<MRMPlayerDevice> playerDeviceArray = null; // 音箱

	public List<MRMMusicFolder> musicFolderArray = null;

	public Map<String, String> savedServerNameMap = null;
	public Map<String, String> savedPlayerNameMap = null;

	/**
	 * importLocalLibrary resets this to LT_LOCAL on every call, whichever branch it takes.
	 */
	public byte libraryType = MRMConstant.LibraryType.LT_LOCAL;
	/**
	 * searchDevices points this at a freshly built local-library device on every call, so a server
	 * chosen earlier is dropped.
	 */
	public MRMServerDevice curServerDevice = null;
	public MRMPlayerDevice curPlayerDevice = null;

	// 正在播放的数据
	public int playingFolderPos = -1;
	/**
	 * After searchDevices rebuilds the folders, this is set to the chosen folder's musicItemArray
	 * itself, the same list object. resetPlayingData clears it in place rather than replacing it.
	 */
	public List<MRMMusicItem> playingSongsArray = null;
	/**
	 * -1 means nothing is playing. changePlayer and recreateSubscription test for >= 0 before
	 * stopping the old player or asking the play service for the next song.
	 */
	public int playingSong = -1;
	
	// 当前查看的歌曲列表
	public MRMMusicFolder mCurMusicFolder = null;
	public List<MRMMusicItem> mCurSongsArray = null;
	public MRMMusicItem mCurMusicItem = null;
	
	/**
	 * Read from "CurPlayerUUID" at startup in DoForInitThread, and read again on every
	 * searchDevices.
	 */
	public String savedCurPlayerUUID = null;

	public String playingListTitle = null;

	public MRMMusicFolder playingFolder = null;
	public int playingRecentPos = -1;
	public MRMMusicItem deletedPlayingItem = null;
	/**
	 * searchDevices sets this to OPER_NONE after the local library is rebuilt.
	 */
	public int mCurrentOperating = -1;
	public boolean isAppStarted = false;
	public boolean isWifiConnected = false;

	public int sourceCount = 0;
	
	/**
	 * Compared with DEVICE_DM838 to choose branches in getSourceString, resetDirectorySongsData
	 * and the transport-poll timer. handleOfflineData sets -1, which matches no model checked
	 * here.
	 */
	public int curDeviceModel = 0;

	// Network Control Module
	public String curSendIP = ""; //记录当前正在发送指令的设备IP

	public byte[] testdata = new byte[256];
	private String LogUpdateURL = "http://203.0.113.10:8080/log/LanraNex/";
	/**
	 * Holds the return value of bindService. stopUpnpWorking unbinds only when it is true. Nothing
	 * here sets it back to false after unbinding.
	 */
	public Boolean IsBindService = false; 
	/**
	 * The timers of searchDevices: UPnP search and transport polling. Cancelled when UPnP stops or
	 * its service disconnects, and replaced by the next searchDevices.
	 */
	private Timer search_upnp_timer = null, get_upnp_transport_timer = null;
	// App Interface Request Variables
	public static class RequestVarSet{
		public static int setPlayState = -1;
		public static int setMuteState = -1;
		public static int setVolumeVal = 0;
		public static int setSrcChecked = 0;
		public static boolean isSetMute = true; // Set MuteState Mark
		public static boolean isSetPlayMode = true; // Set PlayMode Mark
		public static boolean isSetVolume = true;// SetRoom Volume Mark
		public static boolean isSetChanName = true; // Set ChanName Mark
		public static boolean isSetPlayState = true;// Set PlayState Mark
		public static boolean isSetNetWorkModel = true;// Set NetWorkModel Mark
		
		public static boolean isSetMuteSuccess = true; // Set MuteState Mark
		public static boolean isSetChanStateSuccess = true; // Set RoomState Mark
		public static boolean isSetChanNameSuccess = true; // Set ChanName Mark
		public static boolean isSetPlayStateSuccess = true; // Set PlayState Mark
		public static boolean isSetProSrcSuccess = true; // Set ProSrc Mark
		public static boolean isSetNetWorkModelSucc = true; // Set NetWorkModel Mark
		public static boolean isSetPlayModeSuccess = true; // Set PlayMode Mark
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Crash reporting and log collection are set up before init, so they are already in place
		// while the rest of startup runs.
		TCAgent.init(this.getApplicationContext());
		TCAgent.setReportUncaughtExceptions(true);
		LogCollector.init(this.getApplicationContext(), LogUpdateURL,
				null);
		AppLogHandler appLogHandler = AppLogHandler.getInstance();
		appLogHandler.init(getApplicationContext());

		// init runs before the play service is started, so the shared collections and preference
		// already exist when the service is created.
		init();

		// 启动音乐播放后台服务
		intent = new Intent(MRMApplication.this, MRMPlayService.class);
		// A started service, not a bound one: it keeps running independently of any activity's
		// lifecycle.
		startService(intent);

	}

	/**
	 * Publishes the instance through app, then creates each shared list and map empty. Other
	 * methods clear or add to them without null checks, and none of them is recreated elsewhere in
	 * this class except playingSongsArray, which searchDevices may repoint.
	 */
	@SuppressLint("UseSparseArrays")
	private void init() {
		app = this;
		
		deviceList = new ArrayList<MRMDeviceEntity>();
		channelList = new ArrayList<MRMChannelEntity>();
		channelList_temp = new ArrayList<MRMChannelEntity>();
		selectedChannels = new ArrayList<MRMChannelEntity>();
		localChannels = new HashMap<String, ArrayList<MRMChannelEntity>>();
		chanCheckedIDList = new ArrayList<String>();
		PrechanCheckedIDList = new ArrayList<String>();
		themeList = new ArrayList<MRMThemeEntity>();
		settingList = new ArrayList<MRMSettingEntity>();
		srcNameList = new ArrayList<String>();
		srcIdList = new ArrayList<Integer>();
		modelList = new ArrayList<MRMModelEntity>();
		radioTypeList = new ArrayList<MRMRadioTypeEntity>();
		containerList = new ArrayList<MRMContainerEntity>();
		usbContainerList = new HashMap<Integer, MRMContainerEntity>();
		sdContainerList = new HashMap<Integer, MRMContainerEntity>();
		usbContainerIndex = new HashMap<Integer, Integer>();
		sdContainerIndex = new HashMap<Integer, Integer>();
		
		udpBroadcast = new MRMUDPBroadcast(this);
		udpUnicast = new MRMUDPUnicast();
		
		channelListener = new MRMChannelListener();

		serverDeviceArray = new ArrayList<MRMServerDevice>();
		playerDeviceArray = new ArrayList<MRMPlayerDevice>();

		musicFolderArray = new ArrayList<MRMMusicFolder>();

		savedPlayerNameMap = new HashMap<String, String>();
		savedServerNameMap = new HashMap<String, String>();

		mCurSongsArray = new ArrayList<MRMMusicItem>();

		playingSongsArray = new ArrayList<MRMMusicItem>();

		// Opened before readLocalObjectData below, which reads from it.
		preference = getSharedPreferences("LocalData", Context.MODE_PRIVATE);

		// 从本地获取已选择的room
		Object objectRead = readLocalObjectData("SelectedRooms");
		if (objectRead != null) {
			// The stored object is cast unchecked to the map type. A missing key or a failed read
			// gives null and leaves localChannels empty.
			localChannels.putAll((HashMap<String, ArrayList<MRMChannelEntity>>) objectRead);
		}
	}

	/**
	 * Builds "v" plus the package versionName; for example, versionName "1.2" gives "v1.2". If the
	 * package lookup fails, appVersion becomes just "v".
	 */
	private void getAppVersion() {
		try {
			PackageManager packManager = getPackageManager();
			PackageInfo packageInfo = packManager.getPackageInfo(
					getPackageName(), 0);
			appVersion = "v" + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVersion = "v";
		}
	}

	/**
	 * Routes java.util.logging through MRMFixedAndroidHandler and passes cling messages at INFO
	 * and above. DoForInitThread calls this before startUpnpWorking, so logging from the binding
	 * goes through the new handler.
	 */
	private void initUpnpLog() {
		LoggingUtil.resetRootHandler(new MRMFixedAndroidHandler());
		Logger.getLogger("org.fourthline.cling").setLevel(Level.INFO);
	}

	/**
	 * The registry listener is created before binding because onServiceConnected adds it to the
	 * registry. BIND_AUTO_CREATE creates MRMUpnpService if it is not already running, and the
	 * connection arrives later on the main thread.
	 */
	public void startUpnpWorking() {
		mDeviceRegistryListener = new MRMDeviceRegistryListener();
			IsBindService = getApplicationContext().bindService(
					new Intent(this, MRMUpnpService.class),
					mServiceConnection, Context.BIND_AUTO_CREATE);
		
	}

	/**
	 * Tear-down order: mark both subscriptions manually ended, detach the registry listener,
	 * unbind, shut down the registry, then cancel the timers. mUpnpService is not nulled here, so
	 * the registry can still be reached after unbinding.
	 */
	public void stopUpnpWorking() {
		if (mAVTransportSubCallback != null) {
			mAVTransportSubCallback.setManualEnded(true);
		}
		if (mRenderingControlSubCallback != null) {
			mRenderingControlSubCallback.setManualEnded(true);
		}
		if (mUpnpService != null && mDeviceRegistryListener != null) {
			mUpnpService.getRegistry().removeListener(mDeviceRegistryListener);
		}
		// Unbinding does not trigger onServiceDisconnected, which Android calls only when the
		// service is lost unexpectedly. That is why the timers are cancelled explicitly at the end
		// of this method.
		if (mServiceConnection != null && IsBindService) { 
		    getApplicationContext().unbindService(mServiceConnection); 
		}
		if (mUpnpService != null) {
			mUpnpService.getRegistry().shutdown(); 
		}
		cancelUpnpTimers();
	}

	/**
	 * searchDevices always creates both timers together, so a non-null search timer means the
	 * transport timer exists too. The fields are not nulled; cancelling an already cancelled Timer
	 * has no effect, and searchDevices always makes new ones.
	 */
	private void cancelUpnpTimers() {
		if (search_upnp_timer != null) {
			search_upnp_timer.cancel();
			get_upnp_transport_timer.cancel();
		}
	}

	// Upnp Service -------------------------------------------------------------------------------------------
	public ServiceConnection mServiceConnection = new ServiceConnection() {

		// The binder is cast to AndroidUpnpService. The listener is attached before searchDevices,
		// so the remote devices that answer the first search are reported to it.
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i("LanraNex", "onServiceConnected");
			mUpnpService = (AndroidUpnpService) service;
			mUpnpService.getRegistry().addListener(mDeviceRegistryListener);
			searchDevices();

		}

		// Called only when the service is lost unexpectedly. The timers are cancelled before
		// mUpnpService is nulled because the search task calls mUpnpService on every run.
		public void onServiceDisconnected(ComponentName className) {
			cancelUpnpTimers();
			mUpnpService = null;
		}

	};

	/**
	 * Requires a connected mUpnpService. The media server is created once, or moved to a new
	 * address when the local IP changes, and only then are the content tree and local library
	 * rebuilt. Every call then drops all remote devices, re-adds the local library as the checked
	 * server and restarts both timers.
	 */
	public void searchDevices() {
		InetAddress localAdd = MRMCommomMethod.getLocalIpAddress(this);
		if (mMediaServer == null
				|| !mMediaServer.getIpAddress().equals(
						localAdd.getHostAddress())) {
			Log.i("LanraNex", "-------------mMediaServer changed !");
			if (mMediaServer == null) {
				// A start failure is only logged; the server object is still used below to build
				// the device and the URLs.
				mMediaServer = new MRMMediaServer(localAdd);
				try {
					mMediaServer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mMediaServer.setAddress(localAdd);
			}
			// The local server device is added to the registry each time the address changes, so
			// its advertised URLs use the new IP.
			mUpnpService.getRegistry().addDevice(mMediaServer.getDevice());

			// prepare media server
			prepareMediaServer();

			// clean up old data
			importLocalLibrary(false);
			mCurrentOperating = MRMConstant.OPER_NONE;
			// importLocalLibrary(false) leaves musicFolderArray holding the single local folder,
			// so only position 0 is in range here. The playing list is repointed to that folder's
			// new item list.
			if (playingFolderPos >= 0) {
				playingSongsArray = musicFolderArray.get(playingFolderPos).musicItemArray;
			}
		}
		// Devices from the previous search are dropped, and both arrays are emptied so they fill
		// again as devices answer the new search.
		mUpnpService.getRegistry().removeAllRemoteDevices();
		Log.i("LanraNex", "-----removeAllRemoteDevices()");
		serverDeviceArray.clear();
		playerDeviceArray.clear();

		// A fresh wrapper around the local media server is created each time. It is marked local
		// and checked, becomes curServerDevice, and is passed to the listener under the my_library
		// name.
		MRMServerDevice sDevice = new MRMServerDevice(mMediaServer.getDevice());
		sDevice.isLocal = true;
		sDevice.isChecked = true;
		app.curServerDevice = sDevice;
		sDevice.customName = getResources().getString(R.string.my_library);
		mDeviceRegistryListener.deviceAdded(sDevice, true);

		// Read again on each search, not only at startup.
		savedCurPlayerUUID = preference.getString("CurPlayerUUID", null);

		// Starts a search at once, then repeats it every 10 s on the timer's own thread. The timers
		// of an earlier connection stop first.
		cancelUpnpTimers();
		search_upnp_timer = new Timer();
		search_upnp_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i("222","Search Upnp Device...");
				mUpnpService.getControlPoint().search();
			}
		}, 0, 10 * 1000);

		// Polls every 2 s, starting at once, on its own thread. GetCurrentTransport is called only
		// while the play service and the DLNA control screen both exist and the current model is
		// DM838.
		get_upnp_transport_timer = new Timer();
		get_upnp_transport_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(MRMApplication.playService != null && MRMApplication.DlnaControlActivity != null
					&& MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838 ){
					Log.i("222","GetTransport...");
					MRMApplication.playService.GetCurrentTransport();
				}
			}
		}, 0, 2 * 1000);
	}

	/**
	 * Builds the content tree served by the embedded server: container "1" under root "0", holding
	 * one MusicTrack for each MediaStore audio row whose type contains '/'. Each track id is
	 * "audio-item-" plus the row _ID; its resource URL is the server address plus that id, and its
	 * tree node also keeps the file path.
	 */
	public void prepareMediaServer() {
		MRMContentNode rootNode = MRMContentTree.getRootNode();
		Container rootContainer = new Container("1", "0",
				"Music", "Sample MediaServer", new DIDLObject.Class(
						"object.container"), Integer.valueOf(0));
		rootContainer.setRestricted(true);
		rootContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);

		// Prepared again when the local IP changes: the old music container goes first.
		rootNode.getContainer().getContainers().clear();
		// The count is reset and then incremented, leaving 1 for the single music container.
		rootNode.getContainer().setChildCount(0);
		rootNode.getContainer().addContainer(rootContainer);
		rootNode.getContainer().setChildCount(
				rootNode.getContainer().getChildCount() + 1);
		MRMContentTree.addNode("1", new MRMContentNode("1", rootContainer));

		String[] cursor_cols = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM };
		ContentResolver resolver = this.getContentResolver();
		// No selection is given, so every external audio row is read. A null cursor skips all
		// tracks and leaves container "1" empty.
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				cursor_cols, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {
					String id = "audio-item-"
							+ cursor.getInt(cursor
									.getColumnIndex(MediaStore.Audio.Media._ID));
					String title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String creator = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String data = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String mime = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					long size = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					long duration = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					String album = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					// Rows whose type has no type/subtype separator are skipped. Types other than
					// mpeg are logged but still added.
					if (mime != null && mime.indexOf('/') >= 0) {
						if (mime.indexOf("mpeg") < 0) {
							Log.i("LanraNex", "---mimeType : " + mime
									+ ":" + title);
						}
						// The type is split at its first '/': "audio/mpeg" gives type "audio" and
						// subtype "mpeg".
						Res res = new Res(
								new MimeType(mime.substring(0,
										mime.indexOf('/')),
										mime.substring(mime.indexOf('/') + 1)),
								Long.valueOf(size), "http://"
										+ mMediaServer.getAddress() + "/" + id);
						// Milliseconds become H:M:S without zero padding; for example, 3,725,000
						// ms gives "1:2:5".
						res.setDuration("" + duration / 3600000 + ":"
								+ (duration % 3600000) / 60000 + ":"
								+ (duration % 60000) / 1000);
						MusicTrack musicTrack = new MusicTrack(id, "1", title,
								creator, album, new PersonWithRole(creator,
										"Performer"), res);

						rootContainer.addItem(musicTrack);
						// The child count is kept in step with each added item.
						rootContainer.setChildCount(rootContainer
								.getChildCount() + 1);

						MRMContentTree.addNode(id, new MRMContentNode(id,
								musicTrack, data));
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

	}

	/**
	 * With false, clears musicFolderArray and rebuilds one PLT_LOCAL folder "Music" from
	 * MediaStore. With true, reuses the existing PLT_LOCAL folder found by getPlayList. Either way
	 * the items are sorted with MRMMusicItemComparator and numbered in sorted order.
	 */
	public void importLocalLibrary(boolean isImportFavLibrary) {
		libraryType = MRMConstant.LibraryType.LT_LOCAL;

		MRMMusicFolder musicFolder = null;

		if (!isImportFavLibrary) {
			musicFolderArray.clear();

			musicFolder = new MRMMusicFolder();
			musicFolder.listType = MRMConstant.PlayListType.PLT_LOCAL;
			musicFolder.title = getResources().getString(R.string.my_music);
			musicFolder.objectID = "Music";
			musicFolderArray.add(musicFolder);

			String[] cursor_cols = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM };
			ContentResolver resolver = this.getContentResolver();
			Cursor cursor = resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_cols,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					do {
						String id = "audio-item-"
								+ cursor.getInt(cursor
										.getColumnIndex(MediaStore.Audio.Media._ID));
						String title = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
						String creator = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						String data = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						long duration = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						String mime = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

						if (mime == null || null == creator
								|| null == title || null == data) {
							// continue inside do-while jumps to the moveToNext condition, so only
							// this row is skipped. Rows missing a type, artist, title or path are
							// left out.
							continue;
						}

						MRMMusicItem musicItem = new MRMMusicItem();
						musicItem.parentID = "Music";
						musicItem.title = title;
						musicItem.artist = creator;
						// Seconds are truncated; 125,900 ms gives 125.
						musicItem.duration = (int) (duration / 1000);
						musicItem.filePath = data;

						// The suffix is whatever follows the last dot. For example, "/music/a.mp3"
						// gives "mp3" and a URI ending in "/audio-item-42.mp3". A path with no dot
						// gives a URI ending in "/audio-item-42".
						String fileType = musicItem.filePath.substring(musicItem.filePath
								.lastIndexOf(".") + 1);
						if (musicItem.filePath.lastIndexOf(".") >= 0) {
							musicItem.uri = "http://"
									+ mMediaServer.getAddress() + "/" + id + "."
									+ fileType;
						} else {
							musicItem.uri = "http://"
									+ mMediaServer.getAddress() + "/" + id;
						}

						// The same MP3 protocolInfo is written for every item, whatever its actual
						// type.
						String protocolInfo = "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
						// Zero-padded H:M:S; 125 s gives "00:02:05".
						String sDuration = String.format(Locale.ENGLISH,
								"%02d:%02d:%02d", musicItem.duration / 3600,
								musicItem.duration % 3600 / 60,
								musicItem.duration % 60);

						// Every item gets item id "0" and parentID "1". The title and URI are
						// HTML-escaped so the markup stays well formed.
						musicItem.didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
								+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
								+ " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
								+ "<item id=\"0\" parentID=\"1\" restricted=\"1\">"
								+ "<dc:title>"
								+ TextUtils.htmlEncode(title) + "</dc:title>" + "<res protocolInfo=\""
								+ protocolInfo + "\"" + " duration=\""
								+ sDuration + "\"" + ">" + TextUtils.htmlEncode(musicItem.uri)
								+ "</res>";
						// The replacement applies only to the DIDL artist; musicItem.artist keeps
						// the original value.
						if (creator.equals("<unknown>")) {
							creator = "未知";
						}
						// Album and genre are written as the fixed text "test".
						musicItem.didl += "<upnp:artist>" + TextUtils.htmlEncode(creator)
								+ "</upnp:artist><upnp:album>" + "test"
								+ "</upnp:album>" + "<upnp:genre>" + "test"
								+ "</upnp:genre>"
								+ "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
								+ "</item>" + "</DIDL-Lite>";

						musicFolder.musicItemArray.add(musicItem);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} else {
			musicFolder = getPlayList(MRMConstant.PlayListType.PLT_LOCAL, -1);
		}

		if (null != musicFolder && null != musicFolder.musicItemArray) {
			// Titles whose first character is in U+4E00 to U+9FA5 get the letter returned by
			// getAlphabet plus "&" in front, so the comparator orders them by that letter. For
			// example, "歌曲" becomes X+"&歌曲", where X is getAlphabet("歌曲"). Empty titles are left
			// alone.
			for (MRMMusicItem musicItem : musicFolder.musicItemArray) {
				String str = musicItem.title;
				if (str.length() == 0) {
					continue;
				}
				String first = str.substring(0, 1);
				if (first.matches("[\\u4e00-\\u9fa5]+")) {
					String firstChar = String.valueOf(MRMCommomMethod.getAlphabet(str));
					str = firstChar + "&" + str;
					musicItem.title = str;
				}
			}
		}

		MRMMusicItemComparator itemComp = new MRMMusicItemComparator();
		Collections.sort(musicFolder.musicItemArray, itemComp);

		for (MRMMusicItem musicItem : musicFolder.musicItemArray) {
			String str = musicItem.title;
			// Removes the one-letter prefix added above once sorting is done. Only a "&" at index
			// 1 before a character in U+4E00 to U+9FA5 counts. For example, "Z&歌&曲" becomes "歌&曲".
			if (str.indexOf("&") == 1 && str.length() > 2 && str.substring(2, 3).matches("[\\u4e00-\\u9fa5]")) {
				str = str.substring(2);
			}
			musicItem.title = str;
		}

		// itemID equals the item's 0-based position after sorting.
		int i = 0;
		for (MRMMusicItem musicItem : musicFolder.musicItemArray) {
			musicItem.itemID = i++;
		}
	}

	/**
	 * Replaces both subscriptions for the given player: the old AVTransport callback is marked
	 * manually ended and ended before a new one is executed, then the same is done for
	 * RenderingControl. The boolean argument is true for AVTransport and false for
	 * RenderingControl.
	 */
	public void createSubscription(MRMDevice mDevice) {
		if (mAVTransportSubCallback != null) {
			Log.i("LanraNex", "AVTransportSubCallback End !");
			mAVTransportSubCallback.setManualEnded(true);
			mAVTransportSubCallback.end();
		}
		Service<?, ?> AVTService = mDevice.device.findService(new UDAServiceId(
				"AVTransport"));
		mAVTransportSubCallback = new MRMSubscriptionCallback(AVTService, true);
		mUpnpService.getControlPoint().execute(mAVTransportSubCallback);

		if (mRenderingControlSubCallback != null) {
			Log.i("LanraNex", "RenderingControl End !");
			mRenderingControlSubCallback.setManualEnded(true);
			mRenderingControlSubCallback.end();
		}
		Service<?, ?> RenderingControlService = mDevice.device
				.findService(new UDAServiceId("RenderingControl"));
		mRenderingControlSubCallback = new MRMSubscriptionCallback(
				RenderingControlService, false);
		mUpnpService.getControlPoint().execute(mRenderingControlSubCallback);

	}

	/**
	 * Re-subscribes one service on the checked player, without ending any earlier callback. It
	 * does nothing when no player is checked. After AVTransport, if a song is playing, it calls
	 * wantToPlayNextSong(false, 1).
	 */
	public void recreateSubscription(boolean isAVTransport) {
		MRMPlayerDevice mDevice = (MRMPlayerDevice) getCurrentDeviceObject(false);
		if (mDevice != null) {
			if (isAVTransport) {
				Log.i("LanraNex", "recreateSubscription AVTransport");
				Service<?, ?> AVTService = mDevice.device
						.findService(new UDAServiceId("AVTransport"));
				mAVTransportSubCallback = new MRMSubscriptionCallback(
						AVTService, true);
				mUpnpService.getControlPoint().execute(mAVTransportSubCallback);

				if (playingSong >= 0) {
					Log.i("LanraNex",
							"--------wantToPlayNextSong 1 ");
					playService.wantToPlayNextSong(false, 1);
				}
			} else {
				Log.i("LanraNex", "recreateSubscription RenderingControl");
				Service<?, ?> RenderingControlService = mDevice.device
						.findService(new UDAServiceId("RenderingControl"));
				mRenderingControlSubCallback = new MRMSubscriptionCallback(
						RenderingControlService, false);
				mUpnpService.getControlPoint().execute(
						mRenderingControlSubCallback);
			}
		}

	}

	/**
	 * Returns the first folder whose listType matches. For PLT_CUSTOM the listID must match as
	 * well; other types ignore listID, as with the -1 passed from importLocalLibrary. Returns null
	 * when nothing matches.
	 */
	public MRMMusicFolder getPlayList(byte listType, int listID) {
		MRMMusicFolder mFolder = null;
		for (MRMMusicFolder musicFolder : musicFolderArray) {
			if (musicFolder.listType != listType) {
				continue;
			}
			// list type 5 is also matched by list ID
			if (musicFolder.listType == MRMConstant.PlayListType.PLT_CUSTOM
					&& musicFolder.listID != listID) {
				continue;
			}
			mFolder = musicFolder;
			break;
		}
		return mFolder;
	}

	/**
	 * Linear search of the server or player array. A uuid that matches nothing, including null,
	 * gives null.
	 */
	public MRMDevice getDeviceObjectByUUID(boolean isServer, String uuid) {
		MRMDevice mDevice = null;
		for (MRMDevice device : isServer ? serverDeviceArray
				: playerDeviceArray) {
			if (device.uuid.equals(uuid)) {
				mDevice = device;
				break;
			}
		}
		return mDevice;
	}

	/**
	 * Position of the device in that same array, or -1 when absent.
	 */
	public int getDeviceIndexByUUID(boolean isServer, String uuid) {
		int index = 0;

		for (MRMDevice mDevice : isServer ? serverDeviceArray
				: playerDeviceArray) {
			if (mDevice.uuid.equals(uuid)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * A null ip returns null without scanning; otherwise returns the first player whose deviceIP
	 * is equal.
	 */
	public MRMPlayerDevice getPlayerDeviceByIP(String ip) {
		if (ip != null) {
			for (MRMPlayerDevice player : playerDeviceArray) {
				if (ip.equals(player.deviceIP)) {
					return player;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first device with isChecked set, or null. changePlayer moves the flag from the
	 * old player to the new one.
	 */
	public MRMDevice getCurrentDeviceObject(boolean isServer) {
		MRMDevice mDevice = null;
		for (MRMDevice device : isServer ? serverDeviceArray
				: playerDeviceArray) {
			if (device.isChecked) {
				mDevice = device;
				break;
			}
		}
		return mDevice;
	}

	/**
	 * Same scan as getCurrentDeviceObject, but returns the position, or -1 when nothing is
	 * checked.
	 */
	public int getCurrentDeviceIndex(boolean isServer) {
		int index = 0;
		int result = -1;
		for (MRMDevice mDevice : isServer ? serverDeviceArray
				: playerDeviceArray) {
			if (mDevice.isChecked) {
				result = index;
				break;
			}
			index++;
		}
		return result;
	}

	/**
	 * Returns the checked player's transportState, or the fixed value 3 when no player is checked.
	 */
	public byte getCurrentPlayerState() {
		MRMPlayerDevice player = (MRMPlayerDevice) getCurrentDeviceObject(false);
		return player == null ? (byte) 3
				: player.transportState;
	}

	/**
	 * Sets the playing indexes to -1, empties playingSongsArray in place and drops the folder,
	 * title and deleted-item references.
	 */
	public void resetPlayingData() {
		Log.i("LanraNex", "-----resetPlayingData()");
		playingSong = -1;
		playingRecentPos = -1;
		playingFolderPos = -1;

		playingSongsArray.clear();
		playingListTitle = null;
		playingFolder = null;
		deletedPlayingItem = null;
	}

	/**
	 * Two-step lookup: position in selectedChannels gives a stored index, which gives the
	 * channelList element. Returns null if either value is out of range.
	 */
	public MRMChannelEntity getSelectedChannel(int position) {
		if (position < selectedChannels.size()) {
			int index = selectedChannels.get(position).getIndex();
			if (index < channelList.size()) {
				return channelList.get(index);
			}
		}

		return null;
	}

	/**
	 * Reverses writeLocalObjectData: base64 text, then bytes, then Java deserialization. A missing
	 * key or any read failure gives null; the exceptions are only printed.
	 */
	public Object readLocalObjectData(String key) {
		Object obj = null;

		String sBase64 = preference.getString(key, null);
		if (sBase64 != null) {
			byte[] base64 = Base64.decodeBase64(sBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			try {
				ObjectInputStream bis = new ObjectInputStream(bais);
				obj = bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * Serializes value, base64-encodes it and commits it synchronously under key. A value that is
	 * not Serializable raises an IOException, which is caught, so nothing is stored.
	 */
	public void writeLocalObjectData(SharedPreferences.Editor edit, String key, Object value) {

		// 序列化对象
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream os;
		try {
			os = new ObjectOutputStream(baos);
			os.writeObject(value);
			String sBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
			edit.putString(key, sBase64);
			edit.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends an AVTransport Stop asynchronously through the control point; success and failure are
	 * only logged. Does nothing if the device has no AVTransport service.
	 */
	public void stopPlayingSong(MRMPlayerDevice tempDevice) {
		Service<?, ?> service = tempDevice.device
				.findService(new UDAServiceId("AVTransport"));
		if (service != null) {
			Stop mStop = new Stop(service) {
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i("LanraNex", "------Stop success!");
				}

				@Override
				public void failure(ActionInvocation arg0,
						UpnpResponse arg1, String arg2) {
					Log.i("LanraNex", "------Stop failure!");

				}
			};
			MRMApplication.app.mUpnpService.getControlPoint().execute(mStop);

		}
	}

	/**
	 * Does nothing if the same object is passed twice. Otherwise stops the old player when a song
	 * is playing, moves the checked flag and subscribes to the new player, which must be non-null.
	 */
	public void changePlayer(MRMPlayerDevice tempDevice,
			MRMPlayerDevice temp2Device) {
		if (tempDevice != temp2Device) {
			if (playingSong >= 0 && tempDevice != null) {
				stopPlayingSong(tempDevice);
			}
			if (tempDevice != null) {
				tempDevice.isChecked = false;
			}
			temp2Device.isChecked = true;
			createSubscription(temp2Device);
		}
	}

	/**
	 * Returns the first model whose DLNA-mode source ID equals srcID, or null.
	 */
	public MRMModelEntity getModuleByDlnaIdenfier(int srcID){
		for(MRMModelEntity model: modelList){
			if(model.getSourceId(MRMProtocal.NetWorkMode.NETWORKMODE_DLNA) == srcID){
				return model;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first model with this id, or null.
	 */
	public MRMModelEntity getNetworkModuleById(int moduleID) {
		for(MRMModelEntity mData: modelList){
			if(mData.getId() == moduleID){
				return mData;
			}
		}
		return null;
	}
	
	/**
	 * srcID below 17 gives "". Otherwise, when the model is DM838 or srcID is below 208, IDs below
	 * network_source (PROGRAM_DLNA, or 221 for DM838) are looked up in srcIdList, and the name at
	 * the same index is returned. Higher IDs resolve through getNetworkModuleBySrcID and get a
	 * "(DLNA)" or "(Radio)" suffix by range. Example: srcIdList [a, b] with srcNameList ["x", "y"]
	 * returns "y" for b. Any other case gives "".
	 */
	public String getSourceString(int srcID) {
		Log.i("LanraNex", "------srcID : " + srcID +  "source count : " + srcIdList.size() + ", model count : " + modelList.size());
		String rString = "";
		int network_source ;
		if(app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838){
			network_source = MRMProtocal.ProgramSource.PROGRAM_DLNA;
		}
		else{
			network_source = 221;
		}
		
		if (srcID < 17) {
			return rString;
		} else if (app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838 || srcID < 208) { // Box
			if(srcID < network_source){
				int indexs = 0;
				for (Integer srcInteger : srcIdList) {
					if (srcID == srcInteger.intValue()) {
						Log.i("LanraNex", "srcIdList_"+indexs+"="+srcInteger.intValue());
						return srcNameList.get(indexs);
					}
					Log.i("LanraNex", "srcID"+srcID+"srcInteger.intValue="+srcInteger.intValue());
					
					indexs++;
				}
			}else{
				MRMModelEntity mOddNumberModel = getNetworkModuleBySrcID(srcID);
				if (mOddNumberModel != null) {
					if (MRMProtocal.ProgramSource.PROGRAM_DLNA < srcID && srcID < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
						rString = mOddNumberModel.getName() + "(DLNA)";
					} else if (MRMProtocal.ProgramSource.PROGRAM_INT_RAD < srcID && srcID < 208) {
						rString = mOddNumberModel.getName() + "(Radio)";
					} 
				}
			}
		}
		return rString;
	}

	/**
	 * Offsets from the range base, with both bounds exclusive: between PROGRAM_DLNA and
	 * PROGRAM_INT_RAD gives srcID − PROGRAM_DLNA, and between PROGRAM_INT_RAD and 208 gives srcID
	 * − PROGRAM_INT_RAD. Any other ID gives 0. For example, PROGRAM_DLNA + 2 looks up module 2.
	 */
	public MRMModelEntity getNetworkModuleBySrcID(int srcID) {
		byte modelID = 0;
		if (MRMProtocal.ProgramSource.PROGRAM_DLNA < srcID && srcID < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
			modelID = (byte) (srcID - MRMProtocal.ProgramSource.PROGRAM_DLNA);
		} else if (MRMProtocal.ProgramSource.PROGRAM_INT_RAD < srcID && srcID < 208) {
			modelID = (byte) (srcID - MRMProtocal.ProgramSource.PROGRAM_INT_RAD);
		} 
		
		return getNetworkModuleById(modelID);
	}

	/**
	 * Chooses a drawable by exact ID or by exclusive range, for example 81 to 95 for aux. Any
	 * other ID falls back to the USB image.
	 */
	public int getSourceImageID(int srcID) {
		int imageID = R.drawable.source_usb;

		if (srcID == MRMProtocal.ProgramSource.PROGRAM_MP3_USB) {
			imageID = R.drawable.source_usb;
		} else if (srcID == MRMProtocal.ProgramSource.PROGRAM_DVD) {
			imageID = R.drawable.source_dvd;
		} else if (80 < srcID // 0x50
				&& srcID < 96) {
			imageID = R.drawable.source_aux;
		} 
		else if (MRMProtocal.ProgramSource.PROGRAM_DLNA < srcID // 0xb0
				&& srcID < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
			imageID = R.drawable.source_dlna;
		}
		else if (MRMProtocal.ProgramSource.PROGRAM_INT_RAD < srcID && srcID < 208) {
			imageID = R.drawable.source_radio;
		}
		else if (srcID == MRMProtocal.ProgramSource.PROGRAM_NETMUSIC) {
			imageID = R.drawable.source_dlna;
		}

		return imageID;
	}

	/**
	 * Same mapping as getSourceImageID, but with the icon_ drawables; the two must be changed
	 * together.
	 */
	public int getSourceIconID(int srcID) {

		int imageID = R.drawable.icon_source_usb;

		if (srcID == MRMProtocal.ProgramSource.PROGRAM_MP3_USB) {
			imageID = R.drawable.icon_source_usb;
		} else if (srcID == MRMProtocal.ProgramSource.PROGRAM_DVD) {
			imageID = R.drawable.icon_source_dvd;
		} else if (80 < srcID
				&& srcID < 96) {
			imageID = R.drawable.icon_source_aux;
		} 
		else if (MRMProtocal.ProgramSource.PROGRAM_DLNA < srcID
				&& srcID < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
			imageID = R.drawable.icon_source_dlna;
		} 
		else if (MRMProtocal.ProgramSource.PROGRAM_INT_RAD < srcID && srcID < 208) {
			imageID = R.drawable.icon_source_radio;
		} 
		else if (srcID == MRMProtocal.ProgramSource.PROGRAM_NETMUSIC) {
			imageID = R.drawable.icon_source_dlna;
		} 

		return imageID;
	}

	/**
	 * Position of the first entry whose name equals musicName, or -1 when the list is null or
	 * nothing matches.
	 */
	public int getMusicIndex(String musicName, MRMContainerEntity rootindex) {
		List<MRMMusicEntity> musicList = rootindex.getMusicList();
		if(musicList!=null){
			int indexs = 0;
			for (MRMMusicEntity music : musicList) {
				if (music.getMusicName().equals(musicName)) {
					return indexs;
				}
				indexs++;
			}
		}
		
		return -1;
	}

	/**
	 * For the first radio named radioName, stores its group index in radioGroupClick and its
	 * position within that group in radioChildClick. Both stay unchanged if nothing matches or
	 * programName is null.
	 */
	public void getRadioIndex(String radioName) {
		

		if (app.programName != null) {
			int indexs = 0;
			int radioItemIndex = 0;

			for (MRMRadioTypeEntity radioTypeData : radioTypeList) {
				List<MRMRadioEntity> radioList = radioTypeData.getRadioList();

				int radioindex = 0;
				for (MRMRadioEntity mData : radioList) {
					if (mData.getName().equals(radioName)) {
						radioItemIndex = radioindex;

						app.radioGroupClick = indexs;
						app.radioChildClick = radioItemIndex;
						return;
					}
					radioindex++;
				}
				indexs++;
			}
		}
	}

	/*********************************************************************************************************
	 * find the device whether have been stored <br> 
	 *********************************************************************************************************/
	public int findDeviceByMacAddress(MRMDeviceEntity device) {
		int indexs = 0;
		for (MRMDeviceEntity deviceEntity : deviceList) {
			if (deviceEntity.equals(device)) {
				return indexs;
			}
			indexs++;
		}
		return -1;
	}
	
	/**
	 * Returns the position of the first channel for which equals_MAC is true, or -1.
	 */
	public int findChannelByMacAddress(String MAC) {
		int indexs = 0;
		for (MRMChannelEntity channelEntity : channelList) {
			if (channelEntity.equals_MAC(MAC)) {
				return indexs;
			}
			indexs++;
		}
		return -1;
	}
	/**
	 * Returns the position of the first channel with this channel ID, or -1.
	 */
	public int findChannelByChannelID(int id) {
		int indexs = 0;
		for (MRMChannelEntity channelEntity : channelList) {
			if (channelEntity.getChannelID() == id) {
				return indexs;
			}
			indexs++;
		}
		return -1;
	}
	/**
	 * Returns the position in channelList of the first channel for which equals_IP is true, or -1.
	 */
	public int findChannelByIPAddress(String IP) {
		int indexs = 0;
		for (MRMChannelEntity channelEntity : channelList) {
			if (channelEntity.equals_IP(IP)) {
				return indexs;
			}
			indexs++;
		}
		
		return -1;
	}
	/**
	 * Same search as findChannelByIPAddress, but over channelList_temp, so the index refers to
	 * that list.
	 */
	public int findChannelByIPAddress_temp(String IP) {
		int indexs = 0;
		for (MRMChannelEntity channel_temp : channelList_temp) {
			if (channel_temp.equals_IP(IP)) {
				return indexs;
			}
			indexs++;
		}
		
		return -1;
	}
	/* 在设备列表中查找同类型设备 */
	public int CheckDeviceModel(MRMDeviceEntity device) {
		// Position of the first device with the same model value, or -1.
		int indexs = 0;
		for (MRMDeviceEntity mDeviceEntity : deviceList) {
			if (mDeviceEntity.getDeviceModel() == device.getDeviceModel()) {
				return indexs;
			}
			indexs++;
		}
		return -1;
	}

	/**
	 * Replaces the source lists with five fixed entries in parallel order. The IDs are stored as
	 * values from 0 to 255 by masking with 0xff, so a byte of -80 becomes 176.
	 */
	public void handle_MiniDeviceSource(){
	   	app.srcNameList.clear();
       	app.srcIdList.clear();
       	
		// initial app source
		String[] sourcename = {getResources().getString(R.string.Source_LocalMusic),
				getResources().getString(R.string.Source_NETMusic),
				getResources().getString(R.string.Source_NETRadio),
				getResources().getString(R.string.Source_AUX),
				getResources().getString(R.string.Source_BT)};

			byte[] sourceid = { 
					(byte) MRMProtocal.ProgramSource.PROGRAM_MP3_USB,
					(byte) MRMProtocal.ProgramSource.PROGRAM_NETMUSIC, 
					(byte) MRMProtocal.ProgramSource.PROGRAM_NETRADIO,
					MRMProtocal.ProgramSource.PROGRAM_AUX,
					(byte) MRMProtocal.ProgramSource.PROGRAM_BLUET
			};

			Collections.addAll(app.srcNameList, sourcename);
			for (byte i : sourceid) {
				app.srcIdList.add(0xff & i);
			}

			// Always 5, the number of fixed entries.
			app.sourceCount = sourcename.length;
	
    }
	
	
	// clean some vars
	public void resetDirectorySongsData(String deviceip) {
	
		app.containerList.clear();
		app.usbContainerIndex.clear();
		app.sdContainerIndex.clear();
		app.sdContainerList.clear();
		app.usbContainerList.clear();
		app.sdRootContainer = null;
		app.usbRootContainer = null;
		app.mCurrentContainer = null;
		app.mCurrentMusicIndex = -1;
		app.currentFolderIndex = 0;
		app.isSD = false;
		app.containerIndexInRoot = -1;
		
		if(app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838){
			if(app.findChannelByIPAddress(deviceip) >= 0){
				int pos = app.findChannelByIPAddress(deviceip);
				MRMChannelEntity channel = app.channelList.get(pos);
				channel.ContainerEntity.clear();
			}
		}
	}
	
	/**
	 * Clears the source lists and the model list, and returns the source, module and radio
	 * selection fields to their defaults.
	 */
	public void resetSourceData() {
		app.srcNameList.clear();
   		app.srcIdList.clear();
   		app.modelList.clear();
   		app.sourceCount = 0;
		app.moduleID = 0;
		app.netWorkModel = 0;
		app.netModelNumber = 0;
		app.programName = "";
		app.srcCheckedName = "";
		app.srcCheckedID = 0;
		app.currentRadioIndex = -1; // 记录在线电台的ID
		app.radioChildClick = -1; // 记录当前正在操作的电台ID
		app.radioGroupClick = -1; // 记录当前正在操作的线上电台，在线电台类型
	}
	
	/**
	 * channelList_temp and localChannels are not touched here.
	 */
	public void resetChannelData(){
		app.channelList.clear();
		app.selectedChannels.clear();
		app.chanCheckedIDList.clear();
	}
	/**
	 * Resets containers, then sources, then channels, then calls getSetList.
	 */
	public void resetDeviceData(){
	   resetDirectorySongsData("");//reset Directory Variables
	   resetSourceData();//reset Source Variables
	   resetChannelData();//reset channel Variables
	   MRMCommomMethod.getSetList();
	}

	/**
	 * Drops every device and sets curDeviceModel to -1, so no DM838 branch matches, then resets
	 * device data. The refresh request travels in arg1, not what, and is sent only when both tab
	 * screens exist.
	 */
	public void handleOfflineData() {
		app.deviceList.clear();
		app.deviceCheckedIndex = -1;
		app.deviceHasChanged = false;
		app.qChaOnTimeOutCount = 0;
		app.curDeviceModel = -1;
		
		resetDeviceData();//reset Device Variables
		if (tabActivity != null && channelListActivity != null) {
			Message msg = Message.obtain();
			msg.arg1 = MRMTabChannelActivity.UPDATECHANNELLIST;
			MRMTabChannelActivity.handler.sendMessage(msg);
		}
	}

	/**
	 * Matches the channel by reference (==), not by value. It is removed from selectedChannels by
	 * IP, then from chanCheckedIDList by ID, notifying the control screens only in that case, then
	 * from channelList. Each removal is followed by break, so no for-each loop continues over a
	 * list it just changed. The refresh is sent whether or not a match was found.
	 */
	public void handleOfflineData_MiniDevice(MRMChannelEntity  channelEntity) {
		//设备下线处理：将其从已选择的channelList中清除,chanCheckedIDList中的id
		int channelIndex = 0;
		
		for (MRMChannelEntity mchannel_temp : channelList) {
			MRMPrintLog.i("222", "111dksjakdjsak");
			if (mchannel_temp == channelEntity) {
				//handle selectedChannels
				int selectedIndex = 0;
				for (MRMChannelEntity selectedchannel : selectedChannels) {
					MRMPrintLog.i("222", "222dksjakdjsak");
					if (mchannel_temp.equals_IP(selectedchannel.getDeviceIp())) {
						MRMPrintLog.i("222", "333dksjakdjsak");
						selectedChannels.remove(selectedIndex);
						break;
					}
					selectedIndex++;
				}
				//handle chanCheckedIDList
				int idIndex = 0;
				for (String id : chanCheckedIDList) {
					MRMPrintLog.i("222", "444dksjakdjsak");
					// Throws NumberFormatException if an entry is not a decimal integer.
					if (Integer.parseInt(id) == mchannel_temp.getChannelID()) {
						MRMPrintLog.i("222", "555dksjakdjsak");
						chanCheckedIDList.remove(idIndex);
						//播放中的设备下线
						if (MRMApplication.DlnaControlActivity != null
								&& MRMApplication.DlnaControlActivity.myHandler2 != null) {
							Message msg = Message.obtain();
							msg.what = MRMDLNAControlActivity.CHANNEL_OFFLINE;
							MRMApplication.DlnaControlActivity.myHandler2
									.sendMessage(msg);
						}
						if (MRMApplication.playControlActivity != null
								&& MRMApplication.playControlActivity.myHandler2 != null) {
							Message msg = Message.obtain();
							msg.what = MRMTabControlActivity.CHANNEL_OFFLINE;
							MRMApplication.playControlActivity.myHandler2
									.sendMessage(msg);
						}
						break;
					} else {
						MRMPrintLog.i("222", "id="+id+"getChannelID="+mchannel_temp.getChannelID());
					}
					idIndex++;
				}
				MRMPrintLog.i("222", "666dksjakdjsak");
				//handle channelList
				channelList.remove(channelIndex);
				break;
				
			}
			channelIndex++;
		}
		if (tabActivity != null && channelListActivity != null) {
			Message msg = Message.obtain();
			msg.arg1 = MRMTabChannelActivity.UPDATECHANNELLIST;
			MRMTabChannelActivity.handler.sendMessage(msg);
		}
		
		
	}

	/**
	 * Startup work kept off the main thread. The order matters: the broadcast address is set
	 * before the broadcast worker starts, themeList is filled before it is indexed, and UPnP
	 * logging is set before binding.
	 */
	public class DoForInitThread extends Thread {
		@Override
		public void run() {

			// local database: search broadcast address, before the broadcast socket is set up
			MRMUDPBroadcast.BROADCAST_IP = preference.getString(LocalData.BROADCAST_ADDRESS, MRMUDPBroadcast.BROADCAST_IP);

			// 启动Udp广播，寻找设备
			udpBroadcast.startWork(true);
			udpUnicast.startWork("192.168.16.3", true);
			channelListener.startWork(true, getApplicationContext());
			
			
			// 初始化应用信息
			getAppVersion();

			// local database: Language
			MRMCommomMethod.setLanguage(getApplicationContext());

			// Setting list
			MRMCommomMethod.getSetList();

			// local database: theme
			MRMCommomMethod.getThemeList(getApplicationContext());
			// Read under the key spelled "LelectedTheme"; a missing key gives index 0.
			themeCheckedIndex = preference.getInt("LelectedTheme", 0);
			// getThemeList must have added the saved theme, or get throws.
			themeChecked = themeList.get(themeCheckedIndex);

			// local database: default port # ( UDP )
			MRMProtocal.DEFAULT_PORT = preference.getInt("DefaultPort", MRMProtocal.DEFAULT_PORT);
			
			// local database: need to be queried
			isQuery = preference.getBoolean("ControlQuery", false);

			// Also read again on every searchDevices.
			savedCurPlayerUUID = preference.getString("CurPlayerUUID", null);

			// 网络电台列表
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The radio XML is fetched and parsed on its own thread, so a slow network
						// does not hold up the rest of startup. IOException is only printed.
						InputStream is = new URL(MRMCommomMethod.getServerUrl(MRMConstant.RADIO_URL)).openStream();
						new MRMParseHttpXML(is).run();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();

			// 初始化UPNP
			initUpnpLog();
			// Called from this worker thread; Android still delivers onServiceConnected on the
			// main thread.
			startUpnpWorking();
		}
	}

}
