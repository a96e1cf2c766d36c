package cn.com.lanranex.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of network radio with its stations. The station list is empty until set.
 */
public class MRMRadioTypeEntity {

	/** 电台类型 **/
	private String type;

	/** 电台数目 **/
	private int typeNumber;

	/** 电台集合 **/
	private List<MRMRadioEntity> radioList = new ArrayList<MRMRadioEntity>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	public List<MRMRadioEntity> getRadioList() {
		return radioList;
	}

	public void setRadioList(List<MRMRadioEntity> radioList) {
		this.radioList = radioList;
	}
}
