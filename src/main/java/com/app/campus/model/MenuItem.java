package com.app.campus.model;

/**
 * "我的" 菜单项 (built in ConfigData, not from JSON)
 */
public class MenuItem {
	/**
	 * drawable 资源 id
	 */
	private int icId;
	private String name;
	/**
	 * ConfigData.USER_MENU_*
	 */
	private int type;

	/**
	 * Set only here; there are no setters, so an item never changes after it is built.
	 */
	public MenuItem(int icId, String name, int type) {
		this.icId = icId;
		this.name = name;
		this.type = type;
	}

	public int getIcId() {
		return icId;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
