/* Stand-in for the report server SDK: the objects a query found; get(i) past the end throws, as a list does. */
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObjects {
	int size();
	IInfoObject get(int i);
}
