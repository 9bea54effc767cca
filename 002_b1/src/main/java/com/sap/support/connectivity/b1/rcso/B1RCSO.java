package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Wizard dialog for the RCSO application; the panels are shown in the order given in
 * applyWizardPanels.
 */
public class B1RCSO extends WizardDialog {

	private static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Initialize application..
	 *
	 * @param args
	 *            Parameters on applications startup command line.
	 */
	public B1RCSO(final String[] args) {
		super(args, "RCSO");
	}

	/**
	 * Start point for the application. Start with an event-dispatching thread
	 * and showing B1RCSO on it. Implement the EventQueue run method.
	 *
	 * @param args
	 *            Parameters on applications startup command line.
	 */
	public static void main(final String[] args) {
		// Swing components must be built on the event-dispatching thread, so the dialog is created
		// there and not on the main thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					new B1RCSO(args);
				} catch (final Exception e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane
							.showMessageDialog(
									null,
									"Application start failed with error message: \n"
											+ e.getMessage()
											+ "\n\nThe application will be closed now. "
											+ "\nPlease feel free to contact your Business One SAP Partner or SAP support.",
									"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	/**
	 * Initialize the Wizard panels.
	 *
	 * @throws UnsupportedEncodingException
	 */
	@Override
	protected void applyWizardPanels()
			throws UnsupportedEncodingException {
		// Order matters: LoginRCSO fills the following panel only if it is an OpenConnections, and
		// OpenConnections casts its next panel to MessagePanel.
		final WizardPanel[] wp = new WizardPanel[] { new LoginRCSO(),
				new OpenConnections(), new MessagePanel() };
		addPanels(wp);
	}
}
