/*
 * Message levels in rising order of severity.
 */
package com.torrazo.entityinterfaces.message;

public enum EMessageLevel {
	Debug,
	Info,
	Warning,
	Error;

	public int getSeverity() {
		return ordinal();
	}
}
