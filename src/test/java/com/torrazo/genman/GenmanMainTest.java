/*
 * Tests the command-line entry point end to end by swapping standard input and output. It covers
 * generation with children and cache reuse, error messages without stack traces, switch rewriting
 * and prefix matching, and the shell mode, driven by input lines, an inline command or a timeout.
 */
package com.torrazo.genman;

import static org.junit.Assert.*;

import com.torrazo.utilities.AltArgs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenmanMainTest {

	/**
	 * Entity top has a supported and an unsupported family, a device-family parameter, a NOHDL
	 * parameter, a port, a child and a legacy instance of leaf, and two filesets whose ${...}
	 * fields are filled in at generation.
	 */
	static final String DEFINITIONS = "entity top 1.0\nfamily Cyclone\nfamily Stratix NOSUPPORT\nparameter WIDTH 8\n"
			+ "parameter FAMILY none DEVICE_FAMILY\nparameter NOTE x NOHDL\nport q out WIDTH\n"
			+ "child c leaf N=WIDTH\nlegacy l leaf N=3\n"
			+ "fileset SYNTH_VHDL\n${OUTPUT} ${WIDTH} ${FAMILY} ${NOTE} ${c} ${l}\nend\nfileset SYNTH_VERILOG\nmodule ${OUTPUT}\nend\n"
			+ "entity leaf 1.0\nparameter N 1\nfileset SYNTH_VHDL\nleaf ${OUTPUT} ${N}\nend\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Output is restored in finally, so a failing run cannot leave the capture in place; the
	 * stream autoflushes, so everything printed is in the buffer when it is read.
	 */
	static String capture(InputStream in, Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		System.setIn(in);
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	private String generate(File definitions, String entity) {
		return generate(definitions, entity, tmp.getRoot());
	}

	/**
	 * The project file lies in projectDir, so output goes to projectDir/db.
	 */
	private String generate(File definitions, String entity, File projectDir) {
		String[] args = { "--entity=" + entity, "--file=" + definitions, "--quartus-rootdir=/q", "--project=" + projectDir + "/p.qpf" };
		return capture(System.in, () -> GenmanMain.main(args));
	}

	@Test
	public void generatesEntityWithChildrenAndReusesCache() throws Exception {
		File definitions = tmp.newFile("parts.def");
		Files.writeString(definitions.toPath(), DEFINITIONS);
		File db = new File(tmp.getRoot(), "db");

		assertEquals("", generate(definitions, "top"));
		assertEquals("top_0 8 Cyclone x leaf_0 top_0_l\n", read(new File(db, "top_0.vhd")));
		// The legacy instance is written under the parent's name plus its own, top_0_l, with N=3;
		// the child gets its own decorated name, leaf_0, with N taken from WIDTH.
		assertEquals("leaf top_0_l 3\n", read(new File(db, "top_0_l.vhd")));
		assertEquals("leaf leaf_0 8\n", read(new File(db, "leaf_0.vhd")));
		// The selection record lists the decorated name, the generics sorted by name, and the
		// files of top itself, but not the child's leaf_0.vhd.
		assertEquals("top_0 {NOTE=x, WIDTH=8} top_0.vhd top_0_l.vhd\n", read(new File(db, "top.sel")));

		assertEquals("Info: Skipped generation of entity \"top\" as its source files have not changed\n", generate(definitions, "top"));

		Files.writeString(definitions.toPath(), DEFINITIONS.replace("WIDTH 8", "WIDTH 5"));
		// Changing the default of WIDTH to 5 forces regeneration, and the decorated name top_0 is
		// reused.
		assertEquals("", generate(definitions, "top"));
		assertTrue(read(new File(db, "top_0.vhd")).startsWith("top_0 5 "));

		assertEquals("Error: Unable to find entity \"nosuch\"\n", generate(definitions, "nosuch"));
	}

	@Test
	public void reportsErrorsWithoutStackTrace() throws Exception {
		File definitions = tmp.newFile("parts.def");
		Files.writeString(definitions.toPath(), "entity bad 1.0\nparameter W 1\nfileset SIM_VHDL\nx\nend\n");
		assertEquals("Error: Unable to generate entity \"bad\" - does not support HDL generation\n", generate(definitions, "bad"));
		tmp.newFolder("sub");
		// A plain file named db blocks creating the output directory.
		tmp.newFile("sub/db");
		assertEquals("Error: Unable to generate entity \"bad\" - invalid output directory specified\n",
				generate(definitions, "bad", new File(tmp.getRoot(), "sub")));
	}

	@Test
	public void joinsValueSwitchesAndMatchesPrefixes() {
		// The value after -q is joined into -q=/opt/q and --shell is prepended; the final bare
		// --timeout stays as it is.
		assertArrayEquals(new String[] { "--shell", "-q=/opt/q", "foo", "--timeout" }, GenmanMain.reworkArgs(new String[] { "-q", "/opt/q", "foo", "--timeout" }));
		String[] plain = { "--entity=e", "-t" };
		// Arguments that need no rework come back as the same array.
		assertSame(plain, GenmanMain.reworkArgs(plain));

		AltArgs args = new AltArgs(new String[] { "--quartus-rootdir=/q", "-f=x.def", "--shell", "word" });
		assertEquals("/q", args.getSwitch(GenmanMain.ArgNames.QUARTUS_ROOTDIR));
		assertEquals("x.def", args.getSwitch(GenmanMain.ArgNames.FILE));
		assertEquals("", args.getSwitch(GenmanMain.ArgNames.SHELL));
		assertNull(args.getSwitch(GenmanMain.ArgNames.ENTITY));
		// The switch name PROJECT_FILE is longer than the constant PROJECT, so it is not a prefix
		// of it and the default applies.
		assertEquals("p.qpf", new AltArgs(new String[] { "--project-file=x" }).getSwitch(GenmanMain.ArgNames.PROJECT, "p.qpf"));
	}

	@Test
	public void shellRunsCommandsFromInput() throws Exception {
		File definitions = tmp.newFile("parts.def");
		Files.writeString(definitions.toPath(), DEFINITIONS);
		String session = "analyse " + definitions + "\nelaborate leaf N=4\n";
		String[] args = { "-q", "/q", "-p", tmp.getRoot() + "/p.qpf" };
		String out = capture(new ByteArrayInputStream(session.getBytes()), () -> GenmanMain.main(args));
		// Each link callback prints as one line: the analysis registers both entities, then
		// elaborating leaf with N=4 registers leaf_0 and its file, and returns a result of 0.
		assertEquals("registerEntity top " + definitions + " 1 " + definitions + "\nregisterEntity leaf " + definitions + " 16 " + definitions
				+ "\nregisterDecoratedName leaf_0\nregisterFiles " + tmp.getRoot() + "/db/leaf_0.vhd\nreturnResult 0\n", out);
		assertEquals("leaf leaf_0 4\n", read(new File(tmp.getRoot(), "db/leaf_0.vhd")));
	}

	@Test(timeout = 10000)
	public void shellReportsUnknownCommandAndTimesOut() throws Exception {
		// A pipe whose writer never writes keeps the reader blocked, so only the one-second
		// timeout ends the shell; the test timeout guards against a hang.
		PipedInputStream silent = new PipedInputStream(new PipedOutputStream());
		String[] args = { "-c", "frobnicate now" };
		assertEquals("E Unknown command: frobnicate now\n", capture(System.in, () -> GenmanMain.main(args)));
		String[] waiting = { "-p", tmp.getRoot() + "/p.qpf", "-t", "1" };
		assertEquals("", capture(silent, () -> GenmanMain.main(waiting)));
	}
}
