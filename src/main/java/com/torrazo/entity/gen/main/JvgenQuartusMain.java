/*
 * The shell program that the synthesis host starts to ask for generation. Switches:
 * -q/--quartus-rootdir, -p/--project-file, -c/--command (run one command, then exit) and
 * -t/--timeout (seconds without input after which the shell exits). Without -c, commands are read
 * from standard input until its end, the line "exit" or the timeout:
 *   analyse FILE                      analyses a definition file
 *   elaborate ENTITY [NAME=VALUE ...] elaborates an entity into "db" beside the project file
 * Every callback of the link is printed as a line on standard output: its name and arguments, or
 * for a log line its level letter and text.
 */
package com.torrazo.entity.gen.main;

import com.torrazo.entity.gen.IQuartusLinkPlus;
import com.torrazo.entity.gen.QuartusMessageLogger;
import com.torrazo.entity.gen.QuartusSynthLink;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.genman.GenmanMain;
import com.torrazo.utilities.AltArgs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class JvgenQuartusMain {

	enum ArgNames {
		QUARTUS_ROOTDIR,
		PROJECT_FILE,
		TIMEOUT,
		COMMAND
	}

	private static final String EXIT = "exit";

	public static void main(String[] origArgs) {
		AltArgs altArgs = new AltArgs(GenmanMain.reworkArgs(origArgs));
		IQuartusLinkPlus link = (IQuartusLinkPlus) Proxy.newProxyInstance(IQuartusLinkPlus.class.getClassLoader(),
				new Class<?>[] { IQuartusLinkPlus.class }, (proxy, method, args) -> {
					if (method.getName().equals("logString")) {
						System.out.println(args[0] + " " + args[1]);
						return null;
					}
					StringBuilder line = new StringBuilder(method.getName());
					for (Object arg : args)
						line.append(' ').append(arg instanceof String[] ? String.join(" ", (String[]) arg) : arg);
					System.out.println(line);
					return null;
				});
		File projectFile = new File(altArgs.getSwitch(ArgNames.PROJECT_FILE, "notaproject.qpf"));
		QuartusSynthLink qsl = new QuartusSynthLink(altArgs.getSwitch(ArgNames.QUARTUS_ROOTDIR, ""), projectFile, link);
		File outputDir = new File(projectFile.getParentFile(), "db");

		String command = altArgs.getSwitch(ArgNames.COMMAND);
		if (command != null) {
			runCommand(command, qsl, link, outputDir);
			return;
		}
		String timeout = altArgs.getSwitch(ArgNames.TIMEOUT);
		// A reader thread queues the input lines, so that waiting for one can time out; the end of
		// the input queues "exit".
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Thread reader = new Thread(() -> {
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
			} catch (IOException e) {
				// the input ends here
			}
			lines.add(EXIT);
		});
		reader.setDaemon(true);
		reader.start();
		try {
			for (;;) {
				String line = timeout == null ? lines.take() : lines.poll(Long.parseLong(timeout), TimeUnit.SECONDS);
				if (line == null || line.trim().equals(EXIT)) return;
				runCommand(line, qsl, link, outputDir);
			}
		} catch (InterruptedException e) {
			// stop reading commands
		}
	}

	private static void runCommand(String line, QuartusSynthLink qsl, IQuartusLinkPlus link, File outputDir) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("analyse") && words.length == 2) {
			qsl.analyse(new File(words[1]), new QuartusMessageLogger(link));
		} else if (words[0].equals("elaborate") && words.length >= 2) {
			Map<String, String> generics = new TreeMap<>();
			for (int i = 2; i < words.length; i++) {
				String[] generic = words[i].split("=", 2);
				generics.put(generic[0], generic.length > 1 ? generic[1] : "");
			}
			qsl.elaborate(words[1], generics, IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL, null, outputDir, null);
		} else {
			link.logString('E', "Unknown command: " + line, null, 0);
		}
	}
}
