/*
 * An instance of a definition-file entity: parameter values that start at their defaults, and
 * filesets that expand their templates. Template tokens are ${OUTPUT} for the output name, ${P}
 * for the value of parameter P and ${INST} for the name that child or legacy instance INST is
 * generated under.
 */
package com.torrazo.entity.gen;

import com.torrazo.entity.gen.cache.CachedPort;
import com.torrazo.entity.gen.util.Message;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class JVGenModule implements IModule, IModuleGenerateFileSets {

	private static final String INTEGER = "-?\\d+";

	private final JVGenElementClass elementClass;

	private final Map<String, String> values = new LinkedHashMap<>();

	private String name;

	JVGenModule(JVGenElementClass elementClass) {
		this.elementClass = elementClass;
		for (JVGenParameter param : elementClass.parameters) values.put(param.getName(), param.defaultValue);
	}

	public IElementClass<IModule> getElementClass() {
		return elementClass;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection<? extends IParameterDescriptor<?>> getParameterDescriptors() {
		return elementClass.parameters;
	}

	public String getValueString(String parameterName) {
		return values.get(parameterName);
	}

	public void setValueString(String parameterName, String value) {
		values.put(parameterName, value);
	}

	/**
	 * A parameter whose default is an integer accepts only integers.
	 */
	public boolean validate(IMessageLogger logger) {
		boolean valid = true;
		for (JVGenParameter param : elementClass.parameters) {
			String value = values.get(param.getName());
			if (param.defaultValue.matches(INTEGER) && !value.matches(INTEGER)) {
				logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Parameter \"" + param.getName() + "\" of entity \""
						+ elementClass.getName() + "\" must be an integer, not \"" + value + "\""));
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * A port of width 0 is absent from this instance.
	 */
	public Collection<? extends IPort> getPorts() {
		List<CachedPort> ports = new ArrayList<>();
		for (JVGenElementClass.PortDeclaration port : elementClass.ports) {
			int width = Integer.parseInt(values.getOrDefault(port.width(), port.width()));
			if (width > 0) ports.add(new CachedPort(port.name(), port.direction(), width, 0));
		}
		return ports;
	}

	public boolean hasExtension(Class<?> extension) {
		return extension.isInstance(this);
	}

	public Object getExtension(Class<?> extension) {
		return hasExtension(extension) ? this : null;
	}

	public Collection<IFileSet> getAvailableFilesets() {
		List<IFileSet> filesets = new ArrayList<>();
		for (Map.Entry<List<EFilesetPurpose>, String> fileset : elementClass.filesets)
			filesets.add(new Fileset(fileset.getKey(), fileset.getValue()));
		return filesets;
	}

	private class Fileset implements IFileSet {
		private final List<EFilesetPurpose> purposes;

		private final String template;

		Fileset(List<EFilesetPurpose> purposes, String template) {
			this.purposes = purposes;
			this.template = template;
		}

		public Collection<EFilesetPurpose> getPurpose() {
			return purposes;
		}

		/**
		 * Makes each child and legacy instance, with generics "P=V" where V is a literal or the
		 * name of one of this module's parameters, then writes the expanded template: a VHDL file
		 * when the first purpose is a VHDL one, else a Verilog file.
		 */
		public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks) {
			Map<String, String> tokens = new HashMap<>(values);
			tokens.put("OUTPUT", outputName);
			for (String[] words : elementClass.children) {
				IElementClass<IModule> childClass = elementClass.librarian.findElementClass(words[2], null, logger);
				if (childClass == null) continue;
				IModule child = childClass.newInstance();
				for (int i = 3; i < words.length; i++) {
					String[] generic = words[i].split("=", 2);
					child.setValueString(generic[0], values.getOrDefault(generic[1], generic[1]));
				}
				if (words[0].equals("child")) {
					tokens.put(words[1], callbacks.instantiateChild(child));
				} else {
					tokens.put(words[1], outputName + "_" + words[1]);
					callbacks.addLegacyModule(outputName + "_" + words[1], child);
				}
			}
			String text = template;
			for (Map.Entry<String, String> token : tokens.entrySet())
				text = text.replace("${" + token.getKey() + "}", token.getValue());
			callbacks.addFile(purposes.get(0).name().endsWith("VHDL") ? FileType.VHDL : FileType.VERILOG, text);
		}
	}
}
