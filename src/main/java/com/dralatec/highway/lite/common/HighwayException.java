/*
 * Checked exception for this library, built with or without a message.
 */
package com.dralatec.highway.lite.common;

@SuppressWarnings("serial")
public class HighwayException extends Exception {

	public HighwayException() {
		super();
	}

	public HighwayException(String message) {
		super(message);
	}
}
