/*
 * Holds one district-level area (Regon) as a string id and a name.
 */
package p.cn.entity;

/**
 * 区县
 */
public class Regon {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
