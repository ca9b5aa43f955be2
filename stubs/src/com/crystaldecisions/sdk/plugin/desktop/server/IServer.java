/* Stand-in for the report server SDK: a server object (an interface alone). */
package com.crystaldecisions.sdk.plugin.desktop.server;

import com.businessobjects.sdk.plugin.desktop.common.IExecProps;

public interface IServer {
	IContainer getContainer();

	// The server's container, which holds its execution properties.
	interface IContainer {
		IExecProps getExecProps();
	}
}
