/*
 * Generates the HDL of an entity; Options says where from, where to and for what.
 */
package com.torrazo.entityinterfaces.gen;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IGenerationManager {
	/**
	 * Problems are reported to the logger, not thrown: the tests expect an invalid generic or an
	 * unknown device family to appear only as logged messages.
	 */
	void generate(String entityName, Map<String, String> generics, Options options, IMessageLogger logger);

	/**
	 * Mutable settings holder; only the Quartus root directory is set by the constructor, and
	 * every other field stays null until its setter is called.
	 */
	class Options {
		private final File quartusRootdir;
		/**
		 * The tests expect generate to write its files into a "db" directory beside this file.
		 */
		private File projectFile;
		/**
		 * Definition files read before generating; the tests pass a single file here.
		 */
		private List<File> extraSources;
		private IModuleGenerateFileSets.EFilesetPurpose purpose;
		/**
		 * The tests give this in lower case: "stratix" still yields the display name Stratix.
		 */
		private String deviceFamilyName;
		private String forceTopLevelName;

		public Options(File quartusRootdir) {
			this.quartusRootdir = quartusRootdir;
		}

		public File getQuartusRootdir() {
			return quartusRootdir;
		}

		public File getProjectFile() {
			return projectFile;
		}

		public void setProjectFile(File projectFile) {
			this.projectFile = projectFile;
		}

		public List<File> getExtraSources() {
			return extraSources;
		}

		public void setExtraSources(List<File> extraSources) {
			this.extraSources = extraSources;
		}

		public IModuleGenerateFileSets.EFilesetPurpose getPurpose() {
			return purpose;
		}

		public void setPurpose(IModuleGenerateFileSets.EFilesetPurpose purpose) {
			this.purpose = purpose;
		}

		public String getDeviceFamilyName() {
			return deviceFamilyName;
		}

		public void setDeviceFamilyName(String deviceFamilyName) {
			this.deviceFamilyName = deviceFamilyName;
		}

		public String getForceTopLevelName() {
			return forceTopLevelName;
		}

		public void setForceTopLevelName(String forceTopLevelName) {
			this.forceTopLevelName = forceTopLevelName;
		}
	}
}
