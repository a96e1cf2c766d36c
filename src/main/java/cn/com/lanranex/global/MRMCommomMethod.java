/*
 * Static helpers grouped in one class. setLanguage turns a saved index into an entry of
 * MRMConstant.localeLanguageExist, saves what it resolves, and applies that locale to the
 * context's resources. getSetList and getThemeList fill lists held on MRMApplication.app, and
 * getSetList also refreshes the settings screen's adapter on its UI thread. The other methods are
 * independent conversions: rewriting server URLs from preferences, looking up the local IP,
 * scaling between dp and px, converting playback time text to and from seconds, taking a first
 * letter through pinyin4j, and mapping UPnP transport states to the byte codes 0 stopped, 1
 * playing, 2 paused and 3 unknown.
 */
package cn.com.lanranex.global;

import static cn.com.lanranex.global.MRMConstant.localeLanguageExist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMSettingEntity;
import cn.com.lanranex.entity.MRMThemeEntity;
import cn.com.lanranex.global.MRMConstant.LocalData;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.tools.MRMPrintLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.fourthline.cling.support.model.TransportState;

public class MRMCommomMethod {
	
    /** 多语言设置
     */
    public static void setLanguage(Context context) {
    	
		SharedPreferences sp1 = context.getSharedPreferences(LocalData.LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sp1.edit();
	
		// Index 3 is the default and selects the last entry of localeLanguageExist, the system
		// locale. The stored value must stay within 0 to 3.
		MRMApplication.languagCheckedIndex = sp1.getInt(LocalData.LANGUAGE_CHECK, 3);
		MRMApplication.languageChecked = localeLanguageExist[MRMApplication.languagCheckedIndex];
		//判断系统语言是否是MRMConstant.localeLanguageExist中的其中之一，如果不是，设置成英文
		if (MRMApplication.languagCheckedIndex == 3) {
			// Only the first three entries are compared, since index 3 is the system default
			// itself. A match saves that index, so later calls skip this block. Example: a system
			// locale of zh_TW equals TRADITIONAL_CHINESE, so 1 is saved.
			for (int i = 0; i < localeLanguageExist.length - 1; i++) {
				if (localeLanguageExist[i].equals(MRMApplication.languageChecked)) {
					MRMPrintLog.i("LanraNex","有支持的语言存在");
					MRMApplication.languagCheckedIndex = i;
					editor.putInt(LocalData.LANGUAGE_CHECK,
							MRMApplication.languagCheckedIndex);
					editor.commit();
					break;
				}
				// If the last compared entry does not match either, the code falls back to English
				// (index 2) and saves it, so a system locale of de_DE saves 2. en_US also lands
				// here, because it carries a country and Locale.ENGLISH does not. A match at this
				// entry has already broken out above.
				if (i == localeLanguageExist.length - 2) {
					if (!localeLanguageExist[i].equals(MRMApplication.languageChecked)) {
						MRMApplication.languagCheckedIndex = 2;
						MRMApplication.languageChecked = localeLanguageExist[MRMApplication.languagCheckedIndex];
						editor.putInt(LocalData.LANGUAGE_CHECK, MRMApplication.languagCheckedIndex);
						editor.commit();
					}
				}
			}
		}
		Log.i("1", "MRMApplication.languagCheckedIndex="+ MRMApplication.languagCheckedIndex);
		// The chosen locale is written into the current configuration of the resources, so string
		// lookups through this context use it.
		Configuration config = context.getResources().getConfiguration();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		config.locale = MRMApplication.languageChecked;
		context.getResources().updateConfiguration(config, dm);
	}
    /** 设置列表MRMApplication.app.settingList
     */
    public static void getSetList(){
		//更新数据最新(数据清空)
		MRMApplication.app.settingList.clear();
		
		// The list is rebuilt on each call in a fixed order. It holds eight entries, or six for
		// DM838, which leaves out source_list and network_radio.
		MRMSettingEntity setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.device);
		MRMApplication.app.settingList.add(setModel);
		
		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.room_list);
		MRMApplication.app.settingList.add(setModel);
		
		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.source_list);
		// The entry is always built but is added only when the current device is not DM838.
		if(MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838)
			MRMApplication.app.settingList.add(setModel);
		
		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.network_radio);
		if(MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838)
			MRMApplication.app.settingList.add(setModel);
		
		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.query);
		MRMApplication.app.settingList.add(setModel);
		
		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.language);
		MRMApplication.app.settingList.add(setModel);
		
		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.about);
		MRMApplication.app.settingList.add(setModel);

		setModel = new MRMSettingEntity();
		setModel.setSetNameList(R.string.theme);
		MRMApplication.app.settingList.add(setModel);

		//更新界面
		if(MRMApplication.app.SettingsActivity != null){
			// notifyDataSetChanged has to run on the UI thread. The refresh is skipped when no
			// settings screen is registered.
			MRMApplication.app.SettingsActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {		
					MRMApplication.app.SettingsActivity.adapter.notifyDataSetChanged();		
				}
			});
		}
	
	}
    
    /**
     * Appends one theme that holds the theme_bg drawable. The list is not cleared first, so each
     * call adds another entry.
     */
    public static void getThemeList(Context mContext){
		MRMThemeEntity themeModel1 = new MRMThemeEntity();
		themeModel1.setBackground(mContext.getResources().getDrawable(R.drawable.theme_bg));
		MRMApplication.app.themeList.add(themeModel1);
	}
    /**
     * A URL of the vendor's server, at the address that LocalData.SERVER_ADDRESS gives, if any.
     */
    public static String getServerUrl(String url) {
    	// When no address is saved, the default replaces itself and the URL comes back unchanged.
    	// Otherwise each occurrence of the default host:port is swapped for the saved one.
    	return url.replace(MRMConstant.SERVER_ADDRESS, MRMApplication.app.preference.getString(
    			LocalData.SERVER_ADDRESS, MRMConstant.SERVER_ADDRESS));
    }

    /**
     * 获取本机ip地址
     */
    public static InetAddress getLocalIpAddress(Context context) {
		InetAddress inetAddress = null;
    	// On SDK 7 and below, every interface is scanned and the first non-loopback address is
    	// returned, which may be IPv6.
    	if(Build.VERSION.SDK_INT <= 7){
    		try {		
	    		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	    		
		        while (en.hasMoreElements()) {  		
		        	NetworkInterface intf = en.nextElement();	        	
		        	Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
		        	
		            while (enumIpAddr.hasMoreElements()) {
		            	inetAddress = enumIpAddr.nextElement();	    	
		                if (!inetAddress.isLoopbackAddress()) {
		                	return inetAddress;
		                }
		            }
		        }
	    	} catch (SocketException ex) {
	    		ex.printStackTrace();
	    	}
    		// Reached only when no non-loopback address was found or enumeration failed, so the
    		// result is null.
    		inetAddress = null;
    	}else{
        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);     	
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            // The Wi-Fi address is an int with the first octet in the low byte, so 0x04030201
            // formats as 1.2.3.4. A value of 0 gives 0.0.0.0.
            int ipAddress = wifiinfo.getIpAddress();
           
            try {
				// If parsing throws, inetAddress stays null and null is returned.
				inetAddress = InetAddress.getByName(String.format(Locale.ENGLISH, "%d.%d.%d.%d",
							(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff)));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}      
    	}
    	
    	return inetAddress;
    }
    
    /**
     * dip单位转像素
     */
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 11dp at
        // density 1.5 is 16.5 + 0.5, which truncates to 17px.
        return (int) (dpValue * scale + 0.5f);  
    }  
      
    /**
     * px单位转dip
     */
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Same rounding in reverse: 25px at density 1.5 is 16.67 + 0.5, which truncates to 17dp.
        return (int) (pxValue / scale + 0.5f);  
    }
    
    /**
     * 时间转秒数
     */
    public static int getPositionInt(String target){
    	int seconds = 0;
    	if(target != null){
    		// Expects hours:minutes:seconds, and any fraction on the seconds is dropped.
    		// "01:02:03.500" gives 3600 + 120 + 3 = 3723. A null input gives 0, and fewer than
    		// three fields throws.
    		String[] time = target.split(":");
    		seconds = Integer.valueOf(time[0]) * 3600 + Integer.valueOf(time[1]) * 60 + (int)Float.valueOf(time[2]).floatValue();
    	}  	
    	
    	return seconds;
    }
    
    /**
     * 秒数转时间
     */
    public static String getPositionText(int target){
    	String position = null;
    	
    	// Hours appear only from 3600 seconds up: 3723 gives "01:02:03" and 125 gives "02:05".
    	if((target / 3600) >= 1)
    		position = String.format(Locale.ENGLISH, "%02d:%02d:%02d", target / 3600, (target % 3600) / 60, target % 60);
    	else
    		position = String.format(Locale.ENGLISH, "%02d:%02d", (target % 3600) / 60, target % 60);
    	   	
    	return position;
    }
    
    /**
     * 获取中英文字符首字母
     */
    public static String getAlphabet(String target) {
		// Lowercase, toneless pinyin, so a Chinese character yields a plain lowercase letter.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String[] strs = null;
		try {
			// Only the first character is converted, so target must be non-empty. For a character
			// with several readings, the first reading is used.
			strs = PinyinHelper.toHanyuPinyinStringArray(target.charAt(0),
					format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// 非汉字字符没有拼音，直接取首字符
		if (strs == null) {
			// Case is kept on this path, so "Abc" gives "A". A Chinese start such as "音乐" gives
			// "y", taken from "yin" below.
			return target.substring(0, 1);
		}
		return strs[0].substring(0, 1);

	}
    
    /**
	 * 根据传递过来的播放状态字符串，返回播放状态
	 *  0: 停止
	 *  1: 播放
	 *  2: 暂停
	 *  3: 未知
	 */
	public static byte getTransportStateByString(String strState){
		byte state = 3;
		
		// Compares against UPnP AVTransport state names, ignoring case. Any other name, such as
		// TRANSITIONING, stays 3. strState must not be null.
		if(strState.equalsIgnoreCase("PLAYING")){
			state = 1;
		}else if(strState.equalsIgnoreCase("PAUSED_PLAYBACK")){
			state = 2;
		}else if(strState.equalsIgnoreCase("STOPPED")){
			state = 0;
		}
		
		return state;
	}
	
	/**
	 * 根据TransportState返回播放状态，取值同getTransportStateByString
	 */
	public static byte getTransportStateByState(TransportState transportState){
		byte state = 3;
		
		// Compared by enum identity, so null and any other state give 3.
		if(transportState == TransportState.PLAYING){
			state = 1;
		}else if(transportState == TransportState.PAUSED_PLAYBACK){
			state = 2;
		}else if(transportState == TransportState.STOPPED){
			state = 0;
		}
		
		return state;
	}

}
