/*
 * Runs the play-control screen for the channels picked on the device list. onResume builds
 * chaModelList from MRMApplication.app.chanCheckedIDList and copies each channel's volume, mute,
 * source, play state and play mode onto the widgets. Taps become MRMRequestPackage requests or
 * "cn.com.PLAY_CONTROL" broadcasts. Pop-up dialogs for sources, folders, song lists, radio
 * stations, DLNA servers and treble/bass are inflated on each open, and initListViewClick attaches
 * their list listeners. While the activity is resumed, a ChannelThread polls the channels about
 * once a second and posts messages to two handlers, which either refresh the views or close every
 * dialog and return to the device-list tab. Much state is shared through static fields here and in
 * MRMApplication; the range of RequestVarSet.setSrcChecked decides which controls each source
 * gets.
 */
package cn.com.lanranex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMDialogDlnaFolderAdapter;
import cn.com.lanranex.adapter.MRMDialogDlnaPlayListAdapter;
import cn.com.lanranex.adapter.MRMDialogDlnaServerAdapter;
import cn.com.lanranex.adapter.MRMDialogMp3FolderAdapter;
import cn.com.lanranex.adapter.MRMDialogMp3PlayListAdapter;
import cn.com.lanranex.adapter.MRMDialogRadioAdapter;
import cn.com.lanranex.adapter.MRMDialogSourceAdapter;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMContainerEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.entity.MRMModelEntity;
import cn.com.lanranex.entity.MRMMusicEntity;
import cn.com.lanranex.entity.MRMRadioEntity;
import cn.com.lanranex.entity.MRMRadioTypeEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;
import cn.com.lanranex.tools.MRMAnimComm;
import cn.com.lanranex.tools.MRMPrintLog;
import cn.com.lanranex.upnp.cling.MRMActionCallbackContentBrowse;
import cn.com.lanranex.upnp.util.MRMMusicItem;
import cn.com.lanranex.upnp.util.MRMPlayerDevice;
import cn.com.lanranex.upnp.util.MRMServerDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.container.Container;

public class MRMTabControlActivity extends MRMBaseActivity implements OnClickListener{

	// UI
	private LayoutInflater inflater = null;
	/**
	 * Filled in onResume, in the order of chanCheckedIDList, with the channel entities whose IDs
	 * are checked. Element 0 is the representative channel for single-target queries, play
	 * requests and the EQ dialog. The CHANNEL_OFFLINE handler clears the list.
	 */
	public static List<MRMChannelEntity> chaModelList = null;//用于存放控制的模块的集合
	private MRMDeviceEntity deviceModel = null;
	/**
	 * True when every selected channel reports the same source name, and always true when only one
	 * channel is checked. The playlist, folder, previous, next and play/pause taps act only while
	 * it is set; otherwise they show the check_same_src toast.
	 */
	private boolean isSrcSame = false;//监听是否单一节目源或者混合节目源
	/**
	 * Loop condition of ChannelThread. onResume sets it true and onPause sets it false, so a
	 * running poll ends after its current pass.
	 */
	private boolean isChanListener = false;
	// UI控件
	private TextView activityTitle = null;// Activity标题栏
	private ImageView clickShowSrc = null;// 点击标题栏图片显示节目源
	private Button playModeBt = null;// 显示播放模式按钮
	private TextView programName = null;// 节目名
	private TextView srcName = null;// 节目源名
	private ImageView volumeMute = null;// 静音显示图标
	private SeekBar seekVolume = null;// 音量调节滚动条
	private ImageView musicPre = null;// 上一首
	private ImageView musicNext = null;// 下一首
	private ImageView mPlayOrPause = null;// 播放或暂停图标
	private ImageView playListFolder = null;// 播放列表图标
	private ImageView playListShow = null;// 显示播放列表图标
	private ImageView clickShowDlnaDevice = null;// 点击显示dlna设备列表
	private ImageView sourceImageView = null;//节目源图标显示控件
	/**
	 * Static adapters outlive a single dialog open, so the handlers can update whichever list is
	 * currently shown.
	 */
	private static MRMDialogMp3PlayListAdapter musicListAdapter = null;
	private static MRMDialogRadioAdapter radioListAdapter = null;
	
	private ImageView TrebleBassAdjust = null;//EQ调节图标按钮
	private SeekBar seekTreble = null;//高音调节控件
	private SeekBar seekBass = null;//低音调节控件
	private TextView treble_value = null;//高音数值
	private TextView bass_value = null;//低音数值
	/**
	 * Assigned each time a folder dialog is inflated. initListViewClick only wires it after that
	 * has happened at least once.
	 */
	private TextView folderBack = null;// 文件夹列表返回按钮
	
	public static Dialog srcDialog = null;// 选择节目源对话框
	public static Dialog playListDialog = null;// 歌曲列表对话框
	public static Dialog devListDialog = null;// DLNA设备列表对话框
	public static Dialog radioDialog = null;// 网络电台列表对话框
	public static Dialog pFolderDialog = null;// 播放列表文件夹层次列表对话框
	public static Dialog dlnaFolderDialog = null;
	public static Dialog dlnaMusicListDialog = null;
	public static Dialog Treble_BassDialog = null;//模块EQ调节对话框
	public static MRMDialogSourceAdapter srcAdapter = null;
	private static MRMDialogMp3FolderAdapter musicFolderAdapter = null;
	public static MRMDialogDlnaServerAdapter dlnaServerAdapter = null;
	private static MRMDialogDlnaFolderAdapter dlnaFolderAdapter = null;
	public static MRMDialogDlnaPlayListAdapter dlnaMusicListAdapter = null;
	/**
	 * Keyed by DLNA folder depth. The back button restores the remote list for the new depth from
	 * this map, and opening the DLNA folder dialog clears it.
	 */
	public static Map<Integer, List<MRMMusicItem>> parentItemList = new HashMap<Integer, List<MRMMusicItem>>();
	 
	private ListView srcListView = null;
	private ListView musicFolderListView = null;
	private ListView musicListView = null;
	private ListView dlnaFolderListView = null;
	private ListView dlnaMusicListView = null;
	private ExpandableListView radioListView = null;
	private ListView deviceListView = null;
	private DeviceStateChangeReceiver stateChangeReceiver = null;
	private ChannelThread chanThread = null;
	private SharedPreferences preferences = null;

	/**
	 * Writes "PlayMode" into the "LocalData" preferences. This is used for sources whose play mode
	 * is kept on the phone instead of on the device.
	 */
	Editor editor = null;
	/**
	 * SHOW_VIEW, DEVICE_SRC_CHANGE, SRC_NAME_CHANGE, EQ_TREBLE_BASS_CHANGE and PLAY_MODE_CHANGE
	 * are handled by myHandler. REFRESH_DLNA_DEVICE, DIALOG_DISMISS, CHANNEL_OFFLINE,
	 * UPDATE_MUSICLIST, SRC_LISCT_UPDATE, REFRESH_REMOTE_FOLDER and the DLNA_* codes are handled
	 * by myHandler2.
	 */
	private static final int SHOW_VIEW = 2;// 显示View
	public static final int UPDATE_MUSICLIST = 3;// 更新播放音乐的列表
	public static final int CHANNEL_OFFLINE = 4;// 模块脱机
	public static final int DIALOG_DISMISS = 5;// 音乐列表和文件夹列表关闭
	public static final int REFRESH_DLNA_DEVICE = 6;// DLNA设备
	public static final int DEVICE_SRC_CHANGE = 7;// 节目源改变
	public static final int SRC_LISCT_UPDATE = 8;// 节目源列表
	public static final int REFRESH_REMOTE_FOLDER = 9;// dlna文件列表刷新
	public static final int REFRESH_PROGRAM_NAME = 10;// 节目名刷新
	public static final int DLNA_STATE_CHANGE_REFR = 11;// dlna播放状态刷新
	public static final int DLNA_MUTE_CHANGE = 12;// dlna静音状态改变
	public static final int DLNA_VOLUME_CHANGE = 13;// dlna音量改变
	public static final int LOAD_MORE = 14;// dlna更多
	public static final int SRC_NAME_CHANGE=15;// 节目源名字改变
	public static final int EQ_TREBLE_BASS_CHANGE=16;//高低音改变
	public static final int PLAY_MODE_CHANGE=17;//播放模式改变
	   
	/**
	 * Set when the user picks a source in the dialog. While it is set, ChannelThread sleeps
	 * instead of posting DEVICE_SRC_CHANGE for a channel whose source still differs from
	 * setSrcChecked. The thread clears it once the last selected channel has been matched in a
	 * pass.
	 */
	private boolean isMobileOperation = false;//是否手动改变节目源操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_control_activity);
		init();
		// Publishes this instance so other code can reach the screen. onDestroy sets it back to
		// null.
		MRMApplication.playControlActivity=this;
	}

	/**
	 * Looks up every widget and creates each dialog once with the mydialog style. Creating them up
	 * front lets the handlers test isShowing on them before any dialog has been opened. It also
	 * registers the source-state receiver and wires the volume bar.
	 */
	private void init() {
		chaModelList = new ArrayList<MRMChannelEntity>();
		// UI控件
		activityTitle = (TextView) findViewById(R.id.tv_channelname_playcontrol_activity);
		clickShowSrc = (ImageView) findViewById(R.id.iv_clickshowsrc_playcontrol_activity);
		programName = (TextView) findViewById(R.id.tv_mName_fm_playcontrol_activity);// 节目名
		srcName = (TextView) findViewById(R.id.tv_srcname_playcontrol_activity);// 节目源名
		volumeMute = (ImageView) findViewById(R.id.iv_mute_playcontrol_activity);// 静音或正常音量显示图标
		seekVolume = (SeekBar) findViewById(R.id.sb_volume_playcontrol_activity);// 音量调节滚动条
		musicNext = (ImageView) findViewById(R.id.iv_next_playcontrol_activity);// 下一首
		musicPre = (ImageView) findViewById(R.id.iv_pre_playcontrol_activity);// 上一首
		mPlayOrPause = (ImageView) findViewById(R.id.iv_play_pause_playcontrol_activity);// 播放或暂停图标
		playListFolder = (ImageView) findViewById(R.id.iv_playlistfolder_playcontrol_activity);// 播放列表文件夹图标
		playListShow = (ImageView) findViewById(R.id.iv_playlist_playcontrol_activity);// 显示播放列表
		sourceImageView = (ImageView) findViewById(R.id.iv_source_play_activity);// 节目源图标显示
		playModeBt = (Button) findViewById(R.id.bt_playmode_playcontrol_activity);// 显示播放模式按钮
		clickShowDlnaDevice = (ImageView) findViewById(R.id.iv_clickshowdlnadevice_playcontrol_activity);// 显示dlna设备列表
		TrebleBassAdjust = (ImageView) findViewById(R.id.iv_TrebleBass_playcontrol_activity);//显示EQ调节按钮
		// The "LocalData" preferences hold the phone-side play mode that is read back for the
		// DLNA-range sources.
		preferences = getSharedPreferences("LocalData", MODE_PRIVATE);
		editor = preferences.edit();
		inflater = LayoutInflater.from(MRMTabControlActivity.this);
		playListDialog = new Dialog(this, R.style.mydialog);
		srcDialog = new Dialog(this, R.style.mydialog);
		devListDialog = new Dialog(this, R.style.mydialog);
		radioDialog = new Dialog(this, R.style.mydialog);
		pFolderDialog = new Dialog(this, R.style.mydialog);
		dlnaFolderDialog = new Dialog(this, R.style.mydialog);
		dlnaMusicListDialog = new Dialog(this, R.style.mydialog);
		Treble_BassDialog = new Dialog(this, R.style.mydialog);
		musicPre.setOnClickListener(this);
		musicNext.setOnClickListener(this);
		mPlayOrPause.setOnClickListener(this);
		playListShow.setOnClickListener(this);
		playListFolder.setOnClickListener(this);
		playModeBt.setOnClickListener(this);
		volumeMute.setOnClickListener(this);
		clickShowSrc.setOnClickListener(this);
		programName.setOnClickListener(this);
		clickShowDlnaDevice.setOnClickListener(this);
		TrebleBassAdjust.setOnClickListener(this);
		// 注册设备改变广播
		IntentFilter srcStateFilter = new IntentFilter(
				"cn.com.DEVICE_CHANGE");
		// Receives "cn.com.DEVICE_CHANGE" broadcasts for the life of the activity; onDestroy
		// unregisters it.
		stateChangeReceiver = new DeviceStateChangeReceiver();
		registerReceiver(stateChangeReceiver, srcStateFilter);
		seekVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only runs when the finger lifts. One set-volume request then goes to each
				// selected channel with the last recorded value, so a drag across many steps sends
				// one request per channel rather than one per step.
				for (int i = 0; i < chaModelList.size(); i++) {
					MRMRequestPackage.doForSetVolume(deviceModel,
							chaModelList.get(i), MRMApplication.RequestVarSet.setVolumeVal);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekVolume.setProgress(progress);
				// This only records the value. Programmatic setProgress calls from getChannelState
				// and ChannelThread also land here, which keeps setVolumeVal in step with what the
				// bar shows.
				MRMApplication.RequestVarSet.setVolumeVal = progress;
			}
		});
		// At this point only views that already exist get listeners. Every dialog opened later
		// assigns its list view and calls this method again.
		initListViewClick();

	}

	/**
	 * Attaches click listeners to every dialog list view that is not null. Because each dialog
	 * open calls this again, the listeners of earlier views are simply set once more; nothing is
	 * registered twice on the same view.
	 */
	private void initListViewClick() {
		if (folderBack != null) {
			folderBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The back button serves two folder trees. Source IDs at or below
					// PROGRAM_DLNA, or at or above PROGRAM_INT_RAD, use the USB/SD tree tracked by
					// MRMApplication.app.currentFolderIndex. IDs strictly between them use
					// MRMDialogDlnaFolderAdapter.currentFolderIndex.
					if(MRMApplication.RequestVarSet.setSrcChecked <= MRMProtocal.ProgramSource.PROGRAM_DLNA
							|| MRMApplication.RequestVarSet.setSrcChecked >= MRMProtocal.ProgramSource.PROGRAM_INT_RAD)
					{
					
				// Moves up one level and hides the back button on reaching the root. A level
				// already at or below zero is clamped to 0.
				if (MRMApplication.app.currentFolderIndex > 0) {
					MRMApplication.app.currentFolderIndex--;
					// currentFolderIndex表示当前打开的层次
					if (MRMApplication.app.currentFolderIndex == 0) {
						folderBack.setVisibility(View.INVISIBLE);
					}
				} else {
					MRMApplication.app.currentFolderIndex = 0;
					folderBack.setVisibility(View.INVISIBLE);
				}
				// At level 0 the adapter gets null and shows its own root rows. At level 1 the
				// rows are the folder names followed by the songs in the storage root. For
				// example, 2 folders and 3 root songs give 5 rows, and row 2 is the first song,
				// matching the index = position - folder count used when a row is tapped.
				if (MRMApplication.app.currentFolderIndex == 0) {
					// 当前层次为0时，更新适配器
					musicFolderAdapter.update(null);
				} else if (MRMApplication.app.currentFolderIndex == 1) {
					List<String> name = new ArrayList<String>();
				
					// isSD was set when the storage was chosen at level 0. It selects the SD lists
					// over the USB lists.
					if (MRMApplication.app.isSD) {
						// 获取当前文件夹集合
						for (int i = 0; i < MRMApplication.app.sdContainerList
								.size(); i++) {
							name.add(MRMApplication.app.sdContainerList.get(i)
									.getContainerName());
						}
						if (MRMApplication.app.sdRootContainer != null) {
							// 获取当前文件夹下所有歌曲的集合
							for (int i = 0; i < MRMApplication.app.sdRootContainer
									.getMusicList().size(); i++) {
								name.add(((MRMMusicEntity) MRMApplication.app.sdRootContainer
										.getMusicList().get(i)).getMusicName());
							}
						}
						musicFolderAdapter.update(name);
					} else {
						// 获取当前文件夹集合
						for (int i = 0; i < MRMApplication.app.usbContainerList.size(); i++) {
							name.add(MRMApplication.app.usbContainerList.get(i)
									.getContainerName());
						}
						if (MRMApplication.app.usbRootContainer != null) {
							for (int i = 0; i < MRMApplication.app.usbRootContainer
									.getMusicList().size(); i++) {
								name.add(((MRMMusicEntity) MRMApplication.app.usbRootContainer
										.getMusicList().get(i)).getMusicName());
							}
						}
						musicFolderAdapter.update(name);
					}
				}
			}else
			{
				if (MRMDialogDlnaFolderAdapter.currentFolderIndex > 0) {
					MRMDialogDlnaFolderAdapter.currentFolderIndex--;
					// currentFolderIndex表示当前打开的层次
					if (MRMDialogDlnaFolderAdapter.currentFolderIndex == 0) {
						folderBack.setVisibility(View.INVISIBLE);
					}
				} else {
					MRMDialogDlnaFolderAdapter.currentFolderIndex = 0;
					folderBack.setVisibility(View.INVISIBLE);
				}
				// At the DLNA root the folder array is shown again. Deeper levels of a remote
				// library are restored from parentItemList at that depth; a local library above
				// the root gets no update here.
				if (MRMDialogDlnaFolderAdapter.currentFolderIndex == 0) {
					dlnaFolderAdapter.update(MRMApplication.app.musicFolderArray, null);
				} else if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_REMOTE) {
					dlnaFolderAdapter.update(null, parentItemList.get(MRMDialogDlnaFolderAdapter.currentFolderIndex));
				}
			}
				}
				
			
		});
	}
	
	// Source dialog. Tapping the source already checked (case-insensitive name match) does
	// nothing. Otherwise the name and ID are recorded, the dialog closes, the new source goes to
	// every selected channel, channel 0 is queried for program and play state, and all widgets are
	// refreshed.
	if (srcListView != null) {
		srcListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当前节目源名称
				if (!MRMApplication.app.srcCheckedName
						.equalsIgnoreCase(MRMApplication.app.srcNameList
								.get(position))) {
					// isMobileOperation makes ChannelThread wait instead of posting
					// DEVICE_SRC_CHANGE while channels still report the old source. isSrcSame is
					// set because all channels are switched together.
					isMobileOperation = true;
					isSrcSame = true;
					// 获取节目源名
					MRMApplication.app.srcCheckedName = MRMApplication.app.srcNameList
							.get(position);
					// 获取节目源ID
					MRMApplication.app.srcCheckedID = MRMApplication.app.srcIdList
							.get(position);
					srcAdapter.notifyDataSetChanged();
					srcDialog.dismiss();
					// 模块切换源
					MRMApplication.RequestVarSet.setSrcChecked = MRMApplication.app.srcIdList.get(position);

					// Cleared so the previous source's program name is not shown under the new
					// source.
					MRMApplication.app.programName = "";
					// Applies to models other than DM838 when the source is above PROGRAM_DLNA.
					// The network module for the source ID becomes moduleID and the network mode
					// becomes DLNA. Above PROGRAM_INT_RAD the mode becomes radio instead and
					// playNetRadio starts the last chosen station at once.
					if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838
							&& MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA) {
	 					MRMModelEntity modelEntity = MRMApplication.app
								.getNetworkModuleBySrcID(MRMApplication.RequestVarSet.setSrcChecked);
						MRMApplication.app.moduleID = modelEntity.getId();
						MRMApplication.app.netWorkModel = MRMProtocal.NetWorkMode.NETWORKMODE_DLNA;
						if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
							MRMApplication.app.netWorkModel = MRMProtocal.NetWorkMode.NETWORKMODE_RADIO;
							playNetRadio();
						}
					}
					for (int i = 0; i < chaModelList.size(); i++) {
						MRMChannelEntity channelModel = chaModelList
								.get(i);
						MRMRequestPackage.setChannelSrc(deviceModel,
								channelModel,
								MRMApplication.RequestVarSet.setSrcChecked);
					}
					// PROGRAM_MP3_USB and PROGRAM_SD keep their play mode on the device, so it is
					// queried there. Sources between PROGRAM_DLNA and PROGRAM_INT_RAD read it from
					// the "PlayMode" preference, defaulting to PLAY_LIST_CYCLE.
					if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
							|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD) {
						
						MRMRequestPackage
								.queryPlayMode(deviceModel);
					}
					if(MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
							&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD)
					{
						MRMApplication.app.currentPlayMode = preferences
								.getInt("PlayMode",
										MRMProtocal.PlayMode.PLAY_LIST_CYCLE);
					}
					// Only channel 0 is asked for the current program and play state. The 200 ms
					// and 20 ms pauses space these requests apart and put them before
					// getChannelState reads the shared values.
					MRMRequestPackage.queryForCurrentProgram(deviceModel,
							chaModelList.get(0));
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					MRMRequestPackage.queryPlayState(deviceModel,
							chaModelList.get(0));
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// getChannelState runs first because it rewrites the RequestVarSet and
					// MRMApplication values that every *Show method reads.
					getChannelState();
					srcNameShow();
					programNameShow();
					muteStateShow();
					musicPlayOrPauseShow();
					playModeShow();
					isShowDLNADevice();
					showFolderListButton();
				}
			}
		});
}

// Local song-list dialog. The tapped song's container is looked up in containerList by container
// ID, with index 0 used when none matches. Tapping the row that is already playing sends a pause;
// any other row starts that song.
if (musicListView != null) {
	musicListView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (MRMApplication.app.mCurrentContainer != null) {
				MRMMusicEntity musicEntity = MRMApplication.app.mCurrentContainer
						.getMusicList().get(position);
				int playContainer = 0;
				for (int i = 0; i < MRMApplication.app.containerList
						.size(); i++) {
					if (MRMApplication.app.containerList.get(i)
							.getContainerID() == musicEntity
							.getContainerID()) {
						playContainer = i;
						break;
					}
				}
				MRMApplication.app.programName = musicEntity.getMusicName();
				MRMContainerEntity containerEntity = null;
				
				// Models other than DM838 take the container from the global containerList. DM838
				// with exactly one checked channel uses that channel's own ContainerEntity list at
				// the same index. containerEntity stays null if the channel is not found or has
				// too few containers.
				if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
					containerEntity = MRMApplication.app.containerList
							.get(playContainer);
				} else {
					// DM838
					if (MRMApplication.app.chanCheckedIDList.size() == 1) {
						int channel_id = Integer.valueOf(
								MRMApplication.app.chanCheckedIDList
										.get(0));
						if(MRMApplication.app.findChannelByChannelID(channel_id)>=0)
						{	
						MRMChannelEntity channelList = MRMApplication.app.channelList
								.get(MRMApplication.app.findChannelByChannelID(channel_id));
						if (channelList.ContainerEntity.size() > playContainer)
							containerEntity = channelList.ContainerEntity
									.get(playContainer);
						}
					}
				}
				// This sends a pause, not a toggle. Tapping the playing row again after that plays
				// the song, because only the else branch sets mCurrentMusicIndex.
				if (MRMApplication.app.mCurrentMusicIndex == position) {
					MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PAUSE;
					MRMRequestPackage.setPlayState(
							MRMApplication.app.deviceList
									.get(MRMApplication.app.deviceCheckedIndex),
							chaModelList.get(0),
							MRMApplication.RequestVarSet.setPlayState);
				} else {

					// DM838 plays by song ID and skips the request when no container was found.
					// Other models play by song name.
					if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
						MRMRequestPackage.playMusic(
								MRMApplication.app.deviceList
										.get(MRMApplication.app.deviceCheckedIndex),
								chaModelList.get(0),
								containerEntity.getContainerNameLen(),
								containerEntity.getContainerName(), musicEntity.getMusicName());
					} else if (containerEntity != null) {
						MRMRequestPackage.playMusic(
								MRMApplication.app.deviceList
										.get(MRMApplication.app.deviceCheckedIndex),
								chaModelList.get(0),
								containerEntity.getContainerNameLen(),
								containerEntity.getContainerName(), musicEntity.getSongID());
					}
					// The state is set to playing and the row index is stored, so the list
					// highlights it and a second tap on it pauses.
					MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
					MRMApplication.app.mCurrentMusicIndex = position;
				}
				musicListAdapter.notifyDataSetChanged();
				playListDialog.dismiss();
				programNameShow();
				musicPlayOrPauseShow();
			}
		}
	});
}

// Radio station dialog. Tapping the same group and child again is ignored. Any other station is
// played on the network module tied to the current source, and the station name becomes the
// program name.
if (radioListView != null) {
	radioListView.setOnChildClickListener(new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent,
				View v, int groupPosition, int childPosition, long id) {
			if (MRMApplication.app.radioChildClick != childPosition
					|| MRMApplication.app.radioGroupClick != groupPosition) {
				MRMApplication.app.radioChildClick = childPosition;
				MRMApplication.app.radioGroupClick = groupPosition;
				// 获取当前点击的电台
				MRMRadioEntity radioEntity = MRMApplication.app.radioTypeList
						.get(groupPosition).getRadioList()
						.get(childPosition);
				// 当前点击的电台对应的模块
				MRMModelEntity modelEntity = MRMApplication.app
						.getNetworkModuleBySrcID(MRMApplication.RequestVarSet.setSrcChecked);
				MRMApplication.app.programName = radioEntity.getName();
				// 播放选中的网络电台
				MRMRequestPackage.playNetRadio(modelEntity
						.getId(), radioEntity.getAddress(), radioEntity.getName());
				MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
				radioListAdapter.notifyDataSetChanged();
				radioDialog.dismiss();
				programNameShow();
				musicPlayOrPauseShow();
			}
			// Returning false reports the click as not consumed to the ExpandableListView.
			return false;
		}
	});
}

// USB/SD folder dialog. Level 0 picks the storage, level 1 lists folder names followed by root
// songs, and level 2 lists the songs of one folder. DM838 level 1 lists the songs of one channel
// container directly.
if (musicFolderListView != null) {
	musicFolderListView
			.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// At the root on models other than DM838, row 0 selects SD only when an SD
					// root container exists, and row 1 selects USB. DM838 always takes the SD-side
					// path.
					if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
						if (MRMApplication.app.currentFolderIndex == 0
								&& position == 0)
							MRMApplication.app.isSD = MRMApplication.app.sdRootContainer != null;
						else if (MRMApplication.app.currentFolderIndex == 0
								&& position == 1)
							MRMApplication.app.isSD = false;
					} else
						MRMApplication.app.isSD = true;
					folderBack.setVisibility(View.VISIBLE);
					// Level 2 rows are songs of the folder stored in containerIndexInRoot when
					// level 2 was entered, so position indexes that folder's music list directly.
					if (MRMApplication.app.currentFolderIndex == 2) {
						MRMContainerEntity containerEntity;
						if (MRMApplication.app.isSD)
							containerEntity = MRMApplication.app.sdContainerList
									.get(MRMApplication.app.containerIndexInRoot);
						else
							containerEntity = MRMApplication.app.usbContainerList
									.get(MRMApplication.app.containerIndexInRoot);
						MRMApplication.app.mCurrentContainer = containerEntity;
						MRMMusicEntity musicEntity = containerEntity
								.getMusicList().get(position);
						// mCurrentContainer and mCurrentMusicIndex let the playlist dialog later
						// open on this folder with this row selected.
						MRMApplication.app.mCurrentMusicIndex = position;
						MRMApplication.app.programName = musicEntity
								.getMusicName();
						MRMRequestPackage
								.playMusic(
										MRMApplication.app.deviceList
												.get(MRMApplication.app.deviceCheckedIndex),
										chaModelList.get(0),
										containerEntity
												.getContainerNameLen(),
										containerEntity.getContainerName(), musicEntity.getMusicName());
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
						programNameShow();
						musicPlayOrPauseShow();
						pFolderDialog.dismiss();
					} else if (MRMApplication.app.currentFolderIndex < 2) {
						// At level 0 any row descends. At level 1, a row below the folder count
						// descends, except on DM838, where every level-1 row is a song. For
						// example, with 2 SD folders, row 1 opens the second folder and row 2
						// plays root song 0.
						if (MRMApplication.app.isSD) {
							Boolean DM838_flag = false;
							if (MRMApplication.app.currentFolderIndex == 1
									&& MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
								DM838_flag = true;
							}
							if ((MRMApplication.app.currentFolderIndex == 0)
									|| ((position <= MRMApplication.app.sdContainerList
											.size() - 1) && (!DM838_flag))) {
								// Descending raises the level and records the row in
								// containerIndexInRoot: on DM838 at every descent, elsewhere only
								// when entering level 2. The list itself is rebuilt by posting
								// UPDATE_MUSICLIST to myHandler2.
								MRMApplication.app.currentFolderIndex++;
								if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
									MRMApplication.app.containerIndexInRoot = position;
								}
								if (MRMApplication.app.currentFolderIndex == 2)
									MRMApplication.app.containerIndexInRoot = position;
								Message msg = Message.obtain();
								msg.what = UPDATE_MUSICLIST;
								myHandler2.sendMessage(msg);
							} else {
								// A level-1 row past the folders plays the root song at position
								// minus folder count. With no SD root container the tap does
								// nothing.
								if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
									int index = position
											- MRMApplication.app.sdContainerList
													.size();
									if (MRMApplication.app.sdRootContainer != null) {
										MRMApplication.app.mCurrentContainer = MRMApplication.app.sdRootContainer;
										MRMMusicEntity musicEntity = MRMApplication.app.sdRootContainer
												.getMusicList().get(index);
										MRMApplication.app.mCurrentMusicIndex = index;
										MRMApplication.app.programName = musicEntity
												.getMusicName();
										MRMRequestPackage
												.playMusic(
														MRMApplication.app.deviceList
																.get(MRMApplication.app.deviceCheckedIndex),
														chaModelList.get(0),
														MRMApplication.app.sdRootContainer
																.getContainerNameLen(),
														MRMApplication.app.sdRootContainer
																.getContainerName(),
														musicEntity
																.getMusicName());
										MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
										programNameShow();
										musicPlayOrPauseShow();
										pFolderDialog.dismiss();
									}
								} else {
									// DM838 level 1 needs exactly one checked channel. The rows
									// are the songs of that channel's container at
									// containerIndexInRoot, so position indexes its music list
									// directly, and the song is played by song ID.
									if (MRMApplication.app.chanCheckedIDList
											.size() == 1) {
										int channel_id = Integer
												.valueOf(MRMApplication.app.chanCheckedIDList
														.get(0));
										if(MRMApplication.app.findChannelByChannelID(channel_id)>=0){
										MRMChannelEntity channelList = MRMApplication.app.channelList
												.get(MRMApplication.app.findChannelByChannelID(channel_id));
										if (!channelList.ContainerEntity
												.isEmpty()) {
											MRMApplication.app.mCurrentContainer = channelList.ContainerEntity
													.get(MRMApplication.app.containerIndexInRoot);
											int index = position;
											MRMMusicEntity musicEntity = MRMApplication.app.mCurrentContainer
													.getMusicList().get(index);
											MRMApplication.app.mCurrentMusicIndex = index;
											MRMApplication.app.programName = musicEntity
													.getMusicName();
											MRMRequestPackage
													.playMusic(
															MRMApplication.app.deviceList
																	.get(MRMApplication.app.deviceCheckedIndex),
															chaModelList
																	.get(0),
															MRMApplication.app.mCurrentContainer
																	.getContainerNameLen(),
															MRMApplication.app.mCurrentContainer
																	.getContainerName(),
															musicEntity
																	.getSongID());
											MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
											programNameShow();
											musicPlayOrPauseShow();
											pFolderDialog.dismiss();
										}
									}
								}
							} 
						}
						} else {
							// The USB branch follows the same rules as SD but has no DM838 case,
							// and containerIndexInRoot is set only on entering level 2.
							MRMPrintLog.i("LanraNex", 
									"MRMApplication.app.usbContainerList.size()"+MRMApplication.app.usbContainerList.size());
							if (MRMApplication.app.currentFolderIndex == 0
									|| position <= MRMApplication.app.usbContainerList
											.size() - 1) {
								MRMApplication.app.currentFolderIndex++;
								if (MRMApplication.app.currentFolderIndex == 2)
									MRMApplication.app.containerIndexInRoot = position;
								Message msg = Message.obtain();
								msg.what = UPDATE_MUSICLIST;
								myHandler2.sendMessage(msg);
							} else {
								int index = position
										- MRMApplication.app.usbContainerList
												.size();
								if (MRMApplication.app.usbRootContainer != null) {
									MRMApplication.app.mCurrentContainer = MRMApplication.app.usbRootContainer;
									MRMMusicEntity musicEntity = MRMApplication.app.usbRootContainer
											.getMusicList().get(index);
									MRMApplication.app.mCurrentMusicIndex = index;
									MRMApplication.app.programName = musicEntity
											.getMusicName();
									MRMRequestPackage
											.playMusic(
													MRMApplication.app.deviceList
															.get(MRMApplication.app.deviceCheckedIndex),
													chaModelList.get(0),
													MRMApplication.app.usbRootContainer
															.getContainerNameLen(),
													MRMApplication.app.usbRootContainer
															.getContainerName(),
													musicEntity
															.getMusicName());
									MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
									programNameShow();
									musicPlayOrPauseShow();
									pFolderDialog.dismiss();
								}
							}
						}
					}
				}
			});
}

// DLNA server dialog. Tapping the server already checked does nothing. Otherwise the play queue is
// cleared and playingSong set to -1, and the checked flag moves to the new server. The library
// type follows isLocal, and the server's content is then loaded.
if (deviceListView != null) {
	deviceListView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!MRMApplication.app.serverDeviceArray.get(position).isChecked) {
				if (MRMApplication.app.playingSongsArray != null)
					MRMApplication.app.playingSongsArray.clear();
				MRMApplication.app.playingSong = -1;

				MRMApplication.app.curServerDevice.isChecked = false;

				MRMApplication.app.curServerDevice = MRMApplication.app.serverDeviceArray
						.get(position);

				if (MRMApplication.app.curServerDevice.isLocal) {
					MRMApplication.app.libraryType = MRMConstant.LibraryType.LT_LOCAL;
				} else {
					MRMApplication.app.libraryType = MRMConstant.LibraryType.LT_REMOTE;
				}

				MRMApplication.app.curServerDevice.isChecked = true;
				dlnaServerAdapter.notifyDataSetChanged();
				devListDialog.dismiss();

				if (MRMApplication.app.curServerDevice != null) {
					if (MRMApplication.app.curServerDevice.isLocal) {
						// A local server reloads the phone's own library. A remote one resets
						// playingFolderPos to -1 and starts a ContentDirectory browse of the root.
						MRMApplication.app.importLocalLibrary(false);
					} else {
						MRMApplication.app.playingFolderPos = -1;

						Service<?, ?> service = (Service<?, ?>) MRMApplication.app.curServerDevice.device
								.findService(new UDAServiceType(
										"ContentDirectory"));

						// Object ID "0" is the root container in UPnP ContentDirectory. The title
						// only labels the browse.
						Container rootContainer = new Container();
						rootContainer.setId("0"); // 容器标记
						rootContainer.setTitle("Content Directory on "
								+ service.getDevice().getDisplayString());

						MRMApplication.app.mUpnpService.getControlPoint()
								.execute(
										new MRMActionCallbackContentBrowse(false,
												service, rootContainer));
					}
				}
			}
		}
	});
}
// DLNA folder dialog. At depth 0 the rows come from musicFolderArray; at deeper levels they come
// from mCurSongsArray.
if(dlnaFolderListView != null)
{
	dlnaFolderListView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if (MRMDialogDlnaFolderAdapter.currentFolderIndex == 0) {
				// A local folder's song array becomes both the shown list and the play queue. An
				// empty folder does not descend and the back button stays hidden.
				if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_LOCAL) {
				MRMApplication.app.mCurSongsArray = MRMApplication.app.musicFolderArray
						.get(position).musicItemArray;
				MRMPrintLog.i("LanraNex", "本地手机播放列表数量:" + MRMApplication.app.mCurSongsArray.size());
				if (!MRMApplication.app.mCurSongsArray.isEmpty()) {
					// 显示返回按钮
					folderBack.setVisibility(View.VISIBLE);
					// 层次加1
					MRMDialogDlnaFolderAdapter.currentFolderIndex++;
					// 更新列表内容
					dlnaFolderAdapter.update(null, MRMApplication.app.mCurSongsArray);
					MRMApplication.app.playingSongsArray = MRMApplication.app.mCurSongsArray;
				}
			}
			
				else if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_REMOTE) {
				folderBack.setVisibility(View.VISIBLE);
				// 当前点击的位于第几层
				MRMDialogDlnaFolderAdapter.currentFolderIndex++;
				MRMApplication.app.mCurMusicFolder = MRMApplication.app.musicFolderArray
						.get(position);
				MRMApplication.app.mUpnpService
						.getControlPoint()
						.execute(
								new MRMActionCallbackContentBrowse(true,
										MRMApplication.app.mCurMusicFolder.service,
										MRMApplication.app.mCurMusicFolder.container));
				MRMPrintLog.i("LanraNex", "浏览远程设备根目录：" + MRMApplication.app.mCurSongsArray.size());
				// 更新列表内容
				dlnaFolderAdapter.update(null, MRMApplication.app.mCurSongsArray);
			}
			}else
			{
				// Below the root of a local library, a row plays directly from mCurSongsArray and
				// closes the dialog.
				if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_LOCAL) {
				selectPlayingSongArrayAtIndex(position);
				dlnaFolderDialog.dismiss();
			} else if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_REMOTE) {
				MRMApplication.app.mCurMusicItem = MRMApplication.app.mCurSongsArray
						.get(position);
				// A remote row that is a folder descends with another browse. A song row instead
				// rebuilds the queue and plays it.
				if (MRMApplication.app.mCurMusicItem.isFolder) {
					MRMDialogDlnaFolderAdapter.currentFolderIndex++;
					// 浏览下一级目录
					MRMApplication.app.mUpnpService
							.getControlPoint()
							.execute(
									new MRMActionCallbackContentBrowse(
											true,
											MRMApplication.app.mCurMusicItem.service,
											(Container) MRMApplication.app.mCurMusicItem.content));
					MRMPrintLog.i("LanraNex", "浏览远程设备子目录："
							+ MRMApplication.app.mCurSongsArray.size());
					// 更新列表内容
					dlnaFolderAdapter.update(null, MRMApplication.app.mCurSongsArray);
				} else {
					// The queue keeps only the non-folder items of this level. For example, rows
					// [folder, songA, songB] give queue [songA, songB], so tapping row 2 (songB)
					// gives queue index 1 while the row index stays 2.
					MRMApplication.app.playingSongsArray.clear();
					for (int i = 0; i < MRMApplication.app.mCurSongsArray
							.size(); i++) {
						if (!MRMApplication.app.mCurSongsArray.get(i).isFolder)
							MRMApplication.app.playingSongsArray
									.add(MRMApplication.app.mCurSongsArray
											.get(i));
					}
					int index = 0;
					// Searches the queue for the tapped item and records its queue index in
					// playingSong, which the existing note below keeps after
					// selectPlayingSongArrayAtIndex overwrites it.
					for (int i = 0; i < MRMApplication.app.playingSongsArray
							.size(); i++) {
						if (MRMApplication.app.playingSongsArray.get(i)
								.equals(MRMApplication.app.mCurSongsArray
										.get(position))) {
							index++;
							MRMApplication.app.playingSong = i;
							break;
						}
						if (index == MRMApplication.app.playingSongsArray
								.size() - 1) {
							MRMApplication.app.playingSong = -1;
						}
					}
					// selectPlayingSongArrayAtIndex sets playingSong to the list position; the
					// queue index found above is kept instead.
					int queueIndex = MRMApplication.app.playingSong;
					selectPlayingSongArrayAtIndex(position);
					MRMApplication.app.playingSong = queueIndex;
					dlnaFolderDialog.dismiss();
				}

			}
		}
		}
		});
	}
	// DLNA song-list dialog. A row other than playingSong starts that song. The playing row
	// instead sends a "play_or_pause" toggle broadcast.
	if (dlnaMusicListView != null) {
		dlnaMusicListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							if (MRMApplication.app.playingSong != position) {
							selectPlayingSongArrayAtIndex(position);
							dlnaMusicListAdapter
									.notifyDataSetChanged();
							dlnaMusicListDialog.dismiss();
						} else {
							Intent intent = new Intent(
									"cn.com.PLAY_CONTROL");
							intent.putExtra("current_oper",
									"play_or_pause");
							sendBroadcast(intent);
							dlnaMusicListAdapter
									.notifyDataSetChanged();
							dlnaMusicListDialog.dismiss();
						}
					}
				});
	}

}

	@Override
	protected void onResume() {
		super.onResume();
		// Network modules are requested whenever a device is selected, so source-to-module lookups
		// have data.
		if (!MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1) {
			MRMRequestPackage.doForQueryNetWorkModel();
		}
		// Rebuilds chaModelList by parsing each checked ID and matching it against channelList;
		// IDs with no match are skipped. If no channel is checked or there is no device, the list
		// keeps its old contents and no poll starts.
		if (MRMApplication.app.chanCheckedIDList.size() > 0
				&& !MRMApplication.app.deviceList.isEmpty()) {
			isSrcSame = false;
			deviceModel = MRMApplication.app.deviceList
					.get(MRMApplication.app.deviceCheckedIndex);
			chaModelList.clear();
			for (int i = 0; i < MRMApplication.app.chanCheckedIDList.size(); i++) {
				for (int j = 0; j < MRMApplication.app.channelList.size(); j++) {
					if (MRMApplication.app.channelList.get(j).getChannelID() == Integer
							.parseInt(MRMApplication.app.chanCheckedIDList.get(i))) {
						chaModelList.add(MRMApplication.app.channelList.get(j));
						break;
					}
				}
			}
				getChannelState();
				musicPlayOrPauseShow();
				srcNameShow();
				programNameShow();
				muteStateShow();
				playModeShow();
				isShowDLNADevice();
				showFolderListButton();
				// 轮询所选房间的状态，直到onPause
				isChanListener = true;
				// A fresh poll thread is started on each resume and runs until onPause clears
				// isChanListener.
				chanThread = new ChannelThread();
				chanThread.start();
		}
		// The treble/bass button is shown only for the AM8318 and AM8328 models.
		if (  MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_AM8318
				|| MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_AM8328)
			{
			TrebleBassAdjust.	setVisibility(View.VISIBLE);
		 
		}else
		{
			TrebleBassAdjust.	setVisibility(View.INVISIBLE);
			
		}
	}

	/**
	 * Derives the shared source, play and mute state from chaModelList and sets the title, volume
	 * bar and previous/next visibility. It does nothing for an empty list. The branch is chosen by
	 * the size of chanCheckedIDList, not of chaModelList.
	 */
	public void getChannelState() {
		if (chaModelList.size() >= 1) {
			if (MRMApplication.app.chanCheckedIDList.size() != 1) {
				isSrcSame = true;
				// With several channels the volume bar follows channel 0. Each channel is compared
				// with the one before it on play state, source name (case-insensitive) and mute,
				// and any mismatch clears the matching flag. For example, sources "USB","USB","SD"
				// clear isSrcSame at the third channel.
				boolean playStateSame = true;
				boolean muteStateSame = true;
				seekVolume.setProgress(chaModelList.get(0).getVolume());
				StringBuffer channelName = new StringBuffer();
				for (int i = 0; i < chaModelList.size(); i++) {
					MRMChannelEntity channelModel = chaModelList.get(i);
					channelName.append(channelModel.getChannelName() + ",");
					// After each query, the channel's play state is copied from
					// RequestVarSet.setPlayState as it stands when the call returns.
					MRMRequestPackage.queryPlayState(deviceModel,
							chaModelList.get(i));
					channelModel
							.setPlayState(MRMApplication.RequestVarSet.setPlayState);
					if (i > 0) {
						if (chaModelList.get(i).getPlayState() != chaModelList
								.get(i - 1).getPlayState()) {
							playStateSame = false;
						}
						if (!chaModelList.get(i).getProgramSrc()
								.equalsIgnoreCase(chaModelList.get(i - 1).getProgramSrc())) {
							isSrcSame = false;
						}
						if (chaModelList.get(i).getMuteState()!= chaModelList
								.get(i - 1).getMuteState()) {
							muteStateSame = false;
						}
					}
				}
				// Mixed play states are shown as playing.
				if (playStateSame) {
					MRMApplication.RequestVarSet.setPlayState = chaModelList.get(0)
							.getPlayState();
				} else {
					MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
				}

				// A common source is adopted from channel 0. Mixed sources reset everything to
				// PROGRAM_NONE, clear the names and hide previous/next.
				if (isSrcSame) {
					MRMApplication.RequestVarSet.setSrcChecked = chaModelList.get(0)
							.getProgramSrcID();
					MRMApplication.app.srcCheckedName = chaModelList.get(0)
							.getProgramSrc();
					MRMApplication.app.srcCheckedID = chaModelList.get(0)
							.getProgramSrcID();
					MRMRequestPackage.queryForCurrentProgram(deviceModel,
							chaModelList.get(0));
					if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
							|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
							|| MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
								&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD
							) {
						MRMRequestPackage.queryPlayMode(deviceModel);
					}
					Log.i("222", "MRMApplication.RequestVarSet.setSrcChecked="+MRMApplication.RequestVarSet.setSrcChecked);
					// On DM838, previous/next are hidden for PROGRAM_NONE, PROGRAM_NETRADIO,
					// PROGRAM_NETMUSIC, PROGRAM_AUX and PROGRAM_BLUET. Other models always show
					// them while the source is common.
					if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
						if (MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NONE
								&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NETRADIO
									&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NETMUSIC
									&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_AUX
									&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_BLUET) {
								musicNext.setVisibility(View.VISIBLE);
								musicPre.setVisibility(View.VISIBLE);
							} else {
								musicNext.setVisibility(View.INVISIBLE);
								musicPre.setVisibility(View.INVISIBLE);
							}
					}else
					{
						musicNext.setVisibility(View.VISIBLE);
						musicPre.setVisibility(View.VISIBLE);
					}
				} else {
					MRMApplication.RequestVarSet.setSrcChecked = MRMProtocal.ProgramSource.PROGRAM_NONE;
					MRMApplication.app.srcCheckedName = "";
					MRMApplication.app.srcCheckedID = MRMProtocal.ProgramSource.PROGRAM_NONE;
					MRMApplication.app.programName = "";
					musicNext.setVisibility(View.INVISIBLE);
					musicPre.setVisibility(View.INVISIBLE);
				}
				
				
				// Mixed mute states are shown as not muted.
				if (muteStateSame) {
					MRMApplication.RequestVarSet.setMuteState = chaModelList.get(0).getMuteState() ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;
				} else {
					MRMApplication.RequestVarSet.setMuteState = MRMProtocal.MuteStatus.notMute;
				}
				// Drops the trailing separator, so "Hall,Kitchen," becomes "Hall,Kitchen".
				channelName.deleteCharAt(channelName.length() - 1);
				activityTitle.setText(channelName);
			} else {
				// With a single channel, the source, mute and volume come straight from it, and
				// the title is its name.
				isSrcSame = true;
				MRMChannelEntity channelModel = chaModelList.get(0);
				activityTitle.setText(channelModel.getChannelName());
				seekVolume.setProgress(channelModel.getVolume());
				MRMRequestPackage.queryPlayState(deviceModel,
						chaModelList.get(0));
				MRMApplication.app.srcCheckedName = channelModel.getProgramSrc();
				MRMApplication.app.srcCheckedID = channelModel.getProgramSrcID();
				MRMApplication.RequestVarSet.setSrcChecked = channelModel
						.getProgramSrcID();
				MRMRequestPackage.queryForCurrentProgram(deviceModel,
						chaModelList.get(0));
				MRMApplication.RequestVarSet.setMuteState = channelModel.getMuteState() ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;
				MRMPrintLog.i("LanraNex", "MRMApplication.app.RequestVarSet.setSrcChecked" + MRMApplication.RequestVarSet.setSrcChecked);
				if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
						|| MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
							&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD
					) {
					MRMRequestPackage.queryPlayMode(deviceModel);
				}
				if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
					if (MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NONE
							&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NETRADIO
							&&MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NETMUSIC
							&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_AUX
							&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_BLUET) {
						musicNext.setVisibility(View.VISIBLE);
						musicPre.setVisibility(View.VISIBLE);
					} else {
						musicNext.setVisibility(View.INVISIBLE);
						musicPre.setVisibility(View.INVISIBLE);
					}
				}else
				{
					musicNext.setVisibility(View.VISIBLE);
					musicPre.setVisibility(View.VISIBLE);
				}
			}
			// For a common source between PROGRAM_DLNA and PROGRAM_INT_RAD, the play mode is
			// reloaded from preferences and the current server and player objects are looked up.
			// The play state is taken from the player's transport state, and the library is
			// reloaded from the server.
			if (isSrcSame && MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
					&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
				// 找到对应的模块设备
				MRMApplication.app.currentPlayMode = preferences
						.getInt("PlayMode",
								MRMProtocal.PlayMode.PLAY_LIST_CYCLE);
				MRMApplication.app.curServerDevice = (MRMServerDevice) MRMApplication.app
						.getCurrentDeviceObject(true);
				MRMApplication.app.curPlayerDevice = (MRMPlayerDevice) MRMApplication.app
						.getCurrentDeviceObject(false);
				if (MRMApplication.app.curPlayerDevice != null) {
					if (MRMApplication.app.curPlayerDevice.transportState == MRMPlayerDevice.TransState.TS_PLAYING) {
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
						// The queue name is used only when playingSong is a valid index, 0 to
						// size-1, into a non-empty queue.
						if (MRMApplication.app.playingSong != -1
								&& !MRMApplication.app.playingSongsArray.isEmpty()
								&& MRMApplication.app.playingSong < MRMApplication.app.playingSongsArray
										.size()) {
							MRMApplication.app.programName = MRMApplication.app.playingSongsArray
									.get(MRMApplication.app.playingSong).title;
						}
					} else
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PAUSE;
				}
				if (MRMApplication.app.curServerDevice != null) {
					if (MRMApplication.app.curServerDevice.isLocal) {
						MRMApplication.app.importLocalLibrary(true);
					} else {

						Service<?, ?> service = (Service<?, ?>) MRMApplication.app.curServerDevice.device
								.findService(new UDAServiceType(
										"ContentDirectory"));

						Container rootContainer = new Container();
						rootContainer.setId("0"); // 容器标记
						rootContainer.setTitle("Content Directory on "
								+ service.getDevice().getDisplayString());

						MRMApplication.app.mUpnpService.getControlPoint()
								.execute(
										new MRMActionCallbackContentBrowse(false,
												service, rootContainer));
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag stops the poll loop after its current pass; dropping the reference alone would
		// not stop the thread.
		isChanListener = false;
		chanThread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销设备改变广播
		if (stateChangeReceiver != null) {
			// This pairs with the registration in init.
			unregisterReceiver(stateChangeReceiver);
		}
		MRMApplication.playControlActivity=null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击图标显示DLNA设备列表
		case R.id.iv_clickshowdlnadevice_playcontrol_activity:
		{
			// Models other than DM838 get the server-picker dialog. DM838 opens
			// MRMDLNAControlActivity instead, with slide animations placed in MRMAnimComm first.
			if(MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838)
			{
			dlnaServerAdapter = new MRMDialogDlnaServerAdapter(
					MRMTabControlActivity.this);

			LinearLayout layoutDlna = (LinearLayout) inflater.inflate(
					R.layout.dialog_dms, null);
			TextView diaTitleDlna = (TextView) layoutDlna
					.findViewById(R.id.dlna_server_title_tv);
			deviceListView = (ListView) layoutDlna
					.findViewById(R.id.dlna_server_dialog_lv);
			deviceListView.setAdapter(dlnaServerAdapter);
			initListViewClick();

			diaTitleDlna.setText(getResources().getString(
					R.string.library));
			 initDialog(devListDialog, layoutDlna, 0.75f, 300);
			}else
			{
				Intent intent = new Intent(this,
						MRMDLNAControlActivity.class);
				// 设置动画
				MRMAnimComm.inID = R.anim.push_left_in;
				MRMAnimComm.outID = R.anim.push_right_out;
				startActivity(intent);
			}
		}
			break;

		// 点击图标列出所有节目源列表
		case R.id.iv_clickshowsrc_playcontrol_activity:
		{
			// Sends up to three network-model queries 30 ms apart and stops early once modelList
			// is non-empty. Only then is the source list built.
			for (int i = 0; i < 3; i++) {
				MRMRequestPackage.doForQueryNetWorkModel();
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!MRMApplication.app.modelList.isEmpty()) {
					break;
				}
			}
			srcAdapter = new MRMDialogSourceAdapter(MRMTabControlActivity.this,
					MRMApplication.app.srcNameList);
			View layout = inflater.inflate(R.layout.dialog_source, null);
			TextView diaTitle = (TextView) layout
					.findViewById(R.id.music_src_title_tv);
			srcListView = (ListView) layout
					.findViewById(R.id.music_src_dialog_lv);
			srcListView.setAdapter(srcAdapter);
			initListViewClick();

			// The title carries the source count, for example "(5)" for five sources.
			diaTitle.setText(getResources().getString(R.string.radio_source)
					+ "(" + MRMApplication.app.srcNameList.size() + ")");
			initDialog(srcDialog, layout, 0.75f, 300);
		}
			break;
			// Treble/bass dialog for channel 0. A stored value minus 11 is shown in dB with an
			// explicit plus sign: 14 shows "+3dB", 11 shows "0dB", 8 shows "-3dB". Bar progress is
			// the stored value minus 1, so progress 0 corresponds to stored 1.
			case R.id.iv_TrebleBass_playcontrol_activity:
			{
				LinearLayout layout_Treble_Bass = (LinearLayout) inflater.inflate(R.layout.dialog_treble_bass, null);
				TextView diaTitle_eq = (TextView) layout_Treble_Bass.findViewById(R.id.tv_title_eqadjust);
				diaTitle_eq.setText(getResources().getString(R.string.Treble_Bass_title));
				seekTreble = (SeekBar)layout_Treble_Bass.findViewById(R.id.eq_adjust_hvalue_seekbar);
				seekBass =  (SeekBar)layout_Treble_Bass.findViewById(R.id.eq_adjust_lvalue_seekbar);
				treble_value = (TextView)layout_Treble_Bass.findViewById(R.id.eq_adjust_hvalue_text2);
				bass_value = (TextView)layout_Treble_Bass.findViewById(R.id.eq_adjust_lvalue_text2);
				TextView treble_text = (TextView)layout_Treble_Bass.findViewById(R.id.eq_adjust_hvalue_text);
				TextView bass_text = (TextView)layout_Treble_Bass.findViewById(R.id.eq_adjust_lvalue_text);
				treble_text.setText(getResources().getString(R.string.Treble_text));
				bass_text.setText(getResources().getString(R.string.Bass_text));
				
				treble_value.setText(chaModelList.get(0).getHighPitch()-11>0?
						 "+"+(chaModelList.get(0).getHighPitch()-11)+"dB":
							chaModelList.get(0).getHighPitch()-11+"dB");
				bass_value.setText(chaModelList.get(0).getBass()-11>0?
						 "+"+(chaModelList.get(0).getBass()-11)+"dB":
							chaModelList.get(0).getBass()-11+"dB");
				
				seekTreble.setProgress(chaModelList.get(0).getHighPitch()-1);
				seekBass.setProgress(chaModelList.get(0).getBass()-1);
				
				initDialog(Treble_BassDialog, layout_Treble_Bass, 0.85f, 240);
				
				seekTreble.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					// On release, progress + 1 becomes the stored value for every selected channel
					// (cast to byte), and one EQ request goes out per channel. For example,
					// progress 13 stores 14 and shows "+3dB".
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Log.i("222", "Treble="+seekBar.getProgress());
						treble_value.setText(seekBar.getProgress()+1-11>0?
								 "+"+(seekBar.getProgress()+1-11)+"dB":
									seekBar.getProgress()+1-11+"dB");
						for (int i = 0; i < chaModelList.size(); i++) {
							chaModelList.get(i).setHighPitch((byte)(seekBar.getProgress()+1));
							MRMRequestPackage.doForSetEQ_High_Low(deviceModel,
									chaModelList.get(i));
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						
					}
				});
				
				// The bass bar uses the same mapping as treble and sends the same combined EQ
				// request.
				seekBass.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Log.i("222", "Bass="+seekBar.getProgress());
						bass_value.setText(seekBar.getProgress()+1-11>0?
								"+"+(seekBar.getProgress()+1-11)+"dB":
									seekBar.getProgress()+1-11+"dB");
						for (int i = 0; i < chaModelList.size(); i++) {
							chaModelList.get(i).setBass((byte) (seekBar.getProgress()+1));
							MRMRequestPackage.doForSetEQ_High_Low(deviceModel,
									chaModelList.get(i));
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						
					}
				});
			}
			break;
		case R.id.iv_mute_playcontrol_activity:// 点击音量显示图片
			// The tag holds the drawable ID set by muteStateShow. If the mute icon is showing, the
			// channels are muted and the tap unmutes them; otherwise it mutes them. The new state
			// is sent to every selected channel.
			if (Integer.valueOf(R.drawable.volume_mute).equals(v.getTag())) {

				MRMApplication.RequestVarSet.setMuteState = MRMProtocal.MuteStatus.notMute;

			} else {
				MRMApplication.RequestVarSet.setMuteState = MRMProtocal.MuteStatus.isMute;
			}

			for (int i = 0; i < chaModelList.size(); i++) {
				MRMRequestPackage.doForSetMute(deviceModel,
						chaModelList.get(i), MRMApplication.RequestVarSet.setMuteState);
			}
			muteStateShow();

			break;

		// 播放模式改变
		case R.id.bt_playmode_playcontrol_activity:
			// Modes cycle 1 to 5 and wrap from 5 back to 1. The toast text is taken at index mode
			// - 1. PROGRAM_MP3_USB and PROGRAM_SD send the mode to the device; other sources only
			// persist it under "PlayMode".
			MRMApplication.app.currentPlayMode++;
			if (MRMApplication.app.currentPlayMode > 5)
				MRMApplication.app.currentPlayMode = 1;

			Toast.makeText(MRMTabControlActivity.this,
					MRMConstant.playModeString[MRMApplication.app.currentPlayMode - 1],
					Toast.LENGTH_SHORT).show();

			if(MRMApplication.RequestVarSet.setSrcChecked==MRMProtocal.ProgramSource.PROGRAM_MP3_USB
					||MRMApplication.RequestVarSet.setSrcChecked==MRMProtocal.ProgramSource.PROGRAM_SD)
			{
				MRMRequestPackage.setPlayMode(MRMApplication.app.deviceList
						.get(MRMApplication.app.deviceCheckedIndex), MRMApplication.app.currentPlayMode);
			}else
			{
				editor.putInt("PlayMode", MRMApplication.app.currentPlayMode);
				editor.commit();
			}
			playModeShow();

			break;

		// 点击播放列表图标显示播放列表
		case R.id.iv_playlistfolder_playcontrol_activity:
			// Works only with a common source. The DLNA range opens the DLNA folder dialog at its
			// root with parentItemList cleared. PROGRAM_MP3_USB and PROGRAM_SD reset the level to
			// 0 and open with null rows. Any other source opens nothing, though listeners are
			// re-wired.
			if (isSrcSame) {
				if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
						&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
					parentItemList.clear();
					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.dialog_folder, null);
					TextView diaTitle = (TextView) layout
							.findViewById(R.id.tv_title_music_folder_list);
					diaTitle.setText(getResources().getString(R.string.play_list));

					folderBack = (TextView) layout
							.findViewById(R.id.tv_return_music_folder_list);
					folderBack.setVisibility(View.INVISIBLE);
					dlnaFolderAdapter = new MRMDialogDlnaFolderAdapter(MRMTabControlActivity.this, MRMApplication.app.musicFolderArray);
					dlnaFolderListView = (ListView) layout
							.findViewById(R.id.lv_music_folder_list);
					dlnaFolderListView.setAdapter(dlnaFolderAdapter);
					initDialog(dlnaFolderDialog, layout, 0.75f, 300);
				} else if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD) {
					MRMApplication.app.currentFolderIndex = 0;
					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.dialog_folder, null);
					TextView diaTitle = (TextView) layout
							.findViewById(R.id.tv_title_music_folder_list);
					diaTitle.setText(getResources().getString(R.string.play_list));

					folderBack = (TextView) layout
							.findViewById(R.id.tv_return_music_folder_list);
					folderBack.setVisibility(View.INVISIBLE);
					musicFolderAdapter = new MRMDialogMp3FolderAdapter(MRMTabControlActivity.this,
							null);
					musicFolderListView = (ListView) layout
							.findViewById(R.id.lv_music_folder_list);
					musicFolderListView.setAdapter(musicFolderAdapter);
					initDialog(pFolderDialog, layout, 0.75f, 300);
				}
				initListViewClick();
			} else {
				Toast.makeText(MRMTabControlActivity.this, R.string.check_same_src,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_playlist_playcontrol_activity:
			if (isSrcSame) {
				// In the DLNA range the first folder's songs become the queue, and the list
				// scrolls to playingSong when one is set. An empty musicFolderArray leaves the
				// queue unchanged.
				if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
						&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.dialog_playlist, null);
					TextView diaTitle = (TextView) layout
							.findViewById(R.id.tv_title_music_list);
					diaTitle.setText(getResources().getString(R.string.play_list));
					if (MRMApplication.app.musicFolderArray.size() > 0) {
						MRMApplication.app.mCurSongsArray = MRMApplication.app.musicFolderArray
								.get(0).musicItemArray;
						MRMApplication.app.playingSongsArray = MRMApplication.app.mCurSongsArray;
					}
					dlnaMusicListAdapter = new MRMDialogDlnaPlayListAdapter(
							MRMTabControlActivity.this,// 歌曲列表
							MRMApplication.app.playingSongsArray);

					dlnaMusicListView = (ListView) layout
							.findViewById(R.id.lv_music_list);// 歌曲列表
					dlnaMusicListView.setAdapter(dlnaMusicListAdapter);
					initDialog(dlnaMusicListDialog, layout, 0.75f, 300);
					if (MRMApplication.app.playingSong != -1) {
						dlnaMusicListView
								.setSelection(MRMApplication.app.playingSong);
					}
				} else if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_INT_RAD
						&& MRMApplication.RequestVarSet.setSrcChecked < 208) {
					MRMApplication.app
							.getRadioIndex(MRMApplication.app.programName);

					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.radio_dlna_list, null);
					TextView diaTitle = (TextView) layout
							.findViewById(R.id.tv_radiolist_title);
					diaTitle.setText(getResources().getString(R.string.radio_list));
					MRMPrintLog.i("LanraNex", "电台类型的数量："+MRMApplication.app.radioTypeList);
					radioListAdapter = new MRMDialogRadioAdapter(MRMTabControlActivity.this,
							MRMApplication.app.radioTypeList);
					radioListView = (ExpandableListView) layout
							.findViewById(R.id.elv_radiolist);
					radioListView.setAdapter(radioListAdapter);

					initDialog(radioDialog, layout, 0.75f, 300);

				} else if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD) {
					// USB/SD needs a folder chosen earlier through the folder dialog. The row of
					// the current program name is then looked up to preselect it, and without a
					// folder the select_folder toast is shown.
					if (MRMApplication.app.mCurrentContainer != null) {
						MRMApplication.app.mCurrentMusicIndex = MRMApplication.app
								.getMusicIndex(MRMApplication.app.programName,
										MRMApplication.app.mCurrentContainer);
						LinearLayout layout = (LinearLayout) inflater.inflate(
								R.layout.dialog_playlist, null);
						TextView diaTitle = (TextView) layout
								.findViewById(R.id.tv_title_music_list);
						diaTitle.setText(getResources().getString(R.string.play_list));
						musicListAdapter = new MRMDialogMp3PlayListAdapter(MRMTabControlActivity.this,
								MRMApplication.app.mCurrentContainer.getMusicList());
						musicListView = (ListView) layout
								.findViewById(R.id.lv_music_list);
						musicListView.setAdapter(musicListAdapter);
						initDialog(playListDialog, layout, 0.75f, 300);
						if (MRMApplication.app.mCurrentMusicIndex != -1)
							musicListView.setSelection(MRMApplication.app.mCurrentMusicIndex);
					} else {
						Toast.makeText(MRMTabControlActivity.this, R.string.select_folder,
								Toast.LENGTH_SHORT).show();
					}
				}
				initListViewClick();
			} else {
				Toast.makeText(MRMTabControlActivity.this, R.string.check_same_src,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_pre_playcontrol_activity:
			if (isSrcSame) {
				// By operator precedence this accepts PROGRAM_MP3_USB, PROGRAM_SD, or a source
				// above PROGRAM_DLNA and below 208.
				if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
						|| MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
						&& MRMApplication.RequestVarSet.setSrcChecked < 208) {
					// Sources between PROGRAM_DLNA and PROGRAM_INT_RAD use a "play_pre_song"
					// broadcast. Sources from PROGRAM_DLNA up to 208 never reach the device
					// request in the else branch.
					if(MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA)
					{
					if(MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD)
					{
					Intent intent = new Intent("cn.com.PLAY_CONTROL");
					intent.putExtra("current_oper", "play_pre_song");
					sendBroadcast(intent);
					}
					if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_INT_RAD
							&& MRMApplication.RequestVarSet.setSrcChecked < 208) {
						// Steps back only once a station has been picked. When the child index
						// drops to -1 the group moves back too, and playNetRadio wraps both. For
						// example, the first station of group 0 becomes the last station of the
						// last group.
						if (MRMApplication.app.radioChildClick >= 0) {
							MRMApplication.app.radioChildClick--;
							if (MRMApplication.app.radioChildClick == -1)
								MRMApplication.app.radioGroupClick--;
							playNetRadio();
						}
					}
					}else
					{
					// USB/SD ask the device for the previous track, re-query the program, and
					// force the play state to playing.
					MRMRequestPackage.doForPreOrNext(deviceModel,
							chaModelList.get(0),
							MRMProtocal.PreOrNext.REQUEST_PRE);
					MRMRequestPackage.queryForCurrentProgram(deviceModel,
							chaModelList.get(0));
					MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
					MRMRequestPackage.setPlayState(deviceModel,
							chaModelList.get(0),
							MRMApplication.RequestVarSet.setPlayState);
					musicPlayOrPauseShow();
					}
					programNameShow();
				}
			} else {
				Toast.makeText(MRMTabControlActivity.this, R.string.check_same_src,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_play_pause_playcontrol_activity:
			if (isSrcSame) {
				// PROGRAM_MP3_USB, PROGRAM_SD and PROGRAM_BLUET toggle from the icon tag: the play
				// icon sends play, and any other tag sends pause.
				if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_BLUET) {
					if ((Integer) mPlayOrPause.getTag() == R.drawable.player_play) {
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
					} else {
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PAUSE;
					}
					MRMRequestPackage.setPlayState(deviceModel,
							chaModelList.get(0),
							MRMApplication.RequestVarSet.setPlayState);
					musicPlayOrPauseShow();
				}
				// The DLNA range toggles through a "play_or_pause" broadcast instead of a device
				// request.
				if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
						&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
					Intent intent = new Intent("cn.com.PLAY_CONTROL");
					intent.putExtra("current_oper", "play_or_pause");
					sendBroadcast(intent);
					}
			} else {
				Toast.makeText(MRMTabControlActivity.this, R.string.check_same_src,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_next_playcontrol_activity:
			if (isSrcSame) {
				// Compared with the previous-track branch, PROGRAM_BLUET is also accepted here. It
				// falls through to the device request because it is not above PROGRAM_DLNA.
				if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_BLUET
						|| MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
						&& MRMApplication.RequestVarSet.setSrcChecked < 208) {
					if(MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA)
					{
					if(MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD)
					{
					Intent intent = new Intent("cn.com.PLAY_CONTROL");
					intent.putExtra("current_oper", "play_next_song");
					sendBroadcast(intent);
					}
					if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_INT_RAD
							&& MRMApplication.RequestVarSet.setSrcChecked < 208) {
						// When the child index reaches the group's size, the group advances.
						// playNetRadio then wraps a group past the last back to 0 and resets a
						// child index at or past the new group's size to 0.
						if (MRMApplication.app.radioChildClick >= 0) {
							MRMApplication.app.radioChildClick++;
							if (MRMApplication.app.radioChildClick ==
									MRMApplication.app.radioTypeList.get(MRMApplication.app.radioGroupClick).getRadioList().size())
								MRMApplication.app.radioGroupClick++;
							playNetRadio();
						}
					}
					}else
					{
					MRMRequestPackage.doForPreOrNext(deviceModel,
							chaModelList.get(0),
							MRMProtocal.PreOrNext.REQUEST_NEXT);
					MRMRequestPackage.queryForCurrentProgram(deviceModel,
							chaModelList.get(0));
					MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
					MRMRequestPackage.setPlayState(deviceModel,
							chaModelList.get(0),
							MRMApplication.RequestVarSet.setPlayState);
					musicPlayOrPauseShow();
					}
					programNameShow();
				}
			} else {
				Toast.makeText(MRMTabControlActivity.this, R.string.check_same_src,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The button is visible for PROGRAM_MP3_USB, PROGRAM_SD and the DLNA range. It shows pause
	 * while playing and play otherwise, and the tag mirrors the icon so onClick can read the
	 * current look.
	 */
	public void musicPlayOrPauseShow() {
		if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
				|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
				|| MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
				&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
			mPlayOrPause.setVisibility(View.VISIBLE);

			Log.i("LanraNex", "KKKKKDSSDFSAF");
			if (MRMApplication.RequestVarSet.setPlayState == MRMProtocal.PlayStatus.STATUS_PALY) {
				mPlayOrPause.setTag(R.drawable.player_pause);
				mPlayOrPause.setImageResource(R.drawable.player_pause);
			} else {
				mPlayOrPause.setTag(R.drawable.player_play);
				mPlayOrPause.setImageResource(R.drawable.player_play);
			}
		} else {
			mPlayOrPause.setVisibility(View.INVISIBLE);
		}
	}

	public void srcNameShow() {
	     // PROGRAM_NONE hides the source name and clears the source image. Otherwise both follow
	     // srcCheckedName and srcCheckedID.
	     if(MRMApplication.RequestVarSet.setSrcChecked==MRMProtocal.ProgramSource.PROGRAM_NONE)
	      {
	    	srcName.setVisibility(View.INVISIBLE);
	    	sourceImageView.setBackgroundResource(0);
	      }else
	      {
		srcName.setVisibility(View.VISIBLE);
		srcName.setText(MRMApplication.app.srcCheckedName);
		sourceImageView.setBackgroundResource(MRMApplication.app.getSourceImageID(MRMApplication.app.srcCheckedID));
	      }
	}

	public void isShowDLNADevice() {
		// The DLNA device button shows for the DLNA range, or on DM838 when exactly one channel is
		// selected.
		if ((MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA && MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD)
				|| (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838
						&& (chaModelList.size() == 1))) {
			clickShowDlnaDevice.setVisibility(View.VISIBLE);
		} else {
			playListFolder.setImageResource(R.drawable.playlist_folder);
			clickShowDlnaDevice.setVisibility(View.INVISIBLE);
		}
	}

	public void showFolderListButton() {
		int curSrc = MRMApplication.RequestVarSet.setSrcChecked;
		
		// The folder button is shown for PROGRAM_MP3_USB and the DLNA range. The list button
		// additionally covers sources above PROGRAM_INT_RAD and below 208.
		if(curSrc == MRMProtocal.ProgramSource.PROGRAM_MP3_USB|| MRMProtocal.ProgramSource.PROGRAM_DLNA< curSrc&&curSrc<MRMProtocal.ProgramSource.PROGRAM_INT_RAD )
		{
			playListFolder.setVisibility(View.VISIBLE);
		}else
		{
			playListFolder.setVisibility(View.INVISIBLE);
		}
		
		
		if(curSrc == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
				|| (MRMProtocal.ProgramSource.PROGRAM_DLNA< curSrc&&curSrc<MRMProtocal.ProgramSource.PROGRAM_INT_RAD) || (MRMProtocal.ProgramSource.PROGRAM_INT_RAD< curSrc&&curSrc<208))
		{
			playListShow.setVisibility(View.VISIBLE);
		}else
		{
			playListShow.setVisibility(View.INVISIBLE);
		}

		// On DM838, PROGRAM_NETRADIO or two or more checked channels hide both list buttons,
		// overriding the rules above.
		if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838
				&& (curSrc == MRMProtocal.ProgramSource.PROGRAM_NETRADIO 
				|| MRMApplication.app.chanCheckedIDList.size() >= 2)) {
			playListShow.setVisibility(View.INVISIBLE);
			playListFolder.setVisibility(View.INVISIBLE);
			
		}
	}

	public void programNameShow() {

		// The name is hidden for PROGRAM_TV, PROGRAM_AUX, PROGRAM_AUX2, PROGRAM_BLUET,
		// PROGRAM_NONE and PROGRAM_DVD, or when the name is null or empty. Hiding also clears
		// programName so later checks see it as empty.
		if ((MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_TV
				&& MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_AUX
				&&MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_AUX2
				&&MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_BLUET
				&&MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_NONE
				&&MRMApplication.RequestVarSet.setSrcChecked != MRMProtocal.ProgramSource.PROGRAM_DVD)
				&&MRMApplication.app.programName!= null
				&&!MRMApplication.app.programName.equals("")) {
			programName.setVisibility(View.VISIBLE);
			MRMPrintLog.i("LanraNex", "显示节目名称:"+MRMApplication.app.programName);
			programName.setText(MRMApplication.app.programName);
		} else {
			MRMApplication.app.programName = "";
			programName.setVisibility(View.INVISIBLE);
			programName.setText(MRMApplication.app.programName);
		}

		// On DM838 the name is also hidden and cleared for PROGRAM_NETMUSIC, PROGRAM_NETRADIO, or
		// two or more checked channels.
		if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838
				&& (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_NETMUSIC
						|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_NETRADIO
						|| MRMApplication.app.chanCheckedIDList.size() >= 2)) {
			MRMApplication.app.programName = "";
			programName.setVisibility(View.INVISIBLE);
			programName.setText(MRMApplication.app.programName);
		}

	}

	public void muteStateShow() {
		// The tag records which drawable is showing; the mute tap in onClick reads it.
		if (MRMApplication.RequestVarSet.setMuteState == MRMProtocal.MuteStatus.isMute) {
			volumeMute.setImageResource(R.drawable.volume_mute);
			volumeMute.setTag(R.drawable.volume_mute);
		} else {
			volumeMute.setImageResource(R.drawable.volume1);
			volumeMute.setTag(R.drawable.volume1);
		}
	}

	public void playModeShow() {
		if (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_MP3_USB
				|| MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_SD
				|| MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
				&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
			playModeBt.setVisibility(View.VISIBLE);
			// A mode outside 1 to 5 is reset to PLAY_LIST_CYCLE before indexing at mode - 1, so 0
			// or 6 both fall back to it.
			if (MRMApplication.app.currentPlayMode < 1 
					|| MRMApplication.app.currentPlayMode > 5) {
				MRMApplication.app.currentPlayMode = MRMProtocal.PlayMode.PLAY_LIST_CYCLE;
			}
			playModeBt.setBackgroundResource(MRMConstant.playModeDrawable[MRMApplication.app.currentPlayMode - 1]);
		} else {
			playModeBt.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * Plays the station at radioGroupClick/radioChildClick after wrapping both indexes. A group at
	 * or past the count becomes 0, and a negative group becomes the last one; the child wraps the
	 * same way within its group, so with 3 groups a group of -1 becomes 2. Empty lists play
	 * nothing.
	 */
	public void playNetRadio() {
		if (!MRMApplication.app.radioTypeList.isEmpty()) {
			if (MRMApplication.app.radioGroupClick >= MRMApplication.app.radioTypeList.size())
				MRMApplication.app.radioGroupClick = 0;
			if (MRMApplication.app.radioGroupClick < 0)
				MRMApplication.app.radioGroupClick = MRMApplication.app.radioTypeList.size() - 1;
				MRMRadioTypeEntity radioTypeEntity = MRMApplication.app.radioTypeList
						.get(MRMApplication.app.radioGroupClick);
			if (!radioTypeEntity.getRadioList().isEmpty()) {
				if (MRMApplication.app.radioChildClick >= radioTypeEntity.getRadioList().size())
					MRMApplication.app.radioChildClick = 0;
				if (MRMApplication.app.radioChildClick < 0)
					MRMApplication.app.radioChildClick = radioTypeEntity.getRadioList().size() - 1;
				MRMRadioEntity radioEntity = radioTypeEntity.getRadioList()
						.get(MRMApplication.app.radioChildClick);
				MRMModelEntity modelEntity = MRMApplication.app
						.getNetworkModuleBySrcID(MRMApplication.RequestVarSet.setSrcChecked);
				MRMApplication.app.programName = radioEntity.getName();
				MRMRequestPackage.playNetRadio(modelEntity.getId(), radioEntity.getAddress(), radioEntity.getName());
				// The radio dialog is closed only when its adapter has been created.
				if (radioListAdapter != null) {
					radioListAdapter.notifyDataSetChanged();
					radioDialog.dismiss();
				}
			}
		
		}	
	}

	/**
	 * 显示dialog
	 */
	private void initDialog(Dialog dialog, View view, float width, float height) {
		dialog.setCanceledOnTouchOutside(true);// 点击dialog 以外自动消失
		dialog.setContentView(view);
		dialog.show();
		// Sizing happens after show(). Width is the given fraction of the display width, and
		// height is the given dp converted to pixels; for example, 0.75 of a 1080-pixel-wide
		// display gives 810.
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		dialog.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.45f;// 背景变暗程度
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setLayout((int) (display.getWidth() * width),
				MRMCommomMethod.dip2px(this, height));
	}

	// 轮询所选模块的状态
	public class ChannelThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Each pass reports offline when channelList is empty. For every selected channel it
			// then finds the equal entry: a changed source posts DEVICE_SRC_CHANGE, or sleeps
			// while a user switch is pending, and a missing channel posts CHANNEL_OFFLINE. Finally
			// it checks power and refreshes the shared state, then sleeps one second.
			while (isChanListener) {
				if (MRMApplication.app.channelList.isEmpty()) {
					Message msg = Message.obtain();
					msg.what = CHANNEL_OFFLINE;
					myHandler2.sendMessage(msg);
				}
				for (int i = 0; i < chaModelList.size(); i++) {
					for (int j = 0; j < MRMApplication.app.channelList.size(); j++) {
						if (MRMApplication.app.channelList.get(j).equals(
								chaModelList.get(i))) {
							if (MRMApplication.app.channelList.get(j)
									.getProgramSrcID() != MRMApplication.RequestVarSet.setSrcChecked) {
								if(isMobileOperation)
								{
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}else
								{
									Message msg = Message.obtain();
									msg.what = DEVICE_SRC_CHANGE;
									myHandler.sendMessage(msg);
								}
							}
							if (i == chaModelList.size() - 1){
								isMobileOperation = false;
							}
							break;
						} else if (MRMApplication.app.channelList.size() - 1 == j) {
							Message msg = Message.obtain();
							msg.what = CHANNEL_OFFLINE;
							myHandler2.sendMessage(msg);
						}
					}
				}
				for (int i = 0; i < chaModelList.size(); i++) {
					// A powered-off channel is treated as offline. Otherwise, with a common
					// source, mute, volume and source are copied from channel 0 and SHOW_VIEW is
					// posted once per channel.
					if (!chaModelList.get(i).isPowerOn()) {
						Message msg = Message.obtain();
						msg.what = CHANNEL_OFFLINE;
						myHandler2.sendMessage(msg);
					} else if (isSrcSame) {
						MRMApplication.RequestVarSet.setMuteState = chaModelList.get(0)
								.getMuteState() ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;
						seekVolume.setProgress(chaModelList.get(0).getVolume());
						MRMApplication.RequestVarSet.setSrcChecked = chaModelList.get(
								0).getProgramSrcID();
						
						Message msg = Message.obtain();
						msg.what = SHOW_VIEW;
						myHandler.sendMessage(msg);
						
					}
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Plays mCurSongsArray[index] on the DLNA player of the module tied to the current source,
	 * found by the module's IP. With no such player a module_preparing toast is shown. The song
	 * broadcast is sent only when the new player is checked, and a local library resets
	 * playingFolderPos to 0.
	 */
	void selectPlayingSongArrayAtIndex(int index) {
		MRMPlayerDevice oldPlayer = (MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
		MRMModelEntity model = MRMApplication.app.getModuleByDlnaIdenfier(MRMApplication.RequestVarSet.setSrcChecked);
		MRMPlayerDevice newPlayer = MRMApplication.app.getPlayerDeviceByIP(model.getIp());
		MRMApplication.app.curPlayerDevice = newPlayer;
		if (newPlayer == null) {
			Toast.makeText(MRMTabControlActivity.this, R.string.module_preparing,
					Toast.LENGTH_LONG).show();
		} else {
			// changePlayer runs when there was no previous player or the previous player has the
			// same IP as the module.
			if (oldPlayer == null
					|| model.getIp().equals(oldPlayer.deviceIP)) {// 首次播放 or
																	// 再次选中
				MRMApplication.app.changePlayer(oldPlayer, newPlayer);
			}
			if (newPlayer.isChecked) {// 是否已选中
				if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_LOCAL) {// 是否本地播放
					MRMApplication.app.playingFolderPos = 0;
				}
				MRMApplication.app.playingSong = index;
				Intent intent = new Intent(
						"cn.com.PLAY_CONTROL");
				intent.putExtra("current_oper", "play_new_song");
				intent.putExtra("play_new_song",
						MRMApplication.app.mCurSongsArray.get(index));
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Reacts only to broadcasts whose "src" extra equals the current source.
	 * CMD_SRCCHANGE_BROADCAST updates the play state, keeping the current one when the extra is
	 * absent, and redraws the program name only when it changed. CMD_PLAYMODECHANGE_RES updates
	 * the play mode, defaulting to PLAY_LIST_CYCLE.
	 */
	public class DeviceStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MRMPrintLog.i("LanraNex", "收到节目源状态Receiver");
			int srcChanged = intent.getIntExtra(
					"src", -1);
			MRMPrintLog.i("LanraNex", "改变的节目源为："+srcChanged);
			if (srcChanged == MRMApplication.RequestVarSet.setSrcChecked) {
				int type = intent.getIntExtra("command", -1);
				if (type == MRMProtocal.ResOrReqCommand.CMD_SRCCHANGE_BROADCAST) {
					MRMApplication.RequestVarSet.setPlayState = intent.getIntExtra(
							"playState",
							MRMApplication.RequestVarSet.setPlayState);
					if(!MRMApplication.app.programName.equals(intent.getStringExtra(
							"programName")))
					{
				        MRMApplication.app.programName=intent.getStringExtra(
				        		"programName");
				        programNameShow();	
					}
					musicPlayOrPauseShow();
				}else if(type == MRMProtocal.ResOrReqCommand.CMD_PLAYMODECHANGE_RES)
				{
					MRMApplication.app.currentPlayMode=intent.getIntExtra(
							"playMode", MRMProtocal.PlayMode.PLAY_LIST_CYCLE);
					playModeShow();
				}
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the activity, so messages posted
	 * from ChannelThread are handled on that thread.
	 */
	public Handler myHandler = new Handler() {
		@SuppressLint("UseSparseArrays")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SRC_NAME_CHANGE:
			{
			Log.i("LanraNex", "Update programName");
			programNameShow();
			}
			break;
			case SHOW_VIEW:
				muteStateShow();
				srcNameShow();
				break;
			case DEVICE_SRC_CHANGE:
			{


			// A source change closes every dialog that lists content of the old source, then runs
			// the same full refresh as onResume.
			if (dlnaMusicListDialog != null
					&& dlnaMusicListDialog.isShowing()) {
				dlnaMusicListDialog.dismiss();
			}
			if (dlnaFolderDialog != null && dlnaFolderDialog.isShowing()) {
				dlnaFolderDialog.dismiss();
			}
			if (playListDialog != null && playListDialog.isShowing()) {
				playListDialog.dismiss();
			}
			if (devListDialog != null && devListDialog.isShowing()) {
				devListDialog.dismiss();
			}
			if (radioDialog != null && radioDialog.isShowing()) {
				radioDialog.dismiss();
			}
			if (pFolderDialog != null && pFolderDialog.isShowing()) {
				pFolderDialog.dismiss();
			}
				getChannelState();
				musicPlayOrPauseShow();
				srcNameShow();
				programNameShow();
				muteStateShow();
				playModeShow();
				isShowDLNADevice();
				showFolderListButton();
			
			}
				break;
			case EQ_TREBLE_BASS_CHANGE:
				// Redraws the EQ bars and labels from channel 0 only while the EQ dialog is open,
				// using the same stored-minus-11 dB mapping.
				if(Treble_BassDialog != null && Treble_BassDialog.isShowing())
				{
					seekTreble.setProgress(chaModelList.get(0).getHighPitch()-1);
					seekBass.setProgress(chaModelList.get(0).getBass()-1);
					treble_value.setText(chaModelList.get(0).getHighPitch()-11>0?
							 "+"+(chaModelList.get(0).getHighPitch()-11)+"dB":
								chaModelList.get(0).getHighPitch()-11+"dB");
					bass_value.setText(chaModelList.get(0).getBass()-11>0?
							 "+"+(chaModelList.get(0).getBass()-11)+"dB":
								chaModelList.get(0).getBass()-11+"dB");
				}
				break;
				case PLAY_MODE_CHANGE:
				{
					playModeShow();
				}
				break;
			}
		}
	};
	
	public Handler myHandler2 = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DLNA_DEVICE:
				
				if (devListDialog != null
						&& devListDialog.isShowing()) {
					dlnaServerAdapter.notifyDataSetChanged();
				}
				break;
			case DIALOG_DISMISS:
				if (playListDialog != null && playListDialog.isShowing()) {
					playListDialog.dismiss();
				}
				if (pFolderDialog != null && pFolderDialog.isShowing()) {
					pFolderDialog.dismiss();
				}
				break;
			// Closes all eight dialogs, clears the selection both here and in the application, and
			// returns to the "DEVICELIST" tab. With no break, control falls into default and ends
			// there.
			case CHANNEL_OFFLINE:
				if (dlnaMusicListDialog != null
						&& dlnaMusicListDialog.isShowing()) {
					dlnaMusicListDialog.dismiss();
				}
				if (dlnaFolderDialog != null && dlnaFolderDialog.isShowing()) {
					dlnaFolderDialog.dismiss();
				}
				if (srcDialog != null && srcDialog.isShowing()) {
					srcDialog.dismiss();
				}
				if (playListDialog != null && playListDialog.isShowing()) {
					playListDialog.dismiss();
				}
				if (devListDialog != null && devListDialog.isShowing()) {
					devListDialog.dismiss();
				}
				if (radioDialog != null && radioDialog.isShowing()) {
					radioDialog.dismiss();
				}
				if (pFolderDialog != null && pFolderDialog.isShowing()) {
					pFolderDialog.dismiss();
				}
				if(Treble_BassDialog != null && Treble_BassDialog.isShowing())
				{
				Treble_BassDialog.dismiss();
				}
				
				chaModelList.clear();
				MRMApplication.app.chanCheckedIDList.clear();
				MRMTabbarActivity.tabHost.setCurrentTabByTag("DEVICELIST");
			default:
				break;
			// The playlist takes the music list carried in msg.obj. The open folder dialog is
			// rebuilt for the current level: level 1 gives folder names plus root songs, or on
			// DM838 the songs of the channel container at containerIndexInRoot, and level 2 gives
			// the named songs of the chosen folder.
			case UPDATE_MUSICLIST://更新播放列表（专辑 歌曲）		
				if (playListDialog.isShowing()
						&& MRMApplication.app.mCurrentContainer != null) {
					musicListAdapter.update((List<MRMMusicEntity>) msg.obj);
				}
				if(pFolderDialog.isShowing())
				{
					if(MRMApplication.app.currentFolderIndex == 1)
					{
						List<String> name = new ArrayList<String>();
						if(MRMApplication.app.isSD)
						{
							// 非DM838设备
							if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838)
							{
							for (int i = 0; i < MRMApplication.app.sdContainerList.size(); i++)
								name.add(MRMApplication.app.sdContainerList.get(i).
									getContainerName());
							if (MRMApplication.app.sdRootContainer != null) {
								for (int i = 0; i < MRMApplication.app.sdRootContainer
										.getMusicList().size(); i++)
									name.add(((MRMMusicEntity) MRMApplication.app.sdRootContainer
											.getMusicList().get(i)).getMusicName());
							}
						}else
						{
							if (MRMApplication.app.chanCheckedIDList.size() == 1) {
								int channel_id = Integer
										.valueOf(MRMApplication.app.chanCheckedIDList
												.get(0));
								if(MRMApplication.app.findChannelByChannelID(channel_id)>=0){
								MRMChannelEntity channelList = MRMApplication.app.channelList
										.get(MRMApplication.app.findChannelByChannelID(channel_id));
										List<MRMMusicEntity> musicList = channelList.ContainerEntity
												.get(MRMApplication.app.containerIndexInRoot).getMusicList();
										for (int i = 0; i < musicList.size(); i++) {
										name.add(musicList.get(i).getMusicName());
										}
										Log.i("213", 
												"MRMApplication.app.containerIndexInRoot="
												+MRMApplication.app.containerIndexInRoot+"musicList.size"+musicList.size()+"name_size="+name.size());
							}
						}
							
						}
						musicFolderAdapter.update(name);
						}else
						{
							for (int i = 0; i < MRMApplication.app.usbContainerList
									.size(); i++)
								name.add(MRMApplication.app.usbContainerList.get(i)
										.getContainerName());
							if (MRMApplication.app.usbRootContainer != null) {
								for (int i = 0; i < MRMApplication.app.usbRootContainer
										.getMusicList().size(); i++)
									name.add(((MRMMusicEntity) MRMApplication.app.usbRootContainer
											.getMusicList().get(i)).getMusicName());
							}
							musicFolderAdapter.update(name);
						}
					} else if (MRMApplication.app.currentFolderIndex == 2) {
						List<String> name = new ArrayList<String>();
						List<MRMMusicEntity> musicList;
						if (MRMApplication.app.isSD) {
							musicList = MRMApplication.app.sdContainerList
									.get(MRMApplication.app.containerIndexInRoot)
									.getMusicList();
							if (musicList != null) {
								for (int i = 0; i < musicList.size(); i++) {
									// Songs without a name are skipped, so the rows here can be
									// fewer than the folder's music list.
									if (musicList.get(i).getMusicName() != null) {
										name.add(musicList.get(i).getMusicName());
									}
								}
								musicFolderAdapter.update(name);
							}
						} else {
							musicList = MRMApplication.app.usbContainerList
									.get(MRMApplication.app.containerIndexInRoot)
									.getMusicList();
							if (musicList != null) {
								for (int i = 0; i < musicList.size(); i++) {
									if (musicList.get(i).getMusicName() != null) {
										name.add(musicList.get(i).getMusicName());
									}
								}
								musicFolderAdapter.update(name);
							}
						}
						}
				}
				
				break;
			case SRC_LISCT_UPDATE://更新节目源列表
				if (srcDialog != null
						&& srcDialog.isShowing()) {
					// Refreshes the open source dialog with the current srcNameList.
					srcAdapter.update(MRMApplication.app.srcNameList);
				}
				break;
			case REFRESH_REMOTE_FOLDER:
				if (dlnaFolderDialog != null
						&& dlnaFolderDialog.isShowing()) {
					dlnaFolderAdapter.update(MRMApplication.app.musicFolderArray, MRMApplication.app.mCurSongsArray);
				}
				break;
			case DLNA_MUTE_CHANGE:
				muteStateShow();
				break;
			case DLNA_VOLUME_CHANGE:
				// arg1 carries the new volume for the bar.
				int volume=msg.arg1;
				seekVolume.setProgress(volume);
				break;
			case DLNA_STATE_CHANGE_REFR:
				// A DLNA state change redraws the program name, the mute icon and the play/pause
				// button together.
				programNameShow();
				muteStateShow();
				musicPlayOrPauseShow();
				break;
			}
			
		}
	};

}
