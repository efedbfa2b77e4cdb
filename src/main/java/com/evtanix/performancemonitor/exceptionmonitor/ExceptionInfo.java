/*
 * Carries one crash record and tells the writer where and how to store it. The file name joins the
 * qualifier with "_exception.log", the directory is a fixed exception path, and the monitor type
 * is 1. flushString builds the text from the common info header followed by monitorType and
 * monitorInfo entries.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.MonitorInfo;

public class ExceptionInfo implements MonitorInfo {
	public final static String FILE_NAME = "_exception.log";

	public String exceptionQualifier;
	public String exceptionType;
	public String exceptionTime;
	public String exceptionStack;
	public String networkType;
	public String cbasInfo;

	@Override
	public String getFilename() {
		// A qualifier of "abc" gives "abc_exception.log"; a null qualifier gives
		// "null_exception.log".
		return exceptionQualifier+FILE_NAME;
	}

	@Override
	public String flushString() {
		StringBuilder sb = new StringBuilder(CommonInfo.getInfoString());
		// Entries are written as key=value lines ending in CRLF; this type value matches
		// getMonitorType.
		sb.append("monitorType").append("=").append(1).append("\r\n");
		sb.append("monitorInfo").append("=");

		return sb.toString();
	}


	@Override
	public String getFilepath() {
		// Matches the directory part of ExceptionMonitor.DIR_PATH under the root path.
		return "/performancemonitor/exception/";
	}

	@Override
	public int getMonitorType() {
		return 1;
	}

	public String getExceptionQualifier() {
		return exceptionQualifier;
	}

	public void setExceptionQualifier(String exceptionQualifier) {
		this.exceptionQualifier = exceptionQualifier;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getExceptionTime() {
		return exceptionTime;
	}

	public void setExceptionTime(String exceptionTime) {
		this.exceptionTime = exceptionTime;
	}

	public String getExceptionStack() {
		return exceptionStack;
	}

	public void setExceptionStack(String exceptionStack) {
		this.exceptionStack = exceptionStack;
	}
	
	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getCbasInfo() {
		return cbasInfo;
	}

	public void setCbasInfo(String cbasInfo) {
		this.cbasInfo = cbasInfo;
	}
}
