/*
 * What a fileset calls while it generates. Files are written under a temporary name until
 * renameIntoPlace; legacy modules handed over become available from getLegacyModule after the
 * next flush.
 */
package com.torrazo.entity.gen;

import com.torrazo.entity.gen.cache.CacheManager;
import com.torrazo.entity.gen.cache.ElementClassCache;
import com.torrazo.entity.gen.cache.Instance;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;

class JVGenGenerateCallBacks implements IModuleGenerateFileSets.IGenerateCallbacks {

	/**
	 * Pairs a legacy module with the output name it is to be generated under.
	 */
	static class NamedModule {
		private final String name;

		private final IModule module;

		NamedModule(String name, IModule module) {
			this.name = name;
			this.module = module;
		}

		String getName() {
			return name;
		}

		IModule getModule() {
			return module;
		}
	}

	/**
	 * The suffix addFile appends. renameIntoPlace strips exactly this many characters to get each
	 * final path.
	 */
	private static final String TEMPORARY = ".tmp";

	private final IElaboratorCallbacks link;

	private final String family;

	private final File outputDir;

	private final CacheManager cacheManager;

	/**
	 * Set by setOutputName before files are added. It is the stem of every file name that addFile
	 * builds.
	 */
	private String outputName;

	/**
	 * Modules handed over since the last flush. flush moves them, in arrival order, to
	 * legacyModules, and getLegacyModule takes them first in, first out.
	 */
	private final List<NamedModule> handedOver = new ArrayList<>();

	private final Queue<NamedModule> legacyModules = new ArrayDeque<>();

	/**
	 * Files still under their temporary names, in write order, waiting for renameIntoPlace.
	 */
	private final List<File> temporaryFiles = new ArrayList<>();

	private final HashSet<Instance> children = new HashSet<>();

	/**
	 * A LinkedHashSet keeps each element class once, in order of first use.
	 */
	private final Collection<IElementClass<IModule>> elementClassesUsed = new LinkedHashSet<>();

	private final Map<FileType, List<String>> generatedFiles = new HashMap<>();

	/**
	 * reportDir and donatedDir are accepted for the caller's sake.
	 */
	JVGenGenerateCallBacks(IElaboratorCallbacks link, String family, File outputDir, CacheManager cacheManager, File reportDir, File donatedDir) {
		this.link = link;
		this.family = family;
		this.outputDir = outputDir;
		this.cacheManager = cacheManager;
	}

	void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	/**
	 * Finds the child's cache for this family and its definition-file contents, and takes or makes
	 * the entry for the child's parameter values. It records the child, registers it with the link
	 * and asks for its recursive elaboration. The decorated name it returns is what the template
	 * puts in place of the instance token.
	 */
	public String instantiateChild(IModule child) {
		IElementClass<IModule> ec = child.getElementClass();
		ElementClassCache cache = cacheManager.find(ec, family, QuartusSynthLink.getGenerationSourceFiles(ec));
		ElementClassCache.CacheEntry entry = cache.getDecoratedNameCache(child);
		children.add(new Instance(ec.getName(), entry.getDecoratedName()));
		elementClassesUsed.add(ec);
		link.registerChildEntity(ec.getName(), entry.getDecoratedName());
		// Passing true queues the child for its own elaboration, so its files come from that run
		// under the decorated name, not from this one.
		link.notifyChildRequest(ec.getName(), ec.getVersion(), entry.getGenerics(), true);
		return entry.getDecoratedName();
	}

	public void addLegacyModule(String name, IModule module) {
		handedOver.add(new NamedModule(name, module));
	}

	public void addFile(FileType type, String text) {
		// The name is the output name followed by the type's extension. The file is first written
		// under that name plus the temporary suffix.
		String fileName = outputName + type.getExtension();
		File temporaryFile = new File(outputDir, fileName + TEMPORARY);
		try {
			// writeString encodes in UTF-8 and overwrites an existing file with the same temporary
			// name.
			Files.writeString(temporaryFile.toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		temporaryFiles.add(temporaryFile);
		// The recorded name has no folder and no temporary suffix. It is relative to outputDir and
		// names the file as it will be after renameIntoPlace.
		generatedFiles.computeIfAbsent(type, key -> new ArrayList<>()).add(fileName);
	}

	/**
	 * Makes the legacy modules handed over so far available to getLegacyModule.
	 */
	void flush() {
		// Modules handed over during generation stay out of getLegacyModule's reach until the
		// caller calls this.
		legacyModules.addAll(handedOver);
		handedOver.clear();
	}

	/**
	 * Returns null when no legacy module is waiting.
	 */
	NamedModule getLegacyModule() {
		return legacyModules.poll();
	}

	void renameIntoPlace() {
		for (File temporaryFile : temporaryFiles) {
			String path = temporaryFile.getPath();
			try {
				// Cutting the suffix's length off the path gives the final name. REPLACE_EXISTING
				// overwrites a file already at that name.
				Files.move(temporaryFile.toPath(), new File(path.substring(0, path.length() - TEMPORARY.length())).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Returns the live set, not a copy, so later instantiateChild calls change what the caller
	 * holds.
	 */
	Collection<IElementClass<IModule>> getElementClassesUsed() {
		return elementClassesUsed;
	}

	HashSet<Instance> getInstantiatedDecoratedChildren() {
		return children;
	}

	/**
	 * File names relative to the output folder, by type.
	 */
	Map<FileType, List<String>> getGeneratedFiles() {
		return generatedFiles;
	}
}
