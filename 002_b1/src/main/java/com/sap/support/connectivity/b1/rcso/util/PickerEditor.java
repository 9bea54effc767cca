package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor that is its own editing component: a click on the cell opens a picker, and the
 * text picked becomes the cell's String value. The pickers read the cell's text from
 * currentValue.
 */
public abstract class PickerEditor extends B1Button implements TableCellEditor, ActionListener {

	Object currentValue;
	private final EventListenerList editorListeners = new EventListenerList();

	protected PickerEditor() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setHorizontalAlignment(LEFT);
		addActionListener(this);
	}

	/**
	 * Opens the picker for currentValue and returns the text picked, or "" when nothing was
	 * picked.
	 */
	protected abstract String pick();

	@Override
	public void actionPerformed(ActionEvent e) {
		String picked = pick();
		if (picked != null && !picked.isEmpty()) {
			currentValue = picked;
		}
		stopCellEditing();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		currentValue = value;
		setText(value == null ? "" : value.toString());
		return this;
	}

	@Override
	public Object getCellEditorValue() {
		return currentValue;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	@Override
	public boolean stopCellEditing() {
		fireEditing(true);
		return true;
	}

	@Override
	public void cancelCellEditing() {
		fireEditing(false);
	}

	private void fireEditing(boolean stopped) {
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener listener : editorListeners.getListeners(CellEditorListener.class)) {
			if (stopped) {
				listener.editingStopped(event);
			} else {
				listener.editingCanceled(event);
			}
		}
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		editorListeners.add(CellEditorListener.class, l);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		editorListeners.remove(CellEditorListener.class, l);
	}
}
