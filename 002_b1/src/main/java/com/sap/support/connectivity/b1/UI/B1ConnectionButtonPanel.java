/*
 * Runs an end to end connectivity check against the SAProuter from a button and reports the
 * outcome with a status light and dialogs. The button's listener shows the wait cursor, resets the
 * light and calls B1OdataServices.e2eCheck on the event thread. It then turns the light green and
 * shows a success dialog, shows a warning with the returned text, or shows an error dialog when
 * the call throws. The light is a static field, so every instance's listener drives the light of
 * the most recently constructed panel. The cursor helpers need the panel to sit inside a
 * RootPaneContainer such as a JFrame or JDialog.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.exception.ODataException;

//SAProuter connection test panel
public class B1ConnectionButtonPanel extends B1Panel {

	final static Logger LOGGER = Logger.getLogger("global");

	private static SingleLight light;

	public B1ConnectionButtonPanel() {
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
						.createTitledBorder("Saprouter Connection")));

		light = new Light();

		this.add(light);
		this.add(new ConnectionButtom());
	}

	private class Light extends SingleLight {
		// Status light that turns green once the end to end check succeeded
	}

	private class ConnectionButtom extends B1Button {
		// The button that runs the end to end check via SAProuter
		public ConnectionButtom() {
			super("Test Connection");
			this.setFocusable(false);
			this.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					setCursorWait();
					String message;

					try {
						// A green light left over from an earlier success is reset, so green only
						// reflects the current check.
						if (light.isGreen()) {
							light.swap();
						}
						// Blocks the event thread until the check returns; "X" in any letter case
						// means success, and any other text is shown to the user.
						message = B1OdataServices.e2eCheck();

						// if the message is "X" then the end to end check was
						// successful
						if (message.equalsIgnoreCase("X")) {
							if (!light.isGreen()) {
								light.swap();
							}
							setCursorDefault();
							ConnectionSuccessMessage s2pMessage = new ConnectionSuccessMessage();
							// execute returns at once, so the listener finishes while the worker
							// thread shows the success dialog.
							s2pMessage.execute();
						} else {
							LOGGER.log(Level.INFO, "E2ECheck: " + message);
							B1OptionPane
									.showMessageDialog(
											null,
											"Connection failed. \nThe end to end check failed \n"
													+ message
													+ "\n\n"
													+ "Please verify that Port 3299 is not bloked by the firewall!\n"
													+ "Please verify that port 3299 is forwarded to the PC where SAProuter is installed!\n"
													+ "Please verify your stativ public IP address!",
											"Warning",
											JOptionPane.WARNING_MESSAGE);
							setCursorDefault();
						}
					} catch (IOException | ODataException e1) {
						// Logged only at FINEST, so the cause appears only when logging is set
						// that fine; the user sees a generic error.
						LOGGER.log(Level.FINEST, e1.getMessage(), e1);
						setCursorDefault();
						B1OptionPane.showMessageDialog(null,
								"Reading end to end check failed.\n", "Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
	}

	private class ConnectionSuccessMessage extends SwingWorker<Integer, Integer> {
		// Shows the success message in a separate thread

		@Override
		protected void done() {
		}

		@Override
		protected Integer doInBackground() throws Exception {
			B1OptionPane
					.showMessageDialog(
							null,
							"SAP server successfully connected to your SAProuter\n",
							"Information", JOptionPane.INFORMATION_MESSAGE);
			return 1;
		}

	}

	public final void setCursorWait() {
		Component glassPane = ((RootPaneContainer) getTopLevelAncestor())
				.getGlassPane();
		final Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		glassPane.setCursor(cursor);
		// The glass pane covers the whole window, so making it visible with the wait cursor shows
		// that cursor everywhere in the window.
		glassPane.setVisible(cursor.getType() == Cursor.WAIT_CURSOR);
	}

	public final void setCursorDefault() {
		Component glassPane = ((RootPaneContainer) getTopLevelAncestor())
				.getGlassPane();
		final Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		glassPane.setCursor(cursor);
		// The comparison is false for the default cursor, so this hides the glass pane again.
		glassPane.setVisible(cursor.getType() == Cursor.WAIT_CURSOR);
	}
}
