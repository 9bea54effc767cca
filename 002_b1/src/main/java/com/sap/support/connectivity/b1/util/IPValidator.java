package com.sap.support.connectivity.b1.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Checks the text of an IPv4 or IPv6 address, as the IP fields' masks leave it.
 */
public final class IPValidator {

	// Four parts of one to three digits, each 0-255, so the mask's zero padding (010.001.002.003)
	// passes.
	private static final Pattern IPV4 = Pattern
			.compile("^((0{0,2}\\d|0?[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(0{0,2}\\d|0?[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])$");
	private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]*:[0-9a-fA-F:.]*$");

	private IPValidator() {
	}

	public static boolean isValidIP(String ip) {
		if (ip == null) {
			return false;
		}
		if (IPV4.matcher(ip).matches()) {
			return true;
		}
		if (!IPV6_CHARS.matcher(ip).matches()) {
			return false;
		}
		try {
			// A text holding ':' is parsed as an IPv6 literal; no name is looked up.
			return InetAddress.getByName(ip) instanceof Inet6Address;
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
