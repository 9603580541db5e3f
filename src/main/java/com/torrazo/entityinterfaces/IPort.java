/*
 * A port of an entity instance.
 */
package com.torrazo.entityinterfaces;

public interface IPort {
	enum EDirection {
		Input,
		Output,
		Bidir
	}

	String getName();

	EDirection getDirection();

	int getWidth();

	int getLowerBound();
}
