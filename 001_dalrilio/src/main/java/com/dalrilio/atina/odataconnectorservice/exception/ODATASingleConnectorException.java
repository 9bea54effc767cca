/*
 * Unchecked exception that the ODATA connector classes throw for login, folder and metadata
 * failures. The three-argument constructor also keeps an Olingo client error, which callers can
 * read back through the getter.
 */
package com.dalrilio.atina.odataconnectorservice.exception;

import org.apache.olingo.client.api.communication.ODataClientErrorException;

public class ODATASingleConnectorException extends RuntimeException {

	private static final long serialVersionUID = 1997753363232807015L;
	
	/**
	 * Stays null unless the three-argument constructor is used.
	 */
	private ODataClientErrorException odataMessage = null;
    
    public ODATASingleConnectorException(String message) {
        super(message);
    }
    
    public ODATASingleConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
    public ODATASingleConnectorException(String message, Throwable cause, ODataClientErrorException odataMessage) {
        super(message, cause);
        this.odataMessage = odataMessage;
    }
    
    public ODataClientErrorException getODataClientErrorException() {
        return odataMessage;
    }

}
