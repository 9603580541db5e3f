/*
 * Parameter extension for a parameter whose value is system information set by the generator.
 */
package com.torrazo.entityinterfaces.parameterext;

public interface IParameterRequestSystemInfo {
	enum ESystemInfoType {
		DEVICE_FAMILY
	}

	ESystemInfoType getSystemInfoType();
}
