/*
 * Exercises the start options that Context accepts (login, url, log level, proxy and service
 * options) and the readParameters of dialog classes. Context keeps these values statically, so
 * tests put the proxy values back at the end or in finally to keep later tests unaffected. A
 * refused option shows a message, so it runs on a worker thread while WizardDriver.closeMessage
 * dismisses the message and join waits for the thread.
 */
package com.sap.support.connectivity.b1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.WizardDriver;
import com.sap.support.connectivity.b1.siw.B1SIW;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void baseOptionsSetLoginUrlAndLogLevel() throws Exception {
        // The spaces around the system number are trimmed, as the assertion shows.
        Context.setBaseParameters("-login", "S0001234", " 000000000310012345 ");
        Context.setBaseParameters("-url", "http://127.0.0.1:1/odata");
        Context.setBaseParameters("-log", "OFF");

        assertEquals("S0001234", Context.getSUser());
        assertEquals("000000000310012345", Context.getSystemNumber());
        assertEquals("http://127.0.0.1:1/odata", Context.getServiceURL());
        assertEquals(java.util.logging.Level.OFF, Context.getLogLevel());
    }

    @Test(timeout = 60000)
    public void proxyOptionTakesPortsFrom0To65535Only() throws Exception {
        // 65535 is accepted as the top of the range.
        Context.setBaseParameters("-proxy", "127.0.0.1", "65535");
        assertEquals("65535", Context.getProxyPort());

        // The refusal shows a message dialog, which may wait for its button.
        Thread option = new Thread(() -> {
            try {
                // 99999 is above 65535 and gets refused.
                Context.setBaseParameters("-proxy", "127.0.0.1", "99999");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        });
        option.start();
        assertTrue(WizardDriver.closeMessage().contains("Port number is out of range"));
        option.join();
    }

    /** Runs an app's readParameters on an instance that no constructor has built. */
    private static void readParameters(Class<? extends WizardDialog> app, String... args) throws Exception {
        // allocateInstance creates the object without running any constructor, so no dialog window
        // is built. This works only while readParameters needs no field that a constructor sets.
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object dialog = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(app);
        Method read = app.getDeclaredMethod("readParameters", String[].class);
        read.setAccessible(true);
        // The cast to Object passes args as the one varargs value instead of spreading it as the
        // argument list.
        read.invoke(dialog, (Object) args);
    }

    @Test(timeout = 60000)
    public void proxyOptionTakesUserAndPasswordAndAFlagWithoutValueIsReported() throws Exception {
        try {
            // This proxy form takes host, port, user and password.
            readParameters(WizardDialog.class, "-proxy", "127.0.0.1", "3128", "puser", "ppass");
            assertEquals("puser", Context.getProxyUser());
            assertEquals("ppass", String.valueOf(Context.getProxyPassword()));

            // The same proxy form in B1SIW, followed by more flags. Its values replace those read
            // just before: port 3129 and user suser.
            readParameters(B1SIW.class, "-proxy", "127.0.0.1", "3129", "suser", "spass", "-wts", "010.000.000.007", "3390", "-gtax");
            assertEquals("3129", Context.getProxyPort());
            assertEquals("suser", Context.getProxyUser());

            Thread option = new Thread(() -> {
                try {
                    // -log with no value after it makes reading fail with this message.
                    readParameters(WizardDialog.class, "-log");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            option.start();
            assertTrue(WizardDriver.closeMessage().contains("Failed to read start arguments."));
            option.join();
        } finally {
            // Puts the shared proxy values back even when an assertion fails.
            Context.setProxy("", "00000");
            Context.setProxyUser("");
            Context.setProxyPassword(new char[0]);
        }
    }

    @Test(timeout = 60000)
    public void aRefusedProxyPortKeepsTheLastOneAndLogAllLogsCommands() throws Exception {
        // 8080 is stored first, so the refused "abc" can be shown to leave it in place.
        Context.setBaseParameters("-proxy", "127.0.0.1", "8080");
        Thread option = new Thread(() -> {
            try {
                Context.setBaseParameters("-proxy", "127.0.0.1", "abc");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        });
        option.start();
        WizardDriver.closeMessage();
        option.join();
        assertEquals("8080", Context.getProxyPort());
        Context.setProxy("", "00000");

        // Level ALL turns on command logging, and OFF then resets the level for other tests.
        Context.setBaseParameters("-log", "ALL");
        assertTrue(Context.isLogCMD());
        Context.setBaseParameters("-log", "OFF");
    }

    /**
     * Builds a one-row table: column 0 is the unticked box, column 1 the name, and the given
     * values follow from column 2. Cells not given stay null.
     */
    private static DefaultTableModel service(String name, Object... row) {
        Object[] header = {"", "Service", "IP Address", "Port", "Port 2", "Port 3"};
        Object[] data = new Object[header.length];
        data[0] = false;
        data[1] = name;
        System.arraycopy(row, 0, data, 2, row.length);
        return new DefaultTableModel(new Object[][] {data}, header);
    }

    @Test
    public void serviceOptionsTickDeselectAndFillTheServices() {
        DefaultTableModel mssql = service("JDBC/ODBC Connection", "", "1433");
        DefaultTableModel hana = service("SAP HANA Database", "", "", "", "");
        DefaultTableModel wts = service("Windows Terminal Server", "", "3389");
        DefaultTableModel http = service("HTTP Connect - URLAccess", "");
        // WTS is ticked beforehand so that -wtsx can be seen clearing it.
        wts.setValueAt(true, 0, 0);
        Context.setServices(Arrays.asList(mssql, hana, wts, http));

        // The options are only stored here. applyCMDServiceParameters writes them into the tables.
        Context.setRCIWParameters("-mssql", "010.000.000.005", "1500");
        Context.setRCIWParameters("-hana", "010.000.000.006", "1", "2", "3");
        // -wtsx clears the tick but keeps the port 3389 that was already there.
        Context.setRCIWParameters("-wtsx", "");
        Context.setRCIWParameters("-http", "https://host.example/b1");
        Context.applyCMDServiceParameters();

        assertEquals(true, mssql.getValueAt(0, 0));
        assertEquals("010.000.000.005", mssql.getValueAt(0, 2));
        assertEquals("1500", mssql.getValueAt(0, 3));
        // The first database option wins; the other is left as it was.
        assertEquals(false, hana.getValueAt(0, 0));
        assertEquals("", hana.getValueAt(0, 2));
        assertEquals(false, wts.getValueAt(0, 0));
        assertEquals("3389", wts.getValueAt(0, 3));
        assertEquals(true, http.getValueAt(0, 0));
        assertEquals("https://host.example/b1", http.getValueAt(0, 2));
    }
}
