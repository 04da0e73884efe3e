/*
 * Error that carries a numeric code, a user message, a debug detail and an optional parsed data
 * map. It extends RuntimeException so it can be thrown, and Gson field names allow serialization.
 */
package com.xd.intl.common.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class XDGError extends RuntimeException implements Serializable {

	@SerializedName("code")
	private int code;
	/**
	 * Serialized under "error_msg", while NetRespObserver reads "msg" from error bodies by hand.
	 */
	@SerializedName("error_msg")
	private String msg;
	@SerializedName("detail")
	private String detailDebugMsg;
	private Map<String, Object> errorDataMap;

	public XDGError() {
		this.code = -1;
		this.msg = "";
		this.detailDebugMsg = "";
	}

	/**
	 * msg and detail stay null here; getMessage still returns "".
	 */
	public XDGError(int code) {
		this.code = code;
	}

	public XDGError(int code, String msg) {
		this.code = code;
		this.msg = msg;
		this.detailDebugMsg = msg;
	}

	public XDGError(int code, String msg, String detailDebugMsg) {
		this.code = code;
		this.msg = msg;
		this.detailDebugMsg = detailDebugMsg;
	}

	public static XDGError notInitError() {
		return notInitError("not initialized");
	}

	public static XDGError notInitError(String msg) {
		return new XDGError(9999, msg);
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		if (!TextUtils.isEmpty(this.msg)) {
			return this.msg;
		}
		return "";
	}

	public String getDetailDebugMsg() {
		// Falls back only when detail is null; an empty detail is returned as it is.
		return detailDebugMsg == null ? getMessage() : detailDebugMsg;
	}

	public void setErrorDataMap(Map<String, Object> errorDataMap) {
		this.errorDataMap = errorDataMap;
	}

	public Map<String, Object> getErrorDataMap() {
		return errorDataMap;
	}

	public static XDGError notLoginError() {
		return new XDGError(60003, "Please Login First.");
	}

	public static XDGError unknownError() {
		return new XDGError(-1, "unknown error");
	}

	@Override
	public String toString() {
		return "XDGError{" +
				"code=" + code +
				", msg='" + msg + '\'' +
				", detailDebugMsg='" + detailDebugMsg + '\'' +
				", errorDataMap=" + errorDataMap +
				'}';
	}
}
