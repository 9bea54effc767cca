/*
 * Stores metadata models by name, either in a plain in-memory map or, after setUseCache(true), in
 * a Guava loading cache that reads missing entries from JSON files in a cache folder. The useCache
 * flag chooses the store for add, get, exists check and remove, so models put in one store are not
 * seen through the other. setUseCache must run before any cache-mode call because it builds the
 * cache, and setCacheFolder must run before the first file load.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Models {

    private static final Logger logger = LoggerFactory.getLogger(Models.class);
    private LoadingCache<String, Model> cacheModels;

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    /**
     * Each call builds a new cache and drops anything put into the previous one, even when caching
     * is being turned off. The cache holds at most 100 models and drops a model left unused for
     * one day. A dropped entry is read again from its file on the next access.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
        CacheLoader<String, Model> metadataModel = new CacheLoader<String, Model>() {

            @Override
            public Model load(String modelName) throws Exception {
                return getModelFromCache(modelName);
            }
        };

        cacheModels = CacheBuilder.newBuilder()
                .maximumSize(100)
                .expireAfterAccess(1, TimeUnit.DAYS)
                .build(metadataModel);

    }

    private Map<String, Model> models;
    private String cacheFolder;

    private boolean useCache = false;

    public Models() {
        models = new HashMap<String, Model>();
    }

    public void AddModelo(Model modelo) {
        if (useCache) {
            cacheModels.put(modelo.getModelName(), modelo);
        } else {
            models.put(modelo.getModelName(), modelo);
        }
    }

    /**
     * In map mode an unknown name returns null rather than throwing. In cache mode a missing entry
     * is loaded from its JSON file.
     */
    public Model getModelo(String nombreDelModelo) throws ODATASingleConnectorException {
        Model returnValue = null;

        if (useCache) {
            try {
                returnValue = cacheModels.get(nombreDelModelo);
            } catch (ExecutionException | UncheckedExecutionException ex) {
                // The loader's own exception comes wrapped in UncheckedExecutionException.
                logger.error("Error leyendo metadata de Models: " + ex.getMessage());
                throw new ODATASingleConnectorException("Error getting Model metadata: " + ex.getMessage(), ex);
            }
        } else {
            returnValue = models.get(nombreDelModelo);
        }
        return returnValue;
    }

    public Map<String, Model> getModels() {
        return models;
    }

    /**
     * In cache mode this returns true if the model is loaded or if a file with its name and a
     * ".json" suffix exists, without reading the file. getModelo can still fail later if that file
     * does not map to Model.
     */
    public boolean isModel(String nombreDelModelo) {
        if (useCache) {
            if (cacheModels.getIfPresent(nombreDelModelo) == null) {
                return new File(cacheFolder + File.separator + nombreDelModelo + ".json").exists();
            } else {
                return true;
            }
        }
        return models.containsKey(nombreDelModelo);
    }

    /**
     * Invalidating drops only the cached copy and leaves the JSON file in place, so isModel and
     * getModelo still find it and load it again.
     */
    public void removeModelo(String nombreDelModelo) {
        if (useCache) {
            cacheModels.invalidate(nombreDelModelo);
        } else {
            models.remove(nombreDelModelo);
        }
    }

    /**
     * Lists only the in-memory map, so models held in the cache do not appear.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator<Model> it = models.values().iterator();

        while (it.hasNext()) {
            sb.append(it.next().toString());
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Example: cacheFolder "/data" and modelName "Customer" read "/data/Customer.json", with the
     * separator set by the platform. A null cacheFolder becomes the text "null" in the path. Any
     * read or mapping error is logged and rethrown as ODATASingleConnectorException.
     */
    private Model getModelFromCache(String modelName) {
        Model returnValue = null;

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            returnValue = objectMapper.readValue(new File(cacheFolder + File.separator + modelName + ".json"), Model.class);

            logger.debug("Models: " + modelName);
            return returnValue;

        } catch (Exception ex) {
            logger.error("Error leyendo metadata de Models: " + ex.getMessage());
            throw new ODATASingleConnectorException("Error reading Model metadata: " + ex.getMessage(), ex);
        }
    }
}
