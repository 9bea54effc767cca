/*
 * Shows the install page of the wizard, with a message, a status label and a progress bar, and
 * runs the installation on background SwingWorkers that move the bar. startInstall creates helper
 * files and then executes ProgressSwingWorker. That worker starts UnzipProgressSwingWorker to
 * cover the first 20 percent, stops the service, unzips and un-cars the archives, then runs each
 * command from Context.getInstallList, checking chosen outputs and advancing over the remaining 80
 * percent. Both workers report through MyProgressListener into the static label and bar fields,
 * and the status text also tells the extraction worker when to stop. When the install returns 1,
 * done updates the navigation buttons.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.HelperFiles;
import com.sap.support.connectivity.b1.util.Uncar;
import com.sap.support.connectivity.b1.util.Unzip;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;

/**
 * Step 4 of SIWWizard
 */
public class InstallScreen extends MessagePanel {

    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    /**
     * These static fields are shared by every instance and by the static nested worker and
     * listener. The nested panel constructors overwrite them, so they refer to the widgets of the
     * most recently built InstallScreen.
     */
    private static B1Panel panel;
    private static B1Label progressPercent;
    private static B1Label progressText;
    private static JProgressBar progressBar;
    private static final JList<String> listCMD = new JList<String>();

    /**
     * Showing ProgressBar and Text for Extraction phase
     *
     */
    static final class UnzipProgressSwingWorker extends SwingWorker<Integer[], Integer> {

        public UnzipProgressSwingWorker() {
            setProgress(0);
        }

        /**
         * Sleeps 100 ms longer on each pass and reports one more step each time. With no status
         * change, pass k reports k-1, so it shows 0 through 19 and ends after 20 passes and about
         * 21 seconds of sleep (100+200+…+2000 ms). Each pass polls the shared status label and
         * ends early on "Configure SAProuter" (progress 20) or "Complete!" (progress 100). Other
         * texts, such as "Install aborted!", do not end it early. The result is always null.
         */
        @Override
        protected final Integer[] doInBackground() {
            int result = 0;
            long millis = 100;
            // extraction phase covers the first 20%
            while (result < 20) {
                // shows progress maximum 20% for extraction
                if (progressText.getText().equals("Configure SAProuter")) {
                    setProgress(20);
                    result = 20;
                    continue;
                } else if (progressText.getText().equals("Complete!")) {
                    setProgress(100);
                    result = 100;
                    continue;
                }
                try {
                    Thread.sleep(millis);
                    millis = millis + 100;
                } catch (final InterruptedException ignore) {
                }
                setProgress(Math.min(result++, 20));
            }

            return null;
        }

        @Override
        protected final void done() {
            LOGGER.log(Level.FINE, "UnzipProgressSwingWorker done()");
        }

    }

    /**
     * Installing progress bar percentage to show progress ( reacts on
     * propertyChange ProgressSwingWorker.setProgress(percent)
     *
     */
    static class MyProgressListener implements PropertyChangeListener {

        /**
         * SwingWorker fires its "progress" events on the event dispatch thread. The listener keeps
         * no state, so every instance writes to the same static bar and label; a value of 37 shows
         * as "37%".
         */
        @Override
        public void propertyChange(final PropertyChangeEvent e) {
            if ("progress".equals(e.getPropertyName())) {
                InstallScreen.progressBar.setValue((Integer) e.getNewValue());
                InstallScreen.progressPercent
                        .setText(new Integer((Integer) e.getNewValue()).toString().trim() + "%");
            }
        }
    }

    /**
     * UI implementation for Step 4, Progress bar
     */
    private final class Panel extends B1Panel {

        /**
         * Vertical Box
         */
        private final class ProgressAndTextPanel extends B1Panel {
            /**
             * Progress Text box
             */
            private final class ProgressTextPanel extends B1Panel {

                /**
                 * Progress dymaic description of what is doing
                 */
                private final class ProcessText extends B1Label {

                    public ProcessText() {
                        super(" ");
                    }

                    /**
                     * Maximum Size of component <br>
                     * <i>Static for proper GUI size</i>
                     *
                     * @return
                     */
                    @Override
                    public final Dimension getMaximumSize() {
                        // ProcessText returns its preferred size for the minimum and maximum too,
                        // so BoxLayout keeps the label at that size. The size is the text's
                        // natural width plus 10 pixels and is recomputed from the current text at
                        // each layout.
                        return getPreferredSize();
                    }

                    /**
                     * Minimum Size of the component <br>
                     * <i>Static for proper GUI size</i>
                     *
                     * @return
                     */
                    @Override
                    public final Dimension getMinimumSize() {
                        return getPreferredSize();
                    }

                    /**
                     * Preferred Size of component <br>
                     * <i>Static for proper GUI size</i>
                     *
                     * @return
                     */
                    @Override
                    public final Dimension getPreferredSize() {
                        return new Dimension(super.getPreferredSize().width + 10, super
                                .getPreferredSize().height);
                    }
                }

                /**
                 * The label built here is published through the static progressText field. The
                 * workers both write it to report a stage and read it to detect one.
                 */
                public ProgressTextPanel() {
                    // Empty border
                    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    // Horizontal Box alignment
                    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
                    // Real label values add
                    InstallScreen.progressText = new ProcessText();
                    add(InstallScreen.progressText);
                }
            }

            /**
             * Progress bar itself
             *
             */
            private final class ProgressPanel extends B1Panel {

                /**
                 * Progress Percentage as text number
                 *
                 */
                private final class Procent extends B1Label {

                    public Procent() {
                        super("0%");
                    }

                    /**
                     * Maximum Size of component <br>
                     * <i>Static for proper GUI size</i>
                     *
                     * @return
                     */
                    @Override
                    public final Dimension getMaximumSize() {
                        return getPreferredSize();
                    }

                    /**
                     * Minimum Size of the component <br>
                     * <i>Static for proper GUI size</i>
                     *
                     * @return
                     */
                    @Override
                    public final Dimension getMinimumSize() {
                        return getPreferredSize();
                    }

                    /**
                     * Preferred Size of component <br>
                     * <i>Static for proper GUI size</i>
                     *
                     * @return
                     */
                    @Override
                    public final Dimension getPreferredSize() {
                        // The fixed 35-pixel width keeps the bar from shifting as the text changes
                        // from "0%" to "100%"; the height follows the label's own preferred
                        // height.
                        return new Dimension(35, super.getPreferredSize().height);
                    }

                }

                /**
                 * Progress bar
                 *
                 */
                private final class ProgressBar extends JProgressBar {

                    public ProgressBar() {
                        // The range 0 to 100 matches the values SwingWorker.setProgress accepts,
                        // so every progress value can be shown as it is.
                        super(0, 100);
                    }

                }

                public ProgressPanel() {
                    // Empty border
                    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    // Horizontal Box alignment
                    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
                    // Real Progress Bar add
                    InstallScreen.progressBar = new ProgressBar();
                    InstallScreen.progressPercent = new Procent();
                    // The percentage label is added before the bar, so under LINE_AXIS it sits to
                    // the left of it.
                    add(InstallScreen.progressPercent);

                    InstallScreen.progressBar = new ProgressBar();
                    // The bar added to the panel is the one left in the static field, so listener
                    // updates reach the visible bar.
                    add(InstallScreen.progressBar);
                }
            }

            /**
             * Under Y_AXIS the status text panel is stacked above the percentage-and-bar panel.
             */
            public ProgressAndTextPanel() {
                setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
                setAlignmentX(Component.CENTER_ALIGNMENT);
                // vertical Box alignment
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

                // Add progress boxes
                add(new ProgressTextPanel());
                // add standard progress bar
                add(new ProgressPanel());
            }
        }

        /**
         * Simple HTML Demo
         *
         */
        private final class EditPanel extends B1Panel {

            public EditPanel() {
                // empty border, top & bottom left & right
                setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
                // horizontal Box Alignment
                setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
                // The message is rebuilt from a reset each time an EditPanel is built, and all
                // four lines are added before the EditorPanel is created.
                Context.resetHTMLmessage();
                InstallScreen.addHTMLMessage("The tool is installing SAProuter on your system.");
                InstallScreen.addHTMLMessage("");
                InstallScreen.addHTMLMessage("SAProuter installation can take several minutes.");
                InstallScreen.addHTMLMessage("Please press <b>Finished</b> button after install is complete!</div>");
                add(new EditorPanel());
            }
        }

        /**
         * Simple Text demo
         *
         */
        private final class TextPanel extends B1Panel {

            public TextPanel() {
                // Empty border
                setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                // Horizontal Box Alignment
                setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

                final JTextArea textarea = new JTextArea();
                textarea.setBorder(null);
                textarea.setOpaque(true);
                // the text should not be editable
                textarea.setEditable(false);
                // no automatic line wrap for long rows
                textarea.setLineWrap(false);
                textarea.setWrapStyleWord(true);

                final JScrollPane scrollPane = new JScrollPane(textarea);
                // always set vertical scroll bar
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                // custom scrollbar UI
                scrollPane.getVerticalScrollBar().setUI(new B1ScrollBarUI());
                // custom scrollbar UI
                scrollPane.getHorizontalScrollBar().setUI(new B1ScrollBarUI());

                add(textarea);
            }

            /**
             * Maximum Size of component <br>
             * <i>Static for proper GUI size</i>
             *
             * @return
             */
            @Override
            public final Dimension getMaximumSize() {
                return getPreferredSize();
            }

            /**
             * Minimum Size of the component <br>
             * <i>Static for proper GUI size</i>
             *
             * @return
             */
            @Override
            public final Dimension getMinimumSize() {
                return getPreferredSize();
            }

            /**
             * Preferred Size of component <br>
             * <i>Static for proper GUI size</i>
             *
             * @return
             */
            @Override
            public final Dimension getPreferredSize() {
                // The preferred width is fixed at 300, and because the minimum and maximum return
                // the same value, this panel does not stretch or shrink.
                return new Dimension(300, super.getPreferredSize().height);
            }

        }

        /**
         * Simple Text demo
         *
         */
        private final class CMDPanel extends B1Panel {

            /**
             * ScrollPane in case we have too much commands
             *
             */
            private final class ScrollPane extends JScrollPane {

                public ScrollPane() {
                }
            }

            public CMDPanel() {
                // vertical Box alignment
                setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
                setBorder(BorderFactory.createEmptyBorder(5, 25, 5, 5));

                add(new ScrollPane());
            }

            /**
             * Maximum Size of component <br>
             * <i>Static for proper GUI size</i>
             *
             * @return
             */
            @Override
            public final Dimension getMaximumSize() {
                // The preferred, minimum and maximum sizes all equal the superclass's preferred
                // size, which pins the panel at its natural size.
                return getPreferredSize();
            }

            /**
             * Minimum Size of the component <br>
             * <i>Static for proper GUI size</i>
             *
             * @return
             */
            @Override
            public final Dimension getMinimumSize() {
                return getPreferredSize();
            }

            /**
             * Preferred Size of component <br>
             * <i>Static for proper GUI size</i>
             *
             * @return
             */
            @Override
            public final Dimension getPreferredSize() {
                return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
            }

        }

        public Panel() {
            // The 157-pixel bottom inset leaves empty space below the progress area inside the
            // page.
            setBorder(BorderFactory.createEmptyBorder(5, 5, 157, 5));
            // use all freespace, left alignment
            setAlignmentX(Component.LEFT_ALIGNMENT);
            // vertical Box alignment
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            // Under PAGE_AXIS the message is placed above the progress area.
            add(new EditPanel());

            add(new ProgressAndTextPanel());
        }
    }

    /**
     * ProgressSwingWorker Progress Bar manipulation for Installation phase
     *
     */
    private final class ProgressSwingWorker extends SwingWorker<Integer, Integer> {

        /**
         * Returns 1 only when every step ran to its end. Each handled failure shows a dialog, sets
         * "Install aborted!" and returns 0. Exceptions not caught here, such as runtime errors or
         * failures before the try block, reach done through get() as an ExecutionException.
         */
        @Override
        protected final Integer doInBackground() throws InterruptedException, NoSuchFileException, IOException {

            int progressPercent = 20;
            int CMDLength = 0;
            int CMDperCent = 0;

            final ArrayList<String> aryCMD = Context.getInstallList();
            CMDLength = aryCMD.size();
            // The last 80 percent is split by integer division: 8 commands give 10 each and 3 give
            // 26. Each command then advances CMDperCent - 1 steps, so 8 commands end at 20 + 8*9 =
            // 92 before the final jump to 100.
            CMDperCent = 80 / CMDLength;

            // A second worker animates the first 20 percent while extraction runs. It stops itself
            // once the status text reaches "Configure SAProuter" or "Complete!".
            final UnzipProgressSwingWorker workerEDIT = new UnzipProgressSwingWorker();
            workerEDIT.addPropertyChangeListener(new MyProgressListener());
            workerEDIT.execute();

            try {
                // reset the text field
                InstallScreen.progressText.setText("Extract SAProuter");
                // The SAPRouter service is stopped through CMDCommands before extraction; its
                // output map is not checked.
                new CMDCommands("sc.exe stop SAPRouter", true, true).executeAll();
                final Unzip unzip = new Unzip(Context.getSAProuterZipString(), Context.INSTALLPATH);
                // Unzip errors are reported here and end the install before the SAR extraction.
                try {
                    // With the -save start option, isSaveIt is true and the unzip object's save
                    // step runs before extraction.
                    if (Context.isSaveIt()) {
                        unzip.save();
                    }
                    unzip.extractToDisk();
                } catch (final FileNotFoundException e) {
                    // FileNotFoundException and ZipException are subtypes of IOException, so their
                    // handlers must come before the IOException one.
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane
                            .showCancelDialog(
                                    InstallScreen.wizardDialog,
                                    "Unable to Unzip file.\n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    InstallScreen.progressText.setText("Install aborted!");
                    return 0;
                } catch (final SecurityException e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane
                            .showCancelDialog(
                                    InstallScreen.wizardDialog,
                                    "Unable to Unzip file.\n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    InstallScreen.progressText.setText("Install aborted!");
                    return 0;
                } catch (final ZipException e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane
                            .showCancelDialog(
                                    InstallScreen.wizardDialog,
                                    "Unable to Unzip file.\n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    InstallScreen.progressText.setText("Install aborted!");
                    return 0;
                } catch (final IOException e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane.showCancelDialog(InstallScreen.wizardDialog, "Unable to Unzip file.\n", "Error",
                            JOptionPane.ERROR_MESSAGE);
                    InstallScreen.progressText.setText("Install aborted!");
                    return 0;
                }
                // uncar SAR file
                Uncar.UnCar(Context.getSapCarFilePath(), Context.getCryptolibFilePath());
                Uncar.UnCar(Context.getSapCarFilePath(), Context.getSapRouterFilePath());

                // Initialize CMD Sequence
                new CMDCommands(aryCMD, true, true);

                // Once this text is set, the extraction worker jumps to 20 percent and ends.
                InstallScreen.progressText.setText("Configure SAProuter");
                for (final String cmd : aryCMD) {
                    // Each command string runs on its own, and its output is looked up in the
                    // returned map under that same string.
                    final CMDCommands command = new CMDCommands(cmd, true, true);

                    final Map<String, String> cmdReturnOutput = command.executeAll();
                    // The output checks run only when isUACcmd is false. Each check matches
                    // substrings of both the command and its output. A failed check shows a
                    // dialog, but none of them returns from or breaks out of this loop.
                    if (Context.isUACcmd() == false) {
                        // Command Failed | general
                        if ((cmd.contains("seclogin -x PSE_PIN -p")) && (cmd.contains("sapgenpse"))) {
                            // Output containing "Exit value is:" is treated as a failed command.
                            if (cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                                B1OptionPane.showCancelDialog(InstallScreen.wizardDialog,
                                        "Configuration command failed.\n" + cmdReturnOutput.get(cmd), "Error",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // Command Failed
                        if ((cmd.contains("get_my_name -v"))) {
                            // The get_my_name output is checked twice, for "MY Certificate:" here
                            // and "Root Certificate:" below, so output missing both raises two
                            // dialogs.
                            if (!cmdReturnOutput.get(cmd).contains("MY Certificate:")) {
                                B1OptionPane.showCancelDialog(InstallScreen.wizardDialog,
                                        "SAProuter Certification is missing in local.pse file.\n"
                                                + cmdReturnOutput.get(cmd), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // Root Certificate check
                        if ((cmd.contains("get_my_name -v"))) {
                            if (!cmdReturnOutput.get(cmd).contains("Root Certificate:")) {
                                B1OptionPane.showCancelDialog(InstallScreen.wizardDialog,
                                        "Root Certification is missing in local.pse file.\n"
                                                + cmdReturnOutput.get(cmd), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // Service creation failed
                        if ((cmd.contains("sc.exe create SAPRouter"))) {
                            if (cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                                B1OptionPane.showCancelDialog(InstallScreen.wizardDialog,
                                        "Configuration command failed.\n" + cmdReturnOutput.get(cmd), "Error",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // SAP registry items failed
                        if ((cmd.contains("reg import"))) {
                            if (cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                                B1OptionPane.showCancelDialog(InstallScreen.wizardDialog,
                                        "Configuration command failed.\n" + cmdReturnOutput.get(cmd), "Error",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }

                        // Check if SAP Router service running
                        if ((cmd.contains("sc.exe query SAPRouter"))) {
                            // A service that does not report RUNNING gives only a warning, not an
                            // error dialog.
                            if (!cmdReturnOutput.get(cmd).contains("RUNNING")) {
                                B1OptionPane
                                        .showMessageDialog(
                                                InstallScreen.wizardDialog,
                                                "Starting saprouter as a service failed! \nPlease verify if you installed the Microsoft Visual Studio C++ Redistributables x86 and x64 on this system.",
                                                "Warning", JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }

                    // Update Progress Bar
                    for (int i = 1; i < CMDperCent; i++) {
                        try {
                            // Each step sleeps 150 ms, so with 10 steps per command the bar pauses
                            // about 1.35 seconds after each command. Math.min keeps the value
                            // inside SwingWorker's 0–100 range.
                            Thread.sleep(150);
                        } catch (final InterruptedException ignore) {
                        }
                        progressPercent++;
                        setProgress(Math.min(progressPercent, 100));
                    }

                }
                // set progressbar to complete
                InstallScreen.progressText.setText("Complete!");
                // Setting "Complete!" before this also lets a still-running extraction worker jump
                // to 100 and end.
                setProgress(100);

                return 1;

            } catch (final NoSuchFileException e) {
                // NoSuchFileException is an IOException subtype, so its handler must precede the
                // general one.
                LOGGER.log(Level.FINEST, e.getMessage(), e);
                B1OptionPane
                        .showMessageDialog(
                                InstallScreen.wizardDialog,
                                "File not found during SAProuter configuration. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                                "Error", JOptionPane.ERROR_MESSAGE);
                InstallScreen.progressText.setText("Install aborted!");
            } catch (final IOException e) {
                LOGGER.log(Level.FINEST, e.getMessage(), e);
                B1OptionPane
                        .showMessageDialog(
                                InstallScreen.wizardDialog,
                                "Unable to Access File during SAProuter configuration. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                                "Error", JOptionPane.ERROR_MESSAGE);
                InstallScreen.progressText.setText("Install aborted!");
            }

            // Reached only after one of the two handlers above.
            return 0;
        }

        @Override
        protected void done() {
            LOGGER.log(Level.FINE, "ProgressSwingWorker done()");
            // done runs on the event dispatch thread, and get() returns doInBackground's result
            // without blocking here. A value of 0 leaves the buttons unchanged.
            try {
                if (get() == 1) {
                    Navigator.setButtonsEnable(3, false, false, true, true);
                }
                // The cursor is reset only when get() returns; the exception path shows a dialog
                // instead.
                InstallScreen.this.setCursorDefault();
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.log(Level.FINEST, e.getMessage(), e);
                B1OptionPane
                        .showMessageDialog(
                                InstallScreen.wizardDialog,
                                "SAProuter Extraction Error: \n" + e.getMessage()
                                        + "\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
                                "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    public InstallScreen() {
        // Set GUI Component String name
        setName("Install");
        // Building Panel assigns the static label, percentage and bar fields that the listener and
        // workers use later.
        panel = new Panel();
        readInstallCommands();
        add(panel);
        // worker is already set here, because field initializers run before the constructor body
        // wherever they appear in the class.
        worker.addPropertyChangeListener(new MyProgressListener());
    }

    /**
     * ProgressSwingWorker for progress bar manipulation
     */
    private ProgressSwingWorker worker = new ProgressSwingWorker();

    /**
     * When page get's in the foreground
     */
    @Override
    public void setButtonInformation() {
        Navigator.setButtonsEnable(4, false, false, false, true);
        Navigator.setButtonsText(new String[] { null, "Next >", "Finished", "Cancel" });
    }

    @Override
    protected boolean doNext() {
        // Always returns true, so leaving this page does not depend on the install's state.
        return true;
    }

    /**
     * Start Install
     */
    public void startInstall() {
        // A failure to create the helper files is reported, and the worker is not started.
        try {
            // Helper files must exist before the worker runs.
            HelperFiles.create();
        } catch (IOException | InterruptedException e) {
            LOGGER.log(Level.FINEST, "Unable to create temporary files.", e);
            B1OptionPane.showMessageDialog(null, "Unable to create temporary files.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            // The cursor is reset here because done, which resets it on the normal path, never
            // runs when the worker is not executed.
            setCursorDefault();
            return;
        }
        // A SwingWorker runs its doInBackground at most once, so calling startInstall again on the
        // same screen does not repeat the install.
        worker.execute();
    }

    private void readInstallCommands() {
    }

}
