/*
 * Builds and reads the byte packets of a multi-room music device protocol. requestPackage lays out
 * a 9-byte header, copies the payload and appends an XOR checksum, using separateCommand,
 * getBuf6Data and getCheckSum. combineCommand and getDeveiceIDResponse undo the command and
 * device-id packing on received bytes. getEncoderMethod and getProgramSource turn header or source
 * codes into display strings. The nested classes only hold the numeric codes placed in those
 * packets, and the static cmdSequence counter is shared state advanced by every requestPackage
 * call.
 */
package cn.com.lanranex.protocal;

/**
 * MultiRoom Music异步通信协议(数据通信与设备命令控制)
 */

public class MRMProtocal {
	/**
	 * Port numbers are mutable statics, so reassigning one changes it for every later user of this
	 * class.
	 */
	public static int DEFAULT_PORT = 40188;
	public static int BROADCAST_PORT = 40189;
	/**
	 * Shared by all callers and incremented before use, so the first packet carries 1; as a byte
	 * it runs 127 to -128 and later back through 0.
	 */
	public static byte cmdSequence = 0;
	/**
	 * Header bytes 0 to 8 precede the payload, which starts at index 9.
	 */
	public static int packageHeaderSize = 9;
	public static final int MAX_BUFFER = 256;

	/**
	 * Rebuilds a 16-bit command from its two bytes, e.g. 0xFF and 0xFD give 0xFFFD
	 * (CMD_DEVICE_ON).
	 */
	public static int combineCommand(byte b1, byte b2) {
		int result = 0;
		// The mask drops the sign bits that a negative b1 brings in when promoted to int, and b2 &
		// 0xFF does the same for the low byte.
		result = (b1 << 8) & 0xFFFF;
		return result | (b2 & 0xFF);
	}

	/**
	 * Splits a command into high and low bytes, the inverse of combineCommand; commands below
	 * 0x100, such as volume (1), give a high byte of 0.
	 */
	public static byte[] separateCommand(int cmd) {
		byte[] data = new byte[2];
		data[0] = (byte) (cmd >>> 8);
		data[1] = (byte) (cmd & 0xFF);
		return data;
	}

	/**
	 * Returns header + payload + one checksum byte; inputbyte must hold at least datalen bytes
	 * when datalen > 0, or the copy throws.
	 */
	public static byte[] requestPackage(int cmd, int deviceType,
			int deiviceIndex, int flag, int flagValue, int datalen,
			byte[] inputbyte) {
		// For datalen 2 this is 12 bytes: indexes 0-8 header, 9-10 payload, 11 checksum.
		byte[] data = new byte[packageHeaderSize + datalen + 1];
		byte[] cms = separateCommand(cmd);
		data[0] = cms[0]; // 主指令
		data[1] = cms[1]; // 子指令
		data[2] = ++cmdSequence; // 通信包序号
		// The device type is split across two bytes, e.g. type 0x123 with index 5 gives 0x12 here
		// and 0x35 below; getDeveiceIDResponse turns 0x12, 0x35 back into 0x123.
		data[3] = (byte) (deviceType >> 4); // 设备类型
		// The byte cast keeps only the low nibble of deviceType in the high half, and an index
		// above 15 would spill into those bits.
		data[4] = (byte) ((deviceType << 4) | deiviceIndex); // 设备编号
		// The group byte is always 0 here, so packets address a single device.
		data[5] = (byte) 0; // 分组 0x00 默认单独设备
		data[6] = getBuf6Data(flag);
		data[7] = (byte) flagValue; // 指令参数
		// The cast keeps only the low 8 bits, so the length byte describes the payload only while
		// datalen stays under 256.
		data[8] = (byte) datalen; // 数据长度
		if (datalen > 0) {
			for (int i = 0; i < datalen; i++) {
				data[9 + i] = inputbyte[i];
			}
		}
		// The checksum covers only the payload, not the header; with datalen 0 getCheckSum reads
		// index 9, still 0 at this point, so the checksum is 0.
		data[9 + datalen] = getCheckSum(data, 9, datalen); // 校验码
		return data;
	}

	/**
	 * Always sets bit 5 (0x20), which getEncoderMethod reads as the lowest bit of its encoding
	 * field; flag 8 yields 0x28, whose bits 5-7 give 1.
	 */
	public static byte getBuf6Data(int source) {
		return (byte) (0x20 | source);
	}

	/**
	 * Rebuilds a 12-bit device type from two header bytes: b1 supplies the high 8 bits and the
	 * high nibble of b2 the low 4.
	 */
	public static int getDeveiceIDResponse(byte b1, byte b2) {
		int result = 0;
		result = (b1 << 4) & 0xFFF;
		// & binds tighter than |, so only the shifted b2 is masked to 4 bits, which removes sign
		// extension from a negative b2.
		return result | (b2 >> 4) & 0x0f;
	}

	/**
	 * XORs len bytes starting at startIndex, e.g. payload 0x01, 0x03 gives 0x02; list[startIndex]
	 * is read even when len is 0, so that index must exist.
	 */
	public static byte getCheckSum(byte[] list, int startIndex, int len) {
		byte check = 0;
		// Seeding with the first byte instead of 0 gives the same XOR result, so the loop starts
		// one byte later.
		check = list[startIndex];
		int endIndex = startIndex + len;
		for (int i = startIndex + 1; i < endIndex; i++) {
			check = (byte) (list[i] ^ check);
		}
		return check;
	}

	// 获得编码方式
	public static String getEncoderMethod(byte[] textString) {
		String t = "";
		// Bits 5-7 of byte 6 select the encoding; values 6 and 7 match no branch, so the result
		// stays empty; the array needs at least 7 bytes.
		int key = (textString[6] >> 5) & 0x07;
		if (key == 0) {
			t = "NO_ENCODE";
		} else if (key == 1) {
			t = "ANSI";
		} else if (key == 2) {
			t = "GB2312";
		} else if (key == 3) {
			t = "UTF-8";
		} else if (key == 4) {
			t = "Unicode16";
		} else if (key == 5) {
			t = "Big5";
		}
		return t;
	}

	// 根据节目源代码获得节目源名称
	public static String getProgramSource(int pro) {
		String prostr = "";
		// Masking lets a signed byte such as (byte) 0xC1, which is -63, still match the unsigned
		// case 0xC1.
		switch (pro & 0xFF) {
		case ProgramSource.PROGRAM_FM:
			prostr = "FM";
			break;
		case ProgramSource.PROGRAM_MP3_USB:
			prostr = "MP3";
			break;
		// USB and SD sources both show as MP3.
		case ProgramSource.PROGRAM_SD:
			prostr = "MP3";
			break;
		case ProgramSource.PROGRAM_TV:
			prostr = "TV";
			break;
		case ProgramSource.PROGRAM_TUNER:
			prostr = "Tuner";
			break;
		case ProgramSource.PROGRAM_DVD:
			prostr = "DVD";
			break;
		case ProgramSource.PROGRAM_AUX:
			prostr = "AUX1";
			break;
		case ProgramSource.PROGRAM_AUX2:
			prostr = "AUX2";
			break;
		case ProgramSource.PROGRAM_BLUET:
			prostr = "BlueTooth";
			break;
		case ProgramSource.PROGRAM_PC:
			prostr = "PC";
			break;
		case ProgramSource.PROGRAM_IPOD:
			prostr = "IPOD";
			break;
		case ProgramSource.PROGRAM_DLNA1:
			prostr = "DLNA1";
			break;
		case ProgramSource.PROGRAM_INT_RAD1:
			prostr = "Net Radio1";
			break;
		case ProgramSource.PROGRAM_INT_RAD2:
			prostr = "Net Radio2";
			break;
		case ProgramSource.PROGRAM_INT_RAD3:
			prostr = "Net Radio3";
			break;
		case ProgramSource.PROGRAM_INT_RAD4:
			prostr = "Net Radio4";
			break;
		case ProgramSource.PROGRAM_INT_RAD5:
			prostr = "Net Radio5";
			break;
		case ProgramSource.PROGRAM_INT_RAD6:
			prostr = "Net Radio6";
			break;
		case ProgramSource.PROGRAM_INT_RAD7:
			prostr = "Net Radio7";
			break;
		case ProgramSource.PROGRAM_INT_RAD8:
			prostr = "Net Radio8";
			break;
		case ProgramSource.PROGRAM_INT_RAD9:
			prostr = "Net Radio9";
			break;
		case ProgramSource.PROGRAM_INT_RAD10:
			prostr = "Net Radio10";
			break;
		case ProgramSource.PROGRAM_INT_RAD11:
			prostr = "Net Radio11";
			break;
		case ProgramSource.PROGRAM_INT_RAD12:
			prostr = "Net Radio12";
			break;
		case ProgramSource.PROGRAM_DLNA2:
			prostr = "DLNA2";
			break;
		case ProgramSource.PROGRAM_DLNA3:
			prostr = "DLNA3";
			break;
		case ProgramSource.PROGRAM_DLNA4:
			prostr = "DLNA4";
			break;
		case ProgramSource.PROGRAM_DLNA5:
			prostr = "DLNA5";
			break;
		case ProgramSource.PROGRAM_DLNA6:
			prostr = "DLNA6";
			break;
		case ProgramSource.PROGRAM_DLNA7:
			prostr = "DLNA7";
			break;
		case ProgramSource.PROGRAM_DLNA8:
			prostr = "DLNA8";
			break;
		case ProgramSource.PROGRAM_DLNA9:
			prostr = "DLNA9";
			break;
		case ProgramSource.PROGRAM_DLNA10:
			prostr = "DLNA10";
			break;
		case ProgramSource.PROGRAM_DLNA11:
			prostr = "DLNA11";
			break;
		case ProgramSource.PROGRAM_DLNA12:
			prostr = "DLNA12";
			break;
		// Codes without a case, such as PROGRAM_NONE, the base values 0xB0 and 0xC0, or
		// PROGRAM_NETMUSIC, show as "--".
		default:
			prostr = "--";
			break;
		}
		return prostr;
	}

	/**
	 * The two values occupy separate bits (0x08 and 0x80).
	 */
	public static class SetOrQuery {
		public static final int REQUEST_SET = 8;
		public static final int REQUEST_QUERY = 128;
	}

	public static class ResponseStateCode {
		public static final int RES_CODE_SUCCESS = 0;
		public static final int RES_CODE_INVALID = 1;
		public static final int RES_CODE_PARAM = 2;
		public static final int RES_CODE_CHECKOUT = 3;
		public static final int RES_INVALID_GROUP_ZONE = 4;
	}

	/**
	 * Command codes split by separateCommand into the first two packet bytes.
	 */
	public static class ResOrReqCommand {
		public static final int CMD_VOLUME_SET_QUERY = 1;// 设置或查询音量大小
		public static final int CMD_PROSRC_SET_QUERY = 2;// 设置或查询节目源
		public static final int CMD_SOUNDTRACK_SET_QUERY = 3;// 声道设置或查询
		public static final int CMD_PLAYMODE_SET_QUERY = 4;// 播放模式
		public static final int CMD_PLAYSTATE_SET_QUERY = 5;// 播放状态
		public static final int CMD_ONOFFSTATE_SET_QUERY = 6;// 设置或查询开关机状态
		public static final int CMD_MUTESTATE_SET_QUERY = 7;// 设置或查询设备静音状态
		public static final int CMD_NETWORKMODE_SET_QUERY = 0x19; // 网络模式
		public static final int CMD_CHANORDEVSTATE_QUERY = 0x10; // 通道或设备状态查询
		public static final int CMD_QUERY_CHANNELNAME = 0x0e; // 通道名称查询
		public static final int CMD_QUERY_PROGRAM = 0x0d; // 查询通道节目状态
		public static final int CMD_PREORNEXT_REQUEST = 0x0a; // 请求点播下一首或上一首
		/**
		 * Codes from 0xFFFB to 0xFFFE fill both command bytes with a high byte of 0xFF; the
		 * smaller codes leave the high byte 0.
		 */
		public static final int CMD_DEVICE_ON = 0xFFFD;// 开机
		public static final int CMD_CHANNEL_ON = 0xFFFC;// 通道开机
		public static final int CMD_SEARCH_HOST_RESPONSE = 0xFFFE;// 搜索主机响应
		public static final int CMD_PLAY_NETRADIO = 0x21;// 请求播放通道节目源对应的电台
		public static final int CMD_SOURCE_NAME = 0x22;// 查询通道对应音源的名称
		public static final int CMD_ADDORDEL_RADIOADDRESS = 0x20;// 请求添加或删除电台地址
		public static final int CMD_NETMODE_BROADCAST = 0x2A;// 网络模式广播
		public static final int CMD_NETMODE_NAME = 0x2B;// 网络模式下通道名查询
		public static final int CMD_MUSICCONTAINER_QUERY = 0x1B;// 音乐容器查询
		public static final int CMD_MUSICAPPIONT_PLAY = 0x23;// 播放指定的音乐
		public static final int CMD_MUSICMSG_QUERY = 0x24;// 请求音乐文件的消息
		public static final int CMD_PLAYMODECHANGE_RES = 0x26;// 播放模式改变通知返回
		public static final int CMD_SD_CHANGED = 0x2C;// SD状态变化通知
		public static final int CMD_SRCCHANGE_BROADCAST = 0x25;// 节目源改变广播
		public static final int CMD_USB_STATE_RES = 0x27;// USB设备连接状态变化通知返回
		public static final int CMD_DEVICE_ISONLINE = 0xFFFB;// 设备在线
		public static final int CMD_EQ_HIGH_LOW_SET_QUERY = 0x2F;// EQ高低音设置或查询
	}

	/**
	 * The high nibble groups source kinds (0xB_ DLNA, 0xC_ net radio) and the low nibble numbers
	 * the entries within a group.
	 */
	public static class ProgramSource {
		public static final int PROGRAM_NONE = 0x00;
		public static final int PROGRAM_FM = 0x11;
		public static final int PROGRAM_TUNER = 0x21;
		public static final int PROGRAM_TV = 0x31;
		public static final int PROGRAM_DVD = 0x41;
		public static final int PROGRAM_AUX = 0x51;
		public static final int PROGRAM_AUX2 = 0x52;
		public static final int PROGRAM_PC = 0x61;
		public static final int PROGRAM_IPOD = 0x71;
		public static final int PROGRAM_MP3_USB = 0x81;
		public static final int PROGRAM_SD = 0x91;
		public static final int PROGRAM_BLUET = 0xA1;
		public static final int PROGRAM_INT_RAD = 0xC0;
		public static final int PROGRAM_INT_RAD1 = 0xC1;
		public static final int PROGRAM_INT_RAD2 = 0xC2;
		public static final int PROGRAM_INT_RAD3 = 0xC3;
		public static final int PROGRAM_INT_RAD4 = 0xC4;
		public static final int PROGRAM_INT_RAD5 = 0xC5;
		public static final int PROGRAM_INT_RAD6 = 0xC6;
		public static final int PROGRAM_INT_RAD7 = 0xC7;
		public static final int PROGRAM_INT_RAD8 = 0xC8;
		public static final int PROGRAM_INT_RAD9 = 0xC9;
		public static final int PROGRAM_INT_RAD10 = 0xCA;
		public static final int PROGRAM_INT_RAD11 = 0xCB;
		public static final int PROGRAM_INT_RAD12 = 0xCC;
		public static final int PROGRAM_DLNA = 0xB0;
		public static final int PROGRAM_DLNA1 = 0xB1;
		public static final int PROGRAM_DLNA2 = 0xB2;
		public static final int PROGRAM_DLNA3 = 0xB3;
		public static final int PROGRAM_DLNA4 = 0xB4;
		public static final int PROGRAM_DLNA5 = 0xB5;
		public static final int PROGRAM_DLNA6 = 0xB6;
		public static final int PROGRAM_DLNA7 = 0xB7;
		public static final int PROGRAM_DLNA8 = 0xB8;
		public static final int PROGRAM_DLNA9 = 0xB9;
		public static final int PROGRAM_DLNA10 = 0xBA;
		public static final int PROGRAM_DLNA11 = 0xBB;
		public static final int PROGRAM_DLNA12 = 0xBC;
		/**
		 * Same value as PROGRAM_INT_RAD1, so getProgramSource shows it as "Net Radio1".
		 */
		public static final int PROGRAM_NETRADIO = 0xC1;
		public static final int PROGRAM_NETMUSIC = 0xD1;
	}

	public static class ChannelState {
		public static final int DEVICE_OFF = 0;
		public static final int DEVICE_ON = 1;
	}

	public static class SoundTrack {
		public static final int TRACK_LEFT = 1;
		public static final int TRACK_RIGHT = 2;
		public static final int TRACK_STEREO = 4;
	}

	public static class PlayMode {
		public static final int PLAY_ONLY_ONE = 1;// 单曲播放
		public static final int PLAY_ONE_CYCLE = 2;// 单曲循环
		public static final int PLAY_ORDER_NOCYCLE = 3;// 顺序播放
		public static final int PLAY_LIST_CYCLE = 4;// 列表循环
		public static final int PLAY_RANDOM = 5;// 随机播放
	}

	public static class PlayStatus {
		public static final int STATUS_PALY = 1;// 播放
		public static final int STATUS_PAUSE = 2;// 暂停
		public static final int STATUS_STOP = 4;// 停止
	}

	public static class AddOrDel {
		public static final int REQUEST_ADD = 1;
		public static final int REQUEST_DEL = 0;
	}

	public static class DeciveModel {
		public static final int DEVICE_AM8230 = 0x01;
		public static final int DEVICE_DM836 = 0x02;
		public static final int DEVICE_DSP818 = 0x03;
		public static final int DEVICE_I9 = 0x04;
		public static final int DEVICE_AM8328 = 0x05;
		public static final int DEVICE_AM8318 = 0x06;
		public static final int DEVICE_DM838 = 0x07;
	}

	/**
	 * Previous and next use the low and high nibble (0x01 and 0x10), the same pattern as
	 * RadioOrMusic and MuteStatus.
	 */
	public static class PreOrNext {
		public static final int REQUEST_PRE = 1;
		public static final int REQUEST_NEXT = 16;
	}

	public static class RadioOrMusic {
		public static final int REQUEST_RADIO = 16;
		public static final int REQUEST_MUSIC = 1;
	}

	public static class NetWorkMode {
		public static final int NETWORKMODE_DLNA = 8;
		public static final int NETWORKMODE_RADIO = 128;
	}

	public static class MuteStatus {
		public static final int isMute = 0x10;
		public static final int notMute = 1;
	}

	/**
	 * Six preset codes, numbered 1 to 6.
	 */
	public static class PlayEQ {
		public static final int EQ_NORMAL = 1;
		public static final int EQ_POP = 2;
		public static final int EQ_CLASSIC = 3;
		public static final int EQ_JAZZ = 4;
		public static final int EQ_ROCK = 5;
		public static final int EQ_BASSBO0ST = 6;
	}
	
	/**
	 * 0 for removed and 1 for inserted.
	 */
	public static class USBState{
		public static final int USB_OUT = 0;
		public static final int USB_IN = 1;
	}
	
	/**
	 * Master and slave use values 1 and 2.
	 */
	public static class WorkMode {
		public static final int MODE_MASTER = 0x1;
		public static final int MODE_SLAVE = 0x2;
	}
}
