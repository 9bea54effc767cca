package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.IPValidator;
import com.sap.support.connectivity.b1.util.Network;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.MaskFormatter;

public class IPAddressPanel extends B1Panel {

	private String ipstring = null;
	private static final Logger LOGGER = Logger.getLogger("global");
	private ButtonGroup bg;
	private MaskFormatter ipFormatter;
	private SelectedItemListener listener = new SelectedItemListener();

	private String selectedIPType = "";

	// IPPanel includes the IPRadioButton (JRadioButton)
	// and the IPAddress (JFormattedTextField)
	private class IPPanel extends B1Panel {
		private IPRadioButton ipButton;
		private IPAddress ipAddress;
		private String type;

		private class IPRadioButton extends JRadioButton {
			// IPRadioButton constructor. Calls itemStateChanged() when the radio button is selected
			public IPRadioButton(String iptype, boolean rbselected) {
				super(iptype);
				// The listener is added before setSelected, so the initial selection fires it; the
				// button has no parent yet at that point.
				addItemListener(listener);
				setActionCommand(iptype);
				setSelected(rbselected);
				setFocusable(false);
				setBackground(UIManager.getColor("RadioButton.background"));
			}

			/**
			 * Max and min are pinned to the preferred size so BoxLayout does not stretch the
			 * button.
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
				return new Dimension(super.getPreferredSize().width, super
						.getPreferredSize().height);
			}
		}

		private class IPAddress extends JFormattedTextField {
			// IPAddress constructor. Stores the entered text when the field loses focus
			public IPAddress(MaskFormatter maskFormatter, String iptype,
					boolean editable) throws UnknownHostException {
				super(maskFormatter);
				this.setEditable(editable);
				setIP(iptype);

				addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e) {
					}

					public void focusLost(FocusEvent e) {
						IPAddress ipa = (IPAddress) e.getSource();
						// Leaving the field writes its text to the shared ipstring.
						ipstring = ipa.getText();
					}
				});
			}

			/**
			 * Max and min are pinned to the preferred size so BoxLayout does not stretch the
			 * field.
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
				return new Dimension(super.getPreferredSize().width + 5, super
						.getPreferredSize().height);
			}

			/**
			 * 
			 * @param ip
			 *            - the ip address to be converted from ipv4 to ipv6
			 * @return - the ip address as 24 zeros followed by the two-digit
			 *         hex conversion of each octet of the passed ip address
			 */
			public String convertIPv4toIPv6(String ip){
				
				// ip address in ipv6 format
				StringBuffer  hex_ip = new StringBuffer();
				
				// Split on the escaped dot, since a bare "." as a regex would match every
				// character.
				String[] ip4 = ip.split("\\.");
	
				hex_ip.append("000000000000000000000000");
				
				
				// convert the ip octets to hex
				for (String string : ip4) {
					
			        int decimal = Integer.parseInt(string);
			        string = Integer.toHexString(decimal);
			        // Single-digit hex values get a leading zero so each octet takes exactly two
			        // digits; 10 becomes 0a.
			        if (string.length() == 1) {
			            string = "0" + string;
			        }
			        hex_ip.append(string);
				}
				
				return hex_ip.toString();
			}
			
			// set the ip address to IPv4 or IPv6
			public void setIP(String iptype) throws UnknownHostException {
				// ipstring is shared by both fields, so a non-empty one is shown by the field of its
				// type; the other field shows the local address.
				if (ipstring != null && !ipstring.equals("") && ipstring.contains(":") == iptype.equals("IPv6")) {
					setText(ipstring);
				} else {
					// pad each IPv4 octet to three digits
					if ((Network.getLocalRawIPAddress()).length == 4
							&& iptype.equals("IPv4")) {
						String ipstring = "";
						String[] st = Network.getLocalIPAddress()
								.split(Pattern.quote("."));
						for (String string : st) {
							if (string.length() == 2) {
								string = "0" + string;
							} else if (string.length() == 1) {
								string = "00" + string;
							}
							ipstring += string + ".";
						}
						// remove the last '.'
						ipstring = ipstring.substring(0,
								(ipstring.length() - 1));
						setText(ipstring);
						// pad each IPv6 group to four digits
					} else if ((Network.getLocalRawIPAddress()).length == 16
							&& iptype.equals("IPv6")) {
						String ipstring = "";
						String[] hexstring = Network.getLocalIPAddress().split(
								Pattern.quote(":"));
						// Each group is padded to four digits to fill one AAAA slot of the IPv6
						// mask.
						for (String substring : hexstring) {
							if (substring.length() == 3) {
								substring = "0" + substring;
							} else if (substring.length() == 2) {
								substring = "00" + substring;
							} else if (substring.length() == 1) {
								substring = "000" + substring;
							}
							ipstring += substring + ":";
						}
						ipstring = ipstring.substring(0,
								(ipstring.length() - 1));
						setText(ipstring);
					} else if (iptype.equals("IPv6")) {
						// When the local address is IPv4, the address text is converted to fill the
						// 32-digit IPv6 mask. An IPv4 field has no conversion and stays empty.
						setText(convertIPv4toIPv6(Network.getLocalIPAddress()));
					}
				}
			}
		}

		// IPPanel constructor
		public IPPanel(String iptype, ButtonGroup bg, boolean ippselected)
				throws UnknownHostException {
			type = iptype;
			String formatterString = "";
			String validCharacters = "";
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);

			if (iptype.equals("IPv4")) {
				formatterString = "###.###.###.###";
				validCharacters = "0123456789";
			} else if (iptype.equals("IPv6")) {
				formatterString = "AAAA:AAAA:AAAA:AAAA:AAAA:AAAA:AAAA:AAAA";
				validCharacters = "0123456789abcdefABCDEF";
			}
			try {
				ipFormatter = new MaskFormatter(formatterString);
			} catch (ParseException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
			}
			// Mask slots that are left unfilled show '0' rather than a blank.
			ipFormatter.setPlaceholderCharacter('0');
			ipFormatter.setValidCharacters(validCharacters);

			ipButton = new IPRadioButton(iptype, ippselected);
			add(ipButton);
			bg.add(ipButton);

			// ipFormatter is one shared field that each panel reassigns, so it is fully set up
			// before this field takes it.
			ipAddress = new IPAddress(ipFormatter, iptype, ippselected);
			add(ipAddress);
			if (ippselected) {
				selectedIPType = iptype;
			}
		}

		public void setIPEditable(boolean set) {
			ipAddress.setEditable(set);
			if (set) {
				ipstring = ipAddress.getText();
			}
		}
	}

	class SelectedItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			boolean selected = e.getStateChange() == ItemEvent.SELECTED;

			AbstractButton button = (AbstractButton) e.getItemSelectable();
			IPPanel ipp = (IPPanel) button.getParent();
			// Events from a button not yet added to an IPPanel are ignored, as during
			// construction.
			if (ipp == null) {
				return;
			}
			// update the current IP type
			if (button.isEnabled()) {
				selectedIPType = ipp.type;
			}

			// This runs for both selection and deselection: the selected field becomes editable
			// and the other becomes read-only.
			ipp.setIPEditable(selected);

		}
	}

	// return the text from the JFormattedTextField of the selected IP address
	public final String getIPString() {
		for (Component component : getComponents()) {
			if (component instanceof IPPanel) {
				((IPPanel) component).ipButton.isSelected();
				if (((IPPanel) component).ipButton.isSelected()) {
					return ((IPPanel) component).ipAddress.getText();

				}
			}
		}
		// Returns null when no radio button is selected, and isValidIP passes that null on.
		return null;
	}

	// set text to the JFormattedTextField of the selected IP address
	public final void setIP(String ip) {
		for (Component component : getComponents()) {
			if (component instanceof IPPanel) {
				((IPPanel) component).ipButton.isSelected();
				if (((IPPanel) component).ipButton.isSelected()) {
					((IPPanel) component).ipAddress.setText(ip);

				}
			}
		}
	}

	// return the selected IP type
	public String getSelectedIPType() {
		return selectedIPType;
	}

	// set the current IP from the IPAddressPanel
	public final void setIPString(String ipstring) {
		this.ipstring = ipstring;
	}

	// check whether the current IPString is a valid IP
	public final boolean isValidIP() {
		return IPValidator.isValidIP(getIPString());
	}

	// Default IPAddressPanel constructor
	public IPAddressPanel() throws UnknownHostException {
		setBorder(BorderFactory
				.createTitledBorder("IP Address"));
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);

		ButtonGroup bg = new ButtonGroup();

		add(new IPPanel("IPv4", bg, true));
		add(new IPPanel("IPv6", bg, false));
	}

	// IPAddressPanel constructor
	public IPAddressPanel(String ip) throws UnknownHostException {
		ipstring = ip;
		setBorder(BorderFactory
				.createTitledBorder("IP Address"));
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);

		bg = new ButtonGroup();

		// Any ':' selects the IPv6 panel; a null ip throws here.
		if (ipstring.contains(":")) {

			add(new IPPanel("IPv4", bg, false));
			add(new IPPanel("IPv6", bg, true));


		} else {
			add(new IPPanel("IPv4", bg, true));
			add(new IPPanel("IPv6", bg, false));
		}
	}

	public IPAddressPanel(String title, Border border, boolean setIP)
			throws UnknownHostException {
		this();
		setBorder((border == null ? BorderFactory.createTitledBorder(title)
				: border));
		if (!setIP) {
			// this() selects IPv4, so only the IPv4 field is zeroed.
			setIP("000.000.000.000");
		}
	}
}
