/*
 * Renders each Boolean cell with one reused, centred check box.
 */
package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	public CheckBoxTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Null and any non-Boolean value show as unchecked.
		setSelected(Boolean.TRUE.equals(value));
		return this;
	}
}
