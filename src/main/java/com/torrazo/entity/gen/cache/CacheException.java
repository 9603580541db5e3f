/*
 * A checked exception that carries only a message; writeSelectionFile throws it when writing
 * fails.
 */
package com.torrazo.entity.gen.cache;

public class CacheException extends Exception {
	public CacheException(String message) {
		super(message);
	}
}
