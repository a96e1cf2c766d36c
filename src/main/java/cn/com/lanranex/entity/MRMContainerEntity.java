/*
 * Holds one container of music entries whose songs arrive in packages of five. setContainerID also
 * creates a fresh empty song list, so the ID must be set before songs are added, and setting it
 * again throws away songs already received. getNextPackge derives how many packages have arrived
 * from the list size and compares that with packageCount, giving the next package number to ask
 * for, or 0 when all have come. Equality and hash use the ID and name.
 */
package cn.com.lanranex.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MRMContainerEntity implements Serializable
{

    private int containerID;

    public static final int SONGS_PER_PACKAGE = 5;

    private List<MRMMusicEntity> musicList = null;

    private String containerName;

    private int packageCount;

    private int containerNameLen;

    private boolean isRoot;

    private boolean isSD;

    /**
     * 
     * @return 已接收的包数
     */
    private int recvPackCount()
    {
        // Rounds up, so 12 songs give 12/5 = 2 with remainder 2, that is 3 packages; a null list
        // counts as 0.
        int recvPack = 0;
        if (null != musicList)
        {
            int remainder = musicList.size() % SONGS_PER_PACKAGE;

            recvPack = musicList.size() / SONGS_PER_PACKAGE;

            if (remainder != 0)
            {
                recvPack++;
            }

        }

        return recvPack;
    }

    /**
     * 
     * @return 返回下一包编号,没有了返回0
     */
    public int getNextPackge()
    {
        int nextPackge = 0;

        int recvPack = recvPackCount();

        // This assumes every package but the last holds exactly five songs. For example, with
        // packageCount 4, 12 songs give 3 and the method returns 4, while 20 songs give 4 and it
        // returns 0; a packageCount of 0 always gives 0.
        if (recvPack >= packageCount)
        {
            nextPackge = 0;
        }
        else
        {
            nextPackge = recvPack + 1;
        }

        return nextPackge;

    }

    public int getContainerID()
    {
        return containerID;
    }

    public void setContainerID(int containerID)
    {
        this.containerID = containerID;
        // Replaces any earlier list, so this call must come before songs are added.
        musicList = new ArrayList<MRMMusicEntity>();
    }

    public List<MRMMusicEntity> getMusicList()
    {
        return musicList;
    }

    public void setMusicList(List<MRMMusicEntity> musicList)
    {
        this.musicList = musicList;
    }

    public String getContainerName()
    {
        return containerName;
    }

    public void setContainerName(String containerName)
    {
        this.containerName = containerName;
    }

    public int getPackageCount()
    {
        return packageCount;
    }

    public void setPackageCount(int packageCount)
    {
        this.packageCount = packageCount;
    }

    public int getContainerNameLen()
    {
        return containerNameLen;
    }

    public void setContainerNameLen(int containerNameLen)
    {
        this.containerNameLen = containerNameLen;
    }

    public boolean isRoot()
    {
        return isRoot;
    }

    public void setRoot(boolean isRoot)
    {
        this.isRoot = isRoot;
    }

    public boolean isSD()
    {
        return isSD;
    }

    public void setSD(boolean isSD)
    {
        this.isSD = isSD;
    }

    @Override
    public int hashCode()
    {
        // containerName must be set first; for example, ID 2 with a name hash of h gives 34+h+200.
        int result = this.containerID * 17 + containerName.hashCode();

        result = result + 200;

        return result;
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

        if (!(o instanceof MRMContainerEntity))
        {
            return false;
        }

        MRMContainerEntity containerEntity = (MRMContainerEntity) o;

        // The other container's ID is read directly and its name through the getter; this
        // container's name must not be null.
        return (getContainerID() == containerEntity.containerID)
                && (getContainerName().equals(containerEntity.getContainerName()));
    }

}
