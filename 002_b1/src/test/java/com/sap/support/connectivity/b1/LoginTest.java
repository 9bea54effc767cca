package com.sap.support.connectivity.b1;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static com.sap.support.connectivity.b1.WizardDriver.click;
import static com.sap.support.connectivity.b1.WizardDriver.closeMessage;
import static com.sap.support.connectivity.b1.WizardDriver.field;
import static com.sap.support.connectivity.b1.WizardDriver.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * RCIW through StartApp: the window with its pages and navigator, Login refusing and passing,
 * and the log uploaded when the window closes.
 */
public class LoginTest {

    @Test(timeout = 120000)
    public void loginRefusesEmptyFieldsThenPassesAndClosingUploadsTheLog() throws Exception {
        String url = WizardDriver.standIn("--sendlog", "INFO");
        WizardDialog dialog = WizardDriver.start("-app", "B1RCIW", "-url", url);

        WizardPanel login = WizardDriver.waitForPage(dialog, "Login");
        assertTrue(button(dialog, "Next >").isEnabled());
        assertTrue(!button(dialog, "< Back").isEnabled());

        click(button(dialog, "Next >"));
        String refused = closeMessage();
        assertTrue(refused, refused.contains("S-User is missing"));
        assertTrue(refused, refused.contains("System Number is missing"));
        assertEquals("Login", WizardDriver.page(dialog).getName());

        setText((JTextField) field(login, "sUser"), "S0001234");
        setText((JTextField) field(login.getClass(), "password"), "secret");
        setText((JTextField) field(login, "systemNumber"), "000000000310012345");
        click(button(dialog, "Next >"));
        WizardDriver.waitForPage(dialog, "Services");

        WizardDriver.onEdt(() -> {
            dialog.dispose();
            return null;
        });
        String log = WizardDriver.waitFor(() -> {
            String answer = WizardDriver.get("LogupdateSet(Sysnr='000000000310012345',Tool='RCIW')");
            return answer.contains("\"Log\"") ? answer : null;
        });
        assertTrue(log, log.contains("Application closed"));
    }
}
