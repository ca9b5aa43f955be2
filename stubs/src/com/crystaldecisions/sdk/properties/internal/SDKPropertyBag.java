/* Stand-in for the report server SDK: the property bag of an info object; dotted names reach into nested bags. */
package com.crystaldecisions.sdk.properties.internal;

import com.crystaldecisions.sdk.occa.infostore.CePropertyID;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;

import java.util.Date;
import java.util.LinkedHashMap;

public class SDKPropertyBag extends LinkedHashMap<Integer, IProperty> implements IProperties {

	public IProperty getProperty(int id) {
		return get(Integer.valueOf(id));
	}

	// The value at a dotted name (SI_SCHEDULEINFO.SI_OUTCOME), or null.
	public Object find(String name) {
		Object value = this;
		String[] parts = name.split("\\.");
		for (int i = 0; i < parts.length; i++) {
			if (!(value instanceof SDKPropertyBag))
				return null;
			IProperty property = ((SDKPropertyBag) value).getProperty(CePropertyID.nameToID(parts[i]));
			if (property == null)
				return null;
			value = property.getValue();
		}
		return value;
	}

	// A whole number at a dotted name; 0 when missing.
	public int number(String name) {
		Object value = find(name);
		return value instanceof Integer ? (Integer) value : 0;
	}

	// A text at a dotted name; null when missing.
	public String text(String name) {
		Object value = find(name);
		return value == null ? null : value.toString();
	}

	// Sets the value at a dotted name, making the bags on the way.
	public void set(String name, Object value) {
		SDKPropertyBag bag = this;
		String[] parts = name.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			Integer id = CePropertyID.nameToID(parts[i]);
			if (!(bag.find(parts[i]) instanceof SDKPropertyBag))
				bag.put(id, new SDKProperty(new SDKPropertyBag()));
			bag = (SDKPropertyBag) bag.get(id).getValue();
		}
		bag.put(CePropertyID.nameToID(parts[parts.length - 1]), new SDKProperty(value));
	}

	public static class SDKProperty implements IProperty {
		private final Object value;

		public SDKProperty(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		public Date getDate() {
			return (Date) value;
		}

		public boolean isContainer() {
			return value instanceof SDKPropertyBag;
		}
	}
}
