/*
 * Holds one address-book row for inviting friends: name, phone, a tag and a selected flag.
 */
package p.cn.invite.friends;

/**
 * 通讯录联系人, 分组行只有 tag
 */
public class Contact {

	private String name;
	private String phone;
	/**
	 * A group row carries only a tag, so its name and phone are null; code walking the list must
	 * check for that before using them.
	 */
	private String tag;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
