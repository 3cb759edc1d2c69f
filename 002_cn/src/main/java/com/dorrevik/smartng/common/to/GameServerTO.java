/*
 * Plain record of one game server: id, name, and the ip and port used to reach it. The boxed
 * fields stay null until set, so unboxing an unset port throws.
 */
package com.dorrevik.smartng.common.to;

/**
 * 游戏服务器
 */
public class GameServerTO {

	private Long id;

	private String name;

	private String ip;

	private Integer port;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}
