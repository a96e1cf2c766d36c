/*
 * Plain holder describing a device: model, response state code, group or zone value and ID,
 * identification number, channel count, name, IP and MAC. Identity is the MAC plus the model, and
 * equals and hashCode ignore every other field. The same MAC reported with a different model
 * therefore counts as a different device. The MAC must be set before equals or hashCode is used,
 * since both call methods on it.
 */
package cn.com.lanranex.entity;

public class MRMDeviceEntity
{
    private int deviceModel;

    private int responseStateCode;

    private int groupOrZone;

    private int deviceIdenNo;

    private int channelNumber;

    private String deviceName;

    private String ipString;

    private int groupOrZoneID;

    private String mac;

    /**
     * Leaves every int at 0 and every string at null until the setters run.
     */
    public MRMDeviceEntity()
    {
    }

    public int getDeviceModel()
    {
        return deviceModel;
    }

    public void setDeviceModel(int model)
    {
        this.deviceModel = model;

    }

    public int getDeviceIdenNo()
    {
        return deviceIdenNo;
    }

    public void setDeviceIdenNo(int deviceIdenNo)
    {
        this.deviceIdenNo = deviceIdenNo;
    }

    public int getResponseStateCode()
    {
        return responseStateCode;
    }

    public void setResponseStateCode(int responseStateCode)
    {
        this.responseStateCode = responseStateCode;
    }

    public int getGroupOrZone()
    {
        return groupOrZone;
    }

    public void setGroupOrZone(int groupOrZone)
    {
        this.groupOrZone = groupOrZone;
    }

    public String getIpString()
    {
        return ipString;
    }

    public void setIpString(String ipString)
    {
        this.ipString = ipString;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public int getChannelNumber()
    {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber)
    {
        this.channelNumber = channelNumber;
    }

    public int getGroupOrZoneID()
    {
        return groupOrZoneID;
    }

    public void setGroupOrZoneID(int groupOrZoneID)
    {
        this.groupOrZoneID = groupOrZoneID;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o)
    {

        if (this == o)
        {
            return true;
        }
        else if (o == null)
        {
            return false;
        }
        else if (!(o instanceof MRMDeviceEntity))
        {
            return false;
        }
        else
        {
            MRMDeviceEntity device = (MRMDeviceEntity) o;

            // A null MAC on this device throws, while a null MAC on the other gives false; the
            // name, IP and other values play no part.
            if (getMac().equals(device.getMac())
                    && (getDeviceModel() == device.getDeviceModel()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

    }

    @Override
    public int hashCode()
    {
        // Reads mac and model, the fields equals compares; mac must be set before hashing.
        // Example: hash h and model 6 give 17*h+6.
        int result = getMac().hashCode();

        result = 17 * result + getDeviceModel();

        return result;
    }
}
