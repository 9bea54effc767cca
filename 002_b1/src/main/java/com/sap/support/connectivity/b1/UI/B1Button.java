package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button in the wizard's look: its colour, border and font come from Context.
 */
public class B1Button extends JButton {

	public B1Button() {
		super();
		setLook();
	}

	public B1Button(String text) {
		super(text);
		setLook();
	}

	public B1Button(Icon icon) {
		super(icon);
		setLook();
	}

	private void setLook() {
		setBackground(Context.BUTTONCOLOR);
		setBorder(Context.BUTTONBORDER);
		setFont(Context.B1FontLarge);
		setFocusPainted(false);
	}
}
