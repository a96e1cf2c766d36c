/*
 * Describes one song entry: its name, name length, owning container ID and a song ID string.
 * Equality and hash use the container ID plus the name. The same title in two containers is
 * therefore two distinct entries, and SongID and the name length are ignored. musicName must not
 * be null before hashCode, or before equals on the receiving object.
 */
package cn.com.lanranex.entity;

import java.io.Serializable;

public class MRMMusicEntity implements Serializable
{
    private String musicName;

    /**
     * Stored as given and not derived from musicName, so the two can disagree.
     */
    private int musicNameLen;

    private int containerID;

    private String SongID;

    public String getMusicName()
    {
        return musicName;
    }

    public void setMusicName(String musicName)
    {
        this.musicName = musicName;
    }

    public int getMusicNameLen()
    {
        return musicNameLen;
    }

    public void setMusicNameLen(int musicNameLen)
    {
        this.musicNameLen = musicNameLen;
    }

    public int getContainerID()
    {
        return containerID;
    }

    public void setContainerID(int containerID)
    {
        this.containerID = containerID;
    }

    public String getSongID()
    {
        return SongID;
    }

    public void setSongID(String SongID)
    {
        this.SongID = SongID;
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
        else if (!(o instanceof MRMMusicEntity))
        {
            return false;
        }
        else
        {
            MRMMusicEntity musicEntity = (MRMMusicEntity) o;

            // Reads the other entry's containerID field directly; the names must match exactly,
            // including case.
            if (getContainerID() == musicEntity.containerID
                    && getMusicName().equals(musicEntity.getMusicName()))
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
        // Matches equals; for example, container 3 with a name hash of h gives 51+h+200.
        int result = this.containerID * 17 + musicName.hashCode();

        result = result + 200;

        return result;
    }

}
