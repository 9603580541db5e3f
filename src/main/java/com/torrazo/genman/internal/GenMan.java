/*
 * Runs HDL elaboration through QuartusSynthLink in two modes. generate starts from an entity name
 * and caller-supplied generics, and analyses any extra source files first. generateLive derives
 * the entity name and generics from an existing module instance. Output goes to a db folder beside
 * the project file, except when generateLive is given a forced top-level name, which sends output
 * to the project folder itself. BaseLink is the callback object handed to the link: it forwards
 * log messages to the caller's logger and ignores every registration and result callback.
 */
package com.torrazo.genman.internal;

import com.torrazo.entity.gen.IQuartusLink;
import com.torrazo.entity.gen.IQuartusLinkPlus;
import com.torrazo.entity.gen.QuartusSynthLink;
import com.torrazo.entity.gen.util.Message;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenMan {

	/**
	 * Do generation, given a set of inputs and options
	 */
	public static void generate(String entityName, Map<String,String>generics, IGenerationManager.Options options, IMessageLogger logger) {
        // For elaboration, we need a synthesis context, which means information about the target HDL and the destination
        // directory for files, etc.
        File quartusRootDir = options.getQuartusRootdir();
        File projectFile = options.getProjectFile();
        // The link is built from the install root path and the project file; its messages reach
        // the caller through BaseLink.
        QuartusSynthLink qsl = new QuartusSynthLink(quartusRootDir.getPath(), projectFile, new BaseLink(logger));
        
        // For a bare name such as "notaproject.qpf", getParentFile returns null, so the db folder
        // below resolves against the working directory.
        File projectDir = projectFile.getParentFile();

        // A null generics map is replaced by an empty immutable map.
        if (generics==null) { generics = Collections.emptyMap(); }
        IModuleGenerateFileSets.EFilesetPurpose purpose = options.getPurpose();
        String family = options.getDeviceFamilyName();
        // Extra sources are analysed one at a time, in list order, before elaborate runs.
        for (File extraSource : Utilities.nonNull(options.getExtraSources())) {
        	qsl.analyse(extraSource, logger);
		}
        File outputDir = new File(projectDir,"db");
        // The final null means no forced top-level name, unlike generateLive, which passes one
        // through from the options.
        qsl.elaborate(entityName, generics, purpose, family, outputDir, null);
	}

	/**
	 * Generate files for an existing module instance.
	 */
	public static void generateLive(ILibrarian librarian, IModule module, IGenerationManager.Options options, IMessageLogger logger) {
		File projectFile = options.getProjectFile();
		File projectDir = projectFile.getParentFile();
		IElementClass<IModule> ec = module.getElementClass();
		QuartusSynthLink qsl = new QuartusSynthLink(projectDir, librarian, ec, new BaseLink(logger));
		// A LinkedHashMap keeps the generics in the order of the parameter descriptors.
		Map<String,String> generics = new LinkedHashMap<>();
		for (IParameterDescriptor<?> param : module.getParameterDescriptors()) {
			IParameterHDLPresence ext = (IParameterHDLPresence) param.getExtension(IParameterHDLPresence.class);
			// Parameters without the HDL-presence extension are still included; only those whose
			// extension says they do not affect generated files are skipped.
			if (ext!=null && !ext.isAffectsGeneratedFiles()) {
				continue;
			}
			String paramName = param.getName();
			generics.put(paramName, module.getValueString(paramName));
		}
        IModuleGenerateFileSets.EFilesetPurpose purpose = options.getPurpose();
        String family = options.getDeviceFamilyName();
        
        String forceTopLevelName = options.getForceTopLevelName();
        // Example: with forceTopLevelName "top", files go straight into the project directory;
        // with null, they go into projectDir/db.
        File outputDir = forceTopLevelName==null? new File(projectDir,"db"): projectDir;
        String entityName = ec.getName();
		qsl.elaborate(entityName, generics, purpose, family, outputDir, forceTopLevelName);
	}
	
	
	private static class BaseLink implements IQuartusLinkPlus {

		private IMessageLogger logger;

		public BaseLink(IMessageLogger logger) {
			super();
			this.logger = logger;
		}

		/**
		 * Maps 'D', 'I' and 'W' to Debug, Info and Warning; any other character becomes Error. Any
		 * exception is swallowed, so a logging failure never reaches the link.
		 */
		@Override
		public void logString(char levelChar, String msgString,
				String filename, int line) {
			try {
				EMessageLevel level;
				switch(levelChar) {
				case 'D': level = EMessageLevel.Debug; break;
				case 'I': level = EMessageLevel.Info; break;
				case 'W': level = EMessageLevel.Warning; break;
				default: level = EMessageLevel.Error;
				}
				logger.receiveMessage(Message.createMessage(level, msgString));
			} catch(Exception ex) {
				// nothing to report here
			}
		}

		/**
		 * Child requests are ignored, so this link does not start generation of child entities.
		 */
		@Override
		public void notifyChildRequest(String childEntityName, IVersion version, Map<String,String> childGenerics, boolean recurseIntoChild) {
			// nothing to do here
		}
		@Override
		public void returnResult(String... result) {
			// do nothing here
		}
		@Override
		public void registerChildEntity(String childName, String childDecoratedName) {
			// nothing to do here
		}
		@Override
		public void registerDecoratedName(String decoratedName) {
			// nothing to do here
		}
		@Override
		public void registerEntity(String name, String locFile, int locLine, String[] entitySources) {
			// do nothing here
		}
		@Override
		public void registerFiles(String[] hdlFiles) {
			// do nothing here
		}

		@Override
		public void registerName(String hdlName, String instName,
				String locFile, int locLine) {
			// do nothing here
		}
		@Override
		public void registerPort(String name, IQuartusLink.PortDirection dir, int width,
				int lowerbound, boolean used) {
			// do nothing here
		}
		
	}
	
	
}
