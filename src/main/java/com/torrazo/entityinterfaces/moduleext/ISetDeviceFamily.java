/*
 * Module extension that receives the device family to generate for.
 */
package com.torrazo.entityinterfaces.moduleext;

public interface ISetDeviceFamily {
	void setDeviceFamily(IDeviceFamily family);
}
