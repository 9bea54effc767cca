package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.Login;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * The Login-Panel of the RCSO, the first step. It reads booked services and
 * open services.
 *
 */

public final class LoginRCSO extends Login {

	/** A {@link Logger} object. */
	static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Creates a new instance of this class.
	 *
	 * @throws UnsupportedEncodingException
	 */
	public LoginRCSO() throws UnsupportedEncodingException {
		super();
	}

	/**
	 * First it tries to log in. Secondly it reads the list of booked services,
	 * and after this, the list of open services. Add the services to the next
	 * panel to continue the action.
	 */
	@Override
	protected final boolean doNext() {
		// Login itself must succeed first. Otherwise nothing is read and the wizard stays on this
		// step.
		if (!super.doNext()) {
			return false;
		}

		try {
			// Booked services are read before open services. A failure in either shows a cancel
			// dialog and returns false, so the next panel is never filled.
			B1OdataServices.readBookingList();
			LOGGER.log(Level.INFO, "Read booked Service list");
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
			.showCancelDialog(
					this,
					"Reading the list of booked services failed. \n\n\nThe application will be closed now. "
							+ "\nPlease feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			B1OdataServices.readOpenConList();
			LOGGER.log(Level.INFO, "Read open services");
		} catch (IOException | ODataException | ParseException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
			.showCancelDialog(
					this,
					"Reading the list of open services failed. \n\n\nThe application will be closed now. "
							+ "\nPlease feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
			return false; 
		} 
		// add all elements contained in the model to the openServiceTable panel
		if (getNextPanel() instanceof OpenConnections) {
			((OpenConnections) getNextPanel()).addServices();
		}
		// The table is filled only when the next panel is an OpenConnections. Any other panel
		// still lets the wizard move on.
		LOGGER.log(Level.INFO, "Opened services and secure area retrieved.");
		setCursorDefault();
		return true;
	}
}
