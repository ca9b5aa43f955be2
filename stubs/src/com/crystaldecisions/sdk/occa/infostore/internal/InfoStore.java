/*
 * Stand-in for the CMS InfoStore: holds the info objects of the repository file (keys
 * <SI_ID>.<property>) and answers queries until the session logs off.
 */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InfoStore implements IInfoStore {
	private final List<InfoObject> objects = new ArrayList<InfoObject>();
	private boolean closed = false;

	public InfoStore(Properties repository) {
		Map<Integer, InfoObject> byId = new TreeMap<Integer, InfoObject>();
		for (String key : repository.stringPropertyNames()) {
			if (!key.matches("\\d+\\..+"))
				continue;
			Integer id = Integer.valueOf(key.substring(0, key.indexOf('.')));
			InfoObject object = byId.get(id);
			if (object == null) {
				object = new InfoObject();
				object.bag.set("SI_ID", id);
				byId.put(id, object);
			}
			object.bag.set(key.substring(key.indexOf('.') + 1), toValue(repository.getProperty(key)));
		}
		objects.addAll(byId.values());
	}

	// A whole number becomes an Integer, an ISO-8601 date-time with offset a Date; the rest stays text.
	private static Object toValue(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
		}
		try {
			return Date.from(OffsetDateTime.parse(text).toInstant());
		} catch (DateTimeParseException e) {
		}
		return text;
	}

	public IInfoObjects query(String query) throws SDKException {
		if (closed)
			throw new SDKException("The session has logged off.");
		return new Query(query).run(objects);
	}

	public void close() {
		closed = true;
	}
}
