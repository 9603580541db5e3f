/*
 * The kinds of HDL file that generation writes, each with the extension of its file name.
 */
package com.torrazo.entityinterfaces;

public enum FileType {
	VHDL(".vhd"),
	VHDL_ENCRYPT(".vhdp"),
	VERILOG(".v"),
	VERILOG_ENCRYPT(".vp"),
	SYSTEM_VERILOG(".sv"),
	SYSTEM_VERILOG_ENCRYPT(".svp");

	private final String extension;

	FileType(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}
