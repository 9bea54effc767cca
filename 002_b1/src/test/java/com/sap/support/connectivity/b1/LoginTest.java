/*
 * Starts the RCIW wizard through WizardDriver against a local server, then checks that Login
 * refuses empty fields, passes with filled ones to Services, and that closing the window uploads a
 * log. It also calls the private B1OdataServices.execute against a one-shot local socket to read
 * which headers are sent when proxy credentials are set.
 */
package com.sap.support.connectivity.b1;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static com.sap.support.connectivity.b1.WizardDriver.click;
import static com.sap.support.connectivity.b1.WizardDriver.closeMessage;
import static com.sap.support.connectivity.b1.WizardDriver.field;
import static com.sap.support.connectivity.b1.WizardDriver.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * RCIW through StartApp: the window with its pages and navigator, Login refusing and passing,
 * and the log uploaded when the window closes.
 */
public class LoginTest {

    @Test(timeout = 120000)
    public void loginRefusesEmptyFieldsThenPassesAndClosingUploadsTheLog() throws Exception {
        // The server is started with the options "--sendlog" "INFO", and its URL is given to the
        // wizard through -url.
        String url = WizardDriver.standIn("--sendlog", "INFO");
        WizardDialog dialog = WizardDriver.start("-app", "B1RCIW", "-url", url);

        WizardPanel login = WizardDriver.waitForPage(dialog, "Login");
        assertTrue(button(dialog, "Next >").isEnabled());
        // On the first page Next is enabled and Back is not.
        assertTrue(!button(dialog, "< Back").isEnabled());

        click(button(dialog, "Next >"));
        // The refusal message must name both missing fields, and the wizard must stay on Login.
        String refused = closeMessage();
        assertTrue(refused, refused.contains("S-User is missing"));
        assertTrue(refused, refused.contains("System Number is missing"));
        assertEquals("Login", WizardDriver.page(dialog).getName());

        // An S-User, a password and an 18-digit system number are filled in; then Next reaches
        // Services.
        setText((JTextField) field(login, "sUser"), "S0001234");
        setText((JTextField) field(login.getClass(), "password"), "secret");
        setText((JTextField) field(login, "systemNumber"), "000000000310012345");
        click(button(dialog, "Next >"));
        WizardDriver.waitForPage(dialog, "Services");

        // The dialog is disposed on the Swing event thread, which leads to the log upload.
        WizardDriver.onEdt(() -> {
            dialog.dispose();
            return null;
        });
        // Polls the log set for this system number and the RCIW tool until the answer holds a Log
        // property, then checks the log records the application closing.
        String log = WizardDriver.waitFor(() -> {
            String answer = WizardDriver.get("LogupdateSet(Sysnr='000000000310012345',Tool='RCIW')");
            return answer.contains("\"Log\"") ? answer : null;
        });
        assertTrue(log, log.contains("Application closed"));

        // Proxy credentials stay off a request that uses no proxy.
        Context.setProxyUser("puser");
        Context.setProxyPassword("ppass".toCharArray());
        try (ServerSocket service = new ServerSocket(0)) {
            // The private static execute(url, content type, method) is called by reflection on its
            // own thread, because it blocks until this test's socket answers.
            Method execute = B1OdataServices.class.getDeclaredMethod("execute", String.class, String.class, String.class);
            execute.setAccessible(true);
            Thread request = new Thread(() -> {
                try {
                    execute.invoke(null, "http://127.0.0.1:" + service.getLocalPort() + "/odata/VersionSet", "application/json", "GET");
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            request.start();
            StringBuilder headers = new StringBuilder();
            try (Socket client = service.accept()) {
                // Request headers are read as ISO-8859-1 lines up to the blank line that ends
                // them.
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    headers.append(line).append('\n');
                }
                // A 200 answer with the two-byte body {} and its Content-Length lets execute
                // return, so join below ends.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.ISO_8859_1));
            }
            request.join();
            // Basic credentials go to the server while no Proxy-Authorization header is sent.
            assertTrue(headers.toString(), headers.toString().contains("Authorization: Basic"));
            assertTrue(headers.toString(), !headers.toString().contains("Proxy-Authorization"));
        } finally {
            // Reset in finally so the proxy user and password set above do not carry over into
            // later tests that share Context.
            Context.setProxyUser("");
            Context.setProxyPassword(new char[0]);
        }
    }
}
