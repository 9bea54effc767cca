package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The cell value is itself a RedGreenButton (see RedGreenButtonEditor), and is shown as it is.
 */
public class RedGreenButtonRenderer implements TableCellRenderer {

	private final DefaultTableCellRenderer empty = new DefaultTableCellRenderer();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		return value instanceof Component ? (Component) value
				: empty.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
	}
}
