/*
 * Reads the Olingo Edm of an OData service and writes JSON descriptions into the client's cache
 * folder: lists of operation names, the enum types, the data models and the operation descriptors
 * for entity sets, actions and functions. createMetadata drives the run: it stores the Edm in a
 * field that every private builder reads, runs the builders in a fixed order, validates the result
 * and, with the cache on, splits it into one file per model or operation. Operations name their
 * models through strings, mostly of the form KIND_Name plus a suffix, so the naming in
 * createModels and in the operation builders must stay in step.
 */
package com.dalrilio.atina.metadata.metadata.driver;

import com.dalrilio.atina.odataconnector.internal.model.metadata.EnumMember;
import com.dalrilio.atina.odataconnector.internal.model.metadata.EnumType;
import com.dalrilio.atina.odataconnector.internal.model.metadata.EnumTypes;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ModelType;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Models;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Operation;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Operations;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Parameter;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeObject;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Parameters;
import com.dalrilio.atina.odataconnectorservice.ODATAConnectorService;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmComplexType;
import org.apache.olingo.commons.api.edm.EdmElement;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmEnumType;
import org.apache.olingo.commons.api.edm.EdmFunction;
import org.apache.olingo.commons.api.edm.EdmMember;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.EdmParameter;
import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;
import org.apache.olingo.commons.api.edm.EdmProperty;
import org.apache.olingo.commons.api.edm.EdmReturnType;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.edm.EdmType;
import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.commons.api.edm.constants.EdmTypeKind;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class MetadataODATABuilder.
 *
 */
public class MetadataODATABuilder {
	
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(ODATAConnectorService.class);

	/** The Constant METADATA. */
	private static final String METADATA = "metadata.json";
	
	/** The Constant ODATA_ENTITIES. */
	private static final String ODATA_ENTITIES = "odata_entities.json";

	/** The Constant ODATA_ACTIONS. */
	private static final String ODATA_ACTIONS = "odata_actions.json";
	
	/** The Constant ODATA_FUNCTIONS. */
	private static final String ODATA_FUNCTIONS = "odata_functions.json";
	
	/** The Constant ENTITY_JSON_OPERATION. */
	private static final String ENTITY_JSON_OPERATION = "odata_entities_operations.json";

	/** The Constant ACTION_JSON_OPERATION. */
	private static final String ACTION_JSON_OPERATION = "odata_actions_operations.json";
	
	/** The Constant FUNCTION_JSON_OPERATION. */
	private static final String FUNCTION_JSON_OPERATION = "odata_funcitons_operations.json";
	
	/** The Constant ODATA_MODELS. */
	private static final String ODATA_MODELS = "odata_model.json";

	/** The Constant ODATA_ENUM. */
	private static final String ODATA_ENUM = "odata_enum.json";
	
	/** The Constant ODATA_PROPERTIES_MODEL. */
	private static final String ODATA_PROPERTIES_MODEL = "odataProperties";
	
	/** The Constant ODATA_PROPERTIES. */
	private static final String ODATA_PROPERTIES = "properties";
	
	/** The Constant ODATA_PROPERTIES_MODEL_FILTER. */
	private static final String ODATA_PROPERTIES_MODEL_FILTER = "filter";
	
	/** The Constant ODATA_PROPERTIES_MODEL_FIELDS. */
	private static final String ODATA_PROPERTIES_MODEL_FIELDS = "fields";
	
	/** The Constant ODATA_PROPERTIES_MODEL_ORDERBY. */
	private static final String ODATA_PROPERTIES_MODEL_ORDERBY = "orderBy";
	
	/** The Constant ODATA_PROPERTIES_MODEL_TOP. */
	private static final String ODATA_PROPERTIES_MODEL_TOP = "top";
	
	/** The Constant ODATA_PROPERTIES_MODEL_SKIP. */
	private static final String ODATA_PROPERTIES_MODEL_SKIP = "skip";
	
	/** The Constant ODATA_STATUS_MODEL. */
	private static final String ODATA_STATUS_MODEL = "odataStatus";
	
	/** The Constant ODATA_STATUS_RETURN_MODEL. */
	private static final String ODATA_STATUS_RETURN_MODEL = "odataStatus-Return";

	/** The Constant ODATA_STATUS. */
	private static final String ODATA_STATUS = "status";
	
	/** The Constant ODATA_STATUS_MODEL_REASONPHRASE. */
	private static final String ODATA_STATUS_MODEL_REASONPHRASE = "reasonPhrase";
	
	/** The Constant ODATA_STATUS_MODEL_STATUS_CODE. */
	private static final String ODATA_STATUS_MODEL_STATUS_CODE = "statusCode";
	
	/** The Constant ODATA_STATUS_MODEL_MESSAGE. */
	private static final String ODATA_STATUS_MODEL_MESSAGE = "message";
	
	/** The Constant ODATA_KEY_VALUES. */
	private static final String ODATA_KEY_VALUES = "keyValues";
	
	/** The Constant ODATA_VALUES. */
	private static final String ODATA_VALUES = "values";
	
	/** The Constant ODATA_VALUE. */
	private static final String ODATA_VALUE = "value";
	

	/** The Constant ODATA_MODEL_KEY suffix. */
	private static final String ODATA_MODEL_KEY = "-key";
	
	/** The Constant ODATA_MODEL_NAV_RETURN suffix. */
	private static final String ODATA_MODEL_NAV_RETURN = "-nav-return";
	private static final String ODATA_MODEL_NAM_RETURN_DETAIL = "-nav-return-detail";
	
	/** The Constant ODATA_MODEL_GET_ENTRIES_RETURN suffix. */
	private static final String ODATA_MODEL_GET_ENTRIES_RETURN = "-get-entries-return";
	private static final String ODATA_MODEL_GET_ENTRIES_RETURN_DETAIL = "-get-entries-return-detail";

	/** The Constant ODATA_MODEL_CREATE_RETURN suffix. */
	private static final String ODATA_MODEL_CREATE_RETURN = "-create-return";
	private static final String ODATA_MODEL_CREATE_RETURN_DETAIL = "-create-return-detail";


	/** The Constant ODATA_MODEL_ACTION_BOUND_PREFIX. */
	private static final String ODATA_MODEL_ACTION_BOUND_PREFIX = "ACTION_";

	/**
	 * Suffix of the root return model of a bound action. createModels names that model with the
	 * Edm kind ACTION, and createActionOperations rebuilds the same string from
	 * ODATA_MODEL_ACTION_BOUND_PREFIX, so both must keep yielding a name such as
	 * ACTION_Approve-ac-return.
	 */
	private static final String ODATA_MODEL_ACTION_BOUND_RETURN = "-ac-return";
	private static final String ODATA_MODEL_ACTION_BOUND_RETURN_DETAIL = "-ac-return-detail";

	/** The Constant ODATA_MODEL_GET_RETURN suffix. */
	private static final String ODATA_MODEL_GET_RETURN = "-get-return";
	
	/** The Constant ODATA_MODEL_COUNT model name. */
	private static final String ODATA_MODEL_COUNT = "odataCount";
	
	/** The Constant ODATA_MODEL_COUNTED model name. */
	private static final String ODATA_MODEL_COUNTED = "odataCounted";
	
	/** The Constant ODATA_RETURN_CONTEXT. */
	private static final String ODATA_RETURN_CONTEXT = "@odata.context";
	
	/** The Constant ODATA_RETURN_NEXT. */
	private static final String ODATA_RETURN_NEXT = "@odata.nextLink";
	
	
	
	/** The Constant MODEL_INPUT_SUFIX. */
	private static final String MODEL_INPUT_SUFIX = "_input";

	/**
	 * Suffix of the root return model of an unbound action or function. It has a values field,
	 * pointing either at the returned complex or entity model or at the _output_detail model, plus
	 * the odataStatus field.
	 */
	private static final String MODEL_RETURN_ROOT_SUFIX = "_output";

	
	private static final String MODEL_RETURN_DETAIL_SUFIX = "_output_detail";

	/** The primitive types. */
	private String[] primitiveTypes = {
										"java.lang.Boolean",
										"java.lang.String",
										"java.util.UUID",
										"java.math.BigInteger",
										"java.util.Short",
										"java.util.Byte",
										"java.math.BigDecimal",
										"java.lang.Double",
										"java.lang.Float",
										"java.time.ZonedDateTime",
										"java.time.LocalDate",
										"java.time.LocalTime",
										"java.lang.Byte[]",
										"java.lang.Integer",
										ODATA_STATUS_MODEL,
										ODATA_RETURN_NEXT,
										ODATA_MODEL_COUNT,
										ODATA_RETURN_CONTEXT,
										ODATA_MODEL_COUNTED,
										ODATA_STATUS_RETURN_MODEL,
										ODATA_PROPERTIES_MODEL
										};

	/**
	 * The Enum OperationsAvailable.
	 */
	public enum OperationsAvailable {GET , GET_ENTRIES, CREATE, UPDATE, DELETE, COUNT};

	/**
	 * The Enum OperationsToCreate.
	 */
	public enum OperationsToCreate {GET , GET_ENTRIES, CREATE, UPDATE, DELETE, COUNT};

	/** The edm. */
	private Edm edm = null;
	
	/** The entities FQN. */
	private HashMap<FullQualifiedName, ArrayList<String>> entitiesFQN = new HashMap<FullQualifiedName, ArrayList<String>>();	

	/**
	 * Instantiates a new metadata ODATA builder.
	 */
	private MetadataODATABuilder(){}
	
    /**
     * Gets the single instance of MetadataODATABuilder.
     *
     * @return single instance of MetadataODATABuilder
     */
    public static  MetadataODATABuilder getInstance() {  
        // Returns the instance held by the nested holder class. The JVM initialises that class
        // once, on the first call, so every caller shares one builder together with its edm and
        // entitiesFQN fields.
        return MetadataODATABuilderHolder.INSTANCE;  
    }  
      
    /**
     * The Class MetadataODATABuilderHolder.
     */
    private static class MetadataODATABuilderHolder{  
        
        /** The Constant INSTANCE. */
        private static final MetadataODATABuilder INSTANCE = new MetadataODATABuilder();  
    } 
	
	/**
	 * Creates the metadata.
	 *
	 * @param serviceClient the service client
	 * @param useCache the use cache
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void createMetadata(final ODATASingleClient serviceClient, final boolean useCache) throws IOException {
		
		// Every private builder below reads this field, so it must be set before any of them runs.
		// A later call on the singleton replaces it, and the entity sets of an earlier call are
		// dropped.
		edm = serviceClient.getEdm();
		// Without this clear, createEntityOperationList would append entity-set names to the lists
		// left from the previous run. createActionOperations would then emit bound-action
		// operations for sets that may not exist in the current service.
		entitiesFQN.clear();

		// CREAZIONE LISTE TMP
		File entityOperationListFile = new File(serviceClient.getTmpFolderCache() + File.separator + ODATA_ENTITIES);
		// The action and function list files hold only unbound names; bound actions are listed in
		// the entity list instead.
		File actionOperationListFile = new File(serviceClient.getTmpFolderCache() + File.separator + ODATA_ACTIONS);
		File functionOperationListFile = new File(serviceClient.getTmpFolderCache() + File.separator + ODATA_FUNCTIONS);
		File modelsFile = new File(serviceClient.getTmpFolderCache() + File.separator + ODATA_MODELS);
		File enumListFile = new File(serviceClient.getTmpFolderCache() + File.separator + ODATA_ENUM);
		File operationsFile = new File(serviceClient.getTmpFolderCache() + File.separator + ENTITY_JSON_OPERATION);
		File actionsFile = new File(serviceClient.getTmpFolderCache() + File.separator + ACTION_JSON_OPERATION);
		File functionsFile = new File(serviceClient.getTmpFolderCache() + File.separator + FUNCTION_JSON_OPERATION);

		// These four subfolders receive one JSON file per model or operation when the cache is on.
		// persistModels and persistOperations write into them without creating them, so they must
		// exist first.
		File metadataModels = new File(serviceClient.getTmpFolderCache() + File.separator + "models");
		File metadataEnt = new File(serviceClient.getTmpFolderCache() + File.separator + "entities");
		File metadataAct = new File(serviceClient.getTmpFolderCache() + File.separator + "actions");
		File metadataFun = new File(serviceClient.getTmpFolderCache() + File.separator + "functions");
		
		
		// Deleting the folders and then recreating them empties them, so files for models or
		// operations that have left the service's metadata do not survive into this run.
		// forceMkdir also creates a cache folder that is missing.
		FileUtils.deleteDirectory(metadataModels);
		FileUtils.deleteDirectory(metadataEnt);
		FileUtils.deleteDirectory(metadataAct);
		FileUtils.deleteDirectory(metadataFun);
		
		FileUtils.forceMkdir(metadataModels);
		FileUtils.forceMkdir(metadataEnt);
		FileUtils.forceMkdir(metadataAct);
		FileUtils.forceMkdir(metadataFun);
		
		// deleteQuietly ignores files that do not exist, so the first run on an empty cache folder
		// gets past this point.
		FileUtils.deleteQuietly(entityOperationListFile);
		FileUtils.deleteQuietly(actionOperationListFile);
		FileUtils.deleteQuietly(functionOperationListFile);
		FileUtils.deleteQuietly(modelsFile);
		FileUtils.deleteQuietly(enumListFile);
		FileUtils.deleteQuietly(operationsFile);
		FileUtils.deleteQuietly(actionsFile);
		FileUtils.deleteQuietly(functionsFile);
		
		// createEntityOperationList must run before createActionOperations. It is the only place
		// that fills entitiesFQN, and the action builder reads that map to attach bound actions to
		// entity sets.
		createEntityOperationList(entityOperationListFile);

		createActionOperationList(actionOperationListFile);

		createFunctionOperationList(functionOperationListFile);

		// Enums come first because createModels turns each enum type into a model, which lets
		// enum-typed fields resolve during validation.
		EnumTypes enumTypes = createEnum(enumListFile);

		Models models = createModels(modelsFile, enumTypes);
				
		// The entity operations are built before the actions because createActionOperations adds
		// the bound-action operations to this object, not to its own result.
		Operations entityOperation = createEntityOperations(operationsFile);
		
		Operations actionOperation = createActionOperations(actionsFile, entityOperation);
		
		Operations functionOperations = createFunctionsOperations(functionsFile);

		// The entity operations are written here rather than inside their builder, so the file
		// also holds the bound-action operations appended above. With FAIL_ON_EMPTY_BEANS off, a
		// value with no serialisable properties is written as an empty object instead of raising
		// an exception.
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationsFile, entityOperation);
		logger.info("MetadataODATABuilder - Operations saved on " + operationsFile.getAbsoluteFile());

		// VALIDAZIONE
		validateModels(models);
		validateOperations(entityOperation, models);
		validateOperations(actionOperation, models);
		validateOperations(functionOperations, models);

		// With the cache on, models and operations are also written one per file into the
		// subfolders. Without it, only the aggregated files remain.
		if(useCache) {
			persistModels(serviceClient, models);
			
			persistOperations(serviceClient, entityOperation, "entities");
			persistOperations(serviceClient, actionOperation, "actions");
			persistOperations(serviceClient, functionOperations, "functions");

			// Once the aggregates have been split, the aggregated operations and models files are
			// removed. The name lists and the enum file stay.
			FileUtils.deleteQuietly(operationsFile);
			FileUtils.deleteQuietly(actionsFile);
			FileUtils.deleteQuietly(functionsFile);
			FileUtils.deleteQuietly(modelsFile);
		}
		
		// Written last, this file holds only the moment the run ended, in the JVM's default zone,
		// with the pattern day-month-year hour:minute:second. Every earlier failure throws, so a
		// failed run leaves the previous file in place.
		File metadata = new File(serviceClient.getTmpFolderCache() + File.separator + METADATA);
		ZonedDateTime dateTime = ZonedDateTime.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
		FileUtils.writeStringToFile(metadata, dateTime.format(formatter), "UTF-8");
	}

	
	/**
	 * Persist operations.
	 *
	 * @param serviceClient the service client
	 * @param operations the operations
	 * @param folder the folder
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void persistOperations(ODATASingleClient serviceClient, Operations operations, String folder) throws IOException {
		// Writes each operation to <cache>/<folder>/<operationClass>.json, so the class name
		// becomes the file name, e.g. "People - GET-ENTRIES.json". The folder must already exist.
		// Two operations with the same class name end up in the same file, and the later write
		// wins.
		logger.info("Persisting Operations - ******************************************************************");
		List<String> typeToAvoid = Arrays.asList(primitiveTypes);
		boolean error = false;
		// The loop goes through the operation map's values; the file name comes from each
		// operation's own class name, not from its map key.
		for (Operation operation : operations.getOperations().values()) {
			
			ObjectMapper mapper = new ObjectMapper();
			mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
			mapper.writeValue(new File (serviceClient.getTmpFolderCache() + File.separator + folder + File.separator + operation.getOperationClass() + ".json"), operation);
			logger.info("MetadataODATABuilder - Operation saved " + serviceClient.getTmpFolderCache() + File.separator + folder + File.separator + operation.getOperationClass()+ ".json");
		}
	}
	
	/**
	 * Persist models.
	 *
	 * @param serviceClient the service client
	 * @param models the models
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void persistModels(ODATASingleClient serviceClient, Models models) throws IOException {
		// Writes each model into the models subfolder, named after its map key. validateModels has
		// already required the key to equal the model's own name, so the file name matches the
		// modelName stored inside it.
		logger.info("Persisting Models - ******************************************************************");
		for(Entry<String, Model> model : models.getModels().entrySet()) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
			mapper.writeValue(new File (serviceClient.getTmpFolderCache() + File.separator + "models" + File.separator + model.getKey() + ".json"), model.getValue());
			logger.info("MetadataODATABuilder - Model saved " + serviceClient.getTmpFolderCache() + File.separator + "models" + File.separator + model.getKey() + ".json");
		}
	}
	
	/**
	 * Validate operations.
	 *
	 * @param entityOperation the entity operation
	 * @param models the models
	 */
	public void validateOperations(Operations entityOperation, Models models) {
		// Checks that each operation's return type and parameter types name either an entry of
		// primitiveTypes or a model that was built. Only a bad prefix on the return type makes the
		// method throw; missing models are logged and the run goes on.
		logger.info("Validate Operations - ******************************************************************");
		List<String> typeToAvoid = Arrays.asList(primitiveTypes);
		boolean error = false;
		for (Operation operation : entityOperation.getOperations().values()) {
			String returnType = operation.getOperationReturnType();
			// An operation whose return type is in primitiveTypes is skipped whole, parameters
			// included. UPDATE and DELETE, which return odataStatus-Return, and COUNT, which
			// returns odataCount, are skipped this way.
			if (!typeToAvoid.contains(returnType)) {
				// The prefix must be one of the kind names used when models are named: ENTITY_,
				// ACTION_, COMPLEX_, FUNCTION_ or ENUM_. For example ENTITY_Person-get-return
				// passes, while a bare entity name would set the error flag.
				if (!(returnType.startsWith(EdmTypeKind.ENTITY.name() + "_") || returnType.startsWith(ODATA_MODEL_ACTION_BOUND_PREFIX) || returnType.startsWith(EdmTypeKind.COMPLEX.name() + "_") || returnType.startsWith(EdmTypeKind.FUNCTION.name() + "_") || returnType.startsWith(EdmTypeKind.ENUM.name() + "_"))) {
					error = true;
					logger.info("    Operation " + operation.getOperationClass() + " has invalid starting Return Type Name");
				} else if (!models.getModels().keySet().contains(returnType)) {
					logger.info("    Operation " + operation.getOperationClass() + " Return Value " + returnType + " has invalid type");
				}

				// A parameter type passes when it is in primitiveTypes or is a model key, e.g.
				// ENTITY_Person-key for GET. A failure here is only logged.
				for (Parameter param : operation.getParameters().getParameters().values()) {
					if ((!typeToAvoid.contains(param.getParameterType())) && (!models.getModels().keySet().contains(param.getParameterType()))) {
						logger.info("    Operation " + operation.getOperationClass() + " parameter " + param.getParameterName() + " has invalid type: " + param.getParameterType());
					}
				}
			}
		}
		// Throwing after the loop, instead of at the first error, puts every offending operation
		// in the log.
		if (error) {
			throw new RuntimeException("Invalid Operation");
		}
	}
	
	/**
	 * Validate models.
	 *
	 * @param models the models
	 */
	public void validateModels(Models models) {
		// Checks each model against three rules. Its map key must equal its modelName. Its name
		// must start with a known kind prefix unless it is one of the fixed names in
		// primitiveTypes. Each field type must be a primitive name or another model. Only the
		// first two rules can make the method throw.
		logger.info("Validate Models - ******************************************************************");
		List<String> typeToAvoid = Arrays.asList(primitiveTypes);
		boolean error = false;
		for (Entry<String, Model> model : models.getModels().entrySet()) {
			String key = model.getKey();
			Model value = model.getValue();

			// The key serves as the file name in persistModels and as the target of other models'
			// field types, so it must equal the name stored inside the model.
			if (!key.equals(value.getModelName())) {
				logger.info("    Model " + key + " has invalid name");
				error = true;
			}

			// Fixed models such as odataStatus, odataProperties and odataCount carry no kind
			// prefix. They skip this check because they are listed in primitiveTypes.
			if (!typeToAvoid.contains(key)) {
				if (!(key.startsWith(EdmTypeKind.ENTITY.name() + "_") || key.startsWith(ODATA_MODEL_ACTION_BOUND_PREFIX) || key.startsWith(EdmTypeKind.COMPLEX.name() + "_") || key.startsWith(EdmTypeKind.FUNCTION.name() + "_") || key.startsWith(EdmTypeKind.ENUM.name() + "_"))) {
					error = true;
					logger.info("    Model " + key + " has invalid starting name");
				}
			}
			// Field types resolve against the same map that is being checked. For example, an enum
			// field typed ENUM_Color finds the model that createModels built from that enum.
			// Unresolved types are logged but do not set the error flag.
			for (Entry<String, ModelType> parameter : value.getParametersType().entrySet()) {
				ModelType parameterValue = parameter.getValue();

				if ((!typeToAvoid.contains(parameterValue.getParameterType())) && (!models.getModels().keySet().contains(parameterValue.getParameterType()))) {
					logger.info("    Model " + key + " parameter " + parameterValue.getParameterName() + " has invalid type: " + parameterValue.getParameterType());
				}
			}
		}
		if (error) {
			throw new RuntimeException("Invalid Models");
		}
	}

	/**
	 * Crea dinamicamente il modello per l'operazione di GET di cui il metodo e' stato chiamato. In ingresso al metodo si attende il nome dell'operazione e un APP1_key
	 *
	 * @param serviceClient che deve essere utilizzata
	 * @param operation per la quale si vuole il modello
	 * @param inputModel che e' l'input per l'operazione
	 * @return the model
	 */
	public Model createDynamicGetModel(final ODATASingleClient serviceClient, String operation, String inputModel) {
		// Builds the input model for a GET call at run time: one keyValues field at sequence 0,
		// typed with the key model name the caller passes, e.g. ENTITY_Person-key. The name uses
		// the upper-case _INPUT, not MODEL_INPUT_SUFIX. The model is only returned and is never
		// added to a Models set.
		Model modelGetBase = new Model();
		modelGetBase.setModelName(operation + "_INPUT");
		modelGetBase.setModelPackage("");
		modelGetBase.addTipoDelModelo(new ModelType(inputModel, ODATA_KEY_VALUES, 0, false, false));
		return modelGetBase;
	}
	

	/**
	 * Builds the GET-ENTRIES input: a single properties field of type odataProperties. That type
	 * is the model built at the end of createModels, with filter, fields, orderBy, top and skip.
	 */
	public Model createDynamicGetEntriesModel(final ODATASingleClient serviceClient, String operation) {
		Model modelGetBase = new Model();
		modelGetBase.setModelName(operation + "_INPUT");
		modelGetBase.setModelPackage("");
		modelGetBase.addTipoDelModelo(new ModelType(ODATA_PROPERTIES_MODEL, ODATA_PROPERTIES, 0, false, false));
		return modelGetBase;
	}

	/**
	 * Crea dinamicamente il modello per l'operazione di create di cui il metodo e' stato chiamato. In ingresso al metodo si attende il nome dell'operazione e un APP1_values
	 *
	 * @param serviceClient che deve essere utilizzata
	 * @param operation per la quale si vuole il modello
	 * @param inputModel che e' l'input per l'operazione
	 * @return the model
	 */
	public Model createDynamicCreateModel(final ODATASingleClient serviceClient, String operation, String inputModel) {
		// Builds the CREATE input: a single values field at sequence 0, typed with the entity
		// model name passed in, e.g. ENTITY_Person.
		Model modelGetBase = new Model();
		modelGetBase.setModelName(operation + "_INPUT");
		modelGetBase.setModelPackage("");
		modelGetBase.addTipoDelModelo(new ModelType(inputModel, ODATA_VALUES, 0, false, false));
		return modelGetBase;
	}

	/**
	 * Crea dinamicamente il modello per l'operazione di update di cui il metodo e' stato chiamato. In ingresso al metodo si attende il nome dell'operazione e un APP1_values.
	 *
	 * @param serviceClient che deve essere utilizzata
	 * @param operation per la quale si vuole il modello
	 * @param inputKeyModel Il modello di tipo chiave che deve essere utilizzato per identificare l'entita'
	 * @param inputModel che e' l'input per l'operazione
	 * @return the model
	 */
	public Model createDynamicUpdateModel(final ODATASingleClient serviceClient, String operation, String inputKeyModel, String inputModel) {
		// Builds the UPDATE input: keyValues at sequence 0 and values at 1, the same order as the
		// two parameters createOperation gives the UPDATE operation.
		Model modelGetBase = new Model();
		modelGetBase.setModelName(operation + "_INPUT");
		modelGetBase.setModelPackage("");
		modelGetBase.addTipoDelModelo(new ModelType(inputKeyModel, ODATA_KEY_VALUES, 0, false, false));
		modelGetBase.addTipoDelModelo(new ModelType(inputModel, ODATA_VALUES, 1, false, false));
		return modelGetBase;
	}
	

	/**
	 * Adds the context and next link parameters after the last sub parameter of the values object.
	 *
	 * @param model the return value model
	 */
	public void addParametersToGetReturnValueModel(HashMap<String, ParameterTypeSimple> model) {
		// The map must hold a values entry that is a ParameterTypeObject. If the entry is missing,
		// the call to getSubParameters fails with a NullPointerException; if it has another type,
		// this cast throws a ClassCastException.
		ParameterTypeObject obj = (ParameterTypeObject) model.get(ODATA_VALUES);
		
		HashMap<String, ParameterTypeSimple> sub = obj.getSubParameters();
		
		// The two new entries go after the highest existing sequence. With sub-parameters at 0, 1
		// and 2, lastSequence ends at 2, so the context gets 3 and the next link gets 4. With no
		// sub-parameters, the context gets 1 and the next link 2.
		int lastSequence = 0; 
		
		for (Entry<String, ParameterTypeSimple> entry : sub.entrySet()) {
			ParameterTypeSimple param = entry.getValue();
			if(param.getParameterSequence() > lastSequence) {
				lastSequence = param.getParameterSequence();
			}
		}
		lastSequence++;
		
		//Add Context
		ParameterTypeSimple p1 = new ParameterTypeSimple();
		p1.setModelType("java.lang.String");
		p1.setRepeated(false);
		p1.setParameterSequence(lastSequence);
		// put replaces an entry with the same key, so calling the method again does not duplicate
		// the two entries but renumbers them. After the example above, a second call moves them to
		// 5 and 6.
		sub.put(ODATA_RETURN_CONTEXT, p1);
		lastSequence++;
		
		//Add Next Link
		ParameterTypeSimple p2 = new ParameterTypeSimple();
		p2.setModelType("java.lang.String");
		p2.setRepeated(false);
		p2.setParameterSequence(lastSequence);
		sub.put(ODATA_RETURN_NEXT, p2);
	}


	

	
	/**
	 * Creates the enum.
	 *
	 * @param operationListFile the operation list file
	 * @return the enum types
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private EnumTypes createEnum(File operationListFile) throws IOException {

		// Builds one EnumType for each enum type in every schema, named ENUM_<Name> from the Edm
		// kind. Each carries the flags setting, the name of the underlying primitive type and the
		// members in the order getMemberNames gives them. The result is written to the enum file
		// and also returned, because createModels needs it.
		EnumTypes enumTypes = new EnumTypes();

		for (EdmSchema schema : edm.getSchemas()) {
			for(EdmEnumType enumValue : schema.getEnumTypes()) {
				// Only the simple name of the underlying type is kept, e.g. Int32. createModels
				// later maps it with convertEdmType(String), which gives java.lang.Integer.
				EnumType enumObject = new EnumType(enumValue.getKind().name() + "_" + enumValue.getName(), enumValue.isFlags(), enumValue.getUnderlyingType().getName());
				for(String memberName : enumValue.getMemberNames()) {
					EdmMember member = enumValue.getMember(memberName);
					EnumMember em = new EnumMember(member.getName(), member.getValue());
					enumObject.addMember(em);
				}
				enumTypes.addType(enumObject);
			}
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationListFile, enumTypes);
		logger.info("MetadataODATABuilder - Models saved on " + operationListFile.getAbsoluteFile());
		return enumTypes;
	}
	
	/**
	 * Creates the models.
	 *
	 * @param operationListFile the operation list file
	 * @param enumTypes the enum types
	 * @return the models
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Models createModels(File operationListFile, EnumTypes enumTypes) throws IOException {
	
		Models models = new Models();
		models.setUseCache(false);
		
		// Each enum becomes a model with the same name as the enum, so that enum-typed fields
		// elsewhere, which convertEdmType also names ENUM_<Name>, resolve. Its two fields are
		// enumValue, typed by the underlying primitive (Int64 gives java.math.BigInteger), and
		// enumElement, a String; the members are copied over as well.
		for (EnumType et : enumTypes.getTypes().values()) {
			Model model = new Model();
			model.setModelName(et.getEnumName());
			model.setModelPackage("");
			model.setEnumMembers(et.getEnumMembers());
			
			ModelType modelType = new ModelType();
			modelType.setParameterName("enumValue");
			modelType.setParameterType(convertEdmType(et.getEnumType()));
			modelType.setEnumType(false);
			modelType.setParameterSequence(0);
			modelType.setRepetead(false);
			model.addTipoDelModelo(modelType);
			
			ModelType modelEle = new ModelType();
			modelEle.setParameterName("enumElement");
			modelEle.setParameterType("java.lang.String");
			modelEle.setEnumType(false);
			modelEle.setParameterSequence(1);
			modelEle.setRepetead(false);
			model.addTipoDelModelo(modelEle);
			
			models.AddModelo(model);
		}
	
		// Models from every schema go into one Models object under names built only from the kind
		// and the simple name, without the namespace. Within a schema the order is complex types,
		// actions, functions, then entity types. Cross-references between them are checked only
		// after the loop, so this order does not matter for validation.
		for (EdmSchema schema : edm.getSchemas()) {
			//**********************************************************************************************
			logger.info("MetadataODATABuilder - ******************************************************************");
			logger.info("MetadataODATABuilder - Creating Models from Complex...");
			//CREATE MODEL COMPLEX
			for(EdmComplexType complex : schema.getComplexTypes()) {
				Model model = new Model();
				model.setModelName(complex.getKind().name() + "_" + complex.getName());
				model.setModelPackage("");
				logger.info("MetadataODATABuilder - Creating Model for: " + complex.getName());
				int seq = 0;
				for(String param : complex.getPropertyNames()) {
					boolean repeated = false;
					EdmElement complexParam = complex.getProperty(param);
					EdmComplexType edmComplexType = edm.getComplexType(complex.getFullQualifiedName());
					EdmProperty propertyEdm = edmComplexType.getStructuralProperty(param);
					
					EdmType typeComp = complexParam.getType();
					// A collection-valued property becomes a repeated field of the element type.
					if(propertyEdm.isCollection()) {
						repeated = true;
					}
					logger.info("MetadataODATABuilder -        Parameter: " + param + " Type: " + complexParam.getType().getName() + " Repeated: " + repeated);
										
					ModelType modelType = new ModelType();
					modelType.setParameterName(param);
					// convertEdmType gives Java class names for primitives and model names for the
					// other kinds. A property of complex type Address is therefore typed
					// COMPLEX_Address and must resolve to the model built for that type.
					modelType.setParameterType(convertEdmType(typeComp));
					modelType.setEnumType(typeComp.getKind().equals(EdmTypeKind.ENUM));
					modelType.setParameterSequence(seq++);
					modelType.setRepetead(repeated);
					model.addTipoDelModelo(modelType);
				}
				
				// At this point seq already points one past the last property, so the context
				// never collides with a property's sequence.
				ModelType modelType = new ModelType();
				modelType.setParameterName(ODATA_RETURN_CONTEXT );
				modelType.setParameterType("java.lang.String");
				modelType.setParameterSequence(seq);
				modelType.setEnumType(false);
				modelType.setRepetead(false);
				model.addTipoDelModelo(modelType);
				models.AddModelo(model);
			}

			logger.info("MetadataODATABuilder - ******************************************************************");
			logger.info("MetadataODATABuilder - Creating Models from Actions...");
			// Unbound actions get an input model ACTION_<Name>_input, with parameter fields
			// numbered from 1, and output models when they return something. Bound actions get
			// only the -ac-return models built in the else branch.
			for (EdmAction edmAction : schema.getActions()) {
				if(!edmAction.isBound()) {
					Model model = new Model();
					model.setModelName(edmAction.getKind().name() + "_" + edmAction.getName() + MODEL_INPUT_SUFIX);
					model.setModelPackage("");
					logger.info("MetadataODATABuilder - Creating Action Model for: " + edmAction.getName());
					int seq = 1;
					for(String param : edmAction.getParameterNames()) {
						boolean repeated = false;
						EdmElement actionParam = edmAction.getParameter(param);
						EdmAction actionElement = edm.getUnboundAction(edmAction.getFullQualifiedName());
						EdmParameter propertyEdm = actionElement.getParameter(param);
						EdmType typeComp = actionParam.getType();
						if(propertyEdm.isCollection()) {
							repeated = true;
						}

						logger.info("MetadataODATABuilder -        Parameter: " + param + " Type: " + actionParam.getType().getName() + " Repeated: " + repeated);

						ModelType modelType = new ModelType();
						modelType.setParameterName(param);
						modelType.setParameterType(convertEdmType(typeComp));
						modelType.setEnumType(typeComp.getKind().equals(EdmTypeKind.ENUM));
						modelType.setParameterSequence(seq);
						modelType.setRepetead(repeated);
						model.addTipoDelModelo(modelType);
						seq++;
					}
					// The input model is added even when the action has no parameters, because the
					// operation built by createActionOperations always names it as its values
					// parameter.
					models.AddModelo(model);
					

					// The return type decides the shape of the output. A single complex or entity
					// result is referenced directly: returning one Person gives values typed
					// ENTITY_Person. A collection, primitive or enum result is first wrapped in
					// ACTION_<Name>_output_detail, with @odata.context at 0 and value at 1,
					// repeated for a collection. An action with no return type gets no output
					// model, and its operation returns odataStatus instead.
					Boolean repeated = false;
					EdmReturnType returnType = edmAction.getReturnType();
					logger.info("MetadataODATABuilder - Creating Action Return Model for: " + edmAction.getName());
					if(returnType != null ) {
						if(returnType.isCollection()) {
							repeated = true;
						}						

						logger.info("MetadataODATABuilder - Creating Action Return Model for: " + edmAction.getName());
						if(edmAction.getReturnType().getType().getKind() == EdmTypeKind.PRIMITIVE) {
							
						}
						if(edmAction.getReturnType().getType().getKind() != EdmTypeKind.ENUM && edmAction.getReturnType().getType().getKind() == EdmTypeKind.COMPLEX) {
							
						}
						
						String returnName = "";
						// The test is true for every collection and for any single result that is
						// neither complex nor entity. A collection of complex Address values thus
						// gets a detail model whose value field is COMPLEX_Address, repeated.
						if (repeated || !(edmAction.getReturnType().getType().getKind() == EdmTypeKind.COMPLEX || edmAction.getReturnType().getType().getKind() == EdmTypeKind.ENTITY)) {
							returnName = edmAction.getKind().name() + "_" + edmAction.getName() +  MODEL_RETURN_DETAIL_SUFIX;
							//Creazione output detail
							Model modelFunctionReturnDet = new Model();
							modelFunctionReturnDet.setModelName(returnName);
							modelFunctionReturnDet.setModelPackage("");
							
							ModelType modelTypeContext = new ModelType();
							modelTypeContext.setParameterName(ODATA_RETURN_CONTEXT);
							modelTypeContext.setParameterType("java.lang.String");
							modelTypeContext.setParameterSequence(0);
							modelTypeContext.setRepetead(false);
							modelTypeContext.setEnumType(false);
							modelFunctionReturnDet.addTipoDelModelo(modelTypeContext);
							
							ModelType modelTypeValue = new ModelType();
							modelTypeValue.setParameterName("value");
							modelTypeValue.setParameterType(convertEdmType(returnType.getType()));
							modelTypeValue.setParameterSequence(1);
							modelTypeValue.setRepetead(repeated);
							modelTypeValue.setEnumType(false);
							modelFunctionReturnDet.addTipoDelModelo(modelTypeValue);
							
							models.AddModelo(modelFunctionReturnDet);
						} else {
							returnName = returnType.getType().getKind().name() + "_" + returnType.getType().getName();
						}
						
						// The root model is always ACTION_<Name>_output, the name
						// createActionOperations sets as the return type. Its values field at 0
						// points at the chosen return name, and its status field at 1 uses the
						// odataStatus model.
						Model modelFunctionReturnRoot = new Model();
						modelFunctionReturnRoot.setModelName(edmAction.getKind().name() + "_" + edmAction.getName() +  MODEL_RETURN_ROOT_SUFIX);
						modelFunctionReturnRoot.setModelPackage("");
						
						ModelType modelTypeGet = new ModelType();
						modelTypeGet.setParameterName(ODATA_VALUES);
						modelTypeGet.setParameterType(returnName);
						modelTypeGet.setParameterSequence(0);
						modelTypeGet.setRepetead(false);
						modelTypeGet.setEnumType(false);
						modelFunctionReturnRoot.addTipoDelModelo(modelTypeGet);
						
						ModelType modelTypeGetValue = new ModelType();
						modelTypeGetValue.setParameterName(ODATA_STATUS);
						modelTypeGetValue.setParameterType(ODATA_STATUS_MODEL);
						modelTypeGetValue.setParameterSequence(1);
						modelTypeGetValue.setRepetead(false);
						modelTypeGetValue.setEnumType(false);
						modelFunctionReturnRoot.addTipoDelModelo(modelTypeGetValue);
						
						models.AddModelo(modelFunctionReturnRoot);
					}					
				} else {
					// For a bound action only return models are built, and none at all when it
					// returns nothing. The detail model holds value at 0, typed from the return
					// type's kind and simple name (e.g. ENTITY_Order) and repeated for a
					// collection, then @odata.context at 1. The root -ac-return model points
					// values at the detail and adds status.
					logger.info("MetadataODATABuilder - Creating Action Model for: " + edmAction.getName());
					Boolean repeated = false;
					EdmReturnType returnType = edmAction.getReturnType();
					if(returnType != null ) {
						if(returnType.isCollection()) {
							repeated = true;
						}						
					logger.info("MetadataODATABuilder - Creating Action Return Model for: " + edmAction.getName() );
					Model modelDetail = new Model();
					modelDetail.setModelName(edmAction.getKind().name() + "_" + edmAction.getName() + ODATA_MODEL_ACTION_BOUND_RETURN_DETAIL);
					modelDetail.setModelPackage("");

					ModelType modelTypeActionValue = new ModelType();
					modelTypeActionValue.setParameterName(ODATA_VALUE);
					// The type here is built from the kind and the simple name directly, not
					// through convertEdmType.
					modelTypeActionValue.setParameterType(returnType.getType().getKind().name() + "_" + returnType.getType().getName());
					modelTypeActionValue.setParameterSequence(0);
					modelTypeActionValue.setRepetead(repeated);
					modelTypeActionValue.setEnumType(false);
					modelDetail.addTipoDelModelo(modelTypeActionValue);
					
					ModelType modelTypeActionContext = new ModelType();
					modelTypeActionContext.setParameterName(ODATA_RETURN_CONTEXT);
					modelTypeActionContext.setParameterType("java.lang.String");
					modelTypeActionContext.setParameterSequence(1);
					modelTypeActionContext.setRepetead(false);
					modelTypeActionContext.setEnumType(false);
					modelDetail.addTipoDelModelo(modelTypeActionContext);
					
					models.AddModelo(modelDetail);
					
					Model modelGet = new Model();
					// The root name, ACTION_<Name>-ac-return, must equal the return type that
					// createActionOperations gives every operation for this action. The binding
					// entity set is not part of the name, so all sets that share the binding type
					// use one model.
					modelGet.setModelName(edmAction.getKind().name() + "_" + edmAction.getName() + ODATA_MODEL_ACTION_BOUND_RETURN);
					modelGet.setModelPackage("");
					
					ModelType modelTypeGet = new ModelType();
					modelTypeGet.setParameterName(ODATA_VALUES);
					modelTypeGet.setParameterType(edmAction.getKind().name() + "_" + edmAction.getName() + ODATA_MODEL_ACTION_BOUND_RETURN_DETAIL);
					modelTypeGet.setParameterSequence(0);
					modelTypeGet.setRepetead(false);
					modelTypeGet.setEnumType(false);
					modelGet.addTipoDelModelo(modelTypeGet);
					
					ModelType modelTypeGetValue = new ModelType();
					modelTypeGetValue.setParameterName(ODATA_STATUS);
					modelTypeGetValue.setParameterType(ODATA_STATUS_MODEL);
					modelTypeGetValue.setParameterSequence(1);
					modelTypeGetValue.setRepetead(false);
					modelTypeGetValue.setEnumType(false);
					modelGet.addTipoDelModelo(modelTypeGetValue);
					
					models.AddModelo(modelGet);
					}
					
					
				}
			}

			logger.info("MetadataODATABuilder - ******************************************************************");	
			logger.info("MetadataODATABuilder - Creating Models from Functions...");
			// Unbound functions follow the same scheme as unbound actions, with FUNCTION_ names:
			// an input model with parameters numbered from 1, and output models when there is a
			// return type. Bound functions get no models here, and createFunctionsOperations
			// builds no operations for them.
			for (EdmFunction edmFunction : schema.getFunctions()) {
				if(!edmFunction.isBound()) {
					Model model = new Model();
					model.setModelName(edmFunction.getKind().name() + "_" + edmFunction.getName() + MODEL_INPUT_SUFIX);
					model.setModelPackage("");
					logger.info("MetadataODATABuilder - Creating Function Model for: " + edmFunction.getName());
					int seq = 1;
					for(String param : edmFunction.getParameterNames()) {
						boolean repeated = false;
						EdmElement complexParam = edmFunction.getParameter(param);
						EdmParameter propertyEdm = edmFunction.getParameter(param);
						EdmType typeComp = complexParam.getType();
						if(propertyEdm.isCollection()) {
							repeated = true;
						}

						logger.info("MetadataODATABuilder -        Parameter: " + param + " Type: " + propertyEdm.getType().getName() + " Repeated: " + repeated);

						ModelType modelType = new ModelType();
						modelType.setParameterName(param);
						modelType.setParameterType(convertEdmType(typeComp));
						modelType.setEnumType(typeComp.getKind().equals(EdmTypeKind.ENUM));
						modelType.setParameterSequence(seq);
						modelType.setRepetead(repeated);
						
						model.addTipoDelModelo(modelType);
						
						seq++;
					}	
					models.AddModelo(model);
					
					Boolean repeated = false;
					EdmReturnType returnType = edmFunction.getReturnType();
					logger.info("MetadataODATABuilder - Creating Function Return Model for: " + edmFunction.getName());
					if(returnType != null ) {
						if(returnType.isCollection()) {
							repeated = true;
						}
						if(edmFunction.getReturnType().getType().getKind() == EdmTypeKind.PRIMITIVE) {
						}
						if(edmFunction.getReturnType().getType().getKind() != EdmTypeKind.ENUM && edmFunction.getReturnType().getType().getKind() == EdmTypeKind.COMPLEX) {
						}
						
						String returnName = "";
						// This condition is the negation of the one used for actions, with the
						// branches swapped. The same results are therefore wrapped: only a single
						// complex or entity result is referenced directly.
						if (!repeated && (edmFunction.getReturnType().getType().getKind() == EdmTypeKind.COMPLEX || edmFunction.getReturnType().getType().getKind() == EdmTypeKind.ENTITY)) {
							returnName = returnType.getType().getKind() + "_" + returnType.getType().getName();
						} else {
							returnName = edmFunction.getKind().name() + "_" + edmFunction.getName() +  MODEL_RETURN_DETAIL_SUFIX;
							
							Model modelFunctionReturnDet = new Model();
							modelFunctionReturnDet.setModelName(returnName);
							modelFunctionReturnDet.setModelPackage("");
							
							ModelType modelTypeContext = new ModelType();
							modelTypeContext.setParameterName(ODATA_RETURN_CONTEXT);
							modelTypeContext.setParameterType("java.lang.String");
							modelTypeContext.setParameterSequence(0);
							modelTypeContext.setRepetead(false);
							modelTypeContext.setEnumType(false);
							modelFunctionReturnDet.addTipoDelModelo(modelTypeContext);
							
							ModelType modelTypeValue = new ModelType();
							modelTypeValue.setParameterName("value");
							modelTypeValue.setParameterType(convertEdmType(returnType.getType()));
							modelTypeValue.setParameterSequence(1);
							modelTypeValue.setRepetead(repeated);
							modelTypeValue.setEnumType(false);
							modelFunctionReturnDet.addTipoDelModelo(modelTypeValue);
							
							models.AddModelo(modelFunctionReturnDet);
						}					
						
						// FUNCTION_<Name>_output is the return type that createFunctionsOperations
						// names when the function returns something.
						Model modelFunctionReturnRoot = new Model();
						modelFunctionReturnRoot.setModelName(edmFunction.getKind().name() + "_" + edmFunction.getName() +  MODEL_RETURN_ROOT_SUFIX);
						modelFunctionReturnRoot.setModelPackage("");
						
						ModelType modelTypeGet = new ModelType();
						modelTypeGet.setParameterName(ODATA_VALUES);
						modelTypeGet.setParameterType(returnName);
						modelTypeGet.setParameterSequence(0);
						modelTypeGet.setRepetead(false);
						modelTypeGet.setEnumType(false);
						modelFunctionReturnRoot.addTipoDelModelo(modelTypeGet);
						
						ModelType modelTypeGetValue = new ModelType();
						modelTypeGetValue.setParameterName(ODATA_STATUS);
						modelTypeGetValue.setParameterType(ODATA_STATUS_MODEL);
						modelTypeGetValue.setParameterSequence(1);
						modelTypeGetValue.setRepetead(false);
						modelTypeGetValue.setEnumType(false);
						modelFunctionReturnRoot.addTipoDelModelo(modelTypeGetValue);
						
						models.AddModelo(modelFunctionReturnRoot);
					}					
				}
			}
			

			logger.info("MetadataODATABuilder - ******************************************************************");	
			
			logger.info("MetadataODATABuilder - Creating Models from Entity Type...");
			//CREATE MODEL ENTITY
			for(EdmEntityType entityType : schema.getEntityTypes()) {
				
				//DATI
				Model model = new Model();
				model.setModelName(entityType.getKind().name() + "_" + entityType.getName());
				model.setModelPackage("");
				logger.info("MetadataODATABuilder - Creating Entity Model for: " + entityType.getName());
				int seq = 1;
				for(String param : entityType.getPropertyNames()) {
					
					boolean repeated = false;
					EdmElement entityParam = entityType.getProperty(param);
					EdmEntityType edmEntityType = edm.getEntityType(entityType.getFullQualifiedName());
					EdmProperty propertyEdm = edmEntityType.getStructuralProperty(param);
					
					EdmType typeComp = entityParam.getType();
					if(propertyEdm.isCollection()) {
						repeated = true;
					}

					logger.info("MetadataODATABuilder -        Parameter: " + param + " Type: " + propertyEdm.getType().getName() + " Repeated: " + repeated);

					ModelType modelType = new ModelType();
					modelType.setParameterName(param);
					modelType.setParameterType(convertEdmType(typeComp));
					modelType.setEnumType(typeComp.getKind().equals(EdmTypeKind.ENUM));
					modelType.setParameterSequence(seq);
					modelType.setRepetead(repeated);
					model.addTipoDelModelo(modelType);
					seq++;
				}
				models.AddModelo(model);
				
				//KEY 
				boolean existKey = false;
				Model modelKey = new Model();
				modelKey.setModelName(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_KEY);
				modelKey.setModelPackage("");
				logger.info("MetadataODATABuilder - Creating Entity Key Model for: " + entityType.getName());
				seq = 1;
				// Key fields come from the key predicates and are numbered from 1, like the data
				// model. The key model is added only when the type declares at least one key.
				for(String param : entityType.getKeyPredicateNames()) {
					boolean repeated = false;
					existKey = true;
					EdmElement entityParam = entityType.getProperty(param);
					EdmEntityType edmEntityType = edm.getEntityType(entityType.getFullQualifiedName());
					EdmProperty propertyEdm = edmEntityType.getStructuralProperty(param);
					
					EdmType typeComp = entityParam.getType();
					if(propertyEdm.isCollection()) {
						repeated = true;
					}
					
					logger.info("MetadataODATABuilder -        Parameter: " + param + " Type: " + entityParam.getType().getName() + " Repeated: " + repeated);
					
					ModelType modelType = new ModelType();
					modelType.setParameterName(param);
					modelType.setParameterType(convertEdmType(typeComp));
					modelType.setEnumType(typeComp.getKind().equals(EdmTypeKind.ENUM));
					modelType.setParameterSequence(seq);
					modelType.setRepetead(repeated);
					modelKey.addTipoDelModelo(modelType);
					
					seq++;
				}
				
				if (existKey) {
					models.AddModelo(modelKey);
				}
				
				//NAVIGATION
				List<String> navEntity = entityType.getNavigationPropertyNames();
				logger.info("MetadataODATABuilder - Creating Entity Navegation Model for: " + entityType.getName());
				for(String navName : navEntity) {
					EdmNavigationProperty nav = entityType.getNavigationProperty(navName);
					// A name with no navigation property behind it is skipped instead of failing.
					if(nav != null) {
						EdmEntityType type = nav.getType();
						String typeName = type.getKind().name();
						boolean repeated = nav.isCollection();
						String typeToApply = type.getName(); 
						logger.info("MetadataODATABuilder -                 Navegation Model: " + type.getName());
						
						if (repeated) {
							//Creazione Modello di ritorno dettaglio
							Model modelTypeNavDetail = new Model();
							modelTypeNavDetail.setModelName(entityType.getKind().name() + "_" + entityType.getName() + "-" + nav.getName() + ODATA_MODEL_NAM_RETURN_DETAIL);
							modelTypeNavDetail.setModelPackage("");
							
							
							ModelType modelTypeNavDetailCont = new ModelType();
							modelTypeNavDetailCont.setParameterName(ODATA_RETURN_CONTEXT);
							modelTypeNavDetailCont.setParameterType("java.lang.String");
							modelTypeNavDetailCont.setParameterSequence(1);
							modelTypeNavDetailCont.setRepetead(false);
							modelTypeNavDetailCont.setEnumType(false);
							modelTypeNavDetail.addTipoDelModelo(modelTypeNavDetailCont);
							
							ModelType modelTypeNavDetailNext = new ModelType();
							modelTypeNavDetailNext.setParameterName(ODATA_RETURN_NEXT);
							modelTypeNavDetailNext.setParameterType("java.lang.String");
							modelTypeNavDetailNext.setParameterSequence(2);
							modelTypeNavDetailNext.setRepetead(false);
							modelTypeNavDetailNext.setEnumType(false);
							modelTypeNavDetail.addTipoDelModelo(modelTypeNavDetailNext);
							
							ModelType modelTypeNavDetailVal = new ModelType();
							modelTypeNavDetailVal.setParameterName(ODATA_VALUE);
							modelTypeNavDetailVal.setParameterType(typeName + "_" + type.getName());
							modelTypeNavDetailVal.setParameterSequence(3);
							modelTypeNavDetailVal.setRepetead(repeated);
							modelTypeNavDetailVal.setEnumType(false);
							modelTypeNavDetail.addTipoDelModelo(modelTypeNavDetailVal);
							
							models.AddModelo(modelTypeNavDetail);
						} 						
						//Creazione Modello di ritorno
						Model modelNav = new Model();
						modelNav.setModelName(entityType.getKind().name() + "_" + entityType.getName() + "-" + nav.getName() + ODATA_MODEL_NAV_RETURN );
						modelNav.setModelPackage("");
						
						
						ModelType modelTypeNavs = new ModelType();
						modelTypeNavs.setParameterName(ODATA_VALUES);
						if (repeated) {
							modelTypeNavs.setParameterType(entityType.getKind().name() + "_" + entityType.getName() + "-" + nav.getName() + ODATA_MODEL_NAM_RETURN_DETAIL);
						} else {
							// For a single target of type Person this gives
							// ENTITY_Person-create-return-detail, the copy built further down for
							// that entity type, possibly in a later pass of the loop. Validation
							// runs after all passes, so the order does not matter.
							modelTypeNavs.setParameterType(entityType.getKind().name() + "_" + typeToApply + ODATA_MODEL_CREATE_RETURN_DETAIL);
						}
						modelTypeNavs.setParameterSequence(0);
						modelTypeNavs.setRepetead(false);
						modelTypeNavs.setEnumType(false);
						modelNav.addTipoDelModelo(modelTypeNavs);
						
						ModelType modelTypeNavValue = new ModelType();
						modelTypeNavValue.setParameterName(ODATA_STATUS);
						modelTypeNavValue.setParameterType(ODATA_STATUS_MODEL);
						modelTypeNavValue.setParameterSequence(1);
						modelTypeNavValue.setRepetead(false);
						modelTypeNavValue.setEnumType(false);
						modelNav.addTipoDelModelo(modelTypeNavValue);
						
						models.AddModelo(modelNav);
					}
				}
				
				//GET_RETURN	
				
				
				logger.info("MetadataODATABuilder - Creating Return Value For GET: " + entityType.getName());
				// GET returns ENTITY_<Name>-get-return: values at 0 is the plain entity model, and
				// status at 1 is odataStatus.
				Model modelGet = new Model();
				modelGet.setModelName(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_GET_RETURN);
				modelGet.setModelPackage("");
				
				ModelType modelTypeGet = new ModelType();
				modelTypeGet.setParameterName(ODATA_VALUES);
				modelTypeGet.setParameterType(entityType.getKind().name() + "_" + entityType.getName());
				modelTypeGet.setParameterSequence(0);
				modelTypeGet.setRepetead(false);
				modelTypeGet.setEnumType(false);
				modelGet.addTipoDelModelo(modelTypeGet);
				
				ModelType modelTypeGetValue = new ModelType();
				modelTypeGetValue.setParameterName(ODATA_STATUS);
				modelTypeGetValue.setParameterType(ODATA_STATUS_MODEL);
				modelTypeGetValue.setParameterSequence(1);
				modelTypeGetValue.setRepetead(false);
				modelTypeGetValue.setEnumType(false);
				modelGet.addTipoDelModelo(modelTypeGetValue);
				
				models.AddModelo(modelGet);

				
				// GET-ENTRIES wraps a repeated entity in the detail model with the paging fields,
				// and the root -get-entries-return model adds the status. createOperation names
				// this root model as the GET-ENTRIES return type.
				logger.info("MetadataODATABuilder - Creating Return Value For GET_ENTRIES: " + entityType.getName());
				Model modelTypeGetEntryDetail = new Model();
				modelTypeGetEntryDetail.setModelName(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_GET_ENTRIES_RETURN_DETAIL);
				modelTypeGetEntryDetail.setModelPackage("");
				
				ModelType modelTypeGetEntryDetailCont = new ModelType();
				modelTypeGetEntryDetailCont.setParameterName(ODATA_RETURN_CONTEXT);
				modelTypeGetEntryDetailCont.setParameterType("java.lang.String");
				modelTypeGetEntryDetailCont.setParameterSequence(1);
				modelTypeGetEntryDetailCont.setRepetead(false);
				modelTypeGetEntryDetailCont.setEnumType(false);
				modelTypeGetEntryDetail.addTipoDelModelo(modelTypeGetEntryDetailCont);
				
				ModelType modelTypeGetEntryDetailNext = new ModelType();
				modelTypeGetEntryDetailNext.setParameterName(ODATA_RETURN_NEXT);
				modelTypeGetEntryDetailNext.setParameterType("java.lang.String");
				modelTypeGetEntryDetailNext.setParameterSequence(2);
				modelTypeGetEntryDetailNext.setRepetead(false);
				modelTypeGetEntryDetailNext.setEnumType(false);
				modelTypeGetEntryDetail.addTipoDelModelo(modelTypeGetEntryDetailNext);
				
				ModelType modelTypeGetEntryDetailVal = new ModelType();
				modelTypeGetEntryDetailVal.setParameterName(ODATA_VALUE);
				modelTypeGetEntryDetailVal.setParameterType(entityType.getKind().name() + "_" + entityType.getName());
				modelTypeGetEntryDetailVal.setParameterSequence(3);
				modelTypeGetEntryDetailVal.setRepetead(true);
				modelTypeGetEntryDetailVal.setEnumType(false);
				modelTypeGetEntryDetail.addTipoDelModelo(modelTypeGetEntryDetailVal);
				
				models.AddModelo(modelTypeGetEntryDetail);

				Model modelGetEntries = new Model();
				modelGetEntries.setModelName(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_GET_ENTRIES_RETURN);
				modelGetEntries.setModelPackage("");
				
				ModelType modelTypeGetE = new ModelType();
				modelTypeGetE.setParameterName(ODATA_VALUES);
				modelTypeGetE.setParameterType(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_GET_ENTRIES_RETURN_DETAIL);
				modelTypeGetE.setParameterSequence(0);
				modelTypeGetE.setRepetead(false);
				modelTypeGetE.setEnumType(false);
				modelGetEntries.addTipoDelModelo(modelTypeGetE);
				
				ModelType modelTypeGetEntryValue = new ModelType();
				modelTypeGetEntryValue.setParameterName(ODATA_STATUS);
				modelTypeGetEntryValue.setParameterType(ODATA_STATUS_MODEL);
				modelTypeGetEntryValue.setParameterSequence(1);
				modelTypeGetEntryValue.setRepetead(false);
				modelTypeGetEntryValue.setEnumType(false);
				modelGetEntries.addTipoDelModelo(modelTypeGetEntryValue);
				
				models.AddModelo(modelGetEntries);

				
				logger.info("MetadataODATABuilder - Creating Return Value For CREATE: " + entityType.getName());
				// The CREATE detail starts from the data model added earlier in this pass. A
				// Jackson write-and-read round trip makes a deep copy, so renaming the copy and
				// adding the context field leave the data model unchanged. This needs Model to
				// serialise and deserialise with Jackson.
				Model baseModel = models.getModelo(entityType.getKind().name() + "_" + entityType.getName());
				
				ObjectMapper objectMapper = new ObjectMapper();
				Model modelTypeCreateDetail =  objectMapper.readValue(objectMapper.writeValueAsString(baseModel), Model.class);	
				modelTypeCreateDetail.setModelName(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_CREATE_RETURN_DETAIL);
				
				ModelType modelTypeCreateDetailCont = new ModelType();
				modelTypeCreateDetailCont.setParameterName(ODATA_RETURN_CONTEXT);
				modelTypeCreateDetailCont.setParameterType("java.lang.String");
				// Sequence 0 is free in the copy because entity properties start at 1.
				modelTypeCreateDetailCont.setParameterSequence(0);
				modelTypeCreateDetailCont.setRepetead(false);
				modelTypeCreateDetailCont.setEnumType(false);
				modelTypeCreateDetail.addTipoDelModelo(modelTypeCreateDetailCont);
				
				models.AddModelo(modelTypeCreateDetail);
				
				Model modelCreate = new Model();
				modelCreate.setModelName(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_CREATE_RETURN);
				modelCreate.setModelPackage("");
				
				ModelType modelTypeCreateE = new ModelType();
				modelTypeCreateE.setParameterName(ODATA_VALUES);
				modelTypeCreateE.setParameterType(entityType.getKind().name() + "_" + entityType.getName() + ODATA_MODEL_CREATE_RETURN_DETAIL);
				modelTypeCreateE.setParameterSequence(0);
				modelTypeCreateE.setRepetead(false);
				modelTypeCreateE.setEnumType(false);
				modelCreate.addTipoDelModelo(modelTypeCreateE);
				
				ModelType modelTypeCreateValue = new ModelType();
				modelTypeCreateValue.setParameterName(ODATA_STATUS);
				modelTypeCreateValue.setParameterType(ODATA_STATUS_MODEL);
				modelTypeCreateValue.setParameterSequence(1);
				modelTypeCreateValue.setRepetead(false);
				modelTypeCreateValue.setEnumType(false);
				modelCreate.addTipoDelModelo(modelTypeCreateValue);
				
				models.AddModelo(modelCreate);

				
				
			}
		}
		//**********************************************************************************************
		//CREATE PROPERTY MODEL		
		logger.info("MetadataODATABuilder - Creating Property Model...");
		// The fixed models follow the schema loop and are added once per run. odataProperties
		// carries the query options of GET-ENTRIES: filter, fields and orderBy as strings, and top
		// and skip as integers, numbered 0 to 4.
		Model modelProp = new Model();
		modelProp.setModelName(ODATA_PROPERTIES_MODEL);
		modelProp.setModelPackage("");
		
		modelProp.addTipoDelModelo(new ModelType("java.lang.String" , ODATA_PROPERTIES_MODEL_FILTER, 0, false, false));
		modelProp.addTipoDelModelo(new ModelType("java.lang.String" , ODATA_PROPERTIES_MODEL_FIELDS, 1, false, false));
		modelProp.addTipoDelModelo(new ModelType("java.lang.String" , ODATA_PROPERTIES_MODEL_ORDERBY, 2, false, false));
		modelProp.addTipoDelModelo(new ModelType("java.lang.Integer" , ODATA_PROPERTIES_MODEL_TOP, 3, false, false));
		modelProp.addTipoDelModelo(new ModelType("java.lang.Integer" , ODATA_PROPERTIES_MODEL_SKIP, 4, false, false));
		
		logger.info("MetadataODATABuilder " + modelProp.toString());
		models.AddModelo(modelProp);

		//**********************************************************************************************
		//CREATE STATUS MODEL
		logger.info("MetadataODATABuilder - Creating Status Model...");
		// odataStatus holds reasonPhrase, statusCode and message. Every root return model uses it
		// for its status field, and operations with no return value return it directly.
		Model modelStatus = new Model();
		modelStatus.setModelName(ODATA_STATUS_MODEL);
		modelStatus.setModelPackage("");
		
		modelStatus.addTipoDelModelo(new ModelType("java.lang.String" , ODATA_STATUS_MODEL_REASONPHRASE, 0, false, false));
		modelStatus.addTipoDelModelo(new ModelType("java.lang.Integer" , ODATA_STATUS_MODEL_STATUS_CODE, 1, false, false));
		modelStatus.addTipoDelModelo(new ModelType("java.lang.String" , ODATA_STATUS_MODEL_MESSAGE, 2, false, false));
		
		logger.info("MetadataODATABuilder " + modelStatus.toString());
		models.AddModelo(modelStatus);

		//**********************************************************************************************
		//CREATE STATUS RETURN MODEL
		logger.info("MetadataODATABuilder - Creating Status Return Model...");
		// odataStatus-Return wraps a single status field and is the return type of UPDATE and
		// DELETE.
		Model modelStatusReturn = new Model();
		modelStatusReturn.setModelName(ODATA_STATUS_RETURN_MODEL);
		modelStatusReturn.setModelPackage("");
		
		modelStatusReturn.addTipoDelModelo(new ModelType(ODATA_STATUS_MODEL , ODATA_STATUS, 0, false, false));
		
		logger.info("MetadataODATABuilder " + modelStatus.toString());
		models.AddModelo(modelStatusReturn);

		
		//**********************************************************************************************
		//CREATE COUNTED MODEL
		logger.info("MetadataODATABuilder - Creating Status Model...");
		// odataCounted holds one integer, counted, at sequence 1. odataCount wraps it as values
		// and adds a status field at 1, and it is the return type of COUNT.
		Model modelCounted = new Model();
		modelCounted.setModelName(ODATA_MODEL_COUNTED);
		modelCounted.setModelPackage("");
		
		modelCounted.addTipoDelModelo(new ModelType("java.lang.Integer" , "counted", 1, false, false));
		
		logger.info("MetadataODATABuilder " + modelCounted.toString());
		models.AddModelo(modelCounted);

		//**********************************************************************************************
		//CREATE COUNT MODEL
		logger.info("MetadataODATABuilder - Creating Status Model...");
		Model modelCount = new Model();
		modelCount.setModelName(ODATA_MODEL_COUNT);
		modelCount.setModelPackage("");
		
		modelCount.addTipoDelModelo(new ModelType(ODATA_MODEL_COUNTED , ODATA_VALUES, 0, false, false));
		modelCount.addTipoDelModelo(new ModelType(ODATA_STATUS_MODEL , ODATA_STATUS, 1, false, false));
		
		logger.info("MetadataODATABuilder " + modelCount.toString());
		models.AddModelo(modelCount);

		//**********************************************************************************************
		//SAVE MODELS
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationListFile, models);
		logger.info("MetadataODATABuilder - Models saved on " + operationListFile.getAbsoluteFile());
		return models;
	}
	
	/**
	 * Creates the entity operation list.
	 *
	 * @param operationListFile : The filename where store the list of operation : if not exists it will be created
	 * @return the sets the
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Set<String> createEntityOperationList(File operationListFile) throws IOException {
		// Builds the list of entity operation names and, as a side effect, fills entitiesFQN. The
		// TreeSet sorts the names and drops duplicates. The names match the operation classes of
		// createOperation, createNavegation and createActionOperations, e.g. People - GET-ENTRIES,
		// People - GET - Friends and People - ACTION - Approve.
		Set<String> operationList = new TreeSet<>();

		List<EdmEntitySet> entities = edm.getEntityContainer().getEntitySets();
									
		for (EdmEntitySet entitySet : entities) {
			
			String name = entitySet.getName();
			FullQualifiedName entityType = entitySet.getEntityType().getFullQualifiedName();
			// Several entity sets can share one entity type, so each type maps to the list of its
			// set names. A bound action is later listed once for each of those sets.
			if (entitiesFQN.containsKey(entityType)) {
				entitiesFQN.get(entityType).add(name);
			} else {
				ArrayList<String> nameList = new ArrayList<>();
				nameList.add(name);
				entitiesFQN.put(entityType, nameList);
			}
			List<OperationsAvailable> actions = Arrays.asList(OperationsAvailable.values());
			for (OperationsAvailable action : actions) {
				// Underscores become hyphens, so GET_ENTRIES is listed as GET-ENTRIES, the same
				// form createOperation uses.
				operationList.add(name + " - " + action.name().replaceAll("_", "-"));
			}
			List<EdmNavigationPropertyBinding> navigations = entitySet.getNavigationPropertyBindings();
			for (EdmNavigationPropertyBinding nav : navigations) {
				operationList.add(name + " - " + "GET" + " - " + nav.getPath());
			}
		}

		for (EdmSchema schema : edm.getSchemas()) {
			for (EdmAction action : schema.getActions()) {
				if(action.isBound()) {
					// In OData the binding parameter of a bound action is its first parameter, so
					// its type decides which entity sets the action belongs to. Types that no
					// entity set in the container uses produce no names.
					EdmParameter bindingParameter = action.getParameter(action.getParameterNames().get(0));
					FullQualifiedName bindingParameterType = bindingParameter.getType().getFullQualifiedName();
					if (entitiesFQN.containsKey(bindingParameterType)){
						for (String name : entitiesFQN.get(bindingParameterType)) {
							operationList.add(name + " - " + "ACTION" + " - " + action.getName());
						}
					}
				}
			}
		}

		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationListFile, operationList);
		logger.info("MetadataODATABuilder - Entity List saved on " + operationListFile.getAbsoluteFile());
		return operationList;
	}
	
	/**
	 * Creates the action operation list.
	 *
	 * @param operationListFile the operation list file
	 * @return the sets the
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Set<String> createActionOperationList(File operationListFile) throws IOException {
		// Lists only unbound actions, by simple name; bound actions are in the entity list.
		Set<String> operationList = new TreeSet<>();
					
		for (EdmSchema schema : edm.getSchemas()) {
			for (EdmAction action : schema.getActions()) {
				if(!action.isBound()) {
					operationList.add(action.getName());
				}
			}
		}
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationListFile, operationList);
		logger.info("MetadataODATABuilder - Action List saved on " + operationListFile.getAbsoluteFile());
		return operationList;
	}

	/**
	 * Creates the function operation list.
	 *
	 * @param operationListFile the operation list file
	 * @return the sets the
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Set<String> createFunctionOperationList(File operationListFile) throws IOException {
		// Lists only unbound functions, by simple name; bound functions appear in no list.
		Set<String> operationList = new TreeSet<>();
					
		for (EdmSchema schema : edm.getSchemas()) {
			for (EdmFunction function : schema.getFunctions()) {
				if(!function.isBound()) {
					operationList.add(function.getName());
				}
			}
		}
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationListFile, operationList);
		logger.info("MetadataODATABuilder - Funciton List saved on " + operationListFile.getAbsoluteFile());
		return operationList;
	}

	
	
	/**
	 * Creates the entity operations.
	 *
	 * @param operationsFile the operations file
	 * @return the operations
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Operations createEntityOperations(File operationsFile) throws IOException {
		
		// Creates one operation per OperationsToCreate value for each entity set, then one GET per
		// navigation binding. The result is not written here; createMetadata writes it after
		// createActionOperations has added the bound actions.
		Operations operations = new Operations();
		operations.setUseCache(false);

		List<EdmEntitySet> entities = edm.getEntityContainer().getEntitySets();
		
		for (EdmEntitySet entitySet : entities) {
			
			String name = entitySet.getName();
			FullQualifiedName entityType = entitySet.getEntityType().getFullQualifiedName();
			// createOperation matches these values against OperationsAvailable by name, so both
			// enums must keep the same constant names. A value missing from OperationsAvailable
			// would keep the default ENTITY_<Type> return type and get no parameters.
			List<OperationsToCreate> actions = Arrays.asList(OperationsToCreate.values());
			for (OperationsToCreate action : actions) {
				operations.addOperacion(createOperation(entitySet, action));
			}
			List<EdmNavigationPropertyBinding> navigations = entitySet.getNavigationPropertyBindings();
			for (EdmNavigationPropertyBinding nav : navigations) {
				operations.addOperacion(createNavegation(entitySet, nav, operationsFile));
			}			
		}	
		return operations;
	}
	
	/**
	 * Creates the navegation.
	 *
	 * @param entitySet the entity set
	 * @param nav the nav
	 * @param tmpFolder the tmp folder
	 * @return the operation
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Operation createNavegation(EdmEntitySet entitySet, EdmNavigationPropertyBinding nav, File tmpFolder) throws IOException {
		// Builds the GET operation that follows one navigation binding. It has the class <Set> -
		// GET - <Path>, the return type ENTITY_<SourceType>-<Path>-nav-return and a keyValues
		// parameter typed with the source type's -key model. The path must be the name of a
		// navigation property of the set's own entity type, so that the return type matches a name
		// built in createModels.
		String name = entitySet.getName();
		String navigationPath = nav.getPath();
		String target = nav.getTarget();
		
		EdmEntityType entityType =  entitySet.getEntityType();
		FullQualifiedName entityTypeFQN = entityType.getFullQualifiedName();
		String entityTypeName = entityTypeFQN.getName();
		
		EdmNavigationProperty navProp = entityType.getNavigationProperty(navigationPath);
		EdmEntityType navPropType = navProp.getType();
		
		String navTypeKind = navProp.getType().getKind().name();
		Operation operation = new Operation();
		operation.setOperationModelPackage("");
		operation.setOperationMethod("");
		operation.setOperationClass(name + " - " + "GET" + " - " + navigationPath);
		Parameters parameters = operation.getParameters();
		operation.setOperationReturnType(navPropType.getKind().name() + "_" + entityTypeName + "-" + navigationPath + ODATA_MODEL_NAV_RETURN);
		// The kind comes from the navigation target, which is always an entity type, and the name
		// from the source type. A navigation from People thus gets ENTITY_Person-key.
		parameters.addParameter(new Parameter(ODATA_KEY_VALUES, navTypeKind + "_" + entityTypeName + ODATA_MODEL_KEY, 1));
					
		return operation;
	}
	
	/**
	 * Provides the possibility to create an operation for an available resource set and operation name.
	 * <p>
	 * @param entitySet the entity set
	 * @param operationName the operation to create
	 * @return operation the created operation to execute on the resource set
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Operation createOperation(EdmEntitySet entitySet, OperationsToCreate operationName) throws IOException{
		
		// Every operation starts with ENTITY_<Type> as its return type, and each branch replaces
		// it. Models are named after the entity type, not the set, so sets that share a type share
		// models. GET returns -get-return and takes keyValues. GET-ENTRIES returns
		// -get-entries-return and takes properties. CREATE returns -create-return and takes
		// values. UPDATE and DELETE return odataStatus-Return, and COUNT returns odataCount.
		String name = entitySet.getName();
		FullQualifiedName entityType = entitySet.getEntityType().getFullQualifiedName();
		String entityTypeName = entityType.getName();
		Operation operation = new Operation();
		operation.setOperationModelPackage("");
		operation.setOperationMethod("");
		operation.setOperationClass(name + " - " + operationName.name().replaceAll("_", "-"));
		operation.setOperationReturnType(EdmTypeKind.ENTITY.name() + "_" + entityTypeName);
		Parameters parameters = operation.getParameters();
		if (operationName.name().equals(OperationsAvailable.GET.name())) {
			operation.setOperationReturnType(EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_GET_RETURN);
			parameters.addParameter(new Parameter(ODATA_KEY_VALUES, EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_KEY, 1));
		} else if (operationName.name().equals(OperationsAvailable.GET_ENTRIES.name())) {
			operation.setOperationReturnType(EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_GET_ENTRIES_RETURN);
			parameters.addParameter(new Parameter(ODATA_PROPERTIES, ODATA_PROPERTIES_MODEL, 1));
		} else if (operationName.name().equals(OperationsAvailable.CREATE.name())) {
			operation.setOperationReturnType(EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_CREATE_RETURN);
			parameters.addParameter(new Parameter(ODATA_VALUES, EdmTypeKind.ENTITY.name() + "_" + entityTypeName, 1));
		} else if (operationName.name().equals(OperationsAvailable.UPDATE.name())) {
			operation.setOperationReturnType(ODATA_STATUS_RETURN_MODEL);
			parameters.addParameter(new Parameter(ODATA_KEY_VALUES, EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_KEY, 1));
			// For UPDATE the key comes first and the values second, the order
			// createDynamicUpdateModel also uses.
			parameters.addParameter(new Parameter(ODATA_VALUES, EdmTypeKind.ENTITY.name() + "_" + entityTypeName, 2));
		} else if (operationName.name().equals(OperationsAvailable.DELETE.name())) {
			operation.setOperationReturnType(ODATA_STATUS_RETURN_MODEL);
			parameters.addParameter(new Parameter(ODATA_KEY_VALUES, EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_KEY, 1));
		} else if (operationName.name().equals(OperationsAvailable.COUNT.name())) {
			operation.setOperationReturnType(ODATA_MODEL_COUNT);
			parameters.addParameter(new Parameter(ODATA_KEY_VALUES, EdmTypeKind.ENTITY.name() + "_" + entityTypeName + ODATA_MODEL_KEY, 1));
		}
		return operation;
	}

	/**
	 * Creates the functions operations.
	 *
	 * @param operationsFile the operations file
	 * @return the operations
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Operations createFunctionsOperations(File operationsFile) throws IOException {
		// Builds an operation for each unbound function, with the function's simple name as its
		// class. A function with a return type returns FUNCTION_<Name>_output, and one without
		// returns odataStatus. The only parameter, values, is typed with the FUNCTION_<Name>_input
		// model that createModels builds for every unbound function.
		Operations operations = new Operations();
		for (EdmSchema schema : edm.getSchemas()) {
			for (EdmFunction function : schema.getFunctions()) {
				if(!function.isBound()) {
					EdmReturnType returnType = function.getReturnType();
					Operation operation = new Operation();
					operation.setOperationModelPackage("");
					operation.setOperationMethod("");
					operation.setOperationClass(function.getName());
					operation.setOperationReturnType(returnType != null ? function.getKind().name() + "_" + function .getName() + MODEL_RETURN_ROOT_SUFIX: ODATA_STATUS_MODEL);
					Parameters parameters = operation.getParameters();
					parameters.addParameter(new Parameter(ODATA_VALUES, function.getKind().name() + "_" + function.getName() + MODEL_INPUT_SUFIX, 1));
					operations.addOperacion(operation);
				}
			}
		}

		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationsFile, operations);
		logger.info("MetadataODATABuilder - Operations saved on " + operationsFile.getAbsoluteFile());
		return operations;
	}

	
	/**
	 * Creates the action operations.
	 *
	 * @param operationsFile the operations file
	 * @param entityOperation the entity operation
	 * @return the operations
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Operations createActionOperations(File operationsFile, Operations entityOperation) throws IOException {

		// Unbound actions become operations of their own, built like the functions. Bound actions
		// become one operation per entity set of their binding type and are added to
		// entityOperation, so the actions file and the returned object hold only unbound actions.
		Operations operations = new Operations();
		operations.setUseCache(false);
		
		for (EdmSchema schema : edm.getSchemas()) {
			for (EdmAction action : schema.getActions()) {
				if(!action.isBound()) {
					EdmReturnType returnType = action.getReturnType();
					Operation operation = new Operation();
					operation.setOperationModelPackage("");
					operation.setOperationMethod("");
					operation.setOperationClass(action.getName());
					operation.setOperationReturnType(returnType != null ? action.getKind().name() + "_" + action .getName() + MODEL_RETURN_ROOT_SUFIX: ODATA_STATUS_MODEL);
					Parameters parameters = operation.getParameters();
					parameters.addParameter(new Parameter(ODATA_VALUES, action.getKind().name() + "_" + action.getName() + MODEL_INPUT_SUFIX, 1));
					operations.addOperacion(operation);
					// The continue keeps unbound actions out of the binding lookup below, which
					// reads the first parameter.
					continue;
				}
				
				EdmParameter bindingParameter = action.getParameter(action.getParameterNames().get(0));
				FullQualifiedName bindingParameterType = bindingParameter.getType().getFullQualifiedName();
				// A binding type that no entity set uses yields no operation, matching the names
				// that createEntityOperationList leaves out.
				if (entitiesFQN.containsKey(bindingParameterType)){
					EdmReturnType returnType = action.getReturnType();
					String returnTypeName = "";
					if (returnType != null){
						returnTypeName = returnType.getType().getKind().name();
						
					}
					EdmParameter boundedParameterEdm = action.getParameter(action.getParameterNames().get(0));
					EdmType boundedParameterEdmType = boundedParameterEdm.getType();
					FullQualifiedName boundedParameterEdmTypeFQN = boundedParameterEdmType.getFullQualifiedName();
					for (String name : entitiesFQN.get(bindingParameterType)) {
						Operation operation = new Operation();
						operation.setOperationModelPackage("");
						operation.setOperationMethod("");
						operation.setOperationClass(name + " - " + "ACTION" + " - " + action.getName());
						// ACTION_<Name>-ac-return is the root model that createModels builds for a
						// bound action with a return value. The key parameter is the binding
						// type's -key model, e.g. ENTITY_Order-key.
						operation.setOperationReturnType(returnType != null ? ODATA_MODEL_ACTION_BOUND_PREFIX + action.getName() + ODATA_MODEL_ACTION_BOUND_RETURN: ODATA_STATUS_MODEL);
						Parameters parameters = operation.getParameters();
						parameters.addParameter(new Parameter(ODATA_KEY_VALUES, boundedParameterEdmType.getKind().name() + "_" + boundedParameterEdmTypeFQN.getName() + ODATA_MODEL_KEY, 1));
						entityOperation.addOperacion(operation);
					}
				}
			}
		}
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		mapper.writeValue(operationsFile, operations);
		logger.info("MetadataODATABuilder - Operations saved on " + operationsFile.getAbsoluteFile());
		return operations;
	}
	
	/**
	 * Converti un tipo espresso in EdmPrimitiveTypeKind in String.
	 *
	 * @param edmType : il tipo da convertire
	 * @return the string
	 */
	private String convertEdmType(String edmType) {
		// Maps the simple name of an Edm primitive kind to a Java class name; createModels uses it
		// for enum underlying types. A name not listed gives java.lang.String, and a null argument
		// throws a NullPointerException at the first equals call.
		String returnValue = "";
		
		// Every value returned here, and in the overload below, must also be an entry of
		// primitiveTypes. Otherwise validation logs each field of that type as unresolved.
		if (edmType.equals(EdmPrimitiveTypeKind.Boolean.name())) {
			returnValue = "java.lang.Boolean";
		} else if (edmType.equals(EdmPrimitiveTypeKind.String.name())) {
			returnValue = "java.lang.String";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Guid.name())) {
			returnValue = "java.util.UUID";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Int64.name())) {
			returnValue = "java.math.BigInteger";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Int32.name())) {
			returnValue = "java.lang.Integer";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Int16.name())) {
			returnValue = "java.util.Short";
		} else if (edmType.equals(EdmPrimitiveTypeKind.SByte.name())) {
			returnValue = "java.util.Byte";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Decimal.name())) {
			returnValue = "java.math.BigDecimal";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Double.name())) {
			returnValue = "java.lang.Double";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Single.name())) {
			returnValue = "java.lang.Float";
		} else if (edmType.equals(EdmPrimitiveTypeKind.DateTimeOffset.name())) {
			returnValue = "java.time.ZonedDateTime";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Date.name())) {
			returnValue = "java.time.LocalDate";
		} else if (edmType.equals(EdmPrimitiveTypeKind.TimeOfDay.name())) {
			returnValue = "java.time.LocalTime";
		} else if (edmType.equals(EdmPrimitiveTypeKind.Binary.name())) {
			returnValue = "java.lang.Byte[]";
		} else {
			// Primitive kinds missing from the table, such as Byte or Duration, fall back to
			// java.lang.String.
			returnValue = "java.lang.String";
		}
		
		return returnValue;
	}

	/**
	 * Converti un tipo Edm in String: i tipi primitivi diventano classi Java, enum, complex ed entity il nome del modello.
	 *
	 * @param edmType : il tipo da convertire
	 * @return the string
	 */
	private String convertEdmType(EdmType edmType) {
		// Resolves an Edm type to the string used as a field type. Enum, complex and entity types
		// become model names such as COMPLEX_Address. Primitives become Java class names through
		// the same table as the String overload. Any other kind keeps its bare simple name.
		String returnValue = edmType.getName();
		
		String kind = edmType.getKind().name();
		String typeName = edmType.getName();
		
		if (kind.equals(EdmTypeKind.ENUM.name()) || kind.equals(EdmTypeKind.COMPLEX.name()) || kind.equals(EdmTypeKind.ENTITY.name())) {
			returnValue = edmType.getKind().name() + "_" + edmType.getName();
		}
		
		// This table repeats the String overload's table. If one changes without the other, enum
		// value fields and ordinary properties of the same primitive would get different types.
		if (kind.equals(EdmTypeKind.PRIMITIVE.name())) {
			if (typeName.equals(EdmPrimitiveTypeKind.Boolean.name())) {
				returnValue = "java.lang.Boolean";
			} else if (typeName.equals(EdmPrimitiveTypeKind.String.name())) {
				returnValue = "java.lang.String";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Guid.name())) {
				returnValue = "java.util.UUID";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Int64.name())) {
				returnValue = "java.math.BigInteger";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Int32.name())) {
				returnValue = "java.lang.Integer";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Int16.name())) {
				returnValue = "java.util.Short";
			} else if (typeName.equals(EdmPrimitiveTypeKind.SByte.name())) {
				returnValue = "java.util.Byte";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Decimal.name())) {
				returnValue = "java.math.BigDecimal";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Double.name())) {
				returnValue = "java.lang.Double";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Single.name())) {
				returnValue = "java.lang.Float";
			} else if (typeName.equals(EdmPrimitiveTypeKind.DateTimeOffset.name())) {
				returnValue = "java.time.ZonedDateTime";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Date.name())) {
				returnValue = "java.time.LocalDate";
			} else if (typeName.equals(EdmPrimitiveTypeKind.TimeOfDay.name())) {
				returnValue = "java.time.LocalTime";
			} else if (typeName.equals(EdmPrimitiveTypeKind.Binary.name())) {
				returnValue = "java.lang.Byte[]";
			} else {
				returnValue = "java.lang.String";
			}
		}
		return returnValue;
	}
}
