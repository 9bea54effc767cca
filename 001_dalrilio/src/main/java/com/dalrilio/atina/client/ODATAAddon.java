package com.dalrilio.atina.client;

import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ModelType;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Models;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeObject;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAConnectionInterface;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permite cargar modelos de datos desde un modelo interno o desde OData
 *
 *
 * processModel toma los modelos de la propiedad models en forma recursiva y
 * los transforma en un HashMap de ParameterTypeSimple o de
 * ParameterTypeObject según que se trate de un modelo simple o compuesto.
 *
 *
 */
public abstract class ODATAAddon
        implements ODATAAddonInterface {

    /**
     * Shared by every subclass, so their log lines all appear under this class's logger name.
     */
    public static final Logger logger = LoggerFactory.getLogger(ODATAAddon.class);

    /**
     * Indica si se van a cargar los modelos de datos locales. Por defecto true
     */
    public boolean loadLocalModel = true;

    /**
     * Colección de modelos
     */
    public Models models;

    /**
     * Origen del modelo de datos a usar
     */
    public enum ModelToUse {
        LOCAL,
        ODATA
    }

    /**
     * Conexión única a OData
     */
    public ODATAConnectionInterface singleConnection;

    /**
     * Crea la colección de modelos sin caché.
     */
    public ODATAAddon() {
        logger.debug("=========================================================");
        models = new Models();
        models.setUseCache(false);
    }

    /**
     * Define una conexión single
     *
     * @param singleConnection Conexión ODATA
     */
    public void setSingleConnection(ODATAConnectionInterface singleConnection) {
        this.singleConnection = singleConnection;
    }

    /**
     * Procesa un modelo y lo hace transformable en firma de operaciones
     *
     * @param models Colección de modelos
     * @param parameters Modelo actual
     * @param level Nivel de iteración
     * @return Colección de parámetros simples
     * @throws ODATASingleConnectorException Errores de acceso OData
     */
    public HashMap<String, ParameterTypeSimple> processModel(Models models,
            Model parameters,
            int level) throws ODATASingleConnectorException {

        HashMap<String, ParameterTypeSimple> returnValue = new HashMap<>();
        // The level is raised before the indent is built, so a top call with 0 logs one "  >" and
        // each nested model adds another, e.g. a child of a top model logs "  >  >".
        level++;
        StringBuilder indentBuilder = new StringBuilder();
        ParameterTypeObject parameterObject = null;

        for (int j = 0; j < level; j++) {
            indentBuilder.append("  >");
        }
        String space = indentBuilder.toString();

        logger.debug(space + "-------------------------------------");
        logger.debug(space + "Model: " + ((parameters != null) ? parameters.getModelName() : "Null"));

        // A null model yields an empty map rather than an exception.
        if (parameters != null) {
            Collection<ModelType> modelTypes = parameters.getParametersType().values();

            for (ModelType modelType : modelTypes) {
                logger.debug(space + "         Parameter: " + modelType.getParameterName() + "/" + modelType.getParameterType() + "/" + modelType.isRepetead());
                // A parameter whose type is not a model name in the collection becomes a simple
                // parameter; otherwise it becomes an object whose nested parameters are built by
                // recursion.
                if (!models.isModel(modelType.getParameterType())) {
                    returnValue.put(modelType.getParameterName(), new ParameterTypeSimple(
                            modelType.getParameterType(),
                            modelType.getParameterSequence(),
                            modelType.getEnumType(),
                            modelType.isRepetead()));
                } else {

                    // Getting values for Enum
                    if (modelType.getEnumType()) {
                        // Enum members come from the referenced model, so an enum-flagged
                        // parameter must name a model present in the collection.
                        Model enumModel = models.getModelo(modelType.getParameterType());

                        parameterObject = new ParameterTypeObject(
                                modelType.getParameterType(),
                                modelType.getParameterSequence(),
                                modelType.getEnumType(),
                                modelType.isRepetead(), enumModel.getEnumMembers());
                    } else {
                        parameterObject = new ParameterTypeObject(
                                modelType.getParameterType(),
                                modelType.getParameterSequence(),
                                modelType.getEnumType(),
                                modelType.isRepetead());
                    }
                    // The nested map is stored inside the object under the same parameter name
                    // that keys the object in the returned map; the raised level is passed on so
                    // indentation grows with depth.
                    parameterObject.addParameterType(modelType.getParameterName(),
                            this.processModel(models, models.getModelo(modelType.getParameterType()), level)
                    );
                    returnValue.put(modelType.getParameterName(), parameterObject);
                }
            }
        }

        return returnValue;
    }
    
    /**
     * Carga en la colección todos los modelos de la carpeta de recursos
     * interna con el nombre indicado
     *
     * @param className Nombre de la carpeta de recursos que contiene los
     * modelos
     * @throws ODATASingleConnectorException Errores de lectura de los modelos
     */
    public void loadInternalModels(String className) throws ODATASingleConnectorException {

        try {
            logger.debug("----------------------------------------------------------------------------------");
            logger.debug("Reading models from resource folder: /" + className);

            String[] result = getClasspathEntriesByPath(className);
            if (result == null) {
                throw new ODATASingleConnectorException("Model folder not found: /" + className);
            }

            for (String file : result) {
                logger.debug("           Model: /" + className + "/" + file);
                // The leading slash makes the lookup absolute from the classpath root, matching
                // the root-relative folder lookup done through the class loader.
                String jsonValue = readInput("/" + className + "/" + file);
                logger.debug("           Model: /" + className + "/" + file + " loaded");
                ObjectMapper objectMapper = new ObjectMapper();
                Model modelValue = objectMapper.readValue(jsonValue, Model.class);

                models.AddModelo(modelValue);
            }

        } catch (IOException ex) {
            throw new ODATASingleConnectorException(ex.getMessage(), ex);
        } catch (URISyntaxException ex) {
            java.util.logging.Logger.getLogger(ODATAAddon.class.getName()).log(Level.SEVERE, null, ex);
        }
        logger.debug("----------------------------------------------------------------------------------");
    }

    /**
     * Lee el recurso pasado como parametro
     *
     * @param fileName Nombre de entrada sobre el cual se va a recuperar el
     * modelo
     * @return modelo en un solo string
     * @throws ODATASingleConnectorException Errores de lectura del recurso
     */
    public String readInput(String fileName) throws ODATASingleConnectorException {

        String data = "";

        logger.debug("Reading Resource: " + fileName);

        try {
            InputStream inputStream = ODATAAddon.class.getResourceAsStream(fileName);
            if (inputStream == null) {
                throw new ODATASingleConnectorException("Resource not found: " + fileName);
            }

            data = readFromInputStream(inputStream);

            logger.debug("            Resource: " + data);

            inputStream.close();
        } catch (IOException ex) {
            throw new ODATASingleConnectorException(ex.getMessage(), ex);
        }

        return data;
    }

    private String readFromInputStream(InputStream inputStream)
            throws IOException {
        StringBuilder resultStringBuilder = new StringBuilder();
        // Every line, including the last, is followed by "\n", so "a\r\nb" becomes "a\nb\n". Bytes
        // are decoded with the platform default charset, and closing the reader also closes the
        // stream.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                resultStringBuilder.append(line).append("\n");
            }
        }
        return resultStringBuilder.toString();
    }

    // Lists the entries of a resource folder, either on the file system or inside a jar
    private String[] getClasspathEntriesByPath(String path) throws IOException, URISyntaxException {
        URL dirURL = ODATAAddon.class.getClassLoader().getResource(path);

        // For a folder on disk the names come straight from the directory listing, without the
        // folder prefix.
        if (dirURL != null && dirURL.getProtocol().equals("file")) {
            return (new File(dirURL.toURI())).list();
        } else {
            // The trailing slash limits the prefix match to entries inside the folder, so for
            // folder "Abc" an entry "AbcOld/x.json" is not picked up.
            path = path + "/";
        }

        if (dirURL != null && dirURL.getProtocol().equals("jar")) {
            // A jar URL path looks like "file:/lib/app.jar!/Abc"; cutting from index 5 up to the
            // "!" drops "file:" and the inner path, leaving "/lib/app.jar", whose percent escapes
            // such as %20 are then decoded.
            String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!"));
            JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));

            Enumeration<JarEntry> entries = jar.entries();
            // A set, so the order of the returned names is not defined.
            Set<String> result = new HashSet<>();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(path)) { // filter according to the path
                    String entry = name.substring(path.length());
                    // The folder's own entry leaves an empty remainder and is skipped; entries in
                    // subfolders keep their relative path, e.g. "sub/x.json".
                    if (!entry.isEmpty()) {
                        result.add(entry);
                    }
                }
            }
            jar.close();
            return result.toArray(new String[result.size()]);
        }

        if (dirURL == null) {
            String classFile = ODATAAddon.class.getName().replace(".", "/") + ".class";
            dirURL = ODATAAddon.class.getClassLoader().getResource(classFile);
            logger.debug("----------------------------------------------------------------------------------");
        }

        logger.debug("----------------------------------------------------------------------------------");
        return null;
    }
}
