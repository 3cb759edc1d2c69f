/*
 * Five string parameters of an integrating app, set one by one through setters. The class declares
 * no getters, and any field left unset stays null.
 */
package com.dorrevik.smartng.common.sdk.entry;

/**
 * 接入应用的参数
 */
public class AppInfo {

	private String cpId;

	private String gameSeq;

	private String secretKey;

	private String promptChannel;

	private String description;

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setGameSeq(String gameSeq) {
		this.gameSeq = gameSeq;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setPromptChannel(String promptChannel) {
		this.promptChannel = promptChannel;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
