/*
 * JTabbedPane that passes its tab placement argument unchanged to the superclass.
 */
package com.sap.support.connectivity.b1.UI;

import javax.swing.JTabbedPane;

public class B1TabbedPane extends JTabbedPane {

	public B1TabbedPane(int top) {
		super(top);
	}

}
