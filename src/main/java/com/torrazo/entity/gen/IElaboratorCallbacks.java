/*
 * What elaboration and generation call back while an entity is elaborated.
 */
package com.torrazo.entity.gen;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Map;

interface IElaboratorCallbacks {
	/**
	 * False while the top-level entity is elaborated, true for the entities taken from the work
	 * queue.
	 */
	boolean isWritingRecursively();

	void registerChildEntity(String childName, String childDecoratedName);

	void registerDecoratedName(String decoratedName);

	void registerFiles(String[] hdlFiles);

	void registerPort(String name, IQuartusLink.PortDirection dir, int width, int lowerbound, boolean used);

	void notifyChildRequest(String childEntityName, IVersion version, Map<String, String> childGenerics, boolean recurseIntoChild);
}
