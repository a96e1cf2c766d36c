package cn.com.lanranex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import cn.com.lanranex.tools.MRMAnimComm;
import cn.com.lanranex.tools.MRMExitApp;

/**
 * Base of the app's screens: no title bar, kept in MRMExitApp, and the pending MRMAnimComm
 * transition played when the screen is left.
 */
public class MRMBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MRMExitApp.getInstance().addActivity(this);
	}

	@Override
	protected void onPause() {
		if (MRMAnimComm.inID != 0 && MRMAnimComm.outID != 0) {
			overridePendingTransition(MRMAnimComm.inID, MRMAnimComm.outID);
			MRMAnimComm.clearAnim();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MRMExitApp.getInstance().removeActivity(this);
	}
}
