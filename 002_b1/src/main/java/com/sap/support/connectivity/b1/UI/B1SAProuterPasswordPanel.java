/*
 * Collects an optional SAProuter password twice, in a password field and a confirmation field,
 * which are enabled only while a checkbox handed to the panel's TableTitledBorder is selected.
 * Each field panel pairs a fixed-width label with a password field limited to eight characters.
 * The checkbox listener and setSapRouterPW clear or fill the fields, then recursively set the
 * enabled state of both field panels from the checkbox. Callers read the result through
 * isValidPassword, which compares both fields and rejects spaces, and getPassword, which returns
 * the first field.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.rciw.TableTitledBorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

//Panel for the optional SAProuter password
public class B1SAProuterPasswordPanel extends B1Panel {

	private JCheckBox serviceCheckBox;
	private SAProuterPasswordFieldPanel pw;
	private SAProuterPasswordFieldPanel pwc;

	public B1SAProuterPasswordPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		pw = new SAProuterPasswordFieldPanel("Password:");
		pwc = new SAProuterPasswordFieldPanel("Confirm Password:");

		this.add(pw);
		this.add(pwc);

		this.serviceCheckBox = new JCheckBox(
				"SAProuter Password [Optional]", false);
		this.serviceCheckBox.setFocusPainted(false);

		this.serviceCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getComponents();

				// While the checkbox is enabled, every toggle clears both fields, so typed text is
				// not kept across selecting and deselecting.
				if (B1SAProuterPasswordPanel.this.serviceCheckBox.isEnabled()) {

					pw.setPasswordText("");
					pwc.setPasswordText("");

				}

				// if the checkbox is selected to enter a SAProuter password,
				// the two panels can be enabled
				setAllSubComponentsEnabled(getComponent(0));
				setAllSubComponentsEnabled(getComponent(1));

			}
		});
		TableTitledBorder componentBorder = new TableTitledBorder(
				this.serviceCheckBox,
				this, BorderFactory.createTitledBorder(""));
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 2, 0, 0), componentBorder));
		// Components 0 and 1 are pw and pwc, added first, so this must follow those add calls; the
		// checkbox starts unselected, so both fields begin disabled.
		setAllSubComponentsEnabled(getComponent(0));
		setAllSubComponentsEnabled(getComponent(1));
	}

	private final class FieldLabel extends B1Label {
		public FieldLabel(String text) {
			super(text);

		}

		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		public final Dimension getPreferredSize() {
			// A fixed width of 120 with the natural height, pinned as maximum and minimum too, so
			// both fields start at the same x position.
			return new Dimension(120, super.getPreferredSize().height);

		}
	}

	private final class SAProuterPasswordFieldPanel extends B1Panel {
		// The class for the text fields of the Password panel
		private Password sapRouterPW;

		public SAProuterPasswordFieldPanel(String label) {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(new FieldLabel(label));
			this.sapRouterPW = new Password();
			this.add(this.sapRouterPW);
		}

		private final class Password extends JPasswordField {
			// The input fields for a password.

			public Password() {
				setColumns(8);

				PlainDocument document = (PlainDocument) getDocument();

				// Set the document filter for the text field to limit the input
				// length to 8 characters.
				document.setDocumentFilter(new DocumentFilter() {
					@Override
					public void replace(FilterBypass fb, int offset,
							int length, String text, AttributeSet attrs)
							throws BadLocationException {
						// The text as it is after the replacement: the replaced part is not
						// counted. setText goes through here too.
						String newStr = fb.getDocument().getText(0, offset)
								+ text
								+ fb.getDocument().getText(offset + length,
										fb.getDocument().getLength() - offset - length);
						// The whole edit is rejected rather than cut: with seven characters
						// present, pasting three more gives ten and nothing is inserted, while
						// replacing three selected characters of eight with one gives six and is
						// accepted.
						if (newStr.length() <= 8) {
							super.replace(fb, offset, length, text, attrs);
						}
					}

				});
			}

			@Override
			public final Dimension getMaximumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width,
						super.getPreferredSize().height);
			}
		}

		public void setPasswordText(String pword) {
			this.sapRouterPW.setText(pword);
		}

		public char[] getPassword() {
			return this.sapRouterPW.getPassword();
		}

	}

	/**
	 * Sets the component and every descendant, since disabling a Swing container alone leaves its
	 * children editable.
	 */
	private final void setAllSubComponentsEnabled(Component component) {
		component.setEnabled(this.serviceCheckBox.isSelected());
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setAllSubComponentsEnabled(child);
			}
		}
	}

	public final void setSapRouterPW(String pword) {
		// A null password means none is configured: the checkbox is cleared and both fields are
		// emptied and disabled; otherwise both fields get the same text.
		this.serviceCheckBox.setSelected(pword != null);
		this.pw.setPasswordText(pword == null ? "" : pword);
		this.pwc.setPasswordText(pword == null ? "" : pword);
		setAllSubComponentsEnabled(getComponent(0));
		setAllSubComponentsEnabled(getComponent(1));
	}

	private final boolean isValidPasswordCharacters() {
		for (char c : getPassword()) {
			if (c == ' ') {
				return false;
			}
		}
		return true;
	}

	public final boolean isValidPassword() {
		// With isEnabled false any input is accepted; otherwise "abc" in both fields is valid,
		// "abc" and "abd" are not, and two empty fields are valid.
		if (!isEnabled()) {
			return true;
		}
		return Arrays.equals(this.pw.getPassword(), this.pwc.getPassword())
				&& isValidPasswordCharacters();
	}

	public final char[] getPassword() {
		return this.pw.getPassword();
	}

	/**
	 * Replaces the component's own enabled state with the checkbox's, so Swing calls of isEnabled
	 * on this panel also see the checkbox state.
	 */
	public final boolean isEnabled() {
		return this.serviceCheckBox.isEnabled();
	}
}
