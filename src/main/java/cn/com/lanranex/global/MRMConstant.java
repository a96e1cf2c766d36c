/*
 * App-wide constants: broadcast action strings, playback operation codes, server URLs, supported
 * locales with their display names, play-mode resources, list and library type codes, and the
 * SharedPreferences file name and keys under LocalData. Several arrays are index-aligned with each
 * other or with stored values, so their order is meaningful.
 */
package cn.com.lanranex.global;

import cn.com.lanranex.R;

import java.util.Locale;

public class MRMConstant {
	
	
	public static final String BROADCAST_MSG = "cn.com.DEVICE_CHANGE";
	public static final String PLAY_CONTROL = "cn.com.PLAY_CONTROL";
	public static final String USB_IN_OUT = "cn.com.USB_IN_OUT";
	public static final String SD_CHANGED = "cn.com.SD_CHANGED";
	
	public static final int MAX_TIMEOUT = 60;  
	public static final int MAX_MUSIC_NUM = 5;

	/**
	 * Operation codes run from 0 to 7, and each value must stay distinct so receivers can tell
	 * them apart.
	 */
	public static final byte OPER_NONE = 0;
	public static final byte OPER_GET_STATE = 1;
	public static final byte OPER_STOP_TO_PLAY = 2;
	public static final byte OPER_PLAY_NEW_SONG = 3;    //不停播放歌曲，点播一首歌曲
	public static final byte OPER_PLAY_PAUSE = 4;       //播放暂停歌曲
	public static final byte OPER_SET_VOLUME = 5;       //设置音量大小
	public static final byte OPER_SET_MUTE = 6;         //设置静音
	public static final byte OPER_SET_POSITION = 7;     //设置位置

	public static final String OPER_MUTE = "oper_mute";
	
	public static final String CURRENT_OPER = "current_oper";
	
	public static final String PLAY_NEW_SONG ="play_new_song";
	public static final String PLAY_NEXT_SONG ="play_next_song";
	public static final String PLAY_PRE_SONG ="play_pre_song";
	public static final String PLAY_OR_PAUSE = "play_or_pause";
	
	public static final String LOG_TAG = "LanraNex";
	
	public static final String MINI_DM838 = "DM838";
	
	/**
	 * The vendor's server in the URLs below. LocalData.SERVER_ADDRESS can give another address:
	 * MRMCommomMethod.getServerUrl puts it in.
	 */
	public static final String SERVER_ADDRESS = "203.0.113.10:65500";
	/**
	 * Built once from the default SERVER_ADDRESS, so getServerUrl can find that text and swap in a
	 * saved address.
	 */
	public static final String RADIO_URL = "http://" + SERVER_ADDRESS + "/update/radio.xml";
	public static final String UPDATE_URL= "http://" + SERVER_ADDRESS + "/update/update.xml";
	public static final String APK_TAG = "LanraNex";
	public static final String APK_NAME = "LanraNex.apk";
	public static final String APK_URL = "http://" + SERVER_ADDRESS + "/update/LanraNex.apk";
	
	/**
	 * The order is the index saved under LocalData.LANGUAGE_CHECK: 0 simplified Chinese, 1
	 * traditional Chinese, 2 English, 3 the system default. The system default is read once, when
	 * this class initializes.
	 */
	public final static Locale[] localeLanguageExist = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
														Locale.ENGLISH, Locale.getDefault()};
    /**
     * Display names for indexes 0 to 2 of localeLanguageExist, in the same order. The
     * system-default entry has no name here.
     */
    public final static String[] LANGUAGENAME={
    	"简体中文","繁體中文","English"};
	//播放模式
	public static final int[] playModeString = {
		R.string.single_play,
		R.string.single_loop,
		R.string.order_play,
		R.string.order_loop,
		R.string.random_play
	};
	/**
	 * Parallel to playModeString: both have five entries, and the same index must name the same
	 * mode.
	 */
	public static final int[] playModeDrawable = {
		R.drawable.playmode_one_only,
		R.drawable.playmode_single_loop,
		R.drawable.playmode_order,
		R.drawable.playmode_list_loop,
		R.drawable.playmode_random
	};

	//Library类型
	public static final class LibraryType{
		public static final byte LT_NONE				= 0;
		public static final byte LT_LOCAL				= 1;
		public static final byte LT_REMOTE 				= 2;
	}
	
    // 列表类型
    public static final class PlayListType{
    	public static final byte PLT_LOCAL				= 1;
    	public static final byte PLT_REMOTE				= 2;
    	public static final byte PLT_FAVORITE 			= 3; //收藏夹
    	public static final byte PLT_RECENT 			= 4;
    	public static final byte PLT_CUSTOM				= 5;
    	public static final byte PLT_NEW_LIST			= 6;
    }
    
    public static final class LocalListName{
    	public static final String LLN_CUSTOM			= "List";
    	public static final String LLN_LOCAL			= "Music";
    	public static final String LLN_FAVORITE	 		= "Favorite";
    	public static final String LLN_RECENT 			= "Recent";
    }
    
	
	/**
	 * These strings are the stored keys, so changing any value orphans data saved under the old
	 * one.
	 */
	public static class LocalData {
		
		/**
		 * Name of the SharedPreferences file that setLanguage opens in private mode.
		 */
		public static final String LOCAL_DATA = "LocalData";
		public static final String DEFAULT_PORT = "DefaultPort";
		public static final String BROADCAST_ADDRESS = "BroadcastAddress";// 搜索设备的广播地址
		public static final String SERVER_ADDRESS = "ServerAddress";// 升级与电台服务器地址
		/**
		 * Holds an index into localeLanguageExist. When it is absent, setLanguage reads 3, the
		 * system default.
		 */
		public static final String LANGUAGE_CHECK = "LanguageChecked";//语言选择
		public static final String LS_CUR_PLAYER_UUID = "CurPlayerUUID";
		public static final String LS_PLAYER_NAME = "PlayerName";
		public static final String LS_SERVER_NAME = "ServerName";
		public static final String LS_LIST_PREFIX = "Local";
		public static final String LS_ALL_LIST = "AllList";
		public static final String LS_PLAY_MODE = "PlayMode";
		public static final String CONTOL_QUERY = "ControlQuery"; 
		public static final String THEME_SELECTED = "LelectedTheme"; 
		public static final String SELECTED_ROOM = "SelectedRooms"; 
		public static final String CURRENT_RADIO = "CurrentRadio"; 

		
	}
	
	
}
