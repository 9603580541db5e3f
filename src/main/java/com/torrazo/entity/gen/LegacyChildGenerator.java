/*
 * Generates a legacy child inside its parent's generation, with the child's fileset for the
 * language.
 */
package com.torrazo.entity.gen;

import com.torrazo.entity.gen.util.Message;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

import java.io.File;

class LegacyChildGenerator {

	private final JVGenGenerateCallBacks callbacks;

	private final IMessageLogger logger;

	/**
	 * The fileset purpose asked of every child this generator handles.
	 */
	private final IModuleGenerateFileSets.EFilesetPurpose language;

	/**
	 * forSim and quartusRootDir are accepted for the caller's sake.
	 */
	LegacyChildGenerator(JVGenGenerateCallBacks callbacks, IMessageLogger logger, IModuleGenerateFileSets.EFilesetPurpose language,
			boolean forSim, File quartusRootDir) {
		this.callbacks = callbacks;
		this.logger = logger;
		this.language = language;
	}

	/**
	 * Generates the child through the shared callbacks. Its files go into the parent's output
	 * folder and file list, and any legacy modules it hands over wait for the next flush.
	 */
	void generateChild(String name, IModule module) {
		IModuleGenerateFileSets.IFileSet fileset = Elaborator.getGenerator(module, language);
		// When getGenerator finds no fileset, an error is logged and the child is skipped without
		// throwing, so the parent's generation goes on.
		if (fileset == null) {
			logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to generate legacy child \"" + name
					+ "\" - does not support HDL generation"));
			return;
		}
		// The legacy name serves as the output name, so it is the stem of the child's files.
		fileset.generate(name, logger, callbacks);
	}
}
