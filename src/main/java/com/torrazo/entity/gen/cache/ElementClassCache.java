/*
 * What was generated for one entity and family: one CacheEntry, with its own decorated name such as
 * "counter_0", for each set of parameter values. It is saved whenever generation information is
 * recorded, unless it is temporary.
 */
package com.torrazo.entity.gen.cache;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ElementClassCache implements Serializable {

	public static class CacheEntry implements Serializable {
		private final String decoratedName;
		private final IVersion version;
		private final Map<String, String> generics;
		private boolean generated = false;
		private Set<Instance> children = new HashSet<>();
		private Map<FileType, List<String>> generatedFiles = new HashMap<>();
		private List<CachedPort> ports = new ArrayList<>();

		private CacheEntry(String decoratedName, IVersion version, Map<String, String> generics) {
			this.decoratedName = decoratedName;
			this.version = version;
			this.generics = generics;
		}

		public boolean needToGenerate() {
			return !generated;
		}

		public String getDecoratedName() {
			return decoratedName;
		}

		public IVersion getVersion() {
			return version;
		}

		public Map<String, String> getGenerics() {
			return generics;
		}

		public Set<Instance> getInstantiatedChildren() {
			return children;
		}

		/**
		 * File names relative to the output folder, by type.
		 */
		public Map<FileType, List<String>> getGeneratedFiles() {
			return generatedFiles;
		}

		public Collection<CachedPort> getPorts() {
			return ports;
		}
	}

	private final String name;

	final String family;

	final long sourcesChecksum;

	transient File file;

	private transient boolean temporary = false;

	/**
	 * Keyed by the parameter values, as in "{WIDTH=8}".
	 */
	private final Map<String, CacheEntry> entries = new LinkedHashMap<>();

	ElementClassCache(String name, String family, long sourcesChecksum, File file) {
		this.name = name;
		this.family = family;
		this.sourcesChecksum = sourcesChecksum;
		this.file = file;
	}

	/**
	 * Returns null when the file is missing or cannot be read as a cache.
	 */
	static ElementClassCache load(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			ElementClassCache cache = (ElementClassCache) in.readObject();
			cache.file = file;
			return cache;
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * A temporary cache is never saved.
	 */
	public void setTemporary() {
		temporary = true;
	}

	/**
	 * Returns the entry for the instance's parameter values, making a new one, to be generated,
	 * when there is none. System-information parameters are left out, as the family is the
	 * cache's own.
	 */
	public CacheEntry getDecoratedNameCache(IModule instance) {
		Map<String, String> generics = new TreeMap<>();
		for (IParameterDescriptor<?> param : instance.getParameterDescriptors()) {
			if (param.getExtension(IParameterRequestSystemInfo.class) == null)
				generics.put(param.getName(), instance.getValueString(param.getName()));
		}
		return entries.computeIfAbsent(generics.toString(),
				key -> new CacheEntry(name + "_" + entries.size(), instance.getElementClass().getVersion(), generics));
	}

	/**
	 * Returns null when no entry has that decorated name.
	 */
	public CacheEntry getDecoratedNameCache(String decoratedName) {
		for (CacheEntry entry : entries.values()) {
			if (entry.decoratedName.equals(decoratedName)) return entry;
		}
		return null;
	}

	public void recordGenerationInformation(IModule instance, Set<Instance> children, Map<FileType, List<String>> generatedFiles) {
		CacheEntry entry = getDecoratedNameCache(instance);
		entry.children = children;
		entry.generatedFiles = generatedFiles;
		entry.ports = new ArrayList<>();
		for (IPort port : instance.getPorts())
			entry.ports.add(new CachedPort(port.getName(), port.getDirection(), port.getWidth(), port.getLowerBound()));
		entry.generated = true;
		if (temporary) return;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(this);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Every port recorded for any entry, once per name.
	 */
	public Collection<CachedPort> getSupersetPorts() {
		Map<String, CachedPort> superset = new LinkedHashMap<>();
		for (CacheEntry entry : entries.values()) {
			for (CachedPort port : entry.ports) superset.putIfAbsent(port.getName(), port);
		}
		return superset.values();
	}

	/**
	 * For the top level only: writes "NAME.sel", a line for each generated decorated name with
	 * its generics and its files of the language.
	 */
	public void writeSelectionFile(File outputDir, IModuleGenerateFileSets.EFilesetPurpose language, boolean recursive) throws CacheException {
		if (recursive) return;
		boolean vhdl = language == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL;
		try (PrintWriter out = new PrintWriter(new File(outputDir, name + ".sel"))) {
			for (CacheEntry entry : entries.values()) {
				if (!entry.generated) continue;
				out.print(entry.decoratedName + " " + entry.generics);
				for (Map.Entry<FileType, List<String>> files : entry.generatedFiles.entrySet()) {
					if (files.getKey().name().startsWith("VHDL") == vhdl)
						for (String file : files.getValue()) out.print(" " + file);
				}
				out.println();
			}
		} catch (IOException e) {
			throw new CacheException(e.getMessage());
		}
	}
}
