/*
 * Holds the four string values taken from a WebView JavaScript call: option, callId, actionFun and
 * argumengt. It is Serializable so it can be passed between components, and each getter and setter
 * reads or writes the matching public field directly.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;

/**
 * webView截取js参数类
 */
public class WebInterceptParams implements Serializable {

	public String option;
	public String callId;
	public String actionFun;
	public String argumengt;

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public String getActionFun() {
		return actionFun;
	}

	public void setActionFun(String actionFun) {
		this.actionFun = actionFun;
	}

	public String getArgumengt() {
		return argumengt;
	}

	public void setArgumengt(String argumengt) {
		this.argumengt = argumengt;
	}

	@Override
	public String toString() {
		return "WebInterceptParams [option=" + option + ", callId=" + callId
				+ ", actionFun=" + actionFun + ", argumengt=" + argumengt + "]";
	}

}
