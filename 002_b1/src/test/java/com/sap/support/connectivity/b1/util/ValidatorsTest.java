/*
 * Checks the validators at their limits. IPv4 passes zero-padded as the masked fields leave it,
 * and IPv6 passes both full and compressed. Ports run from 1 to 65535, with surrounding spaces
 * allowed. Both validators reject empty and null input.
 */
package com.sap.support.connectivity.b1.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {

    @Test
    public void ipAddressesAsTheMaskedFieldsLeaveThem() {
        assertTrue(IPValidator.isValidIP("010.001.002.003"));
        assertTrue(IPValidator.isValidIP("192.168.0.255"));
        assertTrue(IPValidator.isValidIP("2001:0db8:0000:0000:0000:ff00:0042:8329"));
        assertTrue(IPValidator.isValidIP("fe80::1"));
        // 256 is above the octet limit, three octets are too few, and two "::" are ambiguous.
        assertFalse(IPValidator.isValidIP("256.001.002.003"));
        assertFalse(IPValidator.isValidIP("10.1.2"));
        assertFalse(IPValidator.isValidIP("2001:0db8::ff00::8329"));
        assertFalse(IPValidator.isValidIP("example.com"));
        assertFalse(IPValidator.isValidIP(""));
        assertFalse(IPValidator.isValidIP(null));
    }

    @Test
    public void portsFromOneTo65535() {
        assertTrue(PortValidator.isValidPort("1"));
        assertTrue(PortValidator.isValidPort("65535"));
        // The spaces are ignored before the range check.
        assertTrue(PortValidator.isValidPort(" 3389 "));
        assertFalse(PortValidator.isValidPort("0"));
        assertFalse(PortValidator.isValidPort("65536"));
        assertFalse(PortValidator.isValidPort("80a"));
        assertFalse(PortValidator.isValidPort(""));
        assertFalse(PortValidator.isValidPort(null));
    }
}
