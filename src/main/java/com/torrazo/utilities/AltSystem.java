/*
 * Passes environment lookups to System.getenv, which returns null for an unset variable.
 */
package com.torrazo.utilities;

public class AltSystem {
	public static String getenv(String name) {
		return System.getenv(name);
	}
}
