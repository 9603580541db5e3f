/*
 * Command-line switches of the forms "-x=value", "--long-name=value" and bare "-x". A switch
 * matches an enum constant when its name, without dashes, with "-" read as "_" and upper-cased, is
 * a prefix of the constant's name: "-q" and "--quartus-rootdir" both match QUARTUS_ROOTDIR.
 * Words that do not start with "-" are not switches and are ignored.
 */
package com.torrazo.utilities;

public class AltArgs {

	private final String[] args;

	public AltArgs(String[] args) {
		this.args = args;
	}

	/**
	 * Returns the value of the first matching switch, "" for a bare switch, or null when absent.
	 */
	public String getSwitch(Enum<?> name) {
		for (String arg : args) {
			if (!arg.startsWith("-")) continue;
			int eq = arg.indexOf('=');
			String switchName = (eq < 0 ? arg : arg.substring(0, eq)).replaceFirst("^-+", "").replace('-', '_').toUpperCase();
			if (!switchName.isEmpty() && name.name().startsWith(switchName)) {
				return eq < 0 ? "" : arg.substring(eq + 1);
			}
		}
		return null;
	}

	public String getSwitch(Enum<?> name, String defaultValue) {
		String value = getSwitch(name);
		return value == null ? defaultValue : value;
	}
}
