/*
 * Builds command packets for the audio devices and sends them over UDP. Each request method packs
 * its arguments into a payload: usually a set-or-query flag byte, then single-byte values or
 * GB2312 strings with a one-byte length in front. It passes that payload to
 * MRMProtocal.requestPackage with the target device's model, identity number and group/zone, then
 * hands the packet to one of the send helpers at the bottom. The target is usually the entry at
 * deviceCheckedIndex in MRMApplication.app.deviceList. Several methods first set a RequestVarSet
 * flag to record whether they are sending a set or a query. Every method is static synchronized,
 * so all sends, and the sleeps inside them, run one at a time on the class lock.
 */
package cn.com.lanranex.protocal;

import android.os.Message;

import cn.com.lanranex.activity.MRMTabChannelActivity;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.tools.MRMPrintLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MRMRequestPackage {

	/**
	 * Unlike every other request here, this one is broadcast through udpBroadcast rather than
	 * unicast, and carries no payload (length 0, null). It reads no device entry, so it can run
	 * before deviceList has been filled.
	 */
	public static synchronized void searchDevice() {
		MRMPrintLog.i("LanraNex", "寻找设备...");
		byte requestPackage[] = MRMProtocal.requestPackage(0xfffe, 0x0fff, 0, 0, 0, 0, null);
		MRMApplication.app.udpBroadcast.sendData(requestPackage, requestPackage.length);
	}

	/**
	 * 查询分区别名
	 */
	public static synchronized void queryChannelName() {
		MRMPrintLog.i("LanraNex", "分区别名:");
		// Marks the pending channel-name exchange as a query, so it is not treated as a rename.
		// setChannelName sets the same flag to true.
		MRMApplication.RequestVarSet.isSetChanName = false;
		// The counter grows once for every query sent; queryAllChannelState increments it too.
		MRMApplication.app.qChaOnTimeOutCount++;
		// There is no empty-list or -1 check here, unlike doForQueryNetWorkModel, so a valid
		// selection is a precondition of this method.
		MRMDeviceEntity device = MRMApplication.app.deviceList
				.get(MRMApplication.app.deviceCheckedIndex);
		// The payload is one byte: the query flag and nothing else.
		byte send[] = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_QUERY_CHANNELNAME, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, send.length, send);
		MRMPrintLog.i("LanraNex", "分区别名BUF::14 " + device.getDeviceModel() + device.getDeviceIdenNo() + " " + device.getGroupOrZone() + " " + send.length);
		// Uses the non-sleeping sender, so the call returns as soon as the packet is handed to
		// udpUnicast.
		startSendDataNoSleep(requestPackage, requestPackage.length);
	}

	/**
	 * 修改分区别名
	 * 
	 * @param channelEntity
	 *            频道实体
	 * @param value
	 *            新的分区别名
	 */
	public static synchronized void setChannelName(MRMChannelEntity channelEntity,
			String value) {
		try {
			// The flag is set before any encoding, so it stays true even if the getBytes call
			// below throws and nothing is sent.
			MRMApplication.RequestVarSet.isSetChanName = true;
			MRMDeviceEntity device = MRMApplication.app.deviceList
					.get(MRMApplication.app.deviceCheckedIndex);
			// The length sent is the GB2312 byte count, not the character count: a two-character
			// Chinese name such as "客厅" encodes to 4 bytes.
			byte[] valuebuffer = value.getBytes("gb2312");
			int bufferLen = valuebuffer.length;
			byte[] length = new byte[1];
			// The length field is a single byte, so it can only describe up to 255 bytes; the cast
			// keeps just the low 8 bits of bufferLen.
			length[0] = (byte) bufferLen;
			byte[] command = new byte[1];
			command[0] = MRMProtocal.SetOrQuery.REQUEST_SET;
			// The layout is [REQUEST_SET][length][name bytes]. For the 4-byte name above that
			// gives 2 + 4 = 6 bytes, with the name starting at offset 2.
			byte[] aubuffer = new byte[2 + bufferLen];
			System.arraycopy(command, 0, aubuffer, 0, command.length);
			System.arraycopy(length, 0, aubuffer, command.length, length.length);
			System.arraycopy(valuebuffer, 0, aubuffer,
					(length.length + command.length), valuebuffer.length);
			// Set and query share CMD_QUERY_CHANNELNAME; the first payload byte tells the device
			// which one it is. The channel field is the channel ID, or 0 when this device's own
			// model is DM838. The ternary only calls channelEntity in the non-DM838 case.
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_QUERY_CHANNELNAME, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 
					device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
					aubuffer.length, aubuffer);
			// This send helper also posts a list-refresh message to the tab activity after a short
			// sleep, so the renamed channel can be redrawn.
			startSendDataAndRefresh(requestPackage, requestPackage.length);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("LanraNex", "设置分区别名错误信息:" + e.getMessage());
		}
	}

	public static synchronized void queryAllChannelState(
			MRMDeviceEntity channelEntity) {
		byte requestPackage[];
		// The model choice comes from the app-wide curDeviceModel, not from the argument. For
		// DM838 the argument is ignored and a fixed identity number of 1 is used.
		if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
			requestPackage = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_CHANORDEVSTATE_QUERY, MRMProtocal.DeciveModel.DEVICE_DM838, 1, 0, 0xff, 0, null);
		} else {
			// Both branches send group/zone 0, the 0xff channel field and no payload.
			requestPackage = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_CHANORDEVSTATE_QUERY, channelEntity.getDeviceModel(), channelEntity.getDeviceIdenNo(), 0, 0xff, 0, null);
		}
		// The timeout counter is bumped after the packet is built but before it is sent.
		MRMApplication.app.qChaOnTimeOutCount++;
		startSendDataAndRefresh(requestPackage, requestPackage.length);
	}

	/**
	 * 分区开关
	 * 
	 * @param channelEntity
	 * @param switchState
	 *            开关状态
	 */
	public static synchronized void setChannelOnOrOff(MRMChannelEntity channelEntity,
			int switchState) {
		MRMDeviceEntity device = MRMApplication.app.deviceList
				.get(MRMApplication.app.deviceCheckedIndex);
		// The switch state is cast to one byte: [REQUEST_SET][state].
		byte[] sendData = { MRMProtocal.SetOrQuery.REQUEST_SET, (byte) switchState };
		// The DM838 test here reads MRMApplication.app.curDeviceModel, while other methods read
		// the device's own model. The channel ID is only used when the current model is not DM838.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_ONOFFSTATE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				sendData.length, sendData);
		startSendDataNoSleep(requestPackage, requestPackage.length);
	}

	/**
	 * 查询网络模块
	 */
	public static synchronized void doForQueryNetWorkModel() {
		// The flag is cleared before the guard, so it reads false even when the method returns
		// without sending.
		MRMApplication.RequestVarSet.isSetNetWorkModel = false;
		// With no devices, or no device selected, nothing is sent.
		if (MRMApplication.app.deviceList.isEmpty()
				|| MRMApplication.app.deviceCheckedIndex == -1) {
			return;
		}
		MRMDeviceEntity device = MRMApplication.app.deviceList
				.get(MRMApplication.app.deviceCheckedIndex);
		byte[] sendData = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };
		// A query always sends 0 in the channel field.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_NETWORKMODE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0, sendData.length, sendData);
		startSendData(requestPackage, requestPackage.length);
	}

	/**
	 * 切换网络模式
	 * 
	 * @param channelEntity
	 * @param moduleID
	 *            网络模块
	 * @param netWorkModel
	 *            网络模式
	 */
	public static synchronized void doForSetNetWorkModel(
			MRMChannelEntity channelEntity, int moduleID, int netWorkModel) {
		// As in the query, the flag is set to true before the guard, so it changes even when
		// nothing is sent.
		MRMApplication.RequestVarSet.isSetNetWorkModel = true;
		if (MRMApplication.app.deviceList.isEmpty()
				|| MRMApplication.app.deviceCheckedIndex == -1) {
			return;
		}
		MRMDeviceEntity device = MRMApplication.app.deviceList
				.get(MRMApplication.app.deviceCheckedIndex);
		// Three bytes are sent: [REQUEST_SET][moduleID][netWorkModel], each reduced to its low 8
		// bits.
		byte[] sendData = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) moduleID, (byte) netWorkModel };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_NETWORKMODE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				sendData.length, sendData);
		startSendData(requestPackage, requestPackage.length);
	}

	/**
	 * 播放网络电台
	 * 
	 * @param moduleID
	 * @param radioUrl
	 * @param radioName
	 */
	public static synchronized void playNetRadio(int moduleID, String radioUrl,
			String radioName) {
		try {
			if (MRMApplication.app.deviceList.isEmpty()
					|| MRMApplication.app.deviceCheckedIndex == -1) {
				return;
			}
			MRMDeviceEntity device = MRMApplication.app.deviceList
					.get(MRMApplication.app.deviceCheckedIndex);
			// The payload is [moduleID][name length][name][url length][url]. A 4-byte name and a
			// 20-byte URL give 3 + 4 + 20 = 27 bytes, with the URL length byte at offset 5.
			byte[] moduleIDBytes = { (byte) moduleID };
			byte[] radioNameByte = radioName.getBytes("gb2312");
			byte[] radioNameLen = { (byte) radioNameByte.length };
			byte[] urlBytes = radioUrl.getBytes("gb2312");
			byte[] urlBytesLen = { (byte) urlBytes.length };
			// The 3 counts the three single-byte fields: the module ID and the two lengths.
			byte[] payLoad = new byte[3 + radioNameByte.length + urlBytes.length];
			System.arraycopy(moduleIDBytes, 0, payLoad, 0, moduleIDBytes.length);
			System.arraycopy(radioNameLen, 0, payLoad, moduleIDBytes.length,
					radioNameLen.length);
			System.arraycopy(radioNameByte, 0, payLoad, moduleIDBytes.length
					+ radioNameLen.length, radioNameByte.length);
			System.arraycopy(urlBytesLen, 0, payLoad, moduleIDBytes.length
					+ radioNameLen.length + radioNameByte.length,
					urlBytesLen.length);
			System.arraycopy(urlBytes, 0, payLoad, moduleIDBytes.length
					+ radioNameLen.length + radioNameByte.length
					+ urlBytesLen.length, urlBytes.length);
			// The channel field is always 0xff here, so no channel entity is involved.
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PLAY_NETRADIO, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 0xff, payLoad.length, payLoad);
			startSendData(requestPackage, requestPackage.length);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("TAG22", "播放网络电台异常:" + e.getMessage());
		}
	}

	/**
	 * 请求查询播放状态
	 * 
	 * @param device
	 * @param channelEntity
	 */
	public static synchronized void queryPlayState(MRMDeviceEntity device,
			MRMChannelEntity channelEntity) {
		// Clears the play-state flag to mark this exchange as a query before the packet is built.
		MRMApplication.RequestVarSet.isSetPlayState = false;
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PLAYSTATE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		// Non-DM838 devices are reached through the default unicast send. DM838 packets go to the
		// IP stored on the channel entity.
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length, channelEntity.getDeviceIp());
		}
		// The send helpers only sleep for a fixed time and never wait for a reply. This line
		// copies whatever RequestVarSet.setPlayState holds at the moment the send returns.
		channelEntity
				.setPlayState(MRMApplication.RequestVarSet.setPlayState);
	}

	/**
	 * 播放、暂停
	 * @param device
	 * @param channelEntity
	 * @param state 开始、暂停
	 */
	public static synchronized void setPlayState(MRMDeviceEntity device,
			MRMChannelEntity channelEntity, int state) {
		MRMApplication.RequestVarSet.isSetPlayState = true;
		// The requested state goes out as [REQUEST_SET][state].
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) state };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PLAYSTATE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(),
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length, channelEntity.getDeviceIp());
		}
		// The local play state only changes if isSetPlayStateSuccess is already true when the send
		// returns. Otherwise the entity keeps its old state.
		if (MRMApplication.RequestVarSet.isSetPlayStateSuccess) {
			channelEntity.setPlayState(state);
		}
	}

	/**
	 * 播放上一首，下一首
	 * @param device
	 * @param channelEntity
	 * @param playMode 上一首或下一首
	 */
	public static synchronized void doForPreOrNext(MRMDeviceEntity device,
			MRMChannelEntity channelEntity, int playMode) {
		// Unlike the other commands, the payload carries no set/query flag: just the single
		// play-mode byte.
		byte[] send = { (byte) playMode };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PREORNEXT_REQUEST, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length, 
					channelEntity.getDeviceIp());
		}

	}

	/**
	 * 切换音源
	 * 
	 * @param device
	 * @param channelEntity
	 * @param srcCheckID
	 *            音源id
	 */
	public static synchronized void setChannelSrc(MRMDeviceEntity device,
			MRMChannelEntity channelEntity, int srcCheckID) {
		// The DM838 test here decides both the routing and the payload. Non-DM838 devices may hand
		// the request off to a network-mode switch. DM838 devices always get a source-set packet
		// sent to the channel's IP.
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			// Source IDs above PROGRAM_DLNA are never sent as a source command. Instead the method
			// switches the network mode using the app-wide moduleID and netWorkModel, and returns.
			if (srcCheckID > MRMProtocal.ProgramSource.PROGRAM_DLNA) {
				doForSetNetWorkModel(channelEntity,
						MRMApplication.app.moduleID,
						MRMApplication.app.netWorkModel);
				return;
			}
			byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) srcCheckID };
			// Inside this branch the ternary always picks the channel ID, because the model is
			// already known not to be DM838.
			byte pkg[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PROSRC_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(),

					device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
					send.length, send);
			startSendData(pkg, pkg.length);
		} else {
			byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) srcCheckID };
			// Inside this branch the ternary always yields 0, because the model here is DM838.
			byte pkg[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PROSRC_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(),
					device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
					send.length, send);
			startSendData_tospecifyIP(pkg, pkg.length, channelEntity.getDeviceIp());
		}
	}

	/**
	 * 设置音量
	 * 
	 * @param device
	 * @param channelEntity
	 * @param volumeValue
	 */
	public static synchronized void doForSetVolume(MRMDeviceEntity device,
			MRMChannelEntity channelEntity, int volumeValue) {
		// The volume keeps only its low 8 bits. For example, 200 is stored as the Java byte -56
		// but still goes out as the bit pattern 0xC8, while 300 would wrap to 44.
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) volumeValue };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_VOLUME_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length, channelEntity.getDeviceIp());
		}

	}

	/**
	 * 设置高低音
	 * 
	 * @param device
	 * @param channelEntity
	 */
	public static synchronized void doForSetEQ_High_Low(MRMDeviceEntity device,
			MRMChannelEntity channelEntity){
		// The high-pitch and bass values are already bytes on the entity, so they are copied
		// without a cast: [REQUEST_SET][high][bass].
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, channelEntity.getHighPitch(), channelEntity.getBass()};
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_EQ_HIGH_LOW_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length, channelEntity.getDeviceIp());
		}

	}
	
	
	/**
	 * 设置静音/解除静音
	 * 
	 * @param device
	 * @param channelEntity
	 * @param muteOrunMute
	 *            静音或解除静音
	 */
	public static synchronized void doForSetMute(MRMDeviceEntity device,
			MRMChannelEntity channelEntity, int muteOrunMute) {
		// Marks the pending mute exchange as a set. doForQueryMute clears the same flag.
		MRMApplication.RequestVarSet.isSetMute = true;
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) muteOrunMute };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUTESTATE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(),
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length,
					channelEntity.getDeviceIp());
		}
	}

	/**
	 * 静音查询
	 * 
	 * @param device
	 * @param channelEntity
	 */
	public static synchronized void doForQueryMute(MRMDeviceEntity device,
			MRMChannelEntity channelEntity) {
		MRMApplication.RequestVarSet.isSetMute = false;

		// The query payload is the query flag alone.
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };

		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUTESTATE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 
				device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				send.length, send);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length, channelEntity.getDeviceIp());
		}
	}

	/**
	 * 查询当前播放歌曲名
	 * 
	 * @param device
	 * @param channelEntity
	 */
	public static synchronized void queryForCurrentProgram(
			MRMDeviceEntity device, MRMChannelEntity channelEntity) {
		// No payload is sent, only the header fields, so the length is 0 and the data is null.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_QUERY_PROGRAM, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
				0, null);
		if (device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838) {
			startSendData(requestPackage, requestPackage.length);
		} else {
			startSendData_tospecifyIP(requestPackage, requestPackage.length,
					channelEntity.getDeviceIp());
		}
	}

	/**
	 * 音乐目录
	 * 
	 * @param device
	 */
	public static synchronized void queryForMusicContainer(MRMDeviceEntity device) {
		MRMPrintLog.i("LanraNex", "发送命令获取目录信息");
		// The channel field is 0xff and there is no payload. This version uses the default unicast
		// route.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUSICCONTAINER_QUERY, device.getDeviceModel(), 
				device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, 0, null);
		startSendData(requestPackage, requestPackage.length);
	}
	
	/**
	 * 音乐目录
	 * 
	 * @param device
	 * @param channelEntity
	 */
	public static synchronized void queryForMusicContainer_minidevice(MRMDeviceEntity device,
			MRMChannelEntity channelEntity) {
		MRMPrintLog.i("LanraNex", "发送命令获取目录信息");
		// The packet is the same as in queryForMusicContainer, but it is sent to the channel
		// entity's IP instead of the default unicast route.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUSICCONTAINER_QUERY, device.getDeviceModel(), 
				device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, 0, null);
		startSendData_tospecifyIP(requestPackage, requestPackage.length, channelEntity.getDeviceIp());
	}

	/**
	 * 获取指定目录下歌曲
	 * 
	 * @param device
	 * @param dircount
	 * @param filecount
	 * @param dirName
	 */
	public static synchronized void queryForMusic(MRMDeviceEntity device,
			int dircount, int filecount, String dirName) {
		try {
			// The payload is [dircount][filecount][name length][directory name]. A 3-byte name
			// gives 3 + 3 = 6 bytes, with the name starting at offset 3.
			byte[] dirNameByte = dirName.getBytes("gb2312");
			byte[] dirNameLen = { (byte) dirNameByte.length };
			// The counts and the name length are each cut to one byte, so values above 255 only
			// keep their low 8 bits.
			byte[] payLoad = new byte[3 + dirNameByte.length];
			byte[] index = { (byte) dircount };
			byte[] counts = { (byte) filecount };
			System.arraycopy(index, 0, payLoad, 0, index.length);
			System.arraycopy(counts, 0, payLoad, index.length, counts.length);
			System.arraycopy(dirNameLen, 0, payLoad,
					(index.length + counts.length), dirNameLen.length);
			System.arraycopy(dirNameByte, 0, payLoad, (index.length
					+ counts.length + dirNameLen.length), dirNameByte.length);
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUSICMSG_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 0xff, payLoad.length, payLoad);
			// Sent without the sleep, so repeated page requests are not spaced out by this class.
			startSendDataNoSleep(requestPackage, requestPackage.length);

		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("TAG22", "获取指定目录下歌曲异常" + e.getMessage());
		}
	}

	/**
	 * 获取指定目录下歌曲
	 * 
	 * @param device
	 * @param channelEntity
	 * @param dircount
	 * @param filecount
	 * @param dirName
	 */
	public static synchronized void queryForMusic_minidevice(
			MRMDeviceEntity device, MRMChannelEntity channelEntity, int dircount,
			int filecount, String dirName) {
		try {
			// The payload layout is the same as in queryForMusic; only the route differs.
			byte[] dirNameByte = dirName.getBytes("gb2312");
			byte[] dirNameLen = { (byte) dirNameByte.length };
			byte[] payLoad = new byte[3 + dirNameByte.length];
			byte[] index = { (byte) dircount };
			byte[] counts = { (byte) filecount };
			System.arraycopy(index, 0, payLoad, 0, index.length);
			System.arraycopy(counts, 0, payLoad, index.length, counts.length);
			System.arraycopy(dirNameLen, 0, payLoad,
					(index.length + counts.length), dirNameLen.length);
			System.arraycopy(dirNameByte, 0, payLoad, (index.length
					+ counts.length + dirNameLen.length), dirNameByte.length);
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUSICMSG_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 0xff, payLoad.length, payLoad);
			// Sent to the channel entity's IP, and this send does sleep, unlike queryForMusic.
			startSendData_tospecifyIP(requestPackage, requestPackage.length,
					channelEntity.getDeviceIp());
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("TAG22", "获取指定目录下歌曲异常" + e.getMessage());
		}

	}

	/**
	 * 在音乐目录下播放歌曲
	 * 
	 * @param device
	 * @param channelEntity
	 * @param containerLen
	 * @param dirName
	 * @param musicName
	 */
	public static synchronized void playMusic(MRMDeviceEntity device,
			MRMChannelEntity channelEntity, int containerLen, String dirName,
			String musicName) {
		try {
			byte[] dirNameByte = dirName.getBytes("gb2312");
			byte[] musicfileName = musicName.getBytes("gb2312");
			// The payload is [dir length][dir][name length][name]. A 4-byte directory and a
			// 10-byte file name give 2 + 4 + 10 = 16 bytes. The name length sits at offset 5 and
			// the name starts at offset 6.
			byte[] payLoad = new byte[2 + dirNameByte.length
					+ musicfileName.length];
			byte[] dir = { (byte) dirNameByte.length };
			byte[] name = { (byte) musicfileName.length };
			System.arraycopy(dir, 0, payLoad, 0, dir.length);
			System.arraycopy(dirNameByte, 0, payLoad, dir.length,
					dirNameByte.length);
			System.arraycopy(name, 0, payLoad, dir.length + dirNameByte.length,
					name.length);
			System.arraycopy(musicfileName, 0, payLoad,
					(dir.length + dirNameByte.length + name.length),
					musicfileName.length);
			// The channel ID is used unless the device model is DM838, in which case 0 is sent.
			// The packet always goes through the default unicast route, even for DM838.
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_MUSICAPPIONT_PLAY, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 
					device.getDeviceModel() != MRMProtocal.DeciveModel.DEVICE_DM838 ? channelEntity.getChannelID() : 0,
					payLoad.length, payLoad);
			startSendData(requestPackage, requestPackage.length);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("TAG22", "播放歌曲异常：" + e.getMessage());
		}
	}

	/**
	 * 播放模式
	 * 
	 * @param device
	 * @param modeValue
	 */
	public static synchronized void setPlayMode(MRMDeviceEntity device,
			int modeValue) {
		// Marks the pending play-mode exchange as a set. queryPlayMode clears the same flag.
		MRMApplication.RequestVarSet.isSetPlayMode = true;
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_SET, (byte) modeValue };
		// Play mode is addressed to the whole device: the channel field is 0xff and no channel
		// entity is used.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PLAYMODE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, send.length, send);
		startSendData(requestPackage, requestPackage.length);
	}

	public static synchronized void queryPlayMode(MRMDeviceEntity device) {
		// Cleared so that the reply to this request is handled as a query.
		MRMApplication.RequestVarSet.isSetPlayMode = false;
		byte[] send = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_PLAYMODE_SET_QUERY, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, send.length, send);
		startSendData(requestPackage, requestPackage.length);
	}

	/**
	 * 添加电台、删除电台
	 * 
	 * @param device
	 * @param isAddOrDel
	 *            true添加，false删除
	 * @param radioName
	 * @param url
	 */
	public static synchronized void addOrDelRadio(MRMDeviceEntity device,
			boolean isAddOrDel, String radioName, String url) {
		try {
			byte[] addOrDel = new byte[1];
			if (isAddOrDel) {
				// The first payload byte picks add or delete; the rest of the layout matches
				// playNetRadio.
				addOrDel[0] = MRMProtocal.AddOrDel.REQUEST_ADD;
			} else {
				addOrDel[0] = MRMProtocal.AddOrDel.REQUEST_DEL;
			}
			byte[] nameByte = radioName.getBytes("gb2312");
			byte[] nameLen = { (byte) nameByte.length };
			byte[] urlByte = url.getBytes("gb2312");
			byte[] urlLen = { (byte) urlByte.length };
			// The payload is [add/del][name length][name][url length][url]. For example, a 6-byte
			// name and a 30-byte URL give 3 + 6 + 30 = 39 bytes.
			byte[] payLoad = new byte[3 + nameByte.length + urlByte.length];
			System.arraycopy(addOrDel, 0, payLoad, 0, addOrDel.length);
			System.arraycopy(nameLen, 0, payLoad, addOrDel.length,
					nameLen.length);
			System.arraycopy(nameByte, 0, payLoad, addOrDel.length
					+ nameLen.length, nameByte.length);
			System.arraycopy(urlLen, 0, payLoad, addOrDel.length
					+ nameLen.length + nameByte.length, urlLen.length);
			System.arraycopy(urlByte, 0, payLoad, addOrDel.length
					+ nameLen.length + nameByte.length + urlLen.length,
					urlByte.length);
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_ADDORDEL_RADIOADDRESS, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 0xff, payLoad.length, payLoad);
			startSendData(requestPackage, requestPackage.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the first len bytes into a fresh buffer of MAX_BUFFER bytes. ByteBuffer.put throws
	 * BufferOverflowException if len is larger than MAX_BUFFER. flip then sets the limit to len
	 * and the position to 0, so only the packet bytes are sent.
	 */
	public static synchronized void startSendData(byte[] data, int len) {
		ByteBuffer bbBuffer = ByteBuffer.allocate(MRMProtocal.MAX_BUFFER);
		bbBuffer.put(data, 0, len);
		((Buffer) bbBuffer).flip();
		// The packet goes to whatever address the shared udpUnicast sender uses by default.
		MRMApplication.app.udpUnicast.sendData(bbBuffer);
		try {
			// The sleep runs while the class lock is held. Any other request from this class
			// therefore waits at least 20 ms behind this packet. An interrupt cuts the pause
			// short, is printed, and is not restored on the thread.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as startSendData, but the packet is sent to the given IP string. The DM838 paths use it
	 * with the channel entity's address.
	 */
	public static synchronized void startSendData_tospecifyIP(byte[] data, int len,
			String ip) {
		ByteBuffer bbBuffer = ByteBuffer.allocate(MRMProtocal.MAX_BUFFER);
		bbBuffer.put(data, 0, len);
		((Buffer) bbBuffer).flip();
		MRMApplication.app.udpUnicast.sendData_tospecifyIP(bbBuffer, ip);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same buffer handling as startSendData, but with a 10 ms pause. After the pause it asks the
	 * channel tab to redraw.
	 */
	public static synchronized void startSendDataAndRefresh(byte[] data, int len) {
		ByteBuffer bbBuffer = ByteBuffer.allocate(MRMProtocal.MAX_BUFFER);
		bbBuffer.put(data, 0, len);
		((Buffer) bbBuffer).flip();
		MRMApplication.app.udpUnicast.sendData(bbBuffer);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If either activity reference is null, the packet has still been sent, but no refresh
		// message is posted.
		if (MRMApplication.tabActivity == null || MRMApplication.channelListActivity == null) {
			return;
		}
		// Message.obtain reuses a pooled message. Only arg1 is set, to the UPDATECHANNELLIST code,
		// and the message goes to the static handler on MRMTabChannelActivity.
		Message msg = Message.obtain();
		msg.arg1 = MRMTabChannelActivity.UPDATECHANNELLIST; // 界面数据刷新
		MRMTabChannelActivity.handler.sendMessage(msg);
	}
	
	/**
	 * Sends with no pause, so it returns right after handing the buffer to udpUnicast. The name
	 * queries, the on/off switch and queryForMusic use it.
	 */
	public static synchronized void startSendDataNoSleep(byte[] data, int len) {
		ByteBuffer bbBuffer = ByteBuffer.allocate(MRMProtocal.MAX_BUFFER);
		bbBuffer.put(data, 0, len);
		((Buffer) bbBuffer).flip();
		MRMApplication.app.udpUnicast.sendData(bbBuffer);
	}
		
	/**
	 * 查询音源别名
	 */
	public static synchronized void querySourceName() {
		// Like queryChannelName, this relies on a valid deviceCheckedIndex; it has no guard.
		MRMPrintLog.i("LanraNex", "发送查询音源别名:");
		MRMDeviceEntity device = MRMApplication.app.deviceList
				.get(MRMApplication.app.deviceCheckedIndex);
		byte send[] = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };
		// The channel field is 0xff and the payload is the single query flag byte.
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_SOURCE_NAME, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, send.length, send);
		startSendDataNoSleep(requestPackage, requestPackage.length);
	}

	/**
	 * 修改音源别名
	 * 
	 * @param sourceID
	 *            音源ID
	 * @param value
	 */
	public static synchronized void setSourceName(byte sourceID, String value) {
		try {
			MRMDeviceEntity device = MRMApplication.app.deviceList
					.get(MRMApplication.app.deviceCheckedIndex);
			byte[] valuebuffer = value.getBytes("gb2312");
			int bufferLen = valuebuffer.length;
			byte[] length = new byte[1];
			length[0] = (byte) bufferLen;
			byte[] command = new byte[1]; 
			command[0] = MRMProtocal.SetOrQuery.REQUEST_SET;
			byte aucommand = sourceID;
			byte[] aucommandbuf = new byte[1];
			aucommandbuf[0] = aucommand;
			// The payload is [REQUEST_SET][sourceID][length][name]. A 4-byte name gives 3 + 4 = 7
			// bytes, with the name starting at offset 3.
			byte[] aubuffer = new byte[3 + bufferLen];
			System.arraycopy(command, 0, aubuffer, 0, command.length);
			System.arraycopy(aucommandbuf, 0, aubuffer, command.length, aucommandbuf.length);
			System.arraycopy(length, 0, aubuffer, (command.length + aucommandbuf.length), length.length);
			System.arraycopy(valuebuffer, 0, aubuffer,
					(length.length + command.length + aucommandbuf.length), valuebuffer.length);
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_SOURCE_NAME, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 0xff, aubuffer.length, aubuffer);
			// The refresh variant is used, so the channel tab is asked to redraw after the rename
			// is sent.
			startSendDataAndRefresh(requestPackage, requestPackage.length);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("LanraNex", "设置音源别名错误信息:" + e.getMessage());
		}
	}
	
	/**
	 * Same shape as querySourceName, but sent with CMD_NETMODE_NAME. The device entry is read
	 * without a guard.
	 */
	public static synchronized void queryNetworkModuleName() {
		MRMDeviceEntity device = MRMApplication.app.deviceList
				.get(MRMApplication.app.deviceCheckedIndex);
		byte send[] = { (byte) MRMProtocal.SetOrQuery.REQUEST_QUERY };
		byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_NETMODE_NAME, device.getDeviceModel(), device.getDeviceIdenNo(),
				device.getGroupOrZone(), 0xff, send.length, send);
		startSendDataNoSleep(requestPackage, requestPackage.length);
	}
	
	/**
	 * Builds the same [REQUEST_SET][id][length][name] layout as setSourceName. The sourceID
	 * parameter goes into the second byte, and the command is CMD_NETMODE_NAME.
	 */
	public static synchronized void setNetworkModuleName(byte sourceID, String value) {
		try {
			MRMDeviceEntity device = MRMApplication.app.deviceList
					.get(MRMApplication.app.deviceCheckedIndex);
			byte[] valuebuffer = value.getBytes("gb2312");
			int bufferLen = valuebuffer.length;
			byte[] length = new byte[1];
			length[0] = (byte) bufferLen;
			byte[] command = new byte[1]; 
			command[0] = MRMProtocal.SetOrQuery.REQUEST_SET;
			byte aucommand = sourceID;
			byte[] aucommandbuf = new byte[1];
			aucommandbuf[0] = aucommand;
			byte[] aubuffer = new byte[3 + bufferLen];
			System.arraycopy(command, 0, aubuffer, 0, command.length);
			System.arraycopy(aucommandbuf, 0, aubuffer, command.length, aucommandbuf.length);
			System.arraycopy(length, 0, aubuffer, (command.length + aucommandbuf.length), length.length);
			System.arraycopy(valuebuffer, 0, aubuffer,
					(length.length + command.length + aucommandbuf.length), valuebuffer.length);
			byte requestPackage[] = MRMProtocal.requestPackage(MRMProtocal.ResOrReqCommand.CMD_NETMODE_NAME, device.getDeviceModel(), device.getDeviceIdenNo(),
					device.getGroupOrZone(), 0xff, aubuffer.length, aubuffer);
			// Like the other renames, it sends and then posts the list-refresh message when both
			// activity references are set.
			startSendDataAndRefresh(requestPackage, requestPackage.length);
		} catch (Exception e) {
			e.printStackTrace();
			MRMPrintLog.i("LanraNex", "设置网络模块别名错误信息:" + e.getMessage());
		}
	}

}
