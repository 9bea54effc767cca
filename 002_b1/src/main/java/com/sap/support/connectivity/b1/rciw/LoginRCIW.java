/*
 * Extends the shared login step so that, after a successful login, it loads system data and the
 * list of booked services through B1OdataServices. It then applies the command-line service
 * settings and builds the service list on the following ServiceBooking panel. Returning false from
 * doNext keeps the wizard from advancing past this step.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.Login;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.olingo.odata2.api.exception.ODataException;

@SuppressWarnings("serial")
public final class LoginRCIW extends Login {
	
	static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	public LoginRCIW() throws UnsupportedEncodingException {
		super();
	}

	@Override
	protected final boolean doNext() {
		// The inherited login must succeed before any OData read is attempted.
		if (!super.doNext()){ return false; }
		
		try {
			// System data is read before the booking list. Each read has its own handler, so the
			// dialog names the step that failed.
			B1OdataServices.readSystemData();
			LOGGER.log(Level.INFO, "Read System Data");
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showCancelDialog(this, "Reading system data failed. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The command-line service parameters are applied only after this read succeeds, and the
		// services panel is built only after that.
		try {
			B1OdataServices.readBookingList();
			LOGGER.log(Level.INFO, "Read booked services");
		} catch (IOException | ODataException e1) {
			LOGGER.log(Level.FINEST, e1.getMessage(), e1);
			B1OptionPane.showCancelDialog(this, "Reading the list of booked services failed. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		//Apply the service parameters given on the command line
		Context.applyCMDServiceParameters();

		//Adding new Panel on the fly
		try {
			((ServiceBooking) getNextPanel()).addServices();
		} catch (ParseException e) {
			// The ParseException comes from addServices while it builds the service list; the
			// dialog presents its message as an invalid port number.
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showMessageDialog(null, new StringBuilder("Invalid Port Number: \n").append(e.getMessage()).toString(),"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The default cursor is restored only on the success path; every failure above returns
		// before reaching this line.
		setCursorDefault();
		
		return true;
	}

}
