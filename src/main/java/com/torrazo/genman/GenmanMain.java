/*
 * Command-line entry that normalises the arguments and then dispatches on them. reworkArgs joins
 * each value-taking switch with the word after it, and AltArgs parses the result. main then runs
 * the shell program if a shell switch is present, and runs a direct user generation if a file or
 * entity switch is given. Both can happen in one invocation. runUserGeneration builds generation
 * options from the switches, falling back to an environment variable for the install root and to a
 * placeholder project file.
 */
package com.torrazo.genman;

import com.torrazo.entity.gen.main.JvgenQuartusMain;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * Main class for the JVGEN program
 *
 */
public class GenmanMain {

	enum ArgNames {
		SHELL,
		QUARTUS_ROOTDIR,
		PROJECT,
		FILE,
		ENTITY,
		LANGUAGE
	}

	/**
	 * JVM Entry point. Main invocation of JVGEN
	 * 
	 * @param origArgs
	 *            Initial set of command line arguments.
	 */
	public static void main(String[] origArgs) {
		String[] args = reworkArgs(origArgs);
		AltArgs altArgs = new AltArgs(args);

		if (altArgs.getSwitch(ArgNames.SHELL) != null) {
			// The shell program receives the original arguments, not the reworked list.
			JvgenQuartusMain.main(origArgs);
		}
		// This check does not depend on the shell branch above, so a shell run does not stop a
		// user generation.
		if (altArgs.getSwitch(ArgNames.FILE)!=null || altArgs.getSwitch(ArgNames.ENTITY)!=null ) {
			runUserGeneration(altArgs);
		}
	}
	
	/**
	 * Arguments that take a separate value word; short names map to long names.
	 */
	private static Map<String,String> rework = new HashMap<>();
	static {
		// map the short names to their long equivalents.
		rework.put("-q", "--quartus-rootdir");
		rework.put("-p", "--project-file");
		rework.put("-t", "--timeout");
		rework.put("-c", "--command");
		// The values are copied to an array first, because adding keys while iterating the live
		// values view would throw ConcurrentModificationException. Afterwards the map holds eight
		// keys: four short names and four long names.
		for (String longName : rework.values().toArray(new String[rework.size()])) {
			// if the passed-in argument is a long name,
			// it needs to be mapped to itself so that the
			// parsing knows not to swallow the word argument.
			rework.put(longName, longName);
		}
	}
	/**
	 * Joins each known switch with the following argument as "switch=value"
	 * and prepends "--shell". If no switch was joined, the original arguments
	 * are returned unchanged.
	 * 
	 * @param origArgs Args as received by the JVM.
	 * @return Corrected set of arguments.
	 */
	public static String[] reworkArgs(String[] origArgs) {
		// Example: ["-q", "/opt/q", "foo"] becomes ["--shell", "-q=/opt/q", "foo"]. The short name
		// is kept as typed, not replaced by its long name.
		List<String> newArgs = new ArrayList<>();
		newArgs.add("--shell");
		boolean foundNaked = false;
		String prefix = null;
		for (String arg : origArgs) {
			// The word after a known switch is consumed as its value even if that word is itself a
			// switch.
			if (prefix!=null) {
				foundNaked = true;
				newArgs.add(prefix+"="+arg);
				prefix = null;
			} else {
				if (rework.containsKey(arg)) {
					prefix = arg;
				} else {
					newArgs.add(arg);
				}
			}
		}
		// A known switch at the very end has no value, so it is appended bare.
		if (prefix != null) {
			newArgs.add(prefix);
		}
		if (foundNaked) {
			return newArgs.toArray(new String[newArgs.size()]);
		}
		// When nothing was joined, "--shell" is not added either.
		return origArgs;
	}
	
	private static void runUserGeneration(AltArgs altArgs) {
		IGenerationManager genMan = new GenerationManager();
		
		String entityName = altArgs.getSwitch(ArgNames.ENTITY);
		String quartusRootDir = altArgs.getSwitch(ArgNames.QUARTUS_ROOTDIR);
		if (quartusRootDir==null) {
			// The environment variable is named by the enum constant, QUARTUS_ROOTDIR. If neither
			// source is set, the File constructor below throws NullPointerException.
			quartusRootDir = AltSystem.getenv(ArgNames.QUARTUS_ROOTDIR.name());
		}
		
		// The command line supplies no generics, so elaboration runs with an empty map.
		Map<String,String> generics = new TreeMap<>();
		IGenerationManager.Options options = new IGenerationManager.Options(new File(quartusRootDir));
		
		String project = altArgs.getSwitch(ArgNames.PROJECT,"notaproject.qpf");
		options.setProjectFile(new File(project));
		
		List<File> extraSources = new ArrayList<>();
		String fileName = altArgs.getSwitch(ArgNames.FILE);
		if (fileName!=null) {
			extraSources.add(new File(fileName));
		}
		options.setExtraSources(extraSources);
		// The purpose is fixed to VHDL synthesis whatever switches were given.
		options.setPurpose(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
		
		MessageLogger logger = MessageLogger.create(true);
		genMan.generate(entityName, generics, options, logger);
	}
}
