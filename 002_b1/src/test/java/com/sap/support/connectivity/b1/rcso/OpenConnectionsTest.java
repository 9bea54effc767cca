/*
 * Runs the RCSO app for a system whose bookings and earlier windows are first written to the local
 * server by plain GET calls. The test opens the database service's window with a duration picked
 * in the DurationPicker, checks that missing fields are refused, and tests the router link. It
 * writes the window on Finished and reloads both lists as a new run would. Further tests cover the
 * router password field's eight-character limit and the date picker's Cancel and month-step
 * behaviour. Dialogs that may be modal are opened with queued clicks or on a separate thread, so
 * the test thread stays free to operate them.
 */
package com.sap.support.connectivity.b1.rcso;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static com.sap.support.connectivity.b1.WizardDriver.click;
import static com.sap.support.connectivity.b1.WizardDriver.closeMessage;
import static com.sap.support.connectivity.b1.WizardDriver.field;
import static com.sap.support.connectivity.b1.WizardDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.WizardDriver;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.rcso.util.DatePicker;
import com.sap.support.connectivity.b1.rcso.util.DatePickerEditor;
import com.sap.support.connectivity.b1.rcso.util.DurationPicker;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.RedGreenButton;
import com.sap.support.connectivity.b1.wizard.SingleLight;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * RCSO after Login: the booked services' windows, opened with a picked duration, validated,
 * written on Finished, the link tested, and read back as a new run reads them.
 */
public class OpenConnectionsTest {

    /**
     * Shared by the server calls and the -login argument, so the bookings made here are the ones
     * the app reads.
     */
    private static final String SYSNR = "000000000310077777";

    private static void book(String service) throws Exception {
        // Booked='X' with zero ports marks the given service as booked for SYSNR before the app
        // starts.
        WizardDriver.get("ServiceUpdateSet(Sysnr='" + SYSNR + "',Service='" + service + "',Booked='X',Port1=0,Port2=0,Port3=0,Port4=0,Http='')");
    }

    /**
     * Polls until a showing window of the given class exists and returns the first one found.
     */
    private static <T extends Window> T showing(Class<T> type) throws Exception {
        return WizardDriver.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }

    /**
     * The editor in column 5 is a button that opens the DurationPicker, and the chosen text lands
     * in column 6; the click is queued so that a modal picker does not block this thread.
     */
    private static String pickDuration(B1ServiceOpenerTable table, int row, int days, int hours, int minutes) throws Exception {
        AbstractButton editor = onEdt(() -> {
            table.editCellAt(row, 5);
            return (AbstractButton) table.getEditorComponent();
        });
        click(editor);
        DurationPicker picker = showing(DurationPicker.class);
        onEdt(() -> {
            ((JSpinner) field(picker, "days")).setValue(days);
            ((JSpinner) field(picker, "hours")).setValue(hours);
            ((JSpinner) field(picker, "minutes")).setValue(minutes);
            return null;
        });
        click(button(picker, "OK"));
        // Waits until editing has stopped, then returns the text; 1, 2 and 30 give Days: 1 Hours:
        // 2 Minutes: 30.
        return WizardDriver.waitFor(() -> table.isEditing() ? null : (String) table.getModel().getValueAt(row, 6));
    }

    @Test(timeout = 120000)
    public void windowsAreOpenedValidatedWrittenAndTested() throws Exception {
        String url = WizardDriver.standIn();
        book("039");
        book("590");
        // An earlier window of the terminal server that has ended.
        WizardDriver.get("ServiceOpenSet(Sysnr='" + SYSNR + "',Service='590',Vondatum='20200101000000',Bisdatum='20200101010000',"
                + "Serviceuser='olduser',Servicepw='oldpw',Routerpw='')");

        WizardDialog dialog = WizardDriver.start("-app", "B1RCSO", "-url", url, "-login", "S0001234", SYSNR);
        WizardPanel login = WizardDriver.waitForPage(dialog, "Login");
        WizardDriver.setText((JTextComponent) field(login.getClass(), "password"), "secret");
        click(button(dialog, "Next >"));
        WizardDriver.waitForPage(dialog, "Services");

        // serviceTable is a static field of OpenConnections, so the class itself is passed as the
        // owner.
        B1ServiceOpenerTable table = (B1ServiceOpenerTable) field(OpenConnections.class, "serviceTable");
        TableModel model = table.getModel();
        assertEquals(2, model.getRowCount());
        assertEquals("JDBC/ODBC Connection", model.getValueAt(0, 1));
        assertEquals("Windows Terminal Server", model.getValueAt(1, 1));
        assertFalse(((RedGreenButton) model.getValueAt(1, 0)).isSelected());
        assertEquals("olduser", model.getValueAt(1, 2));
        assertEquals(Context.EMPTYDURATIONSTRING, model.getValueAt(1, 6));

        // Open the database connection without a duration, user or password: refused.
        onEdt(() -> {
            // editCellAt makes the row's RedGreenButton the editor, and clicking it selects the
            // button held in the model.
            table.editCellAt(0, 0);
            ((RedGreenButton) table.getEditorComponent()).doClick();
            return null;
        });
        assertTrue(((RedGreenButton) model.getValueAt(0, 0)).isSelected());
        click(button(dialog, "Finished"));
        String refused = closeMessage();
        assertTrue(refused, refused.contains("Duration for service JDBC/ODBC Connection is missing."));
        assertTrue(refused, refused.contains("User or Password for service JDBC/ODBC Connection is missing."));

        assertEquals("Days: 1 Hours: 2 Minutes: 30", pickDuration(table, 0, 1, 2, 30));
        onEdt(() -> {
            table.setValueAt("dbuser", 0, 2);
            table.setValueAt("dbpass", 0, 3);
            return null;
        });

        // Sets the router entry on the server under the router name Context holds, so that Test
        // Connection is reported as successful.
        WizardDriver.get("SetSaprouterSet(Sysnr='" + SYSNR + "',Routername='" + Context.getRouterName() + "',Password='')");
        click(button(dialog, "Test Connection"));
        assertTrue(closeMessage().contains("SAP server successfully connected to your SAProuter"));
        // The light is checked on a newly made SingleLight, so the test relies on isGreen
        // reporting the connection result rather than per-instance state.
        assertTrue(new SingleLight().isGreen());

        click(button(dialog, "Finished"));
        WizardPanel summary = WizardDriver.waitForPage(dialog, "Summary");
        String html = onEdt(() -> WizardDriver.find(summary, javax.swing.JEditorPane.class, p -> true).getText()).replaceAll("\\s+", " ");
        assertTrue(html, html.contains("OPEN: </b></font><font face=\"Calibri\" size=\"\" color=\"black\">JDBC/ODBC Connection starting "));
        assertTrue(html, html.contains("for a duration of Days: 1 Hours: 2 Minutes: 30"));
        assertTrue(html, html.contains("CLOSED: </b></font>Windows Terminal Server"));

        // What a new run reads at Login.
        onEdt(() -> {
            // Bookings are read before open windows, as at Login; getOpenServices then holds the
            // window written on Finished.
            B1OdataServices.readBookingList();
            B1OdataServices.readOpenConList();
            return null;
        });
        TableModel again = Context.getOpenServices();
        assertTrue(((RedGreenButton) again.getValueAt(0, 0)).isSelected());
        assertEquals("dbuser", again.getValueAt(0, 2));
        assertEquals("Days: 1 Hours: 2 Minutes: 30", again.getValueAt(0, 6));
    }

    @Test(timeout = 60000)
    public void aRouterPasswordCanBeReplacedByAnotherOfUpToEightCharacters() throws Exception {
        // The field keeps at most eight characters: setting vwxyz123 replaces abcde, and a
        // nine-character text is refused rather than cut, leaving vwxyz123.
        String[] kept = onEdt(() -> {
            JPasswordField field = WizardDriver.find(new B1SAProuterPasswordPanel(), JPasswordField.class, f -> true);
            field.setText("abcde");
            field.setText("vwxyz123");
            String replaced = String.valueOf(field.getPassword());
            field.setText("123456789");
            return new String[] {replaced, String.valueOf(field.getPassword())};
        });
        assertEquals("vwxyz123", kept[0]);
        assertEquals("vwxyz123", kept[1]);
    }

    /** Opens the date picker on a start date, presses the given buttons and returns the date picked. */
    private static String pickDate(String start, String... buttons) throws Exception {
        DatePickerEditor editor = onEdt(() -> new DatePickerEditor());
        // Primes the editor with the start date as the cell value of row 0, column 4, with no
        // table.
        editor.getTableCellEditorComponent(null, start, true, 0, 4);
        String[] picked = new String[1];
        // Constructing the picker and reading its date do not return until it closes, so they run
        // on their own thread while this one clicks its buttons.
        Thread open = new Thread(() -> {
            try {
                picked[0] = new DatePicker(editor).getPickedDate();
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        });
        open.start();
        DatePicker picker = showing(DatePicker.class);
        for (String text : buttons) {
            click(button(picker, text));
        }
        // If that thread has not finished after 30 seconds, the result returned is null.
        open.join(30000);
        return picked[0];
    }

    @Test(timeout = 60000)
    public void cancelKeepsTheStartDateAndAShorterMonthEndsAtItsLastDay() throws Exception {
        assertEquals("31-01-2030 10:20:30", pickDate("31-01-2030 10:20:30", "Cancel"));
        // Pressing > moves one month, so 31 January becomes 28 February 2030, the last day of that
        // month, with the time kept.
        assertEquals("28-02-2030 10:20:30", pickDate("31-01-2030 10:20:30", ">", "OK"));
    }
}
