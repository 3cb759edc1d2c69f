/*
 * Enumerates processing states with ids 0 to 2 and display names.
 */
package com.dorrevik.smartng.common.type;

public enum ProcessStatusType implements EnumTyper {
	ON_PROCESS(0,"未处理"),
	SUCCESS(1,"处理成功"),
	BAD(2,"处理失败");
	
	private ProcessStatusType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	private Integer id;

	private String name;

	/**
	 * This method is not static, so it is called on a constant, e.g. SUCCESS.getById(2) returns
	 * BAD. Null or unknown ids fall back to ON_PROCESS.
	 */
	public ProcessStatusType getById(Integer id) {
		if (id != null) {
			for (ProcessStatusType enumObj : ProcessStatusType.values()) {
				if (enumObj.getId().intValue() == id.intValue()) {
					return enumObj;
				}
			}
		}
		return ProcessStatusType.ON_PROCESS;
	}
	
	public Integer getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

}
