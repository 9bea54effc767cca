/*
 * Turns a generic map of inputs into OData requests through an Apache Olingo client, sends them,
 * and packs each reply into a result map of status data and the parsed JSON body. A shared
 * instance is offered through getInstance. Metadata loading and parameter lookups are forwarded to
 * the ODATAMetadataProvider singleton, while invokeOperation does the request work itself. That
 * method reads query options, key values and body or parameter values from fixed keys of the input
 * map. It then branches on the operation type and, for entities, on the method, builds a URI,
 * sends a read, create, update, delete, action or function call, and shapes the result.
 * Client-error replies are rethrown or folded into the result depending on a static flag and the
 * returnEmptyValue argument, while JSON and stream failures become ODATASingleConnectorException.
 */
package com.dalrilio.atina.odataconnector.internal.ws;

import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.ODATAConnectorService;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleClient;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection.OperationsAvailable;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection.OperationsType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.olingo.client.api.communication.ODataClientErrorException;
import org.apache.olingo.client.api.communication.request.cud.ODataDeleteRequest;
import org.apache.olingo.client.api.communication.request.cud.ODataEntityCreateRequest;
import org.apache.olingo.client.api.communication.request.cud.ODataEntityUpdateRequest;
import org.apache.olingo.client.api.communication.request.cud.UpdateType;
import org.apache.olingo.client.api.communication.request.invoke.InvokeRequestFactory;
import org.apache.olingo.client.api.communication.request.invoke.ODataInvokeRequest;
import org.apache.olingo.client.api.communication.request.retrieve.ODataEntityRequest;
import org.apache.olingo.client.api.communication.response.ODataDeleteResponse;
import org.apache.olingo.client.api.communication.response.ODataEntityCreateResponse;
import org.apache.olingo.client.api.communication.response.ODataEntityUpdateResponse;
import org.apache.olingo.client.api.communication.response.ODataInvokeResponse;
import org.apache.olingo.client.api.communication.response.ODataRetrieveResponse;
import org.apache.olingo.client.api.domain.ClientCollectionValue;
import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientObjectFactory;
import org.apache.olingo.client.api.domain.ClientPrimitiveValue;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.apache.olingo.client.api.domain.ClientValue;
import org.apache.olingo.client.api.serialization.ODataDeserializerException;
import org.apache.olingo.client.api.uri.URIBuilder;
import org.apache.olingo.commons.api.format.ContentType;
import org.mule.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance fields. Apart from the static logger and flag, every call works only on its
 * arguments. invokeOperation is synchronized on the instance, so calls made through the shared
 * instance run one at a time across all threads, each request waiting for the previous reply.
 */
public class ODATADriver {
    
    
    /**
     * The logger is created with ODATAConnectorService as its category, not this class, so logging
     * configuration for that category governs this output.
     */
    private final static Logger logger = LoggerFactory.getLogger(ODATAConnectorService.class);
    /**
     * When true, every caught ODataClientErrorException is logged and rethrown wrapped. While
     * false, the error status is written into the result map instead. Being static, the setting
     * applies to all callers at once.
     */
    private static boolean throwException = false;
    
    /**
     * Holder-class idiom: the JVM initializes JDEBsfnDriverHolder, and so creates INSTANCE, on its
     * first access. Only this method accesses it, and class initialization makes that one-time
     * creation thread-safe without any locking here.
     */
    public static ODATADriver getInstance() {
        return JDEBsfnDriverHolder.INSTANCE;
    }
    
    /**
     * Pure delegation to the provider singleton. useCache is passed through unchanged, so whether
     * cached metadata is reused is decided there.
     */
    public void loadMetadata(ODATASingleClient odataClient, boolean useCache) throws ODATASingleConnectorException {
        ODATAMetadataProvider.getInstance().loadMetadata(odataClient, useCache);        
    }

    /**
     * Also a pure delegation. Whatever separates creating metadata from loading it lies in
     * ODATAMetadataProvider, not here.
     */
    public void createMetadata(ODATASingleClient odataClient, boolean useCache) throws ODATASingleConnectorException {
        ODATAMetadataProvider.getInstance().createMetadata(odataClient, useCache);
    }
    
   private static class JDEBsfnDriverHolder {
      private static final ODATADriver INSTANCE = new ODATADriver();
   }

    /**
     * Looks up an operation's input parameters through the provider. Unlike loadMetadata, the
     * cache flag is not an argument: it is read from the client through isUseCache, so the
     * client's own setting decides. The catch rethrows the same exception object untouched, so
     * callers see exactly what the provider threw.
     */
    public HashMap<String, ParameterTypeSimple> getEntityInputParameter(ODATASingleClient odataSingleClient, String operation, File cacheFolder, OperationsType operationType) throws ODATASingleConnectorException{
        try {
            return ODATAMetadataProvider.getInstance().getEntityInputParameter(odataSingleClient, operation, cacheFolder, odataSingleClient.isUseCache(), operationType);

        } catch (ODATASingleConnectorException ex) {
            throw ex;
        }
    }

    /**
     * Output-parameter lookup. No cache flag is passed at all, so any caching choice rests with
     * the provider and the cache folder given.
     */
    public HashMap<String, ParameterTypeSimple> getEntityOutputParameter(ODATASingleClient odataSingleClient, String operation, File cacheFolder, OperationsType operationType) throws ODATASingleConnectorException{
        return ODATAMetadataProvider.getInstance().getEntityOutputParameter(odataSingleClient, operation, cacheFolder, operationType);
    }

    
    /**
     * Builds and sends one OData request and returns a map describing the reply. The input keys
     * read are properties (query options), keyValues (entity key) and values (body or operation
     * parameters); a missing one defaults to empty. The result usually holds status, a map of
     * statusCode, reasonPhrase and message, plus values, the parsed body. For some 204 replies,
     * and for client errors when returnEmptyValue applies, those three keys sit at the top level
     * instead and values is absent, so callers must handle both shapes.
     */
    public synchronized  Map<String, Object> invokeOperation(ODATASingleClient serviceClient, HashMap<String, Object> inputValues, OperationsType operationType, String operationName, 
            OperationsAvailable operationMethod, String navegationName, boolean returnEmptyValue) throws ODATASingleConnectorException{
        
        logger.info("Invoking Entity Operation...");

        String serviceUrl = "";
        
        try {
            // getBasePath can throw MalformedURLException, so the base URL is checked before any
            // request is built. The thrown connector exception carries the connection data's
            // string form, not the original cause.
            serviceUrl = serviceClient.getConnectionData().getBasePath();
        } catch (MalformedURLException ex) {
            logger.error("Invalid URL: " +ex.getMessage());
            throw new ODATASingleConnectorException("ODATADriver Invalid URL: [" + serviceClient.getConnectionData().toString() + "] ");
        }
        // Filled by exactly one branch below and returned as is. In the default case of the entity
        // switch nothing is added, so an empty map comes back.
        Map<String, Object> returnValue = new HashMap<>();
        
        // These defaults mean "not set": empty strings and zero make the matching query option be
        // skipped later, and count false selects the normal JSON body parse.
        String filter="";
        String fields="";
        String orderBy="";
        Integer top=0;
        Integer skip=0;
        Boolean count=false;
        
        // Each entry must already have the Java type expected here: filter, fields and orderBy a
        // String, top and skip an Integer, count a Boolean. Any other type fails its cast with a
        // ClassCastException thrown at this point, outside every try block. Keys absent from
        // properties keep the defaults above.
        if (inputValues.containsKey("properties")){
            HashMap<String, Object> properties = (HashMap)inputValues.get("properties");
            filter = properties.containsKey("filter")? (String)properties.get("filter") : "";
            fields = properties.containsKey("fields")? (String)properties.get("fields") : "";
            orderBy = properties.containsKey("orderBy")? (String)properties.get("orderBy") : "";
            top = properties.containsKey("top")? (Integer)properties.get("top") : 0;
            skip = properties.containsKey("skip")? (Integer)properties.get("skip") : 0;
            count = properties.containsKey("count")? (Boolean)properties.get("count") : false;
        }
        
        // keyValues feeds appendKeySegment in GET, entity ACTION, UPDATE and DELETE. An empty map
        // adds no key segment, so the request then addresses the entity set itself.
        HashMap<String, Object> keyValues = null;
        if (inputValues.containsKey("keyValues")){
            keyValues = (HashMap)inputValues.get("keyValues");
        } else {
            keyValues = new HashMap<>();
        }
        // values is the entity body for CREATE and UPDATE and the parameter set for actions and
        // functions. An empty map sends an action with no parameters and picks the parameterless
        // request for a function.
        HashMap<String, Object> values = null;
        if (inputValues.containsKey("values")){
            values = (HashMap)inputValues.get("values");
        } else {
            values = new HashMap<>();
        }
        
        // Three-way dispatch. ENTITY switches on operationMethod, ACTION calls an unbound action
        // by name, and every other operation type falls to the final branch, which builds an
        // operation call segment and a function invoke request.
        if (operationType == OperationsType.ENTITY) {
            
            switch (operationMethod) {
                // GET and GET_ENTRIES share one request path and differ only in which URI parts
                // are added. The method is checked again inside to choose those parts.
                case GET: 
                case GET_ENTRIES: 
                    try {
                        
                        ODataEntityRequest<ClientEntity> request = null;
                        
                        // Every request starts from the base path and then appends operationName
                        // as the entity set. For example, base .../svc and operationName Products
                        // give .../svc/Products.
                        URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                        uriBuilder.appendEntitySetSegment(operationName);
                        
                        // GET addresses one entity or a navigation from it. With key values and
                        // navegationName both set, the path becomes the set, then its key, then
                        // the navigation segment. navegationName must not be null on this path,
                        // since isEmpty is called on it.
                        if (operationMethod.equals(OperationsAvailable.GET)) {
                            if (!keyValues.isEmpty()) {
                                uriBuilder.appendKeySegment(keyValues);
                            }
                            if (operationMethod.equals(OperationsAvailable.GET) && !navegationName.isEmpty()) {
                                uriBuilder.appendNavigationSegment(navegationName);
                            }
                        }
                        // GET_ENTRIES adds only query options, never a key, so it reads the set.
                        // Each option is added only when set: for example, filter "Price gt 5" and
                        // top 10, with the rest at their defaults, add only $filter and $top. A
                        // negative top or skip is treated like zero and not sent.
                        if (operationMethod.equals(OperationsAvailable.GET_ENTRIES)) {
                            
                            if (!filter.isEmpty()) {
                                uriBuilder.filter(filter);
                            }
                            if (!fields.isEmpty()) {
                                uriBuilder.select(fields);
                            }
                            if (!orderBy.isEmpty()) {
                                uriBuilder.orderBy(orderBy);
                            }
                            if (top > 0) {
                                uriBuilder.top(top);
                            }
                            if (skip > 0) {
                                uriBuilder.skip(skip);
                            }
                            // With count set, the reply body is read below as a bare integer, so
                            // the request built here must return just a number as text.
                            if (count) {
                                uriBuilder.count();
                            }
                        }
                        // build joins path and query options into one URI. It is logged before
                        // sending so the exact request can be traced.
                        URI uriRequest = uriBuilder.build();
                        logger.info("Request: " +uriRequest.toString());
                        
                        // An entity request is used even for a set or count read. Its typed body
                        // is never taken; the raw stream is read below instead.
                        request = serviceClient.getOdataClient().getRetrieveRequestFactory().getEntityRequest(uriRequest);
                        // Accept is set to JSON so that Jackson can parse the body below.
                        request.setAccept("application/json");
                        // execute sends the GET. A client-error status raises
                        // ODataClientErrorException, handled further down, so the code after this
                        // line runs only for replies Olingo accepts.
                        ODataRetrieveResponse<ClientEntity> response = request.execute();

                        logger.info("Response. Status Message"+ response.getStatusMessage());
                        logger.info("Response. Status Code"+ response.getStatusCode());
                        
                        // Count replies are plain text. A body of 42 gives values {counted: 42}. A
                        // body that is not a plain integer, including one with trailing
                        // whitespace, makes parseInt throw NumberFormatException, which the last
                        // catch turns into a connector exception.
                        if (count) {
                               
                            String counted = IOUtils.toString(response.getRawResponse(), StandardCharsets.UTF_8.name());
                            HashMap<String, Object> responseValue = new HashMap<>();
                            logger.info("Count: " + counted);
                            responseValue.put("counted", Integer.parseInt(counted));
                            
                            HashMap<String, Object> status = new HashMap<>();
                            status.put("statusCode", response.getStatusCode());
                            status.put("reasonPhrase", response.getStatusMessage());
                            // Here message repeats the status text, while the body branch below
                            // leaves message empty.
                            status.put("message", response.getStatusMessage());
                            
                            returnValue.put("status", status);
                            returnValue.put("values",responseValue);
                            
                        }        
                        else{

                            // The whole JSON body becomes one Map, with no conversion to entities.
                            // For a set read, the entries stay under whatever keys the server
                            // sends, such as a value array.
                            InputStream responseJson = response.getRawResponse();
                            ObjectMapper mapper = new ObjectMapper();

                            HashMap<String, Object> status = new HashMap<>();
                            status.put("statusCode", response.getStatusCode());
                            status.put("reasonPhrase", response.getStatusMessage());
                            status.put("message", "");
                            returnValue.put("status", status);
                            // readValue consumes the raw stream. A body that is not a JSON object,
                            // or an empty body, fails with an IOException subtype and becomes a
                            // connector exception through the first catch.
                            returnValue.put("values",mapper.readValue(responseJson, Map.class));
                           
                        }
                    } catch (IOException ex) {
                        logger.error("ODATADriver Error preparing response: "+ex.getMessage());
                        throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex);
                    } catch (ODataClientErrorException ex) {
                        if (throwException) {
                            logger.error("ODATADriver Error Processing Request: "+ex.getMessage());
                            logger.error("                          StatusCode: "+ex.getStatusLine().getStatusCode());
                            logger.error("                        ReasonPhrase: "+ex.getStatusLine().getReasonPhrase());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex, ex);
                        } else {
                            // Within this case operationMethod is GET or GET_ENTRIES, so a read
                            // error returns a status with the reason phrase as message and an
                            // empty map as values. returnEmptyValue plays no part for reads.
                            if (operationMethod.equals(OperationsAvailable.GET_ENTRIES) || operationMethod.equals(OperationsAvailable.GET)) {
                        
                                HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", ex.getStatusLine().getStatusCode());
                                status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                                status.put("message", ex.getStatusLine().getReasonPhrase());
                                returnValue.put("status", status);
                                returnValue.put("values",new HashMap<>());

                            } 
                            else {
                               
                                 HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", ex.getStatusLine().getStatusCode());
                                status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                                status.put("message", ex.getMessage());
                                returnValue.put("status", status);
                                returnValue.put("values",new ArrayList<>());
                            }
                        }
                    }
                    catch (Exception ex) {
                        // Any other failure, such as the NumberFormatException from the count
                        // parse or another unchecked error from Olingo, is wrapped with the "no
                        // controlled" message. Only this case and the bound ACTION case have such
                        // a catch-all.
                        logger.error("ODATADriver Error no controlled: "+ex.getMessage());
                        throw new ODATASingleConnectorException("ODATADriver ODATADriver Error no controlled: [" + ex.getMessage()+ "] ", ex);
                    }
                    
                    break; 
                // Bound action. operationName and navegationName are both appended with
                // appendActionCallSegment, with the optional key segment between them, so for
                // example Orders, a key and Cancel give the set, its key, then Cancel.
                case ACTION: 
                   
                    try {
                        ODataEntityRequest<ClientEntity> request = null;
                        URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                        
                        uriBuilder.appendActionCallSegment(operationName);
                        if (!keyValues.isEmpty()) {
                            uriBuilder.appendKeySegment(keyValues);
                        }
                        uriBuilder.appendActionCallSegment(navegationName);
                        
                        URI uriRequest = uriBuilder.build();
                        logger.info("Request: " +uriRequest.toString());
                        ObjectMapper mapper = new ObjectMapper();
                        
                        // lista collects the action parameters by name. It stays empty when values
                        // is empty.
                        Map<String, ClientValue> lista = new HashMap<>();
                        ODataInvokeRequest<ClientEntity> requestAction =null;
                        if (values.isEmpty()) {
                            
                          // With no values, the empty lista is still passed, so the action is
                          // posted with no parameters.
                          requestAction = serviceClient.getOdataClient().getInvokeRequestFactory().getActionInvokeRequest(uriRequest, ClientEntity.class, lista);
                        } 
                        else{
                            
                            String firstKey = "";
                            Set<Entry<String, Object>> valores = values.entrySet();
                            // Each entry of values becomes one parameter under its own key.
                            // firstKey is overwritten on every pass and is simply the current
                            // entry's key.
                            for (Entry valor : valores) {
                                firstKey = (String) valor.getKey();
                                String clientJson = "";
                               
                                // HashMap values (or subclasses), ArrayList values and plain
                                // strings, numbers and booleans are turned into parameters. An
                                // entry holding another Map or List type is not put into lista
                                // and so is never sent.
                                if (valor.getValue() instanceof HashMap) {
                                  
                                    // A map is serialized to JSON and read back as a property, so
                                    // Olingo builds a complex value from it. For example, {Street:
                                    // Main, No: 3} becomes a complex value holding those two
                                    // properties.
                                    HashMap<String, Object> valuesOfKey = new HashMap<>();
                                    valuesOfKey = (HashMap)valor.getValue();
                                    ObjectMapper mapperAction = new ObjectMapper();
                                    clientJson = mapperAction.writeValueAsString(valuesOfKey);
                                    InputStream streamAction = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
                                    ClientProperty property = serviceClient.getOdataClient().getReader().readProperty(streamAction, ContentType.JSON);
                                    ClientValue clientValue = property.getValue();

                                    lista.put(firstKey, clientValue);
                                }
                                
                                // A list becomes a collection whose type name is built from the
                                // parameter key, not from metadata: key Lines gives
                                // Collection(Lines). Each element must be a HashMap, because the
                                // loop variable is typed so, and each is read as a complex value
                                // just like the map case. An empty list yields an empty
                                // collection.
                                if (valor.getValue() instanceof ArrayList) {
                            
                                    ClientObjectFactory objectFactory = serviceClient.getOdataClient().getObjectFactory();
                                    ClientCollectionValue<ClientValue> listOfValues = objectFactory.newCollectionValue("Collection(" + firstKey + ")");
                                    ArrayList<HashMap<String, Object>> valuesOfValue = (ArrayList)valor.getValue();
                                    
                                    for (HashMap<String, Object> entidad : valuesOfValue){
                                        ObjectMapper mapperAction = new ObjectMapper();
                                        clientJson = mapperAction.writeValueAsString(entidad);
                                        InputStream streamAction = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
                                        ClientProperty property = serviceClient.getOdataClient().getReader().readProperty(streamAction, ContentType.JSON);
                                        ClientValue clientValue = property.getValue();
                                        listOfValues.add(clientValue);
                                    }
                                    
                                    lista.put(firstKey,listOfValues);
                                }

                                // Strings, numbers and booleans get their Edm type from
                                // readPlainValue.
                                if (valor.getValue() instanceof String || valor.getValue() instanceof Number
                                        || valor.getValue() instanceof Boolean) {
                                    lista.put(firstKey, readPlainValue(serviceClient, valor.getValue()));
                                }
                            }
                            
                             // The request is created after the loop, once lista holds every
                             // parameter.
                             InvokeRequestFactory fact = serviceClient.getOdataClient().getInvokeRequestFactory();
                             requestAction = fact.getActionInvokeRequest(uriRequest, ClientEntity.class, lista);
                        }
                        
                        // As in the other branches, JSON is requested so that a reply body can be
                        // parsed by Jackson.
                        requestAction.setAccept("application/json");
                        
                        // execute posts the action. A client-error reply raises
                        // ODataClientErrorException, handled below.
                        ODataInvokeResponse<ClientEntity> responseAction = requestAction.execute();
                      
                        logger.info("Response. Status Message" + responseAction.getStatusMessage());
                        logger.info("Response. Status Code" + responseAction.getStatusCode());
                        // A 204 reply has no body, so nothing is parsed. The status keys go
                        // straight into the top level of the result, with no status or values
                        // entries: for example {statusCode: 204, reasonPhrase: ..., message: ""}.
                        if (responseAction.getStatusCode() ==204){
                           returnValue.put("statusCode", responseAction.getStatusCode());
                           returnValue.put("reasonPhrase", responseAction.getStatusMessage());
                           returnValue.put("message", "");
                        } 
                        else{
                            
                            InputStream responseJson = responseAction.getRawResponse();
                            HashMap<String, Object> status = new HashMap<>();
                            // Any reply other than 204 must carry a JSON object body. An empty or
                            // non-object body makes readValue fail, and that failure surfaces as a
                            // connector exception through the IOException catch.
                            mapper = new ObjectMapper();
                            status.put("statusCode", responseAction.getStatusCode());
                            status.put("reasonPhrase", responseAction.getStatusMessage());
                            status.put("message", "");
                            returnValue.put("status", status);
                            returnValue.put("values",mapper.readValue(responseJson, Map.class));
                            
                        }
                    } catch (IOException ex) {
                        logger.error("ODATADriver Error preparing response: "+ex.getMessage());
                        throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex);
                    } catch (ODataClientErrorException ex) {
                        if (throwException) {
                            logger.error("ODATADriver Error Processing Request: "+ex.getMessage());
                            logger.error("                          StatusCode: "+ex.getStatusLine().getStatusCode());
                            logger.error("                        ReasonPhrase: "+ex.getStatusLine().getReasonPhrase());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex, ex);
                        } else {
                            // With operationMethod ACTION here, a client error yields a status
                            // with the exception's message and an empty list as values.
                            // returnEmptyValue plays no part in this case.
                            if (operationMethod.equals(OperationsAvailable.GET_ENTRIES) || operationMethod.equals(OperationsAvailable.GET)) {
                        
                                HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", ex.getStatusLine().getStatusCode());
                                status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                                status.put("message", ex.getStatusLine().getReasonPhrase());
                                returnValue.put("status", status);
                                returnValue.put("values",new HashMap<>());

                            } 
                            else {
                                HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", ex.getStatusLine().getStatusCode());
                                status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                                status.put("message", ex.getMessage());

                                returnValue.put("status", status);
                                returnValue.put("values",new ArrayList<>());
                                }
                        }
                    } catch (Exception ex) {
                        logger.error("ODATADriver Error no controlled: "+ex.getMessage());
                        throw new ODATASingleConnectorException("ODATADriver ODATADriver Error no controlled: [" + ex.getMessage()+ "] ", ex);
                    }
                       
                    
                    break;  
                // Create posts values as a new entity to the entity set. keyValues is not used and
                // no key segment is added.
                case CREATE: 
                    
                        ODataEntityCreateRequest<ClientEntity> requestCreate = null;

                        try {
                            
                            URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                            uriBuilder.appendEntitySetSegment(operationName);
                            
                            URI uriRequest = uriBuilder.build();
                            logger.info("Request: " +uriRequest.toString());
                            ObjectMapper mapper = new ObjectMapper();  

                            InputStream stream = null;  
                            String clientJson = "";
                                
                            // values goes through Jackson to JSON, then through Olingo's JSON
                            // deserializer and binder, so the map becomes a ClientEntity with one
                            // property per entry. For example, {Name: Pen, Price: 2} yields an
                            // entity with Name and Price, typed from the JSON values themselves.
                            clientJson = mapper.writeValueAsString(values);
                            stream = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
                            
                            ClientEntity ce = serviceClient.getOdataClient().getBinder().getODataEntity(serviceClient.getOdataClient().getDeserializer(ContentType.APPLICATION_JSON).toEntity(stream));
                            // The create request is bound to the set URI built above and the
                            // entity just read.
                            requestCreate = serviceClient.getOdataClient().getCUDRequestFactory().getEntityCreateRequest(uriRequest, ce);
                            requestCreate.setAccept("application/json");
                            // A client-error reply raises ODataClientErrorException here and skips
                            // the result handling that follows.
                            ODataEntityCreateResponse<ClientEntity> response = requestCreate.execute();
                            logger.info("Response. Status Message"+ response.getStatusMessage());
                            logger.info("Response. Status Code"+ response.getStatusCode());
                            
                            // A service may answer a create with 204 and no body. In that case the
                            // status goes to the top level, as in the action case; otherwise the
                            // created entity's JSON is returned under values.
                            if (response.getStatusCode() == 204) {
                                returnValue.put("statusCode", response.getStatusCode());
                                returnValue.put("reasonPhrase", response.getStatusMessage());
                                returnValue.put("message", "");
                            } 
                            else {
                                HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", response.getStatusCode());
                                status.put("reasonPhrase", response.getStatusMessage());
                                status.put("message", "");
                                returnValue.put("status", status);

                                // The reply body is read once, as raw JSON. The typed entity in
                                // the response is not used.
                                InputStream responseJsonCreate = response.getRawResponse();
                                ObjectMapper mapperCreate = new ObjectMapper();
                                returnValue.put("values",mapperCreate.readValue(responseJsonCreate, Map.class));
                            }
                        
                        } catch (ODataClientErrorException ex) {
                             // Client errors for create, update, delete, unbound actions and
                             // functions have three outcomes. The error is rethrown when
                             // throwException is set. When returnEmptyValue is true, the status
                             // keys go to the top level with no values. Otherwise a status map is
                             // returned with an empty map as values.
                             if (throwException) {
                                logger.error("ODATADriver Error Processing Request: "+ex.getMessage());
                                logger.error("                          StatusCode: "+ex.getStatusLine().getStatusCode());
                                logger.error("                        ReasonPhrase: "+ex.getStatusLine().getReasonPhrase());
                                throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex,ex);
                             }
                            else if (returnEmptyValue) {
                               returnValue.put("statusCode", ex.getStatusLine().getStatusCode());
                               returnValue.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                               returnValue.put("message", ex.getMessage());

                            } 
                            else {
                                HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", ex.getStatusLine().getStatusCode());
                                status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                                status.put("message", ex.getMessage());
                                returnValue.put("status", status);
                                returnValue.put("values",new HashMap<>());
                            }
                            
       
                        } catch (JsonProcessingException ex) {
                            logger.error("ODATADriver Error Converting value to Json: "+ex.getMessage());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage()+ "] ", ex);
                        } catch (ODataDeserializerException ex) {
                            logger.error("ODATADriver Error Converting value to Json: "+ex.getMessage());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage()+ "] ", ex);
                        } catch (IOException ex) {
                            logger.error("ODATADriver Error preparing response: "+ex.getMessage());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex);
                        }
                        
                    break;
                // Update sends a PATCH, so only the properties present in values are sent for
                // change. The key segment selects the entity; with empty keyValues the PATCH goes
                // to the entity set URI itself.
                case UPDATE: 
                   
                    ODataEntityUpdateRequest<ClientEntity> requestUpdate = null;
                        
                        try {
                            
                            URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                            uriBuilder.appendEntitySetSegment(operationName);
                            
                            if (!keyValues.isEmpty()) {
                                uriBuilder.appendKeySegment(keyValues);
                            }
                            URI uriRequest = uriBuilder.build();
                            logger.info("Request: " +uriRequest.toString());

                            ObjectMapper mapper = new ObjectMapper();  
                                
                            InputStream stream = null;  
                            String clientJson = "";
                                
                            // Same conversion as create: map to JSON to ClientEntity, one property
                            // per entry of values.
                            clientJson = mapper.writeValueAsString(values);
                            stream = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
                            
                            ClientEntity ce = serviceClient.getOdataClient().getBinder().getODataEntity(serviceClient.getOdataClient().getDeserializer(ContentType.APPLICATION_JSON).toEntity(stream));
                            requestUpdate = serviceClient.getOdataClient().getCUDRequestFactory().getEntityUpdateRequest(uriRequest, UpdateType.PATCH, ce);
                            requestUpdate.setAccept("application/json");
                            // A client-error reply raises ODataClientErrorException here, so the
                            // status code below only ever comes from a reply Olingo accepts.
                            ODataEntityUpdateResponse<ClientEntity> responseUpdate = requestUpdate.execute();
                            logger.info("Response. Status Message" + responseUpdate.getStatusMessage());
                            logger.info("Response. Status Code" + responseUpdate.getStatusCode());
                            
                            // Unlike create, update always returns a status map, with the status
                            // text as message, and never a values entry, whatever the reply code,
                            // 204 included.
                            HashMap<String, Object> status = new HashMap<>();
                            status.put("statusCode", responseUpdate.getStatusCode());
                            status.put("reasonPhrase", responseUpdate.getStatusMessage());
                            status.put("message", responseUpdate.getStatusMessage());
                            returnValue.put("status", status);
                     
                        } catch (ODataClientErrorException ex) {
                             if (throwException) {
                                logger.error("ODATADriver Error Processing Request: "+ex.getMessage());
                                logger.error("                          StatusCode: "+ex.getStatusLine().getStatusCode());
                                logger.error("                        ReasonPhrase: "+ex.getStatusLine().getReasonPhrase());
                                throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex,ex);
                             }
                             else if (returnEmptyValue){
                               returnValue.put("statusCode", ex.getStatusLine().getStatusCode());
                               returnValue.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                               returnValue.put("message", ex.getMessage());

                            } else {
                                HashMap<String, Object> status = new HashMap<>();
                                status.put("statusCode", ex.getStatusLine().getStatusCode());
                                status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                                status.put("message", ex.getMessage());
                                returnValue.put("status", status);
                                returnValue.put("values",new HashMap<>()); 
                            }
                       
                        } catch (JsonProcessingException ex) {
                            logger.error("ODATADriver Error Converting value to Json: "+ex.getMessage());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage()+ "] ", ex);
                        } catch (ODataDeserializerException ex) {
                            logger.error("ODATADriver Error Converting value to Json: "+ex.getMessage());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage()+ "] ", ex);
                        } catch (IOException ex) {
                            logger.error("ODATADriver Error preparing response: "+ex.getMessage());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex);
                        }
                    break;
                // Delete builds the set and key URI and sends no body. Only client errors are
                // caught, since no JSON handling happens here.
                case DELETE: 
                    
                    ODataDeleteRequest requestDelete= null;
 
                    try {
                        URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                        uriBuilder.appendEntitySetSegment(operationName);

                        if(!keyValues.isEmpty()){
                            uriBuilder.appendKeySegment(keyValues);
                        }
                        URI uriRequest = uriBuilder.build();
                        logger.info("Request: " +uriRequest.toString());
                                 
                        // Accept is set as elsewhere, although no reply body is read in this case.
                        requestDelete = serviceClient.getOdataClient().getCUDRequestFactory().getDeleteRequest(uriRequest);
                        requestDelete.setAccept("application/json");
                        ODataDeleteResponse responseDelete = requestDelete.execute();
                        logger.info("Response. Status Message" + responseDelete.getStatusMessage());
                        logger.info("Response. Status Code" + responseDelete.getStatusCode());
                        
                        // On success the result holds only a status map and no values entry.
                        HashMap<String, Object> status = new HashMap<>();
                        status.put("statusCode", responseDelete.getStatusCode());
                        status.put("reasonPhrase", responseDelete.getStatusMessage());
                        status.put("message", responseDelete.getStatusMessage());

                        returnValue.put("status", status);

                    } catch (ODataClientErrorException ex) {
                        if (throwException) {
                            logger.error("ODATADriver Error Processing Request: "+ex.getMessage());
                            logger.error("                          StatusCode: "+ex.getStatusLine().getStatusCode());
                            logger.error("                        ReasonPhrase: "+ex.getStatusLine().getReasonPhrase());
                            throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage()+ "] ", ex,ex);
                        } else if (returnEmptyValue){
                               returnValue.put("statusCode", ex.getStatusLine().getStatusCode());
                               returnValue.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                               returnValue.put("message", ex.getMessage());
                        }
                        else{
                            HashMap<String, Object> status = new HashMap<>();
                            status.put("statusCode", ex.getStatusLine().getStatusCode());
                            status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                            status.put("message", ex.getMessage());
                            returnValue.put("status", status);
                            returnValue.put("values",new HashMap<>()); 
                        }
                    }
                    break;
                // An unlisted method adds nothing, so the caller gets an empty map back instead of
                // an exception.
                default:
                    logger.info("Invalid Type");
            }
        } 
        else if (operationType == OperationsType.ACTION) {
            
            // Unbound action. Only the action name follows the base path, and keyValues and
            // navegationName are ignored. Parameters are built from values exactly as in the bound
            // ACTION case.
            ODataInvokeRequest<ClientEntity> requestAction = null;
                      
            try {
                 
                URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                // appendActionCallSegment puts the action name directly under the base path: for
                // example, base .../svc and ResetData give .../svc/ResetData.
                uriBuilder.appendActionCallSegment(operationName);
                
                URI uriRequest = uriBuilder.build();
                logger.info("Request: " +uriRequest.toString());
                ObjectMapper mapper = new ObjectMapper();

                Map<String, ClientValue> lista = new HashMap<>();
                
                if (values.isEmpty()) {
                    // No values: the empty lista is passed, and the action is posted without
                    // parameters.
                    requestAction = serviceClient.getOdataClient().getInvokeRequestFactory().getActionInvokeRequest(uriRequest, ClientEntity.class, lista);
                } else {
                    
                    String firstKey = "";
                    Set<Entry<String, Object>> valores = values.entrySet();
                    
                    for (Entry valor : valores) {
                        
                        firstKey = (String) valor.getKey();
                        String clientJson = "";

                        if (valor.getValue() instanceof HashMap) {

                            HashMap<String, Object> valuesOfKey = new HashMap<>();
                            valuesOfKey = (HashMap) valor.getValue();
                            ObjectMapper mapperAction = new ObjectMapper();
                            clientJson = mapperAction.writeValueAsString(valuesOfKey);
                            InputStream streamAction = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
                            ClientProperty property = serviceClient.getOdataClient().getReader().readProperty(streamAction, ContentType.JSON);
                            ClientValue clientValue = property.getValue();

                            lista.put(firstKey, clientValue);

                        }

                        if (valor.getValue() instanceof ArrayList) {

                            ClientObjectFactory objectFactory = serviceClient.getOdataClient().getObjectFactory();
                            ClientCollectionValue<ClientValue> listOfValues = objectFactory.newCollectionValue("Collection(" + firstKey + ")");
                            ArrayList<HashMap<String, Object>> valuesOfValue = (ArrayList) valor.getValue();

                            // Each element must be a HashMap. This branch has no catch-all, so a
                            // ClassCastException from another element type leaves the method
                            // unwrapped.
                            for (HashMap<String, Object> entidad : valuesOfValue) {
                                ObjectMapper mapperAction = new ObjectMapper();
                                clientJson = mapperAction.writeValueAsString(entidad);
                                InputStream streamAction = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
                                ClientProperty property = serviceClient.getOdataClient().getReader().readProperty(streamAction, ContentType.JSON);
                                ClientValue clientValue = property.getValue();
                                listOfValues.add(clientValue);
                            }

                            lista.put(firstKey, listOfValues);
                        }

                        if (valor.getValue() instanceof String || valor.getValue() instanceof Number
                                || valor.getValue() instanceof Boolean) {
                            lista.put(firstKey, readPlainValue(serviceClient, valor.getValue()));
                        }
                    }

                    // The request is created only after the loop, once lista holds every
                    // parameter.
                    InvokeRequestFactory fact = serviceClient.getOdataClient().getInvokeRequestFactory();
                    requestAction = fact.getActionInvokeRequest(uriRequest, ClientEntity.class, lista);
                }

                requestAction.setAccept("application/json");
                // A client-error reply raises ODataClientErrorException here. Other replies go to
                // the 204 check below.
                ODataInvokeResponse<ClientEntity> responseAction = requestAction.execute();
                logger.info("Response. Status Message" + responseAction.getStatusMessage());
                logger.info("Response. Status Code" + responseAction.getStatusCode());
            
                // The same two result shapes apply as for the bound action. A 204 reply puts the
                // status keys at the top level; any other reply gives a status map plus the parsed
                // body.
                if (responseAction.getStatusCode() == 204) {
                    returnValue.put("statusCode", responseAction.getStatusCode());
                    returnValue.put("reasonPhrase", responseAction.getStatusMessage());
                    returnValue.put("message", "");

                } 
                else {
                    HashMap<String, Object> status = new HashMap<>();
                    status.put("statusCode", responseAction.getStatusCode());
                    status.put("reasonPhrase", responseAction.getStatusMessage());
                    status.put("message", "");
                    returnValue.put("status", status);

                    InputStream responseJsonAction = responseAction.getRawResponse();
                    ObjectMapper mapperCreate = new ObjectMapper();
                    returnValue.put("values", mapperCreate.readValue(responseJsonAction, Map.class));
                }
             
            } catch (ODataClientErrorException ex) {
                if (throwException) {
                    logger.error("ODATADriver Error Processing Request: " + ex.getMessage());
                    logger.error("                          StatusCode: " + ex.getStatusLine().getStatusCode());
                    logger.error("                        ReasonPhrase: " + ex.getStatusLine().getReasonPhrase());
                    throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage() + "] ", ex, ex);
                   
                } 
                else if (returnEmptyValue) {
                   returnValue.put("statusCode", ex.getStatusLine().getStatusCode());
                   returnValue.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                   returnValue.put("message", ex.getMessage());

                } 
                else {

                    HashMap<String, Object> status = new HashMap<>();
                    status.put("statusCode", ex.getStatusLine().getStatusCode());
                    status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                    status.put("message", ex.getMessage());
                    returnValue.put("status", status);
                    returnValue.put("values", new HashMap<>());

                }
            } catch (JsonProcessingException ex) {
                logger.error("ODATADriver Error Converting value to Json: " + ex.getMessage());
                throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage() + "] ", ex);
            } catch (ODataDeserializerException ex) {
                logger.error("ODATADriver Error Converting value to Json: " + ex.getMessage());
                throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage() + "] ", ex);
            } catch (IOException ex) {
                logger.error("ODATADriver Error preparing response: " + ex.getMessage());
                throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage() + "] ", ex);
            }
        } 
        else{
            
            // Every operation type other than ENTITY and ACTION is invoked as a function.
            // appendOperationCallSegment adds the name, and getFunctionInvokeRequest builds the
            // call, with or without a parameter map.
            ODataInvokeRequest<ClientEntity> requestFunction = null;
            
            try {
                URIBuilder uriBuilder = serviceClient.getOdataClient().newURIBuilder(serviceUrl);
                
                // Only the function name is added to the URI builder. Parameters travel in the map
                // given to the request factory.
                uriBuilder.appendOperationCallSegment(operationName);
                
                URI uriRequest = uriBuilder.build();
                logger.info("Request: " + uriRequest.toString());
                ObjectMapper mapper = new ObjectMapper();
                
                if (values.isEmpty()) {
                    // With no values, the overload without a parameter map is used, so the
                    // function is called by its bare name.
                    requestFunction = serviceClient.getOdataClient().getInvokeRequestFactory().getFunctionInvokeRequest(uriRequest, ClientEntity.class);
                } else {

                    String firstKey = "";
                    InputStream stream = null;
                    // valuesOfKey and stream are reused across loop passes. Each pass overwrites
                    // them before use, so nothing carries over between parameters.
                    HashMap<String, Object> valuesOfKey = new HashMap<>();
                     
                    Set<Entry<String, Object>> valores = values.entrySet();
                    
                    Map<String, ClientValue> lista = new HashMap<>();
                    
                    for (Entry valor : valores) {
                        
                        firstKey = (String) valor.getKey();
                        // Map values become complex parameters. Every other value, including
                        // lists, falls to the else branch.
                        if (valor.getValue() instanceof HashMap) {
                            // A map parameter becomes a complex value through JSON and
                            // readProperty, exactly as in the action branches.
                            valuesOfKey = (HashMap) valor.getValue();
                            ObjectMapper mapperAction = new ObjectMapper();
                            stream = null;
                            String clientJson = "";

                            clientJson = mapperAction.writeValueAsString(valuesOfKey);
                            stream = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));

                            ClientProperty property = serviceClient.getOdataClient().getReader().readProperty(stream, ContentType.JSON);
                            ClientValue clientValue = property.getValue();

                            lista.put(firstKey,clientValue);
                            
                        } else {
                            Object plainValue = valor.getValue();

                            // these two parameter names get their types from the code below
                            if (firstKey.equals("InMoney")) {
                                // InMoney must hold a Double. An Integer or a String fails the
                                // cast with a ClassCastException, which no catch here handles. The
                                // value is sent as an Edm.Double.
                                ClientPrimitiveValue val = serviceClient.getOdataClient().getObjectFactory().newPrimitiveValueBuilder().buildDouble((Double) plainValue);
                                lista.put(firstKey, val);
                            }

                            if (firstKey.equals("InPrecision")) {
                                // InPrecision must hold a String and is sent as an Edm.String,
                                // even when its text looks numeric.
                                ClientPrimitiveValue val = serviceClient.getOdataClient().getObjectFactory().newPrimitiveValueBuilder().buildString((String) plainValue);
                                lista.put(firstKey,val);
                            }

                            if (!firstKey.equals("InMoney") && !firstKey.equals("InPrecision")) {
                                // Any other plain value or list is passed on with the type Olingo reads.
                                lista.put(firstKey, readPlainValue(serviceClient, plainValue));
                            }

                        }
                        
                    }

                    // All parameters, complex or primitive, go in one map to the overload that
                    // takes parameters.
                    requestFunction = serviceClient.getOdataClient().getInvokeRequestFactory().getFunctionInvokeRequest(uriRequest, ClientEntity.class, lista);
                    
                }
                
                requestFunction.setAccept("application/json");
                // A client-error reply raises ODataClientErrorException here, handled below.
                ODataInvokeResponse<ClientEntity> responseFunction = requestFunction.execute();
                logger.info("Response. Status Message" + responseFunction.getStatusMessage());
                logger.info("Response. Status Code" + responseFunction.getStatusCode());
                
                // As with actions, a 204 reply gives top-level status keys and no values. Any
                // other reply must carry a JSON object body, which is parsed under values.
                if (responseFunction.getStatusCode() == 204) {
                    returnValue.put("statusCode", responseFunction.getStatusCode());
                    returnValue.put("reasonPhrase", responseFunction.getStatusMessage());
                    returnValue.put("message", "");

                } else {
                    
                    HashMap<String, Object> status = new HashMap<>();
                    status.put("statusCode", responseFunction.getStatusCode());
                    status.put("reasonPhrase", responseFunction.getStatusMessage());
                    status.put("message", "");
                    returnValue.put("status", status);

                    InputStream responseJsonAction = responseFunction.getRawResponse();
                    ObjectMapper mapperCreate = new ObjectMapper();
                    returnValue.put("values", mapperCreate.readValue(responseJsonAction, Map.class));
                }
                
            } catch (ODataClientErrorException ex) {
                if (throwException) {
                    logger.error("ODATADriver Error Processing Request: " + ex.getMessage());
                    logger.error("                          StatusCode: " + ex.getStatusLine().getStatusCode());
                    logger.error("                        ReasonPhrase: " + ex.getStatusLine().getReasonPhrase());
                    throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage() + "] ", ex, ex);

                } 
                else if (returnEmptyValue) {
                     returnValue.put("statusCode", ex.getStatusLine().getStatusCode());
                     returnValue.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                     returnValue.put("message", ex.getMessage());
                } 
                else {
                    
                    HashMap<String, Object> status = new HashMap<>();
                    status.put("statusCode", ex.getStatusLine().getStatusCode());
                    status.put("reasonPhrase", ex.getStatusLine().getReasonPhrase());
                    status.put("message", ex.getMessage());
                    returnValue.put("status", status);
                    returnValue.put("values", new HashMap<>());
                }         
            } catch (JsonProcessingException ex) {
                logger.error("ODATADriver Error Converting value to Json: " + ex.getMessage());
                throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage() + "] ", ex);
            } catch (ODataDeserializerException ex) {
                logger.error("ODATADriver Error Converting value to Json: " + ex.getMessage());
                throw new ODATASingleConnectorException("ODATADriver Error preparing request: [" + ex.getMessage() + "] ", ex);
            } catch (IOException ex) {
                logger.error("ODATADriver Error preparing response: " + ex.getMessage());
                throw new ODATASingleConnectorException("ODATADriver Error preparing response: [" + ex.getMessage() + "] ", ex);
            }
        }
        
        // Unless an exception left earlier, this single map is returned. No branch returns null;
        // at worst the map is empty.
        return returnValue;
        
    } 

    /**
     * A plain value or list, written as the value of a property and read back through Olingo, which
     * gives it its type: 12.5 becomes an Edm.Double, "abc" an Edm.String, [1, 2] a collection.
     */
    private static ClientValue readPlainValue(ODATASingleClient serviceClient, Object value) throws JsonProcessingException, ODataDeserializerException {
        // Wrapping the value under the key value gives the JSON shape of a single-property reply,
        // so readProperty reads it as that property's value. For example, true becomes
        // {"value":true}.
        String clientJson = new ObjectMapper().writeValueAsString(Collections.singletonMap("value", value));
        InputStream stream = new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8));
        // Only the value is kept and the wrapper's property name is dropped, so each caller stores
        // the result under its own parameter key.
        return serviceClient.getOdataClient().getReader().readProperty(stream, ContentType.JSON).getValue();
    }
}
