package com.sap.support.connectivity.b1.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;

/**
 * 
 * Get the Hostname from Windows, LocalIP
 * 
 * @category utils
 *
 */
public class Network {

	private static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Get the Hostname from the Windows console hostname
	 * @return {@link String}
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static final String getHostNameFromWindowsOS() throws IOException, InterruptedException{
		// This is the console output of the Windows hostname command, which can differ from the
		// Java-resolved name returned by getHostName.
		return new CMDCommands("hostname", true, true).execute();
	}

	/**
	 * Get the local IP address
	 * @return {@link String}
	 * @throws UnknownHostException
	 */
	public static final String getLocalIPAddress() throws UnknownHostException{
		// Depends on local name resolution and may return a loopback address. Throws
		// UnknownHostException if the local name cannot be resolved.
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * Get the Hostname
	 * @return {@link String}
	 * @throws UnknownHostException
	 */
	public static final String getHostName() throws UnknownHostException{
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Get The Raw-Data Localhost IP
	 * @return raw IP address bytes
	 * @throws UnknownHostException
	 */
	public static final byte[] getLocalRawIPAddress() throws UnknownHostException{
		// Four bytes for IPv4 or sixteen for IPv6, with the high-order byte first.
		return InetAddress.getLocalHost().getAddress();
	}

	

}
