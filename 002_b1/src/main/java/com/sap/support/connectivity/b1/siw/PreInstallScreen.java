/*
 * Runs the wizard's pre-install checks and downloads on background workers and shows their
 * progress in a percent label, a bar and a log area. verifyAndDownload starts OdataProgress, which
 * runs each server step in a fixed order and writes one log line per step. It raises its progress
 * by 5 per step and ends with -1 after a dialog on the first failure; done() then either enables
 * the install button or steps the wizard back. During the download a second worker keeps the bar
 * moving. The UI parts are static fields set by the nested panel constructors, so all workers and
 * listeners write to the last built screen.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * The pre-install screen of the installation wizard.
 * 
 */
public class PreInstallScreen extends WizardPanel {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger("global");

	/** The text area. */
	private static JTextArea textarea;

	/** the html viewer (editor panel). */
	private static EditorPanel editor;

	/** The panel. */
	private static B1Panel panel;

	/** The Process Percent. */
	private static B1Label progressPercent;

	/** The Process Text. */
	private static B1Label progressText;

	/** The progress Bar. */
	private static JProgressBar progressBar;

	/**
	 * Instantiates a new pre install screen.
	 */
	PreInstallScreen() {
		setName("Pre-Install");
		setAlignmentX(JComponent.LEFT_ALIGNMENT);
		// Building Panel assigns every static UI field through its nested constructors, so they
		// exist before verifyAndDownload starts a worker that writes to them.
		panel = new Panel();
		add(panel);

		// This validator returns the constant "1" on every call without looking at any state of
		// the screen.
		addInputValidator(new InputValidator() {
			@Override
			public String validate() {
				return "1";
			}
		});
	}

	/**
	 * The Class OdataProgress.
	 */
	private class OdataProgress extends SwingWorker<Integer, Integer> {

		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#doInBackground()
		 */
		@Override
		protected Integer doInBackground() throws IOException, InterruptedException {

			String rc = "E";

			// Clearing the log and the bar first means a rerun after going back starts from an
			// empty log at 0%.
			textarea.setText("");
			progressBar.setValue(0);

			// SwingWorker accepts progress only within 0..100 and throws IllegalArgumentException
			// otherwise. Each later step adds 5: crypto 5, address 10, search 15, router 20,
			// bookings 25, system data 30, request 35, import 40. Without the optional search the
			// run reaches 35 before the download.
			setProgress(0);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("verify CryptoLib accreditation");

			// A false result and a thrown exception both end the worker with -1 after a cancel
			// dialog, the value done() treats as failure; every later server step repeats this
			// pattern.
			try {
				if (!B1OdataServices.checkCryptolibSIW()) {
					textarea.append("CryptoLib accreditation failed! " + "\n");
					B1OptionPane.showCancelDialog(
							wizardDialog,
							"The CryptoLib accreditation failed verification!"
									+ " "
									+ "\n"
									+ "Please request CryptoLib accreditation. "
									+ "\n"
									+ "\n"
									+ 
									" For further details to meet the license and export" +
									" conditions of the SAP Cryptographic Library "
									+ "\n"
									+ 
									"http://service.sap.com/sap/support/notes/397175"
									+ "\n" + "http://service.sap.com/sap/support/notes/597059"
									+ "\n"
									+ "\n"
									+ "\n"
									+ "The application will be closed now. "
									+ "\n"
									+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);

					return -1;
				} else {
					textarea.append("CryptoLib accreditation is verified. " + "\n");
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane
						.showCancelDialog(
								wizardDialog,
								"Reading Information Failed. CryptoLib validation process on SAP server failed."
										+ " "
										+ "\n"
										+ "\n"
										+ "\n"
										+ "The application will be closed now. "
										+ "\n"
										+ "Please feel free to contact your Business One SAP Partner or SAP support.",
								"Error", JOptionPane.ERROR_MESSAGE);
				return -1;
			}

			// The percent label is set directly from getProgress, while the bar follows through
			// the property change event that MyProgressListener receives.
			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress())+ "%");
			progressText.setText("Verify IP Address");			
			
			// The address check runs only when the context asks for it; with it off, the progress
			// still advances by 5 below.
			if (Context.isCheckIp()) {
				try {
					rc = B1OdataServices.checkIPAddressSIW();

					// checkIPAddressSIW returns a code: "X" counts as verified, "E" as an address
					// already in use, and any other value as a generic failure; both failure cases
					// show a warning dialog and end the worker with -1.
					if (rc.equals("X")) {
						textarea.append("IP Address is verified. "
								+ "\n");
					} else if (rc.equals("E")) {
						textarea.append("IP Address failed verification. "
								+ "\n");
						B1OptionPane
								.showMessageDialog(
										wizardDialog,
										"The IP Address " + Context.getIPAddressSIW() + " is already in use by another customer!"
												+ " "
												+ "\n"
												+ "Please verify the provided IP Address in the login screen"
												+ "\n"
												 + "\n"
												+ "\n"
												+ "The application will be closed now. "
												+ "\n"
												+ "Please feel free to contact your Business One SAP Partner or SAP support.",
										"Warning", JOptionPane.WARNING_MESSAGE);
						return -1;
					} else {
						textarea.append("IP Address failed verification. "
								+ "\n");
						B1OptionPane
								.showMessageDialog(
										wizardDialog,
										"The IP Address " + Context.getIPAddressSIW() + " failed verification!"
												+ " "
												+ "\n"
												+ "Please verify the provided IP Address in the login screen"
												+ "\n"
												+ "\n"
												+ "\n"
												+ "The application will be closed now. "
												+ "\n"
												+ "Please feel free to contact your Business One SAP Partner or SAP support.",
										"Warning", JOptionPane.WARNING_MESSAGE);
						return -1;
					}

				} catch (IOException | ODataException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane
							.showCancelDialog(
									wizardDialog,
									"Validation Failed. "
											+ "\n"
											+ "IP Address validation failed."
											+ " "
											+ "\n"
											+ "\n"
											+ "\n"
											+ "The application will be closed now. "
											+ "\n"
											+ "Please feel free to contact your Business One SAP Partner or SAP support.",
									"Error", JOptionPane.ERROR_MESSAGE);
					return -1;

				}
			}

			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("search Microsoft Visial C++ Redistributables");
			
			// The command search runs only when the context enables it, and a missing package only
			// produces a warning, so the worker continues, unlike the other steps; its 5 percent
			// is added only inside this branch.
			if (Context.isWmic()) {
				String command = "wmic product get name";
				
				// The output lines are fetched afterwards by passing the same command string to
				// getCmdLogList, so both calls must use this one variable.
				CMDCommands cmd = new CMDCommands(command, true, true);
				cmd.executeAll();
				
				if (isRedistributableInstalled(cmd.getCmdLogList(command))) {
					textarea.append("MS Visial C++ Redistributables found. " + "\n");
				} else {
					textarea.append("MS Visial C++ Redistributables not found. " + "\n");
					B1OptionPane.showMessageDialog(
							wizardDialog,
							"Microsoft Visial C++ Redistributables (x86 and x64) not found. "
									+ "\n"
									+ "Please ensure that the Microsoft Visial C++ Redistributables (x86 and x64) "
									+ "\n" + "are installed on this system!"
									+ "\n"
									 + "\n",
							"Warning", JOptionPane.WARNING_MESSAGE);
				}
			
				setProgress(getProgress() + 5);
				progressPercent.setText(Integer.toString(getProgress()) + "%");
			}
			
			progressText.setText("add SAProuter to system data");
			
			// The router entry must be added before the bookings and system data are read and the
			// certificate is requested; a false result stops the run here.
			try {
				if (!B1OdataServices.addSAProuterToSystemDataSIW()) {
					textarea.append("SAProuter NOT added to system data. " + "\n");
					B1OptionPane
							.showCancelDialog(
									wizardDialog,
									"Adding the SAProuter with the name '" + Context.getRouterName()
											+ "' to system or secure area failed!"
											+ "\n"
											+ "\n"
											+ "The application will be closed now. "
											+ "\n"
											+ "Please feel free to contact your Business One SAP Partner or SAP support.",
									"Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				} else {
					textarea.append("SAProuter added to system data. " + "\n");
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane
						.showCancelDialog(
								wizardDialog,
								"Adding SAProuter in SAP server failed."
										+ " "
										+ "\n"
										+ "\n"
										+ "\n"
										+ "The application will be closed now. "
										+ "\n"
										+ "Please feel free to contact your Business One SAP Partner or SAP support.",
								"Error", JOptionPane.ERROR_MESSAGE);
				return -1;
			}
			
			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("Verify booked services");
			
			try {
				// readBookingList fills the context and the flag is read from Context afterwards,
				// so these two calls must stay in this order.
				B1OdataServices.readBookingList();
				if (!Context.isServiceBooked()) {
					textarea.append("No booked Services found. " + "\n");
					B1OptionPane.showCancelDialog(wizardDialog, 
						"There are no services in the booking list for the SYSTEMNUMBER: " + Context.getSystemNumber() + 
						"" + "\n" + "Please use the RCCW tool to add at least one service to the booking list." +
						"\n" +  "\n" + "Please wait at least 4 minutes before you start the SAProuter installation after a service booking. " + "\n" +
						"This time is required to replicate the booking information between all backend systems!" +
						"\n" + "\n" + "The application will be closed now. " + 
						"\n" + "Please feel free to contact your Business One SAP Partner or SAP support.",
						"Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				textarea.append("Booked Services found. " + "\n");
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showCancelDialog(wizardDialog, 
					"Reading the list of booked services failed. " + "\n" + "\n" + "\n" +
					"The application will be closed now. " + "\n" + "Please feel free to contact your Business One SAP Partner or SAP support.", 
					"Error", JOptionPane.ERROR_MESSAGE);
				return -1;				
			}
			
			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("Verify System Data");			
			
			try {
				// As with the bookings, readSystemData stores its result in Context, and
				// isSystemData is only meaningful after that call.
				B1OdataServices.readSystemData();
				if (!Context.isSystemData()) {
					textarea.append("No System Data found! " + "\n");
					B1OptionPane.showCancelDialog(wizardDialog, 
						"There is no system data for the SYSTEMNUMBER: " + Context.getSystemNumber() + ". " + "\n" + "Please use the Tool RCIW" +
						" to add a service to the booking list." + "\n" + "\n" +
						 "The application will be closed now. " + "\n" + "Please feel free to contact your Business One SAP Partner or SAP support.",
						"Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				}
				textarea.append("System Data found.\n");
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showCancelDialog(wizardDialog, 
					"Reading system data failed. " + "\n" + "\n" + "\n" +
					"The application will be closed now. " + "\n" + "Please feel free to contact your Business One SAP Partner or SAP support.", 
					"Error", JOptionPane.ERROR_MESSAGE);
				return -1;				
			}
			
			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("Try to create certificicate request.");			

			try {
				// The certificate request must succeed before the import below is attempted.
				if (!B1OdataServices.getPSECertificateRequestSIW()) {
					textarea.append("Certificate request creation failed! "
							+ "\n");
					B1OptionPane
							.showCancelDialog(
									wizardDialog,
									"Certificate request creation failed!"
											+ " "
											+ "\n"
											+ "\n"
											+ "\n"
											+ "The application will be closed now. "
											+ "\n"
											+ "Please feel free to contact your Business One SAP Partner or SAP support.",
									"Error", JOptionPane.ERROR_MESSAGE);
					return -1;
				} else {
					textarea.append("Certificicate request created. "
							+ "\n");
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane
						.showCancelDialog(
								wizardDialog,
								"Reading Information Failed. Error with certificate request service."
										+ " "
										+ "\n"
										+ "\n"
										+ "\n"
										+ "The application will be closed now. "
										+ "\n"
										+ "Please feel free to contact your Business One SAP Partner or SAP support.",
								"Error", JOptionPane.ERROR_MESSAGE);
				return -1;
			}
			
			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("Updating SAProuter certificate");
			
			try {
				// The import returns nothing, so only a thrown exception marks this step as
				// failed.
				B1OdataServices.importOwnCertificateSIW();
				textarea.append("SAProuter certificate updated. "
						+ "\n");
			} catch (IOException | ODataException | URISyntaxException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showCancelDialog(wizardDialog, 
						"Updating SAProuter certificate failed. "
								+ " "
								+ "\n"
								+ "\n"
								+ "\n"
								+ "The application will be closed now. "
								+ "\n"
								+ "Please feel free to contact your Business One SAP Partner or SAP support.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return -1;				
			}
			
			setProgress(getProgress() + 5);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("downloading customized SAProuter");			
			
			// The helper worker starts before the blocking download call, so the bar keeps moving
			// while downloadSAProuterSIW runs on this worker's thread; its own listener forwards
			// its progress to the same bar.
			DownloadProgress dpworker = new DownloadProgress();
			dpworker.addPropertyChangeListener(new MyProgressListener());
			dpworker.execute();
			try {
				B1OdataServices.downloadSAProuterSIW();
			} catch (IOException | ODataException | InterruptedException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showCancelDialog(wizardDialog, 
						"SAProuter download from SAP system failed. "
								+ " "
								+ "\n"
								+ "\n"
								+ "\n"
								+ "The application will be closed now. "
								+ "\n"
								+ "Please feel free to contact your Business One SAP Partner or SAP support.",
						"Error", JOptionPane.ERROR_MESSAGE);
				dpworker.cancel(true);
				return -1;				
			}

			// On the direct download path a false result and an ODataException both cancel the
			// helper and end with -1; these dialogs pass no parent window, unlike the earlier
			// ones.
			if (Context.isDirectDownload()) {
				try {
					if (!B1OdataServices.downloadSMPFilesToInstallPath()) {
						LOGGER.log(Level.SEVERE, "Files download from SMP failed");
						B1OptionPane.showCancelDialog(null,
							"Files download from SMP failed" + "\n" + "\n" + "\n" +
							"The application will be closed now. " + "\n" + 
							"Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
						dpworker.cancel(true);
						return -1;
					}
					else {
						LOGGER.log(Level.INFO, "Files downloaded from SMP");
					}
				} catch (ODataException e) {
					LOGGER.log(Level.SEVERE, "Download Car Files to Install Path failed");
					B1OptionPane.showMessageDialog(null,
							"Download configuration and extact files failed."
									+ "\n"
									+ "\n"
									+ "\n"
									+ "The application will be closed now. "
									+ "\n"
									+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
					dpworker.cancel(true);
					return -1;
				}
			}
			
			textarea.append("SAProuter downloaded. "	+ "\n");
			// Progress is set to 100 before the step label reads "Complete!", and the helper ends
			// its loop on its next check of that label.
			setProgress(100);
			progressPercent.setText(Integer.toString(getProgress()) + "%");
			progressText.setText("Complete!");
			
			textarea.append("\n"
					+ "Please press \"Install\" button!");
			
			// 1 is the only value done() treats as success.
			return 1;
		}

		/**
		 * Checks if is redistributable installed, both x64 and x86 to be present.
		 *
		 * @param cmdLogList the cmd log list
		 * @return true, if is redistributable installed
		 */
		private final boolean isRedistributableInstalled(ArrayList<String> cmdLogList) {
			// Each line is tested for both flags, so one line that names both x64 and x86 sets
			// both. Line order doesn't matter, and an empty list returns false. A list with only
			// an x64 entry returns false; one with an x64 and an x86 entry returns true.
			boolean isinstalledx64 = false;
			boolean isinstalledx86 = false;
			for (String programName : cmdLogList) {
				if (programName.contains("Microsoft Visual C++")
						&& programName.contains("Redistributable")
						&& programName.contains("x64")) {
					isinstalledx64 = true;
				}
				if (programName.contains("Microsoft Visual C++")
						&& programName.contains("Redistributable")
						&& programName.contains("x86")) {
					isinstalledx86 = true;
				}
			}
			return isinstalledx64 && isinstalledx86;
		}

		/* (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		protected void done() {
			try {
				// done() runs after doInBackground has finished, so get() returns at once; an
				// exception thrown in doInBackground arrives here wrapped in ExecutionException.
				Integer result = get();
				// Reset while this page is still shown: going back takes it out of the window.
				setCursorDefault();
				
				// The Integer result is unboxed for the comparison; -1 and any other value except
				// 1 take the back path.
				if (result == 1) {
					Navigator.setButtonsEnable(2, false, true, false, true);
					/*
					 * Wenn alle Tests und Dateiübertragungen erfolgreich waren, wird der Info Button auf den Text 'Install' gesetzt
					 */
					Navigator.setButtonsText(new String[] {null, "Install", null,
							null});
				} else {
					// Any result other than 1 returns to the previous page; the checks run again
					// only when verifyAndDownload is called anew.
					Navigator.doActionPrevious();
					Navigator.setButtonsEnable(4, true, false, false, true);
				}
			} catch (InterruptedException | ExecutionException e) {
				// A check that failed with an exception shows it and goes back like a failed one.
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				setCursorDefault();
				B1OptionPane.showMessageDialog(wizardDialog, "Verification failed. \n" + e.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
				Navigator.doActionPrevious();
				Navigator.setButtonsEnable(4, true, false, false, true);
			}
		}

	}

	/**
	 * The Class DownloadProgress.
	 */
	final class DownloadProgress extends SwingWorker<Integer[], Integer> {
		/**
		 * Instantiates a new download progress.
		 */
		public DownloadProgress() {
			// The helper starts at 40, the value OdataProgress reaches before the download when
			// every step runs.
			setProgress(40);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.SwingWorker#doInBackground()
		 */
		@Override
		protected final Integer[] doInBackground() {
			// The loop ends when OdataProgress cancels this worker after a failed download, or sets
			// the hidden progressText label to exactly "Complete!", so the two workers are coupled
			// through that label's text. Changing that string in one place without the other keeps
			// this loop running.
			int progress = 40;
			// The pause grows by 200 ms each pass (500, 700, 900 ms and so on), so the bar
			// advances more slowly the longer the download takes.
			long sleeper = 500;
			while (progress < 100 && !isCancelled()) {
				if(progressText.getText().equals("Complete!")) {
					// The label is set to 100% directly here, and setProgress(100) lets the
					// listener fill the bar.
					progressPercent.setText("100%");
					setProgress(100);
					// ends the loop once the download has completed
					progress = 100;
				}
				else {
					try {
						Thread.sleep(sleeper);
						sleeper = sleeper + 200;
					} catch (InterruptedException ignore) {
						;
					}
					// Clamping to 99 keeps the bar below full until completion is seen and keeps
					// setProgress inside its allowed range.
					setProgress(Math.min(progress++, 99));
					progressPercent
						.setText(String.valueOf(Math.min(progress++, 99)) + "%");
				}
			}
			
			return null;
		}

	}

	/**
	 * The Class Panel.
	 */
	private static final class Panel extends B1Panel {

		/**
		 * Instantiates a new panel.
		 */
		Panel() {
			// Stacks the HTML viewer above the progress area; building the children assigns the
			// static editor, progressText, progressPercent, progressBar and textarea fields.
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(JComponent.LEFT_ALIGNMENT);

			add(new EditPanel());
			// ProgressBar
			add(new ProgressAndTextPanel());
		}

		/**
		 * The Class EditPanel.
		 */
		@SuppressWarnings("synthetic-access")
		private static final class EditPanel extends B1Panel {

			/**
			 * Instantiates a new edits the panel.
			 */
			public EditPanel() {

				setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

				editor = new EditorPanel();
				add(editor);
				
				// The HTML message text held in Context is cleared each time this panel is built,
				// so a new screen starts without earlier messages.
				removeMessage();

			}

		}

		/**
		 * The Class ProgressAndTextPanel.
		 */
		private static final class ProgressAndTextPanel extends B1Panel{
			/**
			 * Instantiates a new progress and text panel.
			 */
			public ProgressAndTextPanel() {
				setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
				setAlignmentX(JComponent.CENTER_ALIGNMENT);

				// Top to bottom: the hidden step label, the row with percent and bar, then the log
				// area.
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				add(new ProgressTextPanel());
				add(new ProgressPanel());
				add(new TextPanel());
			}
			
			/**
			 * The Class ProgressTextPanel.
			 */
			private static final class ProgressTextPanel extends B1Panel {
				
					/**
					 * The Class ProcessText.
					 */
					@SuppressWarnings("serial")
					private static final class ProcessText extends B1Label {

							public ProcessText() {
							}
					}

					/**
					 * Instantiates a new progress text panel.
					 */
					public ProgressTextPanel() {
						// The panel is hidden, but the label's text still changes with each step
						// and DownloadProgress reads it.
						setVisible(false);
						progressText = new ProcessText();
						add(progressText);

					}
			}
			
			/**
			 * The Class ProgressPanel.
			 */
			private static final class ProgressPanel extends B1Panel {
				/**
				 * The Class Procent.
				 */
				@SuppressWarnings("serial")
				private static final class Procent extends B1Label {

					/**
					 * Instantiates a new procent.
					 */
					public Procent() {
						super("0%");
					}

					/**
					 * Gets the max size.
					 * 
					 * @return the max size
					 * @see javax.swing.JComponent#getMaximumSize()
					 */
					@Override
					public final Dimension getMaximumSize() {
						// Minimum, maximum and preferred size all return the same value, so
						// BoxLayout keeps this label at a fixed 35 pixel width and the bar takes
						// the rest of the row.
						return getPreferredSize();
					}

					/* (non-Javadoc)
					 * @see javax.swing.JComponent#getMinimumSize()
					 */
					@Override
					public final Dimension getMinimumSize() {
						return getPreferredSize();
					}

					/**
					 * Gets the preferred size.
					 * 
					 * @return the preferred size
					 * @see javax.swing.JComponent#getPreferredSize()
					 */
					@Override
					public final Dimension getPreferredSize() {
						return new Dimension(35, super.getPreferredSize().height);
					}
				}

				/**
				 * The Class ProgressBar.
				 */
				@SuppressWarnings("serial")
				private static final class ProgressBar extends JProgressBar {
					/**
					 * Instantiates a new progress bar.
					 */
					public ProgressBar() {
						// The range 0 to 100 matches SwingWorker's progress range, so
						// MyProgressListener can pass the values on unchanged.
						super(0, 100);

					}
				}

				/**
				 * Instantiates a new progress panel.
				 */
				public ProgressPanel() {
					setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
					progressPercent = new Procent();
					add(progressPercent);
					progressBar = new ProgressBar();
					add(progressBar);
				}
			}
			
			/**
			 * The Class TextPanel.
			 */
			private static final class TextPanel extends B1Panel {

				/**
				 * Instantiates a new text panel.
				 */
				public TextPanel() {
					setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

					setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
					// The log is read-only. Line wrap is off, so long lines scroll sideways, and
					// the word-wrap style only takes effect when wrapping is on.
					textarea = new JTextArea();
					textarea.setBorder(null);
					textarea.setOpaque(true);
					textarea.setEditable(false);
					textarea.setLineWrap(false);
					textarea.setWrapStyleWord(true);

					JScrollPane scrollPane = new JScrollPane(textarea);
					// The vertical bar is always shown, so the log width doesn't change as lines
					// are added.
					scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
					scrollPane.getVerticalScrollBar().setUI(new B1ScrollBarUI());
					scrollPane.getHorizontalScrollBar().setUI(new B1ScrollBarUI());

					add(scrollPane);

				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.JComponent#getMaximumSize()
				 */
				@Override
				public final Dimension getMaximumSize() {
					// Minimum, maximum and preferred size are the same fixed 250 by 157 pixels, so
					// the log area neither grows nor shrinks with the window.
					return getPreferredSize();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.JComponent#getMinimumSize()
				 */
				@Override
				public final Dimension getMinimumSize() {
					return getPreferredSize();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see javax.swing.JComponent#getPreferredSize()
				 */
				@Override
				public final Dimension getPreferredSize() {
					return new Dimension(250, 157);
				}

			}
		
		}

	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.WizardPanel#setButtonInformation()
	 */

	@Override
	public void setButtonInformation() {
		// Sets the initial button state while the checks run.
		Navigator.setButtonsEnable(false, false, false, true);
		Navigator.setButtonsText(4, new String[] {null, "Next >", "Finished",
				"Cancel"});
	}

	/**
	 * Verify and download.
	 */
	public final void verifyAndDownload() {

		// Each call builds a new worker, since a SwingWorker runs only once; its listener forwards
		// the progress to the shared bar.
		OdataProgress worker = new OdataProgress();
		worker.addPropertyChangeListener(new MyProgressListener());
		worker.execute();

	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.WizardPanel#doNext()
	 */
	@Override
	protected final boolean doNext() {
				
		// The cast requires the next panel to be an InstallScreen, otherwise ClassCastException is
		// thrown; the wait cursor is set before startInstall begins.
		InstallScreen is = (InstallScreen) getNextPanel();
		setCursorWait();
		is.startInstall();

		return true;
	}


	/**
	 * Show html message.
	 */
	public final void showHTMLMessage() {
		// The viewer sits in the edit panel, where the new one takes its place.
		java.awt.Container editPanel = editor.getParent();
		editPanel.remove(editor);
		// The static editor field then points to the new viewer, so the next call removes this
		// one.
		editor = new EditorPanel();
		editPanel.add(editor);

	}
	/**
	 * Adds the html message.
	 *
	 * @param htmlMessage the html message
	 */
	public static final void addHTMLMessage(String htmlMessage) {
		// Stores the text unchanged in Context, where the failure and success variants below also
		// store their text.
		Context.addHTMLMessage(htmlMessage);
	}

	/**
	 * Adds the failed message.
	 *
	 * @param htmlMessage the html message
	 */
	public static final void addFailedMessage(String htmlMessage) {
		// Wraps the text in a red font tag built from the font face and size held in Context
		// before storing it.
		Context.addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize()+ "\" color=\"red\"> " + htmlMessage + " </font> ");
	}

	/**
	 * Adds the success message.
	 *
	 * @param htmlMessage the html message
	 */
	public static final void addSuccessMessage(String htmlMessage) {
		// Same as the failure variant, but green and bold.
		Context.addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize()+ "\" color=\"green\"><b>" + htmlMessage + " </b></font> ");
	}

	
	/**
	 * Removes the message.
	 */
	public static final void removeMessage() {
		Context.resetHTMLmessage();
	}

	/**
	 * Updates the progress bar from the "progress" property of a worker.
	 */
	static class MyProgressListener implements PropertyChangeListener {
		
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// Only the progress property is handled; SwingWorker also reports state changes to
			// this listener, and those are ignored. The cast holds because setProgress reports
			// Integer values.
			if ("progress".equals(e.getPropertyName())) {
				progressBar.setValue((Integer) e.getNewValue());
			}
		}
	}

}
