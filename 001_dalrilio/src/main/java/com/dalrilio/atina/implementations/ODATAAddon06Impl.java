/*
 * Implements one addon operation that reads an amount and a currency from a nested "DecimalData"
 * map. It returns the amount doubled as text, with a status whose reason phrase echoes the input
 * amount. When preloadLocalModel is set, the constructor loads the inherited model store, keyed by
 * this class's simple name. The inherited processModel then builds both parameter maps from models
 * fetched out of that store by name.
 */
package com.dalrilio.atina.implementations;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;

import java.util.HashMap;
import java.util.Map;

public class ODATAAddon06Impl 
	extends ODATAAddon{
	public static final String OPERATION_NAME = "Operation 06";
	public static final String INPUT_MODEL = "ODATAAddonImpl_Input";
	public static final String OUTPUT_MODEL = "ODATAAddonImpl_Output";
	/**
	 * Only the constructor reads this, so a change applies to instances created afterwards.
	 */
	public static boolean preloadLocalModel = true;
	public static ModelToUse modelToUseForInput = ModelToUse.LOCAL;
	public static ModelToUse modelToUseForOutput= ModelToUse.LOCAL;
	public ODATAAddon06Impl(){
		logger.debug("Loading models for "+ODATAAddon06Impl.class.getName());
		loadModel(preloadLocalModel);
		logger.debug("Models loaded...");
	}

	public void loadModel(boolean loadLocalModel){
		// The flag is stored in the inherited field first, so it reflects the request even when
		// loading is skipped.
		this.loadLocalModel = loadLocalModel;
		if(loadLocalModel){
			loadInternalModels(ODATAAddon06Impl.class.getSimpleName());
		}
	}
	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}

	@Override
	public HashMap<String, ParameterTypeSimple> getOperantionInputParameter() throws ODATASingleConnectorException {
		logger.debug("        ==========================================================================");
		logger.debug("        Getting Input Model:"+INPUT_MODEL);
		// The lookup relies on the store that loadModel fills.
		Model input = models.getModelo(INPUT_MODEL);
		logger.debug("                 Model loaded:"+INPUT_MODEL);
		logger.debug("                 Models:"+models.getModels().size());
		return processModel(models, input,0);
	}

	@Override
	public HashMap<String, ParameterTypeSimple> getOperationOutputParameter() {

		logger.debug("        ==========================================================================");
		logger.debug("        Getting Output Model:"+OUTPUT_MODEL);
		Model input = models.getModelo(OUTPUT_MODEL);
		logger.debug("                 Model loaded:"+OUTPUT_MODEL);
		return processModel(models, input,0);
	}

	@Override
	public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues)
			throws ODATASingleConnectorException {
		logger.debug("        ==========================================================================");
		logger.debug("        Invoking Operation:"+OPERATION_NAME);
		HashMap <String, Object> returnValue = new HashMap<String, Object>();
		// DecimalData must be a map whose Value is a Double and whose Currency is a String. A
		// missing DecimalData map throws NullPointerException, a Value of another Number type
		// fails the cast, and a missing Value fails when unboxed for the multiplication.
		Double valor = (Double) ((HashMap)inputValues.get("DecimalData")).get("Value");
		String moneda = (String) ((HashMap)inputValues.get("DecimalData")).get("Currency");
		// The returned value is the input amount doubled
		returnValue.put("values", Double.toString(valor*2));

		// For Value 12.5 and Currency "EUR", values is "25.0", reasonPhrase is "12.5", message is
		// "EUR Processed" and statusCode is 200.
		returnValue.put("status", new HashMap());
		((HashMap)returnValue.get("status")).put("reasonPhrase", Double.toString(valor));
		((HashMap)returnValue.get("status")).put("message", moneda+" Processed");
		((HashMap)returnValue.get("status")).put("statusCode", 200);
		logger.debug("          "+"Status:"+200);
		return returnValue;
	}
}
