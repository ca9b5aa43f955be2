/* Stand-in for the report server SDK: the CMS's store of info objects. */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoStore {
	IInfoObjects query(String query) throws SDKException;
}
