/* Stand-in for the report server SDK: a property of an info object. */
package com.crystaldecisions.enterprise.ocaframework;

public interface IProperty {
	Object getValue();
}
