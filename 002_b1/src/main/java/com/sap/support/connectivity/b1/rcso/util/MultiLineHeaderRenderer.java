/*
 * Renders each header name as centred HTML with one line per "\n" part.
 */
package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table header whose names are split into lines at "\n".
 */
public class MultiLineHeaderRenderer extends JLabel implements TableCellRenderer {

	public MultiLineHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text = value == null ? "" : value.toString();
		StringBuilder html = new StringBuilder("<html><center>");
		for (String line : text.split("\n")) {
			// "&" is escaped before "<" so the "&lt;" just added is not escaped again;
			// "Start\nDate" becomes "<html><center>Start<br>Date<br></center></html>".
			html.append(line.replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
		}
		setText(html.append("</center></html>").toString());
		// Font and background follow the table's own header, so this label matches it.
		setFont(table.getTableHeader().getFont());
		setBackground(table.getTableHeader().getBackground());
		return this;
	}
}
