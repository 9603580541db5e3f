/*
 * A parameter of a definition file: its name, default value and optional flag. DEVICE_FAMILY
 * makes it a system-info parameter; NOHDL marks it as not affecting the generated files.
 */
package com.torrazo.entity.gen;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;

class JVGenParameter implements IParameterDescriptor<String>, IParameterRequestSystemInfo, IParameterHDLPresence {

	private final String name;

	final String defaultValue;

	private final String flag;

	JVGenParameter(String name, String defaultValue, String flag) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each extension is present only when the parameter carries its flag.
	 */
	public Object getExtension(Class<?> extension) {
		if (extension == IParameterRequestSystemInfo.class) return "DEVICE_FAMILY".equals(flag) ? this : null;
		if (extension == IParameterHDLPresence.class) return "NOHDL".equals(flag) ? this : null;
		return null;
	}

	public ESystemInfoType getSystemInfoType() {
		return ESystemInfoType.valueOf(flag);
	}

	public boolean isAffectsGeneratedFiles() {
		return !"NOHDL".equals(flag);
	}
}
