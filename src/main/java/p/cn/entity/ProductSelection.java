/*
 * Holds one category filter option of a search result: an id, a name and a selected flag that
 * starts false and changes only through setSelected.
 */
package p.cn.entity;

/**
 * 搜索结果的分类筛选项
 */
public class ProductSelection {

	private int id;
	private String name;
	private boolean selected;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
