/*
 * Stores operation metadata under a key built from the operation's model package and class. It has
 * two stores, a hash map or a Guava loading cache filled from JSON files in a cache folder, and
 * the useCache flag picks which one is used. Lookups feed two helpers that return an input
 * parameter's type name and the operation's return type. setUseCache builds the cache and must
 * come before cache-mode calls, and setCacheFolder must be set before the first file load.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Operations {

    private static final Logger logger = LoggerFactory.getLogger(Operations.class);

    /**
     * Each call rebuilds the cache and discards operations cached earlier. Limits are 100 entries
     * and one day since last access, after which an entry is read again from its file.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;

        CacheLoader<String, Operation> metadataModel = new CacheLoader<String, Operation>() {

            @Override
            public Operation load(String modelName) throws Exception {
                return getOperationFromCache(modelName);
            }
        };

        cacheModels = CacheBuilder.newBuilder()
                .maximumSize(100)
                .expireAfterAccess(1, TimeUnit.DAYS)
                .build(metadataModel);

    }

    private Map<String, Operation> operations;
    private LoadingCache<String, Operation> cacheModels;

    private String cacheFolder;

    private boolean useCache = false;

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public Operations() {
        operations = new HashMap<String, Operation>();
    }

    public Map<String, Operation> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, Operation> operations) {
        this.operations = operations;
    }

    /**
     * The key is the package, a dot and the class, or the class alone when the package is empty.
     * Package "sales" and class "Order" give "sales.Order", and an empty package gives "Order".
     * Lookups must use the same key, and in cache mode it also names the JSON file.
     */
    public void addOperacion(Operation operacion) {
        if (useCache) {
            cacheModels.put((operacion.getOperationModelPackage().isEmpty() ? "" : operacion.getOperationModelPackage() + ".") + operacion.getOperationClass(), operacion);
        } else {
            operations.put((operacion.getOperationModelPackage().isEmpty() ? "" : operacion.getOperationModelPackage() + ".") + operacion.getOperationClass(), operacion);
        }
    }

    /**
     * A failure thrown while loading from file reaches the caller as Guava's
     * UncheckedExecutionException, since only ExecutionException is caught here. In map mode an
     * unknown name returns null.
     */
    public Operation getOperation(String nombreOperacion) throws ODATASingleConnectorException {
        Operation returnValue = null;
        if (useCache) {
            try {
                returnValue = cacheModels.get(nombreOperacion);
            } catch (ExecutionException ex) {
                logger.error("Error leyendo metadata de Models: " + ex.getMessage());
                throw new ODATASingleConnectorException("Error getting Model metadata: " + ex.getMessage(), ex);
            }
        } else {
            returnValue = operations.get(nombreOperacion);
        }

        return returnValue;
    }

    /**
     * An unknown operation returns an empty string. A known operation whose parameter lookup
     * returns null throws NullPointerException when getParameterType is called.
     */
    public String getInputValueObject(String operation, String parameterName) throws ODATASingleConnectorException {
        String returnValue = "";
        Operation operacion = this.getOperation(operation);

        if (operacion != null) {
            Parameter parameter = operacion.getParameters().getParameters().get(parameterName);
            return parameter.getParameterType();
        }

        return returnValue;
    }

    /**
     * There is no null check here, so an operation not found in map mode throws
     * NullPointerException.
     */
    public String getOutputValueObject(String operation) throws ODATASingleConnectorException {
        Operation operacion = this.getOperation(operation);
        return operacion.getOperationReturnType();
    }

    /**
     * In cache mode this returns true if the operation is cached or if a matching ".json" file
     * exists. The file is not parsed.
     */
    public boolean isOperation(String operacion) {
        if (useCache) {
            if (cacheModels.getIfPresent(operacion) == null) {
                return new File(cacheFolder + File.separator + operacion + ".json").exists();
            } else {
                return true;
            }
        }
        return operations.containsKey(operacion);
    }

    /**
     * Reads the operation's JSON file with a new Jackson mapper on each load. Any failure is
     * logged and rethrown as ODATASingleConnectorException, so the cache stores nothing for that
     * key and the next get tries the read again.
     */
    private Operation getOperationFromCache(String operationName) {
        Operation returnValue = null;

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            returnValue = objectMapper.readValue(new File(cacheFolder + File.separator + operationName + ".json"), Operation.class);
            logger.debug("Operation: " + operationName);

            return returnValue;

        } catch (Exception ex) {
            logger.error("Error leyendo metadata de Models: " + ex.getMessage());
            throw new ODATASingleConnectorException("Error reading Model metadata: " + ex.getMessage(), ex);
        }
    }

}
