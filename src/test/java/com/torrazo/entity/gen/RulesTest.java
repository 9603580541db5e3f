/*
 * Tests two rules: which definition-file lines are rejected, and that the work queue takes each
 * recursive request once, even when it is added mid-iteration.
 */
package com.torrazo.entity.gen;

import static org.junit.Assert.*;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsUnreadableDefinitionLines() throws Exception {
		File definitions = tmp.newFile("bad.def");
		Files.writeString(definitions.toPath(), "port early in 1\nentity e 1.0\n\n# comment\nfrobnicate\nfamily Nowhere\n"
				+ "parameter P 1 LOUD\nport p sideways 1\nchild c\nlegacy l e N\nparameter OK 1\nfileset SYNTH_VHDL\nx\n");
		List<String> errors = new ArrayList<>();
		List<JVGenElementClass> entities = new JVGenLibrarian().analyse(definitions, m -> errors.add(m.getLevel() + " " + m.getText()));
		List<String> expected = new ArrayList<>();
		for (int line : new int[] { 1, 5, 6, 7, 8, 9, 10 })
			expected.add("Error Unable to read line " + line + " of definition file \"" + definitions + "\": " + Files.readAllLines(definitions.toPath()).get(line - 1));
		expected.add("Error Missing \"end\" of the last fileset in definition file \"" + definitions + "\"");
		assertEquals(expected, errors);
		assertEquals(1, entities.size());
		// Only the well-formed parameter OK survives among the parameter lines.
		assertEquals(1, entities.get(0).parameters.size());

		errors.clear();
		new JVGenLibrarian().analyse(new File(tmp.getRoot(), "missing.def"), m -> errors.add(m.getText()));
		assertTrue(errors.get(0).startsWith("Unable to read definition file"));
	}

	@Test
	public void queuesEachRecursiveRequestOnce() {
		TodoWorkManager queue = new TodoWorkManager();
		queue.notifyChildRequest("a", new EntityVersion("1.0"), Map.of("W", "1"), true);
		queue.notifyChildRequest("a", new EntityVersion("1.0"), Map.of("W", "1"), true);
		// A request whose last argument is false is expected never to be visited.
		queue.notifyChildRequest("b", null, null, false);
		List<String> seen = new ArrayList<>();
		for (EntityInstance instance : queue) {
			seen.add(instance.toString());
			// The W=2 request added during the loop is visited once; repeating it on the next pass
			// adds nothing.
			queue.notifyChildRequest("a", new EntityVersion("1.0"), Map.of("W", "2"), true);
		}
		assertEquals(List.of("a 1.0 {W=1}", "a 1.0 {W=2}"), seen);
	}
}
