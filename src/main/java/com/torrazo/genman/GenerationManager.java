/*
 * Implements the generation-manager interface as a thin wrapper: each method passes its arguments
 * unchanged to the matching static method of GenMan, which does the actual elaboration.
 */
package com.torrazo.genman;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.genman.internal.GenMan;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.Map;

public class GenerationManager implements IGenerationManager {
	
	@Override
	public void generate(String entityName, 
						 Map<String, String> generics, 
						 Options options, 
						 IMessageLogger logger) {
		
		GenMan.generate(entityName, generics, options, logger);
	}
	
	/**
	 * Takes an existing module instead of an entity name; GenMan derives the entity name and
	 * generics from that module.
	 */
	public void generateLive(ILibrarian librarian, IModule module, Options options, IMessageLogger logger) {
		GenMan.generateLive(librarian, module, options, logger);
	}
}
