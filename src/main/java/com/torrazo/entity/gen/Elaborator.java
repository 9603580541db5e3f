/*
 * Generates HDL for a named entity and for every child entity it instantiates, sharing one work
 * queue and one output-directory cache across runs. The public elaborate method first checks the
 * output directory. It then elaborates the top entity with the callbacks' recursive flag off,
 * turns the flag on, and elaborates each EntityInstance taken from the work queue. For each
 * entity, elaborateInternal finds its class, applies generics and consults the cache. On a hit it
 * requests the recorded children again; on a miss it validates, picks a fileset, generates,
 * records the results, and registers files and ports through the callbacks link.
 */
package com.torrazo.entity.gen;

import com.torrazo.entity.gen.cache.CacheException;
import com.torrazo.entity.gen.cache.CacheManager;
import com.torrazo.entity.gen.cache.CachedPort;
import com.torrazo.entity.gen.cache.ElementClassCache;
import com.torrazo.entity.gen.cache.Instance;
import com.torrazo.entity.gen.util.Message;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.elementext.ISetParentMerlinMode;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.util.ElementUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Elaborator {

	/**
	 * Output extensions deleted before regeneration, so for output name "foo" the files foo.v,
	 * foo.vhd and foo.vhdl in outputDir are removed.
	 */
	private static final String[] hdlExts = { ".v", ".vhd", ".vhdl" };

	/**
	 * Used when the constructor receives a null or empty family.
	 */
	private static final String DEFAULT_FAMILY = "Cyclone";

	private JVGenLibrarian librarian;

	private final File quartusRootDir;

	private final File baseReportFolder;

	private final File donatedDir;

	private final File outputDir;

	private final IModuleGenerateFileSets.EFilesetPurpose purpose;

	private final String family;

	private final boolean liveGenerate;

	/**
	 * Shared by every elaborate call: both generation callbacks and cache hits add child requests
	 * here, and elaborate iterates it after the top-level entity.
	 */
	private final TodoWorkManager workQueue;

	/**
	 * Cache rooted at outputDir; it decides whether an entity needs regenerating and keeps its
	 * decorated names, children, ports and generated files.
	 */
	private CacheManager cacheManager;

	public Elaborator(File quartusRootDir, File outputDir, File baseReportFolder, File donatedDir,
			IModuleGenerateFileSets.EFilesetPurpose purpose, String family, boolean liveGenerate, JVGenLibrarian librarian) {
		this.librarian = librarian;
		this.quartusRootDir = quartusRootDir;
		this.baseReportFolder = baseReportFolder;
		this.donatedDir = donatedDir;
		this.outputDir = outputDir;
		this.purpose = purpose;

		// After this step the family field is never null or empty.
		if (family == null || family.length() == 0) family = DEFAULT_FAMILY;

		this.family = family;

		// The mkdirs result is ignored; elaborate checks isDirectory before doing any work.
		if (! outputDir.exists()) outputDir.mkdirs();
		
		this.liveGenerate = liveGenerate;

		workQueue = new TodoWorkManager();

		cacheManager = CacheManager.create(this.outputDir);
	}

	/**
	 * Returns 0 when every entity succeeds. Otherwise it returns the top-level result if that is
	 * non-zero, or else the first non-zero child result. Any Throwable is reported through
	 * baseLink and gives -1.
	 */
	public int elaborate(String entityName, Map<String, String> genericMap, IQuartusLink baseLink,
			IMessageLogger logger, boolean forceFullRecursion, String forceTopLevelName) {
		try {
			if (! outputDir.isDirectory()) {
				logger.receiveMessage(Message.createMessage(EMessageLevel.Error,
						"Unable to generate entity \"" + entityName + "\" - invalid output directory specified",
						null, null, "", 0L));
				return -1;
			}
			ElaboratorCallbacks elabLink = new ElaboratorCallbacks(workQueue, baseLink, forceFullRecursion);

			// The recursive flag is off only for the top-level entity; it gates the "skipped" info
			// message and is passed to writeSelectionFile.
			elabLink.setIsWritingRecursively(false);
			int rc = elaborateInternal(entityName, null, genericMap, forceTopLevelName, elabLink, logger);
			elabLink.setIsWritingRecursively(true);
			for (EntityInstance instance : workQueue) {
				entityName = instance.entityName;
				// Children reuse the version and generics recorded when they were requested and
				// never get a forced top-level name, so they are written under their decorated
				// names.
				int newRc = elaborateInternal(entityName, instance.getVersion(), instance.generics, null, elabLink, logger);
				// Only the first non-zero code is kept: for results 0, -1 and then 3, the method
				// returns -1.
				if (rc == 0) rc = newRc;
			}
			return rc;
		} catch (Throwable e) {
			QuartusMessageLogger.logException(baseLink, "Exception during elaboration of " + entityName, e, null);
			return -1;
		}
	}
	/**
	 * Returns 0 on success or a cache hit, -1 on lookup, validation, fileset, selection-file or
	 * similar failures, and the generation error count when generate logged errors.
	 */
	int elaborateInternal(String entityName, IVersion version, Map<String, String> generics, String forceTopLevelName,
			IElaboratorCallbacks link, IMessageLogger logger) {

		IElementClass<IModule> entity = librarian.findElementClass(entityName, version, logger);
		if (entity == null) return -1;

		IModule instance = entity.newInstance();

		// Generics are applied before the cache lookup, so the configured instance is what
		// getDecoratedNameCache examines.
		applyGenerics(instance, generics, logger);

		//TODO: Figure out the best value for this.
		instance.setName("!instance_name_should_not_be_used_during_generation!");

		// Three things can happen at this point
		// 1. Parameter validation or source file locating fails
		// 2. The instance has already been generated so just quickly return the cached 
		//    information to the caller (potentially pushing lots of sub instances onto the queue)
		// 3. We need to generate the ElementClass

		Collection<File> sources = QuartusSynthLink.getGenerationSourceFiles(entity);

		// The cache is looked up by entity, family and generation source files.
		ElementClassCache decorator = cacheManager.find(entity, family, sources);
		if (liveGenerate)
			decorator.setTemporary();
		ElementClassCache.CacheEntry cacheEntry = decorator.getDecoratedNameCache(instance);
		if (! cacheEntry.needToGenerate()) {
			if (! link.isWritingRecursively())
				logger.receiveMessage(Message.createMessage(EMessageLevel.Info,
						"Skipped generation of entity \"" + entityName + "\" as its source files have not changed", null, null,
						"", 0L));
			// TODO: FACTOR OUT THIS BIT
			Set<Instance> children = cacheEntry.getInstantiatedChildren();
			// On a cache hit, each recorded child is registered with the link. When the child has
			// a cache entry, it is also requested on the work queue with its stored version and
			// generics.
			for (Instance child : children) {
				ElementClassCache childDec = cacheManager.find(child.getName(), family);
				ElementClassCache.CacheEntry childEntry = childDec.getDecoratedNameCache(child.getDecoratedName());
				link.registerChildEntity(child.getName(), child.getDecoratedName());
				if (childEntry != null) workQueue.notifyChildRequest(child.getName(), childEntry.getVersion(), childEntry.getGenerics(), true);
			}
			// Files and ports are registered even when generation was skipped, so callers see the
			// same result as after a real generation.
			registerInstanceWithQuartus(instance, decorator, link, outputDir);

			return 0; // No errors seen so return zero
		}

		// Check if the device family is supported
		IDeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(family);
		// An unsupported family only produces a warning; generation continues.
		if (!isSupportedDeviceFamily(entity, deviceFamily)) {
			logger.receiveMessage(Message.createMessage(EMessageLevel.Warning, "Entity \"" + entityName + "\" may not support the device "+family, null, null,
					"", 0L));
		}

		// Pass the device family information to the entity instance
		ISetDeviceFamily instanceNotify = (ISetDeviceFamily) instance.getExtension(ISetDeviceFamily.class);
		if (instanceNotify != null) {
			instanceNotify.setDeviceFamily(deviceFamily);
		}
		
		// Find the system info parameter for device family and set its value (if it exists)
		IParameterDescriptor<?> deviceParam = ElementUtils.findSystemInfoParameter(instance, IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY);
		// The parameter is set only when the instance declares one and a device family was found.
		if(deviceParam != null && deviceFamily != null){
			instance.setValueString(deviceParam.getName(), deviceFamily.getDisplayName());
		}

		ISetParentMerlinMode parentMerlin = (ISetParentMerlinMode) instance.getExtension(ISetParentMerlinMode.class);
		// The parent-is-Merlin flag is true exactly when no top-level name is forced, which covers
		// every child instance.
		if (parentMerlin != null)
			parentMerlin.setParentIsMerlin(forceTopLevelName == null);

		// If we have a top level name then use it, otherwise use the decorated name
		String outputName;
		if (forceTopLevelName == null)
			outputName = cacheEntry.getDecoratedName();
		else
			outputName = forceTopLevelName;

		ErrorCountingLogger vecl = new ErrorCountingLogger(logger);

		//
		// Undertake validation - if there are problems we report them using the well structured logging message mechanim
		// and then quickly exit.
		//
		boolean validated = instance.validate(vecl);

		// Validation fails if validate returns false or if any message at Error severity or above
		// was logged, even when validate returned true.
		if (! validated || vecl.getErrors() > 0) {
			logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to generate entity \"" + entityName + "\" - parameters are invalid",
					null, null, "", 0L));
			return -1;
		}

		//
		// Clean up any previous output files if they don't exist this is very fast
		//
		for (String ext : hdlExts) {
			File possibleOutput = new File(outputDir, outputName + ext);
			// The delete result is ignored; a missing file simply yields false.
			possibleOutput.delete();
		}

		// The fileset is chosen with the original purpose, which may be a simulation purpose; see
		// getGenerator for the scoring.
		IModuleGenerateFileSets.IFileSet generator = getGenerator(instance, purpose);


		if (generator == null) {
			logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to generate entity \"" + entityName
					+ "\" - does not support HDL generation", null, null, "", 0L));
			return -1;

		}

		File reportDir = new File(baseReportFolder, entityName);

		// The simulation purposes are mapped to their synthesis counterparts; this value feeds
		// legacy child generation and the selection file.
		IModuleGenerateFileSets.EFilesetPurpose language = synthesisPurpose(purpose);
		boolean forSim = false;

		// sets up the callbacks used during generation
		JVGenGenerateCallBacks callbacks = new JVGenGenerateCallBacks(link, family, outputDir, cacheManager, reportDir, donatedDir);
		// logs errors and provides a mechanism for finding out how many errors we've seen.
		ErrorCountingLogger ecl = new ErrorCountingLogger(logger);
		// generates the legacy child modules handed over by the callbacks
		LegacyChildGenerator legacyGen = new LegacyChildGenerator(callbacks, ecl, language, forSim, quartusRootDir);
		// Stays -1 if generate throws. The exception then propagates after the finally flush and
		// is caught in elaborate.
		int errors = -1;
		try {
			callbacks.setOutputName(outputName);
			generator.generate(outputName, ecl, callbacks);
			// Note: Calling callbacks.flush() is crucial to ensure any legacy child
			//       modules are provided before calling legacyGen.generateChild().
			callbacks.flush();	
			JVGenGenerateCallBacks.NamedModule legacy;
			// Each legacy module is generated under its own output name. The flush after each one
			// makes modules handed over during that generation available to the next
			// getLegacyModule call.
			while ((legacy=callbacks.getLegacyModule())!=null) {
				callbacks.setOutputName(legacy.getName());
				legacyGen.generateChild(legacy.getName(), legacy.getModule());
				callbacks.flush();
			}
			// The count covers the main generation and every legacy child, because they share ecl.
			errors = ecl.getErrors();
		} finally {
			callbacks.flush();
		}

		// On errors, renameIntoPlace, cache recording and registration are all skipped.
		if (errors != 0) return errors;

		callbacks.renameIntoPlace();

		// In live mode, each element class used during generation is added to the librarian as a
		// local card.
		if (liveGenerate) {
			Collection<IElementClass<IModule>>  ecs = callbacks.getElementClassesUsed();
			for (IElementClass<IModule> ec : ecs)
				librarian.addLocalCard(ec);
		}

		HashSet<Instance> children = callbacks.getInstantiatedDecoratedChildren();
		Map<FileType, List<String>> generatedFiles = callbacks.getGeneratedFiles();

		// Records children and generated files against this instance, which lets a later run with
		// unchanged sources take the cache-hit path.
		decorator.recordGenerationInformation(instance, children, generatedFiles);
		try {
			// A selection file is written only when no top-level name is forced; a failure here
			// returns -1 before registration.
			if (forceTopLevelName == null) decorator.writeSelectionFile(outputDir, language, link.isWritingRecursively());
		} catch (CacheException e) {
			logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to write a selection file for entity \""
					+ entityName + "\" - " + e.getMessage(), null, null, "", 0L));
			return -1;
		}

		registerInstanceWithQuartus(instance, decorator, link, outputDir);

		return 0; // No errors seen so return zero
	}

	/**
	 * Maps SIM_VERILOG to SYNTH_VERILOG and SIM_VHDL to SYNTH_VHDL; every other purpose is
	 * returned unchanged.
	 */
	private IModuleGenerateFileSets.EFilesetPurpose synthesisPurpose(IModuleGenerateFileSets.EFilesetPurpose purpose) {
		switch (purpose) {
		case SIM_VERILOG:
			return IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG;
		case SIM_VHDL:
			return IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL;
		default:
			return purpose;
		}
	}

	/**
	 * Forwards every message to the parent and counts those at Error severity or higher. Separate
	 * instances keep validation and generation counts apart.
	 */
	private static class ErrorCountingLogger implements IMessageLogger {
		private static int errorSeverity = EMessageLevel.Error.getSeverity();

		private IMessageLogger parent;

		private int errors = 0;

		public ErrorCountingLogger(IMessageLogger logger) {
			parent = logger;
		}

		public int getErrors() {
			return errors;
		}

		public void receiveMessage(IMessage message) {
			if (message.getLevel().getSeverity() >= errorSeverity) errors++;
			parent.receiveMessage(message);
		}
	}

	/**
	 * Returns true when there is no core info or no support list. Otherwise the first entry whose
	 * family enum matches decides: false for NOSUPPORT, true for anything else. When no entry
	 * matches, it returns false.
	 */
	private boolean isSupportedDeviceFamily(IElementClass<IModule> entity, IDeviceFamily deviceFamily) {
		if (!entity.hasExtension(IElementClassCoreInfo.class))
			return true;

		IElementClassCoreInfo info = (IElementClassCoreInfo) entity.getExtension(IElementClassCoreInfo.class);
		if (info == null)
			return true;

		Collection<IElementClassCoreInfo.DeviceSupportInfo> supported = info.getSupportedDeviceFamilies();
		if (supported == null || supported.isEmpty())
			return true;

		for (IElementClassCoreInfo.DeviceSupportInfo support : supported) {
			IDeviceFamily supDevFamily = support.getDeviceFamily();
			IDeviceFamily.EDeviceFamily supEDevFamily = supDevFamily.getDeviceFamily();
			if (deviceFamily != null && deviceFamily.getDeviceFamily() == supEDevFamily) {
				if (support.getSupportType() == IElementClassCoreInfo.DeviceSupportInfo.ESupportTypes.NOSUPPORT) {
					return false;
				}else {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Keeps the fileset with the highest-scoring purpose. For example, with desired SYNTH_VHDL, a
	 * fileset offering SYNTH_VERILOG scores 500 and one offering SYNTH_VHDL scores 1000, so the
	 * second wins. Ties keep the earlier fileset because the comparison is strict. A score of 0
	 * never wins, so the result is null when nothing matches.
	 */
	public static IModuleGenerateFileSets.IFileSet getGenerator(IModule instance, IModuleGenerateFileSets.EFilesetPurpose purpose) {
		if (instance.hasExtension(IModuleGenerateFileSets.class)) {
			IModuleGenerateFileSets gens = (IModuleGenerateFileSets) instance.getExtension(IModuleGenerateFileSets.class);

			int highScore = 0;
			IModuleGenerateFileSets.IFileSet best = null;
			for (IModuleGenerateFileSets.IFileSet fileset : gens.getAvailableFilesets()) {
				Collection<IModuleGenerateFileSets.EFilesetPurpose> purposes = fileset.getPurpose();

				if (purposes == null) continue;

				for (IModuleGenerateFileSets.EFilesetPurpose avail : purposes) {
					int score = getScore(purpose, avail);
					if (score > highScore) {
						highScore = score;
						best = fileset;
					}
				}

			}
			return best;
		} else
			return null;
	}

	/**
	 * Scores 1000 for an exact match and 500 for swapping synthesis Verilog and VHDL. Simulation
	 * purposes only match exactly.
	 */
	private static int getScore(IModuleGenerateFileSets.EFilesetPurpose desired, IModuleGenerateFileSets.EFilesetPurpose avail) {
		if (avail == desired) return 1000;

		if (desired == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL && avail == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG) {
			return 500;
		}
		if (desired == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG && avail == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL) {
			return 500;
		}
		return 0;
	}

	/**
	 * Only files of these six HDL types are passed to registerFiles.
	 */
	private static Set<FileType> typesToRegister = EnumSet.noneOf(FileType.class);

	static {
		typesToRegister.add(FileType.VHDL);
		typesToRegister.add(FileType.VHDL_ENCRYPT);
		typesToRegister.add(FileType.VERILOG);
		typesToRegister.add(FileType.VERILOG_ENCRYPT);
		typesToRegister.add(FileType.SYSTEM_VERILOG);
		typesToRegister.add(FileType.SYSTEM_VERILOG_ENCRYPT);
	}

	private static void registerInstanceWithQuartus(IModule instance, ElementClassCache cache, IElaboratorCallbacks link, File outputDir) {
		ElementClassCache.CacheEntry entry = cache.getDecoratedNameCache(instance);

		link.registerDecoratedName(entry.getDecoratedName());

		// Register the type files with Quartus
		Map<FileType, List<String>> generatedFiles = entry.getGeneratedFiles();
		for (Map.Entry<FileType, List<String>> gfe : generatedFiles.entrySet()) {
			if (typesToRegister.contains(gfe.getKey())) {
				List<String> files = gfe.getValue();
				ArrayList<String> absoluteFiles = new ArrayList<String>(files.size());
				for (String file : gfe.getValue()) {
					// Generated file names are stored relative to outputDir and are converted to
					// absolute paths here.
					absoluteFiles.add(new File(outputDir, file).getAbsolutePath());
				}
				link.registerFiles(absoluteFiles.toArray(new String[files.size()]));
			}
		}

		// Register the ports with Quartus
		// Quartus desperately needs to know about every port possible so we request
		// the superset and set the width = 0 for those that are not used in this
		// case.
		Collection<CachedPort> ports = entry.getPorts();
		// Index the ports actually used by this instance
		Map<String, CachedPort> usedPorts = new HashMap<String, CachedPort>();
		for (CachedPort usedPort : ports)
			usedPorts.put(usedPort.getName(), usedPort);

		// register the ports
		Collection<CachedPort> superset = cache.getSupersetPorts();
		// Uses the superset of ports when the cache has a non-empty one, and otherwise the
		// instance's own ports.
		if (superset != null && !superset.isEmpty()) ports = superset;
		for (CachedPort port : ports) {
			String portName = port.getName();
			IQuartusLink.PortDirection dir;
			switch (port.getDirection()) {
			case Output:
				dir = IQuartusLink.PortDirection.PORT_OUT;
				break;
			case Bidir:
				dir = IQuartusLink.PortDirection.PORT_INOUT;
				break;
			// Any direction other than Output or Bidir, including Input, becomes PORT_IN.
			default:
				dir = IQuartusLink.PortDirection.PORT_IN;
			}
			boolean portUsed = usedPorts.containsKey(portName);
			// With superset {a, b} and an instance that uses only a with width 8, port a is
			// registered with width 8 and used=true, and port b with width 0 and used=false.
			int width = portUsed ? usedPorts.get(portName).getWidth() : 0;
			link.registerPort(portName, dir, width, port.getLowerBound(), portUsed);
		}

	}

	/**
	 * Matches generic names to parameter names without regard to case, so "width" sets "WIDTH". An
	 * unknown name is logged as an error, but the loop continues and the method returns normally.
	 * The generics map must not be null.
	 */
	private static void applyGenerics(IModule instance, Map<String, String> generics, IMessageLogger logger) {
		if (generics.isEmpty()) return;

		Map<String, String> caseMap = new HashMap<String, String>();
		for (IParameterDescriptor param : instance.getParameterDescriptors()) {
			String paramName = param.getName();
			// If two parameters differ only in case, the later one owns the upper-case key.
			caseMap.put(paramName.toUpperCase(), paramName);
		}
		for (Map.Entry<String, String> entry : generics.entrySet()) {
			String paramValue = entry.getValue();
			String gKey = entry.getKey();
			String paramname = caseMap.get(gKey.toUpperCase());
			if (paramname == null) {
				logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to set generic \"" + gKey + "\" on entity \""
						+ instance.getElementClass().getName() + "\"- the parameter cannot be found on the entity", null, null, "", 0L));
			} else
				instance.setValueString(paramname, paramValue);

		}
	}

}
