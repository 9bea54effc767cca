/*
 * Registers a purchase invoice over the OData connection only after two checks pass. First, the
 * legal number (Letter, PointOfIssueCode, FolioNumberFrom) must not already exist in
 * PurchaseInvoices. Second, when related delivery notes are given, their open lines must match the
 * invoice lines. invokeOperation reads everything from the "values" map of its input and runs both
 * checks as GET_ENTRIES lookups built from the same filter template. Only then does it send a
 * CREATE to PurchaseInvoices. Input parameters come from a local JSON model loaded at
 * construction; output parameters come from singleConnection, which must be set before
 * invokeOperation or the ODATA output branch runs.
 */
package com.dalrilio.atina.implementations;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection;
import com.dalrilio.atina.util.Acumulador;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementación para registrar facturas de compra en SAP B1, validando
 * previamente los remitos relacionados
 *
 *
 */
public class B1AddonFacturaCompraImpl extends ODATAAddon {

    public static final String OPERATION_NAME = "SapB1 Factura de Compra";
    /**
     * Name looked up in models by getOperantionInputParameter, so a model with this name must be
     * in the resource folder loaded by loadModel.
     */
    public static final String INPUT_MODEL = "B1AddonFacturaCompraImpl_Input";
    public static final String OUTPUT_MODEL = "";
    /**
     * These flags are static, so a change affects every instance; preloadLocalModel is read only
     * when an instance is constructed, so it must be set before construction.
     */
    public static boolean preloadLocalModel = true;
    public static ModelToUse modelToUseForInput = ModelToUse.LOCAL;
    public static String OPERATION_NAME_TO_USE_FOR_OUTPUT = "PurchaseInvoices - CREATE";
    /**
     * With ODATA, getOperationOutputParameter asks singleConnection for the parameters of
     * OPERATION_NAME_TO_USE_FOR_OUTPUT with operationTypeToUseForOutput, instead of reading a
     * local model.
     */
    public static ModelToUse modelToUseForOutput = ModelToUse.ODATA;
    public ODATASingleConnection.OperationsType operationTypeToUseForOutput = ODATASingleConnection.OperationsType.ENTITY;

    /**
     * Carga los modelos de datos localmente
     */
    public B1AddonFacturaCompraImpl() {
        logger.debug("Loading models for " + B1AddonFacturaCompraImpl.class.getName());
        // Loading here means the local models are in place before any getter or invokeOperation
        // call on this instance.
        this.loadModel(preloadLocalModel);
        logger.debug("Models loaded...");
    }

    public void loadModel(boolean loadLocalModel) {

        this.loadLocalModel = loadLocalModel;

        if (loadLocalModel) {
            // The folder name is the simple class name, "B1AddonFacturaCompraImpl"; every file in
            // it is parsed as one JSON Model and added to models.
            this.loadInternalModels(B1AddonFacturaCompraImpl.class.getSimpleName());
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
        // Level 0 starts the recursion of processModel, which expands nested model types into
        // ParameterTypeObject entries.
        return this.processModel(models, input, 0);
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperationOutputParameter() {
        Model output = null;
        
        if (modelToUseForOutput == ModelToUse.LOCAL) {
            output = models.getModelo(OUTPUT_MODEL);
            return this.processModel(models, output, 0);            
        } else {
            return this.singleConnection.getOperationOutputParameter(OPERATION_NAME_TO_USE_FOR_OUTPUT, operationTypeToUseForOutput);
        }
    }

    @SuppressWarnings("empty-statement")
    @Override
    public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues) throws ODATASingleConnectorException {		
		
		boolean remitosOK = false;
		boolean existeFactura = false;
		List<String> mensajes = new ArrayList<>();
		Map<String, Object> response = new HashMap<>();
		
		logger.debug("        ==========================================================================");
		logger.debug("        Invoking Operation:" + OPERATION_NAME);
		
		// The three legal-number fields are read as Strings; FolioNumberFrom must hold an integer,
		// because numericODataLiteral throws ODATASingleConnectorException otherwise.
		existeFactura = verificaExistenciaFactura((String) ((HashMap<String, Object>) inputValues.get("values")).get("Letter"),
												  (String) ((HashMap<String, Object>) inputValues.get("values")).get("PointOfIssueCode"),
												  (String) ((HashMap<String, Object>) inputValues.get("values")).get("FolioNumberFrom"));
		
		if (!existeFactura) {
		
			List<Map<String, String>> remitosRelacionados = (List<Map<String, String>>) ((HashMap<String, Object>) inputValues.get("values")).get("RemitosRelacionados");
			
			// With no RemitosRelacionados entry, validation is skipped and the invoice is created.
			// An empty list still runs verificaRemitos and compares the invoice against an empty
			// accumulation.
			if (remitosRelacionados != null) 			
				remitosOK = verificaRemitos(remitosRelacionados, (List<HashMap>) ((HashMap<String, Object>) inputValues.get("values")).get("DocumentLines"), mensajes);
			else
				remitosOK = true;
			
			if (remitosOK) {
			
				HashMap<String, Object> inputParameter = new HashMap<>();
				Map<String, Object> values = new HashMap<>();

				values.put("CardCode", (String) ((HashMap<String, Object>) inputValues.get("values")).get("CardCode"));
				values.put("PointOfIssueCode", (String) ((HashMap<String, Object>) inputValues.get("values")).get("PointOfIssueCode"));
				values.put("Letter", (String) ((HashMap<String, Object>) inputValues.get("values")).get("Letter"));
				values.put("FolioNumberFrom", (String) ((HashMap<String, Object>) inputValues.get("values")).get("FolioNumberFrom"));
				// FolioNumberTo receives the same FolioNumberFrom value from the input.
				values.put("FolioNumberTo", (String) ((HashMap<String, Object>) inputValues.get("values")).get("FolioNumberFrom"));
				values.put("DocumentLines", (List<HashMap>) ((HashMap<String, Object>) inputValues.get("values")).get("DocumentLines"));

				inputParameter.put("values", values);

				ODATASingleConnection.OperationsType operationType = ODATASingleConnection.OperationsType.ENTITY;
				String operationName = "PurchaseInvoices";
				ODATASingleConnection.OperationsAvailable operationMethod = ODATASingleConnection.OperationsAvailable.CREATE;
				String navegationName = "";

				// The connection's response is returned unchanged, so the caller gets its "values"
				// and "status" maps as they come.
				response = this.singleConnection.invokeOperation(inputParameter, operationType, operationName, operationMethod, navegationName, false);
			} else {

				// Failure responses keep the connection's shape: an empty "values" map and a
				// "status" map with reasonPhrase, message and statusCode 400. The messages are
				// joined with ".", so ["Remito : R-1-5 Inexistente."] gives "Remito : R-1-5
				// Inexistente.".
				response.put("values", new HashMap<>());
				response.put("status", new HashMap<>());

				((HashMap<String, Object>) response.get("status")).put("reasonPhrase", String.join(".", mensajes));
				((HashMap<String, Object>) response.get("status")).put("message", "Falló la validacion de Remitos . No se genera la Factura");
				((HashMap<String, Object>) response.get("status")).put("statusCode", 400);

			}
		} else {
			// Reached when verificaExistenciaFactura found at least one invoice with the same
			// legal number.
			response.put("values", new HashMap<>());
			response.put("status", new HashMap<>());

			((HashMap<String, Object>) response.get("status")).put("reasonPhrase", "El nro de factura Legal ya existe");
			((HashMap<String, Object>) response.get("status")).put("message", "No se genera la Factura");
			((HashMap<String, Object>) response.get("status")).put("statusCode", 400);
		}
		
        return response;
    }

	// Acumula las lineas de los remitos relacionados y las compara con las lineas de la factura
	private boolean verificaRemitos(List<Map<String, String>> remitos, List<HashMap> documentLines, List<String> mensajes) throws ODATASingleConnectorException {

		// existenTodosLosRemitos records a missing delivery note but lets the loop go on to report
		// the rest. cortarCiclo stops the loop at the first non-200 status.
		boolean existenTodosLosRemitos = true;
		boolean resultado = true;
		boolean cortarCiclo = false;

		String navegationName = "";

		logger.debug("        ==========================================================================");
		logger.debug("        Verificacion de Remitos:");

		Acumulador acumRemitos = new Acumulador();

		Iterator<Map<String, String>> it = remitos.iterator();

		while (it.hasNext() && !cortarCiclo) {
			Map<String, String> remito = it.next();

			// Traced example: Letter "A", PointOfIssueCode "0001" and FolioNumberFrom " 00123 "
			// give "Letter eq 'A' and PointOfIssueCode eq '0001' and FolioNumberFrom eq 123".
			String filter = "Letter eq '%1%' and PointOfIssueCode eq '%2%' and FolioNumberFrom eq %3%";

			filter = filter.replace("%1%", escapeODataLiteral(remito.get("Letter")));
			filter = filter.replace("%2%", escapeODataLiteral(remito.get("PointOfIssueCode")));
			filter = filter.replace("%3%", numericODataLiteral(remito.get("FolioNumberFrom")));

			logger.debug("        Filtro a aplicar en Get_Entries:" + filter);

			HashMap<String, Object> inputParameter = new HashMap<>();            
            HashMap<String, Object> properties  = new HashMap<>();            
            
            properties.put("filter", filter);
            // DocumentLines is requested so the open lines of the delivery note come back in the
            // same call.
            properties.put("fields", "DocEntry,DocNum,DocumentLines");
            properties.put("orderBy", "");
            properties.put("top", 0);
            properties.put("skip", 0);
            properties.put("count", false);
		
            inputParameter.put("properties", properties);

			ODATASingleConnection.OperationsType operationType = ODATASingleConnection.OperationsType.ENTITY;
			String operationName = "PurchaseDeliveryNotes";
			ODATASingleConnection.OperationsAvailable operationMethod = ODATASingleConnection.OperationsAvailable.GET_ENTRIES;

			logger.debug("        Invoca a PurchaseDeliveryNotes -------------");

			Map<String, Object> response = this.singleConnection.invokeOperation(inputParameter, operationType, operationName, operationMethod, navegationName, false);

			// The status is cast to int, so the connection must place an Integer under statusCode.
			int status = (int) ((HashMap<String, Object>) response.get("status")).get("statusCode");
			String reasonPhrase = (String) ((HashMap<String, Object>) response.get("status")).get("reasonPhrase");

			logger.debug("        Response status :" + Integer.toString(status) + " " + reasonPhrase);


			if (status == 200) {

				HashMap<String, Object> valuesRecovered = (HashMap<String, Object>) response.get("values");
				ArrayList<HashMap> value = (ArrayList<HashMap>) valuesRecovered.get("value");

				if (!value.isEmpty()) {

					// Only the first matching delivery note is accumulated, even if the filter
					// returns several.
					HashMap<String, Object> firstValue = value.get(0);
					List<HashMap<String, Object>> lineasDelRemito = (List<HashMap<String, Object>>) firstValue.get("DocumentLines");

					logger.debug("        Aumula lineas del Remito -------------");
					logger.debug("        Letra: " + remito.get("Letter"));
					logger.debug("        Punto de Venta: " + remito.get("PointOfIssueCode"));
					logger.debug("        Numero: " + remito.get("FolioNumberFrom"));

					Iterator<HashMap<String, Object>> lineasRemito = lineasDelRemito.iterator();

					while (lineasRemito.hasNext()) {
						HashMap<String, Object> lineaRemito = lineasRemito.next();
						
						String item = (String) lineaRemito.get("ItemCode");
						// The open quantity is used, not the original quantity, so lines already
						// consumed by other documents do not count. Both values must arrive as
						// Double.
						Double cantidad = (Double) lineaRemito.get("RemainingOpenQuantity");
						Double precio = (Double) lineaRemito.get("UnitPrice");						

						acumRemitos.add(item, cantidad, precio);

					}

				} else {

					// The message uses the raw input values, not the escaped ones.
					mensajes.add("Remito : " + remito.get("Letter") + "-" + remito.get("PointOfIssueCode") + "-" + remito.get("FolioNumberFrom") + " Inexistente.");
					existenTodosLosRemitos = false;
				}

			} else {
				// Status and reasonPhrase are concatenated with no separator, for example "Status
				// : 500Internal Error".
				mensajes.add("Status : " + String.valueOf(status) + reasonPhrase);
				cortarCiclo = true;
			}
		};


		// The invoice lines are compared only if every delivery note was found and no lookup
		// failed; otherwise the result is false without a comparison.
		if (existenTodosLosRemitos && !cortarCiclo) {

			Acumulador acumFactura = new Acumulador();

			logger.debug("        Aumula lineas de la Factura -------------");

			Iterator<HashMap> lineasFactura = documentLines.iterator();

			while (lineasFactura.hasNext()) {
				HashMap unaLineaFactura = lineasFactura.next();

				String item = (String) unaLineaFactura.get("ItemCode");
				// Invoice lines carry Quantity and UnitPrice as Strings, unlike the Double values
				// from the delivery notes, so they are parsed here; a non-numeric value throws
				// NumberFormatException.
				Double cantidad = Double.parseDouble((String) unaLineaFactura.get("Quantity"));
				Double precio = Double.parseDouble((String) unaLineaFactura.get("UnitPrice"));						

				acumFactura.add(item, cantidad, precio);
			}

			// The outcome of the check is whatever Acumulador.comparar returns for the invoice
			// totals against the delivery note totals.
			resultado = acumFactura.comparar(acumRemitos);
			
			if (!resultado) {
				mensajes.add("Detalle de Factura no coincide con detalle de remitos");
			}

		} else {
			resultado = false;
		}

		return resultado;


	}

	private boolean verificaExistenciaFactura(String letter, String pointOfIssueCode, String folioNumberFrom) throws ODATASingleConnectorException {

		// Same filter template as in verificaRemitos, applied to PurchaseInvoices and asking only
		// for DocEntry and DocNum.
		String filter = "Letter eq '%1%' and PointOfIssueCode eq '%2%' and FolioNumberFrom eq %3%";

		filter = filter.replace("%1%", escapeODataLiteral(letter));
		filter = filter.replace("%2%", escapeODataLiteral(pointOfIssueCode));
		filter = filter.replace("%3%", numericODataLiteral(folioNumberFrom));

		logger.debug("        Filtro a aplicar en PurchaseInvoices Get_Entries:" + filter);

		HashMap<String, Object> inputParameter = new HashMap<>();
        
		HashMap<String, Object> properties  = new HashMap<>();            
            
		properties.put("filter", filter);
		properties.put("fields", "DocEntry,DocNum");
		properties.put("orderBy", "");
		properties.put("top", 0);
		properties.put("skip", 0);
		properties.put("count", false);

		inputParameter.put("properties", properties);

		ODATASingleConnection.OperationsType operationType = ODATASingleConnection.OperationsType.ENTITY;
		String operationName = "PurchaseInvoices";
		ODATASingleConnection.OperationsAvailable operationMethod = ODATASingleConnection.OperationsAvailable.GET_ENTRIES;
		String navegationName = "";

		logger.debug("        Invoca a PurchaseInvoices -------------");

		Map<String, Object> response = this.singleConnection.invokeOperation(inputParameter, operationType, operationName, operationMethod, navegationName, false);

		int status = (int) ((HashMap<String, Object>) response.get("status")).get("statusCode");
		String reasonPhrase = (String) ((HashMap<String, Object>) response.get("status")).get("reasonPhrase");

		logger.debug("        Response status :" + Integer.toString(status) + " " + reasonPhrase);

		HashMap<String, Object> valuesRecovered = (HashMap<String, Object>) response.get("values");
		ArrayList<HashMap> value = (ArrayList<HashMap>) valuesRecovered.get("value");

		// True only for status 200 with at least one entry. Any other status returns false, so the
		// invoice is then treated as not existing.
		if (status == 200) {
			if (!value.isEmpty()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// Duplica las comillas simples para usar el valor dentro de un literal de texto OData
	private static String escapeODataLiteral(String value) {
		// For example, "O'B" becomes "O''B", so the quote cannot close the literal early.
		return value.replace("'", "''");
	}

	// Convierte el valor en un literal numérico entero de OData
	private static String numericODataLiteral(String value) throws ODATASingleConnectorException {
		try {
			// Trimming and reparsing normalises the value, for example " 00123 " becomes "123";
			// text that is not a long is wrapped in ODATASingleConnectorException.
			return Long.toString(Long.parseLong(value.trim()));
		} catch (NumberFormatException ex) {
			throw new ODATASingleConnectorException(ex.getMessage(), ex);
		}
	}
}
