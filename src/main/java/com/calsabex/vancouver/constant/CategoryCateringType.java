/*
 * Maps four picture categories to display names and fixed int codes.
 */
package com.calsabex.vancouver.constant;

/**
 * 商家图片分类（上传时的 model，与 info.item.eatimagelist 的 type 一致）
 */
public enum CategoryCateringType {
	/**
	 * The codes are 0, 5, 6 and 7, not the enum's ordinals, so use getType rather than ordinal()
	 * when sending or matching them.
	 */
	DEFAULT("默认", 0), DISH("菜品", 5), ENVI("环境", 6), PRICE("价目表", 7);

	private String name;
	private int type;

	CategoryCateringType(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
