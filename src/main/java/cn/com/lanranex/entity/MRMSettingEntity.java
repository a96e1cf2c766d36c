/*
 * Holds two integer setting values with plain getters and setters and no range checks; both start
 * at 0.
 */
package cn.com.lanranex.entity;

public class MRMSettingEntity
{
	private int setNameList;
	
	private int setDetail;
	
	public int getSetNameList ()
	{
		return setNameList;
	}
	
	public void setSetNameList (int setNameList)
	{
		this.setNameList = setNameList;
	}
	
	public int getSetDetail ()
	{
		return setDetail;
	}
	
	public void setSetDetail (int setDetail)
	{
		this.setDetail = setDetail;
	}
	
}
