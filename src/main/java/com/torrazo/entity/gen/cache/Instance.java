/*
 * A child entity as instantiated: its entity name and the decorated name it was generated under.
 */
package com.torrazo.entity.gen.cache;

import java.io.Serializable;
import java.util.Objects;

public class Instance implements Serializable {

	private final String name;

	private final String decoratedName;

	public Instance(String name, String decoratedName) {
		this.name = name;
		this.decoratedName = decoratedName;
	}

	public String getName() {
		return name;
	}

	public String getDecoratedName() {
		return decoratedName;
	}

	public boolean equals(Object o) {
		return o instanceof Instance && name.equals(((Instance) o).name) && decoratedName.equals(((Instance) o).decoratedName);
	}

	public int hashCode() {
		return Objects.hash(name, decoratedName);
	}
}
