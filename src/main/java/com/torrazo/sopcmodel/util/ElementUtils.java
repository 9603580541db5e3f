package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;

public class ElementUtils {
	/**
	 * Returns the first parameter of the instance that requests the given system information, or
	 * null when it has none.
	 */
	public static IParameterDescriptor<?> findSystemInfoParameter(IModule instance, IParameterRequestSystemInfo.ESystemInfoType type) {
		for (IParameterDescriptor<?> param : instance.getParameterDescriptors()) {
			IParameterRequestSystemInfo info = (IParameterRequestSystemInfo) param.getExtension(IParameterRequestSystemInfo.class);
			if (info != null && info.getSystemInfoType() == type) return param;
		}
		return null;
	}
}
