/*
 * Holds the state of one audio channel: power, selection, program source, volume, mute, tone
 * levels, and the IP, MAC and model of its device. The constructor calls initChannel, so a new
 * entity starts at index pos with the name "--", tone values of 1 and every other value cleared.
 * Selection counts only while power is on. Equality and hash depend on the channel name alone, so
 * two channels with the same name collide in sets and maps. Setting the DM838 model creates an
 * empty container list; any other model leaves ContainerEntity as it was, which starts as null.
 */
package cn.com.lanranex.entity;

import cn.com.lanranex.protocal.MRMProtocal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MRMChannelEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private boolean isChecked;

    private boolean isPowerOn;

    private String programSrc;

    private int volume;

    private String channelName;

    private int channelID;

    private int playState;

    private int programSrcID;

    private int OverTimeCount;

    /**
     * Null until setDeviceModel is called with the DM838 model, so callers must check for null
     * before use; each such call replaces the list with an empty one and drops any containers
     * already in it.
     */
    public List<MRMContainerEntity> ContainerEntity = null;

    private boolean muteState;

    private byte highPitch;

    private byte bass;

    private int index;

    private String deviceIp;

    private String deviceMac;

    private int deviceModel;

    public MRMChannelEntity(int pos)
    {
        initChannel(pos);
    }

    /**
     * Resets every field except ContainerEntity, so the entity can be reused for another position
     * while keeping its container list.
     */
    public void initChannel(int pos)
    {
        /** 索引 **/
        index = pos;
        /** 是否选中 **/
        isChecked = false;
        /** 是否打开电源 **/
        isPowerOn = false;
        /** 节目源 **/
        programSrc = "";
        /** 节目源 --ID **/
        programSrcID = 0;

        /** 播放状态 **/
        playState = 0;
        /** 通道号 **/
        channelID = 0;
        /** 音量 **/
        volume = 0;
        /** 通道名称 **/
        channelName = "--";
        /** 静音状态 **/
        muteState = false;

        // Tone levels start at 1, not 0 like the other numeric fields.
        highPitch = 1;

        bass = 1;
        /** ip 地址 **/
        deviceIp = "";
        /** 设备mac **/
        deviceMac = "";
        /**
         * 类型
         */
        deviceModel = 0;
        /** 通道 超时 **/
        OverTimeCount = 0;

    }

    /**
     * Only the power state decides this; the current selection flag is not consulted.
     */
    public boolean canBeChecked()
    {

        return isPowerOn;
    }

    public boolean hasChecked()
    {
        // Turning power off hides the selection without clearing isChecked, so the channel shows
        // as selected again once power returns.
        return isPowerOn && isChecked;
    }

    public byte getHighPitch()
    {
        return highPitch;
    }

    public void setHighPitch(byte highPitch)
    {
        this.highPitch = highPitch;
    }

    public byte getBass()
    {
        return bass;
    }

    public void setBass(byte bass)
    {
        this.bass = bass;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public boolean isPowerOn()
    {
        return isPowerOn;
    }

    public void setPowerOn(boolean isPowerOn)
    {
        this.isPowerOn = isPowerOn;
    }

    public String getProgramSrc()
    {
        return programSrc;
    }

    public void setProgramSrc(String programSrc)
    {
        this.programSrc = programSrc;
    }

    public int getVolume()
    {
        return volume;
    }

    public void setVolume(int volume)
    {
        this.volume = volume;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public int getChannelID()
    {
        return channelID;
    }

    public void setChannelID(int channelID)
    {
        this.channelID = channelID;
    }

    public int getPlayState()
    {
        return playState;
    }

    public void setPlayState(int playState)
    {
        this.playState = playState;
    }

    public int getProgramSrcID()
    {
        return programSrcID;
    }

    public void setProgramSrcID(int programSrcID)
    {
        this.programSrcID = programSrcID;
    }

    public boolean getMuteState()
    {
        return muteState;
    }

    public void setMuteState(boolean muteState)
    {
        this.muteState = muteState;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null)
        {
            return false;
        }

        if (!(o instanceof MRMChannelEntity))
        {
            return false;
        }

        MRMChannelEntity channel = (MRMChannelEntity) o;

        // Only the names are compared; the name must not be null, and initChannel starts it at
        // "--".
        return getChannelName().equals(channel.getChannelName());
    }

    public boolean equals_MAC(String MAC)
    {

        // Goes through getDeviceMac, so a subclass that overrides it is compared by its own value;
        // a null argument gives false, but a null own MAC throws.
        return getDeviceMac().equals(MAC);

    }

    public boolean equals_IP(String IP)
    {
        return getDeviceIp().equals(IP);

    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing only the name; for example, a name with hash h gives 17*h+200.
        int result = this.channelName.hashCode();

        result = 17 * result + 200;

        return result;
    }

    public String getDeviceIp()
    {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp)
    {
        this.deviceIp = deviceIp;
    }

    public String getDeviceMac()
    {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac)
    {
        this.deviceMac = deviceMac;

    }

    public void setDeviceModel(int model)
    {
        deviceModel = model;
        // Each call with this model builds a new empty list, discarding any containers added
        // before.
        if (model == MRMProtocal.DeciveModel.DEVICE_DM838)
        {
            ContainerEntity = new ArrayList<MRMContainerEntity>();
        }

    }

    public int getDeviceModel()
    {
        return deviceModel;
    }

    /**
     * Stored as given; only initChannel resets it to 0, and callers do the counting.
     */
    public void setOverTimeCount(int timeCount)
    {
        OverTimeCount = timeCount;
    }

    public int getOverTimeCount()
    {
        return OverTimeCount;
    }

}
