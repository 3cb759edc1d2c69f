/*
 * Enumerates gender values with ids 0 to 2 and display names, and getById resolves an id to its
 * constant.
 */
package com.dorrevik.smartng.common.type;

public enum GenderType implements EnumTyper {
	UNKNOWN(0,"未知"),
	MALE(1,"男"),
	FEMALE(2,"女");
	private Integer id;
	private String name;

	private GenderType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public static GenderType getById(Integer id) {
		if (id != null) {
			for (GenderType enumObj : GenderType.values()) {
				if (enumObj.id.intValue() == id.intValue()) {
					return enumObj;
				}
			}
		}
		// Null or an unknown id, such as 3, returns null, not UNKNOWN.
		return null;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
