package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.util.Context;

/**
 * This class represents the wizard panel used to show different information
 */
@SuppressWarnings("serial")
public class MessagePanel extends WizardPanel {

	/**
	 * Shared by all MessagePanel instances. showHTMLMessage replaces it each time it runs.
	 */
	private static EditorPanel editorPanel = new EditorPanel();

	/**
	 * Creates a new message panel named "Summary"
	 *
	 */
	public MessagePanel() {
		setName("Summary");

	}

	/**
	 * Here we create a new editor pane and display our HTML message 
	 */
	public final void showHTMLMessage() {
		// The old panel is swapped for a fresh one, and the queued HTML message is cleared only
		// after the new panel is added.
		remove(editorPanel);
		editorPanel = new EditorPanel();					
		add(editorPanel);	
		// reset HTML message
		Context.resetHTMLmessage();
	}

	/**
	 * Add center aligned HTML message 
	 */
	public final static void addCenterHTMLMessage(String s) {
		// The text is inserted as-is inside a centered div.
		Context.addHTMLMessage("<div style=\"text-align:center\">" + s + "</div>");
	}	
	
	/**
	 * Add HTML message
	 */
	public final static void addHTMLMessage(String s) {
		Context.addHTMLMessage(s);
	}

	/**
	 * Add HTML message in red
	 */
	public final static void addFailedMessage(String s) {		
		// The font face and size come from Context, so all status messages share one style.
		Context.addHTMLMessage("<font face=\"" + Context.getHtmlfont()  + 
				"\" size=\"" + Context.getHtmlfontsize() +"\" color=\"red\"> " 
				+ s + " </font> ");
	}

	/**
	 * Add HTML message in bold green
	 */
	public final static void addSuccessMessage(String s) {
		Context.addHTMLMessage("<font face=\"" + Context.getHtmlfont() +
				"\" size=\"" + Context.getHtmlfontsize() +"\" color=\"green\"><b>" 
				+ s + " </b></font> ");
	}

	/**
	 * Reset HTML messages 
	 */
	public final static void removeMessage() {
		Context.resetHTMLmessage();

	}

	/**
	 * Set the button information.
	 */
	@Override
	public void setButtonInformation() {
		// Only the fourth button is labelled ("Close") and enabled, so this page can only close
		// the wizard.
		Navigator.setButtonsText(4, new String[] { null, null,
		null, "Close" });

		Navigator.setButtonsEnable(false, false, false, true);
	}

	public static EditorPanel getEditorPanel() {
		return editorPanel;
	}

	/**
	 * This only replaces the shared reference. It does not add the panel to or remove it from any
	 * container.
	 */
	public static void setEditorPanel(EditorPanel editorPanel) {
		MessagePanel.editorPanel = editorPanel;
	}

}
