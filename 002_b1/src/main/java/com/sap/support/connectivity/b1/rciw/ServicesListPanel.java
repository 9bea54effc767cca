/*
 * Builds a Swing form with one bordered, checkbox-titled section per service held in Context, and
 * writes the user's edits back to Context. The outer panel reads the service table models and
 * builds a Services panel. That panel builds one Service per model, and each Service builds a
 * ServicePanel whose fields come from row 0 of its model: column 0 is the selected flag, column 1
 * the name, column 2 the IP address or URL, and columns 3 onward the ports. Callers run
 * validateServices to collect error messages, then updateServices to copy the field values into
 * the models and pass them to Context.setServices.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.PortValidator;
import com.sap.support.connectivity.b1.wizard.IPAddressPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public final class ServicesListPanel extends B1Panel {

	/**
	 * Filled from Context.getServices() in the constructor before Services is built, because the
	 * Services constructor iterates it.
	 */
	private List<DefaultTableModel> servicesList;

	/**
	 * Vertical stack of one Service per table model; the Service sections find each other through
	 * this panel when SQL and HANA exclude each other.
	 */
	private final class Services extends B1Panel {
		/**
		 * Service Panel which has the functionality for each of the
		 * services
		 * 
		 */
		private final class Service extends B1Panel {
			/**
			 * Read from column 1 of row 0; it is both the checkbox caption and the prefix of every
			 * error message this service reports.
			 */
			private String serviceName;
			private DefaultTableModel model;
			/**
			 * Set only for IP-type services, when IPAddressTextFieldPanel is built; it stays null
			 * for HTTP and GTA services.
			 */
			private IPAddressPanel ipAddress;
			public JCheckBox serviceCheckBox;
			public TableTitledBorder componentBorder;

			/**
			 * Label shown before each input, with a trailing ": " appended and a 5-pixel margin;
			 * its size is pinned to the preferred size.
			 */
			private class FieldLabel extends B1Label {
				public FieldLabel(String text) {
					super(text + ": ");
					setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				}

				/**
				 * Returning the preferred size for maximum and minimum keeps BoxLayout from
				 * stretching or squeezing the label.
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
					return new Dimension(super.getPreferredSize().width,
							super.getPreferredSize().height);
				}
			}

			/**
			 * The HTTP service has only a URL field, the GTA service has no
			 * fields, and other services have the IP Address and Port fields
			 * to be set.
			 * 
			 */
			private class ServicePanel extends B1Panel {

				/**
				 * Service Panel which is used to differentiate between the
				 * services
				 * 
				 * @throws ParseException
				 * @throws UnknownHostException
				 */
				public ServicePanel(DefaultTableModel model)
						throws UnknownHostException, ParseException {
					setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
					// The name is matched case-insensitively against Context's long names: HTTP
					// gets a URL field, GTA gets an empty panel with no layout, and every other
					// service gets an IP row and a port row.
					if (getServicename().equalsIgnoreCase(
							Context.getServiceLongName("B1HTTP"))) {
						add(new HTTPPanel(model));
					} else if (getServicename().equalsIgnoreCase(
							Context.getServiceLongName("B1GTA"))) {
						setLayout(null);
					} else {
						setAlignmentX(Component.LEFT_ALIGNMENT);
						add(new IPAddressTextFieldPanel(model));
						add(new PortPanel(model));
					}
				}

				private class IPAddressTextFieldPanel extends B1Panel {

					public IPAddressTextFieldPanel(DefaultTableModel model)
							throws UnknownHostException {
						setLayout(new FlowLayout(FlowLayout.LEFT));
						setAlignmentX(Component.LEFT_ALIGNMENT);
						// Column 2 of row 0 must hold a String here; any other type fails the
						// cast.
						ipAddress = new IPAddressPanel((String) model
								.getValueAt(0, 2));
						add(ipAddress);

					}

					/**
					 * Returns "" when the address is valid or this row is disabled, so unchecked
					 * services never report errors.
					 */
					public String validateIP() {
						if (!ipAddress.isValidIP() && isEnabled()) {
							return "IP address is invalid.";
						}
						return "";
					}

					public void update() {
						model.setValueAt(ipAddress.getIPString(), 0, 2);
					}
				}

				private class HTTPPanel extends B1Panel {

					HTTPField http;

					public HTTPPanel(DefaultTableModel model) {
						setLayout(new FlowLayout(FlowLayout.LEFT));
						setAlignmentX(Component.LEFT_ALIGNMENT);
						add(new FieldLabel("URL"));
						// Column 2 must be non-null, since toString() is called on it.
						http = new HTTPField(model.getValueAt(0, 2).toString());
						add(http);

					}

					@SuppressWarnings("unused")
					private class HTTPField extends JTextField {

						public HTTPField(String text) {
							super(text);
							setColumns(60);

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
							return new Dimension(super.getPreferredSize().width,
									super.getPreferredSize().height);
						}

						public String validateURL() {
							try {
								if (isEnabled()) {
									@SuppressWarnings("unused")
									URL url = new URL(this.getText());

								}
							} catch (MalformedURLException mfe) {
								return "URL is invalid.";
							}
							return "";
						}
					}

					public void update() {
						// Trimmed text is stored, so surrounding spaces typed by the user never
						// reach the model.
						model.setValueAt(http.getText().trim(), 0, 2);
					}

					public String validateHTTPPanel() {
						return http.validateURL();
					}
				}

				/**
				 * Shows one label and field pair for each model column from index 3 onward, using
				 * the column name as the label; with five columns this gives two pairs, for
				 * columns 3 and 4.
				 */
				public class PortPanel extends B1Panel {

					public PortPanel(DefaultTableModel model)
							throws ParseException {
						setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createEmptyBorder(0, 5, 0, 5),
								BorderFactory.createTitledBorder("Port(s)")));
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(Component.LEFT_ALIGNMENT);
						for (int i = 3; i < model.getColumnCount(); i++) {
							add(new FieldLabel(model.getColumnName(i)));
							add(new PortField(model.getValueAt(0, i)
									.toString(), model.getColumnName(i)));
						}
					}

					public class PortField extends JTextField {

						String portLabelText;

						public PortField(String text, String label)
								throws ParseException {
							portLabelText = label;
							setText(text);
							setColumns(5);
						}

						/**
						 * The check is reported only while the field is enabled, and the message
						 * uses the column name, for example "<column name> is invalid.".
						 */
						public String validatePort() {
							if (!PortValidator.isValidPort(getText())
									&& isEnabled()) {
								return portLabelText + " is invalid.";
							}
							return "";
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
							return new Dimension(super.getPreferredSize().width,
									super.getPreferredSize().height);
						}
					}

					/**
					 * Collects one message per enabled PortField that fails PortValidator, in
					 * on-screen order; the list is empty, not null, when all ports pass.
					 */
					public ArrayList<String> validatePortPanel() {

						ArrayList<String> wrong = new ArrayList<String>();
						Component[] components = this.getComponents();
						for (Component component : components) {
							if (component instanceof PortField
									&& !((PortField) component).validatePort()
											.isEmpty()
									&& ((PortField) component).validatePort() != null) {
								wrong.add(((PortField) component)
										.validatePort());
							}
						}
						return wrong;
					}

					public void update() {
						Component[] components = this.getComponents();
						// Column indexes restart at 3 and go up once per PortField. This relies on
						// the fields appearing in the same order as the constructor added them, so
						// field one goes to column 3 and field two to column 4.
						int i = 3;
						for (Component component : components) {
							if (component instanceof PortField) {
								String value = ((PortField) component)
										.getText().trim();
								model.setValueAt(value, 0, i);
								++i;
							}
						}
					}
				}

				/**
				 * Each message is prefixed with the service name. Returning null rather than an
				 * empty list means no errors, and validateServices checks for that null.
				 */
				public ArrayList<String> validatePanel() {

					ArrayList<String> wrong = new ArrayList<String>();
					Component[] components = this.getComponents();
					for (Component component : components) {
						if (component instanceof IPAddressTextFieldPanel
								&& ((IPAddressTextFieldPanel) component)
										.validateIP() != null
								&& !((IPAddressTextFieldPanel) component)
										.validateIP().isEmpty()) {
							wrong.add(serviceName
									+ ": "
									+ ((IPAddressTextFieldPanel) component)
											.validateIP());
						}
						if (component instanceof PortPanel
								&& ((PortPanel) component).validatePortPanel() != null
								&& !((PortPanel) component).validatePortPanel()
										.isEmpty()) {
							for (String ports : ((PortPanel) component)
									.validatePortPanel()) {
								wrong.add(serviceName + ": " + ports);
							}
						}
						if (component instanceof HTTPPanel
								&& ((HTTPPanel) component).validateHTTPPanel() != null
								&& !((HTTPPanel) component).validateHTTPPanel()
										.isEmpty()) {
							wrong.add(serviceName
									+ ": "
									+ ((HTTPPanel) component)
											.validateHTTPPanel());
						}
					}
					return wrong.isEmpty() ? null : wrong;
				}

				/**
				 * Copies each sub-panel's values into the shared model; a GTA panel has no
				 * children, so nothing is written for it.
				 */
				public void update() {
					Component[] components = this.getComponents();
					for (Component component : components) {
						if (component instanceof IPAddressTextFieldPanel) {
							((IPAddressTextFieldPanel) component).update();
						}
						if (component instanceof HTTPPanel) {
							((HTTPPanel) component).update();
						}
						if (component instanceof PortPanel) {
							((PortPanel) component).update();
						}
					}
				}
			}

			/*
			 * Deselects the given Service and disables its components
			 */
			private final void disableServiceComponents(Service s) {
				// Unchecks the sibling and disables everything under its first child, which is the
				// ServicePanel added in its constructor.
				s.serviceCheckBox.setSelected(false);
				Component[] sComp = s.getComponents();
				s.setAllSubComponentsEnabled(sComp[0], false);
			}

			/*
			 * Accepts the Service where the disable has to be done
			 */
			private final void disableService(String name) {

				// The parent is the Services panel, so this scans the sibling Service sections and
				// disables the one whose name matches the long name of the given key.
				Component component[] = getParent().getComponents();

				for (int i = 0; i < component.length; i++) {
					if (component[i] instanceof Service) {
						Service s = (Service) component[i];
						if (s.getServicename().equalsIgnoreCase(
								Context.getServiceLongName(name))) {
							disableServiceComponents(s);
						}
					}
				}

			}

			/*
			 * SQL and HANA exclude each other: selecting one disables the
			 * other
			 */
			private final void checkIfToggleRequired() {
				// Runs only when this box becomes checked. Checking SQL unchecks and disables
				// HANA, and the reverse; unchecking either does not re-enable the other.
				if (serviceCheckBox.isSelected()) {
					if (serviceCheckBox.getText().equalsIgnoreCase(
							Context.getServiceLongName("B1MSSQL"))) {
						disableService("B1HANA");
					}
					if (serviceCheckBox.getText().equalsIgnoreCase(
							Context.getServiceLongName("B1HANA"))) {
						disableService("B1MSSQL");
					}
				}

			}

			private final boolean checkIfGTA(String name) {
				return Context.getServiceLongName("B1GTA").equals(
						name);
			}

			private Service(DefaultTableModel model)
					throws UnknownHostException, ParseException {

				this.model=model;
				setServicename(model.getValueAt(0, 1).toString());
				// GTA starts checked whatever column 0 says. Other services take their initial
				// state from column 0, which must hold a Boolean.
				serviceCheckBox = (checkIfGTA(serviceName)) ? new JCheckBox(
						getServicename(), true) : new JCheckBox(getServicename(), (Boolean)model.getValueAt(0, 0));
				

				serviceCheckBox.setFocusPainted(false);

				// Ordinary services enable or disable their fields to match the box, then apply
				// the SQL and HANA exclusion.
				if (!checkIfGTA(serviceName)) {
					serviceCheckBox.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							Component[] comp = getComponents();
							setAllSubComponentsEnabled(comp[0],
									serviceCheckBox.isSelected());
							checkIfToggleRequired();
						}
					});
				} else {
					serviceCheckBox.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// A GTA click re-selects the box, so GTA cannot be turned off.
							serviceCheckBox.setSelected(true);
						}
					});

				}
				setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
				setAlignmentX(Component.LEFT_ALIGNMENT);
				// The ServicePanel must be added before getComponents()[0] is read, so the initial
				// enabled state follows the checkbox.
				add(new ServicePanel(model));
				Component[] comp = getComponents();
				setAllSubComponentsEnabled(comp[0], serviceCheckBox.isSelected());

			}
			
			/**
			 * Enable and Disable services according to checkbox selection
			 */
			void setAllSubComponentsEnabled(Component c, boolean state) {
				// The border with the checkbox as its title is rebuilt on every call, including
				// each recursive call, so it always reflects the current checkbox.
				setBorder(new TableTitledBorder(serviceCheckBox, this,
						BorderFactory.createTitledBorder("")));
				// The recursion walks the whole container tree, so validators that test
				// isEnabled() skip fields of unchecked services.
				c.setEnabled(state);
				if (c instanceof Container) {
					Component[] co = ((Container) c).getComponents();
					for (Component child : co) {
						setAllSubComponentsEnabled(child, state);
					}
				}
			}

			public String getServicename() {
				return serviceName;
			}

			public void setServicename(String servicename) {
				this.serviceName = servicename;
			}

			/**
			 * @return null if valid.
			 */
			public ArrayList<String> validateService() {
				// Delegates to the first ServicePanel child and returns its null or non-empty
				// list; with no ServicePanel it returns null.
				Component[] components = this.getComponents();

				for (Component component : components) {
					if (component instanceof ServicePanel) {
						return ((ServicePanel) component).validatePanel();
					}
				}
				return null;
			}

			public DefaultTableModel update() {
				Component[] components = this.getComponents();
				for (Component component : components) {
					if (component instanceof ServicePanel) {
						((ServicePanel) component).update();
					}
					// Stores the checkbox state in column 0 for every child, so the flag is saved
					// even for GTA.
					model.setValueAt(serviceCheckBox.isSelected(), 0, 0);
				}

				return model;
			}
		}

		public Services() throws UnknownHostException, ParseException {
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			for (DefaultTableModel service : servicesList) {
				add(new Service(service));
			}
		}

		/**
		 * Merges the lists of every Service that reported errors; a result with no entries means
		 * all fields passed.
		 */
		public ArrayList<String> validateServices() {
			ArrayList<String> invalidInput = new ArrayList<String>();
			Component[] components = this.getComponents();
			for (Component component : components) {
				if (component instanceof Service
						&& ((Service) component).validateService() != null) {
					invalidInput.addAll(((Service) component)
							.validateService());
				}
			}
			return invalidInput;
		}

		/**
		 * Gathers each Service's model in display order and hands the whole list to Context, so
		 * updateServices should follow a successful validateServices.
		 */
		public void update() {
			List<DefaultTableModel> updatedservices = new ArrayList<DefaultTableModel>();
			Component[] components = this.getComponents();
			for (Component component : components) {
				if (component instanceof Service) {
					updatedservices
							.add(((Service) component).update());
				}
			}
			Context.setServices(updatedservices);

		}
	}

	public ServicesListPanel() throws UnknownHostException, ParseException {
		setBorder(BorderFactory.createEmptyBorder());
		setAlignmentX(Component.LEFT_ALIGNMENT);
		// Must run before new Services(), whose constructor reads servicesList.
		servicesList = Context.getServices();
		add(new Services());
	}

	/**
	 * Returns the first Services child's messages, or a new empty list if none is present, so
	 * callers never receive null.
	 */
	public final ArrayList<String> validateServices() {
		Component[] components = this.getComponents();
		for (Component component : components) {
			if (component instanceof Services) {
				return ((Services) component).validateServices();
			}
		}
		ArrayList<String> invalidIPServices = new ArrayList<String>();
		return invalidIPServices;
	}

	/**
	 * Writes all field values and checkbox states back into the models and Context; it does not
	 * validate first.
	 */
	public final void updateServices() {
		Component[] components = this.getComponents();
		for (Component component : components) {
			if (component instanceof Services) {
				((Services) component).update();
			}
		}
	}

}
