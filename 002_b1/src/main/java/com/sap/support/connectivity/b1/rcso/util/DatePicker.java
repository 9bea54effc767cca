/*
 * Shows a modal, undecorated calendar dialog for picking a date and a time of day, starting from a
 * DatePickerEditor's current value, which must parse as dd-MM-yyyy HH:mm:ss. The constructor sets
 * the working fields (year, month, day, hours, minutes, seconds) and keeps copies in the old*
 * fields. It then builds the time spinners, a 7x7 day grid and a footer, and blocks in setVisible
 * until OK or Cancel disposes the dialog. displayDate redraws the grid for the working year and
 * month each time the footer arrows change the month, and clicking a day button stores its number
 * in day. After the dialog closes, the caller reads getPickedDate, which joins these fields into
 * the same text format.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DatePicker extends JDialog {

    /**
     * Used only by getPickedDate, which logs each result at INFO.
     */
    private static final Logger LOGGER = Logger.getLogger("global");
    private int month;
    private int year;
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * Snapshot of the time, day, month and year taken in the constructor. Cancel copies these back
     * into the working fields, and displayDate highlights currentday only while the grid shows
     * oldmonth of oldyear.
     */
    private int oldhours;
    private int oldminutes;
    private int oldseconds;
    /**
     * Day of month to highlight. Only the constructor and Cancel set it, so clicking a day changes
     * day but not currentday.
     */
    private int currentday;
    private int oldday;
    private int oldmonth;
    private int oldyear;
    private TimePanel tp;

    /**
     * Remembers the weekday or weekend shade it was given, so a cell that loses the selection can
     * return to that shade instead of plain white.
     */
    private class CalendarButton extends JButton {
        private Color oldbackground;
        public void setDefaultBackground(Color bg){
            oldbackground = bg;
            setBackground(bg);
        }
        public void setOldbackground(){
            setBackground(oldbackground);
        }
        public void setSelectedBackground(){
            setBackground(new Color(70,190,255));
        }
    }

    /**
     * Reads the outer hours, minutes and seconds fields when it is built, so the constructor must
     * set them before creating PickerPanel. The OK button reads the chosen values back through the
     * three getters.
     */
    private class TimePanel extends JPanel  {

        HoursPanel hp;
        MinutesPanel mp;
        SecondsPanel sp;

        /**
         * Passes its arguments straight to SpinnerNumberModel and overrides nothing, so the hour
         * spinner keeps the plain 0 to 23 bounds.
         */
        class SpinnerCircularNumberModel extends SpinnerNumberModel {

            public SpinnerCircularNumberModel(int value, int min, int max, int step) {
                super(value, min, max, step);
            }
        }

        private class Header extends JLabel {

            public Header(String text) {
                super(text);
                setBackground(Color.WHITE);
            }
        }

        public class HoursPanel extends JPanel {

            JSpinner h;

            public class Hours extends JSpinner {

                public  Hours(int d) {
                    setModel(new SpinnerCircularNumberModel(d,0,23,1));
                    setBackground(Color.WHITE);
                }
                /**
                 * Maximum, minimum and preferred size all equal the spinner's natural size, so no
                 * layout stretches or squeezes it. The minute and second spinners repeat this
                 * pattern.
                 */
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

            public HoursPanel(int d) {
                setBackground(Color.WHITE);
                setAlignmentX(LEFT_ALIGNMENT);
                add(new Header("Hours"));
                h = new Hours(d);
                add(h);
            }

            public int getHours(){
                // The model is built from int values, so getValue yields an Integer and the cast
                // holds. The same applies to getMinutes and getSeconds.
                return (Integer) h.getValue();
            }

        }

        private class MinutesPanel extends JPanel {

            private JSpinner min;

            private class Minutes extends JSpinner {

                public Minutes(int h) {
                    setModel(new SpinnerNumberModel(h,0,59,1));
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

            public MinutesPanel (int h) {
                setAlignmentX(LEFT_ALIGNMENT);
                add(new Header("Min."));
                min = new Minutes(h);
                add(min);
                setBackground(Color.WHITE);
            }
            
            public int getMinutes(){
                return (Integer) min.getValue();
            }
            
        }

        public class SecondsPanel extends JPanel {

            private JSpinner sec;

            public class Seconds extends JSpinner {

                public Seconds(int m) {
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

            public SecondsPanel(int m) {
                setAlignmentX(LEFT_ALIGNMENT);
                add(new Header("Sec."));
                sec = new Seconds(m);
                add(sec);
                setBackground(Color.WHITE);
            }
            
            public int getSeconds(){
                return (Integer) sec.getValue();
            }
        }

        public TimePanel() {
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createTitledBorder(""));
            hp = new HoursPanel(hours);
            mp = new MinutesPanel(minutes);
            sp = new SecondsPanel(seconds);
            add(hp);
            add(mp);
            add(sp);
        }

        public int getHours(){
            return hp.getHours();
        }

        public int getMinutes(){
            return mp.getMinutes();
        }

        public int getSeconds(){
            return sp.getSeconds();
        }

    }
    
    /**
     * Index into button of the highlighted cell. It stays 0, a header cell, until displayDate
     * finds currentday in the shown month.
     */
    private int selectedButton;

    private class PickerPanel extends JPanel {

        private class ButtonGrid extends JPanel {

            public ButtonGrid() {
                String[] header = new String[] { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };
                setLayout(new GridLayout(7, 7));
                setPreferredSize(new Dimension(300, 120));
                // The button array already exists here because field initializers run before the
                // DatePicker constructor body builds PickerPanel. Cells 0 to 6 become the enabled
                // headers Su to Sa. Cells 7 to 48 form six blank, disabled week rows until
                // displayDate fills them.
                for (int x = 0; x < button.length; x++) {
                    button[x] = new CalendarButton();
                    button[x].setMargin(new Insets(0, 0, 0, 0));
                    button[x].setFocusPainted(false);
                    button[x].setEnabled(false);
                    if (x > 6) {
                        button[x].setBackground(Color.white);
                    }
                    if (x < 7) {
                        button[x].setText(header[x]);
                        button[x].setForeground(Color.BLACK);
                        button[x].setEnabled(true);
                        button[x].setFocusPainted(false);
                    }
                    add(button[x]);
                }

            }
        }

        private class Footer extends JPanel {

            private class Navigator extends JPanel {

                private class Previous extends B1Button {

                    public Previous() {
                        super("<");
                        addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent ae) {
                                // month may drop below 0 and year is left unchanged. displayDate
                                // and getPickedDate hand both to a lenient Calendar, so year 2024
                                // with month -1 shows as December 2023.
                                month--;
                                displayDate();
                            }
                        });

                    }
                }

                private class Next extends B1Button {

                    public Next() {
                        super(">");
                        addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent ae) {
                                // The mirror of Previous: year 2024 with month 12 shows as January
                                // 2025.
                                month++;
                                displayDate();
                            }
                        });
                    }
                }
                
                private class MonthLabel extends JLabel {

                    public MonthLabel() {
                        super("", JLabel.CENTER);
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
                        // A fixed 120-pixel width keeps the arrows in place while month names of
                        // different lengths are shown.
                        return new Dimension(120, (super.getPreferredSize()).height);
                    }
                }

                public Navigator() {
                    setBackground(Color.WHITE);
                    setLayout(new FlowLayout());
                    add(new Previous());
                    // monthLabel must exist before the constructor calls displayDate, which writes
                    // its text.
                    monthLabel = new MonthLabel();
                    add(monthLabel);
                    add(new Next());
                }
            }

            private class Cancel extends B1Button {

                public Cancel() {
                    super("Cancel");
                    addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent ae) {
                            // Restores every working field from the snapshot, including the month
                            // if the arrows were used. getPickedDate after Cancel therefore
                            // returns the editor's original value.
                            day = String.valueOf(oldday);
                            currentday = oldday;
                            year = oldyear;
                            month = oldmonth;
                            hours = oldhours;
                            minutes = oldminutes;
                            seconds = oldseconds;
                            dispose();
                        }
                    });
                }
            }

            public Footer() {
                setBackground(Color.WHITE);
                setLayout(new FlowLayout());
                add(new Navigator());
                // OK takes the picked time and closes the dialog; the value is read afterwards
                // through getPickedDate.
                B1Button b = new B1Button("OK");
                b.setMnemonic(KeyEvent.VK_O);
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // picked hour of the day  (00 -> 23)
                        hours = tp.getHours();
                        // picked number of minutes in the hour  (00 -> 59)
                        minutes = tp.getMinutes();
                        // picked number of seconds in the minute  (00 -> 59)
                        seconds = tp.getSeconds();
                        dispose();
                    }
                });
                add(b);
                add(new Cancel());

            }
        }

        public PickerPanel() {
            setBackground(Color.WHITE);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(""));
            tp = new TimePanel();
            // BoxLayout ignores these BorderLayout constraints. The components stack top to bottom
            // in the order they are added: time, grid, footer.
            add(tp,BorderLayout.NORTH);
            add(new ButtonGrid(),BorderLayout.CENTER);
            add(new Footer(),BorderLayout.SOUTH);
        }
    }
    private String day = "";
    private CalendarButton[] button = new CalendarButton[49];
    private JLabel monthLabel;

    public DatePicker(Object tableObject) throws ParseException {
        // The argument must be a DatePickerEditor, and later also a Component for
        // setLocationRelativeTo, or a cast throws ClassCastException. If currentValue does not
        // match the pattern, parse throws ParseException out of the constructor before any window
        // is built.
        DatePickerEditor e = (DatePickerEditor) tableObject;
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        java.util.Date date = null;
        date = sdf.parse(e.currentValue.toString());
        cal.setTime(date);
        oldyear  = cal.get(Calendar.YEAR);
        oldmonth = cal.get(Calendar.MONTH);
        oldday   = cal.get(Calendar.DAY_OF_MONTH);
        currentday = oldday;
        year    = oldyear;
        month   = oldmonth;
        day = String.valueOf(currentday);
        // The time fields start at the time of the editor value, like the date part.
        hours          = cal.get(Calendar.HOUR_OF_DAY);
        minutes        = cal.get(Calendar.MINUTE);
        seconds        = cal.get(Calendar.SECOND);
        oldhours = hours;
        oldminutes = minutes;
        oldseconds = seconds;
        // Because the dialog is modal, setVisible(true) at the end blocks, and the constructor
        // returns only after OK or Cancel has called dispose.
        setModal(true);
        setUndecorated(true);
        getContentPane().add(new PickerPanel());
        pack();
        setLocationRelativeTo((Component) tableObject);
        // Runs after PickerPanel so the buttons and monthLabel exist. It also has to run before
        // setVisible, which blocks.
        displayDate();
        setVisible(true);
    }

    /**
     * First clears cells 7 to 48 and strips their listeners, so no day button keeps a listener
     * from a month shown earlier. Then it writes day 1 under its weekday and numbers the following
     * cells in order.
     */
    private void displayDate() {
        for (int x = 7; x < button.length; x++) {
            button[x].setText("");
            button[x].setEnabled(false);
            button[x].setBackground(Color.WHITE);
            for (ActionListener l : button[x].getActionListeners()) {
                button[x].removeActionListener(l);
            }
        }
        final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMMM yyyy");
        final Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        int dayOfWeek   = cal.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day 1 lands in row two under
        // its header. A month starting on Wednesday (4) begins at cell 10, and 10 % 7 = 3 is the
        // We column. The latest start, Saturday at cell 13, plus 30 more days ends at cell 43,
        // still inside the 49 cells.
        int cell = 6 + dayOfWeek;

        for(int iday = 1; iday <= daysInMonth; iday++){
            // A fixed copy for the listener, because cell keeps changing as the loop runs.
            final int selection = cell;
            button[cell].setText(iday + "");
            button[cell].setEnabled(true);
            // cell % 7 is the column: 0 is Sunday and 6 is Saturday, and both get the light grey
            // shade.
            if(cell%7 == 0 || cell%7 == 6){
                button[cell].setDefaultBackground(new Color(240,240,240));
            } else {
                button[cell].setDefaultBackground(Color.WHITE);
            }
            // Highlights only when the shown month is the month of the editor value.
            if(iday==currentday && cal.get(Calendar.MONTH) == oldmonth && cal.get(Calendar.YEAR) == oldyear){
                button[cell].setSelectedBackground();
                selectedButton = cell;
            }
            button[cell].addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    // With no action command set, getActionCommand returns the button text, so day
                    // receives the day number as a string, for example "17".
                    day = button[selection].getActionCommand();
                    // Puts the previously highlighted cell back to its own shade before marking
                    // this one.
                    button[selectedButton].setOldbackground();
                    selectedButton = selection;
                    button[selection].setSelectedBackground();
                }
            });
            cell++;
        }
        // The month name follows the default locale, since SimpleDateFormat is built without one.
        monthLabel.setText(sdf.format(cal.getTime()));
        setTitle("Date Picker");
    }

    /**
     * Returns an empty day unchanged. Otherwise it returns the shown year and month, the clicked
     * day (or the original day) and the OK time (or the original time). Example: editor value
     * 15-03-2024 10:00:00, the > arrow pressed twice, no day clicked, spinners left alone, OK
     * pressed gives 15-05-2024 10:00:00.
     */
    public String getPickedDate() {
        if (day.equals("")) {
            return day;
        }
        SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        // Lenient Calendar.set normalises an out-of-range month into the neighbouring year. A day
        // kept from a longer month is cut to the last day of the shown month.
        cal.set(year, month, 1, hours, minutes, seconds);
        // The day is set only after the month is fixed on day 1, so getActualMaximum measures the
        // target month. Example: day "31" with the grid on February 2023 gives min(31, 28) = 28,
        // that is 28-02-2023, instead of a lenient roll into March.
        cal.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(day), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        LOGGER.log(Level.INFO, sdf.format(cal.getTime()));
        return sdf.format(cal.getTime());
    }

}
