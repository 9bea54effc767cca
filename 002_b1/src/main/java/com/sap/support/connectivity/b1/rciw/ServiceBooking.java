/*
 * Provides the wizard step for editing booked services. addServices nests a scroll pane holding a
 * ServicesListPanel, and that construction sets the services field. The input validator and doNext
 * both dereference services, so addServices must run first. LoginRCIW does this before advancing.
 * doNext pushes the edited values back, writes the booking list through B1OdataServices and then
 * shows the message on the next panel.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.apache.olingo.odata2.api.exception.ODataException;

@SuppressWarnings("serial")
public class ServiceBooking extends WizardPanel {
	
	// Static Logger to this Class
	static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	/**
	 * Custom scroll bar UIs and an empty border wrap the services list, so it can scroll when it
	 * grows beyond the panel.
	 */
	private class ScrollPane extends JScrollPane {
		
		private class ServicesPanel extends B1Panel{
			
			public ServicesPanel() throws UnknownHostException, ParseException {
				ServiceBooking.setDefaultBorderLayoutAlignment(this);
				
				// Assigns the outer ServiceBooking field from inside the nested panel's
				// constructor; this is the only place services is set.
				services = new ServicesListPanel();
				add(services);
			}
		}
		
		public ScrollPane() throws UnknownHostException, ParseException{
			
			super();
			 
			setAlignmentX(Component.LEFT_ALIGNMENT);
			setBorder(BorderFactory.createEmptyBorder());
			
			final ServicesPanel panel = new ServicesPanel();
			
			setViewportView(panel);
			
			setViewportBorder(null);
			
			getVerticalScrollBar().setUI(new B1ScrollBarUI());
			getHorizontalScrollBar().setUI(new B1ScrollBarUI());
		}
	}
	
	private class Panel extends B1Panel {
		
		public Panel() throws UnknownHostException, ParseException {
			super();
			ServiceBooking.setDefaultBorderLayoutAlignment(this);
			add(new ScrollPane());
		}
	}
	
	/** Services List Panel **/
	private ServicesListPanel services;
	
	/**
	 * Constructor
	 */
	public ServiceBooking() {
		// services is still null here; it is filled in later by addServices.
		super();
		
		setName("Services");
		
		// The validator concatenates every invalid field reported by the services list. For
		// example, fields A and B give "A\nB\n", which is returned as "A\nB\n\n\n\n".
		addInputValidator(new InputValidator() {
			
			@Override
			public String validate() {
				
				String fieldInformation = "";
				
				for (final String invalidServiceField : services.validateServices()){
					fieldInformation += invalidServiceField+"\n";
				}
				
				// "1" is returned when no field is invalid; any other text is the list of
				// problems.
				if (fieldInformation.isEmpty()){
					return "1";
				} else {
					return fieldInformation+"\n\n\n";
				}
			}
		});
	}
	
	@Override
	protected final boolean doNext() {
		setCursorWait();
		
		// The edited values are pushed to the services before the booking list is written, so the
		// write sees the current input.
		services.updateServices();
		
		//Write the booking list
		try {
			B1OdataServices.writeRCIWBookingList();
		} catch (ODataException | IOException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showCancelDialog(this, "Updating the services bookings failed. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.", "Error", JOptionPane.ERROR_MESSAGE);
			setCursorDefault();
			// On failure the cursor is reset and false keeps the wizard on this panel.
			return false;
		}
		LOGGER.log(Level.INFO, "Remote Setup, Server, Ports & Service Types updated");
		
		((MessagePanel) this.getNextPanel()).showHTMLMessage();
		
		// The cursor set to wait at the start of doNext is restored on both exit paths.
		setCursorDefault();
		
		return true;
	}
	
	/**
	 * Sets Button Information  
	 */
	@Override
	public final void setButtonInformation() {
		Navigator.setButtonsEnable(3, true, false, true, true);
	}

	/**
	 * An UnknownHostException while building the list is handled here, but a ParseException
	 * propagates to the caller, which reports it as an invalid port.
	 */
	public final void addServices() throws ParseException {
		try {
			add(new Panel(), BorderLayout.CENTER);
			
		} catch (UnknownHostException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showCancelDialog(this, "Unknown Host. IP address of a host could not be determined. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.", "Error", JOptionPane.ERROR_MESSAGE);
			// After the cancel dialog the whole wizard dialog is disposed, not just this panel.
			wizardDialog.dispose();
		}	
	}
	
}
