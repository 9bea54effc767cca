package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * The bar of Back, Next, Finished and Cancel buttons that moves the wizard between its pages. It
 * shows the first page of WizardDialog.getPanels(); Next and Finished move on only when the
 * page's validateInfo() and doNext() both pass. The static methods act on the navigator of the
 * most recently built dialog. Where they take a number, it is the button (1 Back, 2 Next,
 * 3 Finished, 4 Cancel) that becomes the dialog's default button.
 */
public class Navigator implements ActionListener {

	private static final int BACK = 0, NEXT = 1, FINISHED = 2, CANCEL = 3;

	private static Navigator navigator;

	private final WizardDialog dialog;
	private final B1Panel view = new B1Panel();
	private final B1Button[] buttons = { new B1Button("< Back"), new B1Button("Next >"), new B1Button("Finished"),
			new B1Button("Cancel") };
	private WizardPanel current;

	public Navigator(WizardDialog dialog) {
		this.dialog = dialog;
		navigator = this;
		WizardPanel.setWizardDialog(dialog);
		view.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		view.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		for (B1Button button : buttons) {
			button.addActionListener(this);
			view.add(button);
		}
		show(WizardDialog.getPanels().firstElement());
	}

	public JComponent getView() {
		return view;
	}

	public static void setButtonsEnable(boolean back, boolean next, boolean finished, boolean cancel) {
		boolean[] enabled = { back, next, finished, cancel };
		for (int i = 0; i < enabled.length; i++) {
			navigator.buttons[i].setEnabled(enabled[i]);
		}
	}

	public static void setButtonsEnable(int defaultButton, boolean back, boolean next, boolean finished, boolean cancel) {
		setButtonsEnable(back, next, finished, cancel);
		setDefaultButton(defaultButton);
	}

	/**
	 * A null entry keeps that button's label.
	 */
	public static void setButtonsText(String[] texts) {
		for (int i = 0; i < texts.length && i < navigator.buttons.length; i++) {
			if (texts[i] != null) {
				navigator.buttons[i].setText(texts[i]);
			}
		}
	}

	public static void setButtonsText(int defaultButton, String[] texts) {
		setButtonsText(texts);
		setDefaultButton(defaultButton);
	}

	public static void doActionPrevious() {
		navigator.previous();
	}

	private static void setDefaultButton(int number) {
		B1Button button = navigator.buttons[number - 1];
		navigator.dialog.getRootPane().setDefaultButton(button);
		button.requestFocusInWindow();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == buttons[BACK]) {
			previous();
		} else if (source == buttons[NEXT] || source == buttons[FINISHED]) {
			next();
		} else if (source == buttons[CANCEL]) {
			dialog.dispose();
		}
	}

	private void next() {
		WizardPanel page = current;
		if (page.validateInfo() && page.doNext() && page.getNextPanel() != null && current == page) {
			show(page.getNextPanel());
		}
	}

	private void previous() {
		if (current.getPrevPanel() != null) {
			show(current.getPrevPanel());
		}
	}

	private void show(WizardPanel panel) {
		if (current != null) {
			dialog.getContentPane().remove(current);
		}
		current = panel;
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setButtonInformation();
		dialog.setMenueItem(panel.getName());
		dialog.setWizardTitle(panel.getName());
		dialog.getContentPane().revalidate();
		dialog.getContentPane().repaint();
	}
}
