package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.wizard.RedGreenButton;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * The cell value is itself a RedGreenButton. It is returned as the editor component and handed
 * back as the edited value.
 */
public class RedGreenButtonEditor extends DefaultCellEditor implements ItemListener {
    
    private RedGreenButton button;

    public RedGreenButtonEditor(JCheckBox checkBox) {
        super(checkBox);
        checkBox.setFocusPainted(false);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setVerticalAlignment(SwingConstants.CENTER);
    }

    /**
     * returns the custom button to the Render
     */
    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // A null cell gets no editor component.
        if (value == null) {
            return null;
        }

        button = (RedGreenButton) value;
        // Added on every edit and removed in getCellEditorValue or cancelCellEditing, so listeners
        // do not pile up.
        button.addItemListener(this);
        button.setFocusPainted(false);
        return button;

    }

    /**
     * returns the value when the cell loses editing focus
     */
    @Override
    public final Object getCellEditorValue() {
        button.removeItemListener(this);
        return button;
    }

    /**
     * stops cell Editing to commit the value to the table
     */
    @Override
    public final boolean stopCellEditing() {
        return super.stopCellEditing();
    }

    @Override
    public final void cancelCellEditing() {
        button.removeItemListener(this);
        super.cancelCellEditing();
    }

    /**
     * fires the edit event on any item state change
     */
    public final void itemStateChanged(ItemEvent e) {
        // Any toggle ends editing at once, so one click commits the value.
        super.fireEditingStopped();
    }
}
