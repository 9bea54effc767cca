/*
 * Runs a command-line smoke test against an OData service through the pooled connector. main reads
 * seven required options into connection and credential objects, then walks a list of action
 * names, turns each into an Actions constant and calls the matching test method. Each test method
 * asks the ODATAPoolConnections singleton for a session ID, builds a request map of keyValues,
 * properties or values, and passes it to invokeOperation or to a metadata lookup. main then checks
 * the returned values and status maps, or compares the result with a JSON resource. lastID carries
 * a created key between actions, so CREATE_UOM must run before UPDATE_UOM and DELETE_UOM.
 */
package com.dalrilio.atina.odataconnectorservice;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAPoolConnections;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance fields, so the single instance main creates serves every action in turn; state
 * shared between calls lives only in the ODATAPoolConnections singleton and in main's local
 * variables. Each public test method repeats one pattern: get a session ID, in most cases print
 * the login check, build a request, invoke, and return what the connector returns without changing
 * it.
 */
public class ODATAConnectorService {

    /**
     * Only main logs through this logger. The test methods write the session ID, the request JSON
     * and some responses to standard output instead, so a run produces output on both channels.
     */
    private static final Logger logger = LoggerFactory.getLogger(ODATAConnectorService.class);

    /**
     * main turns each string of its action list into one of these constants with Actions.valueOf,
     * which matches the exact constant name and throws IllegalArgumentException for anything else,
     * for example build_metadata in lower case. That exception is a RuntimeException, so the
     * RuntimeException handler in main logs it and the remaining actions of the list do not run. A
     * constant with no case of its own in the switch reaches the default branch.
     */
    public static enum Actions {
        LOGOUT, BUILD_METADATA, GET_PARTNERS, GET_UOM, GET_UOM_ITEM, GET_ENTRIES_UOMS, GET_ENTRIES_UOMS_COUNT, CREATE_UOMS, DELETE_UOMS, CREATE_UOM, UPDATE_UOM, DELETE_UOM, ACTION_ROUND_DECIMAL, FUNCTION_ADMIN_INFO, FUNCTION_FORMAT_MONEY, CREATE_BUDGET_SCE, GET_ENTITY_LIST, GET_ACTION_LIST, GET_FUNCTION_LIST, GET_INPUT_METADATA_GET, GET_INPUT_METADATA_GET_ENTRIES, GET_INPUT_METADATA_CREATE, GET_INPUT_METADATA_UPDATE, GET_INPUT_METADATA_DELETE, GET_INPUT_METADATA_COUNT, GET_INPUT_METADATA_NAV, GET_INPUT_METADATA_ACTION, GET_INPUT_METADATA_FUNCTION, GET_OUTPUT_METADATA, ENTITY_ACTION_ALERTMANAGEMENT_LIST
    };

    /**
     * *
     * Pruebas en modo administracion
     *
     * @param connectionData
     * @param credentialData
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     */
    public void testLogout(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException {

        // The third argument is an empty string in every method of this class. The returned
        // session ID is the only handle kept: every later call looks the connection up again with
        // getSingleConnection(sessionID) instead of holding a reference to it.
        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        // isODATAConnected returns a String that is only printed, never compared with anything, so
        // the method goes on to disconnect whatever the value is; a failed login shows only as an
        // exception or in the printed text.
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // This is the only method in the class that calls disconnect; every other test method
        // returns without calling it on the session it obtained.
        ODATAPoolConnections.getInstance().getSingleConnection(sessionID).disconnect();
    }

    /**
     * * Pruebas en modo administracion CREACION DE METADA, todas la entidades
     * con sus propiedades.
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     */
    public String testCreateMetadata(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException {

        // Creamos una nueva conexion:
        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        // Hacemos el login si hiciera faltar
        //referencia al objeto real, por si queremos hacer otras cosas inporantantes.
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // createMetadata is called for its effect only; nothing it produces is read here, and the
        // method returns an empty string in every case. main runs this for BUILD_METADATA, the
        // single action in its default list, and a failure reaches main as the declared
        // ODATASingleConnectorException.
        ODATAPoolConnections.getInstance().getSingleConnection(sessionID).createMetadata();
        return "";
    }

    /**
     * * Pruebas en modo administracion CARGA DE METADATA.
     *
     * @param connectionData Datos de conexion con el servidor
     * @param credentialData Datos de credenciales
     * @param loadMetadata Si se carga el metadata
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     */
    public String testLoadMetadata(ODATAConnectionData connectionData, ODATACredentialData credentialData, boolean loadMetadata) throws ODATASingleConnectorException, InterruptedException {

        // Creamos una nueva conexion:
        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        // Hacemos el login si hiciera faltar
        //referencia al objeto real, por si queremos hacer otras cosas inporantantes.
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // When loadMetadata is false the method still creates a session and prints the login
        // check, then returns the same empty string, so the flag only decides whether loadMetadata
        // runs on the pooled connection.
        if (loadMetadata) {
            ODATAPoolConnections.getInstance().getSingleConnection(sessionID).loadMetadata();
        }
        return "";
    }

    /**
     * *
     * Test general para hacer cualquiera peticion al servidor ODATA a niveles
     * de ENTITY, ACTION, FUNCTION
     *
     * @param connectionData Datos de conexion con el servidor
     * @param credentialData Datos de credenciales
     * @param fileSample Fichero de datos de entrada de ejemplo.
     * @param operationType Tipo e operacion: ENTITY - ACTION - FUNCTION
     * @param operationName Entidad o Funcion a realizar
     * @param operationMethod Metodo a utilizar GET, GET_ENTRIES, CREATE,
     * UPDATE, DELETE, ACTION
     * @param navegationName Propiedad de Navegacion
     * @return
     * @throws Exception
     */
    public Map<String, Object> testInvoke(ODATAConnectionData connectionData, ODATACredentialData credentialData, String fileSample, ODATASingleConnection.OperationsType operationType, String operationName, ODATASingleConnection.OperationsAvailable operationMethod, String navegationName) throws Exception {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // The whole request comes from the classpath JSON file, so its top-level keys, such as
        // keyValues, properties or values in the hand-built requests below, are whatever the
        // sample contains. A missing file raises IllegalArgumentException from getFileFromResource
        // before invokeOperation is reached.
        HashMap<String, Object> request = readInput(fileSample);

        // Type, entity or operation name, method and navigation name go as separate arguments next
        // to the request map. main passes an empty navigation name for plain entity calls and the
        // bound action name, such as GetAlertManagementList, for ACTION calls on an entity. The
        // response map is returned as it comes back.
        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request, operationType, operationName, operationMethod, navegationName, false);
        return response;
    }

    /**
     * * ********GET PARTNERS *********
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionGetPartner(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        // A GET by key sends only keyValues, mapping the key property name to its value. Here the
        // BusinessPartners key CardCode is fixed, so every call asks for the same entry.
        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("CardCode", "P30037");
        request.put("keyValues", keyValues);

        // The request is written as JSON before sending, so the console shows exactly the map
        // handed to invokeOperation, here {"keyValues":{"CardCode":"P30037"}}.
        System.out.println(new ObjectMapper().writeValueAsString(request));

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "BusinessPartners", ODATASingleConnection.OperationsAvailable.GET, "", false);
        return response;
    }

    /**
     * *
     * ********GET PARTNERS ENTRIES***********************************
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionGetPartners(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        // GET_ENTRIES takes its query settings from a properties map rather than keyValues. Empty
        // strings are given for filter, fields and orderBy, so none of them narrows or orders the
        // listing.
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("filter", "");
        properties.put("fields", "");
        properties.put("orderBy", "");
        // top 5 with skip 0 and count false are passed through unchanged; if the connector maps
        // them onto the OData $top, $skip and $count options, this asks for the first five entries
        // without a total.
        properties.put("top", 5);
        properties.put("skip", 0);
        properties.put("count", false);

        request.put("properties", properties);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "BusinessPartners", ODATASingleConnection.OperationsAvailable.GET_ENTRIES, "", false);
        return response;
    }

    /**
     * *
     * ********GET UNIT OF MEASUREMENTS********
     *
     * @param connectionData
     * @param credentialData
     * @param key
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionGetUnitOfMeasurements(ODATAConnectionData connectionData, ODATACredentialData credentialData, Integer key) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> keyValues = new HashMap<>();
        // The key comes from the caller: GET_UOM in main passes the AbsEntry of the first entry
        // returned by a GET_ENTRIES call, so this lookup targets an entry the server has just
        // listed.
        keyValues.put("AbsEntry", key);
        request.put("keyValues", keyValues);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.GET, "", false);
        return response;
    }

    /**
     * *
     * ********GET ITEMS OF UNIT OF MEASUREMENTS********
     *
     * @param connectionData
     * @param credentialData
     * @param key
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionGetItemsOfUnitOfMeasurements(ODATAConnectionData connectionData, ODATACredentialData credentialData, Integer key) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> keyValues = new HashMap<>();
        // main calls this with key -1. The key map is built exactly as for a plain GET; only the
        // navigation name given to invokeOperation differs.
        keyValues.put("AbsEntry", key);
        request.put("keyValues", keyValues);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);
        // Passing UnitOfMeasurementGroups as the navigation name makes this a GET on the keyed
        // entity's navigation property instead of on the entity itself. main then ends the run if
        // the returned values contain a UoMGroupDefinitionCollection key.
        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.GET, "UnitOfMeasurementGroups", false);

        // Unlike the single GET above, this method also prints the response as JSON, each time
        // with a new ObjectMapper; serialising the map can throw JsonProcessingException, which
        // the method declares.
        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * ********COUNT UNIT OF MEASUREMENTS **********
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionCountUnitOfMeasurements(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> properties = new HashMap<>();

        properties.put("filter", "");
        properties.put("fields", "");
        properties.put("orderBy", "");
        // top is 0 and count is true, unlike the partners listing. main reads the answer from
        // values.counted as an Integer and treats any value not above zero as an error, so this
        // call is used for a count, not for entries.
        properties.put("top", 0);
        properties.put("skip", 0);
        properties.put("count", true);

        request.put("properties", properties);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.GET_ENTRIES, "", false);
        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * ********POST UNIT OF MEASUREMENTS********
     *
     * @param connectionData
     * @param credentialData
     * @param uom
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionCreateUnitOfMeasurements(ODATAConnectionData connectionData, ODATACredentialData credentialData, String uom) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> values = new HashMap<>();
        // AbsEntry is put with a null value, so the printed JSON contains "AbsEntry":null. main
        // reads the AbsEntry of the new entry from the response values, never from this map.
        values.put("AbsEntry", null);
        // Code and Name both get the caller's text, for example XDEMO07 from CREATE_UOMS with i =
        // 7, or ZDEMO262 from CREATE_UOM. These prefixes are what DELETE_UOMS matches when it
        // removes entries.
        values.put("Code", uom);
        values.put("Name", uom);
        // Every entry created through this method gets the same fixed InternationalSymbol text.
        values.put("InternationalSymbol", "Manual");

        request.put("values", values);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.CREATE, "", false);
        return response;
    }

    /**
     * *
     * ********POST PROJECTS*****
     *
     * @param connectionData
     * @param credentialData
     * @param uom
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionCreateProjects(ODATAConnectionData connectionData, ODATACredentialData credentialData, String uom) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        // CREATE_BUDGET_SCE calls this before creating the budget scenario, whose Project field
        // names DemoBudget, the code given here.
        HashMap<String, Object> values = new HashMap<>();
        values.put("Code", "DemoBudget");
        values.put("Name", "DemoBudget");

        request.put("values", values);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        // The Projects CREATE response is returned without any check. In CREATE_BUDGET_SCE main
        // overwrites it at once with the budget scenario response, so only an exception from this
        // call stops the sequence before the budget scenario is sent.
        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "Projects", ODATASingleConnection.OperationsAvailable.CREATE, "", false);
        return response;
    }

    /**
     * *
     * ********Create Budget Scenario*********************
     *
     * @param connectionData
     * @param credentialData
     * @param uom
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionCreateBudgetScenario(ODATAConnectionData connectionData, ODATACredentialData credentialData, String uom) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> values = new HashMap<>();
        values.put("Name", "DemoBudget");
        // InitialRatioPercentage is boxed as a Double, so Jackson writes it as 0.0, while
        // BasicBudget and Numerator below are Integers and are written as 0; the JSON printed by
        // this method shows which numeric form each field takes.
        Double IDO = 0.0;
        values.put("InitialRatioPercentage", IDO);

        // Fecha y hora en Paris (Europe/Paris)
        LocalDateTime ldt = LocalDateTime.of(2020, Month.AUGUST, 22, 14, 30);
        // ZoneId.of loads the region's rules, so the offset written with the text is the one in
        // force for that local time, including any daylight-saving shift, and not a fixed offset.
        ZonedDateTime parisDateTime = ldt.atZone(ZoneId.of("Europe/Paris"));
        // Sent as the ISO text of an Edm.DateTimeOffset; a plain ObjectMapper cannot write a ZonedDateTime.
        values.put("StartofFiscalYear", parisDateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));

        Integer BB = 0;
        values.put("BasicBudget", BB);
        Integer N = 0;
        values.put("Numerator", N);
        values.put("Project", "DemoBudget");

        request.put("values", values);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "BudgetScenarios", ODATASingleConnection.OperationsAvailable.CREATE, "", false);
        return response;
    }

    /**
     * *
     * ********PATCH UNIT OF MEASUREMENTS******
     *
     * @param connectionData
     * @param credentialData
     * @param uom
     * @param key
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionUpdateUnitOfMeasurements(ODATAConnectionData connectionData, ODATACredentialData credentialData, String uom, Integer key) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        // This method, the action and function tests and the delete test skip the isODATAConnected
        // check and go straight from the session ID to invokeOperation.
        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();

        // Besides keyValues and values, this request also carries an operation map with type,
        // name, navigation, function and method. invokeOperation still receives the same
        // information through its explicit arguments, and no other method here adds such a map.
        HashMap<String, Object> action = new HashMap<>();
        action.put("type", "Entity");
        action.put("name", "UnitOfMeasurements");
        action.put("navegation", "");
        action.put("function", "");
        action.put("navegation", "");
        action.put("method", "UPDATE");
        request.put("operation", action);

        // The key goes in keyValues to address the entry, and AbsEntry is repeated in values next
        // to the new Code and Name. With lastID 7 main sends key 7 and the text ZDEMO07; with
        // lastID 145 it sends ZDEMO145, because %02d only pads to a minimum of two digits.
        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("AbsEntry", key);
        request.put("keyValues", keyValues);

        HashMap<String, Object> values = new HashMap<>();

        values.put("AbsEntry", key);
        values.put("Code", uom);
        values.put("Name", uom);

        request.put("values", values);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        // For this call main expects status 204 with both message and reasonPhrase equal to No
        // Content, whereas the GET checks require an empty message.
        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.UPDATE, "", false);

        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * ********ACTION CompanyService_RoundDecimal **********
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testActionCompanyServiceRoundDecimal(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> values = new HashMap<>();
        // The action parameter DecimalData is a nested map under values, so the request JSON holds
        // values.DecimalData with Context, Currency and Value. With Value 12.345 sent, main
        // requires the returned values.Value to equal 12.35 exactly.
        HashMap<String, Object> decimalData = new HashMap<>();

        decimalData.put("Context", "rcPrice");
        decimalData.put("Currency", "$");
        decimalData.put("Value", 12.345);
        values.put("DecimalData", decimalData);
        request.put("values", values);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        // The operation type is ACTION while the method argument is GET, the same method the two
        // FUNCTION tests pass; the navigation name is empty.
        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ACTION, "CompanyService_RoundDecimal", ODATASingleConnection.OperationsAvailable.GET, "", false);
        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * ********FUNCTION CompanyService_GetAdminInfo **********
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testFunctionCompanyService_GetAdminInfo(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        // The function takes no parameters, yet an empty values map is still put, so the request
        // goes out as {"values":{}} and not without a values key.
        HashMap<String, Object> values = new HashMap<>();
        request.put("values", values);
        String requestJson = new ObjectMapper().writeValueAsString(request);

        System.out.println(requestJson);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.FUNCTION, "CompanyService_GetAdminInfo", ODATASingleConnection.OperationsAvailable.GET, "", false);
        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * ********FUNCTION SBOBobService_Format_MoneyToString **********
     *
     * @param connectionData
     * @param credentialData
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testFunctionSBOBobServiceFormatMoneyToString(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();
        HashMap<String, Object> values = new HashMap<>();
        // InMoney is a Double 2.0 and InPrecision a fixed text. main requires the formatted result
        // under values.value to be exactly the string 2,00, with a comma as decimal separator.
        Double money = 2.0;
        values.put("InMoney", money);
        values.put("InPrecision", "mpt_Sum");
        request.put("values", values);
        String requestJson = new ObjectMapper().writeValueAsString(request);

        System.out.println(requestJson);

        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.FUNCTION, "SBOBobService_Format_MoneyToString", ODATASingleConnection.OperationsAvailable.GET, "", false);
        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * ********DELETE UNIT OF MEASUREMENTS
     *
     * @param connectionData
     * @param credentialData
     * @param key
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public Map<String, Object> testConnectionDeleteUnitOfMeasurements(ODATAConnectionData connectionData, ODATACredentialData credentialData, Integer key) throws ODATASingleConnectorException, InterruptedException, JsonProcessingException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Creamos datos de peticion, modo sencillo
        HashMap<String, Object> request = new HashMap<>();

        HashMap<String, Object> keyValues = new HashMap<>();
        // Deletion needs only the key; no values map is sent. DELETE_UOMS calls this once per
        // matching entry and DELETE_UOM once with lastID, each call obtaining its own session ID
        // from createConnection.
        keyValues.put("AbsEntry", key);
        request.put("keyValues", keyValues);

        String requestJson = new ObjectMapper().writeValueAsString(request);
        System.out.println(requestJson);

        // main checks a single delete for 204 with message and reasonPhrase both No Content; the
        // deletions made inside DELETE_UOMS are not inspected.
        Map<String, Object> response = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).invokeOperation(request,
                ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.DELETE, "", false);
        String json = new ObjectMapper().writeValueAsString(response);
        System.out.println(json);
        return response;
    }

    /**
     * *
     * Hacemos un test para obtener la lista de operaciones
     *
     * @param connectionData Datos de conexion
     * @param credentialData Datos de credenciales
     * @param type Tipo de operacion
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     */
    public Set<String> testOperationList(ODATAConnectionData connectionData, ODATACredentialData credentialData, ODATASingleConnection.OperationsType type) throws ODATASingleConnectorException, InterruptedException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Hacemos el login si fuera necesario
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // Obtenemos la lista de operaciones
        Set<String> operationList = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).getOperationList(type);
        // The Set is returned unchanged. main serialises it to a JSON array and compares it with a
        // stored file, and Jackson compares array nodes element by element in order, so the
        // iteration order of this Set has to match the order stored in the file.
        return operationList;
    }

    /**
     * *
     * Hacemos un test para obtener la informacion de entrada e una operacion
     *
     * @param connectionData Datos de conexion
     * @param credentialData Datos de credenciales
     * @param operation operacion a obtener su datos
     * @param type Tipo de operacion
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     */
    public HashMap<String, ParameterTypeSimple> testGetMetadataInput(ODATAConnectionData connectionData, ODATACredentialData credentialData, String operation, ODATASingleConnection.OperationsType type) throws ODATASingleConnectorException, InterruptedException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Hacemos el login si fuera necesario
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // Obtenemos el metadata de entrada
        HashMap<String, ParameterTypeSimple> metadataInput = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).getOperantionInputParameter(operation, type);
        // The operation text is the lookup key. For ENTITY, main joins the entity name and the
        // method or navigation property with a space, hyphen and space, as in UnitOfMeasurements -
        // GET; for ACTION and FUNCTION it passes the bare name, such as
        // CompanyService_RoundDecimal.
        return metadataInput;
    }

    /**
     * *
     * Hacemos un test para obtener la informacion de salida de una operacion
     *
     * @param connectionData Datos de conexion
     * @param credentialData Datos de credenciales
     * @param operation operacion a obtener sus datos de salida
     * @param type Tipo de operacion
     * @return
     * @throws ODATASingleConnectorException
     * @throws java.lang.InterruptedException
     */
    public HashMap<String, ParameterTypeSimple> testGetMetadataOutput(ODATAConnectionData connectionData, ODATACredentialData credentialData, String operation, ODATASingleConnection.OperationsType type) throws ODATASingleConnectorException, InterruptedException {

        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        System.out.println("Session ID :" + sessionID);

        // Hacemos el login si fuera necesario
        String validSessionID = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).isODATAConnected();
        System.out.println("Session ID is Valid:" + validSessionID);
        // Obtenemos el metadata de salida
        HashMap<String, ParameterTypeSimple> metadataOutput = ODATAPoolConnections.getInstance().getSingleConnection(sessionID).getOperationOutputParameter(operation, type);
        // Same lookup as for the input side but for the result. In each metadata case main fetches
        // the input first, then the output, for the same operation text, and compares each with
        // its own file.
        return metadataOutput;
    }

    /**
     * *
     * Proceso para utilidades genericas.
     *
     * @param fileName
     * @return
     * @throws Exception
     */
    public HashMap<String, Object> readInput(String fileName) throws Exception {
        //leemos el fichero
        File file = getFileFromResource(fileName);

        // The text is decoded as UTF-8; UTF8 is an alias Java accepts for that charset.
        String jsonBase = FileUtils.readFileToString(file, "UTF8");
        ObjectMapper mapper = new ObjectMapper();

        // Asking Jackson for HashMap.class gives a HashMap at the top level, while nested objects
        // come back as LinkedHashMap, arrays as ArrayList and numbers as Integer, Long or Double
        // depending on size and form. A file whose top level is not a JSON object makes readValue
        // throw.
        return mapper.readValue(jsonBase, HashMap.class);
    }

    /**
     * * Compara un json con el fichero de disco Si no son iguales, dispara una
     * excepcion Assert.AssertionFailedError:
     *
     * @param jsonSource
     * @param fileName
     * @throws Exception
     */
    public void compareJson(String jsonSource, String fileName) throws Exception {

        //Cargamos el fichero con el metadata
        File file = getFileFromResource(fileName);

        String jsonBase = FileUtils.readFileToString(file, "UTF8");
        ObjectMapper mapper = new ObjectMapper();

        // Both sides are parsed to trees, so layout and whitespace do not matter. Object nodes
        // compare as maps, so field order is ignored, but array nodes compare element by element
        // in order, and 1 and 1.0 count as different nodes.
        JsonNode sourceJson = mapper.readTree(jsonSource);
        JsonNode baseJson = mapper.readTree(jsonBase);

        // junit.framework.AssertionFailedError is an Error, not an Exception, so a mismatch passes
        // every catch in main and ends the program with its stack trace. The first argument is the
        // JSON just produced, the second the file's content.
        Assert.assertEquals(sourceJson, baseJson);
    }

    private File getFileFromResource(String fileName) throws URISyntaxException, IOException {

        // The loader that loaded this class resolves the resource, so lookups use the same
        // classpath as the class itself.
        ClassLoader classLoader = getClass().getClassLoader();

        // ClassLoader.getResource takes names relative to the classpath root with no leading
        // slash, so samples/Entity_BusinessPartners_Get.json is looked up in a samples folder at
        // that root.
        URL resource = classLoader.getResource(fileName);
        // A missing resource raises IllegalArgumentException, a RuntimeException, so in main the
        // RuntimeException handler reports it and the remaining actions are skipped.
        if (resource == null) {
            throw new IllegalArgumentException("file not found! " + fileName);
        } else {
            // The resource is copied to a temporary file, so it is read the same way whether it
            // is a plain file or packed in a jar.
            File file = File.createTempFile("resource", ".json");
            // Each call creates a new file named resource, then a generated part, then .json, in
            // the default temporary directory; deleteOnExit removes it only when the JVM exits, so
            // files from repeated calls stay until then.
            file.deleteOnExit();
            FileUtils.copyURLToFile(resource, file);
            return file;
        }
    }

    /**
     * Options are checked only for presence, not content; if any is missing, usage is printed and
     * nothing contacts the server. Once all are present, any exception inside the action loop is
     * logged and printed, and the loop stops at the first one.
     */
    public static void main(String[] args) {

        CommandLineParser parser = new DefaultParser();
        Options options = new Options();

        // Every option takes a value. The checks and getOptionValue calls below use the long
        // names, which commons-cli accepts in place of the short ones, so -s and --server fill the
        // same option.
        options.addOption("o", "protocol", true, "Enter Protocol");
        options.addOption("s", "server", true, "Enter Server");
        options.addOption("x", "port", true, "Enter Port");
        options.addOption("r", "path", true, "Enter Path");
        options.addOption("c", "company", true, "Enter Company");
        options.addOption("u", "user", true, "Enter User");
        options.addOption("p", "password", true, "Enter Password");

        logger.info("JDEConnectorService Testing connections...");
        try {
            // DefaultParser throws ParseException for an unknown option or one missing its value;
            // the catch at the end of main only logs that, without printing usage.
            CommandLine line = parser.parse(options, args);
            if (line != null) {
                // All seven options are required: with any one absent, usage is printed under a
                // fixed jar name and the method ends.
                if (!line.hasOption("protocol") || !line.hasOption("server")
                        || !line.hasOption("port") || !line.hasOption("path")
                        || !line.hasOption("company") || !line.hasOption("user")
                        || !line.hasOption("password")) {
                    HelpFormatter formatter = new HelpFormatter();
                    formatter.printHelp("java -jar JDEConnectorJavaUtil.jar", options);
                } else {
                    // Echoes each parsed option in the order it appeared on the command line, as
                    // long name = [value].
                    Iterator<Option> iterator = line.iterator();
                    while (iterator.hasNext()) {
                        Option opt = iterator.next();
                        // La contrasena no se vuelca al log
                        String shownValue = "password".equals(opt.getLongOpt()) ? "****" : opt.getValue();
                        logger.info(opt.getLongOpt() + " = [" + shownValue + "]");
                    }
                    ODATAConnectorService util = new ODATAConnectorService();
                    try {

                        ///***************** DATOS DE CONEXION A ODATA ********************
                        ODATAConnectionData connectionData = new ODATAConnectionData();
                        // Connection and credential fields are copied straight from the option
                        // values; only the port is converted.
                        connectionData.setProtocol(line.getOptionValue("protocol"));
                        connectionData.setServer(line.getOptionValue("server"));
                        // A port that is not a number makes Integer.parseInt throw
                        // NumberFormatException; as a RuntimeException it is logged by the
                        // RuntimeException handler before any connection is made.
                        connectionData.setPort(Integer.parseInt(line.getOptionValue("port")));
                        connectionData.setPath(line.getOptionValue("path"));

                        //****************** DATOS DE CREDENCIALES *************************
                        ODATACredentialData credentialData = new ODATACredentialData();
                        credentialData.setCompany(line.getOptionValue("company"));
                        credentialData.setUser(line.getOptionValue("user"));
                        credentialData.setPassword(line.getOptionValue("password"));

                        // This list decides which actions run and in what order. Only
                        // BUILD_METADATA is listed, so a run builds the metadata and stops. Adding
                        // actions means adding their Actions names here, keeping CREATE_UOM ahead
                        // of UPDATE_UOM and DELETE_UOM, which read lastID.
                        ArrayList<String> acciones = new ArrayList<>();
                        acciones.add("BUILD_METADATA");

                        // valuesRecovered and statusRecovered are reassigned by each case before
                        // being read, so only lastID carries over between actions. lastID starts
                        // at 0, so UPDATE_UOM run without an earlier create sends key 0 and the
                        // text ZDEMO00.
                        HashMap valuesRecovered = null, statusRecovered = null;
                        Integer lastID = 0;
                        String sampleFileName = "";
                        String jsonString = "";

                        // Each pass logs a banner with the action name, runs that action and logs
                        // its JSON; an exception anywhere leaves the loop and skips the remaining
                        // entries.
                        for (String accionToTest : acciones) {
                            // ACCIONES A TESTEAR

                            String actionToTest = accionToTest;
                            // response and responseMetadata are reset for each action, so the JSON
                            // logged after the switch belongs to the current action only; a
                            // metadata case leaves response null and sets responseMetadata.
                            Map<String, Object> response = null;

                            HashMap<String, ParameterTypeSimple> responseMetadata = null;

                            logger.info(" ********************************************************************** ");
                            logger.info(" *" + actionToTest + "                            *");
                            logger.info(" ********************************************************************** ");

                            // valueOf runs on each entry inside the loop, so an unknown name fails
                            // only when its turn comes, after the earlier actions have already
                            // run.
                            switch (Actions.valueOf(actionToTest)) {

                                case LOGOUT:
                                    util.testLogout(connectionData, credentialData);
                                    break;

                                case BUILD_METADATA:
                                    // CREACION DE METADATOS
                                    util.testCreateMetadata(connectionData, credentialData);
                                    break;

                                case GET_PARTNERS:
                                    sampleFileName = "samples/Entity_BusinessPartners_Get.json";
                                    response = util.testInvoke(connectionData, credentialData, sampleFileName, ODATASingleConnection.OperationsType.ENTITY, "BusinessPartners", ODATASingleConnection.OperationsAvailable.GET, "");
                                    break;

                                case ENTITY_ACTION_ALERTMANAGEMENT_LIST:
                                    sampleFileName = "samples/Entity_AlertManagements_GetAlertManagementList_Input.json";
                                    // A bound action is called with ACTION as the method and the
                                    // action name GetAlertManagementList in the navigation
                                    // argument on the AlertManagements entity, with its parameters
                                    // taken from the sample file.
                                    response = util.testInvoke(connectionData, credentialData, sampleFileName, ODATASingleConnection.OperationsType.ENTITY, "AlertManagements", ODATASingleConnection.OperationsAvailable.ACTION, "GetAlertManagementList");
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    // Success means three things together: statusCode unboxes to
                                    // 200, message is an empty string and reasonPhrase is OK.
                                    // Comparing the Integer with an int literal unboxes it, so a
                                    // missing statusCode throws NullPointerException instead of
                                    // failing the comparison, and a null message or reasonPhrase
                                    // does the same.
                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR GET_UOM not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }
                                    break;

                                case GET_UOM:
                                    sampleFileName = "samples/Entity_UnitOfMeasurements_GET-ENTRIES.json";
                                    response = util.testInvoke(connectionData, credentialData, sampleFileName, ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.GET_ENTRIES, "");
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR GET_UOM not valid statusCode ");
                                    } else {
                                        // Takes the first entry of the listing under values.value;
                                        // an empty list throws IndexOutOfBoundsException, which
                                        // ends the run through the RuntimeException handler. Its
                                        // AbsEntry, read as an Integer, becomes the key of the
                                        // single GET that follows.
                                        HashMap firstValue = ((HashMap) ((ArrayList) valuesRecovered.get("value")).get(0));
                                        Integer absEntry = (Integer) firstValue.get("AbsEntry");
                                        // Obtenemos los datos de salida
                                        response = util.testConnectionGetUnitOfMeasurements(connectionData, credentialData, absEntry);
                                        // Obtenemos los datos de salida
                                        valuesRecovered = (HashMap) response.get("values");
                                        statusRecovered = (HashMap) response.get("status");

                                        if (!((Integer) statusRecovered.get("statusCode") == 200
                                                && ((String) statusRecovered.get("message")).isEmpty()
                                                && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                            throw new RuntimeException("ERROR GET_UOM not valid statusCode ");
                                        } else {
                                            // Okey we expect data....
                                        }
                                    }

                                    break;

                                // The key -1 is passed, and the navigation GET on
                                // UnitOfMeasurementGroups is judged in two ways: values must not
                                // contain UoMGroupDefinitionCollection, and the status must be 200
                                // with an empty message and reasonPhrase OK.
                                case GET_UOM_ITEM:
                                    // Obtenemos los datos de salida
                                    response = util.testConnectionGetItemsOfUnitOfMeasurements(connectionData, credentialData, -1);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    if (valuesRecovered.containsKey("UoMGroupDefinitionCollection")) {
                                        throw new RuntimeException("ERROR GET_UOM_ITEM invalid response");
                                    }
                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR GET_UOM_ITEM not valid statusCode ");
                                    } else {
                                        // Okey we expect data.... but not matched
                                    }
                                    break;
                                case GET_ENTRIES_UOMS:
                                    sampleFileName = "samples/Entity_UnitOfMeasurements_GET-ENTRIES.json";

                                    // Obtenemos los datos de salida
                                    response = util.testInvoke(connectionData, credentialData, sampleFileName, ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.GET_ENTRIES, "");
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");
                                    // The listing must be an ArrayList under values.value; a
                                    // missing key yields null, which also fails instanceof and is
                                    // reported as not a list.
                                    Object list = valuesRecovered.get("value");
                                    if (!(list instanceof ArrayList)) {
                                        throw new RuntimeException("ERROR GET_ENTRIES_UOMS is not a list");
                                    }

                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR GET_ENTRIES_UOMS not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }
                                    break;
                                case GET_ENTRIES_UOMS_COUNT:
                                    // Obtenemos los datos de salida
                                    response = util.testConnectionCountUnitOfMeasurements(connectionData, credentialData);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    // Obtenemos elnumero el valor
                                    Integer counted = (Integer) valuesRecovered.get("counted");
                                    // counted is read as an Integer and must be above zero, so 12
                                    // passes and 0 fails; a missing counted throws
                                    // NullPointerException. The status check that follows differs
                                    // from the GET checks: here message must equal OK instead of
                                    // being empty.
                                    if (counted.intValue() <= 0) {
                                        throw new RuntimeException("ERROR GET_ENTRIES_UOMS_COUNT error response ");
                                    }
                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).equals("OK")
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR GET_ENTRIES_UOMS_COUNT not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }

                                    break;

                                case CREATE_UOMS:
                                    // Creates thirty entries, XDEMO00 to XDEMO29, with %02d
                                    // turning i = 3 into XDEMO03. The responses are not
                                    // status-checked; each one only updates lastID, which ends as
                                    // the AbsEntry returned for XDEMO29, and a response without a
                                    // values map throws NullPointerException.
                                    for (int i = 0; i < 30; i++) {
                                        String uomC = "XDEMO" + String.format("%02d", i);
                                        // Obtenemos los datos de salida
                                        response = util.testConnectionCreateUnitOfMeasurements(connectionData, credentialData, uomC);
                                        lastID = (Integer) ((Map) response.get("values")).get("AbsEntry");
                                        logger.info("Last ID:" + lastID);
                                    }

                                    break;

                                case DELETE_UOMS:
                                    // Deletes all custom UOM
                                    boolean exit = false;
                                    while (!exit) {
                                        boolean deleted = false;
                                        sampleFileName = "samples/Entity_UnitOfMeasurements_GET-ENTRIES.json";
                                        response = util.testInvoke(connectionData, credentialData, sampleFileName, ODATASingleConnection.OperationsType.ENTITY, "UnitOfMeasurements", ODATASingleConnection.OperationsAvailable.GET_ENTRIES, "");
                                        // Obtenemos los datos de salida
                                        valuesRecovered = (HashMap) response.get("values");
                                        ArrayList<HashMap<String, Object>> listofUOMs = (ArrayList) valuesRecovered.get("value");
                                        // The loop ends after the first response without an
                                        // @odata.nextLink. The entries of that last page are still
                                        // scanned below, because the exit flag is only tested at
                                        // the top of the while. Every pass resends the same sample
                                        // request, so the loop also ends after a page where nothing
                                        // was deleted.
                                        exit = !(valuesRecovered.containsKey("@odata.nextLink"));

                                        for (HashMap<String, Object> valUOM : listofUOMs) {
                                            // Only codes starting with XDEMO or ZDEMO, the
                                            // prefixes used by CREATE_UOMS and CREATE_UOM, are
                                            // removed; other entries are left alone. An entry
                                            // without a Code throws NullPointerException here.
                                            if (((String) valUOM.get("Code")).startsWith("XDEMO") || ((String) valUOM.get("Code")).startsWith("ZDEMO")) {
                                                // oki solo borramos nuestros datos
                                                response = util.testConnectionDeleteUnitOfMeasurements(connectionData, credentialData, (Integer) valUOM.get("AbsEntry"));
                                                // Each match is removed by its own delete call, and
                                                // deleted being true makes the loop ask for the
                                                // listing again; the delete responses are not
                                                // inspected.
                                                deleted = true;
                                            }
                                        }
                                        exit = exit || !deleted;
                                    }
                                    break;

                                case CREATE_UOM:
                                    // %02d sets a minimum width, so 262 keeps its three digits and
                                    // the code is ZDEMO262; running CREATE_UOM twice therefore
                                    // sends the same code both times.
                                    String uom = "ZDEMO" + String.format("%02d", 262);

                                    // Obtenemos los datos de salida
                                    response = util.testConnectionCreateUnitOfMeasurements(connectionData, credentialData, uom);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");
                                    // The new entry's AbsEntry must be present in the response
                                    // values; it goes into lastID for UPDATE_UOM and DELETE_UOM
                                    // later in the list.
                                    if (!valuesRecovered.containsKey("AbsEntry")) {
                                        throw new RuntimeException("ERROR CREATE_UOM invalid response");
                                    }
                                    lastID = (Integer) valuesRecovered.get("AbsEntry");

                                    // A create counts as successful only with status 201, an empty
                                    // message and reasonPhrase Created.
                                    if (!((Integer) statusRecovered.get("statusCode") == 201
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("Created"))) {
                                        throw new RuntimeException("ERROR CREATE_UOM not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }
                                    break;

                                case UPDATE_UOM:
                                    // The new text is built from lastID, so lastID 58 renames the
                                    // entry to ZDEMO58 and lastID 4 to ZDEMO04.
                                    String uomUpdate = "ZDEMO" + String.format("%02d", lastID);
                                    response = util.testConnectionUpdateUnitOfMeasurements(connectionData, credentialData, uomUpdate, lastID);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    // Update success means 204 with message and reasonPhrase both
                                    // No Content; no response values are read for this action.
                                    if (!((Integer) statusRecovered.get("statusCode") == 204
                                            && ((String) statusRecovered.get("message")).equals("No Content")
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("No Content"))) {
                                        throw new RuntimeException("ERROR UPDATE_UOM not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }
                                    break;

                                case DELETE_UOM:
                                    // Deletes the entry whose key is in lastID, the one created
                                    // earlier in the run if there was one, otherwise key 0.
                                    response = util.testConnectionDeleteUnitOfMeasurements(connectionData, credentialData, lastID);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    if (!((Integer) statusRecovered.get("statusCode") == 204
                                            && ((String) statusRecovered.get("message")).equals("No Content")
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("No Content"))) {
                                        throw new RuntimeException("ERROR UPDATE_UOM not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }
                                    break;

                                case ACTION_ROUND_DECIMAL:
                                    // Obtenemos los datos de salida
                                    response = util.testActionCompanyServiceRoundDecimal(connectionData, credentialData);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    // Obtenemos elnumero el valor
                                    Double valRounded = (Double) valuesRecovered.get("Value");
                                    // Value is cast to Double and compared with 12.35 by exact
                                    // equality. Having sent 12.345, the check passes only when the
                                    // server returns a number that parses to the same double as
                                    // the literal 12.35; 12.34 or a missing Value fails, the
                                    // latter with NullPointerException.
                                    if (valRounded.doubleValue() != Double.valueOf(12.35)) {
                                        throw new RuntimeException("ERROR ACTION_ROUND_DECIMAL invalid response");
                                    }
                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR ACTION_ROUND_DECIMAL not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }

                                    break;
                                case FUNCTION_ADMIN_INFO:
                                    // Obtenemos los datos de salida
                                    response = util.testFunctionCompanyService_GetAdminInfo(connectionData, credentialData);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    // Obtenemos elnumero el valor
                                    String companyName = (String) valuesRecovered.get("CompanyName");
                                    // The function result must carry a non-empty CompanyName; a
                                    // missing one throws NullPointerException on isEmpty and ends
                                    // the run like any other failure.
                                    if (companyName.isEmpty()) {
                                        throw new RuntimeException("ERROR FUNCTION_ADMIN_INFO invalid response");
                                    }
                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR FUNCTION_ADMIN_INFO not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }

                                    break;

                                case FUNCTION_FORMAT_MONEY:
                                    // Obtenemos los datos de salida
                                    response = util.testFunctionSBOBobServiceFormatMoneyToString(connectionData, credentialData);
                                    // Obtenemos los datos de salida
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");

                                    // Obtenemos elnumero el valor
                                    String valueFormated = (String) valuesRecovered.get("value");
                                    // The formatted money must equal 2,00 exactly; another
                                    // separator or number of decimals fails, and a missing value
                                    // throws NullPointerException.
                                    if (!valueFormated.equals("2,00")) {
                                        throw new RuntimeException("ERROR FUNCTION_FORMAT_MONEY invalid response");
                                    }
                                    if (!((Integer) statusRecovered.get("statusCode") == 200
                                            && ((String) statusRecovered.get("message")).isEmpty()
                                            && ((String) statusRecovered.get("reasonPhrase")).equals("OK"))) {
                                        throw new RuntimeException("ERROR FUNCTION_ADMIN_INFO not valid statusCode ");
                                    } else {
                                        // Okey we expect data....
                                    }
                                    break;

                                case CREATE_BUDGET_SCE:
                                    // Creamos el Proyecto y despues el BudgetScenario
                                    response = util.testConnectionCreateProjects(connectionData, credentialData, "");
                                    // Both calls use fixed DemoBudget texts and ignore their third
                                    // argument; the project response is overwritten unread, so
                                    // only an exception from the first call keeps the second from
                                    // being sent.
                                    response = util.testConnectionCreateBudgetScenario(connectionData, credentialData, "");
                                    valuesRecovered = (HashMap) response.get("values");
                                    statusRecovered = (HashMap) response.get("status");
                                    break;
                                case GET_ENTITY_LIST:
                                    // Obtenemos los datos de salida
                                    Set<String> listaDeOperacionesEn = util.testOperationList(connectionData, credentialData, ODATASingleConnection.OperationsType.ENTITY);
                                    // The entity names are serialised to a JSON array and must
                                    // match metadata_base/odata_entities.json element by element,
                                    // in order; a mismatch raises AssertionFailedError, which no
                                    // handler in main catches.
                                    jsonString = new ObjectMapper().writeValueAsString(listaDeOperacionesEn);
                                    sampleFileName = "metadata_base/odata_entities.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_ACTION_LIST:
                                    // Obtenemos los datos de salida
                                    Set<String> listaDeOperacionesAc = util.testOperationList(connectionData, credentialData, ODATASingleConnection.OperationsType.ACTION);
                                    // Same comparison as for entities, against the stored list of
                                    // action names.
                                    jsonString = new ObjectMapper().writeValueAsString(listaDeOperacionesAc);
                                    sampleFileName = "metadata_base/odata_actions.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_FUNCTION_LIST:
                                    // Obtenemos los datos de salida
                                    Set<String> listaDeOperacionesFn = util.testOperationList(connectionData, credentialData, ODATASingleConnection.OperationsType.FUNCTION);
                                    jsonString = new ObjectMapper().writeValueAsString(listaDeOperacionesFn);
                                    sampleFileName = "metadata_base/odata_functions.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_GET:
                                    // Entity operations are named as entity, space, hyphen, space,
                                    // method. Input metadata is compared first, then output, each
                                    // with its own file under metadata_base.
                                    String operationG = "UnitOfMeasurements - GET";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationG, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsGetInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationG, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsGetOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_GET_ENTRIES:
                                    // The method part keeps the hyphenated form GET-ENTRIES,
                                    // unlike the GET_ENTRIES constant of OperationsAvailable.
                                    String operationGE = "UnitOfMeasurements - GET-ENTRIES";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationGE, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsGetEntriesInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationGE, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsGetEntriesOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_CREATE:
                                    String operationCR = "UnitOfMeasurements - CREATE";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationCR, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsCreateInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationCR, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsCreateOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_UPDATE:
                                    String operationUP = "UnitOfMeasurements - UPDATE";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationUP, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsUpdateInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationUP, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsUpdateOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_DELETE:
                                    String operationDL = "UnitOfMeasurements - DELETE";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationDL, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsDeleteInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationDL, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsDeleteOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_COUNT:
                                    // COUNT is a separate operation name in the metadata, apart
                                    // from GET-ENTRIES, with its own stored input and output
                                    // files.
                                    String operationCO = "UnitOfMeasurements - COUNT";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationCO, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsCountInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationCO, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurementsCountOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_NAV:
                                    // For a navigation property the second part is the navigation
                                    // name ProductionOrders in place of a method.
                                    String operationAC = "UnitOfMeasurements - ProductionOrders";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationAC, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurements_ProductionOrdersInput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationAC, ODATASingleConnection.OperationsType.ENTITY);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Entity_UnitOfMeasurements_ProductionOrdersOutput.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_ACTION:
                                    // Actions and functions are looked up by their bare names,
                                    // with the type argument set to ACTION or FUNCTION.
                                    String operationACT = "CompanyService_RoundDecimal";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationACT, ODATASingleConnection.OperationsType.ACTION);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Action_CompanyService_RoundDecimal_Input.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationACT, ODATASingleConnection.OperationsType.ACTION);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Action_CompanyService_RoundDecimal_Output.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                case GET_INPUT_METADATA_FUNCTION:
                                    String operationFUN = "CompanyService_GetAdminInfo";
                                    // Obtenemos el metadata de entrada
                                    responseMetadata = util.testGetMetadataInput(connectionData, credentialData, operationFUN, ODATASingleConnection.OperationsType.FUNCTION);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Function_CompanyService_GetAdminInfo_Input.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);

                                    // Obtenemos el metadata de salida
                                    responseMetadata = util.testGetMetadataOutput(connectionData, credentialData, operationFUN, ODATASingleConnection.OperationsType.FUNCTION);
                                    jsonString = new ObjectMapper().writeValueAsString(responseMetadata);
                                    sampleFileName = "metadata_base/Function_CompanyService_GetAdminInfo_Output.json";
                                    // Validamos con su archivo corespondiente
                                    util.compareJson(jsonString, sampleFileName);
                                    break;
                                // A constant with no case of its own lands here: no call is made,
                                // response and responseMetadata stay null and an empty string is
                                // logged.
                                default:
                                    break;
                            }

                            // If both results were set, responseMetadata would win because it is
                            // written second; each metadata case sets only that one, so its
                            // metadata is what gets logged.
                            String json = "";
                            if (response != null) {
                                json = new ObjectMapper().writeValueAsString(response);
                            }
                            if (responseMetadata != null) {
                                json = new ObjectMapper().writeValueAsString(responseMetadata);
                            }
                            logger.info(json);

                        } // FIN ACCIONES FOR
                        // Done is logged only after every listed action has finished without an
                        // exception.
                        logger.info("Done");
                    } catch (ODATASingleConnectorException ex) {
                        // The handlers run from specific types down to Exception; each logs with
                        // the stack trace and prints the message, and none rethrows, so main
                        // returns normally after the first failure.
                        logger.error(ex.toString(), ex);
                        System.out.println(ex.toString());

                    } catch (InterruptedException ex) {
                        logger.error(ex.toString(), ex);
                        System.out.println(ex.toString());

                    } catch (JsonProcessingException ex) {
                        logger.error(ex.toString(), ex);
                        System.out.println(ex.toString());

                    } catch (RuntimeException ex) {
                        // This handler receives the checks' own failures, casts that do not match,
                        // NullPointerException, IndexOutOfBoundsException, and the
                        // IllegalArgumentException of a missing resource or unknown action name.
                        logger.error(ex.toString(), ex);
                        System.out.println(ex.toString());
                    } catch (Exception ex) {
                        // Remaining checked exceptions, such as an IOException while reading a
                        // resource or the Exception declared by testInvoke and compareJson, end up
                        // here with an ERROR prefix in the log.
                        logger.error("ERROR: " + ex.toString(), ex);
                        System.out.println(ex.toString());
                    }
                }
            }
        } catch (ParseException exp) {
            // A parse error is logged at info level with its message only, and main returns
            // without printing usage.
            logger.info("Unexpected exception:" + exp.getMessage());
        }
    }
}
