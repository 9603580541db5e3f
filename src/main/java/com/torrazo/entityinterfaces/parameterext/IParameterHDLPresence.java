package com.torrazo.entityinterfaces.parameterext;

public interface IParameterHDLPresence {
	/**
	 * False when the parameter's value does not change the generated files.
	 */
	boolean isAffectsGeneratedFiles();
}
