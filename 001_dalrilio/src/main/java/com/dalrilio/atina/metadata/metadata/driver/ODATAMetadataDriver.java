/*
 * Creates and reads back OData metadata kept as JSON files in a client's temporary cache folder.
 * createMetadata fetches the service's Edm through the Olingo client, stores it on the client and
 * hands the client to MetadataODATABuilder. The other methods read files from that folder: sorted
 * name lists of entities, actions and functions, operation descriptions for each kind, models and
 * enum types. Each read uses a new Jackson ObjectMapper and turns any failure into
 * ODATASingleConnectorException. One shared instance is reached through getInstance; it holds no
 * state, so every call depends only on the client passed in.
 */
package com.dalrilio.atina.metadata.metadata.driver;

import com.dalrilio.atina.odataconnector.internal.model.metadata.EnumTypes;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Models;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Operations;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleClient;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.olingo.client.api.communication.response.ODataRetrieveResponse;
import org.apache.olingo.commons.api.edm.Edm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODATAMetadataDriver {
	private static final Logger logger = LoggerFactory.getLogger(ODATAMetadataDriver.class);
    /**
     * All of these names are resolved against the client's cache folder. METADATA is only checked
     * for existence, while the other files are parsed by the readers below.
     */
    private static final String METADATA = "metadata.json";
	private static final String ODATA_ENTITIES = "odata_entities.json";
	private static final String ODATA_ACTIONS = "odata_actions.json";
	private static final String ODATA_FUNCTIONS = "odata_functions.json";
	private static final String ENTITY_JSON_OPERATION = "odata_entities_operations.json";
	private static final String ACTION_JSON_OPERATION = "odata_actions_operations.json";
	private static final String FUNCTION_JSON_OPERATION = "odata_funcitons_operations.json";
	private static final String ODATA_MODELS = "odata_model.json";
	private static final String ODATA_ENUM = "odata_enum.json";


    /**
     * The constructor is private, so only the holder below creates the instance.
     */
    private ODATAMetadataDriver(){
    }

    public static ODATAMetadataDriver getInstance(){
        return ODATAMetadataDriverHolder.INSTANCE;
    }
    
    /**
     * Only checks whether metadata.json is present; it neither reads nor validates it, so it can
     * return true while the other files are absent.
     */
    public boolean existMetadata(ODATASingleClient odataClient){
    	boolean returnValue = false;
    	File file=new File(odataClient.getTmpFolderCache() + File.separator + METADATA);
		if(file.exists()){
			returnValue = true;
		}
    	return returnValue;
    }
    
    /**
     * Holder idiom: the JVM initializes this class, and so builds INSTANCE, on the first
     * getInstance call, and class initialization runs once even across threads.
     */
    private static class ODATAMetadataDriverHolder{
        private static final ODATAMetadataDriver INSTANCE = new ODATAMetadataDriver();
    }
    
    /**
     * The three list methods differ only in the operation type handed to getList, which picks the
     * file.
     */
    public Set<String> getEntityListFromMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return getList(odataClient.getTmpFolderCache(),ODATASingleConnection.OperationsType.ENTITY);
    }
    
    public Set<String> getActionListFromMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return getList(odataClient.getTmpFolderCache(),ODATASingleConnection.OperationsType.ACTION);
    }

    public Set<String> getFunctionListFromMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return getList(odataClient.getTmpFolderCache(),ODATASingleConnection.OperationsType.FUNCTION);
    }
    
    /**
     * The three operation loaders differ only in the file name passed to loadOperationsMetadata.
     */
    public Operations loadEntityMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return loadOperationsMetadata(odataClient.getTmpFolderCache(),ENTITY_JSON_OPERATION);
    }
    
    public Operations loadActionMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return loadOperationsMetadata(odataClient.getTmpFolderCache(),ACTION_JSON_OPERATION);
    }

    public Operations loadFunctionMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return loadOperationsMetadata(odataClient.getTmpFolderCache(),FUNCTION_JSON_OPERATION);
    }
        
    /**
     * Delegates to the private overload, which Java selects by its (File, String) parameters.
     */
    public EnumTypes loadEnumsMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	return loadEnumsMetadata(odataClient.getTmpFolderCache(),ODATA_ENUM);
    }
    
    /**
     * Maps the operation type to its list file and reads it as a JSON array into a TreeSet, so
     * names come back sorted and duplicates collapse: ["Orders","Customers","Orders"] gives
     * [Customers, Orders]. A missing file throws at once, with the file name in the message.
     */
    private Set<String> getList(File cacheFolder, ODATASingleConnection.OperationsType operationType) throws ODATASingleConnectorException{
		Set<String> wsList = new TreeSet<String>();
		String operationList = "";
		switch(operationType){
		case ENTITY:
			operationList = ODATA_ENTITIES;
			break;
		case ACTION:
			operationList = ODATA_ACTIONS;
			break;
		case FUNCTION:
			operationList = ODATA_FUNCTIONS;
			break;
		}
		File functionsFile=new File(cacheFolder + File.separator + operationList);
		logger.info("ATINA - SpecsGenerator: BussinessFunctionList() Checking file: "+ cacheFolder + File.separator + operationList);
		if(functionsFile.exists()){
			ObjectMapper mapper = new ObjectMapper();
			SimpleModule module = new SimpleModule();
			try{
				mapper.registerModule(module);
	            // With the raw TreeSet target, Jackson stores the JSON elements untyped, which
	            // means strings for a list of names.
	            wsList = mapper.readValue(functionsFile,TreeSet.class);
				logger.info("ATINA - SpecsGenerator: BussinessFunctionList() File Readed");
				return wsList;
			} catch (JsonParseException e) {
				logger.error("ATINA - SpecsGenerator: Error parsing file",e);
				throw new ODATASingleConnectorException("Fail to read functions: " + e.getMessage(),e);
			} catch (JsonMappingException e) {
				logger.error("ATINA - SpecsGenerator: Error Mapping JSON file",e);
				throw new ODATASingleConnectorException("Fail to read functions: " + e.getMessage(),e);
			} catch (IOException e) {
				logger.error("ATINA - SpecsGenerator: Error reading functions file",e);
				throw new ODATASingleConnectorException("Fail to read functions: " + e.getMessage(),e);
			} catch (Exception ex) {
				logger.error("ATINA - SpecsGenerator: Error reading functions file",ex);
				throw new ODATASingleConnectorException("Fail to connect to Oneworld Database " + ex.getMessage(), ex);
			}
		}else{
			throw new ODATASingleConnectorException("Fail to read operation List: " + operationList);
		}
		
    }

    /**
     * Reads the whole file as one EnumTypes object. A missing file and malformed JSON both end in
     * the same wrapped exception, with the cause kept.
     */
    private EnumTypes loadEnumsMetadata(File metadataDir, String fileName) throws ODATASingleConnectorException{
    	EnumTypes returnValue = null;
    	ObjectMapper objectMapper = new ObjectMapper();			
    	try {
            returnValue = objectMapper.readValue(new File(metadataDir + File.separator + fileName), EnumTypes.class);
		}catch(Exception ex){
			logger.error("Error leyendo metadata de transacciones: "+ex.getMessage());
			throw new ODATASingleConnectorException("Error reading operation metadata: " + ex.getMessage(),ex);
		}
    	return returnValue;
    }
    
    private Operations loadOperationsMetadata(File metadataDir, String fileName) throws ODATASingleConnectorException{
    	Operations returnValue = null;
    	ObjectMapper objectMapper = new ObjectMapper();			
    	try {
            returnValue = objectMapper.readValue(new File(metadataDir + File.separator + fileName), Operations.class);
		}catch(Exception ex){
			logger.error("Error leyendo metadata de transacciones: "+ex.getMessage());
			throw new ODATASingleConnectorException("Error reading operation metadata: " + ex.getMessage(),ex);
		}
    	return returnValue;
    }
    
    /**
     * Reads odata_model.json directly from the client's cache folder, with the same
     * wrap-on-failure handling as the loaders above.
     */
    public Models loadModelsMetadata(ODATASingleClient odataClient) throws ODATASingleConnectorException{
    	Models returnValue = null;
    	ObjectMapper objectMapper = new ObjectMapper();			
    	try {
            returnValue = objectMapper.readValue(new File(odataClient.getTmpFolderCache() + File.separator + ODATA_MODELS), Models.class);
		}catch(Exception ex){
			logger.error("Error leyendo metadata de transacciones: "+ex.getMessage());
			throw new ODATASingleConnectorException("Error reading operation metadata: " + ex.getMessage(),ex);
		}
    	return returnValue;
    }
    
	/**
	 * The Edm is set on the client before MetadataODATABuilder runs, so the builder receives a
	 * client that already carries it; useCache is passed through unchanged.
	 */
	public void createMetadata(ODATASingleClient odataClient,boolean useCache) throws ODATASingleConnectorException{

		try {
			// Olingo appends $metadata to the service root it is given.
			String serviceRoot = odataClient.getConnectionData().getBasePath();
            // execute runs the metadata request synchronously, and getBody returns the parsed Edm.
            ODataRetrieveResponse<Edm> metadata = odataClient.getOdataClient().getRetrieveRequestFactory().getMetadataRequest(serviceRoot).execute();
			Edm edm = metadata.getBody();  
			odataClient.setEdm(edm);

	        MetadataODATABuilder.getInstance().createMetadata(odataClient, useCache);

		}catch(MalformedURLException ex){
			logger.error("Invalid URL: " + ex.getMessage());
			throw new ODATASingleConnectorException("ODATADriver Invalid URL: [" + odataClient.getConnectionData().toString() + "] ");
		} 
		catch(IOException ex){
			logger.error("Invalid URL: " + ex.getMessage());
			throw new ODATASingleConnectorException("ODATADriver Error creating Metadata: [" + odataClient.getConnectionData().toString() + "] ");
		} catch(Exception ex){
			logger.error("Invalid URL: " + ex.getMessage());
			throw new ODATASingleConnectorException("ODATADriver Error creating Metadata: [" + odataClient.getConnectionData().toString() + "] ");
		}
		
	}
    
}
