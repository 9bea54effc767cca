package com.sap.support.connectivity.b1.rcso.util;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a start-date or duration cell's text; a click on the cell opens its picker.
 */
public class PickerTableCellRenderer extends DefaultTableCellRenderer {

	public PickerTableCellRenderer() {
		setToolTipText("Click to pick a value");
	}
}
