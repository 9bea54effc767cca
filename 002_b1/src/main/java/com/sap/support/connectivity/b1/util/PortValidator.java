package com.sap.support.connectivity.b1.util;

/**
 * Checks the text of a TCP port number.
 */
public final class PortValidator {

	private PortValidator() {
	}

	/**
	 * @return true for a number from 1 to 65535 (digits only, surrounding blanks allowed)
	 */
	public static boolean isValidPort(String port) {
		if (port == null || !port.trim().matches("\\d{1,5}")) {
			return false;
		}
		int value = Integer.parseInt(port.trim());
		return value >= 1 && value <= 65535;
	}
}
