package cn.com.lanranex.entity;

/**
 * A network radio station: its name and stream address.
 */
public class MRMRadioEntity {

	/** 电台名称 **/
	private String name;

	/** 电台URL **/
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
