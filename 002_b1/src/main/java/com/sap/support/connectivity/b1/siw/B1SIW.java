/*
 * Starts a Swing wizard dialog from the command line, parses the startup options, and supplies the
 * five pages the wizard shows. main builds the dialog on the event dispatch thread, and the
 * constructor hands the arguments and the "SIW" label to WizardDialog. The two overridden hooks,
 * readParameters and applyWizardPanels, fill in the option values and the page list. Option values
 * are passed to Context's static setters rather than stored in this class, so other pages can read
 * them through Context.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class B1SIW extends WizardDialog {
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /**
     * Set Variables, Generate UI
     *
     * @param args
     */
    public B1SIW(final String[] args) {
        // The log line below runs only after the superclass constructor has returned without
        // throwing.
        super(args, "SIW");
        LOGGER.log(Level.INFO, "Helper files created");
    }


    public static void main(final String[] args) {

        // Construction, including option parsing and page creation, runs on the Swing event
        // dispatch thread rather than the main thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown while constructing the dialog ends here. It is logged
                    // at FINEST, which the default java.util.logging setup does not publish, and
                    // then a generic error dialog is shown.
                    new B1SIW(args);
                } catch (final Exception e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane.showMessageDialog(
                            null,
                            "Starting the application failed \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                            "Error", JOptionPane.ERROR_MESSAGE);

                }
            }
        });
    }

    /**
     * Set content of the window
     *
     * @throws UnsupportedEncodingException
     */
    @Override
    protected void applyWizardPanels() throws UnsupportedEncodingException {
        // The array index fixes the order in which the pages are passed to addPanels, from
        // LoginSIW at 0 to SuccessScreen at 4; a larger array would leave null slots.
        final WizardPanel[] pagedPanel = new WizardPanel[5];
        pagedPanel[0] = new LoginSIW();
        pagedPanel[1] = new PreInstallMessage();
        pagedPanel[2] = new PreInstallScreen();
        pagedPanel[3] = new InstallScreen();
        pagedPanel[4] = new SuccessScreen();
        // Push panels to window
        addPanels(pagedPanel);
    }

    /**
     * Manage parameters during startUp
     *
     * @param args
     * @throws UnsupportedEncodingException
     */
    @Override
    protected void readParameters(final String[] args) throws IllegalArgumentException, UnsupportedEncodingException {
        // Each option reads its values with args[i++], so i always points past the values already
        // consumed. "-login" reads two values, "-proxy" and "-keystore" read four, and the service
        // options read as many as the usage text lists.
        String arg = null;
        // The loop test and every value read share i, and Java evaluates the args[i++] arguments
        // left to right. So "-login u 42" passes "u" then "42" and leaves i at 3.
        int i = 0;

        try {
            // The label lets each branch jump straight to the next token. The -help branch has no
            // continue, but it reaches the end of the loop body, which has the same effect.
            with_i: while (i < args.length) {
                arg = args[i++];

                // login
                if (arg.equals("-login")) {
                    // set values
                    Context.setBaseParameters(arg, args[i++], args[i++]);
                    continue with_i;
                } else if (arg.equals("-app")) {
                    // application directory
                    Context.setBaseParameters(arg, args[i++]);
                    continue with_i;
                } else if (arg.equals("-log")) {
                    Context.setBaseParameters(arg, args[i++]);
                    continue with_i;
                } else if (arg.equals("-proxy")) {
                    Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
                    continue with_i;
                } else if (arg.equals("-url")) {
                    Context.setBaseParameters(arg, args[i++]);
                    continue with_i;
                } else if (arg.equals("-keystore")) {
                    Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
                    continue with_i;
                } else if (arg.equals("-help")) {
                    final String helpString = "[-app appname]\n[-help]\n[-log level]\n[-login username systemnumber]\n[-keystore path key password certificatePath]\n[-url odataserviceurl]\n[-proxy host port user password]"
                            + "\n[-mssqlx]\n[-hanax]\n[-httpx]\n[-wdgx]\n[-wtsx]\n[-wtsnlax]\n[-gtax]\n[[-mssql ipaddress port] OR [-hana ipaddress sapstartsrvport jdbcport xengineport]]\n[-http httpserviceurl]\n[-gta]\n[-wts ipaddress port]\n[-wtsnla ipaddress port]\n[-wdg ipaddress defaultport x86onx64port]";
                    B1OptionPane.showMessageDialog(null, helpString, "Information", JOptionPane.INFORMATION_MESSAGE);
                } else if (arg.equals("-mssql") || arg.equals("-wts") || arg.equals("-wtsnla")) {
                    Context.setRCIWParameters(arg, args[i++], args[i++]);
                    continue with_i;
                } else if (arg.equals("-hana")) {
                    Context.setRCIWParameters(arg, args[i++], args[i++], args[i++], args[i++]);
                    continue with_i;
                } else if (arg.equals("-http")) {
                    Context.setRCIWParameters(arg, args[i++]);
                    continue with_i;
                } else if (arg.equals("-wdg")) {
                    Context.setRCIWParameters(arg, args[i++], args[i++], args[i++]);
                    continue with_i;
                } else if (arg.equals("-mssqlx") || arg.equals("-hanax") || arg.equals("-wtsx") || arg.equals("-wdgx")
                        || arg.equals("-httpx") || arg.equals("-gtax") || arg.equals("-gta") || arg.equals("-wtsnlax")) {
                    // These flag options consume no further arguments; each is recorded with a
                    // single empty value.
                    Context.setRCIWParameters(arg, "");
                    continue with_i;
                } else if (arg.equals("-save")) {
                    // temp files
                    Context.setSaveIt(true);
                    continue with_i;
                } else if (arg.startsWith("-")) {
                    // wrong parameter does not exist
                    B1OptionPane.showMessageDialog(null, "Parameter: '" + arg
                            + "' is UNKNOWN! \n\nPossible Parameters are: \n\n"
                            + "[-app appname]\n[-help]\n[-log level]\n[-login username systemnumber]\n[-keystore path key password certificatePath]\n[-url odataserviceurl]\n[-proxy host port user password]"
                            + "\n[-mssqlx]\n[-hanax]\n[-httpx]\n[-wdgx]\n[-wtsx]\n[-wtsnlax]\n[-gtax]\n[[-mssql ipaddress port] OR [-hana ipaddress sapstartsrvport jdbcport xengineport]]\n[-http httpserviceurl]\n[-gta]\n[-wts ipaddress port]\n[-wtsnla ipaddress port]\n[-wdg ipaddress defaultport x86onx64port]",
                            "Information", JOptionPane.INFORMATION_MESSAGE);
                    // A token starting with "-" that matches no option lists the options and then
                    // aborts parsing. The handler below does not catch this exception, so it
                    // reaches the caller. A token without a leading "-" that matches nothing is
                    // skipped silently.
                    throw new IllegalArgumentException("Unknown Command Line Parameter");
                }
            }
        } catch (final ArrayIndexOutOfBoundsException e) {
            // Reached when a value-taking option runs past the end of the array. For example,
            // "-proxy host 8080" fails on its third value, so that option's setter is never
            // called. Parsing stops with a dialog and no exception leaves the method, and setters
            // already called for earlier options are not undone.
            B1OptionPane.showMessageDialog(null, "Failed to read start arguments", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
