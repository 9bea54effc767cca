/*
 * Shows a single icon button that switches between a red and a green image, and isGreen reports
 * which image is showing. The one Light is a static field of LightPanel, so every SingleLight
 * reads and flips the same button. A Swing component has only one parent, so building another
 * SingleLight moves that light into the newest panel. The light's size is fixed at its preferred
 * size, so the vertical BoxLayout never stretches it.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

public class SingleLight extends B1Panel {

    /**
     * Delegates to the shared static light, so the call changes whichever SingleLight is currently
     * showing it.
     */
    public final void swap() {
        LightPanel.light.swap();
    }

    public final boolean isGreen() {
        return LightPanel.light.isGreen();
    }


    public SingleLight() {
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.add(new LightPanel());
    }


    private static final class LightPanel extends B1Panel {

        // Note - the only light displayed
        private static final Light light;

        static {
            // Created once, when LightPanel is first loaded, and it starts red.
            light = new Light();
        }

        private static class Light extends B1Button {

            static final ImageIcon iconRed = new ImageIcon(SingleLight.class.getResource("/resources/Disconnected.png"));
            static final ImageIcon iconGreen = new ImageIcon(SingleLight.class.getResource("/resources/Connected.png"));


            public Light() {
                super();
                this.setIcon(iconRed);

                super.setFocusable(false);
                super.setFocusPainted(false);
                super.setContentAreaFilled(false);
                super.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                super.setBackground(new Color(240, 240, 240));
            }

            public final boolean isGreen() {
                // An identity comparison is enough because the constructor and swap only ever
                // assign one of the two static icons.
                return (this.getIcon() == iconGreen);
            }

            public final void swap() {
                this.setIcon(this.getIcon() == iconRed ? iconGreen : iconRed);
                this.repaint();
            }

            @Override
            public final Dimension getMaximumSize() {
                return this.getPreferredSize();
            }

            @Override
            public final Dimension getMinimumSize() {
                return this.getPreferredSize();
            }

            @Override
            public final Dimension getPreferredSize() {
                return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
            }

        }


        public LightPanel() {
            this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            this.add(light); // Add only single red light
        }


    }


}
