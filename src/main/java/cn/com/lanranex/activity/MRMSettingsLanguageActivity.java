/*
 * Chooses the interface language from the fixed MRMConstant.LANGUAGENAME list. Tapping a new row
 * saves its index under "LanguageChecked", applies the locale and retitles this screen at once.
 * Leaving through the return button or the back key runs handleBack. handleBack compares the
 * current index with the one seen when the screen opened; if they differ, it starts the tab bar
 * activity again.
 */
package cn.com.lanranex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.adapter.MRMSettingsLanguageAdapter;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.protocal.MRMProtocal;

public class MRMSettingsLanguageActivity extends MRMBaseActivity {
	private SharedPreferences sp;
	private Editor editor;
	private LinearLayout layout = null;
	private ListView listLanguage = null;
	private TextView returnButton;
	/**
	 * This holds the language index at the time init ran, and handleBack compares against it.
	 */
	private int oldCheckedRow = -1;

	private MRMSettingsLanguageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_language_activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MRMApplication.app.isFromSettingItem = true;
	}

	private void init() {
		oldCheckedRow = MRMApplication.languagCheckedIndex;
		sp = this.getSharedPreferences("LocalData", Context.MODE_PRIVATE);
		editor = sp.edit();
		layout = (LinearLayout) findViewById(R.id.ll_language_activity);

		if (MRMApplication.themeChecked != null) {
			layout.setBackgroundDrawable(MRMApplication.themeChecked
					.getBackground());
		}

		listLanguage = (ListView) findViewById(R.id.lv_languageall_langauge_activity);
		adapter = new MRMSettingsLanguageAdapter(this,
				MRMConstant.LANGUAGENAME);
		listLanguage.setAdapter(adapter);
		listLanguage.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != MRMApplication.languagCheckedIndex) {
					MRMApplication.languagCheckedIndex = position;
					// commit writes synchronously, so the new index is stored before the locale is
					// applied below.
					editor.putInt("LanguageChecked",
							MRMApplication.languagCheckedIndex);
					editor.commit();
					adapter.notifyDataSetChanged();
					MRMCommomMethod.setLanguage(getApplicationContext());
					// Views that are already on screen keep their text, so the title is set again
					// after the locale changes.
					TextView textView = (TextView) findViewById(R.id.tv_title_language_activity);
					textView.setText(R.string.language);
					// A mini device's sources are the app's own names: re-read them in the new
					// language. Other devices name their sources themselves.
					if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
						MRMApplication.app.handle_MiniDeviceSource();
					}

				}
			}
		});
		returnButton = (TextView) findViewById(R.id.tv_return_language_activity);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void handleBack(){
		// For example, if the screen opened with 0 and the user tapped 2 and then 0 again, the
		// indexes match and nothing is restarted.
		if(oldCheckedRow != MRMApplication.languagCheckedIndex){
			MRMCommomMethod.setLanguage(this);
			Intent intent = new Intent(this, MRMTabbarActivity.class);
			startActivity(intent);
			// This static flag is set only on this path, after the tab bar activity has been
			// started.
			MRMApplication.isFromLanguageAct = true;
		}
		finish();
	}
}
