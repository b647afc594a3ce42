/*
 * Brand with an integer id and a name, read and set through plain accessors.
 */
package p.cn.entity;

/**
 * 品牌
 */
public class Brand {

	private int id;
	private String name;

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
}
