/*
 * Keeps one process-wide instance that holds the login reply and the latest record info in memory.
 * Every accessor is synchronized. clear drops only the record info; the login data stays until
 * save replaces it.
 */
package com.pelnezo.ivms8700.config;

import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;

/**
 * 内存中保存本次登录的应答参数和最近一次查询到的录像信息
 */
public class LoginInfoStore {

	private static final LoginInfoStore INSTANCE = new LoginInfoStore();

	private LoginData loginData;

	private RecordInfo recordInfo;

	private LoginInfoStore() {
	}

	public static LoginInfoStore getInstance() {
		return INSTANCE;
	}

	public synchronized void save(LoginData data) {
		loginData = data;
	}

	public synchronized LoginData getLoginData() {
		return loginData;
	}

	public synchronized RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public synchronized void setRecordInfo(RecordInfo info) {
		recordInfo = info;
	}

	/** 清除录像信息 */
	public synchronized void clear() {
		recordInfo = null;
	}
}
