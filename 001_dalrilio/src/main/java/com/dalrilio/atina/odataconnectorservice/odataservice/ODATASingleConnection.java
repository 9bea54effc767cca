/*
 * Connects one user and company to an OData server through a single ODATASingleClient, as an
 * implementation of the pool's ODATAConnectionInterface. The constructor resolves the system temp
 * directory and creates a per-company cache folder under it. It then builds the client through
 * ODATASingleClientFactory, gives it both folders and calls its bootstrap; any failure here ends
 * construction with an ODATASingleConnectorException. After that each interface method delegates
 * to the client, so session state, locking and metadata handling live there. The two enums give
 * the operation kinds and OData methods that the client and driver work with.
 */
package com.dalrilio.atina.odataconnectorservice.odataservice;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAConnectionInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connect to the ODATA Server and manage the User Connection Session
 */
public class ODATASingleConnection implements ODATAConnectionInterface {
	
	private static final Logger logger = LoggerFactory.getLogger(ODATASingleConnection.class);

    /**
     * Same values as the constants in ODATASingleClient.
     */
    public static final String METADATA_MODELS = "models";
    public static final String METADATA_ENTITIES = "entities";
	public static final String METADATA_ACTIONS = "actions";
	public static final String METADATA_FUNCTIONS = "functions";

	/**
	 * Assigned only in the constructor; all session state lives in it.
	 */
	private ODATASingleClient client;
	/**
	 * tmpCacheForCompany is tmpFolder joined with the credential's company name.
	 */
	private File tmpFolder, tmpCacheForCompany;
	
	
	/**
	 * Prepare the temporary folders and create the ODATA client
	 */
	public ODATASingleConnection(ODATAConnectionData connectionData, ODATACredentialData credentialData) throws ODATASingleConnectorException{
		// Any failure here, including the exception from the folder check, is caught and wrapped
		// again with the same message.
		try {
			logger.info("ODATA ATINA  ODATASingleConnection - for User [" + credentialData.getUser() + "/" + credentialData.getCompany() +"]");

            //Temporal Folder
            this.tmpFolder = new File(FileUtils.getTempDirectory().getAbsolutePath());
            // The company name becomes the folder name, checked and created by
            // defineTmpFolderCache.
            this.tmpCacheForCompany = defineTmpFolderCache(tmpFolder, credentialData.getCompany());
		} catch (Exception e) {
			logger.error("ATINA - ODATASingleConnection - Error showing Classpath:" + e.getMessage());
			throw new ODATASingleConnectorException(e.getMessage(), e);
		}

    	logger.info("ODATA ATINA  ODATASingleConnection - Creating ODATA Client Connector with following values:") ;			
    	logger.info("     User: " + credentialData.getUser() ) ;
    	logger.info("     Company: " + credentialData.getCompany()) ;
		try  {
			// The factory only calls the client constructor, which sends no request; login happens
			// later through connect.
			this.client = new ODATASingleClientFactory().createInstance(connectionData, credentialData);
	    	logger.info("ODATA ATINA  ODATASingleConnection - ODATA Client Connector is done.");			
		} catch (Exception e) {
			logger.error("ATINA - ODATASingleConnection - startupJDEConfiguration() - Error Creating Client ..." + e.getMessage(), e);			
			throw new ODATASingleConnectorException( "Error loading jdeinterop.ini file:"+e.getMessage(), e) ;
		}     
		//Set local folders in the new client
		this.client.setTmpFolder(tmpFolder);
		// Both folders must be set before getOperationList, which throws when the cache folder is
		// null.
		this.client.setTmpFolderCache(tmpCacheForCompany);
		
		//Connection bootstrap
		this.client.bootstrap();
	}

	/**
	 * Returns the client's session ID; an ID already held is reused without an expiry check.
	 */
	@Override
	public String connect() throws ODATASingleConnectorException {
		return this.client.login();
	}

	/**
	 * Clears the client's local session state only.
	 */
	@Override
	public void disconnect() {
		this.client.logout();
	}

	/**
	 * Returns the session ID while it is within its timeout, otherwise an empty string.
	 */
	@Override
	public String isODATAConnected() {
		return this.client.isODATAConnected();
	}

	/**
	 * Goes to the client's loadMetadata, the same call that loadMetadata below makes.
	 */
	@Override
	public void createMetadata() throws ODATASingleConnectorException {
		this.client.loadMetadata();
	}

	@Override
	public void loadMetadata(){
		this.client.loadMetadata();
	}
	
	
	/**
	 * Throws when the client has no session or no cache folder.
	 */
	@Override
	public Set<String> getOperationList(OperationsType operationType) throws ODATASingleConnectorException {
		return this.client.getOperationList(operationType);
	}

	@Override
	public HashMap<String, ParameterTypeSimple> getOperantionInputParameter(String operation, OperationsType operationType) {
		return this.client.getOperantionInputParameter(operation, operationType);
	}

	@Override
	public HashMap<String, ParameterTypeSimple> getOperationOutputParameter(String operation, OperationsType operationType) {
		return this.client.getOperationOutputParameter(operation, operationType);
	}
	
	/**
	 * Logs, then passes every argument unchanged to the client.
	 */
	@Override
	public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues, OperationsType operationType, String operationName, OperationsAvailable operationMethod, String navegationName, boolean returnEmptyValue)
			throws ODATASingleConnectorException {
		logger.info("ODATA ATINA  Calling Action") ;			
		return this.client.invokeOperation(inputValues, operationType, operationName, operationMethod, navegationName, returnEmptyValue);
	}

	
	/**
	 * Capacidades de operación soportadas en el connector.
	 *
	 */
	public enum OperationsType {
		/**
		 * Picks which metadata list getOperationList returns and which kind of operation the
		 * parameter lookups and invocations address.
		 */
		ENTITY,
		ACTION,
		FUNCTION
	};
	
	/**
	 * Operaciones ODATA disponibles
	 *
	 */
	public enum OperationsAvailable {
		/**
		 * Passed unchanged through the client to the driver's invokeOperation to choose the OData
		 * method.
		 */
		GET,
		GET_ENTRIES,
		CREATE,
		UPDATE,
		DELETE,
		COUNT,
		ACTION,
		FUNCTION
	};

    /**
     * Set Image Cache directories with correct values
     * @param tmpFolder
     * @return
     * @throws ODATASingleConnectorException
     */
    private File defineTmpFolderCache(File tmpFolder, String environment) throws ODATASingleConnectorException {
    	File companyFolder = null;
    	logger.info("---------------------------------------------------------------------------");
    	logger.info("ODATA ATINA  - ODATASingleConnection - Temporal Ditectory: " + tmpFolder);
    	logger.info("                                            Company: " + environment);
	    try {
	    	String cacheFolderWithEnvironment = "";
	    	// Plain string joining: temp folder /tmp and company ACME give /tmp/ACME; a null
	    	// company makes concat throw NullPointerException, which the catch below turns into
	    	// the Null Pointer message.
	    	cacheFolderWithEnvironment = tmpFolder.getAbsolutePath().concat(File.separator).concat(environment);
	    	logger.info("                                        Temporal Folder: "+cacheFolderWithEnvironment);
			companyFolder = new File(cacheFolderWithEnvironment);
			// Canonical paths resolve .. and links, so a company such as ../etc becomes /etc,
			// which does not start with /tmp and is rejected; Path.startsWith compares whole name
			// elements, so /tmpX also fails.
			if (!companyFolder.getCanonicalFile().toPath().startsWith(tmpFolder.getCanonicalFile().toPath())) {
				logger.error("ATINA - JDEClient - Company folder outside Temporal Directory: " + cacheFolderWithEnvironment);
				throw new ODATASingleConnectorException("Folder Specs Image Cache Error: Invalid Company folder");
			}
		    // An existing directory is reused; otherwise forceMkdir creates it with any missing
		    // parents, and throws IOException if a plain file already has that name.
		    if (companyFolder.exists() && companyFolder.isDirectory()) {
		    	logger.info("ODATA ATINA  JDEClient - Image Folder Cache with Environment has been verified: "+ cacheFolderWithEnvironment);				    			
		    	logger.info("                      Temporal Folder has been verified: "+ cacheFolderWithEnvironment);				    			
		    } else {
		    	//Folder does not exist, creating it
		    	FileUtils.forceMkdir(companyFolder);
		    	logger.info("          Temporal Folder has been verified and created: "+ cacheFolderWithEnvironment);				    				    			
		    }
		} catch (NullPointerException e) {
			logger.error("ATINA - JDEClient -  Folder Specs Image Cache Error..." + e.getMessage(), e);			
			throw new ODATASingleConnectorException("Folder Specs Image Cache Error: Null Pointer Exception", e);    			
		} catch (IOException e) {
			logger.error("ATINA - JDEClient - Error Generating Cache Folder..." + e.getMessage(), e);			
			throw new ODATASingleConnectorException("Folder Specs Image Cache Error: Cannot create Folder Cache", e);    			
		}	
		// Returns the folder built from the joined path, not its canonical form.
		return companyFolder;
    }
    
}
