/* Stand-in for the report server SDK: what the SDK and the CMS throw. */
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {

	public SDKException(String message) {
		super(message);
	}
}
