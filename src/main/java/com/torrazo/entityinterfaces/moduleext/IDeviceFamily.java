/*
 * A device family that an entity can be generated for.
 */
package com.torrazo.entityinterfaces.moduleext;

public interface IDeviceFamily {
	enum EDeviceFamily {
		CYCLONE,
		CYCLONE_II,
		STRATIX,
		STRATIX_II,
		MAX_II
	}

	EDeviceFamily getDeviceFamily();

	String getDisplayName();
}
