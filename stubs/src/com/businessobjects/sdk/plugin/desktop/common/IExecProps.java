/* Stand-in for the report server SDK: a server's execution properties (an interface alone). */
package com.businessobjects.sdk.plugin.desktop.common;

public interface IExecProps {
	String getFilePath();
	String getWorkDir();
	String getExecFlags();
	String getArgs();
}
