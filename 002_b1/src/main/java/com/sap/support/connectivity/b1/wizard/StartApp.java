/*
 * Entry point that runs on the Swing event thread. It reads the -app argument into Context, then
 * constructs whichever of B1RCSO, B1RCIW or B1SIW matches that name, ignoring case.
 * readAppParameter must run first because the name checks read Context.getAppname(). Any exception
 * during startup is logged at FINEST and reported in an error dialog. A name that matches none of
 * the three starts nothing and logs nothing.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.rciw.B1RCIW;
import com.sap.support.connectivity.b1.rcso.B1RCSO;
import com.sap.support.connectivity.b1.siw.B1SIW;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class StartApp extends WizardDialog {

    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);


    public StartApp(final String[] args, final String appFrameHandler) {
        super(args, appFrameHandler);
    }


    public static void main(final String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    readAppParameter(args); // Read app name
                    // The three names differ, so at most one of these separate if branches runs.
                    if (Context.getAppname().equalsIgnoreCase("B1RCSO")) {
                        new B1RCSO(args);
                        LOGGER.log(Level.INFO, "B1RCSO Application started");
                    }
                    if (Context.getAppname().equalsIgnoreCase("B1RCIW")) {
                        new B1RCIW(args);
                        LOGGER.log(Level.INFO, "B1RCIW Application started");
                    }
                    if (Context.getAppname().equalsIgnoreCase("B1SIW")) {
                        new B1SIW(args);
                        LOGGER.log(Level.INFO, "B1SIW Application started");
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane.showMessageDialog(null,
                            "Starting of application failed: \n" + "\n\n" + "The application will be closed now. \n" +
                                    "Please feel free to contact your Business One SAP Partner or SAP support.", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }


    /**
     * Gets parameter values from command line
     */
    protected static void readAppParameter(final String[] args)
            throws IllegalArgumentException,
                   UnsupportedEncodingException {
        String arg;
        int i = 0;
        // Only leading options are read, and a flag other than -app consumes just its own slot, so
        // its value ends the loop. For example, with {"-debug","1","-app","B1SIW"} the loop stops
        // at "1" and never reads -app.
        while ((i < args.length) && args[i].startsWith("-")) {
            try {
                arg = args[i++];
                if (arg.equals("-app")) {
                    // If -app is the last argument, i++ still moves i past the end before the
                    // index check throws. The catch then shows the dialog and the loop ends; for
                    // example, {"-app"} leaves i at 2.
                    Context.setBaseParameters(arg, args[i++]);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                B1OptionPane.showMessageDialog(null, "Failed to read start arguments", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
