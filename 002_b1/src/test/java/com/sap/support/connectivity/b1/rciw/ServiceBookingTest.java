/*
 * Runs the RCIW app from its command line through Login to the Services page and checks each
 * service's tick box, port and address field. One database service excludes the other, only ticked
 * services are validated, and the valid choices reach the Summary page. The test then reloads the
 * booking list as a new run would and checks what the server stored. Helpers find services and
 * their fields by reflection and by component shape, since the panel exposes no accessors for
 * them.
 */
package com.sap.support.connectivity.b1.rciw;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static com.sap.support.connectivity.b1.WizardDriver.click;
import static com.sap.support.connectivity.b1.WizardDriver.closeMessage;
import static com.sap.support.connectivity.b1.WizardDriver.field;
import static com.sap.support.connectivity.b1.WizardDriver.onEdt;
import static com.sap.support.connectivity.b1.WizardDriver.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.WizardDriver;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.IPAddressPanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * RCIW after Login: the services shown, ticked and validated, booked on Next, and read back as a new
 * run reads them.
 */
public class ServiceBookingTest {

    /**
     * The private services field holds a container whose first child has one component per
     * service, each identified by the text of its serviceCheckBox.
     */
    private static Component service(WizardPanel booking, String name) throws Exception {
        Container services = (Container) ((Container) field(booking, "services")).getComponent(0);
        for (Component service : services.getComponents()) {
            if (name.equals(((JCheckBox) field(service, "serviceCheckBox")).getText())) {
                return service;
            }
        }
        throw new AssertionError("no service " + name);
    }

    private static JCheckBox box(Component service) throws Exception {
        return (JCheckBox) field(service, "serviceCheckBox");
    }

    private static JTextField port(Component service) throws Exception {
        // The port field is recognized as the text field with 5 columns.
        return WizardDriver.find((Container) service, JTextField.class, f -> f.getColumns() == 5);
    }

    @Test(timeout = 120000)
    public void servicesAreShownTickedValidatedAndBooked() throws Exception {
        String url = WizardDriver.standIn();
        // The command line gives the system number and prefills the terminal server and database
        // services with addresses and ports; the terminal server's port 3390 is checked below.
        WizardDialog dialog = WizardDriver.start("-app", "B1RCIW", "-url", url, "-login", "S0001234", "000000000310099999",
                "-wts", "010.001.001.001", "3390", "-hana", "010.001.001.002", "50013", "30015", "4300");
        WizardPanel login = WizardDriver.waitForPage(dialog, "Login");
        // password is a static field of the login page's class, so the Class itself is passed as
        // the owner.
        setText((JTextComponent) field(login.getClass(), "password"), "secret");
        click(button(dialog, "Next >"));
        WizardPanel booking = WizardDriver.waitForPage(dialog, "Services");

        Component wts = service(booking, "Windows Terminal Server");
        Component hana = service(booking, "SAP HANA Database");
        Component mssql = service(booking, "JDBC/ODBC Connection");
        assertTrue(box(wts).isSelected());
        assertEquals("3390", port(wts).getText());
        assertTrue(box(hana).isSelected());
        assertFalse(port(mssql).isEnabled());

        // The two database services exclude each other.
        onEdt(() -> {
            // The click runs on the event thread; ticking the JDBC/ODBC box unticks the other
            // database service and disables its port.
            box(mssql).doClick();
            return null;
        });
        assertTrue(port(mssql).isEnabled());
        assertFalse(box(hana).isSelected());
        assertFalse(port(hana).isEnabled());

        // Only ticked services are validated; the first wrong field is named.
        setText(port(mssql), "99999");
        setText(port(hana), "no port");
        click(button(dialog, "Finished"));
        String refused = closeMessage();
        assertTrue(refused, refused.contains("JDBC/ODBC Connection: Port is invalid."));
        assertFalse(refused, refused.contains("SAP HANA"));

        setText(port(mssql), "1500");
        // The editable formatted field inside the service takes its address.
        setText(WizardDriver.find((Container) mssql, javax.swing.JFormattedTextField.class, JTextComponent::isEditable), "010.001.001.003");
        click(button(dialog, "Finished"));
        WizardPanel summary = WizardDriver.waitForPage(dialog, "Summary");
        // Runs of whitespace are collapsed to single spaces so the fragment checks do not depend
        // on line breaks in the generated HTML.
        String html = onEdt(() -> WizardDriver.find(summary, javax.swing.JEditorPane.class, p -> true).getText()).replaceAll("\\s+", " ");
        assertTrue(html, html.contains("BOOKED: </b></font><font face=\"Calibri\" size=\"\" color=\"black\">JDBC/ODBC Connection"));
        assertTrue(html, html.contains("BOOKED: </b></font><font face=\"Calibri\" size=\"\" color=\"black\">Windows Terminal Server"));
        assertTrue(html, html.contains("BOOKED OUT: </b></font>SAP HANA Database"));

        // What a new run reads at Login.
        onEdt(() -> {
            // readBookingList reloads from the server into Context.getServices, one table model
            // per service; row 0 holds ticked, name, address and port in columns 0 to 3.
            B1OdataServices.readBookingList();
            return null;
        });
        // If no model carries that name, booked stays null and the first assert fails with a
        // NullPointerException.
        DefaultTableModel booked = null;
        for (DefaultTableModel model : Context.getServices()) {
            if ("JDBC/ODBC Connection".equals(model.getValueAt(0, 1))) {
                booked = model;
            }
        }
        assertEquals(Boolean.TRUE, booked.getValueAt(0, 0));
        assertEquals("010.001.001.003", booked.getValueAt(0, 2));
        assertEquals("1500", booked.getValueAt(0, 3));
    }

    @Test(timeout = 60000)
    public void aServiceAddressGoesToTheFieldOfItsKindWhichIsTheSelectedOne() throws Exception {
        String ip6 = "2001:0db8:0000:0000:0000:0000:0000:0001";
        // A full IPv6 string makes the panel select IPv6 and return the string unchanged, and the
        // first formatted field, the IPv4 one, must not receive it.
        IPAddressPanel panel = onEdt(() -> new IPAddressPanel(ip6));
        assertEquals("IPv6", panel.getSelectedIPType());
        assertEquals(ip6, panel.getIPString());
        String ip4Field = onEdt(() -> WizardDriver.find(panel, JFormattedTextField.class, f -> true).getText());
        assertFalse(ip4Field, ip4Field.equals(ip6));
    }
}
