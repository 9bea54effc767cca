package com.sap.support.connectivity.b1.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void baseOptionsSetLoginUrlAndLogLevel() throws Exception {
        Context.setBaseParameters("-login", "S0001234", " 000000000310012345 ");
        Context.setBaseParameters("-url", "http://127.0.0.1:1/odata");
        Context.setBaseParameters("-log", "OFF");

        assertEquals("S0001234", Context.getSUser());
        assertEquals("000000000310012345", Context.getSystemNumber());
        assertEquals("http://127.0.0.1:1/odata", Context.getServiceURL());
        assertEquals(java.util.logging.Level.OFF, Context.getLogLevel());
    }
}
