/*
 * The device families known to the generator, each with its display name.
 */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

public enum DeviceFamily implements IDeviceFamily {
	CYCLONE("Cyclone"),
	CYCLONE_II("Cyclone II"),
	STRATIX("Stratix"),
	STRATIX_II("Stratix II"),
	MAX_II("MAX II");

	private final String displayName;

	DeviceFamily(String displayName) {
		this.displayName = displayName;
	}

	public EDeviceFamily getDeviceFamily() {
		return EDeviceFamily.valueOf(name());
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Matches the display name or the constant name without regard to case, so "cyclone ii" and
	 * "CYCLONE_II" both give CYCLONE_II; returns null for an unknown name.
	 */
	public static DeviceFamily getDeviceFamily(String name) {
		for (DeviceFamily family : values()) {
			if (family.displayName.equalsIgnoreCase(name) || family.name().equalsIgnoreCase(name)) return family;
		}
		return null;
	}
}
