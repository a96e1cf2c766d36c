/*
 * Fills the room list in settings, one row per entry in MRMApplication.app.channelList, each with
 * the name, a tick box and a modify link. Ticks come from isChannelSelected, which getCount
 * rebuilds from selectedChannels whenever the room count changes. A single rename popup, built
 * once in the constructor, is shared by every row. A tap on a row's link records clickPosition,
 * fills in that row's name and shows the popup. Confirming checks the name's GB2312 byte length,
 * sends the new name to the device, queries names back, updates the local entity and redraws the
 * list.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;
import cn.com.lanranex.tools.MRMPrintLog;

/*
 * 此文件作用：
 * 填充界面的ListView分区列表的数据	
 * */
public class MRMSettingsChannelAdapter extends BaseAdapter {
	private LayoutInflater inflater; 
	private Context context;
	/**
	 * The single rename popup and its widgets, created in initPopupWindow, are reused by every
	 * row's modify link.
	 */
	private PopupWindow updateChannelNamePopup = null;
	private EditText newChannelName = null;
	private Button confirmButton = null;
	private Button cancelButton = null;
	/**
	 * Row whose link opened the popup. The confirm handler reads it to pick the channel to rename,
	 * so it must be set before the popup is shown.
	 */
	private int clickPosition = 0;
	private String newChannelNameText = null;
	/** The ticks, one per room; replaced when the room count changes, so the screen reads them here. */
	public boolean[] isChannelSelected;

	public class ViewHolderModifyChannel {
		TextView channelName;
		TextView modifyChannel;
		CheckBox channelCheckBox;
	}
/** 适配器的构造函数
 * context：上下文
 * isChannelSelected：各分区的选中状态
 * */
	public MRMSettingsChannelAdapter(Context context, boolean[] isChannelSelected) {
		inflater = LayoutInflater.from(context); 
		this.context = context;
		MRMPrintLog.i("TAG22", "更新界面Modify channel");
		this.isChannelSelected = isChannelSelected;
		// This must run after inflater is set, since initPopupWindow inflates the popup layout
		// with it.
		initPopupWindow();
	}

	/** 刷新分区列表*/
	public void updateChannelList() {
		notifyDataSetChanged();
	}
	//获取列表中条目的个数
	@Override
	public int getCount() {
		//分区数量变化时，按已选分区重建选中状态数组
		if (isChannelSelected.length != MRMApplication.app.channelList.size()) {
			// Example: with 4 rooms and a 3-long array, a new 4-long array is built, and only
			// rooms listed in selectedChannels with index 0 to 3 are ticked. Indexes past the end
			// are skipped, and earlier ticks not in selectedChannels are dropped.
			boolean[] isCS = new boolean[MRMApplication.app.channelList.size()];
			for (MRMChannelEntity ce : MRMApplication.app.selectedChannels) {
				int index = ce.getIndex();
				if (index < isCS.length) {
					isCS[index] = true;
				}
			}
			isChannelSelected = isCS;
		}

		return MRMApplication.app.channelList.size(); 
	}
	//根据列表的位置获取条目
	@Override
	public Object getItem(int position) {
		return MRMApplication.app.channelList.get(position);
	}
	//获取条目的ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	//获取视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderModifyChannel viewChannel = null;
	    MRMChannelEntity channelModel=MRMApplication.app.channelList.get(position);
		if (convertView == null) {
			viewChannel = new ViewHolderModifyChannel();
			//将布局文件绑定到布局渲染器
			convertView = inflater.inflate(R.layout.settings_channel_list_item,
					null);
			//将布局文件中的视图组件与相应的视图容器一一对应
			viewChannel.channelName = (TextView) convertView.findViewById(R.id.tv_channelshow_modifychannel_activity);
			viewChannel.modifyChannel = (TextView) convertView.findViewById(R.id.tv_modify_modifychannel_activity);
			viewChannel.channelCheckBox=(CheckBox)convertView.findViewById(R.id.cb_channel_modifychannel_activity);
			convertView.setTag(viewChannel);
		} else {
			viewChannel = (ViewHolderModifyChannel) convertView.getTag();
		}
		
		viewChannel.channelCheckBox.setButtonDrawable(context.getResources().getDrawable(
				(position % 2 == 0) ? R.drawable.channel_check
						: (R.drawable.channel_check1)));
	    
		convertView.setBackgroundDrawable(context.getResources().getDrawable((position % 2 == 0)? R.drawable.list_item_bg1:(R.drawable.list_item_bg2)));
		viewChannel.channelName.setText(channelModel.getChannelName());
		// Captured on each bind so the popup opened from this row starts with the name shown here.
		final String oldChannelName=viewChannel.channelName.getText().toString();
		
		// The adapter only reads the ticks; it replaces the array only when the room count changes.
		viewChannel.channelCheckBox.setChecked(isChannelSelected[position]);
	
		viewChannel.modifyChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击修改弹出pop窗口
				
				updateChannelNamePopup.dismiss();
				// The tapped link, attached to the screen, gives showAtLocation its window token.
				clickPosition=position;
				//设置窗口大小
				updateChannelNamePopup.setWidth(MRMCommomMethod.dip2px(context, 250));
		        updateChannelNamePopup.setHeight(MRMCommomMethod.dip2px(context, 155));
				//指定窗口位置
		        updateChannelNamePopup.showAtLocation(v, Gravity.CENTER, 0, -MRMCommomMethod.dip2px(context, 90));
				// Prefills the shared edit box with this row's name, replacing whatever was typed
				// for an earlier row.
				newChannelName.setText(oldChannelName);
			}
		});
		
		return convertView;
	}
	
	//初始化弹窗
	public void initPopupWindow(){
		View updateChannelView = inflater.inflate(R.layout.pop_window_channel_name, null); 
		updateChannelNamePopup = new PopupWindow(updateChannelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		updateChannelNamePopup .setFocusable(true);
	
		newChannelName=(EditText)updateChannelView.findViewById(R.id.et_newchannelname_updatechannelname_dialog);
		confirmButton=(Button)updateChannelView.findViewById(R.id.bt_yes_update_newchannelname);
		cancelButton=(Button)updateChannelView.findViewById(R.id.bt_no_update_newchannelname);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name only shows a toast and leaves the popup open.
				if (newChannelName.getText().toString()==null||newChannelName.getText().toString().trim().equals("")) {
					Toast.makeText(context, context.getResources().getString(R.string.channel_name_empty), Toast.LENGTH_SHORT).show();
				}else{
				try{
					//记录本次要修改的新分区别名的新名称
					newChannelNameText=newChannelName.getText().toString();
					// Length is counted in GB2312 bytes: an ASCII letter counts 1 and a Chinese
					// character in the GB2312 set counts 2. So three Chinese characters (6 bytes)
					// fit the limit of 6, while four (8 bytes) fit only the 18-byte limit of the
					// DM838 model.
					int newChannelNameLen = newChannelNameText.getBytes("gb2312").length;
					int channelNameLength;
					if(MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838){
						channelNameLength = 6;
					}else{
						channelNameLength = 18;
					}
					if(newChannelNameLen <= channelNameLength){
									MRMChannelEntity channelModel = MRMApplication.app.channelList.get(clickPosition);
									//发包设置新的分区别名
									MRMRequestPackage.setChannelName(channelModel, newChannelNameText);
									try {
										// 连续发包之间短暂休眠
										Thread.sleep(30);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									//发送查询分区别名指令，刷新数据
									MRMRequestPackage.queryChannelName();
									//将修改分区别名的pop窗口关闭
									updateChannelNamePopup.dismiss();
									// The local name is set straight away, so the redraw below
									// already shows the new name.
									MRMChannelEntity channelModelThis = MRMApplication.app.channelList.get(clickPosition);
									channelModelThis.setChannelName(newChannelNameText);
									//适配器刷新一次数据
									updateChannelList();
							}else{
								// A name that is too long keeps the popup open with a toast and
								// sends nothing.
								Toast.makeText(context, context.getResources().getString(R.string.channel_name_long), Toast.LENGTH_SHORT).show();	
							}
				}
				catch(Exception e){
					// Any exception here, including the UnsupportedEncodingException that getBytes
					// can throw, is only logged, and the steps after the failing one are skipped.
					e.printStackTrace();
					MRMPrintLog.i("TAG22","设置分区别名异常："+e.getMessage());
				}
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup. The typed text stays in the shared edit box until
				// the next row's link overwrites it.
				updateChannelNamePopup .dismiss();
			}
		});
	}
}
