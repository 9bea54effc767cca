/*
 * Declares what a pooled OData connection must offer: session checks, connecting and
 * disconnecting, metadata loading, listing operations with their input and output parameter types,
 * and invoking an operation.
 */
package com.dalrilio.atina.odataconnectorservice.service.poolconnection;

import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public interface ODATAConnectionInterface {
  /**
   * The pool treats an empty result as an expired session and any other value as the live session
   * id.
   */
  String isODATAConnected();
  /**
   * ODATAPoolConnections stores the connection under the returned string as its session key.
   */
  String connect() throws ODATASingleConnectorException;
  void disconnect();
  void createMetadata() throws ODATASingleConnectorException;
  void loadMetadata() throws ODATASingleConnectorException;
  Set<String> getOperationList(ODATASingleConnection.OperationsType operationType) throws ODATASingleConnectorException;
  HashMap<String, ParameterTypeSimple> getOperantionInputParameter(String Operation,ODATASingleConnection.OperationsType operationType);
  HashMap<String, ParameterTypeSimple> getOperationOutputParameter(String Operation,ODATASingleConnection.OperationsType operationType);
  Map<String, Object> invokeOperation(HashMap<String, Object> inParameters,ODATASingleConnection.OperationsType operationType, String Operation,ODATASingleConnection.OperationsAvailable From, String cookie,boolean isPost)throws ODATASingleConnectorException;
}
