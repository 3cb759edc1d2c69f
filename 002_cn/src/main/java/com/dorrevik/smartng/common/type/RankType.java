/*
 * Enumerates six membership ranks with ids 1 to 6 and display names.
 */
package com.dorrevik.smartng.common.type;

/**
 * 用户等级
 *
 */
public enum RankType implements EnumTyper {
	ORDINARY(1,"普通会员"),
	BRONZE(2,"铜牌会员"),
	SILVER(3,"白银会员"),
	GOLDEN(4,"黄金会员"),
	PLATINUM(5,"白金会员"),
	DIAMOND(6,"钻石会员");
	private Integer id;
	private String name;

	private RankType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public static RankType getById(Integer id) {
		if (id != null) {
			for (RankType enumObj : RankType.values()) {
				if (enumObj.id.intValue() == id.intValue()) {
					return enumObj;
				}
			}
		}
		// Null or an out-of-range id, e.g. 0 or 7, falls back to the lowest rank, ORDINARY,
		// instead of null.
		return RankType.ORDINARY;
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

}
