/* Stand-in for the report server SDK: the way in to the session manager. */
package com.crystaldecisions.sdk.framework;

public class CrystalEnterprise {

	public static SessionMgr getSessionMgr() {
		return new SessionMgr();
	}
}
