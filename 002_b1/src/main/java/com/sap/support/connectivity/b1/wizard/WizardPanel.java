/*
 * Base class for wizard pages: subclasses override doNext and setButtonInformation, and may attach
 * an InputValidator that validateInfo consults. Pages form a doubly linked chain through nextpanel
 * and prevpanel, built by setNextPanel, which fills in the previous links of each later page. One
 * static WizardDialog, set through setWizardDialog, is shared by all pages and is disposed when a
 * help file cannot be read. The wait and default cursor helpers work through the glass pane of the
 * enclosing window.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.InputValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

public class WizardPanel extends B1Panel {

	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

	/*
	 * Common
	 */
	private InputValidator inputValidator;
	private WizardPanel nextpanel;
	private WizardPanel prevpanel;
	public String panelname;
	private String helpfile;
	protected final boolean proxyButton = false;
	/**
	 * Static, so one dialog reference serves every panel; it must be set before the help action
	 * tries to dispose it.
	 */
	protected static WizardDialog wizardDialog;


	/**
	 * Returns false by default; subclasses override it with the page's own action.
	 */
	protected boolean doNext() {
		// Child classes - do all stuff here
		return false;
	}

	public void addInputValidator(final InputValidator inputValidator) {
		this.inputValidator = inputValidator;
	}

	public final void setCursorWait() {
		final int cursorType = Cursor.WAIT_CURSOR;
		// The panel must sit inside a RootPaneContainer such as a JFrame or JDialog. Before the
		// panel is added to a window, getTopLevelAncestor returns null and this line throws.
		final Component glassPane = ((RootPaneContainer) this.getTopLevelAncestor()).getGlassPane();
		glassPane.setCursor(Cursor.getPredefinedCursor(cursorType));
		// The condition is true here, so the glass pane is shown and its wait cursor covers the
		// whole window. setCursorDefault makes it false and hides the pane again.
		glassPane.setVisible((cursorType != Cursor.DEFAULT_CURSOR));
	}

	public final void setCursorDefault() {
		final int cursorType = Cursor.DEFAULT_CURSOR;
		final Component glassPane = ((RootPaneContainer) this.getTopLevelAncestor()).getGlassPane();
		glassPane.setCursor(Cursor.getPredefinedCursor(cursorType));
		glassPane.setVisible((cursorType != Cursor.DEFAULT_CURSOR));
	}


	public WizardPanel() {
		super();
		// Leaves a 200 pixel vertical gap between BorderLayout regions. The border adds 30 pixels
		// of space at the top and a one pixel light grey line down the left edge.
		this.setLayout(new BorderLayout(0, 200));
		this.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(30, 10, 10, 5),
						BorderFactory.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY)
		));

		B1Panel helpPanel = new B1Panel();
		helpPanel.setLayout(new BorderLayout(0, 0));

		B1Button helpbutton = new B1Button("");
		helpbutton.setVisible(false);
		helpbutton.setFocusable(false);
		helpbutton.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				if (helpfile != null) {

					EditorPanel help = null;
					try {
						// A missing or unreadable help file is fatal: the error is shown and the
						// shared wizard dialog is disposed.
						help = new EditorPanel(helpfile);
					} catch (FileNotFoundException fnf) {
						LOGGER.log(Level.FINEST, fnf.getMessage(), fnf);
						B1OptionPane.showMessageDialog(null, "File not found. \n" + "Unable to find " + helpfile
						             + ": " + fnf.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						wizardDialog.dispose();
						return;
					} catch (IOException io) {
						LOGGER.log(Level.FINEST, io.getMessage(), io);
						B1OptionPane.showMessageDialog(null, "IO error. \n" + "Unable to read " + helpfile
						             + ": " + io.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						wizardDialog.dispose();
						return;
					}
					JOptionPane pane = new JOptionPane(help);
					JDialog dialog = pane.createDialog(getParent(), "B1 Help");
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setModal(false);
					dialog.setVisible(true);
				}
			}

		});

		helpPanel.add(helpbutton, BorderLayout.NORTH);

	}

	public final void setHelpfile(String helpfile) {
		this.helpfile = helpfile;
	}


	public final boolean validateInfo() {
		if (inputValidator == null) {
			// no validation
			return true;
		} else {
			// validate info
			String vr = inputValidator.validate();
			// The validator signals success with the string "1", and any other result is the
			// message shown to the user. A null result throws a NullPointerException here.
			if (vr.equals("1")) {
				return true;
			}
			return openErrorMessage(vr);
		}
	}


	private final boolean openErrorMessage(final String message) {
		LOGGER.log(Level.FINE, message);
		B1OptionPane.showMessageDialog(null,
		             "Input Validation Failed. \n" + message, "Information",
		             JOptionPane.INFORMATION_MESSAGE);
		return false;
	}


	@Override
	public final void setName(final String panel) {
		// Stores the name in panelname instead of Component's own name field, so getName returns
		// only what was passed here.
		panelname = panel;
	}


	@Override
	public final String getName() {
		return panelname;
	}


	/**
	 * The panel given as pPanel becomes the previous panel of nextpanel. The loop then walks the
	 * rest of the chain and links each later panel back to its predecessor.
	 */
	public final void setNextPanel(WizardPanel nextpanel, WizardPanel pPanel) {
		this.nextpanel = nextpanel;
		if (this.nextpanel != null) {
			this.nextpanel.setPrevPanel(pPanel);
			// Example: with p2 already linked to p3 and p3 to p4, p1.setNextPanel(p2, p1) sets
			// p2's previous panel to p1, then p3's to p2 and p4's to p3. A null nextpanel only
			// clears the forward link.
			WizardPanel prevpanel = this.nextpanel;
			WizardPanel i = this.nextpanel;
			while (i.getNextPanel() != null) {
				i = i.getNextPanel();
				i.setPrevPanel(prevpanel);
				prevpanel = i;
			}
		}
	}


	public final WizardPanel getNextPanel() {
		return nextpanel;
	}


	public final void setPrevPanel(WizardPanel prevPanel) {
		this.prevpanel = prevPanel;
	}


	public final WizardPanel getPrevPanel() {
		return this.prevpanel;
	}


	/**
	 * Sets the default enabled state of the wizard navigation buttons.
	 */
	public void setButtonInformation() {
		Navigator.setButtonsEnable(2, false, true, false, true);
	}

	public static final void setWizardDialog(WizardDialog wizardDialog) {
		WizardPanel.wizardDialog = wizardDialog;
	}

	/**
	 * Creates empty of 5px border around given component. Sets layout (PAGE_AXIS)
	 * to given component and alignment (left)
	 *
	 * @param target
	 *                target component
	 */

	protected static void setDefaultBorderLayoutAlignment(final JComponent target) {
		target.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		target.setLayout(new BoxLayout(target, BoxLayout.PAGE_AXIS));
		target.setAlignmentX(Component.LEFT_ALIGNMENT);
	}
}
