/*
 * Plain record describing one SDK resource file by name, url and version, all strings and null
 * until their setters are called.
 */
package com.dorrevik.smartng.common.to;

/**
 * SDK资源文件
 */
public class SDKResourceTO {

	private String name;

	private String url;

	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
