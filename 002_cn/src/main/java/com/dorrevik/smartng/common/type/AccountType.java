/*
 * Enumerates the three account kinds, each pairing a numeric id with a display name, and maps a
 * stored id back to its constant by scanning all values.
 */
package com.dorrevik.smartng.common.type;

/**
 * 帐号类型
 *
 */
public enum AccountType implements EnumTyper {
	/**
	 * 个性用户名
	 */
	USERNAME(1,"个性用户名"),
	/**
	 * 邮箱
	 */
	EMAIL(2,"邮箱"),
	/**
	 * 手机号
	 */
	MOBILE_NUMBER(3,"手机号");
	private Integer id;
	private String name;

	private AccountType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public static AccountType getById(Integer id) {
		if (id != null) {
			for (AccountType enumObj : AccountType.values()) {
				if (enumObj.id.intValue() == id.intValue()) {
					return enumObj;
				}
			}
		}
		// Null or an unmatched id, such as 4, yields null.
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
