/*
 * Shows the app version on the launch screen and starts the application's init thread once per
 * process. It then checks every 100 ms until that thread has ended, and only then opens the tab
 * bar with a fade and finishes.
 */
package cn.com.lanranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.upgrade.MRMXmlVersionUtil;

/**
 * Launcher: shows the version while the app's init runs (once per process), then opens the tab
 * bar, whose screens need the init's theme.
 */
public class MRMSplashActivity extends MRMBaseActivity {

	static Thread initThread = null;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		TextView versionTextView = (TextView) findViewById(R.id.tv_version_splash);
		versionTextView.setText("v" + MRMXmlVersionUtil.getVersionName(this));
		// The class lock and the static field make the init run once per process. A splash created
		// again only waits on the same thread.
		synchronized (MRMSplashActivity.class) {
			if (initThread == null) {
				initThread = MRMApplication.app.new DoForInitThread();
				initThread.start();
			}
		}
		handler.post(openTabbar);
	}

	private Runnable openTabbar = new Runnable() {
		@Override
		public void run() {
			if (initThread.isAlive()) {
				handler.postDelayed(this, 100);
				return;
			}
			startActivity(new Intent(MRMSplashActivity.this, MRMTabbarActivity.class));
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the polling, so a splash that is destroyed early never opens the tab bar.
		handler.removeCallbacks(openTabbar);
		super.onDestroy();
	}
}
