/*
 * Channel entity that also records a last command time and keeps its own IP and MAC fields, hiding
 * the parent's. Because the getters and setters are overridden, parent methods such as equals_MAC
 * and equals_IP read these fields. These start as null, not the parent's "", so they must be set
 * before those comparisons.
 */
package cn.com.lanranex.entity;

public class MRMMiniDeviceEntity extends MRMChannelEntity
{

    private static final long serialVersionUID = 1L;

    private long lastCmdTime;

    public MRMMiniDeviceEntity(int pos)
    {
        super(pos);
    }

    /**
     * The parent's initChannel writes its own private copy, not this field, so this one stays null
     * until setDeviceIp runs.
     */
    private String deviceIp;

    private String deviceMac;

    @Override
    public String getDeviceIp()
    {
        return deviceIp;
    }

    @Override
    public void setDeviceIp(String deviceIp)
    {
        this.deviceIp = deviceIp;
    }

    @Override
    public String getDeviceMac()
    {
        return deviceMac;
    }

    @Override
    public void setDeviceMac(String deviceMac)
    {
        this.deviceMac = deviceMac;
    }

    public long getLastCmdTime()
    {
        return lastCmdTime;
    }

    /**
     * Stored as given; nothing in these classes sets or compares it.
     */
    public void setLastCmdTime(long lastCmdTime)
    {
        this.lastCmdTime = lastCmdTime;
    }

}
