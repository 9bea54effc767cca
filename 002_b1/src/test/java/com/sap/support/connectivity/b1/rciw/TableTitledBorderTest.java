/*
 * Checks that TableTitledBorder turns a click on its title into exactly one toggle of its
 * checkbox. This must also hold after the box's action listener has replaced the panel's border
 * with a new one. No window is shown: the border is painted into an off-screen image, and clicks
 * are delivered by calling the panel's mouse listeners directly.
 */
package com.sap.support.connectivity.b1.rciw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.Test;

public class TableTitledBorderTest {

    private static void paint(JPanel panel) {
        BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
        // The border is painted into a 300 by 100 image before clicks, and painted again after it
        // has been replaced, as a visible panel would be painted before a user clicks.
        panel.getBorder().paintBorder(panel, image.getGraphics(), 0, 0, 300, 100);
    }

    private static void click(JPanel panel, int x, int y) {
        // A single-click event at x, y, handed to every mouse listener currently on the panel.
        MouseEvent e = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
        for (MouseListener listener : panel.getMouseListeners()) {
            listener.mouseClicked(e);
        }
    }

    @Test
    public void aClickOnTheTitleTogglesTheBoxOnceEvenWhenTheBorderIsRebuilt() {
        JPanel panel = new JPanel();
        JCheckBox box = new JCheckBox("JDBC/ODBC Connection");
        int[] actions = {0};
        box.addActionListener(e -> {
            actions[0]++;
            // Each action swaps in a new border for the same box and panel, so the second click
            // runs against a rebuilt border.
            panel.setBorder(new TableTitledBorder(box, panel, BorderFactory.createTitledBorder("")));
        });
        // The first border is wrapped in a compound border with a 2-pixel left inset, while its
        // replacement is not.
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0),
                new TableTitledBorder(box, panel, BorderFactory.createTitledBorder(""))));
        panel.setSize(300, 100);
        paint(panel);

        // Point 200,60 is away from the title at the top left, so the box stays unticked and no
        // action fires.
        click(panel, 200, 60);
        assertFalse(box.isSelected());

        click(panel, 10, 5);
        assertTrue(box.isSelected());
        // One click gives one action, even though the listener replaced the border during it.
        assertEquals(1, actions[0]);

        paint(panel);
        click(panel, 10, 5);
        assertFalse(box.isSelected());
        // A click after the rebuild toggles exactly once more, which brings the count to 2 rather
        // than 3.
        assertEquals(2, actions[0]);
    }
}
