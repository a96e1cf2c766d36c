/*
 * Lists the audio sources first and the network modules after them, and lets the user rename any
 * row. The first MRMApplication.app.sourceCount positions read names from srcNameList; later
 * positions read modelList shifted back by sourceCount, so position 5 with sourceCount 4 is
 * modelList index 1. One popup is built in the constructor and shared by all rows. A row's modify
 * label records the row in clickPosition and opens the popup. The confirm button uses
 * clickPosition to choose which rename request to send, stores the new name locally, then redraws
 * the list.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMModelEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.protocal.MRMRequestPackage;
import cn.com.lanranex.tools.MRMPrintLog;

/**
 * 音源名称适配器
 */
public  class MRMSettingsSourceAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private PopupWindow modifyPopupWindow = null;//修改声源别名浮动对话框
	private EditText srcNameEditText = null;//输入音源别名的文本框
	private Button confirmButton = null;//确定按钮
	private Button cancelButton = null;//取消按钮
	private Context context;
	private int popupHeight = 0;
	/**
	 * Written by a row's modify click and read by the confirm handler, so confirm always acts on
	 * the row whose popup was last opened.
	 */
	private int clickPosition = 0;//单击项位置
	/**
	 * Holds the name last typed into the popup.
	 */
	private String srcNameString = null;

	public MRMSettingsSourceAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		initPopupWindow();
	}
	
//	函数名：updateSourceList
//	参数：无
//	返回值：无
//	功能：更新适配数据
	public void updateSourceList(){
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		MRMPrintLog.i("TAG22","app.srcList.size() : " +MRMApplication.app.srcNameList.size());
		// Sources and modules together, so srcNameList must hold at least sourceCount entries or
		// getView fails for the early rows.
		return MRMApplication.app.sourceCount + MRMApplication.app.modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderSourceName srcNameViewHolder = null;
		
		if(convertView == null){
			srcNameViewHolder = new ViewHolderSourceName();
			convertView = inflater.inflate(R.layout.settings_source_list_item,
					null);
			srcNameViewHolder.srcNameTV = (TextView)(convertView.findViewById(R.id.tv_name_item_source_activity));
			srcNameViewHolder.srcModifyTV = (TextView)(convertView.findViewById(R.id.tv_modify_item_source_activity));
			convertView.setTag(srcNameViewHolder);
		}else{
			srcNameViewHolder =(ViewHolderSourceName)convertView.getTag();
		}
		
		
		// Set on every bind because a recycled row keeps its old background: even rows use
		// list_item_bg1 and odd rows use list_item_bg2.
		convertView.setBackgroundDrawable(context.getResources().getDrawable(
				(position % 2 == 0) ? R.drawable.list_item_bg1
						: R.drawable.list_item_bg2));


	    // 音源名
        if(position < MRMApplication.app.sourceCount) {
            srcNameViewHolder.srcNameTV.setText(MRMApplication.app.srcNameList.get(position));
        } else if(position < MRMApplication.app.sourceCount + MRMApplication.app.modelList.size()) {
            MRMModelEntity model = MRMApplication.app.modelList.get(position - MRMApplication.app.sourceCount);
            srcNameViewHolder.srcNameTV.setText(model.getName());
        }
		
		// Read back from the TextView just filled in, so the popup opens with the name the row
		// shows at bind time.
		final String oldSrcName = srcNameViewHolder.srcNameTV.getText().toString();
		srcNameViewHolder.srcModifyTV.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
				MRMPrintLog.i("TAG22", "修改被点击");
				// Closes any popup already open before it is resized and shown again.
				modifyPopupWindow.dismiss();
				View parent = inflater.inflate(R.layout.settings_source_list_activity, null);
					clickPosition = position;
					// The popup is always 250 by 155 dp converted to pixels by dip2px, which
					// overrides the WRAP_CONTENT size from initPopupWindow.
					modifyPopupWindow.setWidth(MRMCommomMethod.dip2px(context, 250));
					modifyPopupWindow.setHeight(MRMCommomMethod.dip2px(context, 155));
					// Centred on screen and moved up by 90 dp through the negative y offset.
					modifyPopupWindow.showAtLocation(parent,
							Gravity.CENTER,
							0,
							-MRMCommomMethod.dip2px(context, 90));	
				srcNameEditText.setText(oldSrcName);
			}
		});
		
		return convertView;
	}

	
	public class ViewHolderSourceName{
		TextView srcNameTV;
		TextView srcModifyTV;
	}
	
	
//	函数名：initPopupWindow
//	参数：无
//	返回值：无
//	功能：初始化修改音源名的PopupWindow
	public void initPopupWindow(){
		View updateSrcNameView  = inflater.inflate(R.layout.pop_window_source_name, null);
		// Built once and reused, so the EditText and buttons looked up below stay bound to this
		// one popup.
		modifyPopupWindow = new PopupWindow(updateSrcNameView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A focusable popup lets the EditText take keyboard input.
		modifyPopupWindow.setFocusable(true); 
		srcNameEditText = (EditText) updateSrcNameView.findViewById(R.id.et_name_source_name_dialog);
		confirmButton = (Button) updateSrcNameView.findViewById(R.id.bt_yes_source_name_dialog);
		cancelButton = (Button) updateSrcNameView.findViewById(R.id.bt_no_source_name_dialog);
		confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
		
				// Blank or whitespace-only input goes to the else branch and shows the
				// source_name_empty toast.
				if(!(srcNameEditText.getText().toString()==null||(srcNameEditText.getText().toString().trim().equals("")))){
					try {
						int sourceID = -1;
						srcNameString = srcNameEditText.getText().toString();
						// 名称按gb2312编码不得超过8字节
						if (srcNameString.getBytes("gb2312").length > 8) {
							Toast.makeText(context, context.getResources().getString(R.string.source_name_length), Toast.LENGTH_SHORT).show();
						} else {
							// Uses the same split as getView: below sourceCount is a source, below
							// the combined count is a module.
							if (clickPosition < MRMApplication.app.sourceCount) {
							    // The ID is cast to byte, so only its low 8 bits go into the
							    // request.
							    sourceID = MRMApplication.app.srcIdList.get(clickPosition);
	                            MRMRequestPackage.setSourceName((byte) sourceID, srcNameString);
	                            // Updating the local list after sending is what makes the redraw
	                            // show the new name.
	                            MRMApplication.app.srcNameList.set(clickPosition, srcNameString);
							}else if(clickPosition < MRMApplication.app.sourceCount + MRMApplication.app.modelList.size()) {
							    MRMModelEntity model = MRMApplication.app.modelList.get(clickPosition-MRMApplication.app.sourceCount);
							    sourceID = model.getId();
							    MRMRequestPackage.setNetworkModuleName((byte) sourceID, srcNameString);
							    model.setName(srcNameString);
							}
							
							// The popup closes and the list refreshes only on success; a name that
							// is too long or a thrown exception leaves the popup open with the
							// text still in it.
							modifyPopupWindow.dismiss();
							updateSourceList();
						}						
					} catch (Exception e) {
						// getBytes throws UnsupportedEncodingException if gb2312 is unavailable;
						// that and any request failure end up here and are only logged.
						e.printStackTrace();
						MRMPrintLog.i("TAG22", "设置音源别名异常："+e.getMessage());
					}		

				}else{
					Toast.makeText(context, context.getResources().getString(R.string.source_name_empty), Toast.LENGTH_SHORT).show();
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup; names and clickPosition are left unchanged.
				modifyPopupWindow.dismiss();
			}
		});

	}

}
