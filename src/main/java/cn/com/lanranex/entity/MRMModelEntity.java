package cn.com.lanranex.entity;

import cn.com.lanranex.protocal.MRMProtocal;

/**
 * A network module of the device: its ID, work mode, the IP of its renderer and its name.
 */
public class MRMModelEntity {

	/** 模块ID **/
	private byte id;

	/** 工作模式 **/
	private byte workModel;

	/** 模块IP **/
	private String ip;

	/** 模块名称 **/
	private String name;

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public byte getWorkModel() {
		return workModel;
	}

	public void setWorkModel(byte workModel) {
		this.workModel = workModel;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The source ID of this module in a work mode: mode 8 gives its DLNA source 0xB0 + id, mode 128
	 * its radio source 0xC0 + id.
	 */
	public int getSourceId(int mode) {
		if (mode == MRMProtocal.NetWorkMode.NETWORKMODE_RADIO) {
			return MRMProtocal.ProgramSource.PROGRAM_INT_RAD + id;
		}
		return MRMProtocal.ProgramSource.PROGRAM_DLNA + id;
	}
}
