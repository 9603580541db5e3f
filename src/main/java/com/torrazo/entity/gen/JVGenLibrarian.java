/*
 * Knows the entities of the definition files it has analysed and the element classes added as
 * local cards; a name it does not know is asked of the parent librarian, when there is one.
 *
 * A definition file is read line by line; blank lines and lines starting with "#" are skipped:
 *   entity NAME VERSION              starts an entity
 *   family FAMILY [NOSUPPORT]        a device family it supports, or with NOSUPPORT does not
 *   parameter NAME DEFAULT [FLAG]    FLAG: DEVICE_FAMILY or NOHDL
 *   port NAME in|out|inout WIDTH     WIDTH: a number or a parameter name
 *   child INST ENTITY [P=V ...]      a child generated under its own decorated name
 *   legacy INST ENTITY [P=V ...]     a child generated inside this entity's generation
 *   fileset PURPOSE [PURPOSE ...]    the lines up to "end" are this fileset's HDL template
 */
package com.torrazo.entity.gen;

import com.torrazo.entity.gen.util.Message;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo.DeviceSupportInfo;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JVGenLibrarian implements ILibrarian {

	private final ILibrarian parent;

	private final Map<String, IElementClass<IModule>> cards = new HashMap<>();

	public JVGenLibrarian() {
		this(null);
	}

	public JVGenLibrarian(ILibrarian parent) {
		this.parent = parent;
	}

	public IElementClass<IModule> findElementClass(String name, IVersion version, IMessageLogger logger) {
		IElementClass<IModule> ec = cards.get(name);
		if (ec != null) return ec;
		if (parent != null) return parent.findElementClass(name, version, logger);
		logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to find entity \"" + name + "\""));
		return null;
	}

	public void addLocalCard(IElementClass<IModule> ec) {
		cards.put(ec.getName(), ec);
	}

	/**
	 * Reads a definition file and returns the entities it declares. Each line that cannot be read
	 * is reported as an error and skipped.
	 */
	public List<JVGenElementClass> analyse(File file, IMessageLogger logger) {
		List<JVGenElementClass> entities = new ArrayList<>();
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath());
		} catch (IOException e) {
			logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Unable to read definition file \"" + file + "\" - " + e));
			return entities;
		}
		JVGenElementClass ec = null;
		List<EFilesetPurpose> purposes = null;
		StringBuilder template = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (template != null) {
				if (line.trim().equals("end")) {
					ec.filesets.add(Map.entry(purposes, template.toString()));
					template = null;
				} else {
					template.append(line).append('\n');
				}
				continue;
			}
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) continue;
			// A missing word, an unknown name or a line before the first entity throws here.
			try {
				switch (words[0]) {
				case "entity":
					ec = new JVGenElementClass(words[1], new EntityVersion(words[2]), file, i + 1, this);
					entities.add(ec);
					addLocalCard(ec);
					break;
				case "family":
					DeviceSupportInfo.ESupportTypes support = words.length > 2 ? DeviceSupportInfo.ESupportTypes.valueOf(words[2])
							: DeviceSupportInfo.ESupportTypes.SUPPORTED;
					ec.families.add(new DeviceSupportInfo(Objects.requireNonNull(DeviceFamily.getDeviceFamily(words[1])), support));
					break;
				case "parameter":
					if (words.length > 3 && !words[3].matches("DEVICE_FAMILY|NOHDL")) throw new IllegalArgumentException();
					ec.parameters.add(new JVGenParameter(words[1], words[2], words.length > 3 ? words[3] : null));
					break;
				case "port":
					// The directions in, out and inout are the EDirection constants in their order.
					IPort.EDirection direction = IPort.EDirection.values()[List.of("in", "out", "inout").indexOf(words[2])];
					ec.ports.add(new JVGenElementClass.PortDeclaration(words[1], direction, words[3]));
					break;
				case "child":
				case "legacy":
					if (words.length < 3) throw new IllegalArgumentException();
					for (int w = 3; w < words.length; w++) {
						if (!words[w].contains("=")) throw new IllegalArgumentException();
					}
					ec.children.add(words);
					break;
				case "fileset":
					purposes = new ArrayList<>();
					for (int w = 1; w < words.length; w++) purposes.add(EFilesetPurpose.valueOf(words[w]));
					if (purposes.isEmpty() || ec == null) throw new IllegalArgumentException();
					template = new StringBuilder();
					break;
				default:
					throw new IllegalArgumentException();
				}
			} catch (RuntimeException e) {
				logger.receiveMessage(Message.createMessage(EMessageLevel.Error,
						"Unable to read line " + (i + 1) + " of definition file \"" + file + "\": " + line.trim()));
			}
		}
		if (template != null)
			logger.receiveMessage(Message.createMessage(EMessageLevel.Error, "Missing \"end\" of the last fileset in definition file \"" + file + "\""));
		return entities;
	}
}
