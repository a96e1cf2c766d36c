/*
 * Settings list screen: each row opens a settings screen chosen by row position from one of two
 * class arrays, depending on the current device model. The DM838 array has no source or radio
 * screens, so positions map differently. The activity registers itself in the application while it
 * is alive and refreshes the list on every resume.
 */
package cn.com.lanranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMTabSettingsAdapter;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.tools.MRMAnimComm;
import cn.com.lanranex.tools.MRMPrintLog;

/**
 * 设置列表界面
 *
 */
public class MRMTabSettingsActivity extends MRMBaseActivity{
	
	private ListView listView = null;
	public MRMTabSettingsAdapter adapter = null;
	private Class[] toActivity;
	private Class[] toActivity_DM838;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MRMPrintLog.i("TAG22", "setCreate");
		setContentView(R.layout.tab_settings_activity);
		// Reads the tab bar's static widget, so the tab bar must have been created before this
		// screen.
		MRMTabbarActivity.tabWidget.setVisibility(View.VISIBLE);
		init();
		MRMApplication.app.SettingsActivity = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MRMApplication.app.SettingsActivity = null;
	}
	
	private void init(){
		listView = (ListView) findViewById(R.id.settings_list);
		// Rows come from the application's settingList.
		adapter = new MRMTabSettingsAdapter(this,MRMApplication.app.settingList);
		listView.setAdapter(adapter);
		// The click position indexes straight into these arrays, so the adapter's row order must
		// match them.
		toActivity = new Class[]{
			MRMSettingsDeviceActivity.class, MRMSettingsChannelActivity.class,
			MRMSettingsSourceActivity.class, MRMSettingsRadioActivity.class,
			MRMSettingsQueryActivity.class, MRMSettingsLanguageActivity.class, MRMSettingsAboutActivity.class,
			MRMSettingsThemeActivity.class};
		toActivity_DM838 = new Class[]{
				MRMSettingsDeviceActivity.class, MRMSettingsChannelActivity.class,
				MRMSettingsQueryActivity.class, MRMSettingsLanguageActivity.class, MRMSettingsAboutActivity.class,
				MRMSettingsThemeActivity.class};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// For example, position 2 opens source settings on other models but query settings
				// on DM838.
				if(MRMApplication.app.curDeviceModel!=MRMProtocal.DeciveModel.DEVICE_DM838){
					intent = new Intent(MRMTabSettingsActivity.this,toActivity[position]);
				}else{
					intent = new Intent(MRMTabSettingsActivity.this,toActivity_DM838[position]);
				}
				// The transition IDs are set before startActivity; the tab bar's onPause applies
				// them and then clears them.
				MRMAnimComm.inID = R.anim.push_left_in;
				MRMAnimComm.outID = R.anim.push_right_out;
				startActivity(intent);
			}
		});
	}
	
	/**************************************************
	 * 初始加载后动态刷新
	 **************************************************/
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so that changes made to settingList while another screen was in front
		// are shown.
		adapter.notifyDataSetChanged();
	}
	
}
