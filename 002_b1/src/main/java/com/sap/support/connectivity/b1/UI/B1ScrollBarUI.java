/*
 * Scroll bar look with one light blue for every part of the thumb, a white track, and no arrow
 * buttons.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar in the wizard's colours: a light blue thumb on a white track, without arrow buttons.
 */
public class B1ScrollBarUI extends BasicScrollBarUI {

	private static final Color THUMB = new Color(215, 220, 240);

	@Override
	protected void configureScrollBarColors() {
		// The base call sets defaults first; the fields below then override them.
		super.configureScrollBarColors();
		thumbColor = THUMB;
		thumbHighlightColor = THUMB;
		thumbDarkShadowColor = THUMB;
		thumbLightShadowColor = THUMB;
		trackColor = Color.WHITE;
		trackHighlightColor = Color.WHITE;
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return noButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return noButton();
	}

	/**
	 * Both arrow buttons are zero-sized, so the track spans the bar's full length; each call
	 * builds a new button.
	 */
	private static JButton noButton() {
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		button.setMinimumSize(new Dimension(0, 0));
		button.setMaximumSize(new Dimension(0, 0));
		return button;
	}
}
