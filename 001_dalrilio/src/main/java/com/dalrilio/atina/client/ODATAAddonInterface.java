package com.dalrilio.atina.client;

import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface que permite implementar una entrada de ODATA Autorizadas en Atina
 *
 *
 */
public interface ODATAAddonInterface {

    /**
     * Nombre de operación
     *
     * @return Nombre de la operación
     */
    public String getOperationName();

    /**
     * Permite recuperar los parámetros simples de entrada
     *
     * @return Parámetros de entrada simples
     * @throws ODATASingleConnectorException En caso de fallar la conexión OData
     */
    public HashMap<String, ParameterTypeSimple> getOperantionInputParameter() throws ODATASingleConnectorException;

    /**
     * Obtiene el modelo de datos de salida
     *
     * @return Parámetros de salida simples
     * @throws ODATASingleConnectorException En caso de fallar la conexión OData
     */
    public HashMap<String, ParameterTypeSimple> getOperationOutputParameter() throws ODATASingleConnectorException;

    /**
     * Devuelve el resultado de una operación
     *
     * @param inputValues Parámetros de entrada
     * @return Parámetros que conforman la respuesta compuesta
     */
    public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues) throws ODATASingleConnectorException;
}
