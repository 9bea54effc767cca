/*
 * Drives the SIW wizard from login to the connection test. It runs against an OData endpoint over
 * TLS from WizardDriver and a certificate service started as a python3 process. Order matters: the
 * service is started, quoted program names are linked and backend records are seeded with
 * WizardDriver.get before the dialog starts. The test then logs in, is refused on an address
 * another system holds, goes back and logs in with a free address. After that it verifies, waits
 * for the download, runs the install command list and finally tests the connection from Summary.
 */
package com.sap.support.connectivity.b1.siw;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static com.sap.support.connectivity.b1.WizardDriver.click;
import static com.sap.support.connectivity.b1.WizardDriver.closeMessage;
import static com.sap.support.connectivity.b1.WizardDriver.field;
import static com.sap.support.connectivity.b1.WizardDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.WizardDriver;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFormattedTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * SIW on the stand-ins: Login with the public address and router password, Verify refusing an
 * address another system holds and then checking and downloading everything, Install unpacking and
 * running the command list, and the Summary's connection test.
 */
public class InstallationTest {

    /**
     * The same value goes into the seeded records and the -login argument, so the backend finds
     * the booked service for this system.
     */
    private static final String SYSNR = "000000000310055555";

    private static void startCertificateService() throws Exception {
        // Stderr is discarded so the child cannot block on a full pipe, and the shutdown hook
        // destroys it when the JVM exits.
        Process process = new ProcessBuilder("python3", WizardDriver.STUBS + "/certservice/server.py", "--port", "443",
                "--run-dir", WizardDriver.TLS_DIR).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Blocks until the service prints its first line. If the process has ended, the null line
        // becomes "null" through String.valueOf, and that text is the failing assertion's message.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertTrue(String.valueOf(line), String.valueOf(line).contains("listening"));
    }

    /** Java on Linux reads a quoted program path literally: link those names to the stand-in that unquotes them. */
    private static void linkQuotedPrograms() throws Exception {
        // A relative path named by a single double-quote character is linked to the root, so a
        // program path that starts with a quote resolves from /.
        Path root = Paths.get("\"");
        if (!Files.isSymbolicLink(root)) {
            Files.createSymbolicLink(root, Paths.get("/"));
        }
        Path folder = Paths.get(Context.SAPROUTERPATH);
        Files.createDirectories(folder);
        // The trailing quote stays part of these file names. Any old link is deleted first because
        // createSymbolicLink throws when the name already exists.
        for (String program : new String[] {"SAPCAR.EXE\"", "sapgenpse\""}) {
            Files.deleteIfExists(folder.resolve(program));
            Files.createSymbolicLink(folder.resolve(program), Paths.get(WizardDriver.STUBS, "windows", "quoted-program").toAbsolutePath());
        }
    }

    /**
     * Types the address into the first editable formatted field of ipAddressPanel and presses
     * Next. It returns once Pre-Install shows, so callers can go straight to Verify.
     */
    private static WizardPanel login(WizardDialog dialog, String ip) throws Exception {
        WizardPanel login = WizardDriver.waitForPage(dialog, "Login");
        Object ipPanel = field(login, "ipAddressPanel");
        WizardDriver.setText(WizardDriver.find((java.awt.Container) ipPanel, JFormattedTextField.class, JTextComponent::isEditable), ip);
        click(button(dialog, "Next >"));
        return WizardDriver.waitForPage(dialog, "Pre-Install");
    }

    @Test(timeout = 300000)
    public void verifyDownloadInstallAndTestTheLink() throws Exception {
        String url = WizardDriver.standIn("--tls");
        startCertificateService();
        linkQuotedPrograms();
        // The system has a booked service with its address (RCIW's part), and another system
        // holds the address tried first.
        WizardDriver.get("ServiceUpdateSet(Sysnr='" + SYSNR + "',Service='039',Booked='X',Port1=1433,Port2=0,Port3=0,Port4=0,Http='')");
        WizardDriver.get("SystemDataHostIPSet(Sysnr='" + SYSNR + "',Hostname='B1MSSQL',Ipaddress='010.000.000.005')");
        // This address, booked under another system number, is the first one tried at login, which
        // makes the first Verify fail.
        WizardDriver.get("CheckEXTIPSet(Sysnr='000000000310000001',Routername='B1000310000001',Extip='203.000.113.007')");

        WizardDialog dialog = WizardDriver.start("-app", "B1SIW", "-url", url, "-login", "S0001234", SYSNR);
        WizardPanel loginPage = WizardDriver.waitForPage(dialog, "Login");
        // The login password and the router password must both be set before the first login.
        WizardDriver.setText((JTextComponent) field(loginPage.getClass(), "password"), "secret");
        B1SAProuterPasswordPanel routerPassword = (B1SAProuterPasswordPanel) field(loginPage.getClass(), "sapRouterPWPanel");
        // The router password panel is a live Swing component, so it is changed on the event
        // thread through onEdt.
        onEdt(() -> {
            routerPassword.setSapRouterPW("routerpw1");
            return null;
        });

        login(dialog, "203.000.113.007");
        click(button(dialog, "Verify"));
        String refused = closeMessage();
        assertTrue(refused, refused.contains("is already in use by another customer"));
        // Back is only enabled once the refusal has been handled, so the test waits for it before
        // clicking.
        javax.swing.AbstractButton back = button(dialog, "< Back");
        WizardDriver.waitFor(back::isEnabled);
        click(back);

        // No seeded record holds this address, so Verify goes on to check and download. Install is
        // enabled only at the end, which may take up to 120 seconds.
        login(dialog, "203.000.113.010");
        click(button(dialog, "Verify"));
        javax.swing.AbstractButton install = WizardDriver.waitFor(() -> WizardDriver.find(dialog, javax.swing.AbstractButton.class,
                b -> "Install".equals(b.getText()) && b.isEnabled()), 120000);

        click(install);
        WizardDriver.waitForPage(dialog, "Install");
        javax.swing.AbstractButton finished = button(dialog, "Finished");
        // Each command of the list takes a second or two: the app polls its output.
        WizardDriver.waitFor(finished::isEnabled, 180000);
        // Files the install leaves in the router folder. The service state file must read RUNNING
        // once the command list has run.
        assertTrue(new File(Context.SAPROUTERPATH, "saprouttab").exists());
        assertTrue(new File(Context.SAPROUTERPATH, "sapgenpse").exists());
        assertTrue(new File(Context.SAPROUTERPATH, "cred_v2").exists());
        assertEquals("RUNNING", new String(Files.readAllBytes(Paths.get(Context.SAPROUTERPATH, ".service-SAPRouter"))).trim());

        click(finished);
        WizardDriver.waitForPage(dialog, "Summary");
        click(button(dialog, "Test Connection"));
        assertTrue(closeMessage().contains("SAP server successfully connected to your SAProuter"));
        // A new SingleLight has to report green after a successful test.
        assertTrue(new SingleLight().isGreen());
    }
}
