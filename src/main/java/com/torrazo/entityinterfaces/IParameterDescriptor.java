/*
 * Describes one parameter of an entity; extensions tell how the parameter is used.
 */
package com.torrazo.entityinterfaces;

public interface IParameterDescriptor<T> {
	String getName();

	/**
	 * Returns the extension object, or null when the parameter has none of that type.
	 */
	Object getExtension(Class<?> extension);
}
