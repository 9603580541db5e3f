/*
 * One instance of an entity: its parameter values, validation, ports and optional extensions.
 */
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;

public interface IModule {
	IElementClass<IModule> getElementClass();

	void setName(String name);

	Collection<? extends IParameterDescriptor<?>> getParameterDescriptors();

	String getValueString(String parameterName);

	void setValueString(String parameterName, String value);

	/**
	 * Reports each problem to the logger; returns false when the parameter values are invalid.
	 */
	boolean validate(IMessageLogger logger);

	/**
	 * The ports present in this instance.
	 */
	Collection<? extends IPort> getPorts();

	boolean hasExtension(Class<?> extension);

	Object getExtension(Class<?> extension);
}
