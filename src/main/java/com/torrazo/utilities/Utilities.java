package com.torrazo.utilities;

import java.util.Collections;
import java.util.List;

public class Utilities {
	/**
	 * Returns the list, or an empty list for null.
	 */
	public static <T> List<T> nonNull(List<T> list) {
		return list == null ? Collections.emptyList() : list;
	}
}
