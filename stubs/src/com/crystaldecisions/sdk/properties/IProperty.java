/* Stand-in for the report server SDK: a property, which may hold a bag of its own. */
package com.crystaldecisions.sdk.properties;

public interface IProperty extends com.crystaldecisions.enterprise.ocaframework.IProperty {
	boolean isContainer();
}
