/*
 * Shows a modal, undecorated dialog with three spinners for a duration in days (0 to 20), hours (0
 * to 23) and minutes (0 to 59), filled from a DurationEditor's current value. getPickerPanel
 * parses that value, and the panel constructors store the spinners in the dialog's days, hours and
 * minutes fields. The constructor then blocks in setVisible until OK commits any typed text and
 * disposes the dialog. The caller reads getDuration, which writes the three values back in the
 * same Days/Hours/Minutes text that getPickerPanel parses. The code here has no cancel action, so
 * OK is its only way out.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DurationPicker extends JDialog {

    private class PickerPanel extends B1Panel {

        private class Header extends B1Label {

            public Header(String text) {
                super(text);
                setBackground(Color.WHITE);
            }
        }

        public class DayPanel extends B1Panel {

            public class Days extends JSpinner {

                public Days(int d) {
                    // SpinnerNumberModel rejects a starting value outside its bounds with
                    // IllegalArgumentException. A stored value above 20 days, 23 hours or 59
                    // minutes therefore fails while the panel is being built.
                    setModel(new SpinnerNumberModel(d,0,20,1));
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
                    return new Dimension ((super.getPreferredSize()).width , (super.getPreferredSize()).height);
                }
            }

            public DayPanel(int d) {
                setBackground(Color.WHITE);
                setAlignmentX(LEFT_ALIGNMENT);
                add(new Header("Days"));
                // Assigns the dialog's days field, which the OK button and getDuration read.
                // HourPanel and MinutePanel assign hours and minutes the same way.
                days = new Days(d);
                days.addChangeListener(new scrollChangeListener());
                add(days);
            }
        }

        private class HourPanel extends B1Panel {

            private class Hours extends JSpinner{

                public Hours(int h) {
                    setModel(new SpinnerNumberModel(h,0,23,1));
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
                    return new Dimension ((super.getPreferredSize()).width , (super.getPreferredSize()).height);
                }
            }

            public HourPanel(int h) {
                setAlignmentX(LEFT_ALIGNMENT);
                add(new Header("Hours"));
                
                hours = new Hours(h);
                add(hours);
                hours.addChangeListener(new scrollChangeListener());
                setBackground(Color.WHITE);
            }
        }

        public class MinutePanel extends B1Panel {

            public class Minutes extends JSpinner{

                public Minutes(int m) {
                    setModel(new SpinnerNumberModel(m,0,59,1));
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
                    return new Dimension ((super.getPreferredSize()).width , (super.getPreferredSize()).height);
                }
            }

            public MinutePanel(int m) {
                setAlignmentX(LEFT_ALIGNMENT);
                add(new Header("Minutes"));
                
                minutes = new Minutes(m);
                add(minutes);
                minutes.addChangeListener(new scrollChangeListener());
                setBackground(Color.WHITE);
            }
        }

        public PickerPanel(int d ,int h ,int m) {
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createTitledBorder(""));
            B1Button b = new B1Button("OK");
            b.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Commits text typed into the spinner fields to the models so getDuration
                        // sees it. On a ParseException the dialog stays open for a valid value.
                        days.commitEdit();
                        hours.commitEdit();
                        minutes.commitEdit();
                    } catch (ParseException eP) {
                        return;
                    }
                    dispose();
                }
            });
            // These panels are added after the OK listener is created. That is fine, because the
            // listener reads the spinner fields only when clicked, and by then all three panels
            // have set them.
            add(new DayPanel(d));
            add(new HourPanel(h));
            add(new MinutePanel(m));
            add(b);
        }
    }
    private JSpinner days;
    private JSpinner hours;
    private JSpinner minutes;

    /**
     * Expects text like "Days: 2 Hours: 5 Minutes: 30". Each number is cut from just after its
     * label (6, 7 and 9 are the label lengths) up to the next label, then trimmed, giving 2, 5 and
     * 30. If a label is missing, indexOf returns -1 and the substring or parseInt throws.
     */
    private PickerPanel getPickerPanel(DurationEditor de){
        String duration = de.currentValue.toString();
        int sd = Integer.parseInt(duration.substring(duration.indexOf("Days: ")+6,duration.indexOf("Hours: ")).trim());
        int sh = Integer.parseInt(duration.substring(duration.indexOf("Hours: ")+7,duration.indexOf("Minutes: ")).trim());
        int sm = Integer.parseInt(duration.substring(duration.indexOf("Minutes: ")+9).trim());
        return new PickerPanel(sd,sh,sm);
    }

    public DurationPicker(Object tableObject) {
        // Any other argument leaves the dialog empty and unshown with the spinner fields null, so
        // getDuration must not be called on such an instance.
        if(!(tableObject instanceof DurationEditor)){
            return;
        }
        DurationEditor de = (DurationEditor) tableObject;
        // Because the dialog is modal, setVisible(true) below blocks until OK disposes it.
        setModal(true);
        setUndecorated(true);
        setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
        getContentPane().add(getPickerPanel(de));
        pack();
        // The cast requires the editor to also be a Component.
        setLocationRelativeTo((Component) tableObject);
        setVisible(true);
    }

    /**
     * Produces exactly the text getPickerPanel parses, for example "Days: 2 Hours: 5 Minutes: 30",
     * so a value read back from this dialog can be opened in it again.
     */
    public String getDuration(){
        String duration ="Days: "+days.getValue().toString() +" Hours: "+ hours.getValue().toString() +" Minutes: "+ minutes.getValue().toString() ;
        return duration;
    }

    public final class scrollChangeListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
        }
    }

}
