/*
 * Runs wizard apps as a user would, against a local OData server that standIn launches once per
 * JVM. Every read of Swing state goes through onEdt, which runs a Callable with invokeAndWait and
 * rethrows its exception on the test thread. waitFor repeats such a read every 100 ms until it
 * yields something other than null or false. Clicks are queued with invokeLater, so a modal dialog
 * they open does not block the caller. The server URL lives in a static field that standIn sets
 * and get reads, so standIn must run before get.
 */
package com.sap.support.connectivity.b1;

import com.sap.support.connectivity.b1.wizard.StartApp;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives a wizard app as a user would, against stubs/odata2/server.py started for the test JVM.
 */
public final class WizardDriver {

    /**
     * Default limit for waitFor; after 30 seconds of polling it throws AssertionError.
     */
    private static final long TIMEOUT_MS = 30000;

    /** stubs/ of the project; the tests run in target/. */
    public static final String STUBS = System.getProperty("stubs.dir", "../stubs");

    /** Where the https stand-ins keep their shared certificate and trust store. */
    public static final String TLS_DIR = new File("stand-in-tls").getAbsolutePath();

    /**
     * Null until the first standIn call and never changed after it.
     */
    private static String serviceUrl;

    static {
        // The JVM resolves names from this file (jdk.net.hosts.file): this machine's own name and
        // the fixed service names the installer uses, all on loopback.
        try {
            // The hostname comes from the Linux proc file; if it or the hosts file cannot be read
            // or written, loading this class fails with IllegalStateException.
            String self = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/proc/sys/kernel/hostname")),
                    StandardCharsets.UTF_8).trim();
            // The hosts file is overwritten on each class load; when jdk.net.hosts.file is unset,
            // it is a file named hosts in the working directory.
            java.nio.file.Files.write(java.nio.file.Paths.get(System.getProperty("jdk.net.hosts.file", "hosts")),
                    ("127.0.0.1 localhost service.vendor.example tcs.example " + self + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private WizardDriver() {
    }

    /** Starts the OData v2 stand-in once for this JVM and returns its service URL. */
    public static synchronized String standIn(String... options) throws Exception {
        // Because the method is synchronized and checks for null here, only the first call starts
        // a server; later calls return the cached URL and their options are ignored.
        if (serviceUrl == null) {
            // Makes sure java.io.tmpdir exists before the Python process starts.
            new File(System.getProperty("java.io.tmpdir")).mkdirs();
            // With --port 0 the server picks its own port, so the URL is learned from its output
            // rather than known in advance.
            List<String> command = new ArrayList<>(List.of("python3", STUBS + "/odata2/server.py", "--port", "0",
                    "--run-dir", TLS_DIR));
            command.addAll(List.of(options));
            // Discarding stderr means nothing has to drain it; the shutdown hook ends the process
            // when the JVM exits.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the server prints its first line; a closed stream yields null, which
            // String.valueOf turns into the text null and which then fails the match.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // Takes the first http or https URL in that line, up to the next whitespace.
            Matcher m = Pattern.compile("(https?://\\S+)").matcher(String.valueOf(line));
            if (!m.find()) {
                throw new IllegalStateException("stand-in did not start: " + line);
            }
            serviceUrl = m.group(1);
        }
        return serviceUrl;
    }

    /** A GET on the stand-in, as the apps send it (Basic authentication). */
    public static String get(String relative) throws Exception {
        // The relative path is appended after a slash, and the fixed credentials test:test are
        // sent as Basic authentication.
        HttpURLConnection c = (HttpURLConnection) new URL(serviceUrl + "/" + relative).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("test:test".getBytes()));
        c.setRequestProperty("Accept", "application/json");
        // For status 400 and above the error stream is read, so the caller gets the response body
        // instead of an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the app through StartApp, as its command line would, and waits for its window. */
    public static WizardDialog start(String... args) throws Exception {
        // Without arguments nothing is launched, and the method only waits for a wizard window
        // that is already opening.
        if (args.length > 0) {
            StartApp.main(args);
        }
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof WizardDialog && w.isShowing()) {
                    return (WizardDialog) w;
                }
            }
            return null;
        });
    }

    public static <T> T waitFor(Callable<T> found) throws Exception {
        return waitFor(found, TIMEOUT_MS);
    }

    public static <T> T waitFor(Callable<T> found, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(found);
            // Boolean results act as conditions: FALSE keeps polling just like null, so waitFor(()
            // -> !x) returns TRUE once x turns false.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Must be called from a thread other than the event thread, because invokeAndWait throws an
     * Error when called on it.
     */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // Only Exceptions are captured and rethrown as they are; an Error raised by the
                // call reaches the caller wrapped in InvocationTargetException from invokeAndWait.
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Clicks later on the event thread, so a modal dialog the click opens does not block the test. */
    public static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    public static AbstractButton button(Container root, String text) throws Exception {
        // Polls until a showing button with exactly this text is found by a depth-first search
        // from root.
        return waitFor(() -> find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    public static WizardPanel page(WizardDialog dialog) throws Exception {
        // The current page is the component that the content pane's BorderLayout holds in CENTER.
        return onEdt(() -> (WizardPanel) ((BorderLayout) dialog.getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.CENTER));
    }

    /** Waits until the wizard shows the page with that name. */
    public static WizardPanel waitForPage(WizardDialog dialog, String name) throws Exception {
        return waitFor(() -> {
            WizardPanel page = (WizardPanel) ((BorderLayout) dialog.getContentPane().getLayout())
                    .getLayoutComponent(BorderLayout.CENTER);
            // Pages are matched by their component name, so a page with no name never matches.
            return page != null && name.equals(page.getName()) ? page : null;
        });
    }

    /** Waits for a message dialog, returns its text and closes it with its button. */
    public static String closeMessage() throws Exception {
        // Takes the first showing JDialog in Window.getWindows order, so the test should have only
        // one open.
        JDialog dialog = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        String text = onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            collectText(dialog, sb);
            return sb.toString();
        });
        // The close button is the first showing button with non-empty text, which skips icon-only
        // buttons.
        AbstractButton close = onEdt(() -> find(dialog, AbstractButton.class,
                b -> b.isShowing() && b.getText() != null && !b.getText().isEmpty()));
        click(close);
        // Waiting until the dialog is hidden keeps a later closeMessage or waitFor from finding it
        // again.
        waitFor(() -> !dialog.isShowing());
        return text;
    }

    public static void setText(JTextComponent field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    public static Object field(Object owner, String name) throws Exception {
        // When owner is a Class, a static field is read (f.get with null); otherwise the search
        // walks up the superclasses until one declares the name.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (type != null) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static <T extends Component> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
        // Pre-order, depth-first: a matching container is returned before its children are
        // searched, and null means nothing matched.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(Container root, StringBuilder sb) {
        for (Component c : root.getComponents()) {
            // Each text component and label adds one line; text components are still recursed
            // into, because every Swing component is a Container.
            if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('\n');
            } else if (c instanceof javax.swing.JLabel) {
                sb.append(((javax.swing.JLabel) c).getText()).append('\n');
            }
            if (c instanceof Container) {
                collectText((Container) c, sb);
            }
        }
    }
}
