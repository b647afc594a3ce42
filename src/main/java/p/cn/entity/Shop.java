/*
 * Holds one shop entry with a numeric id, name, icon string and type name; fields stay 0 or null
 * until the code that parses shops sets them.
 */
package p.cn.entity;

/**
 * 商城 (ShopsActivity 手工解析)
 */
public class Shop {

	private int id;
	private String name;
	private String icon;
	private String typeName;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
