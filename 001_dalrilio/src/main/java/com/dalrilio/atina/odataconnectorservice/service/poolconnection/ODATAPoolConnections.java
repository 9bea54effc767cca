/*
 * Keeps one process-wide map from session id to open OData connection. createConnection reuses the
 * entry for a session that still reports itself connected. Otherwise it drops that entry, opens a
 * new ODATASingleConnection and stores it under the id that connect() returns. getSingleConnection
 * and disconnect then look connections up by that id.
 */
package com.dalrilio.atina.odataconnectorservice.service.poolconnection;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnectorservice.ODATAConnectorService;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODATAPoolConnections {
  private static final Logger logger = LoggerFactory.getLogger(ODATAConnectorService.class);

  /**
   * Keyed by the id that connect() returned; the map itself has no locking.
   */
  HashMap<String, ODATAConnectionInterface> pool = new HashMap<>();

  // private constructors
  private ODATAPoolConnections() {
  }

  // getInstance implemented using a lazy holder
  public static ODATAPoolConnections getInstance() {
    return JDEPoolConnectionsHolder.INSTANCE;
  }

  private static class JDEPoolConnectionsHolder {

    /**
     * The JVM builds this when the holder class is first used, which is the first getInstance
     * call, and class initialization runs only once.
     */
    private static final ODATAPoolConnections INSTANCE = new ODATAPoolConnections();
  }

  public String createConnection(ODATAConnectionData connectionData, ODATACredentialData credentialData, String sessionID) throws ODATASingleConnectorException {
    logger.info("           ODATAPoolConnections Creating Connection: ");
    logger.info("                       Connection: " + connectionData.toString());
    logger.info("                       Credential: ");

    String currentSessionId = "";
    // An empty sessionID falls back to the one in the credentials; a null sessionID throws
    // NullPointerException.
    if (sessionID.isEmpty() && !credentialData.getSessionID().isEmpty()) {
      sessionID = credentialData.getSessionID();
    }

    if (!sessionID.isEmpty() && pool.containsKey(sessionID)) {
      ODATAConnectionInterface jdeConnection = pool.get(sessionID);
      // The connection's own answer, not the lookup key, becomes the method's result when it is
      // not empty.
      currentSessionId = jdeConnection.isODATAConnected();
      logger.info(!currentSessionId.isEmpty() ? "                      User is still connected" : "                      User session expired");
    }
    if (currentSessionId.isEmpty()) {
      
      if (!sessionID.isEmpty()) {
        // The stale entry is dropped from the map before a replacement is opened.
        pool.remove(sessionID);
        logger.info("                      Previous session removed from the poll connection");
      }

      ODATAConnectionInterface jdeConnection = new ODATASingleConnection(connectionData, credentialData);

      // If connect() throws, the exception propagates and nothing is stored, so the old entry
      // stays removed.
      currentSessionId = jdeConnection.connect();
      logger.info("                      New user session: " + currentSessionId);
      // An id already in the map has its entry replaced.
      pool.put(currentSessionId, jdeConnection);
      
    }
    logger.info("           ODATAPoolConnections Creating Connection: Done");
    return currentSessionId;
  }

  public ODATAConnectionInterface getSingleConnection(String sessionID) throws ODATASingleConnectorException {
    if (pool.containsKey(sessionID)) {
      return pool.get(sessionID);
    }
    // Unknown ids, null included, end here.
    throw new ODATASingleConnectorException("There is not a session in poll connections for session id: " + sessionID);
  }

  public void disconnect(String sessionID) {
    if (pool.containsKey(sessionID)) {
      // The connection is closed before its entry is removed. An unknown id throws, which compiles
      // without a throws clause only because the exception is unchecked.
      pool.get(sessionID).disconnect();
      pool.remove(sessionID);
      return;
    }
    throw new ODATASingleConnectorException("There is not a session in poll connections for session id: " + sessionID);
  }
}
