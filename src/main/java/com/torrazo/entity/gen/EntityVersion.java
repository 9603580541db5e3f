/*
 * The version of an entity in a definition file, such as "1.0".
 */
package com.torrazo.entity.gen;

import com.torrazo.librarianinterfaces.IVersion;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

class EntityVersion implements IVersion, Serializable {

	private final String text;

	private final int[] numbers;

	/**
	 * Throws NumberFormatException unless the text is numbers separated by dots.
	 */
	EntityVersion(String text) {
		this.text = text;
		this.numbers = Arrays.stream(text.split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	public Date getDate() {
		return null;
	}

	public String getLongString() {
		return text;
	}

	public int[] getNumbers() {
		return numbers;
	}

	public String getShortString() {
		return text;
	}

	public String toString() {
		return text;
	}
}
