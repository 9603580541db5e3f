/*
 * Version of an element class, readable as a date, as long and short strings, and as an array of
 * numbers.
 */
package com.torrazo.librarianinterfaces;

import java.util.Date;

public interface IVersion {
	Date getDate();

	String getLongString();

	int[] getNumbers();

	String getShortString();
}
