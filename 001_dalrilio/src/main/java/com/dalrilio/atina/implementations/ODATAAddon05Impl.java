/*
 * Implements one addon operation that takes a list of strings under the key "names" and returns
 * each string with an asterisk appended, together with a fixed success status. The constructor
 * reads the static preloadLocalModel flag. When the flag is set, it loads the inherited model
 * store, keyed by this class's simple name. Both parameter descriptions are then built by the
 * inherited processModel from models fetched out of that store by name.
 */
package com.dalrilio.atina.implementations;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ODATAAddon05Impl 
	extends ODATAAddon{
	public static final String OPERATION_NAME = "Operation 05 Arrays Primitive String";
	public static final String INPUT_MODEL = "ODATAAddonImpl_Input";
	public static final String OUTPUT_MODEL = "ODATAAddonImpl_Output";
	public static final boolean DATE_AS_STRING = true;
	/**
	 * Only the constructor reads this, so a change affects instances created afterwards, not
	 * existing ones.
	 */
	public static boolean preloadLocalModel = true;
	public static ModelToUse modelToUseForInput = ModelToUse.LOCAL;
	public static ModelToUse modelToUseForOutput= ModelToUse.LOCAL;
	public ODATAAddon05Impl(){
		logger.debug("Loading models for "+ODATAAddon05Impl.class.getName());
		loadModel(preloadLocalModel);
		logger.debug("Models loaded...");
	}

	/**
	 * The inherited loadLocalModel field records the flag before any loading, so it reflects the
	 * request even when nothing is loaded.
	 */
	public void loadModel(boolean loadLocalModel){
		this.loadLocalModel = loadLocalModel;
		if(loadLocalModel){
			loadInternalModels(ODATAAddon05Impl.class.getSimpleName());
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
		// The model is looked up in the store that loadModel fills.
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

		ArrayList <String> returnValues = new ArrayList<String>();
		// The raw cast needs an ArrayList of strings here. A missing entry makes the loop throw
		// NullPointerException, and a non-String element fails with ClassCastException when the
		// loop reads it.
		ArrayList<String> names = (ArrayList) inputValues.get("names");

		int i = 0;
		for (String name:names){
			// Each returned value is the input name marked with a trailing asterisk
			name = name+"*";
			returnValues.add(name);
		}
		// For names ["ann","bob"], values is ["ann*","bob*"]; an empty list gives an empty values
		// list.
		returnValue.put("values", returnValues);
		// The status is a nested map, filled in place by the three puts below through raw casts of
		// the stored value.
		returnValue.put("status", new HashMap());
		((HashMap)returnValue.get("status")).put("reasonPhrase", "Processed");
		((HashMap)returnValue.get("status")).put("message", "Values Processed");
		((HashMap)returnValue.get("status")).put("statusCode", 200);
		logger.debug("          "+"Status:"+200);
		return returnValue;
	}
}
