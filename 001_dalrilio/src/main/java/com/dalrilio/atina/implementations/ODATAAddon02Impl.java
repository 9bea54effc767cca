/*
 * Exposes one OData operation whose input and output parameter descriptions come either from a
 * locally loaded model or from the remote connection. Its invocation fills a JSON template with a
 * key value and sends a GET for the UnitOfMeasurements entity. The constructor calls loadModel
 * with the static preloadLocalModel flag, so local models are loaded only when that flag is true,
 * and the LOCAL branches of the parameter methods then read from models. invokeOperation reads the
 * template, substitutes the key, parses the text with Jackson into a map and hands that map to
 * singleConnection.
 */
package com.dalrilio.atina.implementations;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ODATAAddon02Impl extends ODATAAddon {

    public static final String OPERATION_NAME = "Operation 02";       // Name of your operation

    public static final String INPUT_MODEL = "";  // Model in your folder for input
    public static final String OUTPUT_MODEL = "";  // Model in your folder for output

    /**
     * Read once by each constructor call, so changing it affects only instances built afterwards.
     */
    public static boolean preloadLocalModel = false;

    /**
     * Operation name and type that the connection is asked about when input parameters come from
     * the connection rather than a local model.
     */
    public static String OPERATION_NAME_TO_USE_FOR_INPUT = "UnitOfMeasurements - GET";
    public static ModelToUse modelToUseForInput = ModelToUse.ODATA;
    public ODATASingleConnection.OperationsType operationTypeToUseForInput = ODATASingleConnection.OperationsType.ENTITY;

    public static String OPERATION_NAME_TO_USE_FOR_OUTPUT = "UnitOfMeasurements - GET";
    public static ModelToUse modelToUseForOutput = ModelToUse.ODATA;
    public ODATASingleConnection.OperationsType operationTypeToUseForOutput = ODATASingleConnection.OperationsType.ENTITY;

    public ODATAAddon02Impl() {
        logger.debug("Loading models for " + ODATAAddon02Impl.class.getName());
        loadModel(preloadLocalModel);
        logger.debug("Models loaded...");
    }

    /**
     * Stores the flag on the inherited loadLocalModel field first, then loads the models kept
     * under this class's simple name only when the flag is true.
     */
    public void loadModel(boolean loadLocalModel){
        this.loadLocalModel = loadLocalModel;
        if (this.loadLocalModel) {
            this.loadInternalModels(ODATAAddon02Impl.class.getSimpleName());
        }
    }

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperantionInputParameter() throws ODATASingleConnectorException {
        HashMap<String, ParameterTypeSimple> parameters = null;
        // Static field read through this; with the default ODATA setting the else branch asks the
        // connection for the parameters of OPERATION_NAME_TO_USE_FOR_INPUT.
        if (this.modelToUseForInput == ModelToUse.LOCAL) {
            Model input = models.getModelo(INPUT_MODEL);
            parameters = processModel(models, input, 0);
        } else {
            parameters = singleConnection.getOperantionInputParameter(OPERATION_NAME_TO_USE_FOR_INPUT, this.operationTypeToUseForInput);
        }
        return parameters;
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperationOutputParameter() {
        HashMap<String, ParameterTypeSimple> parameters = null;
        if (this.modelToUseForOutput == ModelToUse.LOCAL) {
            Model output = models.getModelo(OUTPUT_MODEL);
            parameters = processModel(models, output, 0);
        } else {
            parameters = singleConnection.getOperationOutputParameter(OPERATION_NAME_TO_USE_FOR_OUTPUT, this.operationTypeToUseForOutput);
        }
        return parameters;
    }

    @Override
    public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues) throws ODATASingleConnectorException {

        HashMap<String, Object> request = null;
        String requestJson = "";
        try {
            // The template path is built from the simple class name, giving
            // /ODATAAddon02Impl/input.template; any read failure is rewrapped with its original
            // cause.
            String inputValue = "/" + ODATAAddon02Impl.class.getSimpleName() + "/input.template";
            requestJson = readInput(inputValue);
        } catch (Exception ex) {
            throw new ODATASingleConnectorException("Error reading Input Value: " + ex.getMessage(), ex);
        }

        try {
            // Requires keyValues to be a map whose AbsEntry is an Integer: for AbsEntry 7, every
            // %1% in the template becomes 7. A missing key or a value of another type throws here,
            // and the generic catch below rewraps it.
            requestJson = requestJson.replaceAll("%1%", Integer.toString((int) ((HashMap) inputValues.get("keyValues")).get("AbsEntry")));

            ObjectMapper mapper = new ObjectMapper();
            // The filled template must be valid JSON object text; a parse failure lands in the
            // IOException branch.
            request = mapper.readValue(requestJson, HashMap.class);
        } catch (IOException ex) {
            throw new ODATASingleConnectorException("Error transforming input: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ODATASingleConnectorException("Error transforming input: " + ex.getMessage(), ex);
        }

        // The call target is fixed here, independent of the OPERATION_NAME_TO_USE fields: a GET on
        // the UnitOfMeasurements entity set, with no navigation and a final flag of false.
        ODATASingleConnection.OperationsType operationType = ODATASingleConnection.OperationsType.ENTITY;
        String operationName = "UnitOfMeasurements";
        ODATASingleConnection.OperationsAvailable operationMethod = ODATASingleConnection.OperationsAvailable.GET;
        String navegationName = "";

        // The connection's response map is returned unchanged.
        Map<String, Object> response = singleConnection.invokeOperation(request, operationType, operationName, operationMethod, navegationName, false);

        return response;
    }
}
