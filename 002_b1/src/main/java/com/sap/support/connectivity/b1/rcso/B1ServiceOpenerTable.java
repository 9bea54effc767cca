package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.rcso.util.CheckBoxTableCellRenderer;
import com.sap.support.connectivity.b1.rcso.util.DatePickerEditor;
import com.sap.support.connectivity.b1.rcso.util.DurationEditor;
import com.sap.support.connectivity.b1.rcso.util.MultiLineHeaderRenderer;
import com.sap.support.connectivity.b1.rcso.util.PasswordFieldTableCellRenderer;
import com.sap.support.connectivity.b1.rcso.util.PickerTableCellRenderer;
import com.sap.support.connectivity.b1.rcso.util.RedGreenButtonEditor;
import com.sap.support.connectivity.b1.rcso.util.RedGreenButtonRenderer;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.RedGreenButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A {@link JTable} for storing and displaying service instances.
 *
 */
public class B1ServiceOpenerTable extends JTable {

	/** A {@link Logger} object. */
	private static final Logger LOGGER = Logger.getLogger("global");

	/** Create a new instance of this class. */
	public B1ServiceOpenerTable() {
		this(Context.getOpenServices());
	}

	/**
	 * Apply a specific {@link TableCellEditor} to a specific column.
	 *
	 * @param column
	 *            The column which gets the {@link TableCellEditor}.
	 * @param cellEditor
	 *            The {@link TableCellEditor} which should be applied to a
	 *            column.
	 */
	private final void setColumnEditor(final int column,
	        final TableCellEditor cellEditor) {
		getColumnModel().getColumn(column).setCellEditor(cellEditor);
	}

	/**
	 * Apply a specific {@link TableCellRenderer} to a specific column.
	 *
	 * @param column
	 *            The column which gets the {@link TableCellRenderer}.
	 * @param cellRenderer
	 *            The {@link TableCellRenderer} which should be applied to a
	 *            column.
	 */
	private final void setColumnRenderer(final int column,
	        final TableCellRenderer cellRenderer) {
		getColumnModel().getColumn(column).setCellRenderer(cellRenderer);
	}

	/**
	 * Apply a specific {@link TableCellEditor} as well as a
	 * {@link TableCellRenderer} to a specific column.
	 *
	 * @param column
	 *            The column which gets the specific settings.
	 * @param cellEditor
	 *            The {@link TableCellEditor} which should be applied to a
	 *            column.
	 * @param cellRenderer
	 *            The {@link TableCellRenderer} which should be applied to a
	 *            column.
	 */
	private final void setColumn(final int column,
	        final TableCellEditor cellEditor,
	        final TableCellRenderer cellRenderer) {
		setColumnEditor(column, cellEditor);
		setColumnRenderer(column, cellRenderer);
	}

	/** Initialize attributes for this table. */
	private final void init() {
		// Column indices in this method are model positions: 0 open toggle, 1 service name, 2
		// user, 3 password, 4 SAProuter password, 5 start date, 6 duration. Editors are set before
		// column 4 is removed, because after removal the view indices of 5 and 6 move down by one.
		setShowGrid(true);
		// set custom MultiLineHeaderRenderer for all columns
		final Enumeration<TableColumn> e = getColumnModel().getColumns();
		while (e.hasMoreElements()) {
			e.nextElement().setHeaderRenderer(new MultiLineHeaderRenderer());
		}

		// This flag decides the cell type in column 0: RedGreenButton when set, Boolean otherwise.
		// isCellEditable, prepareRenderer and validateFields cast by the same flag.
		if (Context.isRgButton()) {
			// redgreen button
			setColumn(0, new RedGreenButtonEditor(new JCheckBox()),
			        new RedGreenButtonRenderer());
		} else {
			// if RedGreenFlag is not set use old CheckBox
			final JCheckBox jb = new JCheckBox();
			jb.setHorizontalAlignment(SwingConstants.CENTER);
			jb.setVerticalAlignment(SwingConstants.CENTER);
			jb.setBorder(BorderFactory.createCompoundBorder(
			        BorderFactory.createLineBorder(getGridColor(), 2),
			        BorderFactory.createEmptyBorder(0, 3, 0, 3)));
			setColumn(0, new DefaultCellEditor(jb),
			        new CheckBoxTableCellRenderer());
		}
		getColumnModel().getColumn(0).setMaxWidth(25);

		setColumn(2, new DefaultCellEditor(new JTextField()),
		        new DefaultTableCellRenderer());
		setColumn(3, new DefaultCellEditor(new JPasswordField()),
		        new PasswordFieldTableCellRenderer());
		setColumn(4, new DefaultCellEditor(new JPasswordField()),
		        new PasswordFieldTableCellRenderer());

		setColumn(5, new DatePickerEditor(), new PickerTableCellRenderer());
		setColumn(6, new DurationEditor(), new PickerTableCellRenderer());

		// remove selection mode, so clicking on text cells does not select them
		setCellSelectionEnabled(false);
		setColumnSelectionAllowed(false);

		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(false);

		setDragEnabled(false);
		setIntercellSpacing(new Dimension(1, 1));
		setBorder(BorderFactory.createLineBorder(getGridColor()));
		// Without a row sorter, view rows equal model rows, so validateFields and adjustPW can
		// read the model by the same row index. Editing starts on a single click.
		setRowSorter(null);
		((DefaultCellEditor) this.getDefaultEditor(Object.class))
		        .setClickCountToStart(1);
		setAutoCreateRowSorter(false);

		setFirstEditableCell();

		setRowHeight(25);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Stops a running edit when the table loses focus, so the typed value does not stay in the
		// editor.
		putClientProperty("terminateEditOnFocusLost", true);

		// hide the SAProuter password column
		removeColumn(getColumnModel().getColumn(4));
	}

	/**
	 * Create a new instance, set the specific, given {@link DefaultTableModel}
	 * to it and initialize the attributes.
	 *
	 * @param tm
	 *            A {@link DefaultTableModel}.
	 */
	public B1ServiceOpenerTable(final DefaultTableModel tm) {
		super(tm);
		LOGGER.log(Level.FINE, "B1ServiceOpenerTable B1ServiceOpenerTable()");
		init();
	}

	/**
	 * Set the editor to the first editable cell in the table after
	 * initialization, data change, or user interaction.
	 */
	public final void setFirstEditableCell() {
		// Scans column by column, so an editable cell in the leftmost column beats a cell further
		// right in row 0. Stops at the first cell where editCellAt succeeds. If no cell is
		// editable, nothing gets focus.
		LOGGER.log(Level.FINE,
		        "B1ServiceOpenerTable setFirstEditableCell()");
		boolean found = false;
		final int columnCount = getColumnCount();
		final int rowCount = getRowCount();
		for (int i = 0; i < columnCount && !found; i++) {
			for (int j = 0; j < rowCount && !found; j++) {
				if (isCellEditable(j, i) && editCellAt(j, i)) {
					getEditorComponent().requestFocusInWindow();
					found = true;
				}
			}
		}
	}

	/**
	 * {@inheritDoc} <br>
	 * Refresh the display along with all sub elements.
	 */
	@Override
	public final void tableChanged(final TableModelEvent e) {
		LOGGER.log(Level.FINE, "B1ServiceOpenerTable tableChanged()");
		// Repaints everything because a toggle in column 0 changes the enabled look of every cell
		// in that row, not only the updated cell.
		super.tableChanged(e);
		repaint();
	}

	/**
	 * {@inheritDoc} <br>
	 * Only if the selected cell is editable, update the selection and edit the
	 * selected cell.
	 */
	@Override
	public final void changeSelection(final int row, final int column,
	        final boolean toggle, final boolean extend) {
		LOGGER.log(Level.FINE, "B1ServiceOpenerTable changeSelection()");
		// Selecting a non-editable cell is ignored entirely, so the selection never lands there.
		// An editable cell goes into editing at once.
		if (isCellEditable(row, column)) {
			super.changeSelection(row, column, toggle, extend);
			editCellAt(row, column);
		}
	}

	/**
	 * {@inheritDoc} <br>
	 * Only if the service of the selected row will be opened only then is the
	 * selected cell in this row editable.
	 */
	@Override
	public final boolean isCellEditable(final int row, final int column) {
		LOGGER.log(Level.FINE, "B1ServiceOpenerTable isCellEditable()");
		// In a row whose toggle is off, only columns 0 and 1 pass this check, and column 1 is
		// rejected below, so just the toggle stays editable.
		if (Context.isRgButton()) {
			// not write into disabled row
			if (getValueAt(row, 0) instanceof RedGreenButton
			        && !((RedGreenButton) getValueAt(row, 0)).isSelected()
			        && column > 1) {
				return false;
			}
		} else {
			// if RedGreenFlag is not set use old CheckBox

			// not write into disabled row
			if (!(boolean) getValueAt(row, 0) && column > 1) {
				return false;
			}
		}
		// Column Service and empty cells are not editable
		if (column == 1 || getValueAt(row, column) == null) {
			return false;
		}
		// Start date column is read-only if configured so
		if (Context.isReadOnlyStartDateTime() && column == 4) {
			// Column 4 here is a view index. Once the SAProuter password column is hidden it is
			// the start date, model column 5.
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc} <br>
	 * Change the component's settings depending on if the row is editable or
	 * not and if it is the column containing service name(s).
	 */
	@Override
	public final Component prepareRenderer(final TableCellRenderer renderer,
	        final int row, final int column) {
		// The cast requires every renderer used here to return a JComponent.
		final JComponent jc = (JComponent) super.prepareRenderer(renderer, row,
		        column);
		jc.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		if (Context.isRgButton()) {
			if (getValueAt(row, 0) instanceof RedGreenButton) {
				final RedGreenButton t = ((RedGreenButton) getValueAt(row, 0));
				// Cells right of the service name are drawn disabled in rows that are switched
				// off, matching isCellEditable.
				jc.setEnabled(t.isSelected() || column <= 1);
			}
		} else {
			// if RedGreenFlag is not set use old CheckBox
			if (column > 1) {
				jc.setEnabled((boolean) getValueAt(row, 0));
			}
		}

		if (getValueAt(row, column) == null) {
			// Align the service name(s) in a row
			if (getColumnName(column).equals("Service")) {
				jc.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			} else if (getColumnName(column).equals("User\nService")) {
				jc.setBackground(Color.WHITE);
			}
		}

		// Cell width
		final TableColumn tableColumn = getColumnModel().getColumn(column);

		// Preferred width only grows, never shrinks, and with AUTO_RESIZE_OFF it is the shown
		// width. Example: content 80 px, spacing 1, current 60 gives 81.
		tableColumn.setPreferredWidth(Math.max(jc.getPreferredSize().width
		        + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
		return jc;
	}

	/**
	 * Verify if all required data is set.
	 *
	 * @return String containing error messages.
	 */
	public final String validateFields() {
		// Starting an edit elsewhere stops the current one first, so a value still in an editor
		// reaches the model before it is checked. Indices below are model columns. The result is
		// empty when nothing is missing, and each problem adds a line starting with "\n".
		setFirstEditableCell();
		String fieldInformation = "";
		final TableModel tm = getModel();
		for (int i = 0; i < tm.getRowCount(); i++) {
			// A duration counts as missing only when it matches "Days: 0 Hours: 0 Minutes: 0"
			// exactly, ignoring case.
			if (Context.isRgButton()) {
				// redgreenbutton checked and duration is zero
				if (((RedGreenButton) tm.getValueAt(i, 0)).isSelected()
				        && ((String) tm.getValueAt(i, 6))
				                .equalsIgnoreCase("Days: 0 Hours: 0 Minutes: 0")) {
					fieldInformation += "\nDuration for service "
					        + (String) tm.getValueAt(i, 1) + " is missing.";
				}
			} else {
				// if RedGreenFlag is not set use old CheckBox
				// checkbox checked and duration is zero
				if ((Boolean) tm.getValueAt(i, 0)
				        && ((String) tm.getValueAt(i, 6))
				                .equalsIgnoreCase("Days: 0 Hours: 0 Minutes: 0")) {
					fieldInformation += "\nDuration for service "
					        + (String) tm.getValueAt(i, 1) + " is missing.";
				}
			}
		}
		if (Context.isUserPwRequired()) {
			for (int i = 0; i < tm.getRowCount(); i++) {
				// Rows for "GoToAssist Full Control" need no user or password. equals is called on
				// column 1, so the service name must not be null.
				if (!tm.getValueAt(i, 1).equals("GoToAssist Full Control")) {
					if (Context.isRgButton()) {
						// redgreenbutton checked and user or password empty
						if (((RedGreenButton) tm.getValueAt(i, 0)).isSelected()
						        && (((String) tm.getValueAt(i, 2)).isEmpty() || ((String) tm
						                .getValueAt(i, 3)).isEmpty())) {
							fieldInformation += "\nUser or Password for service "
							        + (String) tm.getValueAt(i, 1) + " is missing.";
						}
					} else {
						// if RedGreenFlag is not set use old CheckBox
						// checkbox checked and user or password empty
						if ((Boolean) tm.getValueAt(i, 0)
						        && (((String) tm.getValueAt(i, 2)).isEmpty() || ((String) tm
						                .getValueAt(i, 3)).isEmpty())) {
							fieldInformation += "\nUser or Password for service "
							        + (String) tm.getValueAt(i, 1) + " is missing.";
						}
					}
				}
			}
			return fieldInformation;
		} else {
			return fieldInformation;
		}
	}

	/**
	 * Change the SAProuter password to the password set for this connection.
	 *
	 * @param pw
	 *            The SAProuter password for this connection.
	 */
	public final void adjustPW(final char[] pw) {
		// Moving the editor commits a pending edit first. Every row, switched on or not, then gets
		// the same array reference in model column 4.
		setFirstEditableCell();
		final TableModel tm = getModel();
		int i = 0;
		// loop over all rows -> rowcount
		for (i = 0; i < tm.getRowCount(); i++) {
			// stop at the first selected row with a SAProuter password
			if ((Context.isRgButton() ? ((RedGreenButton) tm.getValueAt(i, 0)).isSelected()
			        : (Boolean) tm.getValueAt(i, 0))
			        && !((String) tm.getValueAt(i, 4)).isEmpty()) {
				break;
			}
		}
		for (i = 0; i < tm.getRowCount(); i++) {
			tm.setValueAt(pw, i, 4);
		}
	}
}
