/*
 * Controls DLNA playback on the channels the user picked for one device, and keeps the buttons,
 * slider and dialogs in step with the device's reported state. onResume turns the checked channel
 * IDs into chaModelList and calls getChannelState, which queries the device and works out the
 * shared play, mute and source state. It then refreshes the views and starts ChannelThread, which
 * polls about once a second and posts messages to myHandler and myHandler2. Button clicks open
 * list dialogs through initDialog, and initListViewClick binds item clicks to whichever list views
 * exist at that moment. Playback commands go out as "cn.com.PLAY_CONTROL" broadcasts, while most
 * state lives in MRMApplication.app and MRMApplication.RequestVarSet.
 */
package cn.com.lanranex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

/**
 * onClick below works out which button was pressed from the view id, and only the views registered
 * in init and the dialog headers call it.
 */
public class MRMDLNAControlActivity extends MRMBaseActivity implements OnClickListener{

	/**
	 * Selected channels are rebuilt on every onResume from the checked IDs. The volume listener,
	 * the mute toggle, the EQ refresh and the polling thread all read them. The field is static,
	 * so each onCreate replaces it with a new empty list.
	 */
	public static List<MRMChannelEntity> chaModelList = null;

	/**
	 * Each dialog is created once in init and reused; opening a list rebuilds its content view
	 * through initDialog. DEVICE_SRC_CHANGE dismisses the open ones because their contents belong
	 * to the old source.
	 */
	public static Dialog srcDialog = null;
	public static Dialog playListDialog = null;
	public static Dialog devListDialog = null;
	public static Dialog radioDialog = null;
	public static Dialog pFolderDialog = null;						//TF卡文件列表对话框
	public static Dialog dlnaFolderDialog = null;						//DLNA文件列表对话框
	public static Dialog dlnaMusicListDialog = null;					//DLNA音乐列表对话框
	public static Dialog Treble_BassDialog = null;

	public static MRMDialogSourceAdapter srcAdapter = null;
	private static MRMDialogMp3FolderAdapter musicFolderAdapter = null;
	private static MRMDialogMp3PlayListAdapter musicListAdapter = null;
	private static MRMDialogRadioAdapter radioListAdapter = null;
	
	public static MRMDialogDlnaServerAdapter dlnaServerAdapter = null;
	private static MRMDialogDlnaFolderAdapter dlnaFolderAdapter = null;
	public static MRMDialogDlnaPlayListAdapter dlnaMusicListAdapter = null;

	/**
	 * Keyed by folder depth (MRMDialogDlnaFolderAdapter.currentFolderIndex). The folder back
	 * button reads the entry for the depth it returns to. Opening the folder dialog clears it.
	 */
	public static Map<Integer, List<MRMMusicItem>> parentItemList = new HashMap<Integer, List<MRMMusicItem>>();

	private LayoutInflater inflater = null;
	private MRMDeviceEntity deviceModel = null;

	/**
	 * Gates the folder, playlist, previous, play/pause and next buttons. It is true for a single
	 * channel, or when all selected channels report the same program source. The polling thread
	 * also reads it to decide whether to mirror the first channel's mute, volume and source.
	 */
	private boolean isSrcSame = false;
	/**
	 * Loop condition of ChannelThread. onResume sets it to true before starting the thread, and
	 * onPause clears it, so the loop ends at its next check after the current pass and its sleeps.
	 */
	private boolean isChanListener = false;
	
	private TextView activityTitle = null;
	private Button playModeBt = null;
	private TextView programName = null;
	private TextView srcName = null;

	private ImageView volumeMute = null;
	private SeekBar seekVolume = null;
	private ImageView musicPre = null;
	private ImageView musicNext = null;
	private ImageView mPlayOrPause = null;
	private ImageView playListFolder = null;
	private ImageView playListShow = null;
	private ImageView clickShowDlnaDevice = null;
	private ImageView sourceImageView = null;
	private ImageView dlna_back = null;
	
	private SeekBar seekTreble = null;
	private SeekBar seekBass = null;
	
	private TextView treble_value = null;
	private TextView bass_value = null;
	
	private TextView folderBack = null;
	
	private ListView srcListView = null;
	private ListView musicFolderListView = null;
	private ListView musicListView = null;
	private ListView dlnaFolderListView = null;
	private ListView dlnaMusicListView = null;
	private ExpandableListView radioListView = null;
	private ListView deviceListView = null;
	
	private ChannelThread chanThread = null;

	private SharedPreferences preferences = null;
	/**
	 * Writes the play mode to the "LocalData" preferences, and getChannelState reads it back as
	 * "PlayMode".
	 */
	SharedPreferences.Editor editor = null;
	
	/**
	 * When true, the polling thread waits a second on a source mismatch instead of posting
	 * DEVICE_SRC_CHANGE. It is reset to false once the last selected channel has been checked in a
	 * pass.
	 */
	private boolean isMobileOperation = false;

	/**
	 * SHOW_VIEW, DEVICE_SRC_CHANGE, SRC_NAME_CHANGE and EQ_TREBLE_BASS_CHANGE are handled by
	 * myHandler. The state, mute, volume, offline, dismiss, device, source-list, folder,
	 * music-list and program-name codes are handled by myHandler2.
	 */
	private static final int SHOW_VIEW = 2;
	public static final int UPDATE_MUSICLIST = 3;
	public static final int CHANNEL_OFFLINE = 4;
	public static final int DIALOG_DISMISS = 5;
	public static final int REFRESH_DLNA_DEVICE = 6;
	public static final int DEVICE_SRC_CHANGE = 7;
	public static final int SRC_LISCT_UPDATE = 8;
	public static final int REFRESH_REMOTE_FOLDER = 9;
	public static final int REFRESH_PROGRAM_NAME = 10;
	public static final int DLNA_STATE_CHANGE_REFR = 11;
	public static final int DLNA_MUTE_CHANGE = 12;
	public static final int DLNA_VOLUME_CHANGE = 13;
	public static final int LOAD_MORE = 14;
	public static final int SRC_NAME_CHANGE = 15;
	public static final int EQ_TREBLE_BASS_CHANGE = 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up every view. The activity is
		// published to MRMApplication.DlnaControlActivity only after init, so other code reaching
		// it finds the views already bound.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_control_activity);	
		init();
		MRMApplication.DlnaControlActivity = MRMDLNAControlActivity.this;
	}
	
	private void init() {
		// Pairs with onDestroy, which sets manual_stop_dlna back to true. Clearing programName
		// keeps a previous screen's title from showing before the first state query.
		MRMApplication.app.manual_stop_dlna = false;
		MRMApplication.app.programName = "";
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_dlnacontrol_activity);
		if (MRMApplication.themeChecked != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked.getBackground());
		}
		
		chaModelList = new ArrayList<MRMChannelEntity>();
		activityTitle = (TextView) findViewById(R.id.tv_channelname_dlnacontrol_activity);
		programName = (TextView) findViewById(R.id.tv_mName_fm_dlnacontrol_activity);
		srcName = (TextView) findViewById(R.id.tv_srcname_dlnacontrol_activity);
		volumeMute = (ImageView) findViewById(R.id.iv_mute_dlnacontrol_activity);
		seekVolume = (SeekBar) findViewById(R.id.sb_volume_dlnacontrol_activity);
		musicNext = (ImageView) findViewById(R.id.iv_next_dlnacontrol_activity);
		musicPre = (ImageView) findViewById(R.id.iv_pre_dlnacontrol_activity);
		mPlayOrPause = (ImageView) findViewById(R.id.iv_play_pause_dlnacontrol_activity);
		playListFolder = (ImageView) findViewById(R.id.iv_playlistfolder_dlnacontrol_activity);
		playListShow = (ImageView) findViewById(R.id.iv_playlist_dlnacontrol_activity);
		sourceImageView = (ImageView) findViewById(R.id.iv_source_play_activity);
		dlna_back = (ImageView) findViewById(R.id.iv_dlna_back_activity);
		playModeBt = (Button) findViewById(R.id.bt_playmode_dlnacontrol_activity);
		clickShowDlnaDevice = (ImageView) findViewById(R.id.iv_clickshowdlnadevice_dlnacontrol_activity);

		preferences = MRMDLNAControlActivity.this.getSharedPreferences(
				"LocalData", Context.MODE_PRIVATE);
		editor = preferences.edit();

		inflater = LayoutInflater.from(MRMDLNAControlActivity.this);
		// All dialogs share R.style.mydialog; their content is set only when a list is opened.
		playListDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		srcDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		devListDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		radioDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		pFolderDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		dlnaFolderDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		dlnaMusicListDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);
		Treble_BassDialog = new Dialog(MRMDLNAControlActivity.this, R.style.mydialog);

		musicPre.setOnClickListener(this);
		musicNext.setOnClickListener(this);
		mPlayOrPause.setOnClickListener(this);
		playListShow.setOnClickListener(this);
		playListFolder.setOnClickListener(this);
		playModeBt.setOnClickListener(this);
		volumeMute.setOnClickListener(this);
		programName.setOnClickListener(this);
		clickShowDlnaDevice.setOnClickListener(this);
		dlna_back.setOnClickListener(this);

		// Registered here and unregistered in onDestroy. This pairing matters, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter deviceIntentFilter = new IntentFilter("cn.com.DEVICE_CHANGE");
		registerReceiver(stateChangeReceiver, deviceIntentFilter);

		seekVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is sent only when the finger lifts: one set-volume request per selected
				// channel, all with the last progress stored. For example, dragging to 30 with
				// three channels selected sends three requests with value 30.
				for (int i = 0; i < chaModelList.size(); i++) {
					MRMRequestPackage.doForSetVolume(deviceModel, chaModelList.get(i),
							MRMApplication.RequestVarSet.setVolumeVal);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekVolume.setProgress(progress);
				// Every intermediate position is stored in RequestVarSet.setVolumeVal, so
				// onStopTrackingTouch always sends the final one.
				MRMApplication.RequestVarSet.setVolumeVal = progress;
			}
		});
		
		// At this point every list view and folderBack are still null, so nothing is bound here.
		// Each dialog calls initListViewClick again once its views exist.
		initListViewClick();
	}

	private void initListViewClick() {
		
		// Each block runs only for a view that a dialog has already inflated. Calling the method
		// again replaces the earlier listener on that view.
		if(folderBack != null) {
			folderBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Going back one level lowers the depth and hides the back button on reaching
					// the root. A depth already at 0 or below is forced to 0.
					if(MRMDialogDlnaFolderAdapter.currentFolderIndex > 0) {
						MRMDialogDlnaFolderAdapter.currentFolderIndex --;
						if(MRMDialogDlnaFolderAdapter.currentFolderIndex == 0) {
							folderBack.setVisibility(View.INVISIBLE);
						}
					}else {
						MRMDialogDlnaFolderAdapter.currentFolderIndex = 0;
						folderBack.setVisibility(View.INVISIBLE);
					}
					
					// At the root, the folder array is shown again. On deeper remote levels, the
					// stored list for the new depth is shown; for example, going back from depth 2
					// shows parentItemList.get(1). Deeper local levels are not refreshed here.
					if(MRMDialogDlnaFolderAdapter.currentFolderIndex == 0) {
						dlnaFolderAdapter.update(MRMApplication.app.musicFolderArray, null);
					} else {
						if(MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_REMOTE) {	//从DLNA服务器浏览
							dlnaFolderAdapter.update(null, parentItemList.get(MRMDialogDlnaFolderAdapter.currentFolderIndex));
						}
					}
				}
			});
		}
		
		if (deviceListView != null) {								//本地设备列表
			deviceListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {							
					// Clicking the server that is already checked does nothing. Switching servers
					// clears the play queue and resets playingSong to -1, so the old queue index
					// cannot point into the new library.
					if (!MRMApplication.app.serverDeviceArray.get(position).isChecked) {
						if (MRMApplication.app.playingSongsArray != null) {
							MRMApplication.app.playingSongsArray.clear();	//清空播放队列
						}

						MRMApplication.app.playingSong = -1;
						MRMApplication.app.curServerDevice.isChecked = false;
						MRMApplication.app.curServerDevice = MRMApplication.app.serverDeviceArray.get(position);
						// Library type follows the device: local phone storage or a remote DLNA
						// server.
						if (MRMApplication.app.curServerDevice.isLocal) {
							MRMApplication.app.libraryType = MRMConstant.LibraryType.LT_LOCAL;
						} else {
							MRMApplication.app.libraryType = MRMConstant.LibraryType.LT_REMOTE;
						}
						MRMApplication.app.curServerDevice.isChecked = true;

						dlnaServerAdapter.notifyDataSetChanged();
						devListDialog.dismiss();

						if (MRMApplication.app.curServerDevice != null) {
							if(MRMApplication.app.curServerDevice.isLocal) {	//手机本地
								// A local library is re-imported from the phone. A remote server
								// is browsed from the ContentDirectory root, which has object ID
								// "0". The browse runs asynchronously on the UPnP control point,
								// and its results arrive through MRMActionCallbackContentBrowse.
								MRMApplication.app.importLocalLibrary(false);
							} else {											//其它DLNA设备
								MRMApplication.app.playingFolderPos = -1;
								Service<?, ?> service = MRMApplication.app.curServerDevice.device
										.findService(new UDAServiceType("ContentDirectory"));
								Container rootContainer = new Container();
								rootContainer.setId("0");
								rootContainer.setTitle("Content Directory on "
										+ service.getDevice().getDisplayString());
								
								MRMApplication.app.mUpnpService	
										.getControlPoint()
										.execute(new MRMActionCallbackContentBrowse(
												false, service, rootContainer));
							}
						}

					}
				}
			});
		}
		
		if (dlnaFolderListView != null) {							//DLNA文件列表点击播放列表
			dlnaFolderListView.setOnItemClickListener(new OnItemClickListener() {	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(MRMDialogDlnaFolderAdapter.currentFolderIndex == 0) {	//根目录
						if(MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_LOCAL) {	//手机本地
							// At the local root, the clicked folder's items become mCurSongsArray
							// and also playingSongsArray, so both names refer to the same list. An
							// empty folder leaves the depth at the root.
							MRMApplication.app.mCurSongsArray = MRMApplication.app.musicFolderArray	//获得本地歌曲列表
									.get(position).musicItemArray; 
							MRMPrintLog.i("LanraNex", "本地手机播放列表数量:" + MRMApplication.app.mCurSongsArray.size());
							if(!MRMApplication.app.mCurSongsArray.isEmpty()) {
								folderBack.setVisibility(View.VISIBLE);
								MRMDialogDlnaFolderAdapter.currentFolderIndex ++;
								dlnaFolderAdapter.update(null, MRMApplication.app.mCurSongsArray);	
								
								MRMApplication.app.playingSongsArray = MRMApplication.app.mCurSongsArray;	//本地歌曲列表放入正在播放队列中
							}
						} 
						else if(MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_REMOTE) {	//DLNA服务器	
							//文件夹列表切换到下一级
							folderBack.setVisibility(View.VISIBLE);
							// At the remote root, the depth is raised before the folder is
							// browsed. The browse is asynchronous, so the update at 348 shows
							// mCurSongsArray as it stands right after the request is sent.
							// REFRESH_REMOTE_FOLDER later refreshes the list while the dialog is
							// showing.
							MRMDialogDlnaFolderAdapter.currentFolderIndex ++;
							MRMApplication.app.mCurMusicFolder 
									= MRMApplication.app.musicFolderArray.get(position);
							
							if (MRMApplication.app.mCurMusicFolder.service != null
									&& MRMApplication.app.mCurMusicFolder.container != null) {
								MRMApplication.app.mUpnpService	//获得DLNA服务器播放列表中的歌曲
										.getControlPoint()
										.execute(new MRMActionCallbackContentBrowse(true, 
												MRMApplication.app.mCurMusicFolder.service,                     
												MRMApplication.app.mCurMusicFolder.container));
								MRMPrintLog.i("LanraNex", "浏览远程设备根目录：" + MRMApplication.app.mCurSongsArray.size());
								dlnaFolderAdapter.update(null, 
										MRMApplication.app.mCurSongsArray);
							}
						}
					}
					else {														//非根目录
						if(MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_LOCAL) {				//手机播放本地歌曲
							// Below the root, a local item is played straight from its list
							// position and the dialog closes.
							selectPlayingSongArrayAtIndex(position);
							dlnaFolderDialog.dismiss();	
						} else if(MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_REMOTE) {		//手机播放DLNA歌曲
							// Positions outside mCurSongsArray are ignored.
							if(position < MRMApplication.app.mCurSongsArray.size()) {
								MRMApplication.app.mCurMusicItem 
										= MRMApplication.app.mCurSongsArray.get(position);
								
								if(!MRMApplication.app.mCurMusicItem.isFolder) {		//播放列表中选取播放
									// The queue is rebuilt from the non-folder entries only, so
									// queue indices can differ from list positions. For example,
									// in [folderA, song1, song2], clicking position 2 builds the
									// queue [song1, song2], and the search below finds k = 1.
									MRMApplication.app.playingSongsArray.clear();	
									for (int i = 0; i < MRMApplication.app.mCurSongsArray.size(); i++) { //mCurSongsArray此时为当前DLNA歌曲列表
										if (!MRMApplication.app.mCurSongsArray.get(i).isFolder) {
											MRMApplication.app.playingSongsArray.add(
													MRMApplication.app.mCurSongsArray.get(i));	//将当前DLNA歌曲列表放入正在播放列表中
										}
									}
									
									int j = 0;
									for (int k = 0; k < MRMApplication.app.playingSongsArray.size(); k++) { //求取播放队列中要播放歌曲的位置
										if (MRMApplication.app.playingSongsArray
												.get(k).equals(MRMApplication.app.mCurSongsArray.get(position))) {
											MRMApplication.app.playingSong = k;
											break;
										} else {
											if (j == MRMApplication.app.playingSongsArray
													.size() - 1) {
												MRMApplication.app.playingSong = -1;
											}
										}
									}
									// selectPlayingSongArrayAtIndex sets playingSong to the list
									// position; the queue index found above is kept instead.
									int queueIndex = MRMApplication.app.playingSong;
									selectPlayingSongArrayAtIndex(position);
									MRMApplication.app.playingSong = queueIndex;
									dlnaFolderDialog.dismiss();
								} else {											//播放列表中的文件夹操作
									// A folder inside a remote list is browsed one level deeper
									// using that item's own service and container.
									MRMDialogDlnaFolderAdapter.currentFolderIndex ++;
									MRMApplication.app.mUpnpService
											.getControlPoint()
											.execute(new MRMActionCallbackContentBrowse(
													true,
													MRMApplication.app.mCurMusicItem.service,
													(Container)MRMApplication.app.mCurMusicItem.content));
									MRMPrintLog.i("LanraNex", "浏览远程设备子目录：" + MRMApplication.app.mCurSongsArray.size());
									dlnaFolderAdapter.update(null, MRMApplication.app.mCurSongsArray);
								}
							}
						}
					}
				}

			});
		}
		
		if (dlnaMusicListView != null) {									//点击DLNA音乐列表
			dlnaMusicListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicking a song other than the one playing starts it. Clicking the playing
					// song sends a play/pause toggle instead. The adapter is refreshed and the
					// dialog closed in both cases.
					if (MRMApplication.app.playingSong != position) {
						selectPlayingSongArrayAtIndex(position);
						dlnaMusicListAdapter.notifyDataSetChanged();
						dlnaMusicListDialog.dismiss();
					} else {
						Intent intent = new Intent("cn.com.PLAY_CONTROL");
						intent.putExtra("current_oper", "play_or_pause");
						sendBroadcast(intent);
						dlnaMusicListAdapter.notifyDataSetChanged();
						dlnaMusicListDialog.dismiss();
					}
				}
			});
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;

		// Runs only when at least one channel is checked and a device exists; otherwise no state
		// is queried and no polling thread is started.
		if (MRMApplication.app.chanCheckedIDList.size() > 0
				&& !MRMApplication.app.deviceList.isEmpty()) {
			isSrcSame = false;
			deviceModel = MRMApplication.app.deviceList
					.get(MRMApplication.app.deviceCheckedIndex);
			chaModelList.clear();
			
			// Checked IDs are stored as strings and parsed to int for matching, and a non-numeric
			// entry makes parseInt throw NumberFormatException. IDs with no matching channel are
			// skipped, so chaModelList can end up shorter than the ID list.
			for (int i = 0; i < MRMApplication.app.chanCheckedIDList.size(); i++) {		//根据点击的channel ID选出chaModelList
				for (int j = 0; j < MRMApplication.app.channelList.size(); j++) {
					if (MRMApplication.app.channelList.get(j).getChannelID() == Integer
							.parseInt(MRMApplication.app.chanCheckedIDList.get(i))) {
						chaModelList.add(MRMApplication.app.channelList.get(j));
						break;
					}
				}
			}
			
			// getChannelState must run first, because it sets the RequestVarSet fields and
			// programName that the show methods after it read.
			getChannelState();											//查询各项状态	
			musicPlayOrPauseShow();										//Play or Pause按钮图片显示
			srcNameShow();												//源名称显示
			programNameShow();											//节目名称显示
			muteStateShow();											//静音状态显示
			playModeShow();												//播放模式显示
			isShowDLNADevice();											//DLNA设备列表显示
			showFolderListButton();										//DLNA文件列表显示
			isChanListener = true;										//轮询所选房间的状态，直到onPause
			chanThread = new ChannelThread();
			chanThread.start();
		}
	}

	/*
	 * 取得当前各个状态
	 */
	public void getChannelState() {
		// Nothing happens with no channels. The branch is chosen by the size of the checked-ID
		// list, not by chaModelList.
		if (chaModelList.size() >= 1) {
			if (MRMApplication.app.chanCheckedIDList.size() != 1) {
				isSrcSame = true;
				boolean playStateSame = true;			//当前各个channel的状态(播放/暂停)是否一致
				boolean muteStateSame = true;

				// With several channels, the slider shows the first channel's volume.
				seekVolume.setProgress(chaModelList.get(0).getVolume());

				StringBuffer channelName = new StringBuffer();

				for (int i = 0; i < chaModelList.size(); i++) {			//查询记录中当前各处于选定的目标的状态
					MRMChannelEntity channelModel = chaModelList.get(i);

					channelName.append(channelModel.getChannelName() + ",");

					MRMRequestPackage.queryPlayState(deviceModel, 			//查询播放状态
							chaModelList.get(i));

					// Each channel's play state is copied from RequestVarSet.setPlayState right
					// after its query request is issued.
					channelModel
							.setPlayState(MRMApplication.RequestVarSet.setPlayState);

					// Only neighbouring channels are compared, and one difference clears the
					// matching flag. For example, play states P, P, S give playStateSame = false.
					if (i > 0) {
						if (chaModelList.get(i).getPlayState() != chaModelList
								.get(i - 1).getPlayState()) {
							playStateSame = false;
						}

						if (!chaModelList
								.get(i)
								.getProgramSrc()
								.equalsIgnoreCase(
										chaModelList.get(i - 1)
												.getProgramSrc())) {
							isSrcSame = false;
						}

						if (chaModelList.get(i).getMuteState() != chaModelList
								.get(i - 1).getMuteState()) {
							muteStateSame = false;
						}

					}
				}

				if (playStateSame) {
					MRMApplication.RequestVarSet.setPlayState = chaModelList.get(0)	//播放状态
							.getPlayState();
	
				} else {
					// Mixed play states are shown as playing.
					MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
				}

				if (isSrcSame) {
					MRMApplication.RequestVarSet.setSrcChecked = chaModelList
							.get(0).getProgramSrcID();
					MRMApplication.app.srcCheckedName = chaModelList.get(0)
					.getProgramSrc();
					MRMApplication.app.srcCheckedID =  chaModelList
							.get(0).getProgramSrcID();

					MRMRequestPackage.queryForCurrentProgram(deviceModel,
							chaModelList.get(0));
					
					// On the DM838 model, previous and next are hidden for net radio, net music
					// and AUX sources.
					if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
						if ((MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_NETRADIO)
								|| (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_NETMUSIC)
								|| (MRMApplication.RequestVarSet.setSrcChecked == MRMProtocal.ProgramSource.PROGRAM_AUX)) {
							musicNext.setVisibility(View.INVISIBLE);
							musicPre.setVisibility(View.INVISIBLE);
						} else {
							musicNext.setVisibility(View.VISIBLE);
							musicPre.setVisibility(View.VISIBLE);
						}
					} else {
						musicNext.setVisibility(View.VISIBLE);
						musicPre.setVisibility(View.VISIBLE);
					}
				} else {
					// Differing sources clear the selected source and the program name and hide
					// previous and next. isSrcSame is now false, so the play buttons only show a
					// toast.
					MRMApplication.RequestVarSet.setSrcChecked = MRMProtocal.ProgramSource.PROGRAM_NONE;
					MRMApplication.app.srcCheckedName = "";	
					MRMApplication.app.srcCheckedID = MRMProtocal.ProgramSource.PROGRAM_NONE;	
					MRMApplication.app.programName = "";
					musicNext.setVisibility(View.INVISIBLE);
					musicPre.setVisibility(View.INVISIBLE);
				}

				if (muteStateSame) {
					MRMApplication.RequestVarSet.setMuteState = chaModelList
							.get(0).getMuteState() ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;
				} else {
					// Mixed mute states are shown as not muted.
					MRMApplication.RequestVarSet.setMuteState = MRMProtocal.MuteStatus.notMute;
				}

				// Removes the trailing comma, so "Living,Kitchen," becomes "Living,Kitchen". There
				// is always at least one name, because this branch needs a non-empty chaModelList.
				channelName.deleteCharAt(channelName.length() - 1);

				activityTitle.setText(channelName);

			} else {	//点击一个目标的控制状态
				isSrcSame = true;

				MRMChannelEntity channelModel = chaModelList.get(0);

				activityTitle.setText("DLNA");
				seekVolume.setProgress(channelModel.getVolume());

				MRMRequestPackage.queryPlayState(deviceModel,
						chaModelList.get(0));
				
				MRMApplication.app.srcCheckedName = channelModel.getProgramSrc();
				MRMApplication.app.srcCheckedID =  channelModel.getProgramSrcID();	
				MRMApplication.RequestVarSet.setSrcChecked = channelModel
						.getProgramSrcID();
				MRMApplication.RequestVarSet.setMuteState = channelModel
						.getMuteState() ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;

				MRMPrintLog.i("LanraNex", "MRMApplication.app.RequestVarSet.setSrcChecked"
						+ MRMApplication.RequestVarSet.setSrcChecked);

					musicNext.setVisibility(View.VISIBLE);
					musicPre.setVisibility(View.VISIBLE);
				
			}

			// A play mode that was never saved defaults to list cycle.
			MRMApplication.app.currentPlayMode = preferences
					.getInt("PlayMode", MRMProtocal.PlayMode.PLAY_LIST_CYCLE);

				MRMApplication.app.curServerDevice = (MRMServerDevice)MRMApplication.app.getCurrentDeviceObject(true);
				MRMApplication.app.curPlayerDevice = (MRMPlayerDevice)MRMApplication.app.getCurrentDeviceObject(false);
			
			if(MRMApplication.app.curPlayerDevice != null) {
					// The DLNA player's transport state overrides the queried play state. When
					// playing, the title is taken from the queue only if playingSong is a valid
					// index; for example, playingSong 3 with a 2-item queue leaves programName
					// unchanged.
					if(MRMApplication.app.curPlayerDevice.transportState == MRMPlayerDevice.TransState.TS_PLAYING) {
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
						
						if(MRMApplication.app.playingSong != -1) {		//已经选择了歌曲
							if (!MRMApplication.app.playingSongsArray.isEmpty()
									&& MRMApplication.app.playingSong < MRMApplication.app
											.playingSongsArray.size()) {
								MRMApplication.app.programName = MRMApplication.app.playingSongsArray
										.get(MRMApplication.app.playingSong).title;		//show name of that playing song
							}
						}
					} else {
						MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PAUSE;
					}
			}
			
			if (MRMApplication.app.curServerDevice != null) {
				// The media library is refreshed the same way as when a server is picked in the
				// device dialog.
				if(MRMApplication.app.curServerDevice.isLocal) {			//刷新当前媒体服务器列表
					MRMApplication.app.importLocalLibrary(true);
				} else {
					Service<?, ?> service = MRMApplication.app.curServerDevice.device
							.findService(new UDAServiceType("ContentDirectory"));
					Container rootContainer = new Container();
					rootContainer.setId("0");
					rootContainer.setTitle("Content Directory on "
							+ service.getDevice().getDisplayString());

					MRMApplication.app.mUpnpService
							.getControlPoint()
							.execute(
									new MRMActionCallbackContentBrowse(false, service,
											rootContainer));
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the polling loop at its next check. Clearing chanThread only drops the reference,
		// and the thread keeps running until it sees the flag.
		isChanListener = false;
		chanThread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateChangeReceiver);
		MRMApplication.DlnaControlActivity = null;
		
		// Set before stopPlayingSong runs. init sets it back to false.
		MRMApplication.app.manual_stop_dlna = true;
		if(MRMApplication.app.curPlayerDevice != null) {
			MRMApplication.app.stopPlayingSong(MRMApplication.app.curPlayerDevice);
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dlna_back_activity:
			this.finish();
			break;
		case R.id.iv_clickshowdlnadevice_dlnacontrol_activity:		////DLNA设备列表
			// A new server adapter is built every time the device dialog opens.
			dlnaServerAdapter = new MRMDialogDlnaServerAdapter(this);

			LinearLayout layoutDlna = (LinearLayout) inflater.inflate(
					R.layout.dialog_dms, null);

			TextView diaTitleDlna = (TextView) layoutDlna
					.findViewById(R.id.dlna_server_title_tv);
			deviceListView = (ListView) layoutDlna
					.findViewById(R.id.dlna_server_dialog_lv);

			deviceListView.setAdapter(dlnaServerAdapter);
			
			// Must come after deviceListView is assigned, so the server-switch listener binds to
			// this dialog's list.
			initListViewClick();

			diaTitleDlna.setText(getResources().getString(R.string.library));

			// The dialog is 75% of the display width and 300 dip tall.
			initDialog(devListDialog, layoutDlna, 0.75f, 300);

			break;

		case R.id.iv_mute_dlnacontrol_activity:
			// The icon's tag records the current mute state (muteStateShow sets it), so a tag of
			// volume_mute means the channels are muted and the click unmutes them. Each selected
			// channel gets the new state, and then the icon is redrawn.
			if (Integer.valueOf(R.drawable.volume_mute).equals(v.getTag())) {
				MRMApplication.RequestVarSet.setMuteState = MRMProtocal.MuteStatus.notMute;
			} else {
				MRMApplication.RequestVarSet.setMuteState = MRMProtocal.MuteStatus.isMute;
			}

			for (int i = 0; i < chaModelList.size(); i++) {
				MRMRequestPackage.doForSetMute(deviceModel, chaModelList.get(i),
						MRMApplication.RequestVarSet.setMuteState);
			}

			muteStateShow();

			break;

		case R.id.bt_playmode_dlnacontrol_activity:
			// Modes are 1-based: the toast and drawable arrays are indexed by mode - 1. Going past
			// PLAY_RANDOM wraps to PLAY_ONLY_ONE. The result is stored with commit, which writes
			// synchronously.
			MRMApplication.app.currentPlayMode++;

			if (MRMApplication.app.currentPlayMode > MRMProtocal.PlayMode.PLAY_RANDOM) {
				MRMApplication.app.currentPlayMode = MRMProtocal.PlayMode.PLAY_ONLY_ONE;
			}
			Toast.makeText(
					MRMDLNAControlActivity.this,
					MRMConstant.playModeString[MRMApplication.app.currentPlayMode - 1],
					Toast.LENGTH_SHORT).show();
			editor.putInt("PlayMode", MRMApplication.app.currentPlayMode);
			editor.commit();

			playModeShow();

			break;

		case R.id.iv_playlistfolder_dlnacontrol_activity:			// 文件列表点击
			if (isSrcSame) {

					// Opening the folder dialog clears the stored parent lists and hides back,
					// because the dialog starts from the folder array.
					parentItemList.clear();
					
					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.dialog_folder, null);

					TextView diaTitle = (TextView) layout
							.findViewById(R.id.tv_title_music_folder_list);

					diaTitle.setText(getResources()
							.getString(R.string.play_list));

					folderBack = (TextView)layout.findViewById(R.id.tv_return_music_folder_list);
					folderBack.setVisibility(View.INVISIBLE);
					
					dlnaFolderAdapter = new MRMDialogDlnaFolderAdapter(
							this, MRMApplication.app.musicFolderArray);
					dlnaFolderListView = (ListView) layout
							.findViewById(R.id.lv_music_folder_list);

					dlnaFolderListView.setAdapter(dlnaFolderAdapter);
					
					initDialog(dlnaFolderDialog, layout, 0.75f, 300);

					// Called after folderBack and dlnaFolderListView are assigned, so the back and
					// item listeners bind to this dialog.
					initListViewClick();
			} else {
				Toast.makeText(MRMDLNAControlActivity.this,
						R.string.check_same_src, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_playlist_dlnacontrol_activity:					// 播放列表点击

			if (isSrcSame) {

					LinearLayout layout = (LinearLayout) inflater.inflate(
							R.layout.dialog_playlist, null);

					TextView diaTitle = (TextView) layout
							.findViewById(R.id.tv_title_music_list);

					diaTitle.setText(getResources()
							.getString(R.string.play_list));

					// When folders exist, the first folder's items become both the current list
					// and the play queue. The adapter shows the queue and scrolls to the playing
					// song.
					if (MRMApplication.app.musicFolderArray.size() > 0) {
						MRMApplication.app.mCurSongsArray = MRMApplication.app.musicFolderArray.get(0).musicItemArray;
						MRMApplication.app.playingSongsArray = MRMApplication.app.mCurSongsArray;
					}
					dlnaMusicListAdapter= new MRMDialogDlnaPlayListAdapter(this,
							MRMApplication.app.playingSongsArray);
					dlnaMusicListView = (ListView) layout
							.findViewById(R.id.lv_music_list);

					dlnaMusicListView.setAdapter(dlnaMusicListAdapter);

					initDialog(dlnaMusicListDialog, layout, 0.75f, 300);

					if (MRMApplication.app.playingSong != -1) {
						dlnaMusicListView
								.setSelection(MRMApplication.app.playingSong);
					}

					initListViewClick();
			} else {
				Toast.makeText(MRMDLNAControlActivity.this,
						R.string.check_same_src, Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.iv_pre_dlnacontrol_activity:
			if (isSrcSame) {
				Intent intent = new Intent("cn.com.PLAY_CONTROL");
				intent.putExtra("current_oper", "play_pre_song");
				sendBroadcast(intent);
				
				// The broadcast is delivered asynchronously, so this redraws programName as it
				// stood before the song changed.
				programNameShow();
			} else {
				Toast.makeText(MRMDLNAControlActivity.this,
						R.string.check_same_src, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_play_pause_dlnacontrol_activity:
			if (isSrcSame) {
				Intent intent = new Intent("cn.com.PLAY_CONTROL");
				intent.putExtra("current_oper", "play_or_pause");
				sendBroadcast(intent);
			} else {
				Toast.makeText(MRMDLNAControlActivity.this,
						R.string.check_same_src, Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.iv_next_dlnacontrol_activity:
			if (isSrcSame) {
				Intent intent = new Intent("cn.com.PLAY_CONTROL");
				intent.putExtra("current_oper", "play_next_song");
				sendBroadcast(intent);
				
				programNameShow();
			} else {
				Toast.makeText(MRMDLNAControlActivity.this,
						R.string.check_same_src, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so its cases run on the
	 * UI thread even when ChannelThread posts to it.
	 */
	@SuppressLint("HandlerLeak") public Handler myHandler = new Handler() {
		@Override
		@SuppressLint("UseSparseArrays") public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_VIEW:
				muteStateShow();
				srcNameShow();
				break;

			case DEVICE_SRC_CHANGE:

				// After a source change, open dialogs are dismissed and the same query and refresh
				// sequence as onResume runs again, without starting another thread.
				if (dlnaMusicListDialog != null && dlnaMusicListDialog.isShowing()) {
					dlnaMusicListDialog.dismiss();
				}
				
				if(dlnaFolderDialog != null && dlnaFolderDialog.isShowing()) {
					dlnaFolderDialog.dismiss();
				}
				
				if(playListDialog != null && playListDialog.isShowing()) {
					playListDialog.dismiss();
				}

				if (devListDialog != null && devListDialog.isShowing()) {
					devListDialog.dismiss();
				}
				
				if(radioDialog != null && radioDialog.isShowing()) {
					radioDialog.dismiss();
				}
				
				if(pFolderDialog != null && pFolderDialog.isShowing()) {
					pFolderDialog.dismiss();
				}
				
				getChannelState();
				musicPlayOrPauseShow();								//Play or Pause 显示
				srcNameShow();
				programNameShow();
				muteStateShow();
				playModeShow();
				isShowDLNADevice();									//DLNA 设备列表
				showFolderListButton();								//文件列表显示
				break;

			case SRC_NAME_CHANGE:
				Log.i("LanraNex", "Update programName2");
				programNameShow();
				break;

			case EQ_TREBLE_BASS_CHANGE:
				if(Treble_BassDialog != null && Treble_BassDialog.isShowing()) {
					// Device tone levels are offset by one on the slider and by 11 on the label,
					// with a "+" only for positive values. For example, level 14 gives slider 13
					// and "+3dB", 11 gives "0dB", and 8 gives "-3dB".
					seekTreble.setProgress(chaModelList.get(0).getHighPitch()-1);
					seekBass.setProgress(chaModelList.get(0).getBass()-1);
					treble_value.setText(chaModelList.get(0).getHighPitch() - 11 > 0 ? "+"+(chaModelList.get(0).getHighPitch() - 11) 
																					+ "dB" : (chaModelList.get(0).getHighPitch() - 11) + "dB");
					bass_value.setText(chaModelList.get(0).getBass() - 11 > 0 ? "+" + (chaModelList.get(0).getBass() - 11) 
																			+ "dB" : (chaModelList.get(0).getBass() - 11) + "dB");
				}
				break;
			}
		}
	};

	/**
	 * Receives most state-refresh codes, as well as CHANNEL_OFFLINE, which closes the screen
	 * through the globally published activity reference.
	 */
	@SuppressLint("HandlerLeak") public Handler myHandler2 = new Handler() {
		@Override
		@SuppressLint("HandlerLeak") public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case DLNA_STATE_CHANGE_REFR:								//刷新播放状态
				programNameShow();
				muteStateShow();
				musicPlayOrPauseShow();
				break;

			case DLNA_MUTE_CHANGE:
				muteStateShow();
				break;

			case DLNA_VOLUME_CHANGE:
				// The new volume arrives in arg1.
				int volume = msg.arg1;
				seekVolume.setProgress(volume);
				break;
			
			case CHANNEL_OFFLINE:										//退出
				MRMApplication.DlnaControlActivity.finish();
				break;
			case DIALOG_DISMISS:
				if (playListDialog != null && playListDialog.isShowing()) {
					playListDialog.dismiss();
				}
				if(pFolderDialog != null && pFolderDialog.isShowing()) {
					pFolderDialog.dismiss();
				}
				break;

			case REFRESH_DLNA_DEVICE:				//设备列表刷新
				// The server list is redrawn only while its dialog is showing, so no adapter work
				// happens while it is closed.
				if (devListDialog != null && devListDialog.isShowing()) {	//仅当设备列表对话框展开时刷新
					dlnaServerAdapter.notifyDataSetChanged();
				}
				break;

			case SRC_LISCT_UPDATE:
				if ((srcDialog != null) && srcDialog.isShowing()) {
					srcAdapter.update(MRMApplication.app.srcNameList);
				}
				break;
				
			case REFRESH_REMOTE_FOLDER:		//远端状态变化时刷新远端列表
				if(dlnaFolderDialog != null && dlnaFolderDialog.isShowing()) {
					dlnaFolderAdapter.update(MRMApplication.app.musicFolderArray, MRMApplication.app.mCurSongsArray);
				}
				break;
				
			case UPDATE_MUSICLIST:
				// Both dialogs were created in init, so isShowing is safe to call here. The song
				// list is replaced with the List carried in msg.obj.
				if((playListDialog.isShowing()) && MRMApplication.app.mCurrentContainer != null)
					{
						musicListAdapter.update((List) msg.obj);
				}
	
				if(pFolderDialog.isShowing()) {
					// At depth 1, the folder dialog lists container names followed by the names of
					// songs in the root container, for either the TF card or USB.
					if (MRMApplication.app.currentFolderIndex == 1) {
						List<String> name = new ArrayList<String>();
						
						if (MRMApplication.app.isSD == true) {
							if(MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
								for (int i = 0; i < MRMApplication.app.sdContainerList.size(); i++) {
									name.add(MRMApplication.app.sdContainerList
											.get(i).getContainerName());
								}
								
								if(MRMApplication.app.sdRootContainer != null) {
									for(int i = 0;i < MRMApplication.app.sdRootContainer.getMusicList().size();i++) {
										name.add(MRMApplication.app.sdRootContainer.getMusicList().get(i).getMusicName());
									}
								}
							} else {	
								// On the DM838 model, the TF card list is built only for a single
								// selected channel, from that channel's container at
								// containerIndexInRoot. A negative lookup result means the channel
								// is gone, and the name list stays empty.
								if(MRMApplication.app.chanCheckedIDList.size() == 1) {
									int channel_id = Integer.valueOf(MRMApplication.app.chanCheckedIDList.get(0));
									if(MRMApplication.app.findChannelByChannelID(channel_id) >= 0) {
										List<MRMMusicEntity> musicList = MRMApplication.app.channelList.get(MRMApplication.app.findChannelByChannelID(channel_id))
																	.ContainerEntity.get(MRMApplication.app.containerIndexInRoot).getMusicList();
										for(int i = 0; i < musicList.size();i++) {
											name.add(musicList.get(i).getMusicName());
										}
										Log.i("213", "MRMApplication.app.containerIndexInRoot="+MRMApplication.app.containerIndexInRoot+ "musicList.size" + musicList.size()+"name_size="+name.size());
									}
								}
							}
	
							musicFolderAdapter.update(name);
						} else {
							for (int i = 0; i < MRMApplication.app.usbContainerList
									.size(); i++) {
								name.add(MRMApplication.app.usbContainerList.get(i)
										.getContainerName());
							}
							
							if(MRMApplication.app.usbRootContainer != null) {
								for(int i = 0;i < MRMApplication.app.usbRootContainer.getMusicList().size();i++) {
									name.add(MRMApplication.app.usbRootContainer.getMusicList().get(i).getMusicName());
								}
							}
	
							musicFolderAdapter.update(name);	//修改文件列表内容
						}
					} else if(MRMApplication.app.currentFolderIndex == 2) {	//当前在TF卡或者USB的文件夹下
						// At depth 2, the dialog lists the songs of the container at
						// containerIndexInRoot on the current medium.
						List<String> name = new ArrayList<String>();
						if (MRMApplication.app.isSD == true) {	//在TF卡中
								
							List<MRMMusicEntity> musicList 
								= MRMApplication.app.sdContainerList.get(MRMApplication.app.containerIndexInRoot).getMusicList();
							for(int i = 0; i < musicList.size();i++) {
								name.add(musicList.get(i).getMusicName());
							}
							musicFolderAdapter.update(name);
						} else {	//在USB中
							List<MRMMusicEntity> musicList 
								= MRMApplication.app.usbContainerList.get(MRMApplication.app.containerIndexInRoot).getMusicList();
							for(int i = 0; i < musicList.size();i++) {
								name.add(musicList.get(i).getMusicName());
							}
							musicFolderAdapter.update(name);
						}
					}
				}
				break;
				
			case REFRESH_PROGRAM_NAME:		//刷新节目名称
				programNameShow();
				break;
			}
		}

	};

	/**
	 * Each pass does four things. It reports offline when the app has no channels. It checks each
	 * selected channel against the app's channel list for a source change or disappearance. It
	 * then checks power and mirrors the first channel's state. Finally it sleeps, so a pass with n
	 * channels takes about 1000 + 20·n ms.
	 */
	public class ChannelThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (isChanListener) {
				if (MRMApplication.app.channelList.isEmpty()) {
					Message msg = Message.obtain();
					msg.what = CHANNEL_OFFLINE;
					myHandler2.sendMessage(msg);
				}

				for (int i = 0; i < chaModelList.size(); i++) {
					for (int j = 0; j < MRMApplication.app.channelList.size(); j++) {
						// Channels are matched with equals. The else-if fires only when the last
						// entry is reached without a match, that is, when the selected channel has
						// left the list. For example, with three channels listed, it posts
						// CHANNEL_OFFLINE at j = 2.
						if (MRMApplication.app.channelList.get(j).equals(
								chaModelList.get(i))) {
							if (MRMApplication.app.channelList.get(j)
									.getProgramSrcID() != MRMApplication.RequestVarSet.setSrcChecked) {
								if (isMobileOperation) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									Message msg = Message.obtain();
									msg.what = DEVICE_SRC_CHANGE;
									myHandler.sendMessage(msg);
								}

							}
							if (i == chaModelList.size() - 1) {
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
					// A powered-off channel posts CHANNEL_OFFLINE, and several can be posted in
					// one pass, each of which calls finish.
					if (!chaModelList.get(i).isPowerOn()) {
						Message msg = Message.obtain();
						msg.what = CHANNEL_OFFLINE;
						myHandler2.sendMessage(msg);
					} else {
						if (isSrcSame) {
							// With a shared source, the first channel's mute, volume and source
							// are mirrored on every pass, and SHOW_VIEW redraws the mute icon and
							// source.
							MRMApplication.RequestVarSet.setMuteState = 
									chaModelList.get(0).getMuteState() ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;
							
							seekVolume.setProgress(chaModelList.get(0).getVolume());
							
							MRMApplication.RequestVarSet.setSrcChecked = chaModelList.get(0).getProgramSrcID();
							Message msg = Message.obtain();
							msg.what = SHOW_VIEW;
							myHandler.sendMessage(msg);
						}
					}

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * Play or Pause 显示 
	 */
	/**
	 * 节目源状态改变: events for other sources are ignored. Command 37 carries play state and
	 * program name; command 38 carries the play mode, which defaults to 4.
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Events whose "src" does not match the selected source are ignored. A missing play
			// state keeps the current value, while a play-mode event without "playMode" resets the
			// mode to list cycle.
			if (intent.getIntExtra("src", -1) == MRMApplication.RequestVarSet.setSrcChecked) {
				int type = intent.getIntExtra("command", -1);
				if (type == MRMProtocal.ResOrReqCommand.CMD_SRCCHANGE_BROADCAST) {
					MRMApplication.RequestVarSet.setPlayState = intent.getIntExtra("playState",
							MRMApplication.RequestVarSet.setPlayState);
					MRMApplication.app.programName = intent.getStringExtra("programName");
					programNameShow();
					musicPlayOrPauseShow();
				} else if (type == MRMProtocal.ResOrReqCommand.CMD_PLAYMODECHANGE_RES) {
					MRMApplication.app.currentPlayMode = intent.getIntExtra("playMode", MRMProtocal.PlayMode.PLAY_LIST_CYCLE);
					playModeShow();
				}
			}
		}
	};

	public void musicPlayOrPauseShow() {
		mPlayOrPause.setVisibility(View.VISIBLE);
		// While playing, the button shows the pause icon. Its tag mirrors the image.
		if (MRMApplication.RequestVarSet.setPlayState == MRMProtocal.PlayStatus.STATUS_PALY) {
			mPlayOrPause.setTag(R.drawable.player_pause);
			mPlayOrPause.setImageResource(R.drawable.player_pause);
		} else {
			mPlayOrPause.setTag(R.drawable.player_play);
			mPlayOrPause.setImageResource(R.drawable.player_play);
		}
	}

	/*
	 *  源名称显示
	 */
	public void srcNameShow() {
		// The source name is always hidden, and the icon is always the net-music image, whatever
		// the selected source.
		srcName.setVisibility(View.INVISIBLE);
		sourceImageView.setBackgroundResource(MRMApplication.app
				.getSourceImageID(MRMProtocal.ProgramSource.PROGRAM_NETMUSIC));
	}

	/*
	 *  DMS设备列表显示
	 */
	public void isShowDLNADevice() {
		clickShowDlnaDevice.setVisibility(View.VISIBLE);
	}

	/**
	 * 文件列表显示
	 */
	public void showFolderListButton() {
		playListFolder.setVisibility(View.VISIBLE);
		playListShow.setVisibility(View.VISIBLE);
	}

	/**
	 * 节目名称显示
	 */
	public void programNameShow() {
		programName.setVisibility(View.VISIBLE);
		MRMPrintLog.i("LanraNex", "dlnacontrol显示节目名称:" + MRMApplication.app.programName);
		programName.setText(MRMApplication.app.programName);
	}

	/**
	 * 静音状态显示
	 */
	public void muteStateShow() {
		// The tag written here is what the mute button's click reads to decide which way to
		// toggle.
		if (MRMApplication.RequestVarSet.setMuteState == MRMProtocal.MuteStatus.isMute) {
			volumeMute.setImageResource(R.drawable.volume_mute);
			volumeMute.setTag(R.drawable.volume_mute);
		} else {
			volumeMute.setImageResource(R.drawable.volume1);
			volumeMute.setTag(R.drawable.volume1);
		}
		
	}

	/**
	 * 播放模式显示
	 */
	public void playModeShow() {
		playModeBt.setVisibility(View.VISIBLE);
		// An out-of-range mode is reset to list cycle before it is used as an index, so mode - 1
		// stays inside the drawable array. For example, a stored 0 becomes PLAY_LIST_CYCLE.
		if ((MRMApplication.app.currentPlayMode < MRMProtocal.PlayMode.PLAY_ONLY_ONE)
				|| (MRMApplication.app.currentPlayMode > MRMProtocal.PlayMode.PLAY_RANDOM)) {
			MRMApplication.app.currentPlayMode = MRMProtocal.PlayMode.PLAY_LIST_CYCLE;
		}
		playModeBt
				.setBackgroundResource(MRMConstant.playModeDrawable[MRMApplication.app.currentPlayMode - 1]);
	}

	/**
	 * 播放网络电台
	 */
	public void playNetRadio() {
		// Group and station indices wrap around: past the end goes to 0, and below 0 goes to the
		// last entry (for example, -1 with 5 groups becomes 4). Nothing is played when there are
		// no groups or the chosen group has no stations.
		if (!MRMApplication.app.radioTypeList.isEmpty()) {
			if (MRMApplication.app.radioGroupClick >= MRMApplication.app.radioTypeList
					.size()) {
				MRMApplication.app.radioGroupClick = 0;
			}
			if (MRMApplication.app.radioGroupClick < 0) {
				MRMApplication.app.radioGroupClick = MRMApplication.app.radioTypeList
						.size() - 1;
			}

			MRMRadioTypeEntity radioTypeEntity = MRMApplication.app.radioTypeList
					.get(MRMApplication.app.radioGroupClick);
			if (!radioTypeEntity.getRadioList().isEmpty()) {
				if (MRMApplication.app.radioChildClick >= radioTypeEntity
						.getRadioList().size()) {
					MRMApplication.app.radioChildClick = 0;
				}
				if (MRMApplication.app.radioChildClick < 0) {
					MRMApplication.app.radioChildClick = radioTypeEntity
							.getRadioList().size() - 1;
				}

				MRMRadioEntity radioEntity = radioTypeEntity.getRadioList().get(
						MRMApplication.app.radioChildClick);
				
				
				// The play request goes to the network module for the selected source, with the
				// station's address and name. The name also becomes programName.
				MRMModelEntity modelEntity = MRMApplication.app.getNetworkModuleBySrcID(MRMApplication.RequestVarSet.setSrcChecked);

				MRMApplication.app.programName = radioEntity.getName();
				
				MRMRequestPackage.playNetRadio(modelEntity.getId(), 
						radioEntity.getAddress(), radioEntity.getName());

				if (radioListAdapter != null) {
					radioListAdapter.notifyDataSetChanged();
					radioDialog.dismiss();
				}
			}
		}
	}

	//设置对话框
	private void initDialog(Dialog dialog, View view, float width, float height) {
		// show must come before the window attributes are read and the layout is set, so that the
		// 45% dim and the size apply to the shown window. Width is a fraction of the display
		// width, and height is in dip, converted to pixels.
		dialog.setCanceledOnTouchOutside(true);// 外部点击取消
		dialog.setContentView(view);
		dialog.show();

		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();

		dialog.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.dimAmount = 0.45f;

		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 设置半透明效果
		dialog.getWindow().setLayout((int) (display.getWidth() * width),
				MRMCommomMethod.dip2px(this, height));
	}

	void selectPlayingSongArrayAtIndex(int index) {	//点击音乐播放列表
			// The new player is looked up by the IP of the first channel in
			// MRMTabControlActivity.chaModelList. curPlayerDevice is set even when the lookup
			// fails, and in that case only a "preparing" toast is shown.
			MRMPlayerDevice oldPlayer = (MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
			
			MRMPlayerDevice newPlayer = MRMApplication.app.getPlayerDeviceByIP(MRMTabControlActivity.chaModelList.get(0).getDeviceIp());
			MRMApplication.app.curPlayerDevice = newPlayer;
			if (newPlayer == null) {
				Toast.makeText(MRMDLNAControlActivity.this, R.string.dlna_preparing, Toast.LENGTH_LONG)
						.show();
				
			} else {
				// changePlayer runs when there was no previous player or when the previous player
				// has the same IP as the new one.
				if(oldPlayer == null) {
					MRMApplication.app.changePlayer(oldPlayer, newPlayer);
				} else {
					if(MRMTabControlActivity.chaModelList.get(0).getDeviceIp().equals(oldPlayer.deviceIP)) {
						MRMApplication.app.changePlayer(oldPlayer, newPlayer);
					}
				}
				
				if (newPlayer != null 
						&& newPlayer.isChecked)
					{

					// Playback starts only on a checked player. index must be a position in
					// mCurSongsArray, because that song is sent in the "play_new_song" broadcast,
					// and playingSong is set to the same index, which the remote-list caller then
					// replaces with the queue index.
					if (MRMApplication.app.libraryType == MRMConstant.LibraryType.LT_LOCAL) {
						MRMApplication.app.playingFolderPos = 0;
					}

					MRMApplication.app.playingSong = index;

					Intent intent = new Intent("cn.com.PLAY_CONTROL");
					intent.putExtra("current_oper",
							"play_new_song");
					intent.putExtra("play_new_song",
							MRMApplication.app.mCurSongsArray.get(index));

					sendBroadcast(intent);
				}
			}
	}
}
