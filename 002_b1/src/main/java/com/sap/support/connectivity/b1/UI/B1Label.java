/*
 * JLabel whose text is left-aligned by default; the no-argument form starts with empty text.
 */
package com.sap.support.connectivity.b1.UI;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class B1Label extends JLabel {

	public B1Label(String text) {
		super(text, SwingConstants.LEFT);
	}

	public B1Label() {
		this("");
	}

	public B1Label(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

}
