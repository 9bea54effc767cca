/*
 * Builds the wizard page shown before SAProuter installation: instruction messages above a
 * percentage label, a progress bar and a text area. The constructor adds Panel, which stacks
 * EditPanel over ProgressAndTextPanel; that panel in turn stacks the progress row, a progress text
 * row and a fixed-size text box. doNext assumes the next wizard page is a PreInstallScreen and
 * starts its verification and download. setButtonInformation sets the navigator buttons' enabled
 * states and labels two of them Verify and Cancel.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JProgressBar;

public class PreInstallMessage extends MessagePanel
{	
	private final class Panel extends B1Panel
	{
		private final class EditPanel extends B1Panel
		{
			/**
			 * Lays out its children left to right with 25 pixels of padding above and below; the
			 * messages are added through the static calls before the EditorPanel is constructed
			 * and added.
			 */
			public EditPanel()
			{
				this.setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
				this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
					
				PreInstallMessage.addHTMLMessage("The tool will verify if all requirements fulfilled and then install SAProuter software.");
				PreInstallMessage.addFailedMessage("<b>Please ensure that port 3299 is not blocked by a firewall and that you forward the port to</b>");
				PreInstallMessage.addFailedMessage("<b>the system where SAProuter is installed! Please wait at least 4 minutes between service booking (RCCW)</b>");
				PreInstallMessage.addFailedMessage("<b>and SAProuter installation (SIW) to ensure that all data is replicated between backend systems!</b>");
				PreInstallMessage.addHTMLMessage("Verification and download can take several minutes depending on the network connection.");
				PreInstallMessage.addHTMLMessage("1. Please press the <b>Verify</b> button to start verification!");
				PreInstallMessage.addHTMLMessage("2. After verification is done, please press the <b>Install</b> button to start installation.");
				
				this.add(new EditorPanel());
			}
		}
		
		private final class ProgressAndTextPanel extends B1Panel
		{
			private final class ProgressPanel extends B1Panel
			{
			    /**
			     * Percentage label whose minimum, maximum and preferred sizes are all the same, so
			     * BoxLayout keeps it at exactly 35 pixels wide beside the bar, whatever text it
			     * later shows; its height stays the label's own.
			     */
			    private final class Procent extends B1Label
			    {
			        public Procent()
			            {
			                super("0%");
			        }

					@Override
			        public final Dimension getMaximumSize()
			        {
			            return getPreferredSize();
			        }
					
					@Override
			        public final Dimension getMinimumSize()
			        {
			            return getPreferredSize();
			        }
					
					@Override
			        public final Dimension getPreferredSize()
			        {
			        	final int width = 35;
			            
			            return new Dimension(width, super.getPreferredSize().height);
			        }
			    }
			    
			    /**
			     * Horizontal bar ranging from 0 to 100, which matches the label's starting text of
			     * 0%.
			     */
			    private final class ProgressBar extends JProgressBar
			    {
			    	public ProgressBar()
			    	{
			    		super(JProgressBar.HORIZONTAL, 0, 100);
			    	}
			    }
			    
				public ProgressPanel()
				{	
					this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		            this.add(new Procent());
		            this.add(new ProgressBar());
				}
			}
		
		    private final class ProgressTextPanel extends B1Panel
		    {
		        /**
		         * Its size is fixed to the width of its blank text plus 10 pixels, so the row does
		         * not grow or shrink with the layout.
		         */
		        private final class ProcessText extends B1Label
		        {
		            public ProcessText()
		            {
		                // Blank text reserves room for the progress description
		                super("                                                 ");
		            }
		            
		    		@Override
		            public final Dimension getMaximumSize()
		            {
		                return getPreferredSize();
		            }
		    		
		    		@Override
		            public final Dimension getMinimumSize()
		            {
		                return getPreferredSize();
		            }
		    		
		    		@Override
		            public final Dimension getPreferredSize()
		            {
		            	final int width = 10;
		            	
		                return new Dimension(super.getPreferredSize().width + width, super.getPreferredSize().height);
		            }
		        }
		        
		        public ProgressTextPanel()
		        {
		            this.add(new ProcessText());
		        }
		    }
		    
		    /**
		     * Empty box that BoxLayout can neither stretch nor shrink, because its minimum and
		     * maximum sizes equal its preferred size of 300 by 103 pixels.
		     */
		    private final class TextPanel extends B1Panel
		    {
		    	@Override
		        public final Dimension getMaximumSize()
		        {
		            return getPreferredSize();
		        }
		    	
		    	@Override
		        public final Dimension getMinimumSize()
		        {
		            return getPreferredSize();
		        }
		    	
		    	@Override
		        public final Dimension getPreferredSize()
		        {
		        	final int width = 300;		        	
		        	final int height = 103;
		        	
		            return new Dimension(width, height);
		        }
		    	
		        public TextPanel()
		        {
		            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		            this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		        }
		    }
			
			/**
			 * Stacks the progress row, the progress text row and the text box vertically, centred
			 * horizontally, with 20 pixels of padding on the left and right.
			 */
			public ProgressAndTextPanel()
			{
				this.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
				this.setAlignmentX(CENTER_ALIGNMENT);
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

				this.add(new ProgressPanel());
				this.add(new ProgressTextPanel());
				this.add(new TextPanel());
			}
		}
		
		Panel()
		{
			// An x alignment of 0 aligns this panel to the left within its parent.
			this.setAlignmentX(0);
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			
			this.add(new EditPanel());
			this.add(new ProgressAndTextPanel());
		}
	}

	public PreInstallMessage()
	{
		super();
		
		// Sets the component name of this page to Pre-Install.
		this.setName("Pre-Install");
		
		this.add(new Panel());
	}
	  
	/**
	 * Sets the wait cursor before starting verification so the user sees the work begin. The cast
	 * throws ClassCastException if the next panel is not a PreInstallScreen, and the method
	 * returns true whenever the call completes without throwing.
	 */
	@Override
	protected boolean doNext()
	{
		final PreInstallScreen pis = (PreInstallScreen)getNextPanel();
		
		setCursorWait();
		
		pis.verifyAndDownload();
		
		return true;
	}	

	@Override
	public void setButtonInformation()
	{
		// The four booleans line up with the four entries of the label array below; the null
		// entries are passed as they stand, and only the second and fourth entries get new text.
		Navigator.setButtonsEnable(2, true, true, false, true);
		Navigator.setButtonsText(new String[] { null, "Verify", null, "Cancel" });
	}
}
