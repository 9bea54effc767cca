/*
 * Runs the Python OData server script from the stubs folder as a child process, once per test JVM,
 * and gives tests its port, connection data for a chosen service-root path, and fresh credentials.
 * port() must run before any HTTPS call, since it also points the JVM trust store at the server's
 * certificate.
 */
package com.dalrilio.atina;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts stubs/odata4/server.py once for the test JVM on a free port and makes the JVM trust its
 * certificate.
 */
public final class StandInServer {

    /**
     * Zero until the server has started, then the port it reported.
     */
    private static int port;

    private StandInServer() {
    }

    public static synchronized int port() throws Exception {
        if (port == 0) {
            File script = new File("../stubs/odata4/server.py");
            // With --port 0 the server picks a free port and reports it on its first output line;
            // stderr is discarded so unread output cannot block the child.
            Process process = new ProcessBuilder("python3", script.getPath(), "--port", "0", "--page-size", "2",
                    "--run-dir", new File("target/odata4-stand-in").getAbsolutePath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // The hook stops the child when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // A line such as "localhost:40123/odata truststore=/tmp/t.jks" yields port 40123 and
            // that path; if the process ends silently, line is null, String.valueOf makes it
            // "null", and the failed match throws below.
            Matcher m = Pattern.compile("localhost:(\\d+)/\\S* truststore=(\\S+)").matcher(String.valueOf(line));
            if (!m.find()) {
                throw new IllegalStateException("stand-in did not start: " + line);
            }
            // Set before any TLS connection so the JVM trusts the server's certificate.
            System.setProperty("javax.net.ssl.trustStore", m.group(2));
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            port = Integer.parseInt(m.group(1));
        }
        return port;
    }

    public static ODATAConnectionData connection(String path) throws Exception {
        ODATAConnectionData data = new ODATAConnectionData();
        data.setProtocol("https");
        data.setServer("localhost");
        data.setPort(port());
        data.setPath(path);
        return data;
    }

    /** A company of its own for each caller, so each gets a fresh metadata cache folder. */
    public static ODATACredentialData newCompany() {
        ODATACredentialData credential = new ODATACredentialData();
        // Eight hex characters of a random UUID, for example TEST_1a2b3c4d.
        credential.setCompany("TEST_" + UUID.randomUUID().toString().substring(0, 8));
        credential.setUser("manager");
        credential.setPassword("secret");
        return credential;
    }
}
