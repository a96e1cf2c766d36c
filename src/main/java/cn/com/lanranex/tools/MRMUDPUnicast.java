package cn.com.lanranex.tools;

import android.os.Message;
import android.util.Log;

import cn.com.lanranex.activity.MRMDLNAControlActivity;
import cn.com.lanranex.activity.MRMSettingsDeviceActivity;
import cn.com.lanranex.activity.MRMTabChannelActivity;
import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMContainerEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.entity.MRMModelEntity;
import cn.com.lanranex.entity.MRMMusicEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;

import com.auxdiodemo.eventbus.CustomEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MRMUDPUnicast implements Runnable {

	private Selector uSelector = null; // 选择器，多路复用
	private DatagramChannel uChannel = null; // socket通道，类似socket

	/**
	 * Starts true so that the first startWork call initialises; the worker thread reads it, which
	 * is why it is volatile.
	 */
	private volatile boolean uExitWork = true; // 退出工作标记
	/**
	 * Only gates the run loop; while paused the channel stays open and sendData still sends.
	 */
	private volatile boolean uPauseWork = true; // 暂停工作标记

	private SocketAddress uSockAddr = null;

	private int lastIP = -1;
	private String strIP = "";
	/**
	 * Sender address of the most recent accepted datagram; overwritten per datagram and read by
	 * the parsers and by the delayed container search.
	 */
	private String deviceIP = "";

	/**
	 * Called only from startWork while uExitWork is true. An IOException is printed and swallowed,
	 * so the channel or selector may remain null; run then skips work while uSelector is null and
	 * sendData returns while uChannel is null.
	 */
	private void init(String IP) {
		try {
			strIP = IP;
			// The text after the last '.' is parsed; with no '.' lastIndexOf gives -1, so the
			// whole string is parsed.
			lastIP = Integer.parseInt((strIP.substring(strIP.lastIndexOf(".") + 1)));
			uChannel = DatagramChannel.open();
			uSelector = Selector.open();
			uChannel.configureBlocking(false); // 非阻塞
			// Binding to the fixed protocol port means replies to packets sent from this channel
			// arrive on the same socket the selector watches.
			uChannel.socket().bind(new InetSocketAddress(MRMProtocal.DEFAULT_PORT));
			// Registration has to follow configureBlocking(false), because registering a blocking
			// channel throws IllegalBlockingModeException.
			uChannel.register(uSelector, SelectionKey.OP_READ); // 注册选择器
			uChannel.socket().setBroadcast(false); // 单播
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The uExitWork guard makes repeat calls while running do nothing; with bWorkImmediately false
	 * the thread starts paused until resumeWork.
	 */
	public void startWork(String IP, boolean bWorkImmediately) { // 开启UDP
		if (uExitWork) {
			init(IP);
			// The pause flag is set before uExitWork is cleared and the thread started, so the
			// first loop pass already sees the requested state.
			uPauseWork = !bWorkImmediately;
			uExitWork = false;
			new Thread(this).start();
		}

	}

	public void pauseWork() {
		uPauseWork = true;
	}

	public void resumeWork() {
		uPauseWork = false;
	}

	/**
	 * Does nothing if already stopped; otherwise it raises both flags, waits 200 ms so the worker
	 * has a chance to see uExitWork, then closes the channel and the selector.
	 */
	public void stopWork() { // 停止UDP
		if (uExitWork) {
			return;
		}
		uPauseWork = true;
		uExitWork = true;
		try {
			Thread.sleep(200);
			if (uChannel != null) {
				uChannel.disconnect();
				uChannel.close();
				// Nulling the fields makes sendData skip sends afterwards and lets a later
				// startWork open fresh ones.
				uChannel = null;
			}
			if (uSelector != null) {
				uSelector.close();
				uSelector = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() { // The SelectionKey is a kind of token representing the
		// registration of a SelectableChannel with a Selector. A
		// SelectionKey object contains two bit sets denoted by
		// interestOps and readyOps. A SelectableChannel is
		// registered with a Selector via the register(Selector,int)
		// method which returns a selection key.
		// 从多路复用阻塞到检测到事件，新开辟的读取线程监听广播数据
		while (!uExitWork) {
			// While paused, or before the selector exists, the loop continues at once without
			// waiting.
			if (uPauseWork || uSelector == null) {
				continue;
			}

			int num = 0;
			try {
				// The 300 ms limit lets the loop recheck uExitWork and uPauseWork even when no
				// datagram arrives.
				num = uSelector.select(300); // return the number of selection
				// keys added, removed, or updated as a result of
				// this selection operation
			} catch (IOException e) {
				e.printStackTrace();
			}

			// num stays 0 on a timeout or after an IOException, so both cases skip processing.
			if (num < 1) { // 超时
				continue;
			}

			Set<SelectionKey> selectedKeys = uSelector.selectedKeys();
			Iterator<SelectionKey> iterator = selectedKeys.iterator();
			while (iterator.hasNext()) {
				SelectionKey selkey = iterator.next();
				if ((selkey.readyOps() & SelectionKey.OP_READ) == SelectionKey.OP_READ) { // Tests
					// whether
					// this
					// key's
					// channel
					// is
					// ready
					// for reading
					processSelectorKey(selkey);
				}
			}
			// The selector never removes keys from its selected set by itself; without clearing, a
			// handled key would be seen again on the next pass.
			selectedKeys.clear();
		}

	}

	/**
	 * Allocates a fresh MAX_BUFFER-sized buffer per datagram; DatagramChannel.receive drops
	 * whatever part of a larger datagram does not fit.
	 */
	private void processSelectorKey(SelectionKey selkey) { // 读取UDP接收到的信息
		if (!selkey.isValid() || !selkey.isReadable()) {
			return;
		}
		try {
			DatagramChannel channel = (DatagramChannel) selkey.channel();
			ByteBuffer recvBuf = ByteBuffer.allocate(MRMProtocal.MAX_BUFFER);

			channel.configureBlocking(false);

			InetSocketAddress clientAddress = (InetSocketAddress) channel.receive(recvBuf);
			// The address of the sending peer is returned, or null if the
			// channel is non-blocking and no datagram was immediately
			// available
			int rbytes = recvBuf.position(); // the bytes received
			recvBuf.flip();

			// When no datagram was available receive returns null and leaves position 0, so this
			// return also keeps clientAddress from being dereferenced below.
			if (rbytes <= 0) {
				MRMPrintLog.i("LanraNex", "receive len <= 0");
				return;
			}

			// UDP接收到的信息
			if (MRMProtocal.combineCommand(recvBuf.array()[0], recvBuf.array()[1]) != 0) {

				// recvBuf.array() is the whole backing array, not just the received bytes, and
				// past the datagram it holds zeros; the parsers and isInBounds therefore measure
				// against the buffer length, not rbytes. deviceIP is set first so every parser
				// sees this sender.
				deviceIP = clientAddress.getAddress().getHostAddress();
				MRMPrintLog.i("LanraNex", "UDP接收到的IP:" + deviceIP);
				dealUnicastData(recvBuf.array());

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without sending when the channel is closed, the buffer is null, no device is checked
	 * or the device list is empty.
	 */
	public void sendData(ByteBuffer sendBuf) {
		try {
			if (uChannel == null || sendBuf == null) {
				return;
			}

			if (MRMApplication.app.deviceCheckedIndex == -1 || MRMApplication.app.deviceList.isEmpty()) {
				return;
			}

			if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
				MRMDeviceEntity curDevice = MRMApplication.app.deviceList.get(MRMApplication.app.deviceCheckedIndex);
				// Outside DEVICE_DM838 mode every packet goes to the IP of the checked device.
				uChannel.send(sendBuf, new InetSocketAddress(curDevice.getIpString(), 40188));
			} else {
				// 小机模式
				String temp_ip = "";
				// temp_ip stays empty unless a channel is checked and its lookup by ID gives an
				// index below channelList.size().
				if (!MRMApplication.app.chanCheckedIDList.isEmpty()) {
					int channel_id = Integer.valueOf(MRMApplication.app.chanCheckedIDList.get(0));
					if (MRMApplication.app.findChannelByChannelID(channel_id) < MRMApplication.app.channelList.size()) {

						MRMChannelEntity channelModel = MRMApplication.app.channelList.get(MRMApplication.app
								.findChannelByChannelID(channel_id));
						temp_ip = channelModel.getDeviceIp();
					}
				}

				// sendBuf.get(1) is an absolute read, so the buffer position is untouched. The
				// three query commands go to curSendIP, which getDeviceList sets just before
				// calling queryChannelName; all other commands go to the checked channel's device
				// IP.
				if (sendBuf.get(1) == MRMProtocal.ResOrReqCommand.CMD_CHANORDEVSTATE_QUERY || sendBuf.get(1) == MRMProtocal.ResOrReqCommand.CMD_QUERY_CHANNELNAME || sendBuf.get(1) == MRMProtocal.ResOrReqCommand.CMD_ONOFFSTATE_SET_QUERY) {// 查询专用
					uChannel.send(sendBuf, new InetSocketAddress(MRMApplication.app.curSendIP,
							40188));
				} else {// 控制命令
					uChannel.send(sendBuf, new InetSocketAddress(temp_ip, 40188));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送特定IP数据，忽略设备类型
	 * 
	 * @param sendBuf
	 * @param ip
	 */
	public void sendData_tospecifyIP(ByteBuffer sendBuf, String ip) {

		// Sends regardless of device model and selection; an empty ip skips the send.
		try {
			if (uChannel != null && sendBuf != null) {

				if (ip.length() > 0) {
					uChannel.send(sendBuf, new InetSocketAddress(ip, 40188));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so concurrent callers are handled one datagram at a time.
	 */
	public synchronized void dealUnicastData(byte[] data) { // UDP接收到的信息，进行处理
		MRMPrintLog.i("LanraNex", "接收到点对点的命令：" + MRMProtocal.combineCommand(data[0], data[1]));

		// 根据不同的命令做相应处理
		switch (MRMProtocal.combineCommand(data[0], data[1])) {
		// Search responses are handled before the model filter below, so devices of any model can
		// enter the device list.
		case MRMProtocal.ResOrReqCommand.CMD_SEARCH_HOST_RESPONSE:

			getDeviceList(data, MRMApplication.app.deviceList);
			break;

		default:
			break;
		}

		// From here on only replies whose model, decoded from bytes 3 and 4, equals curDeviceModel
		// are processed.
		if (MRMApplication.app.curDeviceModel != MRMProtocal.getDeveiceIDResponse(data[3], data[4])) {
			return;
		}
		switch (MRMProtocal.combineCommand(data[0], data[1])) {
		case MRMProtocal.ResOrReqCommand.CMD_VOLUME_SET_QUERY:
			setSuccess(data);
			break;

		case MRMProtocal.ResOrReqCommand.CMD_QUERY_CHANNELNAME:
			MRMPrintLog.i("TAG22", "收到查询分区别名:0x000E");
			// A channel-name reply resets qChaOnTimeOutCount, just as state queries and online
			// checks do below.
			MRMApplication.app.qChaOnTimeOutCount = 0;
			// isSetChanName decides whether the reply is read as a name list or only as the result
			// of a name-set request.
			if (!MRMApplication.RequestVarSet.isSetChanName) {
				getChannelName(data);
			} else {
				MRMApplication.RequestVarSet.isSetChanNameSuccess = setSuccess(data);
			}
			break;

		case MRMProtocal.ResOrReqCommand.CMD_QUERY_PROGRAM:
			// The name is decoded twice; the control activity is told only when the name changes
			// and chaModelList holds at least one channel.
			if (!MRMApplication.app.programName.equals(getProgramName(data))) {
				MRMApplication.app.programName = getProgramName(data);
				if (MRMTabControlActivity.chaModelList != null && MRMTabControlActivity.chaModelList.size() > 0) {
					Log.i("LanraNex", "Update programName3");
					Message msg = Message.obtain();
					msg.what = MRMTabControlActivity.SRC_NAME_CHANGE;
					MRMApplication.playControlActivity.myHandler.sendMessage(msg);
				}

			}

			break;

		case MRMProtocal.ResOrReqCommand.CMD_MUTESTATE_SET_QUERY:
			// Without a pending mute request the reply updates the recorded mute state; with one
			// it only records whether the set succeeded.
			if (!MRMApplication.RequestVarSet.isSetMute) {
				MRMApplication.RequestVarSet.setMuteState = getMuteState(data) ? MRMProtocal.MuteStatus.isMute : MRMProtocal.MuteStatus.notMute;
			} else {
				MRMApplication.RequestVarSet.isSetMuteSuccess = setSuccess(data);
				MRMPrintLog.i("TAG22", "设置静音是否成功: " + MRMApplication.RequestVarSet.isSetMuteSuccess);
			}
			break;
		case MRMProtocal.ResOrReqCommand.CMD_CHANORDEVSTATE_QUERY:
			MRMApplication.app.qChaOnTimeOutCount = 0;
			queryForAllZoneState(data);
			break;
		case MRMProtocal.ResOrReqCommand.CMD_PROSRC_SET_QUERY:
			MRMApplication.RequestVarSet.isSetProSrcSuccess = setSuccess(data);
			break;
		case MRMProtocal.ResOrReqCommand.CMD_ONOFFSTATE_SET_QUERY:
			MRMApplication.RequestVarSet.isSetChanStateSuccess = setSuccess(data);
			break;
		case MRMProtocal.ResOrReqCommand.CMD_SOURCE_NAME:

			MRMPrintLog.i("LanraNex", "收到查询音源名称:0x0022");
			// Byte 8 is read unsigned as the payload length and the names start at byte 9; a zero
			// length leaves the source lists untouched.
			if ((data[8] & 0xff) > 0) {
				handleGetSourceName(data, 9, data[8] & 0xff);
			}
			break;
		case MRMProtocal.ResOrReqCommand.CMD_NETWORKMODE_SET_QUERY:

			// The flag is passed through; when it is true getNetWorkModelMsg does nothing.
			getNetWorkModelMsg(data, MRMApplication.RequestVarSet.isSetNetWorkModel);

			break;
		case MRMProtocal.ResOrReqCommand.CMD_PLAYMODE_SET_QUERY:
			if (MRMApplication.RequestVarSet.isSetPlayMode) {
				MRMApplication.RequestVarSet.isSetPlayModeSuccess = setSuccess(data);
			} else {
				getPlayModeMsg(data);
			}

			break;
		case MRMProtocal.ResOrReqCommand.CMD_PLAYSTATE_SET_QUERY:
			if (MRMApplication.RequestVarSet.isSetPlayState) {
				MRMApplication.RequestVarSet.isSetPlayStateSuccess = setSuccess(data);
			} else {
				// While setSrcChecked lies strictly between PROGRAM_DLNA and PROGRAM_INT_RAD,
				// play-state replies are ignored; getPlayModeMsg applies the same range.
				if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA
						&& MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
					break;
				} else {
					getPlayState(data);
				}

			}

			break;
		case MRMProtocal.ResOrReqCommand.CMD_MUSICCONTAINER_QUERY:
			MRMPrintLog.i("LanraNex", "获取目录信息" + data[9]);
			getContainerMsg(data);

			break;
		case MRMProtocal.ResOrReqCommand.CMD_MUSICMSG_QUERY:
			getMusicMsg(data);

			break;
		case MRMProtocal.ResOrReqCommand.CMD_NETMODE_NAME:
			if ((data[8] & 0xff) > 0) {
				handleGetNetworkModuleName(data, 9, data[8] & 0xff);
			}
			break;
		case MRMProtocal.ResOrReqCommand.CMD_DEVICE_ISONLINE:
			MRMApplication.app.qChaOnTimeOutCount = 0;
			break;
		}
	}

	/**
	 * Header fields: model from bytes 3 and 4, ident number from the low nibble of byte 4, state
	 * code from bits 1 to 4 of byte 6, group or zone flag from bit 0 of byte 6. For byte 6 = 0x0B
	 * (binary 1011) the state is (0x0B >> 1) & 0x0F = 5 and the flag is 1. The sign extension of a
	 * negative byte is masked off, so 0x8B gives the same values.
	 */
	public void getDeviceList(byte[] data, List<MRMDeviceEntity> mList) {
		MRMDeviceEntity deviceModel = new MRMDeviceEntity();

		deviceModel.setDeviceModel(MRMProtocal.getDeveiceIDResponse(data[3], data[4]));
		deviceModel.setDeviceIdenNo(data[4] & 0x0f);
		deviceModel.setResponseStateCode(data[6] >> 1 & 0x0F);
		deviceModel.setGroupOrZone(data[6] & 0x01);
		deviceModel.setIpString(deviceIP);
		deviceModel.setGroupOrZoneID(data[7]);

		// 获取设备信息
		if (deviceModel.getDeviceIdenNo() > 0) {
			MRMPrintLog.i("LanraNex", "获取到设备");
			StringBuffer sb = new StringBuffer(""); // 获取设备别名
			int index = 10; // 开始别名index
			// Byte 9 is a signed name length, so lengths above 127 come out negative, fail
			// isInBounds and end parsing.
			if (!isInBounds(data, index, data[9])) {
				return;
			}
			byte b_temp[] = new byte[data[9]];
			System.arraycopy(data, index, b_temp, 0, b_temp.length);
			String nametemp = "";
			try {
				nametemp = new String(b_temp, 0, b_temp.length, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < data[9]; i++, index++) {
				sb.append(data[index]);
			}
			deviceModel.setDeviceName(nametemp);

			// Layout after the name: the byte at 10 + nameLen is a length L, the channel count is
			// at 10 + nameLen + L, and the 6 MAC bytes start 6 bytes later. With nameLen 4 and L
			// 13: length byte 14, channel count 27, MAC 33 to 38.
			int index_db = data[9] + 10;
			if (!isInBounds(data, index_db, 1)) {
				return;
			}
			int ip_addr_len = data[index_db];
			index_db = index_db + ip_addr_len;
			if (!isInBounds(data, index_db, 1)) {
				return;
			}
			deviceModel.setChannelNumber(data[index_db]);

			index_db = index_db + 1 + 5;
			if (!isInBounds(data, index_db, 6)) {
				return;
			}
			byte mac_temp[] = new byte[6];
			System.arraycopy(data, index_db, mac_temp, 0, mac_temp.length);
			String mac = "";
			try {
				// The six MAC bytes are decoded as GBK text; that string is the key for
				// localChannels and for findDeviceByMacAddress.
				mac = new String(mac_temp, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			deviceModel.setMac(mac);
			// 加入设备列表
			Log.i("LanraNex", "设备ID:" + deviceModel.getDeviceModel() + "设备别名:" + deviceModel.getDeviceName()
					+ "-------------deviceModel.ip =  ： " + deviceModel.getIpString() + ", mac : "
					+ deviceModel.getMac());

			// The first device is added only while the channel list activity exists, and the saved
			// channel selection for its MAC replaces selectedChannels.
			if (mList.isEmpty()) {
				if (MRMApplication.channelListActivity == null) {
					return;
				}
				mList.add(deviceModel);

				// 更新不同mac下的通道选中情况
				ArrayList<MRMChannelEntity> arraylist = MRMApplication.app.localChannels.get(deviceModel.getMac());
				MRMApplication.app.selectedChannels.clear();
				if(arraylist != null){
					MRMApplication.app.selectedChannels.addAll(arraylist);
				}
				

				if (MRMApplication.app.SettingDeviceActivity != null) {
					Message msg = Message.obtain();
					msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
					MRMSettingsDeviceActivity.handler.sendMessage(msg);
				}

			} else {
				// Later devices are deduplicated by MAC; a negative result means the MAC is new.
				int res = MRMApplication.app.findDeviceByMacAddress(deviceModel);

				if (res < 0) { // 没找到则加入列表
					Log.i("LanraNex", "DM838:::deviceModel.getDeviceModel()=" + deviceModel.getDeviceModel()
							+ "MRMApplication.app.CheckDeviceModel(deviceModel)="
							+ MRMApplication.app.CheckDeviceModel(deviceModel));
					// A new MAC of model DEVICE_DM838 is not listed when CheckDeviceModel already
					// finds a DEVICE_DM838; in that mode its channel name is queried if its IP has
					// no channel yet, and curSendIP is set first so sendData targets it.
					if (deviceModel.getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838 && MRMApplication.app.CheckDeviceModel(deviceModel) >= 0) {
						Log.i("LanraNex", "已经存在DM838设备");
						// 小机只添加一次
						// 如果当前设备模式为838，则检测房间列表,房间列表有更新情况才发送命令
						if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
							if (MRMApplication.app.findChannelByIPAddress(deviceModel.getIpString()) < 0) {

								Log.i("LanraNex", "DM838房间不存在,现在发送获取命令");
								MRMApplication.app.curSendIP = deviceModel.getIpString();
								MRMRequestPackage.queryChannelName();
							} else {

								Log.i("LanraNex",
										"DM838房间已经存在,房间名为"
												+ MRMApplication.app.channelList.get(
														MRMApplication.app.findChannelByIPAddress(deviceModel.getIpString()))
														.getChannelName());
							}
						}

					} else {
						mList.add(deviceModel);
						// 添加新设备
						if (MRMApplication.app.SettingDeviceActivity != null) {
							Message msg = Message.obtain();
							msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
							MRMSettingsDeviceActivity.handler.sendMessage(msg);
						}

					}

				} else {
					// For a known MAC only DEVICE_DM838 mode acts, re-querying the channel name of
					// an IP that has no channel.
					if (deviceModel.getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838 && (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838)) {
						// 如果就是当前设备，则更新设备
						if (MRMApplication.app.findChannelByIPAddress(deviceModel.getIpString()) < 0) {
							MRMApplication.app.curSendIP = deviceModel.getIpString();
							MRMRequestPackage.queryChannelName();
						}
					}
				}

			}
		} else {
			return;
		}
	}

	/**
	 * Rebuilds channelList_temp on each call and delivers it through an EventBus device_change
	 * event; an early return skips the event. In DEVICE_DM838 mode it starts from a copy of
	 * channelList and stops if deviceIP already owns a channel, so each device adds one channel.
	 */
	private void getChannelName(byte[] data) {
		MRMPrintLog.i("TAG22", "处理收到的查询分区别名:0x000E");
		int index = 10;
		MRMApplication.app.channelList_temp.clear();
		if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {

			// 如果当前设备模式为838，则检测房间列表,房间列表有更新情况才发送命令
			MRMApplication.app.channelList_temp.addAll(MRMApplication.app.channelList);
			if (MRMApplication.app.findChannelByIPAddress_temp(deviceIP) >= 0) {
				return;
			}
		}

		boolean flag = false;
		// With no channel selected, every channel created below is selected by default.
		if (MRMApplication.app.selectedChannels.size() == 0) {
			flag = true;
		}

		if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
			// 非小机实例化通道
			for (int i = 0; i < data[9]; i++) {
				MRMChannelEntity channelModel = new MRMChannelEntity(i);
				MRMApplication.app.channelList_temp.add(channelModel);
				
				if (flag) {// 默认所有通道都被选中
					MRMApplication.app.selectedChannels.add(channelModel);
				}
			}

		} else {
			MRMChannelEntity channelModel = new MRMChannelEntity(0);
			MRMApplication.app.channelList_temp.add(channelModel);
		}

		if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {

			if (index >= 250) {
				Log.i("1", "getChannelName:ERROR,index=" + index);
				return;
			}

			for (int i = 0; i < MRMApplication.app.channelList_temp.size(); i++) {
				MRMApplication.app.channelList_temp.get(i).setDeviceIp(deviceIP);

				MRMApplication.app.channelList_temp.get(i).setDeviceModel(MRMApplication.app.curDeviceModel);
				// Each record is an ID byte, a length byte and the name. Bytes 01 01 'A' 02 02 'B'
				// 'C' from index 10 give channel 1 "A" and channel 2 "BC", with index ending at
				// 17.
				if (!isInBounds(data, index, 2)) {
					return;
				}
				MRMApplication.app.channelList_temp.get(i).setChannelID(data[index++]);
				int name_len = data[index++] & 0xff;
				if (!isInBounds(data, index, name_len)) {
					return;
				}
				byte b_temp[] = new byte[name_len];
				System.arraycopy(data, index, b_temp, 0, name_len);
				String encode_method = MRMProtocal.getEncoderMethod(data);
				MRMPrintLog.i("TAG22",
						"处理收到的查询分区别名channelList.size()=" + MRMApplication.app.channelList_temp.size() + "name_len=" + name_len);

				// Both branches decode GBK, so the result does not depend on getEncoderMethod.
				if (!encode_method.equals("NO_ENCODE")) {

					try {

						MRMApplication.app.channelList_temp.get(i).setChannelName(new String(b_temp, "gbk"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					try {
						MRMApplication.app.channelList_temp.get(i).setChannelName(new String(b_temp, "gbk"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				index += name_len;

			}

		} else {
			// Runs once and always targets the last element, the channel just appended: its ID is
			// the list size and its index is size - 1. With two existing channels the new one gets
			// ID 3 and index 2.
			for (int i = 0; i < 1; i++) {
				MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1).setDeviceIp(deviceIP);
				MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1)
						.setDeviceModel(MRMApplication.app.curDeviceModel);
				MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1).setChannelID(
						MRMApplication.app.channelList_temp.size());
				MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1).setIndex(
						MRMApplication.app.channelList_temp.size() - 1);
				// The packet's channel ID byte is skipped, because the ID comes from the list
				// position instead.
				index++;
				int name_len = data[index++] & 0xff;
				if (!isInBounds(data, index, name_len)) {
					return;
				}
				byte b_temp[] = new byte[name_len];
				System.arraycopy(data, index, b_temp, 0, name_len);
				String encode_method = MRMProtocal.getEncoderMethod(data);
				MRMPrintLog.i("TAG22",
						"处理收到的查询分区别名2channelList.size()=" + MRMApplication.app.channelList_temp.size() + "name_len=" + name_len
								+"index="+ MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1).getIndex());
				if (!encode_method.equals("NO_ENCODE")) {// 需要转码

					try {
						MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1).setChannelName(
								new String(b_temp, "gbk"));
						MRMPrintLog.i("TAG22",
								"分区名为"
										+ MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1)
												.getChannelName());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {// 不需要转码的语言设置为GBK
					try {
						MRMApplication.app.channelList_temp.get(MRMApplication.app.channelList_temp.size() + i - 1).setChannelName(
								new String(b_temp, "gbk"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				index += name_len;

			}

			// 小机模式下需要添加一个数据源作为未选中的数据
			MRMChannelEntity channelModel = new MRMChannelEntity(0);
			// This entity carries the same ID as the channel just added and is put into
			// selectedChannels only when no entry with that ID is there yet.
			channelModel.setIndex(MRMApplication.app.channelList_temp.size() - 1);
			channelModel.setChannelID(MRMApplication.app.channelList_temp.size());
			// 这个地方有可能添加相同的通道从而导致报错
			Boolean Isexist = false;
			for (MRMChannelEntity model : MRMApplication.app.selectedChannels) {
				if (model.getChannelID() == channelModel.getChannelID()) {
					Isexist = true;
					break;
				}
			}

			if (!Isexist) {
				MRMApplication.app.selectedChannels.add(channelModel);
			} else {
				Log.i("1", "selectedChannels exist...");
			}
			// 发送获取容器信息
			if (MRMApplication.channelListActivity != null) {
				// The container search runs 500 ms later on the channel activity's handler; the IP
				// is captured in a field because deviceIP changes with the next datagram.
				MRMTabChannelActivity.handler.postDelayed(new Runnable() {
					final String IP = deviceIP;
					@Override
					public void run() { // 搜索项设备目录
						new MRMChannelListener().search_container_minidevice(IP);
					}
				}, 500);
			}

		}

		// 发送事件消息，更新源列表
		CustomEvent customEvent = new CustomEvent();
		CustomEvent.device_change cusevent = customEvent.new device_change("add", MRMApplication.app.channelList_temp);
		EventBus.getDefault().post(cusevent);
	}

	/**
	 * Records start at byte 10 and take 6 bytes each: ID, source, volume, power, treble, bass.
	 * Record 03 05 14 01 02 FE means channel 3, source 5, volume 20, on, treble 2, bass -2.
	 * Outside DEVICE_DM838 mode a count in byte 9 that differs from channelList.size() triggers a
	 * new name query and no update.
	 */
	private void queryForAllZoneState(byte[] data) { // 获取最新分区状态

		if (MRMApplication.app.deviceList.isEmpty()) {
			return;
		}

		if (MRMApplication.app.channelList.isEmpty()) {
			return;
		}

		MRMChannelEntity channelModel = null;
		Boolean needtoupdate = false;
		boolean treble_bass_change = false;
		int maxChanNum = data[9];

		if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
			if (MRMApplication.app.channelList.size() != maxChanNum) {
				MRMRequestPackage.queryChannelName();
				return;
			}
		}

		int index = 10;
		if (MRMApplication.app.channelList.isEmpty()) {
			return;
		}
		for (int i = 0; i < MRMApplication.app.channelList.size(); i++) {
			// After k records index is 10 + 6k, so this limit stops parsing after 40 records.
			if (index >= 250) {
				Log.i("1", "queryForAllZoneState:ERROR,index=" + index);
				return;
			}

			if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
				channelModel = (MRMChannelEntity) MRMApplication.app.channelList.get(i);
			} else {
				// The lookup does not depend on i, so a match happens at i = 0 or never; setting i
				// to the list size ends the loop after the single channel owned by deviceIP.
				if (MRMApplication.app.findChannelByIPAddress(deviceIP) >= 0) {
					channelModel = (MRMChannelEntity) MRMApplication.app.channelList.get(MRMApplication.app
							.findChannelByIPAddress(deviceIP) + i);
					i = MRMApplication.app.channelList.size();// only for miji,
																// break for
																// loop
					MRMApplication.app.channelList
							.get(MRMApplication.app.findChannelByIPAddress(deviceIP)).setOverTimeCount(0);

				} else {
					continue;
				}
			}
			if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
				channelModel.setChannelID(data[index++]);
			} else {
				// In DEVICE_DM838 mode the record's ID byte is skipped and the channel keeps its
				// own ID.
				index++;
			}

			int srcID = data[index++] & 0xff;

			int speaker_vol = data[index++];

			boolean isOpen = data[index++] != 0x00;
			treble_bass_change = false;
			// Treble and bass are compared and stored as signed bytes.
			if (channelModel.getHighPitch() != data[index++]) {
				channelModel.setHighPitch(data[index - 1]);
				treble_bass_change = true;
			}

			if (channelModel.getBass() != data[index++]) {
				channelModel.setBass(data[index - 1]);
				treble_bass_change = true;
			}

			// 更新界面
			if (treble_bass_change) {

				// Only the AM8318 and AM8328 models post a treble and bass change, and only when
				// this channel is the single selected channel.
				if (	(MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_AM8318)
						||((MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_AM8328))) { 
					// 仅在单独选中该通道时更新高低音
					if (MRMTabControlActivity.chaModelList != null && MRMTabControlActivity.chaModelList.size() == 1) {
						if (MRMTabControlActivity.chaModelList.get(0).equals(channelModel)) {
							Message msg = Message.obtain();
							msg.what = MRMTabControlActivity.EQ_TREBLE_BASS_CHANGE;
							MRMApplication.playControlActivity.myHandler.sendMessage(msg);
						}
					}
				}
			}

			// srcID is read unsigned, so values from 128 to 255 stay positive.
			if (srcID != channelModel.getProgramSrcID()) {
				channelModel.setProgramSrc(MRMApplication.app.getSourceString(srcID));
				MRMPrintLog.i("TAG22", "programSrc" + channelModel.getProgramSrc());
				channelModel.setProgramSrcID(srcID);
				needtoupdate = true;
			}

			if (speaker_vol != channelModel.getVolume()) {
				channelModel.setVolume(speaker_vol);
				needtoupdate = true;
			}

			if (isOpen != channelModel.isPowerOn()) {
				channelModel.setPowerOn(isOpen);
				// Going from on to off notifies both the DLNA and the play control activity
				// through myHandler2, if each exists.
				if (!isOpen) {
					if (MRMApplication.DlnaControlActivity != null && MRMApplication.DlnaControlActivity.myHandler2 != null) {

						Message msg = Message.obtain();
						msg.what = MRMDLNAControlActivity.CHANNEL_OFFLINE;
						MRMApplication.DlnaControlActivity.myHandler2.sendMessage(msg);
					}

					if (MRMApplication.playControlActivity != null && MRMApplication.playControlActivity.myHandler2 != null) {

						Message msg = Message.obtain();
						msg.what = MRMTabControlActivity.CHANNEL_OFFLINE;
						MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
					}
				}

				
			}

			// 更新静音状态
			if (channelModel.getVolume() == 0) {
				// Mute state is derived only from the volume: 0 means muted.
				channelModel.setMuteState(true);
			} else {
				channelModel.setMuteState(false);
			}

		}
		// One DEVICE_SRC_CHANGE message is sent after all records, to the DLNA activity if it
		// exists and otherwise to the play control activity.
		if (needtoupdate)
		{

			if (MRMTabControlActivity.chaModelList != null && MRMTabControlActivity.chaModelList.size() > 0) {
				Log.i("LanraNex", "needToUpdateControlActivity");
				Message msg = Message.obtain();
				msg.what = MRMTabControlActivity.DEVICE_SRC_CHANGE;
				if (MRMApplication.DlnaControlActivity != null) {
					MRMApplication.DlnaControlActivity.myHandler.sendMessage(msg);
				} else {
					MRMApplication.playControlActivity.myHandler.sendMessage(msg);
				}
			}

		}

	}

	/**
	 * Byte 8 is the unsigned name length and the GBK name starts at byte 9; with byte 8 = 3 the
	 * name is bytes 9 to 11. An out-of-range length returns an empty string.
	 */
	public String getProgramName(byte[] data) { // 获取节目名称
		String nametemp = "";
		int name_len = data[8] & 0xff;
		if (!isInBounds(data, 9, name_len)) {
			return nametemp;
		}
		byte b_temp[] = new byte[name_len];
		System.arraycopy(data, 9, b_temp, 0, name_len);
		try {
			MRMPrintLog.i("LanraNex", "获取到节目名称:" + new String(b_temp, "gbk"));
			nametemp = new String(b_temp, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return nametemp;
	}

	public boolean getMuteState(byte[] data) { // 获取静音状态

		// Only a byte 9 equal to MuteStatus.isMute counts as muted.
		if (data[9] == MRMProtocal.MuteStatus.isMute)
			return true;
		else
			return false;
	}

	public int getVolume(byte[] data) { // 获取音量
		// Returned as a signed byte, so the range is -128 to 127.
		return data[9];
	}

	public void getPlayState(byte[] data) { // 获取播放状态
		// Any byte 9 other than STATUS_PALY is recorded as STATUS_PAUSE.
		if (data[9] == MRMProtocal.PlayStatus.STATUS_PALY) {
			MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
		} else {
			MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PAUSE;
		}
	}

	/**
	 * Records follow the count in byte 9: ID, mode, a signed length and GBK text stored as the
	 * module IP. A count that differs from modelList.size() rebuilds the list and queries module
	 * names; an equal count updates existing modules by ID in place.
	 */
	public void getNetWorkModelMsg(byte[] data, boolean isSetNetWorkModel) { // 获取网络模式数据

		if (isSetNetWorkModel) {

		} else {
			int index = 9;
			byte id;
			byte mode;
			int name_len;
			byte b_temp[];
			MRMModelEntity modelEntity;
			int model_num = data[index++];

			Boolean flag = false;
			if (model_num != MRMApplication.app.modelList.size()) {
				// 当前有设备上线或者下线
				flag = true;
				MRMApplication.app.modelList.clear();
			}

			// Reads the same byte as model_num; handleGetNetworkModuleName uses it to limit the
			// source entries it adds.
			MRMApplication.app.netModelNumber = data[9];
			MRMPrintLog.i("TAG22","MRMApplication.app.netModelNumber---->"+MRMApplication.app.netModelNumber+"data[9]--->"+data[9]);
			for (int i = 0; i < model_num; i++) {
				if (!isInBounds(data, index, 3)) {
					break;
				}
				id = data[index++];
				mode = data[index++];
				name_len = data[index++];
				if (!isInBounds(data, index, name_len)) {
					break;
				}

				b_temp = new byte[name_len];
				System.arraycopy(data, index, b_temp, 0, name_len);

				String ip = "";
				try {
					ip = new String(b_temp, "gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				MRMPrintLog.i("LanraNex", "----------model : id: " + id + ",  ip: " + ip);

				if (flag) { // 有模块上线/下线
					modelEntity = new MRMModelEntity();
					modelEntity.setId(id);
					modelEntity.setWorkModel(mode);
					modelEntity.setIp(ip);

					MRMApplication.app.modelList.add(modelEntity);
				} else { // 仅是模块工作模式改变
					modelEntity = MRMApplication.app.getNetworkModuleById(id);
					if (modelEntity != null) {
						modelEntity.setWorkModel(mode);
						modelEntity.setIp(ip);
					}
				}

				index += name_len;
			}

			if (flag) {
				// 发送获取模块名称数据
				MRMRequestPackage.queryNetworkModuleName();
			}

		}
	}

	/**
	 * Each record is an ID byte, an unsigned name length, the GBK name and an unsigned package
	 * count. SD and USB paths are recorded only while that side has neither a root nor children
	 * yet, so a repeated reply does not refill them. Exceptions from reading past the array are
	 * caught and logged.
	 */
	private void getContainerMsg(byte[] data) {

		try {
			boolean sdroot = false, udiskroot = false;
			int containerTotalNum = data[9];
			int index = 10, name_len = 0;
			byte b_temp[];
			String nametemp = "";

			if (MRMApplication.app.sdRootContainer == null && MRMApplication.app.sdContainerList.size() == 0) {
				sdroot = true;
			}

			if (MRMApplication.app.usbRootContainer == null && MRMApplication.app.usbContainerList.size() == 0) {
				udiskroot = true;
			}
			MRMContainerEntity containerEntity = null;
			
			int sdC = -1;
			int usbC = -1;
			for (int i = 0; i < containerTotalNum; i++) {

				containerEntity = new MRMContainerEntity();
				containerEntity.setContainerID(data[index++]);
				name_len = data[index++] & 0xff;
				containerEntity.setContainerNameLen(name_len);

				b_temp = new byte[name_len];
				// index + name_len is where the package count byte sits, so >= makes sure that
				// byte still lies inside the array.
				if (index + name_len >= data.length) {
					break;
				}

				System.arraycopy(data, index, b_temp, 0, name_len);

				nametemp = new String(b_temp, "gbk");
				containerEntity.setContainerName(nametemp);

				index += name_len;
				containerEntity.setPackageCount(data[index++] & 0xff);
				MRMPrintLog.i("LanraNex", containerEntity.getContainerID() + " ： 目录名:" + nametemp + ", packageCount : "
						+ containerEntity.getPackageCount());

				if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
					// 非小机，单独处理sd目录和usb目录
					if (sdroot && nametemp.startsWith("/mnt/yaffs2/")) {
						if (nametemp.equals("/mnt/yaffs2/")) {
							// sd根目录
							containerEntity.setRoot(true);
							MRMApplication.app.sdRootContainer = containerEntity;
						} else {
							// sd子目录列表
							sdC++;
							// Child keys are assigned as 0, 1, 2 and so on, which lets
							// startGetSongsTimer walk them with get(i); sdContainerIndex maps the
							// record position to that key.
							MRMApplication.app.sdContainerList.put(sdC, containerEntity);
							MRMApplication.app.sdContainerIndex.put(i, sdC);
						}
					} else if (udiskroot && nametemp.startsWith("/mnt/udisk/")) {
						if (nametemp.equals("/mnt/udisk/")) {
							// usb根目录
							containerEntity.setRoot(true);
							MRMApplication.app.usbRootContainer = containerEntity;
						} else {
							// usb子目录列表
							usbC++;
							MRMApplication.app.usbContainerList.put(usbC, containerEntity);
							MRMApplication.app.usbContainerIndex.put(i, usbC);
						}
					}

					// Outside DEVICE_DM838 mode every parsed container is appended, whether or not
					// it lies under an SD or USB root.
					MRMApplication.app.containerList.add(containerEntity);
				} else {
					// 小机，将目录存放入所有音源
					int pos;
					if (MRMApplication.app.findChannelByIPAddress(deviceIP) >= 0) { // ip地址
																					// 匹配
						pos = MRMApplication.app.findChannelByIPAddress(deviceIP);
						MRMChannelEntity temp_channel = MRMApplication.app.channelList.get(pos);
						// The channel's containers are cleared only on the first record, so one
						// reply replaces the earlier set.
						if (i == 0) {
							temp_channel.ContainerEntity.clear();
						}
						temp_channel.ContainerEntity.add(containerEntity);
					}
				}
			}

			if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
				// 根目录
				if (MRMApplication.app.sdRootContainer == null && MRMApplication.app.sdContainerList.size() > 0) {
					// sd子目录有,但根目录未返回,主动产生根目录
					containerEntity = new MRMContainerEntity();
					// Fixed IDs 0xfe and 0xff are given to roots created here because children
					// arrived without their root.
					containerEntity.setContainerID(0xfe);
					containerEntity.setContainerName("/mnt/yaffs2/");
					containerEntity.setRoot(true);
					containerEntity.setPackageCount(0);
					MRMApplication.app.sdRootContainer = containerEntity;
				}

				if (MRMApplication.app.usbRootContainer == null && MRMApplication.app.usbContainerList.size() > 0) {
					// usb子目录有,但根目录未返回,主动产生根目录
					containerEntity = new MRMContainerEntity();
					containerEntity.setContainerID(0xff);
					containerEntity.setContainerName("/mnt/udisk/");
					containerEntity.setRoot(true);
					containerEntity.setPackageCount(0);
					MRMApplication.app.usbRootContainer = containerEntity;
				}

			}
			// Each container reply starts another timer for this deviceIP through the shared
			// udpUnicast instance.
			MRMApplication.app.udpUnicast.startGetSongsTimer(deviceIP);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("LanraNex", "获取目录信息异常:" + e.getMessage());
		}
	}

	/**
	 * Byte 8 is the payload length counted from byte 9; pos starts at 2 to skip the container and
	 * package bytes, and each record is read at pos + 9. Only the container whose ID matches and
	 * whose getNextPackge equals the package ID takes the songs, and the method returns after the
	 * first match.
	 */
	private void getMusicMsg(byte[] data) {

		try {
			int pos, musiclen;
			byte b_temp[];
			int containerID = data[9] & 0xff;
			int packageID = data[10] & 0xff;

			if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
				// 非小机
				MRMContainerEntity containerEntity = null;

				for (int i = 0; i < MRMApplication.app.containerList.size(); i++) {
					containerEntity = MRMApplication.app.containerList.get(i);

					if (containerEntity.getContainerID() == containerID && containerEntity.getNextPackge() == packageID) {

						// 包目录数量
						int num = data[8] & 0xff;
						pos = 2;

						MRMPrintLog.i("LanraNex", "获取歌曲包ID:" + packageID);
						while (pos < num) {
							if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {

								// With byte 8 = 9, the first length is at byte 11; a length of 3
								// means name bytes 12 to 14 and pos becomes 6, so the next length
								// is read at byte 15.
								musiclen = data[pos++ + 9] & 0xff;
								MRMMusicEntity musicEntity = new MRMMusicEntity();
								musicEntity.setContainerID(containerID);
								musicEntity.setMusicNameLen(musiclen);

								b_temp = new byte[musiclen];
								System.arraycopy(data, pos + 9, b_temp, 0, musiclen);

								musicEntity.setMusicName(new String(b_temp, "gbk"));
								MRMPrintLog.i("LanraNex", "获取歌曲:" + new String(b_temp, "gbk"));

								MRMApplication.app.containerList.get(i).getMusicList().add(musicEntity);

								if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
									pos += musiclen;
								}
							}
						}
						return;
					}
				}

			} else {
				// 小机，将数据信息存放到相应编号的目录中
				MRMContainerEntity containerEntity = null;
				if (MRMApplication.app.findChannelByIPAddress(deviceIP) >= 0) { // ip地址匹配
					int index = MRMApplication.app.findChannelByIPAddress(deviceIP);
					MRMChannelEntity channelModel = MRMApplication.app.channelList.get(index);

					for (int i = 0; i < channelModel.ContainerEntity.size(); i++) {
						containerEntity = channelModel.ContainerEntity.get(i);

						if (containerEntity.getContainerID() == containerID
								&& containerEntity.getNextPackge() == packageID) {

							// 包目录数量
							int num = data[8] & 0xff;

							pos = 2;
							MRMPrintLog.i("LanraNex", "获取歌曲包ID:" + packageID);
							while (pos < num) {
								musiclen = data[pos++ + 9] & 0xff;

								MRMMusicEntity musicEntity = new MRMMusicEntity();
								musicEntity.setContainerID(containerID);
								musicEntity.setMusicNameLen(musiclen);

								b_temp = new byte[musiclen];
								System.arraycopy(data, pos + 9, b_temp, 0, musiclen);

								musicEntity.setMusicName(new String(b_temp, "gbk"));
								MRMPrintLog.i("LanraNex", "获取歌曲:" + new String(b_temp, "gbk"));

								pos += musiclen;

								// DEVICE_DM838 records add a length byte and a GBK song ID after
								// each name.
								int musicid_len = data[pos++ + 9] & 0xff;
								byte b_temp_musicid[] = new byte[musicid_len];
								System.arraycopy(data, pos + 9, b_temp_musicid, 0, musicid_len);
								musicEntity.setSongID(new String(b_temp_musicid, "gbk"));
								MRMPrintLog.i("LanraNex",
										"SongIDlen=" + musicid_len + "ID=" + new String(b_temp_musicid, "gbk"));

								pos += musicid_len;

								channelModel.ContainerEntity.get(i).getMusicList().add(musicEntity);

							}

							return;
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("LanraNex", "获取歌曲信息异常:" + e.getMessage());
		}
	}

	public void getPlayModeMsg(byte[] data) { // 获取播放模式数据

		
		// Play mode replies are ignored within the same source range that dealUnicastData applies
		// to play state.
		if (MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA && MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD) {
			return;
		}
		// Stored unsigned; the control activity is notified only when the mode changes.
		if (MRMApplication.app.currentPlayMode != (data[9] & 0xff)) {
			MRMApplication.app.currentPlayMode = (data[9] & 0xff);
			if (MRMApplication.playControlActivity != null) {
				Message msg = Message.obtain();
				msg.what = MRMTabControlActivity.PLAY_MODE_CHANGE;
				MRMApplication.playControlActivity.myHandler.sendMessage(msg);
			}

			
		}

	}

	public boolean setSuccess(byte[] data) { // 判断设置命令是否成功
		// Compares bits 1 to 4 of byte 6, the same state code getDeviceList extracts.
		if ((data[6] >> 1 & 0x0F) == MRMProtocal.ResponseStateCode.RES_CODE_SUCCESS) {

			return true;
		} else {

			return false;
		}
	}

	private static boolean isInBounds(byte[] data, int offset, int len) {
		// Written as offset <= length - len so offset + len cannot overflow. For a 20-byte array:
		// offset 18, len 2 is true; offset 19, len 2 is false; offset 20, len 0 is true.
		return offset >= 0 && len >= 0 && offset <= data.length - len;
	}

	/**
	 * Every 200 ms from now, chooses the container with the smallest positive getNextPackge.
	 * Outside DEVICE_DM838 mode it looks at the SD and USB roots and their children; in
	 * DEVICE_DM838 mode it looks at the containers of the channel owned by device_ip. Ties keep
	 * the first one found because the test is strict. With an SD root at 3 and a USB child at 1
	 * the USB child is requested.
	 */
	public void startGetSongsTimer(final String device_ip) { // 每200ms发送一次获取歌曲信息
		Timer mGetSongsTimer = new Timer();

		mGetSongsTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				int containerID = 0;
				int packageID = 0;
				String containerName = null;

				if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
					// 非小机
					if (MRMApplication.app.sdRootContainer != null) {
						int next = MRMApplication.app.sdRootContainer.getNextPackge();
						if (next > 0) {
							if (packageID == 0 || next < packageID) {
								containerID = MRMApplication.app.sdRootContainer.getContainerID();
								packageID = next;
								containerName = MRMApplication.app.sdRootContainer.getContainerName();
							}
						}
					}

					if (MRMApplication.app.usbRootContainer != null) {
						int next = MRMApplication.app.usbRootContainer.getNextPackge();
						if (next > 0) {
							if (packageID == 0 || next < packageID) {
								containerID = MRMApplication.app.usbRootContainer.getContainerID();
								packageID = next;
								containerName = MRMApplication.app.usbRootContainer.getContainerName();
							}
						}
					}

					if (MRMApplication.app.sdContainerList != null) {
						MRMPrintLog.i("LanraNex", "sdContainerList.size() = " + MRMApplication.app.sdContainerList.size());

						for (int i = 0; i < MRMApplication.app.sdContainerList.size(); i++) {
							MRMContainerEntity containerEntity = MRMApplication.app.sdContainerList.get(i);
							int next = containerEntity.getNextPackge();
							if (next > 0) {

								if (packageID == 0 || next < packageID) {
									containerID = containerEntity.getContainerID();
									packageID = next;
									containerName = containerEntity.getContainerName();
								}
							}
						}
					}

					if (MRMApplication.app.usbContainerList != null) {
						for (int i = 0; i < MRMApplication.app.usbContainerList.size(); i++) {
							MRMContainerEntity containerEntity = MRMApplication.app.usbContainerList
									.get(i);
							int next = containerEntity.getNextPackge();
							if (next > 0) {
								if (packageID == 0 || next < packageID) {
									containerID = containerEntity.getContainerID();
									packageID = next;
									containerName = containerEntity.getContainerName();
								}
							}
						}
					}

				} else {
					int pos;

					if (MRMApplication.app.findChannelByIPAddress(device_ip) >= 0) { // ip地址匹配
																						// 匹配ID
						pos = MRMApplication.app.findChannelByIPAddress(device_ip);
						MRMChannelEntity channelModel = MRMApplication.app.channelList.get(pos);
						MRMPrintLog.i("LanraNex", "ContainerList.size() = " + channelModel.ContainerEntity.size());
						for (int i = 0; i < channelModel.ContainerEntity.size(); i++) {
							MRMContainerEntity containerEntity = channelModel.ContainerEntity.get(i);
							int next = containerEntity.getNextPackge();
							if (next > 0) {

								if (packageID == 0 || next < packageID) {
									containerID = containerEntity.getContainerID();
									packageID = next;
									containerName = containerEntity.getContainerName();
								}
							}
						}
					} else {
						MRMPrintLog.i("LanraNex", "containerID2 = " + containerID + ", packageID = " + packageID
								+ "containerName" + containerName);
					}
				}
				MRMPrintLog.i("LanraNex", "containerID = " + containerID + ", packageID = " + packageID + "containerName"
						+ containerName);
				// A container ID of 0 is never requested. When nothing is pending the timer
				// cancels itself; a request is sent only while the checked device index is within
				// the device list.
				if (containerID > 0 && packageID > 0) {
					// 获取歌曲信息

					if (MRMApplication.app.deviceCheckedIndex >= 0
							&& MRMApplication.app.deviceList.size() > MRMApplication.app.deviceCheckedIndex) {
						// 当前设备
						MRMDeviceEntity currentDeviceModel = MRMApplication.app.deviceList
								.get(MRMApplication.app.deviceCheckedIndex);
						if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
							MRMRequestPackage.queryForMusic(currentDeviceModel, containerID, packageID, containerName);
						} else {
							if (MRMApplication.app.findChannelByIPAddress(device_ip) >= 0) {
								int pos = MRMApplication.app.findChannelByIPAddress(device_ip);
								MRMChannelEntity channelModel = MRMApplication.app.channelList.get(pos);
								MRMRequestPackage.queryForMusic_minidevice(currentDeviceModel, channelModel, containerID,
										packageID, containerName);
							}
						}

					}
				} else {
					mGetSongsTimer.cancel();
				}

			}
		}, 0, 200);
	}

	/**
	 * 处理收到的音源名称列表
	 * 
	 * @param data
	 * @param offset
	 * @param cnt
	 *            数据长度
	 */
	private void handleGetSourceName(byte[] data, int offset, int cnt) {

		// Clears both source lists, then reads records of an ID byte, a signed length and a GBK
		// name until offset + cnt; sourceCount becomes the number of records read. The network
		// mode is queried only while no modules are known.
		int pos = offset;
		String name = "";
		byte b_temp[];
		byte sid;
		int name_len;

		MRMApplication.app.srcNameList.clear();
		MRMApplication.app.srcIdList.clear();

		int i = 0;
		while (pos < offset + cnt) {
			if (!isInBounds(data, pos, 2)) {
				break;
			}
			sid = data[pos++]; // 源ID
			name_len = data[pos++]; // 源名称长度
			if (!isInBounds(data, pos, name_len)) {
				break;
			}

			b_temp = new byte[name_len];
			System.arraycopy(data, pos, b_temp, 0, name_len);

			MRMApplication.app.srcIdList.add(sid & 0xff);

			try {
				name = new String(b_temp, "gbk");
				MRMApplication.app.srcNameList.add(name);
				MRMPrintLog.i("LanraNex", "------sourceId = " + sid + ", sourceName = " + name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			pos += name_len;

			i++;
		}

		MRMApplication.app.sourceCount = i;

		// 获取网络模式
		if (MRMApplication.app.modelList.size() == 0) {
			MRMRequestPackage.doForQueryNetWorkModel();
		}

	}

	/**
	 * 处理收到的网络模块名称列表
	 * 
	 * @param data
	 * @param offset
	 * @param cnt
	 */
	private void handleGetNetworkModuleName(byte[] data, int offset, int cnt) {
		// Nothing is parsed until modelList holds modules, which getNetWorkModelMsg fills.
		if (MRMApplication.app.modelList.size() == 0) {
			MRMPrintLog.i("LanraNex", "------MRMApplication.app.modelList.size() == 0");
			return;
		}

		// 跳过首字节
		int pos = offset + 1;
		String name = "";
		byte b_temp[];
		byte mid;
		int name_len;

		while (pos < offset + cnt) {
			if (!isInBounds(data, pos, 2)) {
				break;
			}
			mid = data[pos++]; // 模块ID
			name_len = data[pos++]; // 模块名称长度
			if (!isInBounds(data, pos, name_len)) {
				break;
			}

			b_temp = new byte[name_len];
			System.arraycopy(data, pos, b_temp, 0, name_len);

			try {
				name = new String(b_temp, "gbk");

				// 设置名称
				MRMModelEntity me = MRMApplication.app.getNetworkModuleById(mid);
				if (me != null) {
					me.setName(name);
				}

				MRMPrintLog.i("LanraNex", "------moduleId = " + mid + ", moduleName = " + name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			pos += name_len;

		}

		// 更新源列表
		for (int i = 0; i < MRMApplication.app.netModelNumber && i < MRMApplication.app.modelList.size(); i++) {
			MRMModelEntity me = MRMApplication.app.modelList.get(i);
			MRMApplication.app.srcNameList.add(me.getName() + "(DLNA)");
			MRMApplication.app.srcIdList.add(MRMProtocal.ProgramSource.PROGRAM_DLNA + me.getId());
		}
		
		
		for (int i = 0; i < MRMApplication.app.netModelNumber && i < MRMApplication.app.modelList.size(); i++) {
			MRMModelEntity me = MRMApplication.app.modelList.get(i);
			MRMApplication.app.srcNameList.add(me.getName() + "(Radio)");
			MRMApplication.app.srcIdList.add(MRMProtocal.ProgramSource.PROGRAM_INT_RAD + me.getId());
		}
		
		MRMPrintLog.i("LanraNex",
				"------srcNameList.size = " + MRMApplication.app.srcNameList.size());

	}
}
