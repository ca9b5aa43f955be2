/* Stand-in for the report server SDK: property ids, given to property names (upper case) as they are first asked for. */
package com.crystaldecisions.sdk.occa.infostore;

import java.util.ArrayList;
import java.util.List;

public class CePropertyID {
	private static final List<String> names = new ArrayList<String>();

	public static final int SI_STARTTIME = nameToID("SI_STARTTIME");
	public static final int SI_ENDTIME = nameToID("SI_ENDTIME");
	public static final int SI_NEXTRUNTIME = nameToID("SI_NEXTRUNTIME");

	public static int nameToID(String name) {
		name = name.toUpperCase();
		if (!names.contains(name))
			names.add(name);
		return names.indexOf(name) + 1;
	}

	public static String idToName(Integer id) {
		return names.get(id - 1);
	}
}
