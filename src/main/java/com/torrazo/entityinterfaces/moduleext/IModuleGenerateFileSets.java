/*
 * Module extension that offers filesets, each generating the HDL files for some purposes.
 */
package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;

public interface IModuleGenerateFileSets {
	enum EFilesetPurpose {
		SYNTH_VERILOG,
		SYNTH_VHDL,
		SIM_VERILOG,
		SIM_VHDL
	}

	interface IFileSet {
		Collection<EFilesetPurpose> getPurpose();

		void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks);
	}

	/**
	 * What a fileset calls while it generates.
	 */
	interface IGenerateCallbacks {
		/**
		 * Requests generation of a child entity under its own decorated name, which is returned.
		 */
		String instantiateChild(IModule child);

		/**
		 * Hands over a module to be generated inside this generation as output name.
		 */
		void addLegacyModule(String name, IModule module);

		/**
		 * Writes a file named after the current output name, with the extension of the type.
		 */
		void addFile(FileType type, String text);
	}

	Collection<IFileSet> getAvailableFilesets();
}
