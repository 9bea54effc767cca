/*
 * Creates ODATASingleClient instances from connection and credential data; each call returns a new
 * client that is not logged in.
 */
package com.dalrilio.atina.odataconnectorservice.odataservice;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;

public class ODATASingleClientFactory {
 
	public ODATASingleClientFactory() {
	}

	public ODATASingleClient createInstance(ODATAConnectionData connectionData, ODATACredentialData credentialData) {
		return new ODATASingleClient(connectionData, credentialData);
	}
}
