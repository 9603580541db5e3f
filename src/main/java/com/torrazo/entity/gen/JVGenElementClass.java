/*
 * An entity declared in a definition file, as JVGenLibrarian.analyse reads it.
 */
package com.torrazo.entity.gen;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JVGenElementClass implements IElementClass<IModule>, IElementClassCoreInfo {

	/**
	 * A port whose width is a number or the name of a parameter.
	 */
	record PortDeclaration(String name, IPort.EDirection direction, String width) {
	}

	private final String name;

	private final IVersion version;

	final File file;

	final int line;

	final JVGenLibrarian librarian;

	final List<DeviceSupportInfo> families = new ArrayList<>();

	final List<JVGenParameter> parameters = new ArrayList<>();

	final List<PortDeclaration> ports = new ArrayList<>();

	/**
	 * The "child" and "legacy" lines, split into words.
	 */
	final List<String[]> children = new ArrayList<>();

	/**
	 * Each fileset's purposes and HDL template.
	 */
	final List<Map.Entry<List<IModuleGenerateFileSets.EFilesetPurpose>, String>> filesets = new ArrayList<>();

	JVGenElementClass(String name, IVersion version, File file, int line, JVGenLibrarian librarian) {
		this.name = name;
		this.version = version;
		this.file = file;
		this.line = line;
		this.librarian = librarian;
	}

	public String getName() {
		return name;
	}

	public IVersion getVersion() {
		return version;
	}

	public IModule newInstance() {
		return new JVGenModule(this);
	}

	public boolean hasExtension(Class<?> extension) {
		return extension.isInstance(this);
	}

	public Object getExtension(Class<?> extension) {
		return hasExtension(extension) ? this : null;
	}

	public List<DeviceSupportInfo> getSupportedDeviceFamilies() {
		return families;
	}
}
