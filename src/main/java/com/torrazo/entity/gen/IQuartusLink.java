/*
 * The calls that reach the synthesis host: log lines and what generation registers.
 */
package com.torrazo.entity.gen;

public interface IQuartusLink {
	enum PortDirection {
		PORT_IN,
		PORT_OUT,
		PORT_INOUT
	}

	/**
	 * levelChar is 'D', 'I', 'W' or 'E'.
	 */
	void logString(char levelChar, String msgString, String filename, int line);

	void registerChildEntity(String childName, String childDecoratedName);

	void registerDecoratedName(String decoratedName);

	void registerEntity(String name, String locFile, int locLine, String[] entitySources);

	void registerFiles(String[] hdlFiles);

	void registerName(String hdlName, String instName, String locFile, int locLine);

	void registerPort(String name, PortDirection dir, int width, int lowerbound, boolean used);
}
