package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a password cell masked, whether it holds a String or a char[].
 */
public class PasswordFieldTableCellRenderer extends JPasswordField implements TableCellRenderer {

	public PasswordFieldTableCellRenderer() {
		setBorder(null);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setText(value instanceof char[] ? new String((char[]) value) : value == null ? "" : value.toString());
		return this;
	}
}
