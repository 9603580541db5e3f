/*
 * A port as recorded in the cache.
 */
package com.torrazo.entity.gen.cache;

import com.torrazo.entityinterfaces.IPort;

import java.io.Serializable;

/**
 * Immutable and serializable, so a saved cache entry reloads with the ports its instance had.
 */
public class CachedPort implements IPort, Serializable {

	private final String name;

	private final EDirection direction;

	private final int width;

	/**
	 * JVGenModule always passes 0 here, while cache entries copy whatever the module's port
	 * reports.
	 */
	private final int lowerBound;

	public CachedPort(String name, EDirection direction, int width, int lowerBound) {
		this.name = name;
		this.direction = direction;
		this.width = width;
		this.lowerBound = lowerBound;
	}

	public String getName() {
		return name;
	}

	public EDirection getDirection() {
		return direction;
	}

	public int getWidth() {
		return width;
	}

	public int getLowerBound() {
		return lowerBound;
	}
}
