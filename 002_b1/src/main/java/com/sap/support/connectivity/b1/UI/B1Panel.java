/*
 * JPanel with a white background, the base for this UI's panels.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.Color;

import javax.swing.JPanel;

public class B1Panel extends JPanel {

	public B1Panel(){
		setBackground(Color.WHITE);
	}
}
