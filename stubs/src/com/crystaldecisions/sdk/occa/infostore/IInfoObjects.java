/* Stand-in for the report server SDK: the objects a query found; get(i) is null past the end. */
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObjects {
	int size();
	IInfoObject get(int i);
}
