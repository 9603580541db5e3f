/*
 * The program's side of the link with the synthesis host: it analyses definition files and
 * elaborates entities, reporting through the link it was given. The second constructor is for
 * live generation of a caller's module.
 */
package com.torrazo.entity.gen;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class QuartusSynthLink {

	private final File quartusRootDir;

	private final JVGenLibrarian librarian;

	private final IQuartusLinkPlus link;

	private final boolean liveGenerate;

	/**
	 * The project file is accepted for the caller's sake; the caller chooses the output folder.
	 */
	public QuartusSynthLink(String quartusRootDir, File projectFile, IQuartusLinkPlus link) {
		this.quartusRootDir = new File(quartusRootDir);
		this.librarian = new JVGenLibrarian();
		this.link = link;
		this.liveGenerate = false;
	}

	/**
	 * Entities are looked up in the caller's librarian, after the module's own element class.
	 */
	public QuartusSynthLink(File projectDir, ILibrarian librarian, IElementClass<IModule> ec, IQuartusLinkPlus link) {
		this.quartusRootDir = null;
		this.librarian = new JVGenLibrarian(librarian);
		this.librarian.addLocalCard(ec);
		this.link = link;
		this.liveGenerate = true;
	}

	public void analyse(File file, IMessageLogger logger) {
		for (JVGenElementClass ec : librarian.analyse(file, logger))
			link.registerEntity(ec.getName(), file.getPath(), ec.line, new String[] { file.getPath() });
	}

	/**
	 * Elaborates the entity and its children into outputDir; the result code goes to returnResult.
	 */
	public void elaborate(String entityName, Map<String, String> generics, IModuleGenerateFileSets.EFilesetPurpose purpose, String family,
			File outputDir, String forceTopLevelName) {
		Elaborator elaborator = new Elaborator(quartusRootDir, outputDir, null, null, purpose, family, liveGenerate, librarian);
		int rc = elaborator.elaborate(entityName, generics, link, new QuartusMessageLogger(link), false, forceTopLevelName);
		link.returnResult(Integer.toString(rc));
	}

	/**
	 * The files whose contents decide whether an entity's cache still holds: its definition file.
	 */
	public static Collection<File> getGenerationSourceFiles(IElementClass<IModule> ec) {
		return Collections.singletonList(((JVGenElementClass) ec).file);
	}
}
