package com.sap.support.connectivity.b1.util;

/**
 * Checks a wizard page's input before Next moves on.
 */
public interface InputValidator {

	/**
	 * @return "1" when the input is valid, otherwise the message shown to the user
	 */
	String validate();
}
