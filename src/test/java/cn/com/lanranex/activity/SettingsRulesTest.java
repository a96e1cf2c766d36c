/*
 * Checks the rename rules of the rooms and sources screens without a network. Each case sets the
 * device model, renames row 0 through the popup helper from SettingsJobsTest, and compares the
 * latest toast; when no toast is expected, it also compares the stored name. Before each test, one
 * new device entity is added and made current and themeChecked is set, because the screens are
 * built directly rather than through the launcher.
 */
package cn.com.lanranex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.entity.MRMThemeEntity;
import cn.com.lanranex.global.MRMApplication;

/** The rename rules of the room and source lists: not blank, at most N bytes in GB2312. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	/**
	 * The runner's application object; the cases in one test run in order on the same lists.
	 */
	private final MRMApplication app = MRMApplication.app;

	@Before
	public void device() {
		MRMApplication.themeChecked = new MRMThemeEntity();
		app.deviceList.add(new MRMDeviceEntity());
		app.deviceCheckedIndex = 0;
	}

	/** Renames row 0 for each case {model, name, toast or null}; a name that passes is taken. */
	private void check(Class<? extends Activity> screen, int listId, int modifyId, int editId, int yesId,
			Object[][] cases, java.util.function.Supplier<String> name) {
		// The screen is built straight from its class, with no intent.
		ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(listId);
		for (Object[] c : cases) {
			// The model is set for each case, because the byte limit depends on it (models 6 and 7
			// here).
			app.curDeviceModel = (Integer) c[0];
			// Reset so that a toast from an earlier case is not read as this case's toast.
			ShadowToast.reset();
			SettingsJobsTest.rename(SettingsJobsTest.row(list, 0), modifyId, editId, yesId, (String) c[1]);
			String toast = c[2] == null ? null : app.getString((Integer) c[2]);
			assertEquals(c[0] + " \"" + c[1] + "\"", toast, ShadowToast.getTextOfLatestToast());
			if (toast == null) {
				// The stored name is compared with the typed one only when no toast is expected.
				assertEquals(c[1], name.get());
			}
		}
	}

	@Test
	public void roomNameIsNotBlankAndFitsSixBytesOnAHostBoxAndEighteenOnAMini() {
		// A single room gives the rooms list its row 0.
		MRMChannelEntity room = new MRMChannelEntity(0);
		room.setChannelName("Room");
		app.channelList.add(room);
		int empty = R.string.channel_name_empty, tooLong = R.string.channel_name_long;
		// Model 6 allows 6 bytes: "Kitchen" is 7 and fails, three CJK characters take 6 bytes in
		// GB2312 and pass, and one more letter makes 7. Model 7 allows 18: nine CJK characters
		// make 18 and pass, and one more letter makes 19. Names of spaces only count as empty on
		// both models.
		check(MRMSettingsChannelActivity.class, R.id.lv_channelall_modify_channel_activity,
				R.id.tv_modify_modifychannel_activity, R.id.et_newchannelname_updatechannelname_dialog,
				R.id.bt_yes_update_newchannelname, new Object[][] {
					{6, "", empty}, {7, "  ", empty},
					{6, "Kitchen", tooLong}, {6, "\u53a8\u623f\u95f4A", tooLong}, {6, "\u53a8\u623f\u95f4", null},
					{7, "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5dA", tooLong},
					{7, "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d", null}},
				room::getChannelName);
	}

	@Test
	public void sourceNameIsNotBlankAndFitsEightBytes() {
		// One source, "AUX" with id 0x51, together with sourceCount 1, gives the list its single
		// row 0.
		app.srcNameList.add("AUX");
		app.srcIdList.add(0x51);
		app.sourceCount = 1;
		int empty = R.string.source_name_empty, tooLong = R.string.source_name_length;
		// The limit is 8 bytes: "Line in 1" is 9 and fails while "Line in" is 7 and passes; five
		// CJK characters take 10 bytes and fail, and four take 8 and pass.
		check(MRMSettingsSourceActivity.class, R.id.listview_source_activity, R.id.tv_modify_item_source_activity,
				R.id.et_name_source_name_dialog, R.id.bt_yes_source_name_dialog, new Object[][] {
					{6, "", empty}, {6, "   ", empty},
					{6, "Line in 1", tooLong}, {6, "\u4e94\u4e2a\u6c49\u5b57\u554a", tooLong},
					{6, "\u56db\u4e2a\u6c49\u5b57", null}, {6, "Line in", null}},
				() -> app.srcNameList.get(0));
	}
}
