/* Stand-in for the report server SDK: an info object of the CMS repository file. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.ISchedulingInfo;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.SDKPropertyBag;

public class InfoObject implements IInfoObject {
	final SDKPropertyBag bag = new SDKPropertyBag();

	public int getID() {
		return bag.number("SI_ID");
	}

	public String getTitle() {
		return bag.text("SI_NAME");
	}

	public String getKind() {
		return bag.text("SI_KIND");
	}

	public int getOwnerID() {
		return bag.number("SI_OWNERID");
	}

	public String getOwner() throws SDKException {
		String owner = bag.text("SI_OWNER");
		if (owner == null)
			throw new SDKException("Object " + getID() + " has no owner.");
		return owner;
	}

	public ISchedulingInfo getSchedulingInfo() {
		return new SchedulingInfo(bag);
	}

	public IProperties properties() {
		return bag;
	}
}
