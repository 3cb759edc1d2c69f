/*
 * Contract for enums that expose an Integer id and a name.
 */
package com.dorrevik.smartng.common.type;

/**
 * 带编号和名称的枚举
 */
public interface EnumTyper {

	Integer getId();

	String getName();
}
