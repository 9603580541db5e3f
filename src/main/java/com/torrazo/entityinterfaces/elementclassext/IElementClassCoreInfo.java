/*
 * Element-class extension that lists the device families an entity does or does not support.
 */
package com.torrazo.entityinterfaces.elementclassext;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.Collection;

public interface IElementClassCoreInfo {
	/**
	 * Immutable pair of a device family and its support type, both fixed at construction.
	 */
	class DeviceSupportInfo {
		public enum ESupportTypes {
			SUPPORTED,
			NOSUPPORT
		}

		private final IDeviceFamily deviceFamily;

		private final ESupportTypes supportType;

		public DeviceSupportInfo(IDeviceFamily deviceFamily, ESupportTypes supportType) {
			this.deviceFamily = deviceFamily;
			this.supportType = supportType;
		}

		public IDeviceFamily getDeviceFamily() {
			return deviceFamily;
		}

		public ESupportTypes getSupportType() {
			return supportType;
		}
	}

	/**
	 * Entries can be marked NOSUPPORT, so a caller must check each entry's support type and not
	 * just whether a family appears.
	 */
	Collection<DeviceSupportInfo> getSupportedDeviceFamilies();
}
