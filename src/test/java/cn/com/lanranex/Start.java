package cn.com.lanranex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.com.lanranex.activity.Phone;

/**
 * Runs the app as a phone does, under Robolectric, against the stand-ins (README, "Start"):
 * brings up the stand-in device(s) (-Dkind=host|mini) and the vendor's server, launches the
 * manifest's launcher, lets the app run for -Dseconds (20), then writes a screenshot of what
 * the screen shows to target/screen.png and prints its texts. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		TestNet.start(System.getProperty("kind", "host"));
		TestNet.startServer();
		try {
			Phone.boot();
			Activity tabbar = Phone.launch();
			Activity channels = Phone.openTab(tabbar, "DEVICELIST");
			long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
			while (System.currentTimeMillis() < end) {
				Phone.idle();
				Thread.sleep(100);
			}
			show(tabbar, channels);
		} finally {
			Phone.shutdown();
			TestNet.stopServer();
			TestNet.stop();
		}
	}

	/**
	 * Writes target/screen.png: the tab's screen above the tab bar's three tabs (Robolectric's
	 * TabHost keeps the tabs aside, so they are drawn here as a phone's TabWidget would).
	 */
	private static void show(Activity tabbar, Activity tab) throws Exception {
		View screen = tab.getWindow().getDecorView();
		TabHost tabHost = ((TabActivity) tabbar).getTabHost();
		String[] tags = {"DEVICELIST", "PLAYCONTROL", "APPSET"};
		int tabHeight = screen.getHeight() / 8, tabWidth = screen.getWidth() / tags.length;
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight() + tabHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		List<String> texts = new ArrayList<String>(Phone.texts(screen));
		for (int i = 0; i < tags.length; i++) {
			View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getIndicatorAsView();
			indicator.setSelected(tags[i].equals(tabHost.getCurrentTabTag()));
			indicator.measure(View.MeasureSpec.makeMeasureSpec(tabWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(tabHeight, View.MeasureSpec.EXACTLY));
			indicator.layout(0, 0, tabWidth, tabHeight);
			canvas.save();
			canvas.translate(i * tabWidth, screen.getHeight());
			indicator.draw(canvas);
			canvas.restore();
			texts.addAll(Phone.texts(indicator));
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen (target/screen.png): " + texts);
	}
}
