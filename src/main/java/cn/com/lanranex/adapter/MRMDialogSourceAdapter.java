/*
 * Backs the source-picking dialog list, where each row shows an icon, a name and a tick box for
 * one source. Row names come from the list held here. The icon and the tick read
 * MRMApplication.app lists at the same position, so all three lists must be in the same order. The
 * row whose srcNameList entry matches srcCheckedName, ignoring case, is ticked, and every other
 * row is cleared.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.tools.MRMPrintLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别：listview适配器.
 * 类说明：源选择对话框列表的适配器。
 */
public class MRMDialogSourceAdapter extends BaseAdapter {
	/**创建视图布局填充器*/
	private LayoutInflater inflater;
	/**应用程序上下文*/
	private Context context;
	/**列表中 条目源名称的列表*/
	private List<String> srcList;
	/**源对话框item项 视图*/
	public class ViewHolderSrc{
		/**源图片*/
		ImageView srcImage;
		/**源名称*/
		TextView srcName;
		/**复选框*/
		CheckBox srcCheck;
	}
	
	/** 适配器的构造函数 */
	public MRMDialogSourceAdapter(Context context,List<String> list){
		// A null list becomes an empty one, so getCount returns 0 instead of failing. A non-null
		// list is kept by reference, not copied.
		if(list == null){
			srcList = new ArrayList<String>();
		}else{
			srcList = list;
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/** 适配器刷新功能 */
	public void update(List<String> list){
		// A null or empty list is ignored and the current rows stay shown, so update cannot be
		// used to clear the dialog.
		if(list!=null && !list.isEmpty()){
			this.srcList = list; //更换源列表为 list
			this.notifyDataSetChanged();
		}
	}
	
	/** 获取列表中条目的个数 */
	@Override
	public int getCount() {
		MRMPrintLog.i("LanraNex", "------srcList.size = "+srcList.size());
		return srcList.size();
	}

	/** 获取条目对象 */
	@Override
	public Object getItem(int position) {
		return srcList.get(position);
	}

	/** 获取条目ID */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 获取明确的视图对象 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//实例化列表的每一项内容视图
		ViewHolderSrc viewSrcDialog = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_source_listitem,
					null);
			viewSrcDialog = new ViewHolderSrc();
			//实例化选择source视图布局对话框 的每一个组件
			viewSrcDialog.srcImage = (ImageView) convertView.findViewById(R.id.iv_srcimg_src_dialog);
			viewSrcDialog.srcName = (TextView) convertView.findViewById(R.id.tv_srcname_src_dialog);
			viewSrcDialog.srcCheck = (CheckBox) convertView.findViewById(R.id.cb_src_dialog);
			convertView.setTag(viewSrcDialog);
		} else {
			viewSrcDialog = (ViewHolderSrc) convertView.getTag();
		}
		// Rows alternate backgrounds by position: even positions such as 0 and 2 use
		// list_item_bg1, and odd ones such as 3 use list_item_bg2.
		convertView.setBackgroundDrawable(context.getResources().getDrawable(
				(position % 2 == 0) ? R.drawable.list_item_bg1
						: (R.drawable.list_item_bg2)));
		// The position also indexes srcIdList and srcNameList, so both must be at least as long as
		// srcList.
		int srcID = MRMApplication.app.srcIdList.get(position);
		viewSrcDialog.srcImage.setBackgroundResource(MRMApplication.app.getSourceIconID(srcID));
		viewSrcDialog.srcName.setText(srcList.get(position));
		// The tick is cleared before the match test because a recycled row may still carry the
		// tick of the row it showed before.
		viewSrcDialog.srcCheck.setChecked(false);
		MRMPrintLog.i("LanraNex", "------srcList position = "+position+" : "+srcList.get(position));
		if(MRMApplication.app.srcNameList.get(position).equalsIgnoreCase(MRMApplication.app.srcCheckedName)){
			viewSrcDialog.srcCheck.setChecked(true);
		}
		return convertView;
	}

}
