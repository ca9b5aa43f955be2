/* Stand-in for the report server SDK: a sort order. */
package com.crystaldecisions.sdk.occa.infostore;

public interface ISortDimension {
	ISortDimension UPDATE_TS_DESC = new ISortDimension() {};
}
