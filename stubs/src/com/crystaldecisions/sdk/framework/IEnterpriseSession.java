/* Stand-in for the report server SDK: a session logged on to the CMS. */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {
	Object getService(String name) throws SDKException;
	void logoff();
}
