package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1ConnectionButtonPanel;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.RedGreenButton;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Wizard step listing the services to open together with the SAProuter password. The table and the
 * password panel are static, so the static getters and the validator use whatever the latest
 * instance created.
 */
public class OpenConnections extends WizardPanel {
	/** A {@link Logger} object. */
	static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * Handles the list of available services which can be opened and the time
	 * to open them.
	 * @see JScrollPane
	 */
	private final class ScrollPane extends JScrollPane {

		/** Create a new instance of this class. */
		public ScrollPane() {
			// set B1-specific ScrollBarUI for the service table
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			serviceTable = new B1ServiceOpenerTable();
			setViewportView(serviceTable);
			setViewportBorder(null);
			getVerticalScrollBar().setUI(new B1ScrollBarUI());
			getHorizontalScrollBar().setUI(new B1ScrollBarUI());
		}
	}

	/**
	 * Display the {@link ScrollPane} with all service connections.
	 */
	private final class OpenServicePanel extends B1Panel {

		private class ConnectionSuccessMessage extends
		SwingWorker<Integer, Integer> {

			@Override
			protected Integer doInBackground() throws Exception {
				B1OptionPane.showMessageDialog(null,
						"SAP server successfully connected to your SAProuter\n",
						"Information", JOptionPane.INFORMATION_MESSAGE);
				return 1;
			}
			@Override
			protected void done() {

			}
		}
		/** Create a new instance of this class. */
		public OpenServicePanel() {
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(new ScrollPane());
			revalidate();
		}
	}

	/**
	 * Displays a panel with a SAProuter connection test together with a
	 * password field.
	 */
	private final class SapRouterPanel extends B1Panel {

		/** Create a new instance of this class. */
		public SapRouterPanel() {
			setAlignmentX(Component.LEFT_ALIGNMENT);
			sapRouterPWPanel = new B1SAProuterPasswordPanel();
			sapRouterPWPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5),
					sapRouterPWPanel.getBorder()));
			add(sapRouterPWPanel);
			add(new B1ConnectionButtonPanel());
		}

		/**
		 * {@inheritDoc} <br>
		 * Keep a constant size of the panel.
		 */
		@Override
		public final Dimension getMaximumSize() {
			// Minimum, maximum and preferred size are equal, so BoxLayout neither stretches nor
			// shrinks this panel.
			return getPreferredSize();
		}

		/**
		 * {@inheritDoc} <br>
		 * Keep a constant size of the panel.
		 */
		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/**
		 * {@inheritDoc} <br>
		 * Return a copy of the parent's preferred size.
		 */
		@Override
		public final Dimension getPreferredSize() {
			return new Dimension(super.getPreferredSize().width, super
					.getPreferredSize().height);
		}
	}

	/**
	 * Assigned only when addServices builds a ScrollPane. Validation and doNext use it, so
	 * addServices must run first.
	 */
	private static B1ServiceOpenerTable serviceTable;

	/**
	 * Assigned while the constructor runs. getSapRouterPW and setSapRouterPW need an
	 * OpenConnections to exist first.
	 */
	private static B1SAProuterPasswordPanel sapRouterPWPanel;

	/** Create a new instance of this class. */
	public OpenConnections() {
		setName("Services");
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setHelpfile("connectionopenedhelp.html");
		addInputValidator(new InputValidator() {
			@Override
			public final String validate() {
				final String header = "Missing data in required field: \n";
				String fieldInformation = serviceTable.validateFields();
				if (!sapRouterPWPanel.isValidPassword()) {
					fieldInformation += "\nSAProuter Password is not valid or confirmed!";
				}
				// Returns "1" when everything is valid. Otherwise it returns the header followed
				// by the collected messages.
				return fieldInformation.isEmpty() ? "1"
						: header + fieldInformation + "\n\n\n";
			}
		});
		add(new SapRouterPanel());
	}

	/**
	 * Set the cursor to "hour glass" while writing the opened service list,
	 * then show the message of the next panel.
	 */
	@Override
	protected final boolean doNext() {
		setCursorWait();
		// The password goes into every row before the list is written, so the written list carries
		// it.
		serviceTable.adjustPW(sapRouterPWPanel.getPassword());
		try {
			// The message is shown only if writing succeeded. The cast requires the next panel to
			// be a MessagePanel.
			B1OdataServices.writeRCSOOpenConList();
			((MessagePanel) getNextPanel()).showHTMLMessage();
		} catch (IOException | ODataException | ParseException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
			.showCancelDialog(
					this,
					"Writing the list of open services failed. \n\n\nThe application will be closed now. "
							+ "\nPlease feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
			setCursorDefault();
			return false;
		}
		LOGGER.log(Level.INFO, "Open services and secure area is updated");
		setCursorDefault();
		return true;
	}

	/**
	 * Change the SAProuter password of all services to the password entered
	 * in the SAProuter password panel.
	 */
	private final void adjustPW() {
		serviceTable.setFirstEditableCell();
		final TableModel tm = serviceTable.getModel();
		int i = 0;
		for (i = 0; i < tm.getRowCount(); i++) {
			if ((Context.isRgButton() ? ((RedGreenButton) tm.getValueAt(i, 0)).isSelected()
			        : (Boolean) tm.getValueAt(i, 0))
					&& !((String) tm.getValueAt(i, 4)).isEmpty()) {
				break;
			}
		}
		for (i = 0; i < tm.getRowCount(); i++) {
			tm.setValueAt(sapRouterPWPanel.getPassword(), i, 4);
		}
	}

	/** Set navigation buttons to make sense. */
	@Override
	public final void setButtonInformation() {
		Navigator.setButtonsEnable(3, false, false, true,
				true);
	}

	/**
	 * Adds the service table panel, together with usage hints when the
	 * red/green buttons are used.
	 */
	public final void addServices() {
		// With red/green buttons, two hint labels take positions 0 and 1 and the table takes 2.
		// Otherwise the table goes first. Either way the SapRouterPanel added in the constructor
		// stays last.
		if (Context.isRgButton()) {
			JLabel text1 = new JLabel("Open or close a service by clicking on the cross or check icon in the first column.");
			JLabel text2 = new JLabel("Specify a duration to determine how long the service should be open.");
			text1.setBorder(BorderFactory.createEmptyBorder(5, 15, 0, 5));
			text2.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 5));
			add(text1, 0);
			add(text2, 1);
			add(new OpenServicePanel(), 2);
		} else {
			add(new OpenServicePanel(), 0);
		}
		// Lays out the children added after construction.
		validate();
	}

	public static char[] getSapRouterPW(){
		return sapRouterPWPanel.getPassword();
	}

	public static void setSapRouterPW(final String pw){
		// An empty string leaves the current password unchanged.
		if (!pw.isEmpty()){
			sapRouterPWPanel.setSapRouterPW(pw);
		}
	}
}
