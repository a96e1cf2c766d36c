/*
 * Shows MRMApplication.app.selectedChannels as rows with name, source, volume and a display-only
 * checkbox. The checkbox is ticked when the channel ID, as a string, is in chanCheckedIDList.
 * Tapping a row toggles power. The handler takes the new state from the entity read at bind time.
 * It changes the row's look at once and drops the channel from chanCheckedIDList when switching
 * off. It then sends setChannelOnOrOff for the channel read again at click time. The entity's own
 * power flag is not changed here.
 */
package cn.com.lanranex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanranex.R;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;
import cn.com.lanranex.tools.MRMPrintLog;

public class MRMTabChannelAdapter extends BaseAdapter{	
	
	private LayoutInflater inflater = null;
	private Context context;
	
	public MRMTabChannelAdapter(Context context) {
		super();
		this.inflater  = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return MRMApplication.app.selectedChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return MRMApplication.app.selectedChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Final so the click listener can change this row's views.
		final ViewHolderChannel viewHolderChannel;
		if(convertView == null )
		{
			viewHolderChannel = new ViewHolderChannel();
			convertView = inflater.inflate(R.layout.tab_channel_list_item, null );
			viewHolderChannel.channelName = (TextView)( convertView.findViewById(R.id.tv_channelname_channellist_activity) );
			viewHolderChannel.channelSrc = (TextView)( convertView.findViewById(R.id.tv_sourcename_channellist_activity) );
			viewHolderChannel.channelVolume = (TextView)( convertView.findViewById(R.id.tv_volume_channellist_activity) );
			viewHolderChannel.channelIsChecked = (CheckBox)( convertView.findViewById(R.id.cb_channellist_activity) );
			viewHolderChannel.layout = (RelativeLayout) (convertView.findViewById(R.id.layout_item_channel_list));
			convertView.setTag(viewHolderChannel);
		}else
		{
			viewHolderChannel = (ViewHolderChannel)convertView.getTag();
		}
		
		// getView is only called for positions below getCount, so in normal use this is always
		// true.
		if (position < MRMApplication.app.selectedChannels.size()) {
			
			// Even and odd rows alternate both the checkbox drawable and the row background.
			viewHolderChannel.channelIsChecked.setButtonDrawable(context.getResources().getDrawable(position % 2 == 0 ? R.drawable.channel_check : R.drawable.channel_check1));
			convertView.setBackgroundDrawable(context.getResources().getDrawable(position % 2 == 0 ? R.drawable.list_item_bg1 : R.drawable.list_item_bg2));
			// Captured at bind time; the click handler decides on and off from this entity's
			// state, not from a fresh read.
			final MRMChannelEntity channelModel = MRMApplication.app.getSelectedChannel(position);
			viewHolderChannel.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts as on and flips to off only when the bound channel is known and
					// powered on. A null channel therefore yields an on request.
					int onoff = MRMProtocal.ChannelState.DEVICE_ON;// 1表示打开 0 表示关闭
					if (channelModel !=null && channelModel.isPowerOn()) {
						onoff = MRMProtocal.ChannelState.DEVICE_OFF;// 关闭
						// Hiding source and volume and switching the background give feedback
						// before any reply from the device.
						viewHolderChannel.channelSrc.setVisibility(View.INVISIBLE);
						viewHolderChannel.channelVolume.setVisibility(View.INVISIBLE);
						viewHolderChannel.layout.setBackgroundResource(R.drawable.power_off);
						//分区界面需要重新加载待选分区，去掉当前已经选择过的勾选中的项目
						if(MRMApplication.app.chanCheckedIDList.contains(String.valueOf(channelModel.getChannelID()))){
							MRMPrintLog.i("TAG22", "关掉分区，去掉已选中项");
							MRMApplication.app.chanCheckedIDList.remove(String.valueOf(channelModel.getChannelID()));
						}
					}else{
						viewHolderChannel.channelSrc.setVisibility(View.VISIBLE);
						viewHolderChannel.channelVolume.setVisibility(View.VISIBLE);
						viewHolderChannel.layout.setBackgroundResource(R.drawable.power_on);	
					}
					// Read again by position at click time; if it returns null, no request is
					// sent.
					MRMChannelEntity channel = MRMApplication.app.getSelectedChannel(position);
					if (channel != null){
						// 此设备型号需按分区所属设备的IP发送
						if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838)
						{
							// For DM838 the request target must be set before sending, because the
							// request goes to the address held in curSendIP.
							MRMApplication.app.curSendIP = channel.getDeviceIp();
						}
						MRMRequestPackage.setChannelOnOrOff(channel, onoff); 
					}
				}
			});
			
			// Reset because a recycled row may still be ticked from an earlier channel. The box is
			// made non-clickable so taps reach the row layout instead.
			viewHolderChannel.channelIsChecked.setChecked(false);		
			viewHolderChannel.channelIsChecked.setClickable(false);
			if (channelModel != null){
				if (channelModel.isPowerOn()) {
					viewHolderChannel.layout.setBackgroundResource(R.drawable.power_on);	
					viewHolderChannel.channelSrc.setVisibility(View.VISIBLE);
					viewHolderChannel.channelVolume.setVisibility(View.VISIBLE);
				}else{
					viewHolderChannel.channelSrc.setVisibility(View.INVISIBLE);
					viewHolderChannel.channelVolume.setVisibility(View.INVISIBLE);
					viewHolderChannel.layout.setBackgroundResource(R.drawable.power_off);
				}
				viewHolderChannel.channelName.setText(channelModel.getChannelName());
				viewHolderChannel.layout.setClickable(true);
				// Ticked only when the ID is in chanCheckedIDList, which the power-off handler
				// above prunes.
				if(MRMApplication.app.chanCheckedIDList.contains(String.valueOf(channelModel.getChannelID()))){
					viewHolderChannel.channelIsChecked.setChecked(true);
				}
				viewHolderChannel.channelName.setTextColor(context.getResources().getColor(R.color.font_color));
				viewHolderChannel.channelSrc.setTextColor(context.getResources().getColor(R.color.font_color));
				viewHolderChannel.channelVolume.setTextColor(context.getResources().getColor(R.color.font_color));
				viewHolderChannel.channelSrc.setText(channelModel.getProgramSrc()+"");
				// A volume of 45 shows as "45%".
				viewHolderChannel.channelVolume.setText(channelModel.getVolume()+"%");
			}		

		}
		return convertView;
	}
	
	
	public class ViewHolderChannel
	{
		TextView channelName;
		TextView channelSrc;
		TextView channelVolume;
		CheckBox channelIsChecked;
		RelativeLayout layout;
	}

}
