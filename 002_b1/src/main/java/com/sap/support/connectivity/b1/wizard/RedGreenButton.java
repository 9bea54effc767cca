/*
 * Radio button whose icon is a 12-pixel red dot when off and a green dot when on.
 */
package com.sap.support.connectivity.b1.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Toggle shown as a red light when off and a green light when on.
 */
public class RedGreenButton extends JRadioButton {

	public RedGreenButton(boolean selected) {
		super("", selected);
		setIcon(new Light(Color.RED));
		// Swing draws selectedIcon when the button is selected and icon otherwise.
		setSelectedIcon(new Light(new Color(0, 160, 0)));
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(false);
	}

	private static final class Light implements Icon {
		private static final int SIZE = 12;
		private final Color color;

		Light(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// A copy of the Graphics takes the hint and colour, and is disposed, so the caller's
			// context stays unchanged.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			g2.fillOval(x, y, SIZE, SIZE);
			g2.setColor(color.darker());
			// drawOval covers width plus one pixel, so SIZE - 1 keeps the darker rim inside the
			// 12-pixel square.
			g2.drawOval(x, y, SIZE - 1, SIZE - 1);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE;
		}
	}
}
