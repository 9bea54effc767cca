package com.sap.support.connectivity.b1;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.wizard.StartApp;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import org.junit.Test;

public class StartAppTest {

    @Test(timeout = 120000)
    public void helpShowsTheUsageThenTheAppOpensOnItsLoginPage() throws Exception {
        StartApp.main(new String[] {"-app", "B1RCSO", "-help", "-url", WizardDriver.standIn()});
        String usage = WizardDriver.closeMessage();
        assertTrue(usage, usage.contains("[-login username systemnumber]"));

        WizardDialog dialog = WizardDriver.start();
        WizardDriver.waitForPage(dialog, "Login");
        assertTrue(button(dialog, "Next >").isEnabled());
        assertFalse(button(dialog, "Finished").isEnabled());
        assertTrue(button(dialog, "Cancel").isEnabled());
    }
}
