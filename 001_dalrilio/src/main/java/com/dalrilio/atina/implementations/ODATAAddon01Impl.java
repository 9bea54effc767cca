/*
 * A sample operation that uses only local models. It loads the JSON models at construction and
 * builds its input and output parameters with processModel. invokeOperation echoes a decimal value
 * and its currency back in a status-only response.
 */
package com.dalrilio.atina.implementations;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;

import java.util.HashMap;
import java.util.Map;

/**
 * Operación de ejemplo que procesa un valor decimal con su moneda usando
 * modelos locales
 *
 *
 */
public class ODATAAddon01Impl extends ODATAAddon {

    public static final String OPERATION_NAME = "Operation 01";
    public static final String INPUT_MODEL = "ODATAAddonImpl_Input";
    public static final String OUTPUT_MODEL = "ODATAAddonImpl_Output";
    /**
     * This flag is static and read in the constructor, so a change applies only to instances
     * created afterwards.
     */
    public static boolean preloadLocalModel = true;
    public static ModelToUse modelToUseForInput = ModelToUse.LOCAL;
    public static ModelToUse modelToUseForOutput = ModelToUse.LOCAL;

    /**
     * Carga los modelos de datos localmente
     */
    public ODATAAddon01Impl() {
        logger.debug("Loading models for " + ODATAAddon01Impl.class.getName());
        this.loadModel(preloadLocalModel);
        logger.debug("Models loaded...");
    }

    public void loadModel(boolean loadLocalModel) {

        this.loadLocalModel = loadLocalModel;

        if (loadLocalModel) {
            // Models come from the resource folder named "ODATAAddon01Impl", one JSON Model per
            // file.
            this.loadInternalModels(ODATAAddon01Impl.class.getSimpleName());
        }
    }

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperantionInputParameter() throws ODATASingleConnectorException {
        Model input = null;

        logger.debug("        ==========================================================================");
        logger.debug("        Getting Input Model:" + INPUT_MODEL);
        input = models.getModelo(INPUT_MODEL);
        logger.debug("                 Model loaded:" + INPUT_MODEL);
        logger.debug("                 Models:" + models.getModels().size());
        return this.processModel(models, input, 0);
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperationOutputParameter() {
        Model input = null;

        logger.debug("        ==========================================================================");
        logger.debug("        Getting Output Model:" + OUTPUT_MODEL);
        // Both getters read from the same models collection, so the input and output models must
        // come from the same folder.
        input = models.getModelo(OUTPUT_MODEL);
        logger.debug("                 Model loaded:" + OUTPUT_MODEL);
        return this.processModel(models, input, 0);
    }

    @Override
    public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues) throws ODATASingleConnectorException {

        logger.debug("        ==========================================================================");
        logger.debug("        Invoking Operation:" + OPERATION_NAME);
        HashMap<String, Object> returnValue = new HashMap<>();
        
        // The input is expected to be flat under "DecimalData", unlike B1AddonFacturaCompraImpl,
        // which reads a "values" map. The value must be a Double.
        Double valor = (Double) ((HashMap<String, Object>) inputValues.get("DecimalData")).get("Value");
        String moneda = (String) ((HashMap<String, Object>) inputValues.get("DecimalData")).get("Currency");

        // The response mirrors the connection's response shape. For example, Value 12.5 and
        // Currency "ARS" give reasonPhrase "12.5", message "ARS Processed" and statusCode 200,
        // with an empty "values" map.
        returnValue.put("values", new HashMap<>());
        returnValue.put("status", new HashMap<>());
        
        ((HashMap<String, Object>) returnValue.get("status")).put("reasonPhrase", Double.toString(valor));
        ((HashMap<String, Object>) returnValue.get("status")).put("message", moneda + " Processed");
        ((HashMap<String, Object>) returnValue.get("status")).put("statusCode", 200);

        logger.debug("          Status:200");

        return returnValue;
    }
}
