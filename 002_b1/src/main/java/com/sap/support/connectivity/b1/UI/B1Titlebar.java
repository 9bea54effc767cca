package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class B1Titlebar extends B1Panel {


	private static Window w;

	/**
	 * Read by TitlePanel while it is built. The four-argument constructor sets them for its bar,
	 * the one-argument constructor sets them all true again.
	 */
	private static boolean isIcon = true;
	private static boolean isTitle = true;
	private static boolean isButton = true;

	private static final class TitlePanel extends B1Panel {
		// The class for the title bar of the wizard pages. It initializes the
		// title text, icon and close button
		private static final class IconPanel extends B1Panel {
			// An inner class which is for title icon showing
			private static class Icon extends B1Button {
				/**
				 * Loaded once, at class initialisation. If the resource is missing, getResource
				 * gives null and the ImageIcon constructor throws.
				 */
				static final ImageIcon iconB1 = new ImageIcon(
						SingleLight.class.getResource("/resources/rsplogo.jpg")); // Default
																					// icon

				// for
				// the
				// title
				// bar

				public Icon() {
					super();
					setOpaque(false);
					setBorder(new EmptyBorder(0, 0, 0, 0));
					this.setMargin(new Insets(0, 0, 0, 0));
					this.setIcon(iconB1);
					setFocusable(false);
					setFocusPainted(false);
					setContentAreaFilled(false);
					setBorder(null);
					setBackground(Color.WHITE);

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
					// The height of 25 matches the title bar height set in its constructors.
					return new Dimension(super.getPreferredSize().width, 25);
				}


			}

			public IconPanel() {
				super();
				setOpaque(false);

				this.add(new Icon());

			}

		}

		private static final class TextPanel extends B1Panel {
			// An inner class which is for title text showing
			// An inner class for the title text label of the title bar
			private final class Text extends JLabel {
				public Text() {
					super();
					setOpaque(false);
					this.setFont(Context.B1FontLargeBold);
				}

				public final void setTitle(String t) {
					this.setText(t);
				}
			}

			/**
			 * Static, so each new TextPanel replaces it and setTitle writes to the newest one. If
			 * no TextPanel has been built yet, setTitle throws NullPointerException.
			 */
			static Text textLabel;

			public TextPanel() {
				super();
				TextPanel.textLabel = new Text();
				setOpaque(false);
				this.add(TextPanel.textLabel);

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
				return new Dimension(super.getPreferredSize().width, 15);
			}

			public final static void setTitle(String task) {
				TextPanel.textLabel.setTitle(task);
			}
		}

		private static final class ButtonPanel extends B1Panel {

			private static final class CloseButton extends B1Button {

				static final ImageIcon iconClose = new ImageIcon(
						SingleLight.class.getResource("/resources/close_on.PNG")); // Default
																					// icon

				public CloseButton() {
					super(CloseButton.iconClose);

					this.setBackground(Color.WHITE);
					this.setFocusable(false);
					this.setBorder(new EmptyBorder(0, 0, 0, 0));
					this.setOpaque(false);
					this.setFocusPainted(false);
					this.setEnabled(true);
					this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

					addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent ae) {
							// This closes the wizard dialog held by Context, not the window passed
							// to this title bar.
							Context.getWizardDialog().dispose();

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
					return new Dimension(super.getPreferredSize().width, 17);
				}
			}

			public ButtonPanel() {
				super();
				setOpaque(false);
				this.add(new CloseButton());

			}

		}

		public TitlePanel() {
			super();
			setBackground(Color.BLUE);

			setOpaque(false);
			setLayout(new BorderLayout());
			if (B1Titlebar.isIcon) {

				this.add(new IconPanel(), BorderLayout.WEST);
			}

			if (B1Titlebar.isTitle)
				this.add(new TextPanel(), BorderLayout.CENTER);

			if (B1Titlebar.isButton)
				this.add(new ButtonPanel(), BorderLayout.EAST);
		}

		public final static void setTitle(String task) {
			TextPanel.setTitle(task);

		}

	}

	public static final void setTitle(String task) {
		TitlePanel.setTitle(task);

	}

	/**
	 * @param dialog
	 *            window the title bar belongs to
	 */
	public B1Titlebar(Window dialog) {
		super();

		B1Titlebar.isIcon = true;
		B1Titlebar.isTitle = true;
		B1Titlebar.isButton = true;

		B1Titlebar.w = dialog;
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Minimum, preferred and maximum are all set to a height of 25. The width is taken once,
		// at construction time.
		this.setPreferredSize(new Dimension(super.getPreferredSize().width, 25));
		this.setOpaque(false);
		this.setMaximumSize(this.getPreferredSize());
		this.setMinimumSize(this.getPreferredSize());

		this.add(new TitlePanel());

	}

	/**
	 * @param dialog
	 *            window the title bar belongs to
	 * @param Icon
	 *            whether the icon is displayed
	 * @param Text
	 *            whether the title text is displayed
	 * @param button
	 *            whether the close button is displayed
	 */
	public B1Titlebar(Window dialog, boolean Icon, boolean Text, boolean button) {
		super();

		// These static writes are read by the TitlePanel built below.
		B1Titlebar.isIcon = Icon;
		B1Titlebar.isTitle = Text;
		B1Titlebar.isButton = button;

		B1Titlebar.w = dialog;
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.setPreferredSize(new Dimension(super.getPreferredSize().width, 25));
		this.setOpaque(false);
		this.setMaximumSize(this.getPreferredSize());
		this.setMinimumSize(this.getPreferredSize());

		this.add(new TitlePanel());

	}

	/**
	 * @param dialog
	 *            window the title bar belongs to
	 * @param text
	 *            for Title Text
	 * @param Icon
	 *            whether the icon is displayed
	 * @param Text
	 *            whether the title text is displayed
	 * @param button
	 *            whether the close button is displayed
	 */
	public B1Titlebar(Window dialog, String text, boolean Icon, boolean Text,
			boolean button) {
		this(dialog, Icon, Text, button);
		// The text is set after the constructor has built the TextPanel, and only if it has one.
		if (Text)
			TitlePanel.setTitle(text);

	}

}
