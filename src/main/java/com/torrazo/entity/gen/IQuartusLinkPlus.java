/*
 * Adds two things to the host link: a notice for each child request, and returnResult, which sends
 * results back as strings.
 */
package com.torrazo.entity.gen;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Map;

public interface IQuartusLinkPlus extends IQuartusLink {
	void notifyChildRequest(String childEntityName, IVersion version, Map<String, String> childGenerics, boolean recurseIntoChild);

	void returnResult(String... result);
}
