/* Stand-in for the report server SDK: an object of the CMS (a job, a run, ...). */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.IProperties;

public interface IInfoObject {
	int getID();
	String getTitle();
	String getKind();
	int getOwnerID();
	String getOwner() throws SDKException;
	ISchedulingInfo getSchedulingInfo();
	IProperties properties();
}
