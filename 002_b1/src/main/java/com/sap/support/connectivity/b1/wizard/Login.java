package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.UI.B1TabbedPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * This class represents the wizard panel used to authenticate the service user
 *
 */
@SuppressWarnings("serial")
public class Login extends WizardPanel {

	/**
	 * The shared "global" logger is used rather than a per-class one.
	 */
	final static Logger LOGGER = Logger.getLogger("global");

	/**
	 * Decides whether the public IP address and SAProuter password fields are built, validated and
	 * saved. It must be set before the Panel is built, because the Authentication constructor
	 * reads it.
	 */
	private boolean ip = false;

	/**
	 * {@link B1TabbedPane} containing the login and proxy settings tabs
	 */
	private static B1TabbedPane tabbedPane;

	/**
	 * {@link JTextField} representing the s-user who will be used to validate and register the connection to the customer system
	 */
	private JTextField sUser;
	/**
	 * {@link JPasswordField} representing the password of the corresponding s-user
	 */
	private static JPasswordField password;
	/**
	 * These fields are static, so each newly built Login replaces them. The static getters read
	 * whichever Login was constructed last.
	 */
	private static JPasswordField sapRouterPW;
	/**
	 * Only assigned when a Login is built with ip set to true, so it stays null otherwise.
	 */
	private static B1SAProuterPasswordPanel sapRouterPWPanel;
	private IPAddressPanel ipAddressPanel;

	/**
	 * {@link JTextField} representing the system number of the corresponding customer system
	 */
	private JTextField systemNumber;
	/**
	 * {@link JTextField} representing the proxy address for the proxy server that will be used
	 */
	private JTextField proxyHostName;
	/**
	 * {@link JTextField} representing the proxy port for the proxy server that will be used
	 */
	private JTextField proxyPort;
	/**
	 * {@link JTextField} representing the proxy user for the proxy server that will be used if authentication is required
	 */
	private JTextField proxyUser;
	/**
	 * {@link JPasswordField} representing the proxy password for the corresponding proxy user
	 */
	private static JPasswordField proxyPassword;

	/**
	 * {@link JCheckBox} represents the "use proxy server" options
	 */
	private JCheckBox useProxy;

	/**
	 * True when the proxy password field was prefilled with asterisks from the stored password. In
	 * that case saveContext leaves the stored password untouched while the field still shows them.
	 */
	private boolean isProxyPwDummy = false;

	private boolean isPwDummy = false;

	/**
	 * Creates a login panel with login and proxy settings tabs and without
	 * the public IP address and SAProuter password fields.
	 *
	 * @throws UnsupportedEncodingException
	 */
	public Login() throws UnsupportedEncodingException {
		// The default login page has no IP address or SAProuter password fields.
		this(false);

		setFocusable(false);
	}

	/**
	 * Copies the entered values into Context so the connection checks in doNext use them.
	 */
	protected final void saveContext() {
		// set login & system number
		Context.setLogin(getSUser().trim(), getSystemNumber().trim());

		// Writes the IP back to whichever address kind Context already holds, preferring IPv6 as
		// the Authentication panel does. If neither is set, nothing is stored here.
		if (ip) {
			if (Context.getIp6() != null) {
				Context.setIp6(getIpAddress());
			} else if (Context.getIp4() != null){
				Context.setIp4(getIpAddress());	
			} 
		}
		// set proxy settings
		if (isUseProxy()) {
			// Proxy settings are saved only while the checkbox is selected. Otherwise the values
			// in Context stay as they were.
			Context.setProxy(getProxyHostName().trim(), getProxyPort());
			Context.setProxyUser(getProxyUser());
			// Copying the field while it shows the asterisk placeholder would overwrite the real
			// password with asterisks. A password typed over the placeholder is copied.
			if (!isProxyPwDummy || !String.valueOf(getProxyPassword())
					.equals(getPasswordDummy(Context.getProxyPassword().length)))
				Context.setProxyPassword(getProxyPassword());
		}
	}

	/**
	 * Returns false to keep the wizard on this page. Each false path restores the cursor first.
	 */
	@Override
	protected boolean doNext() {
		// check connection
		setCursorWait();
		// The context must be saved before the router name is built and the services are called,
		// since both rely on Context.
		saveContext();
		Context.createRouterName();
		try {
			// Constructing the service is what tests the connection. Any IOException,
			// ODataException or RuntimeException counts as a failed login.
			new B1OdataServices();
			LOGGER.log(Level.INFO, "Connected to ODATA Service");
		} catch (IOException | ODataException | RuntimeException e) {
			// Some exceptions carry no message, so the exception's toString is logged instead of a
			// null.
			if (e.getMessage() != null) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			} else {
				LOGGER.log(Level.SEVERE, "Exception: " + e.toString());
			}

			B1OptionPane.showMessageDialog(
					null,
					("Connection to SAP Support Portal with S-User " + Context
							.getSUser())
							+ " failed.\n"
							+ "Please check your Login information or Internet connection."
							+ "\n\nPlease feel free to contact your SAP Business One partner or SAP support.",
					"Warning", JOptionPane.WARNING_MESSAGE);
			setCursorDefault();
			return false;
		}

		try {
			if (B1OdataServices.checkB1Version()) {
				LOGGER.log(Level.CONFIG, "Version OK");
			} else {
				B1OptionPane
				.showCancelDialog(
						wizardDialog,
						("Incorrect Version! \n" + "Required version is "
								+ Context.getCurrentVersion()
								+ ". \n"
								+ "But running version is "
								+ Context.getVersion()
								+ "\n\nThe application will be closed now. \n"
								+ "Please feel free to contact your Business One SAP Partner or SAP support."),
								"Error", JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showMessageDialog(
					null,
					"Version check service call to SAP system failed.\n\n"
							+ "Please feel free to contact your SAP Business One partner or SAP support.",
							"Warning", JOptionPane.WARNING_MESSAGE);
			setCursorDefault();
			return false;
		}

		// Fetching the supported services happens only in testing mode.
		if (Context.isTesting()) {
			try {
				B1OdataServices.getSupportedServices();
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane
				.showMessageDialog(
						null,
						"Unable to retrieve supported services.\n\n\n"
								+ "The application will be closed now. \n"
								+ "Please feel free to contact your Business One SAP Partner or SAP support.",
								"Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		// Only an IP-enabled login stores a SAProuter password and tests the Service Market Place
		// connection.
		if (ip) {
			// store the SAProuter password in the open services table
			Object[][] data = {
					{"", "", "", sapRouterPWPanel.getPassword(), "", "", ""}
			};

			// This replaces any existing open-services table with one row whose fourth cell holds
			// the SAProuter password, one cell per header column.
			Context.setOpenServices(new DefaultTableModel(data, Context.OPENSERVICETABLEHEADER));

			try {
				if (B1OdataServices.testSMPConnection()) {
					return true;
				} else {
					B1OptionPane
					.showMessageDialog(
							null,
							"Connection to SAP Service Market Place with your S-User "
									+ Context.getSUser()
									+ " and current password failed!\n"
									+ "This could be caused by an initial password or failed password replication."
									+ "\nPlease open http://service.sap.com and change/reset the Service Market Place password to the current password."
									+ "\nIf the issue persist please open an incidient for the component XX-SER-SAPSMP-ACC "
									+ "\nto validate that your S-User exist and that your password is not initial on SAP Service Marketplace.",
									"Warning", JOptionPane.WARNING_MESSAGE);
					setCursorDefault();
					return false;
				} 
			} catch (IOException e1) {
				LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
				B1OptionPane.showMessageDialog(null,
						"Impossible to reach SAP Service Market Place\n\n" 
								+ "The application will be closed now. \n"
								+ "Please feel free to contact your Business One SAP Partner or SAP support.", 
								"Warning", JOptionPane.WARNING_MESSAGE);
				setCursorDefault();
				return false;
			} 
		} else {
			// Without the IP fields, passing the connection and version checks is enough to move
			// on.
			return true;
		}
	}

	/**
	 * Private panel class that includes a tabbed pane for login and proxy
	 * settings.
	 */
	@SuppressWarnings("serial")
	private final class Panel extends B1Panel {

		/**
		 * Private tabbed pane class that includes the tabs for login and proxy
		 * settings.
		 */
		private final class TabbedPane extends B1TabbedPane {

			/**
			 * Labels are pinned to a width of 120 so all fields line up in one column. Minimum and
			 * maximum equal the preferred size so BoxLayout cannot stretch or shrink them.
			 */
			@SuppressWarnings("serial")
			private final class FieldLabel extends B1Label {
				public FieldLabel(final String text) {
					super(text);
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
					return new Dimension(120, super.getPreferredSize().height);
				}

			}

			/**
			 * The authentication panel
			 */
			@SuppressWarnings("serial")
			private final class Authentication extends B1Panel {

				/**
				 * Private class for the login password text field.
				 */
				@SuppressWarnings("serial")
				private final class PasswordPanel extends B1Panel {

					@SuppressWarnings("serial")
					private final class Password extends JPasswordField {
						/**
						 * When the B1pw environment variable or the B1key system property is set,
						 * the field shows eleven asterisks as a placeholder instead of a real
						 * password.
						 */
						public Password() throws UnsupportedEncodingException {
							setColumns(20);
							if (System.getenv("B1pw") != null) {
								setText("***********");
							} else if (System.getProperty("B1key") != null) {
								setText("***********");
							} 
							// Every focus gain clears both the stored B1pw in Context and the
							// field, so the user has to type the password in.
							addFocusListener(new FocusListener() {
								@Override
								public void focusGained(FocusEvent arg0) {
									Context.setB1pw(null);
									setText("");

								}
								@Override
								public void focusLost(FocusEvent arg0) {

								}
							});
						}

						/**
						 * Minimum and maximum are pinned to the preferred size so BoxLayout keeps
						 * the field at its column width instead of filling the row. The sibling
						 * field classes do the same.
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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}

					}

					public PasswordPanel() throws UnsupportedEncodingException {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("Password:"));

						password = new Password();
						add(password);

					}

				}

				/**
				 * Private class for the login user text field.
				 */
				@SuppressWarnings("serial")
				private final class SUserPanel extends B1Panel {

					@SuppressWarnings("serial")
					private final class SUSer extends JTextField {
						public SUSer() {
							super(10);
							setText(Context.getSUser());
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public SUserPanel() {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("S-User:"));

						sUser = new SUSer();
						add(sUser);

						
					}

				
				}
				/**
				 * Private class for the system number text field.
				 */
				@SuppressWarnings("serial")
				private final class SystemNumberPanel extends B1Panel {

					/**
					 * Private class for the system number text field.
					 */
					private class SystemNumber extends JTextField {
						/**
						 * 18 columns fit an 18-digit system number.
						 */
						public SystemNumber() throws ParseException {
							setColumns(18);
							setText(Context.getSystemNumber().trim());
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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);

						}

					}

					public SystemNumberPanel() {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("System Number:"));
						// If construction fails, the field is not added and systemNumber stays
						// null, so getSystemNumber returns null.
						try {
							systemNumber = new SystemNumber();
							add(systemNumber);
						} catch (ParseException e) {
							LOGGER.log(Level.FINEST, e.getMessage(), e);
						}
					}

				}

				/**
				 * Private class for the use proxy check box.
				 */
				@SuppressWarnings("serial")
				private final class ProxyUseProxyPanel  extends B1Panel {

					/**
					 * Private class for the use proxy check box.
					 */
					@SuppressWarnings("serial")
					private final class UseProxy extends JCheckBox {

						/**
						 * Handle use proxy action by (de)activating the second tab.
						 *
						 */
						private final class ImplementedActionListener implements
						ActionListener {
							@Override
							public final void actionPerformed(
									final ActionEvent event) {
								// The action flips tab 1 (Proxy Settings) rather than setting it
								// from isSelected. This only stays correct because TabbedPane
								// starts the tab enabled exactly when the box starts selected.
								tabbedPane.setEnabledAt(1, !tabbedPane.isEnabledAt(1));
								Context.setUseProxy(isSelected());
							}
						}

						public UseProxy() {
							super("use proxy server settings for connections.");

							setBackground(Color.WHITE);
							addActionListener(new ImplementedActionListener());

							// The checkbox starts selected exactly when a proxy host is stored,
							// which is the same rule the TabbedPane constructor uses for tab 1.
							// Context.getProxyHost must not return null.
							if (!Context.getProxyHost().isEmpty()) {
								setSelected(true);
								Context.setUseProxy(true);
							} else {
								Context.setUseProxy(false);
							}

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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}

					}

					public ProxyUseProxyPanel() {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						useProxy = new UseProxy();
						add(useProxy);

					}
				}

				public Authentication() throws UnknownHostException, UnsupportedEncodingException {


					setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
					setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
					setAlignmentX(LEFT_ALIGNMENT);


					add(new SUserPanel());
					add(new PasswordPanel());
					add(new SystemNumberPanel());
					// When both addresses are known, IPv6 is shown in preference to IPv4.
					if (ip) {
						ipAddressPanel = new IPAddressPanel("Public Static IP Address", null, false);
						if (Context.getIp6() != null) {
							ipAddressPanel.setIPString(Context.getIp6());
						} else if (Context.getIp4() != null) {
							ipAddressPanel.setIPString(Context.getIp4());
						}
						add(ipAddressPanel);
						sapRouterPWPanel = new B1SAProuterPasswordPanel();
						add(sapRouterPWPanel);
					}
					add(new ProxyUseProxyPanel());


				}

			}

			/**
			 * The proxy settings panel.
			 */
			private class Proxy extends B1Panel {

				/**
				 * Private class for the proxy address text field.
				 */
				@SuppressWarnings("serial")
				private final class ProxyAddressPanel extends B1Panel {

					private final class ProxyAddress extends JTextField {
						public ProxyAddress() {
							setColumns(10);
							setText(Context.getProxyHost());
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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
			

						}

					}

					public ProxyAddressPanel() {
						setFocusable(false);
						setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("Hostname:"));

						proxyHostName = new ProxyAddress();
						add(proxyHostName);

					
					}

				}

				/**
				 * Private class for the proxy port formatted text field.
				 */
				@SuppressWarnings("serial")
				private final class ProxyPortPanel extends B1Panel {
					private final class ProxyPort extends JFormattedTextField {

						public ProxyPort(final MaskFormatter portFormatter) 	{
							super(portFormatter);
							setValue(Context.getProxyPort());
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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}

					}

					public ProxyPortPanel() {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("Port:"));
						try {
							// The mask allows at most five digit positions, up to 99999. The
							// 0–65535 port range is not checked here.
							final String formatterString = "#####";
							final String validCharacters = " 0123456789";

							final MaskFormatter portFormatter = new MaskFormatter(
									formatterString);
							portFormatter.setValidCharacters(validCharacters);

							proxyPort = new ProxyPort(portFormatter);
							add(proxyPort);

						} catch (ParseException e) {
							LOGGER.log(Level.FINEST, e.getMessage(), e);
						}
					}
				}

				/**
				 * Private class for the proxy user text field.
				 */
				@SuppressWarnings("serial")
				private final class ProxyUserPanel extends B1Panel {


					private final class ProxyUser extends JTextField {
						public ProxyUser() {
							setColumns(10);
							setText(Context.getProxyUser());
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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}

					}

					public ProxyUserPanel() {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("User:"));
						
						proxyUser = new ProxyUser();
						add(proxyUser);

					}
				}

				/**
				 * Private class for the proxy password text field.
				 */
				@SuppressWarnings("serial")
				private final class ProxyPasswordPanel extends B1Panel {

					/**
					 * Private class for the proxy password text field.
					 */
					@SuppressWarnings("serial")
					private final class ProxyPassword extends JPasswordField {

						public ProxyPassword() {
							setColumns(20);

							// The field is prefilled only for stored passwords longer than one
							// character. The asterisks match the length, so 8 characters becomes
							// "********".
							if (Context.getProxyPassword().length > 1) {
								isProxyPwDummy = true;
								setText(getPasswordDummy(Context.getProxyPassword().length));
							}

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
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}

					}

					public ProxyPasswordPanel() {
						setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("Password:"));

						proxyPassword = new ProxyPassword();
						add(proxyPassword);
					}
				}

				public Proxy() {
					setFocusable(false);
					setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
					setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
					setAlignmentX(LEFT_ALIGNMENT);

					add(new ProxyAddressPanel());
					add(new ProxyPortPanel());
					add(new ProxyUserPanel());
					add(new ProxyPasswordPanel());
				}

			}

			/**
			 * Tab order matters: index 1 must remain Proxy Settings for the enable and toggle
			 * calls.
			 */
			public TabbedPane() throws UnknownHostException, UnsupportedEncodingException {
				super(SwingConstants.TOP);

				setBorder(BorderFactory.createEmptyBorder());

				addTab("Login", new Authentication());
				addTab("Proxy Settings", new Proxy());

				// Tab 1 starts enabled only when a proxy host is stored, which keeps it in step
				// with the UseProxy checkbox.
				setEnabledAt(1, !Context.getProxyHost().isEmpty());
			}

		}

		public Panel() throws UnknownHostException, UnsupportedEncodingException {
			setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
			tabbedPane = new TabbedPane();			  
			// The UI colors are set in installDefaults after the super call so they override the
			// look-and-feel defaults.
			tabbedPane.setUI(new BasicTabbedPaneUI() {
				@Override
				protected void installDefaults() {
					super.installDefaults();
					highlight = Color.WHITE;
					lightHighlight = Color.LIGHT_GRAY;
					shadow = Color.LIGHT_GRAY;
					darkShadow = Color.WHITE;
					focus = Color.WHITE;
				}
			});
			setLayout(new BorderLayout());
			add(tabbedPane);
		}

	}

	/**
	 * Creates a login panel with login and proxy settings tabs.
	 *
	 * @param ip
	 *            specifies whether the public IP address and SAProuter
	 *            password fields are shown and validated.
	 * @throws UnsupportedEncodingException 
	 */
	public Login(final boolean ip) throws UnsupportedEncodingException {
		setName("Login");

		setFocusable(false);

		// Store ip flag
		this.ip = ip;

		// This runs after ip is stored, because building the Panel reads ip.
		try {
			add(new Panel(), BorderLayout.CENTER);
		} catch (UnknownHostException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showMessageDialog(null, "Unknown Host. \n" +
					"IP address of a host could not be determined " +
					"\n\n\nThe application will be closed now. \n" +
					"Please feel free to contact your Business One SAP Partner or SAP support.",
					"Warning", JOptionPane.WARNING_MESSAGE);
			wizardDialog.dispose();
		}

		// Returns "1" when every check passes. Otherwise it returns the header followed by one
		// line per problem.
		addInputValidator(new InputValidator() {
			@Override
			public String validate() {
				final String header = "Missing or invald data of required field(s):\n";
				String fieldInformation = "";

				if (sUser.getText().isEmpty()) {
					fieldInformation += "\nS-User is missing";
				}
				// The password is required only while its field is enabled.
				if (password.isEnabled()) {
					if (password.getPassword().length == 0) {
						fieldInformation += "\nPassword is missing";
					}
				}

				// An all-zero system number of 18 zeros counts as missing, just like an empty one.
				if (systemNumber.getText().isEmpty()
						|| systemNumber.getText()
						.equals("000000000000000000")) {
					fieldInformation += "\nSystem Number is missing";
				}

				if (ip) {
					if (!sapRouterPWPanel.isValidPassword()) {
						fieldInformation += "\nSAProuter Password is not valid or confirmed!";
					}
					if (!ipAddressPanel.isValidIP()) {
						fieldInformation += "\nIP Address is invalid ";
					} else {
						// Validation also stores a valid IP address into Context as a side effect.
						Context.setIPAddressSIW(ipAddressPanel.getIPString());
					}
				}

				// The proxy host and port are checked only while "use proxy" is selected.
				if (useProxy.isSelected()) {
					if (proxyHostName.getText().isEmpty()) {
						fieldInformation += "\nProxy Address is missing";
					}
					if (proxyPort.getText().isEmpty()) {
						fieldInformation += "\nProxy Port is missing";
					}
				}

				return fieldInformation.isEmpty() ? "1" : header + fieldInformation + "\n\n";

			}
		});
	}

	//
	// Helper Methods
	//

	private static final String getPasswordDummy(int length) {
		// A length of 0 yields an empty string.
		char[] chars = new char[length];
		Arrays.fill(chars, '*');
		return new String(chars);
	}

	/**
	 * Get the current proxy user.
	 *
	 * @return string that represents the entered user name for the proxy
	 *         server.
	 */
	private final String getProxyUser() {
		// Returns null if the field was never built.
		return proxyUser != null ? proxyUser.getText().trim() : null;
	}

	/**
	 * Get the s-user.
	 *
	 * @return string that represents the entered user name for the support
	 *         portal.
	 */
	private final String getSUser() {
		return sUser.getText().trim();
	}

	/**
	 * Get the password of the s-user.
	 *
	 * @return characters of the entered password for the support portal.
	 * @throws UnsupportedEncodingException 
	 */
	public static final char[] getPassword() throws UnsupportedEncodingException {
		// Reads the password field of the most recently built Login. It requires a Login to have
		// been constructed.
		return password.getPassword();
	}

	/**
	 * Get the SAProuter password.
	 *
	 * @return characters of the entered SAProuter password.
	 */
	public static final char[] getSAProuterPW() {
		// Only available after a Login was built with ip set to true.
		return sapRouterPWPanel.getPassword();
	}

	/**
	 * Get the public IP address.
	 *
	 * @return string that represents the entered IPaddress.
	 */
	private final String getIpAddress() {
		// Returns null when the IP fields were not built (ip set to false).
		return ipAddressPanel != null ? ipAddressPanel.getIPString() : null;
	}

	/**
	 * Get the system number for the customer system.
	 *
	 * @return string that represents the entered system number for the support
	 *         network.
	 */
	private final String getSystemNumber() {
		return systemNumber != null ? systemNumber.getText().trim() : null;
	}

	/**
	 * Get the proxy address.
	 *
	 * @return string that represents the entered proxy address for the proxy
	 *         server.
	 */
	private final String getProxyHostName() {
		return proxyHostName != null ? proxyHostName.getText().trim() : null;
	}

	/**
	 * Get the proxy port.
	 *
	 * @return string that represents the entered proxy port for the proxy
	 *         server.
	 */
	private final String getProxyPort() {
		// The trim removes the mask's blank placeholder positions, so "80   " becomes "80".
		return proxyPort != null ? proxyPort.getText().trim() : null;
	}

	/**
	 * Get the current proxy user password.
	 *
	 * @return string that represents the entered password for the entered proxy
	 *         user.
	 */
	private static final char[] getProxyPassword() {
		return proxyPassword != null ? proxyPassword.getPassword() : null;
	}

	/**
	 * Check if the use proxy option is selected
	 *
	 * @return boolean represents the selected use proxy option.
	 */
	private final boolean isUseProxy() {
		return useProxy.isSelected();
	}

}
