package com.sap.support.connectivity.b1.util;

/**
 * How Context.addMessage formats a line of the HTML message.
 */
public enum ContextHTMLMessageType {
	DEFAULT, SUCCESS, FAILED, BOLD
}
