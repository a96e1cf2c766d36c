/*
 * Listens for and sends UDP broadcasts on the LAN, turning device replies into entries in the
 * shared MRMApplication.app.deviceList and other device notifications into Android Intents.
 * startWork opens the socket on MRMProtocal.BROADCAST_PORT and starts a thread that runs run(),
 * which receives each packet, stores the sender's address in deviceIP and passes any nonzero
 * command to dealMultiReceiveData. Discovery replies go to getDeviceList; other commands are acted
 * on only when they come from the selected device or the selected channel's device. sendData uses
 * the same socket, so it needs startWork first. stopWork closes the socket, which makes a blocked
 * receive throw and ends the thread.
 */
package cn.com.lanranex.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import cn.com.lanranex.activity.MRMSettingsDeviceActivity;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.entity.MRMModelEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* 描述：控制局域网广播工作的类
 */
public class MRMUDPBroadcast implements Runnable{

	/**
	 * Starts true and is read by the receiver thread, hence volatile; while it is true the loop
	 * keeps running but does not call receive.
	 */
	private volatile boolean mPauseWork = true;
	/**
	 * True means no receiver thread is running, so startWork acts only while this is true and
	 * stopWork only while it is false.
	 */
	private volatile boolean mExitWork = true;
	private	DatagramSocket 	udpSocket;
	private InetAddress broadcastAddr;//广播地址
	public static String BROADCAST_IP = "255.255.255.255";
	/**
	 * Overwritten by the receiver thread for every packet and read afterwards by
	 * dealMultiReceiveData and getDeviceList on that same thread.
	 */
	private String deviceIP = "";//设备IP
	private Context context = null;
	public MRMUDPBroadcast(Context pService) {//构造函数
		this.context = pService;
	}

	private void init() {
		try {
			// If this throws, the exception is only printed and udpSocket stays null, so run never
			// receives and sendData fails inside its own catch.
			udpSocket = new DatagramSocket(MRMProtocal.BROADCAST_PORT);
			broadcastAddr = InetAddress.getByName(BROADCAST_IP);//获取广播地址
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startWork(boolean startImmediately) {
		if(mExitWork){
			init();//初始化属性
			// With startImmediately false the thread starts paused and does nothing until
			// resumeWork is called.
			mPauseWork =!startImmediately;
			mExitWork = false;
			new Thread(this).start();//启动接收广播线程
		}
	}

	public void pauseWork() {
		mPauseWork = true;
	}

	public void resumeWork() {
		mPauseWork = false;
	}

	public void stopWork() {
		if(!mExitWork){
			// The flags are set before the socket is closed so that the exception thrown from a
			// blocked receive ends the loop rather than leading to another receive.
			mPauseWork = true;
			mExitWork = true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (udpSocket != null) {//关闭udpsocket广播
				udpSocket.close();
				// Clearing the field makes the receive loop skip its null-checked branch if it is
				// still looping.
				udpSocket = null;
			}
		}
	}
	
	/**
	 * 发送广播数据
	 * 
	 * @param buf	发送的数据
	 * @param len	数据长度
	 */
	public void sendData(byte[] buf, int len) {
		try {
			// setData resets the length to buf.length, which is why setLength must come after it;
			// for example, a 40-byte array with len 12 sends 12 bytes only because of the next
			// call.
			DatagramPacket outPacket = new DatagramPacket(buf, len);
			outPacket.setData(buf);
			outPacket.setLength(len);
			outPacket.setPort(MRMProtocal.DEFAULT_PORT);
			outPacket.setAddress(broadcastAddr);
			udpSocket.send(outPacket);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("LanraNex", "发送广播数据错误" + e.getMessage());
		}
	}
	
	

	@Override
	public void run() {
		//接收出现异常（如socket已关闭）时结束接收线程
		try {
			while (!mExitWork) {
				if (!mPauseWork ) {
					if (udpSocket != null) {
						// A fresh zeroed 256-byte buffer is used for each packet; longer datagrams
						// are cut to 256 bytes, and the parsers below index this buffer, so their
						// bounds checks are against 256.
						byte[] inBuff = new byte[256];
						DatagramPacket inPacket = new DatagramPacket(inBuff,inBuff.length);
						// Blocks until a packet arrives, so pauseWork takes effect only after the
						// next packet.
						udpSocket.receive(inPacket);//接收广播包
						deviceIP = inPacket.getAddress().getHostAddress();//获取发送方的Ip地址
						MRMPrintLog.i("LanraNex", "广播接收...");
						// Bytes 0 and 1 form the command; a command value of 0 is dropped.
						if (MRMProtocal.combineCommand(inBuff[0], inBuff[1]) != 0) {
							dealMultiReceiveData(inBuff, inPacket.getLength());//处理广播数据
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Synchronized on this instance; run is its caller here.
	 */
	private synchronized void dealMultiReceiveData(byte[] receiveByte, int receivelen) {
		MRMPrintLog.i("LanraNex", "收到广播数据" + MRMProtocal.combineCommand(receiveByte[0], receiveByte[1]));
		MRMPrintLog.i("LanraNex", "收到广播数据:0x"+Integer.toHexString(receiveByte[0]&0xFF)+Integer.toHexString(receiveByte[1]&0xFF));
		// The two discovery replies build device entries; every other command falls to default,
		// which first decides whether the sender is the device currently in use.
		switch (MRMProtocal.combineCommand(receiveByte[0], receiveByte[1])) {
		case MRMProtocal.ResOrReqCommand.CMD_DEVICE_ON://搜索设备应答
		case MRMProtocal.ResOrReqCommand.CMD_SEARCH_HOST_RESPONSE://心跳包应答
			getDeviceList(receiveByte, MRMApplication.app.deviceList);
			break;
		default:
			Boolean Handle_condition = false;
		// Handle_condition becomes true only when a device is selected and the sender IP matches
		// it: for non-DM838 models, the IP of the device at deviceCheckedIndex; for DM838, the
		// device IP of the single checked channel.
		if(!MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex !=-1)
		{
			if(MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838)//非DM838设备
			{
				if(MRMApplication.app.deviceList.get(MRMApplication.app.deviceCheckedIndex).getIpString().equals(deviceIP))//获取已选中设备IP
				{
					Handle_condition = true;
				}
			}
			else//DM838设备的IP
			{
				// Exactly one checked channel is required, because only then is there one IP to
				// compare against.
				if(!MRMApplication.app.chanCheckedIDList.isEmpty() && MRMApplication.app.chanCheckedIDList.size() == 1)//选中的房间数为1
				{
					int channel_id = Integer.valueOf(MRMApplication.app.chanCheckedIDList.get(0));//获取选中的房间ID
					Log.i("LanraNex", "mmchanCheckedIDList.Size=" + MRMApplication.app.chanCheckedIDList.size()+"pos="+channel_id);
					// The found index is used only when it is below channelList's size.
					if(MRMApplication.app.findChannelByChannelID(channel_id) < MRMApplication.app.channelList.size())//查询是否存在该房间
					{
						MRMChannelEntity channelModel = MRMApplication.app.channelList.get(MRMApplication.app.findChannelByChannelID(channel_id));//房间信息
						if(channelModel.getDeviceIp().equals(deviceIP))//房间的IP与广播包中的IP相同
						{
							MRMPrintLog.i("LanraNex", "kdjskjdksjdk");
							Handle_condition = true;
						}
						else
						{
							MRMPrintLog.i("LanraNex", "channelModel.getDeviceIp()=" + 
									channelModel.getDeviceIp() + "deviceIP="+deviceIP);
						}
					}
				}
			}
			
			// The same command is switched on again, now with Handle_condition known.
			switch (MRMProtocal.combineCommand(receiveByte[0], receiveByte[1])) {
			case MRMProtocal.ResOrReqCommand.CMD_SRCCHANGE_BROADCAST://广播方式接收指令3
				MRMPrintLog.i("LanraNex", "广播接收3...");
				if(MRMApplication.app.isExistChannel && !MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1&&Handle_condition)
				{
					getSrcData(receiveByte);//获取播放节目源数据
					try//延时
					{
						// This 10 ms pause happens while the lock is held, so it also delays the
						// next receive.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case MRMProtocal.ResOrReqCommand.CMD_PLAYMODECHANGE_RES://播放模式改变
				if(MRMApplication.app.isExistChannel && !MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1&&Handle_condition)
				{
					playModeChangeMsg(receiveByte);//获取播放模式数据
				}
				break;
			case MRMProtocal.ResOrReqCommand.CMD_USB_STATE_RES://USB启动卸载
				if(MRMApplication.app.isExistChannel && !MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1&&Handle_condition)
				{
						int command = MRMProtocal.combineCommand(receiveByte[0], receiveByte[1]);
						Intent intent = new Intent();
						intent.setAction("cn.com.USB_IN_OUT");
						intent.putExtra("command", command);
						// Byte 9 carries the USB in or out flag, sent along with the command so
						// receivers can tell the cases apart.
						intent.putExtra("action", receiveByte[9]);//USB启动卸载帧
						context.sendBroadcast(intent);//发送USB插入卸载广播
				}
				break;
			case MRMProtocal.ResOrReqCommand.CMD_NETMODE_BROADCAST://接收到网络模块广播
				if(MRMApplication.app.isExistChannel && !MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1&&Handle_condition)
				{
						// Payload layout: byte 9 holds the module count, then one (id, work mode)
						// byte pair per module from byte 10; a count of 2 puts the modules at
						// bytes 10–11 and 12–13.
						int index1 = 9;
						MRMPrintLog.i("LanraNex", "接收到网络模块广播--->:"+"原网络模块数量："+MRMApplication.app.netModelNumber+"现在网络模块数量:"+receiveByte[index1]);
						// The module list is rebuilt only when the count differs from the stored
						// count; an unchanged count leaves modelList as it is.
						if(MRMApplication.app.netModelNumber != receiveByte[index1])
						{
							MRMApplication.app.netModelNumber = receiveByte[index1++];
							MRMPrintLog.i("TAG22", "MRMApplication.app.netModelNumber---->"+MRMApplication.app.netModelNumber
									+"data[9]--->"+receiveByte[9]);
							MRMApplication.app.modelList.clear();
							// The index1 + 1 guard keeps each pair inside the buffer; a negative
							// count byte runs the loop zero times and leaves the list empty.
							for(int i = 0; i < MRMApplication.app.netModelNumber && index1 + 1 < receiveByte.length; i++ )
							{
								MRMModelEntity modelEntity = new MRMModelEntity();
								modelEntity.setId(receiveByte[index1++]);
								modelEntity.setWorkModel(receiveByte[index1++]);
								MRMApplication.app.modelList.add(modelEntity);
							}
						}
				}
				break;
			case MRMProtocal.ResOrReqCommand.CMD_SD_CHANGED://SD卡插拔广播
			{
				/*
				 * SD插入，移除
				 */
				if(MRMApplication.app.isExistChannel && !MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1)
				{
					// SD changes are also accepted from a sender that fails Handle_condition when
					// the current model is DM838, provided a channel with the sender's IP exists
					// and that channel's device is a DM838.
					if(Handle_condition||MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838)
					{
						Boolean send_flag = false;
						if(Handle_condition)
						{
							send_flag = true;//发送
						}
						else if(MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838)
						{
							if(MRMApplication.app.findChannelByIPAddress(deviceIP) >= 0
									&& MRMApplication.app.channelList.get(MRMApplication.app.findChannelByIPAddress(deviceIP)).getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838)
							{
								send_flag = true;//发送
							}
						}
						if(send_flag)
						{
							Log.i("222", "SD卡改变");
							int command = MRMProtocal.combineCommand(receiveByte[0], receiveByte[1]);
							Intent intent = new Intent();
							intent.setAction("cn.com.SD_CHANGED");
							intent.putExtra("command", command);
							// The sender IP is included because, under the DM838 rule above, the
							// notice may come from a device other than the selected one.
							intent.putExtra("deviceip", deviceIP);
							context.sendBroadcast(intent);//发送SD卡插拔广播
						}
					}
				}
				break;
			}
			default:
				break;
			}
			// Logged once for each non-discovery packet, whatever the inner switch did.
			MRMPrintLog.i("LanraNex", "退出广播接收...");
		}
		break;
	}
		
		
	}
	
	/**
	 * 获取节目源数据
	 * @param data	接收广播数据
	 */
	private void	getSrcData(byte[] data){
		// Layout: byte 9 is the source, byte 10 the name length (0–255), then that many GBK name
		// bytes from byte 11, then the play state; with length 5 the name is bytes 11–15 and the
		// play state is byte 16. A length of 245 or more reaches past the 256-byte buffer, so the
		// exception is logged and no Intent is sent.
		try {
				if(!MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1)
				{
					Intent intent = new Intent();
					intent.setAction("cn.com.DEVICE_CHANGE");
					int command= MRMProtocal.combineCommand(data[0],data[1]);
					int srcChanged=data[9];
					int programNameLen=(data[10]&0xff);
					byte[] programNameByte=new byte[programNameLen];
					System.arraycopy(data, 11, programNameByte, 0, programNameLen);
					String programName=new String(programNameByte,"gbk");
					int playState=data[11+programNameLen];
						// Source and play state are masked to 0–255 in the Intent, while the log
						// prints the play state as a signed byte.
						intent.putExtra("src", (srcChanged & 0xFF));
						intent.putExtra("programNameLen",programNameLen);
						intent.putExtra("programName",programName);
						intent.putExtra("playState",(playState&0xFF));
						intent.putExtra("command", command);
						MRMPrintLog.i("TAG22", "节目源状态改变,节目源:"+(srcChanged & 0xFF)+"节目名称："+programName+"playState:"+playState);
						context.sendBroadcast(intent);
					
				}	
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("TAG22","接收节目源状态改变数据异常:"+e.getMessage());
		}
		
	}
	
	/**
	 * 获取播放节目模式
	 * @param data	接收广播数据
	 */
	public void	playModeChangeMsg(byte[] data){
		// Byte 9 is the source and byte 10 the play mode, which is sent as a signed byte; the
		// Intent uses the same action as getSrcData, and the command extra tells the two apart.
		if(!MRMApplication.app.deviceList.isEmpty() && MRMApplication.app.deviceCheckedIndex != -1)
		{
			int command= MRMProtocal.combineCommand(data[0],data[1]);
			int srcChanged=data[9];
			int playMode=data[10];
				Intent intent=new Intent();
				intent.setAction("cn.com.DEVICE_CHANGE");
				intent.putExtra("command", command);
				intent.putExtra("src", (srcChanged & 0xFF));
				intent.putExtra("playMode",playMode);
				context.sendBroadcast(intent);
			
		}
		
	}
		
	/**
	 * 获取设备列表
	 * @param data	接收广播数据
	 * @param deviceList	设备列表
	 */
	public void getDeviceList(byte[] data, List<MRMDeviceEntity> deviceList){
		MRMDeviceEntity deviceModel = new MRMDeviceEntity();//设备信息
		// Bytes 3 and 4 give the model; the low nibble of byte 4 is the identification number;
		// byte 6 holds a 4-bit state code in bits 1–4 and a group/zone flag in bit 0; byte 7 holds
		// the group or zone number.
		deviceModel.setDeviceModel(MRMProtocal.getDeveiceIDResponse(data[3], data[4]));//设置设备ID
		deviceModel.setDeviceIdenNo(data[4]&0x0F);//设置设备识别号
		deviceModel.setResponseStateCode((data[6]>>1)&0x0F);//设置应答示状态码
		deviceModel.setGroupOrZone(data[6] & 0x01);//设置组播组和分区示数据
		deviceModel.setIpString(deviceIP);//设置设备IP地址
		deviceModel.setGroupOrZoneID(data[7]);//设置分区号和组播组号
		// An identification number of 0 means no device, and the reply is dropped.
		if(deviceModel.getDeviceIdenNo()>0)//设备识别号大于0，表示有设备
		{
			MRMPrintLog.i("LanraNex", "获取到设备");
			// Byte 9 is the name length n: the name occupies bytes 10 to 9+n and the IP length
			// byte sits at 10+n, so 11+n must fit; for n = 20 the name is bytes 10–29 and the IP
			// length is byte 30.
			if (data[9] < 0 || data[9] + 11 > data.length) {
				return;
			}
			StringBuffer nameString =new StringBuffer();//设备名称
			int position =10;
			byte[] nameByte=new byte[data[9]];
			System.arraycopy(data, position, nameByte, 0, nameByte.length);//复制data[9]个数据到nameByte中
			
			String deviceName ="";
			try 
			{
				deviceName = new String(nameByte,0,nameByte.length,"gbk");//设置设备别名
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			for (int i=0;i<data[9];i++)
			{
				nameString.append(data[position++]);//逐字节记录设备名称
			}
			
			deviceModel.setDeviceName(deviceName);//设置设备别名
			
			// With n = 4 and iplen = 4, the room count is read at byte 18 and the MAC at bytes
			// 24–29; the check 4+10+4+12 = 30 ≤ length covers the last MAC byte.
			int iplen=data[data[9]+10];//设备名称之后为IP所占的字节数
			if (iplen < 0 || data[9] + 10 + iplen + 12 > data.length) {
				return;
			}
			byte number = data[data[9]+10+iplen];
			deviceModel.setChannelNumber(number);//设置设备房间数
			
			position=data[9]+10+iplen+6;//MAC地址的起始位置
			byte[] macByte=new byte[6];
			System.arraycopy(data, position, macByte, 0, 6);//获取mac地址
			
			String mac = "";
			try {
				// The six raw MAC bytes are decoded as GBK text; that string is the key for
				// localChannels and for the duplicate check below.
				mac = new String(macByte,"gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			deviceModel.setMac(mac);//设置设备mac地址
			Log.i("LanraNex", "设备ID:"+deviceModel.getDeviceModel()+"设备别名:"+deviceModel.getDeviceName()+
			"-------------deviceModel.ip =  ："+deviceModel.getIpString()+", mac : "+deviceModel.getMac());
			
			// The first device found also replaces selectedChannels with the channels stored under
			// its MAC, or empties it if none are stored.
			if(deviceList.isEmpty())//设备列表为空
			{
				/*
				 * add device
				 */
				deviceList.add(deviceModel);//添加设备信息到设备列表中
				ArrayList<MRMChannelEntity> temp;
				temp = MRMApplication.app.localChannels.get(deviceModel.getMac());//获取房间信息
				MRMApplication.app.selectedChannels.clear();
				if(temp != null)
				{
					MRMApplication.app.selectedChannels.addAll(temp);
				}
				/*
				 * 发送更新UI消息给设备列表
				 */
				if(MRMApplication.app.SettingDeviceActivity!=null)
				{
					Message msg= Message.obtain();
					msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
					MRMSettingsDeviceActivity.handler.sendMessage(msg);
				}
			}
			else//已存在设备列表
			{
				// A MAC already in the list adds nothing; only a DM838 device, and only while the
				// current model is DM838, asks for channel names when no channel has its IP.
				if(MRMApplication.app.findDeviceByMacAddress(deviceModel) >= 0)//已存在该设备，mac检查
				{
					if(deviceModel.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838)
					{
						/*
						 * 非DM838设备已存在，不用更新
						 */
					}
					else if(MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838 )
					{
						if(MRMApplication.app.findChannelByIPAddress(deviceModel.getIpString()) < 0)//判断room是否存在
						{
							// curSendIP is set before queryChannelName is called.
							MRMApplication.app.curSendIP = deviceModel.getIpString();
							MRMRequestPackage.queryChannelName();
						}
					}
				}
				else
				{
					/*
					 * if is the dm838 device,delete the same channel
					 */
					Log.i("LanraNex", "DM838:::deviceModel.getDeviceModel()="+deviceModel.getDeviceModel()+
							"MRMApplication.app.CheckDeviceModel(deviceModel)="+MRMApplication.app.CheckDeviceModel(deviceModel));
					// A new MAC that is a DM838 while CheckDeviceModel already finds a match is
					// not added to the list; at most it triggers a channel-name query, and the
					// method returns.
					if(deviceModel.getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838 && MRMApplication.app.CheckDeviceModel(deviceModel) >= 0)
					{
						Log.i("LanraNex", "已经存在DM838设备");
						if(MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838)
						{
							/*
							 * add channels by dm838 com
							 */
							if(MRMApplication.app.findChannelByIPAddress(deviceModel.getIpString()) < 0)
							{
								Log.i("LanraNex", "DM838房间不存在,现在发送获取命令");
								MRMApplication.app.curSendIP = deviceModel.getIpString();
								MRMRequestPackage.queryChannelName();
							}
							else
							{	
								Log.i("LanraNex", "DM838房间已经存在,房间名为" + 
										MRMApplication.app.channelList.get(MRMApplication.app.findChannelByIPAddress(deviceModel.getIpString())).getChannelName());
							}
						}
						return;
					}
					else
					{
						/*
						 * add device
						 */
						deviceList.add(deviceModel);
						/*
						 * 发送更新UI消息给设备列表
						 */
						if(MRMApplication.app.SettingDeviceActivity!=null)
						{
							Message msg= Message.obtain();
							msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
							MRMSettingsDeviceActivity.handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}
	
}
