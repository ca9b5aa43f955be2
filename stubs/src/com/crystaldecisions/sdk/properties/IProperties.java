/* Stand-in for the report server SDK: a property bag, from property ids to properties. */
package com.crystaldecisions.sdk.properties;

import java.util.Map;

public interface IProperties extends Map<Integer, IProperty> {
	IProperty getProperty(int id);
}
