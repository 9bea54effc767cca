package com.sap.support.connectivity.b1.rcso.util;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start-date cell editor: a click opens DatePicker, and the date picked ("dd-MM-yyyy HH:mm:ss")
 * becomes the cell's text.
 */
public class DatePickerEditor extends PickerEditor {

	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

	@Override
	protected String pick() {
		try {
			return new DatePicker(this).getPickedDate();
		} catch (ParseException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			return "";
		}
	}
}
