/*
 * Serializable record for one home-grid feature: id, name, introduction, a drawable icon or an
 * icon address, and the insert flag.
 */
package p.cn.constant;

import java.io.Serializable;

/**
 * 首页功能(插件)
 */
public class HomeNewInfo implements Serializable {

	/**
	 * Keeping this fixed lets serialized instances stay readable while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String introduction;
	private int icon;	// drawable
	/**
	 * logo has no setter here, so entries built by getFixedInfos return null from getLogo.
	 */
	private String logo;	// 图标地址
	private boolean insert;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getLogo() {
		return logo;
	}

	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}
}
