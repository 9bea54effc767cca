/*
 * Post-installation wizard page that lets the user run an end-to-end check against the installed
 * SAProuter and shows the result on a status light. The Test Connection listener calls
 * B1OdataServices.e2eCheck() and turns the light green only when the answer is "X"
 * (case-insensitive). The light is a static field: StatusPanel's constructor assigns it, and both
 * the listener and the input validator read it. The validator lets the wizard accept the page only
 * while the light is green.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.exception.ODataException;

@SuppressWarnings("serial")
public class SuccessScreen extends MessagePanel {

	static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * Assigned in the StatusPanel constructor, which runs inside the SuccessScreen constructor, so
	 * it is set before the validator or button can read it; constructing another SuccessScreen
	 * replaces it for every instance.
	 */
	private static SingleLight light; 
	
	/**
	 * Shows the success dialog through execute(), so the button listener returns after starting it
	 * rather than waiting on the dialog; the returned 1 is not read by the code shown.
	 */
	private class  ConnectionSuccessMessage extends SwingWorker<Integer, Integer> {

		@Override
		protected Integer doInBackground() throws Exception {		
			B1OptionPane.showMessageDialog(null, "SAP server successfully connected to your SAProuter\n", "Information", JOptionPane.INFORMATION_MESSAGE);						
			return 1;				
		}	
		@Override
        protected void done() {
        }
	}
	
	/**
	 * Stacks the message panel above the status row (PAGE_AXIS).
	 */
	private class Panel extends B1Panel{
		  
		
		private final class EditPanel extends B1Panel {

			public EditPanel() {
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				// The shared HTML message is reset before these four lines are added, and the
				// EditorPanel is created only after them.
				Context.resetHTMLmessage();
				SuccessScreen.addHTMLMessage("The SAProuter is installed on your system.");
				// An empty entry serves as a blank line between the two paragraphs.
				SuccessScreen.addHTMLMessage("");
				SuccessScreen.addHTMLMessage("You can test if SAP servers can connect to your installed SAProuter, ");
				SuccessScreen.addHTMLMessage("by pressing the <b>Test Connection</b> button.");					
				add(new EditorPanel() );
			}
		}

		private class StatusPanel extends B1Panel{
			
			private class Light extends SingleLight {
								
				public Light(){
				}
			}
					
			private class ConnectionButtom extends B1Button {
				
				public ConnectionButtom() {
					super("Test Connection");	
					setFocusable(false);

					addActionListener(new ActionListener(){	
						public void actionPerformed(ActionEvent e) {
							SuccessScreen.this.setCursorWait();
							try {
								// Switches the light off before the check, so any path that does
								// not reach the success branch leaves it off.
								if (light.isGreen()) {
									light.swap();
								}
								// Runs synchronously on the event thread while the wait cursor is
								// shown; any answer other than "X" is treated as error text and
								// placed in the warning dialog.
								String message= B1OdataServices.e2eCheck();
								if (message.equalsIgnoreCase("X")){
									if (!light.isGreen()) {
										light.swap();
									}									
									// Each branch restores the cursor before its dialog, including
									// the exception branch.
									SuccessScreen.this.setCursorDefault();
									ConnectionSuccessMessage worker = new ConnectionSuccessMessage();
							        worker.execute();									
								} else {
									LOGGER.log(Level.INFO, "E2ECheck: " + message );
						    		B1OptionPane.showMessageDialog(null,"Connection failed. \n" +
						    											"The end to end check failed \n" + message + "\n\n" +
						    											"Please verify that Port 3299 is not bloked by the firewall!\n" +
						    											"Please verify that port 3299 is forwarded to the PC where SAProuter is installed!\n" + 
						    											"Please verify your static public IP address!" ,"Warning", JOptionPane.WARNING_MESSAGE );	
						    		SuccessScreen.this.setCursorDefault();				    	
								}				
							} catch (IOException | ODataException e1) {
								LOGGER.log(Level.FINEST,e1.getMessage(), e1);
								SuccessScreen.this.setCursorDefault();
								B1OptionPane.showMessageDialog(null,"Reading end to end check failed.\n", "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					});									
				}						
			}
							
			public StatusPanel() {
				// The outer empty border pads 250 pixels below and 700 to the right; inside it, a
				// titled border with an empty title wraps a 10-pixel inset.
				setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(0,0,250,700),
			    		BorderFactory.createCompoundBorder(
						          BorderFactory.createTitledBorder(""),
			    		BorderFactory.createEmptyBorder(10,10,10,10))));
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				// Publishes the light to the static field shared with the listener and validator.
				light = new Light();
				add(light); 
				add(new ConnectionButtom());	
			    setSize(100, super.getPreferredSize().height);
			} 
		}								
		
		public Panel() {			
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));	
			add(new EditPanel() );
			add(new StatusPanel() );
		}		
	}	
	
	public SuccessScreen() {	
		setName("Summary");
		add(new Panel() );
		addInputValidator(new InputValidator(){
			public String validate(){
				// Returns "1" as the pass value only while the light is green; otherwise the
				// returned text is the failure message.
				if(light.isGreen()) {  
					return "1";  
				}
				return "The Connection Failed. Please contact you Partner or SAP Support"; //$NON-NLS-1$
			}
		});					
	}			
		
	public void setButtonInformation() {
		Navigator.setButtonsEnable(4, false, false, false, true);
		Navigator.setButtonsText(new String[]{null,"Next >", "Finished", "Close"}); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
