/*
 * Runs the RCIW wizard: main builds the dialog on the Swing event thread, and any failure during
 * construction is logged and reported in an error dialog. readParameters walks the command-line
 * tokens and passes each recognised flag, with its fixed number of values, to Context. Login flags
 * go to setBaseParameters and service flags go to setRCIWParameters. applyWizardPanels supplies
 * three panels in the order login, service booking, message. The later panels rely on that order
 * when they cast their next panel.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class B1RCIW extends WizardDialog {
	
	// Static Logger to this Class
	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	/**
	 * Constructor
	 * 
	 * @param args start arguments
	 */
	public B1RCIW(String[] args) {
		// Any exception thrown while constructing the dialog propagates to the Runnable in main,
		// which logs it and shows the start-failure dialog.
		super(args, "RCIW");
	}
	
	/**
	 * Starts the Application in the Graphics EventQueue (Thread)
	 * 
	 * @param args Command Line Arguments
	 */
	public static void main(final String[] args) {
		// Construction is queued on the AWT event dispatch thread, where Swing components belong,
		// so main itself returns at once.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					new B1RCIW(args);
				} catch (Exception e) {
					// The stack trace is logged only at FINEST and stays hidden unless that level
					// is enabled; the user sees only the generic message below.
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showMessageDialog(null, "Starting of application failed.  \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.", "Start Application Failed", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
	
	/** 
	 * Adds the Wizard Panels to the Dialog  
	 * 
	 * @throws UnsupportedEncodingException
	 * */
	@Override
	protected final void applyWizardPanels() throws UnsupportedEncodingException {		
		// Keep this order: LoginRCIW.doNext casts its next panel to ServiceBooking, and
		// ServiceBooking.doNext casts its next panel to MessagePanel.
		WizardPanel[] wp = 
		{ 
			   new LoginRCIW() //Topic: Login and Read Basic Information
			 , new ServiceBooking() //Topic 2: Service Booking & Shared Service Information
			 , new MessagePanel() // An Information Message
		};
		addPanels(wp);
	}

	/**
	 * @param args Command Line Parameters 
	 *                      In case an argument should contain space on the command line please embrace the argument with quotes like for instance "ab c" to show both values as part of the argument.
	 */	
	@Override
	protected void readParameters(String[] args) throws IllegalArgumentException, UnsupportedEncodingException {
		// i always points at the next unread token, and each branch advances it past the values
		// its flag takes.
		int i = 0;
		try {
			while (i < args.length) {
				final String arg = args[i++];
				if (arg.equals("-login")) {
					// Java evaluates arguments left to right, so the values reach Context in
					// command-line order; for example, "-login u 01" passes ("-login", "u", "01")
					// and leaves i at 3.
					Context.setBaseParameters(arg, args[i++], args[i++]);
				} else if (arg.equals("-app")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-log")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-proxy")) {
					Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
				} else if (arg.equals("-url")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-keystore")) {
					Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
				} else if (arg.equals("-help")) {
					// Help only shows the usage text; parsing carries on with the remaining
					// tokens.
					B1OptionPane.showMessageDialog(null, "[-app appname]\n[-help]\n[-log level]\n[-login username systemnumber]\n[-keystore path key password certificatePath]\n[-url odataserviceurl]\n[-proxy host port user password]\n[-mssqlx]\n[-hanax]\n[-httpx]\n[-wdgx]\n[-wtsx]\n[-wtsnlax]\n[-gtax]\n[[-mssql ipaddress port] OR [-hana ipaddress sapstartsrvport jdbcport xengineport]]\n[-http httpserviceurl]\n[-gta]\n[-wts ipaddress port]\n[-wtsnla ipaddress port]\n[-wdg ipaddress defaultport x86onx64port]", "Information", JOptionPane.INFORMATION_MESSAGE);
				} else if (arg.equals("-gta")) {
					Context.setRCIWParameters(arg, "");
				} else if (arg.equals("-mssql")) {					
					Context.setRCIWParameters(arg, args[i++], args[i++]);
				} else if (arg.equals("-hana")) {
					Context.setRCIWParameters(arg, args[i++], args[i++], args[i++], args[i++]);
				} else if (arg.equals("-http")) {
					Context.setRCIWParameters(arg, args[i++]);
				} else if (arg.equals("-wdg")) {
					Context.setRCIWParameters(arg, args[i++], args[i++], args[i++]);					
				} else if (arg.equals("-wtsnla")) {
					Context.setRCIWParameters(arg, args[i++], args[i++]);
				} else if (arg.equals("-wts")) {					
					Context.setRCIWParameters(arg, args[i++], args[i++]);
				} else if (arg.equals("-mssqlx") || arg.equals("-hanax") || arg.equals("-wtsx") || arg.equals("-wdgx") || arg.equals("-httpx") 
						|| arg.equals("-gtax") || arg.equals("-gta") || arg.equals("-wtsnlax")) {
					// These switch flags take no value, so an empty string is passed in its place.
					Context.setRCIWParameters(arg, "");	
				} else if (arg.startsWith("-")) {
					B1OptionPane.showMessageDialog(null, "Parameter: '" + arg + "' is unknown! \n\nPossible Parameters are: \n\n"+"[-app appname]\n[-help]\n[-log level]\n[-login username systemnumber]\n[-keystore path key password certificatePath]\n[-url odataserviceurl]\n[-proxy host port user password]\n[-mssqlx]\n[-hanax]\n[-httpx]\n[-wdgx]\n[-wtsx]\n[-wtsnlax]\n[-gtax]\n[[-mssql ipaddress port] OR [-hana ipaddress sapstartsrvport jdbcport xengineport]]\n[-http httpserviceurl]\n[-gta]\n[-wts ipaddress port]\n[-wtsnla ipaddress port]\n[-wdg ipaddress defaultport x86onx64port]", "Information", JOptionPane.INFORMATION_MESSAGE);
					throw new IllegalArgumentException("Unknown Command Line Parameter");
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A flag given too few values overruns the array and ends up here. The error is shown
			// but not rethrown, so flags parsed before it stay applied and startup continues.
			B1OptionPane.showMessageDialog(null, "Failed to read start arguments.","Error", JOptionPane.ERROR_MESSAGE);
		}		
	}
	
}
