package com.sap.support.connectivity.b1.rciw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Draws a border with a check box as its title. A click on the title toggles the box, so its
 * listeners run. Only the newest such border of a container listens for clicks, so a border built
 * anew on every toggle still toggles once per click.
 */
public class TableTitledBorder implements Border {

	private static final int OFFSET = 5;

	private final JCheckBox title;
	private final JComponent container;
	private final Border border;
	private final Rectangle titleBounds = new Rectangle();

	public TableTitledBorder(JCheckBox title, JComponent container, Border border) {
		this.title = title;
		this.container = container;
		this.border = border;
		for (MouseListener listener : container.getMouseListeners()) {
			if (listener instanceof TitleClick) {
				container.removeMouseListener(listener);
			}
		}
		container.addMouseListener(new TitleClick());
	}

	private final class TitleClick extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (titleBounds.contains(e.getPoint())) {
				title.doClick();
				container.repaint();
			}
		}
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets borderInsets = border.getBorderInsets(c);
		int top = (getBorderInsets(c).top - borderInsets.top) / 2;
		border.paintBorder(c, g, x, y + top, width, height - top);
		Dimension size = title.getPreferredSize();
		titleBounds.setBounds(x + OFFSET, y, size.width, size.height);
		SwingUtilities.paintComponent(g, title, (Container) c, titleBounds);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets insets = (Insets) border.getBorderInsets(c).clone();
		insets.top = Math.max(insets.top, title.getPreferredSize().height);
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
