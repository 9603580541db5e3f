/*
 * Tests the generation manager against the shared definition text. It covers decorated names
 * numbered per set of generics, per-purpose filesets, device warnings, generic validation, and
 * live generation under a forced top-level name, checking both the logged output and the files
 * written.
 */
package com.torrazo.genman;

import static org.junit.Assert.*;

import com.torrazo.entity.gen.JVGenLibrarian;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerationManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call writes a fresh definition file and points the project at tmp/p.qpf, so generated
	 * files land in tmp/db.
	 */
	private IGenerationManager.Options options(EFilesetPurpose purpose) throws Exception {
		File definitions = tmp.newFile();
		Files.writeString(definitions.toPath(), GenmanMainTest.DEFINITIONS);
		IGenerationManager.Options options = new IGenerationManager.Options(new File("/q"));
		options.setProjectFile(new File(tmp.getRoot(), "p.qpf"));
		options.setExtraSources(List.of(definitions));
		options.setPurpose(purpose);
		return options;
	}

	@Test
	public void generatesOneDecoratedNamePerSetOfGenerics() throws Exception {
		IGenerationManager.Options options = options(EFilesetPurpose.SYNTH_VHDL);
		options.setDeviceFamilyName("stratix");
		GenerationManager manager = new GenerationManager();
		String out = GenmanMainTest.capture(System.in, () -> {
			manager.generate("top", Map.of("WIDTH", "16"), options, MessageLogger.create(true));
			// The lower-case key "width" still sets WIDTH, and a new value gives the next name,
			// top_1; the child leaf is likewise numbered leaf_1.
			manager.generate("top", Map.of("width", "4"), options, MessageLogger.create(true));
		});
		// Stratix is marked NOSUPPORT in the definitions, so a warning comes first; splitting
		// after each newline keeps the line ending for the comparison.
		assertEquals("Warning: Entity \"top\" may not support the device stratix\n", out.split("(?<=\n)")[0]);
		assertEquals("top_0 16 Stratix x leaf_0 top_0_l\n", GenmanMainTest.read(new File(tmp.getRoot(), "db/top_0.vhd")));
		assertEquals("top_1 4 Stratix x leaf_1 top_1_l\n", GenmanMainTest.read(new File(tmp.getRoot(), "db/top_1.vhd")));

		options.setPurpose(EFilesetPurpose.SYNTH_VERILOG);
		GenmanMainTest.capture(System.in, () -> manager.generate("top", Map.of("WIDTH", "2"), options, MessageLogger.create(true)));
		// The same manager keeps counting across purposes, so the Verilog fileset yields top_2
		// with the .v extension.
		assertEquals("module top_2\n", GenmanMainTest.read(new File(tmp.getRoot(), "db/top_2.v")));

		options.setDeviceFamilyName("arria");
		// An unknown family name draws the same warning as an unsupported one.
		assertEquals("Warning: Entity \"top\" may not support the device arria\n",
				GenmanMainTest.capture(System.in, () -> manager.generate("top", Map.of("WIDTH", "5"), options, MessageLogger.create(true))));
	}

	@Test
	public void rejectsNonIntegerGeneric() throws Exception {
		IGenerationManager.Options options = options(EFilesetPurpose.SYNTH_VHDL);
		String out = GenmanMainTest.capture(System.in,
				() -> new GenerationManager().generate("top", Map.of("WIDTH", "wide"), options, MessageLogger.create(true)));
		// Both the parameter error and the refusal to generate are expected, in that order.
		assertEquals("Error: Parameter \"WIDTH\" of entity \"top\" must be an integer, not \"wide\"\n"
				+ "Error: Unable to generate entity \"top\" - parameters are invalid\n", out);
	}

	@Test
	public void generatesLiveModuleUnderForcedTopLevelName() throws Exception {
		IGenerationManager.Options options = options(EFilesetPurpose.SYNTH_VHDL);
		MessageLogger logger = MessageLogger.create(true);
		JVGenLibrarian librarian = new JVGenLibrarian();
		librarian.analyse(options.getExtraSources().get(0), logger);
		IElementClass<IModule> ec = librarian.findElementClass("top", null, logger);
		IModule module = ec.newInstance();
		module.setValueString("WIDTH", "12");
		// NOTE is a NOHDL parameter; the expected file still shows its default x, not this value.
		module.setValueString("NOTE", "not a generic");
		options.setForceTopLevelName("mytop");
		// Live generation is expected to log nothing and to write into the project directory
		// itself, not db. It uses the forced name, and mytop_l for the legacy part, and leaves no
		// cache file.
		assertEquals("", GenmanMainTest.capture(System.in, () -> new GenerationManager().generateLive(librarian, module, options, logger)));
		assertEquals("mytop 12 Cyclone x leaf_0 mytop_l\n", GenmanMainTest.read(new File(tmp.getRoot(), "mytop.vhd")));
		assertEquals("leaf leaf_0 12\n", GenmanMainTest.read(new File(tmp.getRoot(), "leaf_0.vhd")));
		assertFalse(new File(tmp.getRoot(), "top.cache").exists());
	}
}
