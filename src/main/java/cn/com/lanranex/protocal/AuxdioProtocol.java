/*
 * Builds request packets for a networked multi-room audio device. Each public builder packs its
 * arguments into a small payload and hands it to controlCommand. controlCommand writes a nine-byte
 * header, the payload and a one-byte XOR checksum into the caller's buffer, and returns the packet
 * length. Every header draws on shared static state: a sequence counter advanced on each packet,
 * plus the model and identifier stored by setDeviceInfo, so setDeviceInfo should run before
 * packets meant for a device are built. Text arguments are encoded as GB2312 with a length byte in
 * front, and a builder that hits an encoding failure returns 0.
 */
package cn.com.lanranex.protocal;

import java.io.UnsupportedEncodingException;

/**
 * 实现audio设备A、B协议
 *
 */
public class AuxdioProtocol {

    public static final int DEFAULT_PORT = 40188;   //默认端口号
    public static final int BROADCAST_PORT = 40189; //广播端口号
    public static final int MAX_ROOM_CHARS = 16; //房间名最大16个字节长度
    public static final int SONGS_PER_PACK = 5; //包含有效包头信息之外每个数据包包含5条歌曲信息
    public static final int TIMEOUT_INTERVAL = 2 * 60; //两分钟超时
    /**
     * Room byte 0xFF addresses every room at once; getAllRoomsStatus sends it.
     */
    private static final byte ALL_ROOMS = (byte) 0xFF;
    /**
     * Room byte 0 goes with commands that act on the whole device rather than one room, such as
     * search, directory, song and network radio requests.
     */
    private static final byte ANY_ROOM = 0;
    /**
     * Written into header byte 2 and incremented after every packet built by any method in this
     * class; as a signed byte it runs 127 to -128 and keeps cycling through all 256 values.
     */
    private static byte sequence = 0;
    /**
     * Packed into header bytes 3 and 4 by controlCommand; both stay 0 until setDeviceInfo is
     * called.
     */
    private static short model = 0;
    private static byte identifier = 0;


    //设备型号
    public static final class DeviceModel {
        public static final byte AM8230 = 0x01;
        public static final byte DM836 = 0x02;
        public static final byte DSP818 = 0x03;
        public static final byte I9 = 0x04;
        public static final byte AM8328 = 0x05;
        public static final byte AM8318 = 0x06;
        public static final byte DM838 = 0x07;
    }

    //数据包请求响应状态
    public static final class ResponseStatus {
        public static final byte SUCCESS = 0x00;
        public static final byte INVALID_CMD = 0x01;
        public static final byte INVALID_PARAM = 0x02;
        public static final byte ERR_CHECKSUM = 0x03;
        public static final byte INVALID_ID = 0x04;
    }

    //控制命令
    public static final class ControlCommand {
        /**
         * Declared int because 0xFFFE does not fit in a short; controlCommand takes cmd as int, so
         * short and int codes both work and are split into two header bytes.
         */
        public static final int SEARCH_DEVICE = 0xFFFE; //搜索设备

        public static final short VOLUME = 0x0001; //音量控制
        public static final short SOURCE = 0x0002; //音源控制
        public static final short EQ = 0x0003; //均衡控制
        public static final short PLAY_MODE = 0x0004; //播放模式控制
        public static final short PLAY_STATUS = 0x0005; //播放状态控制
        public static final short POWER_STATUS = 0x0006; //电源状态控制
        public static final short MUTE_STATUS = 0x0007; //静音状态控制
        public static final short MEDIA_CONTROL = 0x0A; //媒体控制
        public static final short ROOMS_NAME = 0x000E; //获取各房间名称
        public static final short GET_PRO_NAME = 0x000D; //产品名称
        public static final short ROOMS_STATUS = 0x10; //各房间状态
        public static final short SOFTWARE_VER = 0x11; //软件版本号

        public static final short TIMING_SET = 0x0017; //定时控制
        public static final short FIRMWARE_UPGRADE = 0x18;  //升级固件
        public static final short NET_MODULE = 0x19;  //切换网络模块
        public static final short TIMING_CANCEL = 0x001A; //取消定时
        public static final short GET_DIR_INFO = 0x001B; //获取目录信息
        public static final short GET_DIR_SONGS = 0x0024; //获取目录中歌曲
        public static final short OPER_NET_RADIO = 0x20; //网络电台库操作
        public static final short SOURCE_NAME = 0x22; //节目源命名
        public static final short PLAY_NET_RADIO = 0x21; //播放网络电台
        public static final short PLAY_SONG = 0x23; //播放歌曲
        public static final short SRC_STATUS_CHANGED = 0x25; //播放源状态改变通知
        public static final short PLAY_MODE_CHANGED = 0x26; //播放模式状态改变通知
        public static final short USB_STATUS_CHANGED = 0x27; //USB状态改变通知
        public static final short SD_CHANGED = 0x2C; //SD卡状态改变通知
        public static final short NET_MODULE_NAME = 0x2B; //网络模块命名
        public static final short NET_MODULE_CHANGED = 0x2A; //网络模块改变通知
        public static final int DEVICE_ONLINE = 0xFFFB; //设备上线消息
        public static final int ROOM_NOTIFY = 0xFFFC; //房间改变通知
        public static final int DEVICE_NOTIFY = 0xFFFD; //设备改变通知

    }

    //设置各参数值
    public static final class SoundEffects {
        public static final byte NORMAL = 0x01; //正常
        public static final byte POPULAR = 0x02; //流行
        public static final byte CLASSICAL = 0x03; //古典
        public static final byte JAZZ = 0x04; //爵士
        public static final byte ROCK = 0x05; //摇滚
        public static final byte BASSBOOST = 0x06; //重低音
    }

    //控制类型
    public static final class CommandType {
        /**
         * Sent as the first payload byte of status, name and network-module commands; a GET
         * request sends only this byte.
         */
        public static final byte SET = (byte) 0x08; //设置
        public static final byte GET = (byte) 0x80; //获取
    }

    //音源
    public static final class ProgramSource {
        public static final byte TUNER = 0x21;  //TUNER
        public static final byte FM = 0x11;     //FM
        public static final byte TV = 0x31;     //TV
        public static final byte DVD = 0x41;    //DVD
        public static final byte IPOD = 0x71;   //IPOD
        public static final byte AUX1 = 0x51;   //AUX1
        public static final byte PC = 0x61;     //PC
        public static final byte BLUETOOTH = (byte) 0xA1;   //蓝牙
        public static final byte MP3 = (byte) 0x81;         //MP3
        public static final byte SD = (byte) 0x91;      //SD
        public static final byte NETRADIO1 = (byte) 0xC1; //网络电台
        public static final byte NETMUSIC = (byte) 0xD1; //网络音乐
        public static final byte DLNA1 = (byte) 0xB1; //DLNA
    }

    //播放状态
    public static final class PlayStatus {
        public static final byte PLAYING = 0x01;    //播放
        public static final byte PAUSED = 0x02;     //暂停
        public static final byte STOPPED = 0x04;    //停止
    }

    //播放模式
    public static final class PlayMode {
        public static final byte SINGLE = 0x01;             //单曲
        public static final byte SINGLE_CYCLE = 0x02;       //单曲循环
        public static final byte ORDER = 0x03;              //顺序
        public static final byte ORDER_CYCLE = 0x04;        //顺序循环
        public static final byte RANDOM = 0x05;             //随机
    }

    //电源状态
    public static final class DeviceStatus {
        public static final byte ON = 0x01;         //power on
        public static final byte OFF = 0x00;        //power off
    }

    //静音状态
    public static final class MuteStatus {
        public static final byte NON_MUTE = 0x01;   //非静音
        public static final byte MUTE = 0x10;       //静音
    }

    //播放控制
    public static final class MediaControl {
        public static final byte PREV = 0x01;       //上一首
        public static final byte NEXT = 0x10;       //下一首
    }

    //USB状态
    public static final class USBControl {
        public static final byte UNPLUG = 0x0;       //拔出
        public static final byte PLUG = 0x01;        //插入
    }

    //网电台操作
    public static final class OperType {
        public static final byte DELETE = 0x0;      //删除
        public static final byte ADD = 0x01;        //添加
    }

    //网络模块网络模式
    public static final class ModuleMode {
        public static final byte NETRADIO = (byte) 0x80;        //网络电台
        public static final byte DLNA = 0x08;               //dlna
    }

    /**
     * Replaces the model and identifier used by all later packets; controlCommand keeps only the
     * low 4 bits of deviceId.
     */
    public static void setDeviceInfo(short deviceModel, byte deviceId) {
        model = deviceModel;
        identifier = deviceId;
    }

    //计算校验和
    public static byte getChecksum(byte[] data, int len) {
        byte retVal = 0;

        if (len > 0 && data != null) {
            retVal = data[0];
            for (int i = 1; i < len; ++i) {
                retVal ^= data[i];
            }
        }

        return retVal;
    }

    /*
    * 对命令进行包头封装和追加校验和
    * return: 返回数据包的长度
    * buf: 包含包头和校验和的数据包
    * cmd: 控制命令
    * room: 房间ID
    * data: 实际数据
    * len: 实际数据长度
    * */
    public static int controlCommand(byte[] buf, int cmd, byte room, byte[] data, byte len) {
        int index = 0;
        // Big-endian command code: SEARCH_DEVICE 0xFFFE becomes 0xFF, 0xFE, and VOLUME becomes
        // 0x00, 0x01.
        buf[index++] = (byte) (cmd / 256); //命令
        buf[index++] = (byte) (cmd % 256);
        // Post-increment: this packet carries the current value and the next packet gets one more.
        buf[index++] = sequence++; //包序号
        // Model bits 4 to 11 land in byte 3. Bits 0 to 3 share byte 4 with the identifier's low
        // nibble, so model 0x35 with identifier 7 gives bytes 0x03 and 0x57.
        buf[index++] = (byte) (model >> 4); //型号
        buf[index++] = (byte) ((model << 4) | (identifier & 0x0F)); //标识
        buf[index++] = 0x00; //保留
        // 0x20 in this position marks the packet as a request.
        buf[index++] = 0x20; //请求
        buf[index++] = room; //房间ID
        buf[index++] = len; //数据长度;
        // With a null or empty payload nothing is copied; index then advances by len, which is 0.
        if (len > 0 && data != null) {
            System.arraycopy(data, 0, buf, index, len);
        }
        index += len;
        // Only the payload is checksummed, not the header, so a packet without payload ends in 0.
        buf[index++] = getChecksum(data, len); //追加校验和
        return index; //返回数据包的长度
    }

    //搜索设备
    public static int searchForDevice(byte[] buf) {
        // Produces a 10-byte packet with no payload, room 0 and checksum 0.
        return controlCommand(buf, ControlCommand.SEARCH_DEVICE, ANY_ROOM, null, (byte) 0);
    }

    //所有房间基本状态
    public static int getAllRoomsStatus(byte[] buf) {
        return controlCommand(buf, ControlCommand.ROOMS_STATUS, ALL_ROOMS, null, (byte) 0);
    }

    //媒体播放控制
    public static int controlMedia(byte[] buf, byte room, byte data) {
        byte[] temp = new byte[1];
        temp[0] = data;
        // A one-byte payload such as MediaControl.NEXT (0x10) gives an 11-byte packet whose
        // checksum is also 0x10.
        return controlCommand(buf, ControlCommand.MEDIA_CONTROL, room, temp, (byte) temp.length);
    }

    //获取当前节目源的描述信息：如FM频率，电台名称等等
    public static int getSourceName(byte[] buf, byte room) {
        // Sends the media control command code with an empty payload to the given room, giving a
        // 10-byte packet.
        return controlCommand(buf, ControlCommand.MEDIA_CONTROL, room, null, (byte) 0);
    }

    /**
     * A negative status turns the request into a query. For doVolume(buf, 3, 20) the payload is
     * 0x08, 0x14 with checksum 0x1C and length 11. For -1 the payload is just 0x80 and the length
     * is 10.
     */
    private static int doStatusCommon(byte[] buf, short cmd, byte room, int status) {
        byte[] temp = new byte[2];
        temp[0] = CommandType.SET;
        // The cast keeps the low 8 bits, so 0 to 255 fit; 200 is sent as 0xC8.
        temp[1] = (byte) status;

        byte len = 2;
        if (status < 0) {
            temp[0] = CommandType.GET;
            // With len 1, controlCommand copies and checksums only temp[0], so the unused temp[1]
            // never reaches the packet.
            len = 1;
        }

        return controlCommand(buf, cmd, room, temp, len);
    }

    // 处理play mode状态
    public static int doPlayMode(byte[] buf, byte room, int mode) {
        return doStatusCommon(buf, ControlCommand.PLAY_MODE, room, mode);
    }

    //处理play status状态
    public static int doPlayStatus(byte[] buf, byte room, int status) {
        return doStatusCommon(buf, ControlCommand.PLAY_STATUS, room, status);
    }

    //处理mute status状态
    public static int doMuteStatus(byte[] buf, byte room, boolean isMute) {
        int status;

        // Both mute values are positive, so this method always builds a SET packet and never a
        // query.
        if (isMute) {
            status = MuteStatus.MUTE;
        } else {
            status = MuteStatus.NON_MUTE;
        }

        return doStatusCommon(buf, ControlCommand.MUTE_STATUS, room, status);
    }

    // 处理volume状态
    public static int doVolume(byte[] buf, byte room, int volume) {
        return doStatusCommon(buf, ControlCommand.VOLUME, room, volume);
    }

    //处理power status状态
    public static int doPowerStatus(byte[] buf, byte room, int status) {
        return doStatusCommon(buf, ControlCommand.POWER_STATUS, room, status);
    }

    //处理源状态
    public static int doSource(byte[] buf, byte room, int source) {
        return doStatusCommon(buf, ControlCommand.SOURCE, room, source);
    }

    //处理房间名字
    public static int doRoomName(byte[] buf, byte room, String name) {
        int ret = 0;

        if (name == null) {
            byte[] temp = new byte[1];
            temp[0] = CommandType.GET;

            ret = controlCommand(buf, ControlCommand.ROOMS_NAME, room, temp, (byte) temp.length);
        } else {
            try {
                byte[] pname = name.getBytes("gb2312");
                byte[] temp = new byte[2];
                temp[0] = CommandType.SET;
                // The length is a byte count, not a character count: GB2312 uses two bytes per
                // Chinese character, so a two-character name gives 4 and a 6-byte payload.
                temp[1] = (byte) pname.length;

                byte[] buffer = new byte[temp.length + pname.length];
                System.arraycopy(temp, 0, buffer, 0, temp.length);
                System.arraycopy(pname, 0, buffer, temp.length, pname.length);
                ret = controlCommand(buf, ControlCommand.ROOMS_NAME, room, buffer, (byte) buffer.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    //处理Source名字
    public static int doSourceName(byte[] buf, byte source, String name) {
        int ret = 0;

        if (name == null) {
            byte[] temp = new byte[1];
            temp[0] = CommandType.GET;

            ret = controlCommand(buf, ControlCommand.SOURCE_NAME, ANY_ROOM, temp, (byte) temp.length);
        } else {
            try {
                byte[] pname = name.getBytes("gb2312");
                byte[] temp = new byte[3];
                temp[0] = CommandType.SET;
                temp[1] = source;
                temp[2] = (byte) pname.length;

                byte[] buffer = new byte[temp.length + pname.length];
                System.arraycopy(temp, 0, buffer, 0, temp.length);
                System.arraycopy(pname, 0, buffer, temp.length, pname.length);
                ret = controlCommand(buf, ControlCommand.SOURCE_NAME, ANY_ROOM, buffer, (byte) buffer.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    // 获取U盘和SD卡的目录对应的名字
    public static int getDirectoryInfo(byte[] buf) {
        return controlCommand(buf, ControlCommand.GET_DIR_INFO, ANY_ROOM, null, (byte) 0);
    }

    // 获取某个目录下的媒体文件
    public static int getDirectorySongs(byte[] buf, byte media, String pname, byte index) {
        try {
            byte[] name = pname.getBytes("gb2312");
            byte[] temp = new byte[3];
            temp[0] = media;
            temp[1] = index;
            temp[2] = (byte) name.length;

            byte[] buffer = new byte[temp.length + name.length];
            System.arraycopy(temp, 0, buffer, 0, temp.length);
            System.arraycopy(name, 0, buffer, temp.length, name.length);
            return controlCommand(buf, ControlCommand.GET_DIR_SONGS, ANY_ROOM, buffer, (byte) buffer.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

    //播放歌曲
    public static int playSong(byte[] buf, String pname, String name) {
        try {
            byte[] pbuf = pname.getBytes("gb2312");
            byte[] nbuf = name.getBytes("gb2312");
            byte[] temp = new byte[2 + pbuf.length + nbuf.length];
            temp[0] = (byte) pbuf.length;
            System.arraycopy(pbuf, 0, temp, 1, pbuf.length);
            // The song name's length byte sits right after the directory name bytes, at 1 +
            // pbuf.length.
            temp[1 + pbuf.length] = (byte) nbuf.length;
            System.arraycopy(nbuf, 0, temp, 2 + pbuf.length, nbuf.length);

            return controlCommand(buf, ControlCommand.PLAY_SONG, ANY_ROOM, temp, (byte) temp.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

    //设置网络模式，即切换到哪个网络模块
    public static int doNetworkModule(byte[] buf, int module, byte mode) {
        byte[] temp = new byte[3];
        temp[0] = CommandType.SET;
        temp[1] = (byte) module;
        temp[2] = mode;

        byte len = 3;
        if (module < 0) {
            temp[0] = CommandType.GET;
            len = 1;
        }

        return controlCommand(buf, ControlCommand.NET_MODULE, ANY_ROOM, temp, len);
    }

    //获取或设置网络模块名字
    public static int doNetworkModuleName(byte[] buf, byte module, String name) {
        int ret = 0;

        if (name == null) {
            byte[] temp = new byte[1];
            temp[0] = CommandType.GET;

            ret = controlCommand(buf, ControlCommand.NET_MODULE_NAME, ANY_ROOM, temp, (byte) temp.length);
        } else {
            try {
                byte[] pname = name.getBytes("gb2312");
                byte[] temp = new byte[3];
                temp[0] = CommandType.SET;
                temp[1] = module;
                temp[2] = (byte) pname.length;

                byte[] buffer = new byte[temp.length + pname.length];
                System.arraycopy(temp, 0, buffer, 0, temp.length);
                System.arraycopy(pname, 0, buffer, temp.length, pname.length);
                ret = controlCommand(buf, ControlCommand.NET_MODULE_NAME, ANY_ROOM, buffer, (byte) buffer.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    //播放网络电台
    public static int playNetworkRadio(byte[] buf, int dir_id, String name, String url) {
        try {
            byte[] nbuf = name.getBytes("gb2312");
            byte[] ubuf = url.getBytes("gb2312");
            byte[] temp = new byte[2 + nbuf.length + 1 + ubuf.length];
            temp[0] = (byte) dir_id;
            temp[1] = (byte) nbuf.length;
            System.arraycopy(nbuf, 0, temp, 2, nbuf.length);
            // The URL length goes after the id byte, the name length byte and the name, so at
            // offset name length + 2, and the URL itself starts one byte later.
            temp[nbuf.length + 2] = (byte) ubuf.length;
            System.arraycopy(ubuf, 0, temp, nbuf.length + 3, ubuf.length);

            return controlCommand(buf, ControlCommand.PLAY_NET_RADIO, ANY_ROOM, temp, (byte) temp.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

    //操作网络电台库
    public static int operNetRadio(byte[] buf, byte oper, String name, String url) {
        try {
            byte[] nbuf = name.getBytes("gb2312");
            byte[] ubuf = url.getBytes("gb2312");
            byte[] temp = new byte[2 + nbuf.length + 1 + ubuf.length];
            temp[0] = oper;
            temp[1] = (byte) nbuf.length;
            System.arraycopy(nbuf, 0, temp, 2, nbuf.length);
            temp[nbuf.length + 2] = (byte) ubuf.length;
            System.arraycopy(ubuf, 0, temp, nbuf.length + 2 + 1, ubuf.length);

            return controlCommand(buf, ControlCommand.OPER_NET_RADIO, ANY_ROOM, temp, (byte) temp.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

}
