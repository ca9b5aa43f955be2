/* Stand-in for the report server SDK: the objects a query found. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;

import java.util.ArrayList;

public class InfoObjects extends ArrayList<IInfoObject> implements IInfoObjects {
}
