/*
 * Finds element classes by name.
 */
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public interface ILibrarian {
	/**
	 * Returns null, after logging an error, when no entity of that name is known.
	 */
	IElementClass<IModule> findElementClass(String name, IVersion version, IMessageLogger logger);
}
