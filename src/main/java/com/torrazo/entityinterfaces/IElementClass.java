/*
 * A kind of element (an entity) that makes instances of type T; extensions add optional facets.
 */
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IVersion;

public interface IElementClass<T> {
	String getName();

	IVersion getVersion();

	T newInstance();

	boolean hasExtension(Class<?> extension);

	/**
	 * Returns the extension object, or null when this class has none of that type.
	 */
	Object getExtension(Class<?> extension);
}
