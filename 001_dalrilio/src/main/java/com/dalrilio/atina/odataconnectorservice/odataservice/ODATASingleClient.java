/*
 * Holds one user's session with an OData server. Login posts the credentials as JSON, reads
 * SessionId and SessionTimeout from the reply, hands the login cookies to the Olingo client and
 * builds the metadata. isODATAConnected later judges expiry from the server's Date header plus
 * that timeout. Operation listing, parameter lookup and invocation pass this object to the
 * ODATADriver and ODATAMetadataDriver singletons, which read its client, edm and folders through
 * the getters. getOperationList throws unless login has succeeded and the cache folder has been
 * set; login holds the ConnectionLocker write lock for its whole run, while the other methods take
 * no lock.
 */
package com.dalrilio.atina.odataconnectorservice.odataservice;

import com.dalrilio.atina.metadata.metadata.driver.ODATAMetadataDriver;
import com.dalrilio.atina.odataconnector.internal.ConnectionLocker;
import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnector.internal.ws.ODATADriver;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.service.httpclient.HttpsClient;
import com.dalrilio.atina.odataconnectorservice.service.httpclient.HttpsFactoryClientFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;
import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.core.ODataClientFactory;
import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.format.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODATASingleClient {
	private static final Logger logger = LoggerFactory.getLogger(ODATASingleClient.class);


    /**
     * Same values as the constants in ODATASingleConnection.
     */
    public static final String METADATA_MODELS = "models";
    public static final String METADATA_ENTITIES = "entities";
	public static final String METADATA_ACTIONS = "actions";
	public static final String METADATA_FUNCTIONS = "functions";

	//ODATA Client objects

	private ODATAConnectionData connectionData;
	/**
	 * Same object the caller passed in; login writes the new session ID into it and logout clears
	 * it.
	 */
	private ODATACredentialData credentialData;
	/**
	 * Set by ODATASingleConnection after construction; tmpFolderCache is the per-company subfolder
	 * of tmpFolder.
	 */
	private File tmpFolder, tmpFolderCache;
    private boolean useCache = true;    
    //Session Management
    private String iSessionID = "";
    /**
     * Server time of the login reply, taken from its Date header; isODATAConnected measures expiry
     * from here.
     */
    private ZonedDateTime lastGMTDateTimeRequest;
    /**
     * Minutes, as sent in the login reply's SessionTimeout.
     */
    private int sessionTimeout; //Minutes

	/**
	 * Created in the constructor; its HTTP client factory and batch format are configured only on
	 * a successful login.
	 */
	private ODataClient odataClient;
	List<Cookie> cookies;
    /**
     * Null until setEdm is called.
     */
    Edm edm;
    
    /**
     * Starts with no session, no timestamp and a zero timeout, so isODATAConnected returns an
     * empty string until login succeeds.
     */
    public ODATASingleClient(ODATAConnectionData connectionData, ODATACredentialData credentialData) {
    	this.connectionData = connectionData;
    	this.credentialData = credentialData;
    	iSessionID = "";
    	this.lastGMTDateTimeRequest = null;
    	this.sessionTimeout = 0;
    	odataClient = ODataClientFactory.getClient();
    }

	/**
	 * Returns the session ID, logging in only when none is held; a held ID is kept without
	 * checking its expiry here, so callers wanting a fresh session go through logout or
	 * isODATAConnected first.
	 */
	public String login() throws ODATASingleConnectorException {
		logger.info("ODATASingleClient Connecting with Session ID: "+ iSessionID) ;		
		logger.info("ODATASingleClient Login Information: ") ;	
		logger.info("      Connection Data: " + this.connectionData.toString()) ;		
		logger.info("      Credential Data: " + this.credentialData.toString()) ;		
    	boolean userConnected = false;
    	// The write lock is taken inside the try, and the finally below releases it on every exit
    	// path.
    	try {
    		//Get Login Lock
   			ConnectionLocker.getInstance().getWriteLock();

   			//Session Validation Opened
    		if (!iSessionID.isEmpty()) {
    			logger.info("ODATASingleClient:  Previously connected with Id:" + iSessionID) ;	
    			userConnected = true;
        		logger.info("JDESingleWSClient - JDEConnectorService:  is connected? = "+userConnected) ;					    			
    			if (userConnected == false) {
        			//Connection expired, reset values:
    				iSessionID = "" ;		
        			logger.info("ODATASingleClient - The connections has been reseted") ;					    				
    			} else {
        			logger.info("ODATASingleClient - Current user is connected") ;					    				    				
    			}
    		}
    		
    		//If The user is connected to the ODATA server, do nothin'
    		if (iSessionID.isEmpty()){
    			logger.info("ODATASingleClient Login to: "+ this.connectionData.getLoginPath()) ;			
    			//Execute Login request
    			iSessionID = "";
    			// A new HttpsClient per login; its context's cookie store collects the cookies the
    			// login reply sets.
    			HttpsClient httpsClient = new HttpsClient();
    			CloseableHttpResponse response = httpsClient.execute(connectionData.getLoginPath(), credentialData.getCredentialAsJson());

    			logger.info("      Status: "+ response.getStatusLine().getStatusCode()) ;		
    			logger.info("      Reason: "+ response.getStatusLine().getReasonPhrase()) ;	
    			// Only status 200 counts as success; any other status raises an exception, which
    			// the catch below wraps again with its own prefix.
    			if (response.getStatusLine().getStatusCode() == 200) {
        			CookieStore cookieStore = httpsClient.getContext().getCookieStore();
        			List<Cookie> cookies = cookieStore.getCookies();

        			HttpEntity responseEntity = response.getEntity();
        			// A 200 reply with no body or an empty body leaves iSessionID empty without an
        			// exception, so login then returns an empty string.
        			if (responseEntity != null) {
        				String responseAsString = EntityUtils.toString(responseEntity);
        				if (!responseAsString.isEmpty()) {
        					ObjectMapper mapper = new ObjectMapper();
        					JsonNode actualObj = mapper.readTree(responseAsString);
        					// Both keys are required; a body such as
        					// {"SessionId":"abc","SessionTimeout":30} gives session abc valid for
        					// 30 minutes.
        					if (actualObj.has("SessionId") && actualObj.has("SessionTimeout")) {
        						iSessionID = actualObj.get("SessionId").textValue();
        						sessionTimeout = actualObj.get("SessionTimeout").intValue();
        		    			logger.info("        Session ID: "+ iSessionID) ;	
        		    			logger.info("        Session TimeOut: "+ sessionTimeout) ;
        		    			//Update Credential Data with new Session ID
        		    			this.credentialData.setSessionID(iSessionID);

        		    			// The cookies collected at login go into the HTTP client factory
        		    			// of the Olingo client, and JSON becomes the batch accept format,
        		    			// before createMetadata runs.
        		    			odataClient.getConfiguration().setHttpClientFactory(new HttpsFactoryClientFactory(cookies)); 
        		    			odataClient.getConfiguration().setDefaultBatchAcceptFormat(ContentType.JSON);   
        		    			
        		    			createMetadata();
        		    			
                        		//Capture Server date in GMT 
                        		if (response.containsHeader("Date")) {
                        			Header lastDate = response.getLastHeader("Date");	
                        			logger.info("        Last Request: " + lastDate.getValue()) ;	                            		
                        			// Without a Date header lastGMTDateTimeRequest keeps its
                        			// previous value; the server time, not the local clock, is the
                        			// base for the timeout check.
                        			lastGMTDateTimeRequest = ZonedDateTime.parse(lastDate.getValue(), DateTimeFormatter.RFC_1123_DATE_TIME);           	
                        		}	                    			
        					} else {
        						throw new ODATASingleConnectorException("ODATASingleClient Invalid Payload: [" + responseAsString +"]", null);    			
        					}
        				}
        			}
    			} else {
    				throw new ODATASingleConnectorException("ODATASingleClient Not logged: [" + response.getStatusLine().getStatusCode()+ "] "+ response.getStatusLine().getReasonPhrase(), null);    			
    			}
    			response.close();
    			httpsClient.close();
    			userConnected = true;
    		}
    	} catch (Exception e) {
			// Every failure, including the ODATASingleConnectorExceptions thrown above, leaves as
			// a new ODATASingleConnectorException with the original as its cause.
			logger.error("      Error login: " + e.getMessage(), e) ;		
    		throw new ODATASingleConnectorException("ODATASingleClient Conexion Error Exception: " + e.getMessage(), e);    			
    	} finally {
    		ConnectionLocker.getInstance().releaseWriteLock();
    	}

    	return iSessionID;
    }

	/**
	 * Disconnect from the ODATA Server and clear the session values
	 */
	public void logout() throws ODATASingleConnectorException {
    	// Only local state is reset: the session ID, timestamp and timeout, plus the session ID in
    	// the shared credential data; no request goes to the server.
    	if (!iSessionID.isEmpty()) {
    		logger.debug("ODATASingleClient:  Disconnecting from ODATA. Id: " + iSessionID) ;	
    		logger.debug("ODATASingleClient:  Disconnected from ODATA") ;	
    		iSessionID = "";
    		lastGMTDateTimeRequest = null;
    		this.sessionTimeout = 0;
			//Update Credential Data with empty Session ID
			this.credentialData.setSessionID("");
    	} else {
    		logger.debug("ODATASingleClient:  Previously disconnected from ODATA. Id:" + iSessionID) ;	
    	}
	}

	/**
	 * Verify if the session is still valid, returning its Id or an empty string
	 */
	public String isODATAConnected() {
    	boolean userConnected = false;
    	// With no session the answer is empty at once; otherwise the session counts as live up to
    	// and including lastGMTDateTimeRequest plus sessionTimeout minutes.
    	if (!iSessionID.isEmpty()) {
			ZonedDateTime currentGMTDateTime = ZonedDateTime.now(ZoneOffset.UTC);
    		ZonedDateTime	nextGMTDateTimeTimeout = lastGMTDateTimeRequest.plusMinutes(sessionTimeout);
    		// Example: last server time 10:00 UTC and timeout 30 give 10:30; at 10:30:00 isAfter
    		// is false and the ID is returned, at 10:30:01 it is true and an empty string comes
    		// back.
    		userConnected = !currentGMTDateTime.isAfter(nextGMTDateTimeTimeout);
    	}
		logger.debug("ODATASingleClient Is Connected to ODATA?:"+userConnected) ;	
		if (userConnected) {
			logger.debug("ODATASingleClient - Connected with Id: " + iSessionID) ;	
		}
		return (userConnected) ? iSessionID : "";		

	}

	/**
	 * List of Operations availables in the Connection
	 * @return
	 * @throws ODATASingleConnectorException
	 */
	public Set<String> getOperationList(ODATASingleConnection.OperationsType operationType) throws ODATASingleConnectorException {
		// Requires a logged-in session and a cache folder set by ODATASingleConnection; the
		// metadata driver reads the lists through this client.
		if(iSessionID.isEmpty() || tmpFolderCache == null)
			throw(new ODATASingleConnectorException("Error getting Operation List"));
		
		// Each of the three OperationsType constants maps to one ODATAMetadataDriver call.
		switch (operationType) {
		case ENTITY:
			return ODATAMetadataDriver.getInstance().getEntityListFromMetadata(this);
		case ACTION:
			return ODATAMetadataDriver.getInstance().getActionListFromMetadata(this);
		case FUNCTION:
			return ODATAMetadataDriver.getInstance().getFunctionListFromMetadata(this);
		default:
			return null;
		}
	}

	/**
	 * List of Input Parameters for a Operation Input parameters
	 * @return
	 */
	public HashMap<String, ParameterTypeSimple> getOperantionInputParameter(String operation, ODATASingleConnection.OperationsType operationType) {
		// Reads from tmpFolder, while getOperationList requires tmpFolderCache; the driver
		// receives this client together with the operation name and type.
		return ODATADriver.getInstance().getEntityInputParameter(this, operation, tmpFolder, operationType);
	}
	
	
	/**
	 * List of Output Parameters for a given Operation
	 * @return
	 */
	public HashMap<String, ParameterTypeSimple> getOperationOutputParameter(String operation, ODATASingleConnection.OperationsType operationType) {
		// Same driver path as the input lookup, again using tmpFolder.
		return ODATADriver.getInstance().getEntityOutputParameter(this, operation, tmpFolder, operationType);
	}
	
	/**
	 * Return a list of values
	 * @param operationType 
	 * @param operationName 
	 * @param navegationName 
	 * @param operationMethod
	 * @return
	 * @throws ODATASingleConnectorException
	 */
	public Map<String,Object> invokeOperation(HashMap<String,Object> inputValues, ODATASingleConnection.OperationsType operationType, String operationName, ODATASingleConnection.OperationsAvailable operationMethod, String navegationName, boolean returnEmptyValue) throws ODATASingleConnectorException{
		// All arguments pass unchanged to ODATADriver, which also receives this client and so its
		// configured Olingo client and session.
		return ODATADriver.getInstance().invokeOperation(this, inputValues, operationType, operationName, operationMethod, navegationName, returnEmptyValue);
	}

	
	/**
	 * Definition of GET operation types
	 *
	 */
	public enum OperationsList {
		/**
		 * Same constants as ODATASingleConnection.OperationsType, which is the type the methods
		 * here take and switch on.
		 */
		ENTITY,
		ACTION,
		FUNCTION
	};
	
	/**
	 * Get Connection Information
	 * @return
	 */
	public ODATAConnectionData getConnectionData() {
		return connectionData;
	}
	
	/**
	 * Get User information
	 * @return
	 */
	public ODATACredentialData getCredentialData() {
		return credentialData;
	}

	/**
	 * @return the odataClient
	 */
	public ODataClient getOdataClient() {
		return odataClient;
	}

	/**
	 * @return the edm
	 */
	public Edm getEdm() {
		return edm;
	}

	/**
	 * @param edm the edm to set
	 */
	public void setEdm(Edm edm) {
		this.edm = edm;
	}

	/**
	 * @return the tmpFolder
	 */
	public File getTmpFolder() {
		return tmpFolder;
	}

	/**
	 * @param tmpFolder the tmpFolder to set
	 */
	public void setTmpFolder(File tmpFolder) {
		this.tmpFolder = tmpFolder;
	}

	/**
	 * @return the tmpFolderCache
	 */
	public File getTmpFolderCache() {
		return tmpFolderCache;
	}

	/**
	 * @param tmpFolderCache the tmpFolderCache to set
	 */
	public void setTmpFolderCache(File tmpFolderCache) {
		this.tmpFolderCache = tmpFolderCache;
	}
	
	/**
	 * Empty body; ODATASingleConnection calls it at the end of its constructor.
	 */
	public void bootstrap() throws ODATASingleConnectorException {
	}
	
    /**
     * Extract the metada to a temporary folder
     * @throws ODATASingleConnectorException
     */
	public void createMetadata() throws ODATASingleConnectorException {
		// Called from login after the Olingo client is configured; useCache starts true and no
		// method here changes it.
		ODATADriver.getInstance().createMetadata(this, useCache);
	}
	
	/**
	 * Use of cached metadata
	 * @throws ODATASingleConnectorException
	 */
	public void loadMetadata() throws ODATASingleConnectorException {
		// ODATASingleConnection routes both its createMetadata and loadMetadata here.
		ODATADriver.getInstance().loadMetadata(this, useCache);
	}
	
	/**
	 * @return the useCache
	 */
	public boolean isUseCache() {
		return useCache;
	}

}
