/*
 * Forwards registrations to the base link and puts child requests on the work queue, where they
 * are elaborated when recursion is asked for or forced.
 */
package com.torrazo.entity.gen;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Map;

class ElaboratorCallbacks implements IElaboratorCallbacks {

	private final TodoWorkManager workQueue;

	private final IQuartusLink baseLink;

	/**
	 * When this is true, every child request is queued for elaboration, whatever recurseIntoChild
	 * the caller passed.
	 */
	private final boolean forceFullRecursion;

	/**
	 * Starts false and changes only through setIsWritingRecursively.
	 */
	private boolean writingRecursively;

	ElaboratorCallbacks(TodoWorkManager workQueue, IQuartusLink baseLink, boolean forceFullRecursion) {
		this.workQueue = workQueue;
		this.baseLink = baseLink;
		this.forceFullRecursion = forceFullRecursion;
	}

	void setIsWritingRecursively(boolean writingRecursively) {
		this.writingRecursively = writingRecursively;
	}

	public boolean isWritingRecursively() {
		return writingRecursively;
	}

	public void registerChildEntity(String childName, String childDecoratedName) {
		baseLink.registerChildEntity(childName, childDecoratedName);
	}

	public void registerDecoratedName(String decoratedName) {
		baseLink.registerDecoratedName(decoratedName);
	}

	public void registerFiles(String[] hdlFiles) {
		baseLink.registerFiles(hdlFiles);
	}

	public void registerPort(String name, IQuartusLink.PortDirection dir, int width, int lowerbound, boolean used) {
		baseLink.registerPort(name, dir, width, lowerbound, used);
	}

	public void notifyChildRequest(String childEntityName, IVersion version, Map<String, String> childGenerics, boolean recurseIntoChild) {
		// Only a link that also implements IQuartusLinkPlus hears of the request. It gets the
		// caller's recurseIntoChild unchanged, not the forced value.
		if (baseLink instanceof IQuartusLinkPlus)
			((IQuartusLinkPlus) baseLink).notifyChildRequest(childEntityName, version, childGenerics, recurseIntoChild);
		// The queue drops a request whose flag is false. A request with recurseIntoChild false is
		// still queued when forceFullRecursion is true, but is dropped when it is false.
		workQueue.notifyChildRequest(childEntityName, version, childGenerics, recurseIntoChild || forceFullRecursion);
	}
}
