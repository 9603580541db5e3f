/*
 * The queue of entities still to elaborate. A request to recurse is queued once; an equal request
 * is not queued again. Iteration also returns the requests added while it runs.
 */
package com.torrazo.entity.gen;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TodoWorkManager implements Iterable<EntityInstance> {

	private final List<EntityInstance> queue = new ArrayList<>();

	private final Set<EntityInstance> requested = new HashSet<>();

	void notifyChildRequest(String childEntityName, IVersion version, Map<String, String> childGenerics, boolean recurseIntoChild) {
		if (!recurseIntoChild) return;
		EntityInstance instance = new EntityInstance(childEntityName, version, childGenerics);
		if (requested.add(instance)) queue.add(instance);
	}

	public Iterator<EntityInstance> iterator() {
		return new Iterator<EntityInstance>() {
			private int next = 0;

			public boolean hasNext() {
				return next < queue.size();
			}

			public EntityInstance next() {
				return queue.get(next++);
			}
		};
	}
}
