/*
 * Keeps one shared copy of the OData metadata for one client and turns it into flat parameter maps
 * for entity, action and function operations. loadMetadata asks ODATAMetadataDriver to create the
 * metadata if needed, then either fills the operation and model containers from the driver or sets
 * them up as cache-backed containers under the client's temporary cache folder. The input and
 * output lookups reload whenever no load has succeeded yet or a different client object is passed.
 * Each lookup then picks a model name by the operation's suffix and flattens that model
 * recursively through processModel. The result is logged as JSON and returned.
 */
package com.dalrilio.atina.odataconnector.internal.ws;

import com.dalrilio.atina.metadata.metadata.driver.MetadataODATABuilder;
import com.dalrilio.atina.metadata.metadata.driver.ODATAMetadataDriver;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ModelType;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Models;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Operations;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeObject;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.ODATAConnectorService;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleClient;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection.OperationsAvailable;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection.OperationsType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODATAMetadataProvider {
  /**
   * The logger is keyed to ODATAConnectorService, so these messages appear under that class's
   * logger name rather than this one.
   */
  private final static Logger logger = LoggerFactory.getLogger(ODATAConnectorService.class);
  /**
   * These four names become subfolder names under the client's temporary cache folder when caching
   * is on.
   */
  public static final String METADATA_MODELS = "models";
  public static final String METADATA_ENTITIES = "entities";
  public static final String METADATA_ACTIONS = "actions";
  public static final String METADATA_FUNCTIONS = "functions";


  /**
   * The next four fields are replaced as a set by every loadMetadata call and are read by both
   * lookups.
   */
  private Models models;
  private Operations entityOperations;
  private Operations actionOperations;
  private Operations functionOperations;
  /**
   * Becomes true only after a loadMetadata call finishes, and nothing sets it back to false.
   */
  boolean metadataLoaded = false;
  /**
   * Compared by reference in the lookups, so an equal but distinct client object still triggers a
   * reload.
   */
  private ODATASingleClient metadataClient;


  //Singleton Pattern
  private ODATAMetadataProvider() {
  }

  /**
   * The holder class is initialised on the first call, and JVM class initialisation builds
   * INSTANCE exactly once even under concurrent first calls.
   */
  public static ODATAMetadataProvider getInstance() {
    return ODATAMetadataProviderHolder.INSTANCE;
  }

  private static class ODATAMetadataProviderHolder {
    private static final ODATAMetadataProvider INSTANCE = new ODATAMetadataProvider();
  }

  /**
   * Only makes sure the driver has metadata for the client; unlike loadMetadata it leaves this
   * object's fields and flag unchanged.
   */
  public void createMetadata(ODATASingleClient odataClient, boolean useCache) throws ODATASingleConnectorException {
    if (!ODATAMetadataDriver.getInstance().existMetadata(odataClient)) {
      ODATAMetadataDriver.getInstance().createMetadata(odataClient, useCache);
    }
  }

  /**
   * Callers must reach this before the lookups read the containers; the lookups do it themselves
   * when the flag or client check fails.
   */
  public void loadMetadata(ODATASingleClient odataClient, boolean useCache) throws ODATASingleConnectorException {
    // Same existence check as createMetadata, so the driver always has metadata before anything is
    // loaded or a cache folder is pointed at it.
    if (!ODATAMetadataDriver.getInstance().existMetadata(odataClient)) {
      ODATAMetadataDriver.getInstance().createMetadata(odataClient, useCache);
    }

    // With caching on, the driver's load methods are not called here; fresh empty containers are
    // only given their folders and the cache flag.
    if (useCache) {
      this.entityOperations = new Operations();
      this.actionOperations = new Operations();
      this.functionOperations = new Operations();
      // For a cache folder of "/tmp/c" on a Unix-like system this gives "/tmp/c/entities";
      // actions, functions and models follow the same pattern.
      entityOperations.setCacheFolder(odataClient.getTmpFolderCache() + File.separator + METADATA_ENTITIES);
      actionOperations.setCacheFolder(odataClient.getTmpFolderCache() + File.separator + METADATA_ACTIONS);
      functionOperations.setCacheFolder(odataClient.getTmpFolderCache() + File.separator + METADATA_FUNCTIONS);
      entityOperations.setUseCache(true);
      actionOperations.setUseCache(true);
      functionOperations.setUseCache(true);
      this.models = new Models();
      this.models.setCacheFolder(odataClient.getTmpFolderCache() + File.separator + METADATA_MODELS);
      this.models.setUseCache(true);
    } else {
      this.entityOperations = ODATAMetadataDriver.getInstance().loadEntityMetadata(odataClient);
      this.actionOperations = ODATAMetadataDriver.getInstance().loadActionMetadata(odataClient);
      this.functionOperations = ODATAMetadataDriver.getInstance().loadFunctionMetadata(odataClient);
      entityOperations.setUseCache(false);
      actionOperations.setUseCache(false);
      functionOperations.setUseCache(false);
      this.models = ODATAMetadataDriver.getInstance().loadModelsMetadata(odataClient);
      // Only the models container gets an empty cache folder here; the three operation containers
      // keep whatever folder the driver set.
      this.models.setCacheFolder("");
      this.models.setUseCache(false);
    }

    // These run last, so if a driver call throws, the client and flag from the previous successful
    // load stay as they were.
    metadataClient = odataClient;
    metadataLoaded = true;
  }

  public boolean isMetadataLoaded() {
    return metadataLoaded;
  }

  /**
   * Reloads with the useCache argument passed here, while the output lookup uses the client's own
   * isUseCache value. Returns null for an operation type that none of the cases handle.
   */
  public HashMap<String, ParameterTypeSimple> getEntityInputParameter(ODATASingleClient odataSingleClient, String operation, File cacheFolder, boolean useCache, OperationsType operationType) throws ODATASingleConnectorException {
    HashMap<String, ParameterTypeSimple> returnValue = null;

    // This checks the singleton's flag, which is this object's own flag. Once a load succeeds,
    // later calls for the same client do not reload, even with a different useCache value.
    if (!ODATAMetadataProvider.getInstance().isMetadataLoaded() || metadataClient != odataSingleClient) {
      loadMetadata(odataSingleClient, useCache);
    }

    // Switching on a null operationType throws NullPointerException before any case runs.
    switch (operationType) {
      case ENTITY:
        logger.info("----------------------------------------------------");
        logger.info("Get Input Parameter For : " + operation);
        // Suffix tests run in a fixed order. "Orders - GET-ENTRIES" fails this test because it
        // does not end in " - GET", and it falls through to the GET_ENTRIES/COUNT test. A null
        // operation throws NullPointerException here.
        if ((operation.endsWith(" - " + OperationsAvailable.GET.name()))
          || (operation.endsWith(" - " + OperationsAvailable.DELETE.name()))) {
          String inputModel = entityOperations.getInputValueObject(operation, "keyValues");
          // An empty model name means the operation declares no key input, which is reported as an
          // exception rather than an empty map.
          if (!inputModel.isEmpty()) {
            Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicGetModel(odataSingleClient, operation, inputModel);
            // The dynamic model is added to the shared models while it is flattened and removed
            // again by name afterwards. If processModel throws, the removal line is not reached
            // and the model stays registered.
            models.AddModelo(modelGetBase);
            returnValue = processModel(models, modelGetBase, 0);
            logHashMapAsJson(returnValue);
            // Removal by name keeps the shared models as they were before this call, so repeated
            // lookups do not pile up dynamic models.
            models.removeModelo(modelGetBase.getModelName());
            logger.info("Getting Input Model Done");
          } else {
            logger.error("Operation without Input Parameter: " + operation);
            throw new ODATASingleConnectorException("Operation without Input Parameter");
          }
        } else {
          // The enum name GET_ENTRIES is compared as "GET-ENTRIES". Entries and count operations
          // need no input model name, so no empty-name check applies here.
          if ((operation.endsWith(" - " + OperationsAvailable.GET_ENTRIES.name().replaceAll("_", "-")))
            || (operation.endsWith(" - " + OperationsAvailable.COUNT.name()))) {
            Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicGetEntriesModel(odataSingleClient, operation);
            models.AddModelo(modelGetBase);
            returnValue = processModel(models, modelGetBase, 0);
            logHashMapAsJson(returnValue);
            models.removeModelo(modelGetBase.getModelName());
            logger.info("Getting Input Model Done");
          } else {
            // Create takes its input from the "values" entry, where GET and DELETE use
            // "keyValues".
            if (operation.endsWith(" - " + OperationsAvailable.CREATE.name())) {
              String inputModel = entityOperations.getInputValueObject(operation, "values");
              if (!inputModel.isEmpty()) {
                Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicCreateModel(odataSingleClient, operation, inputModel);
                models.AddModelo(modelGetBase);
                returnValue = processModel(models, modelGetBase, 0);
                logHashMapAsJson(returnValue);
                models.removeModelo(modelGetBase.getModelName());
                logger.info("Getting Input Model Done");
              } else {
                logger.error("Operation without Input Parameter: " + operation);
                throw new ODATASingleConnectorException("Operation without Input Parameter");
              }
            } else {
              // Update needs both a key model and a values model; if either name is empty it fails
              // the same way as the other branches.
              if (operation.endsWith(" - " + OperationsAvailable.UPDATE.name())) {
                String inputKeyModel = entityOperations.getInputValueObject(operation, "keyValues");
                String inputModel = entityOperations.getInputValueObject(operation, "values");
                if ((!inputKeyModel.isEmpty()) && (!inputModel.isEmpty())) {
                  Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicUpdateModel(odataSingleClient, operation, inputKeyModel, inputModel);
                  models.AddModelo(modelGetBase);
                  returnValue = processModel(models, modelGetBase, 0);
                  logHashMapAsJson(returnValue);
                  models.removeModelo(modelGetBase.getModelName());
                  logger.info("Getting Input Model Done");
                } else {
                  logger.error("Operation without Input Parameter: " + operation);
                  throw new ODATASingleConnectorException("Operation without Input Parameter");
                }
              } else {
                // Any other entity suffix is treated like GET: key values with a dynamic get
                // model.
                String inputModel = entityOperations.getInputValueObject(operation, "keyValues");
                if (!inputModel.isEmpty()) {
                  Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicGetModel(odataSingleClient, operation, inputModel);
                  models.AddModelo(modelGetBase);
                  returnValue = processModel(models, modelGetBase, 0);
                  logHashMapAsJson(returnValue);
                  models.removeModelo(modelGetBase.getModelName());
                  logger.info("Getting Input Model Done");
                } else {
                  logger.error("Operation without Input Parameter: " + operation);
                  throw new ODATASingleConnectorException("Operation without Input Parameter");
                }
              }
            }
          }
        }
        break;
      // Actions and functions each read "values" from their own operation container but share the
      // create-model builder and the same temporary add-flatten-remove steps.
      case ACTION:
        String inputModelAction = actionOperations.getInputValueObject(operation, "values");
        if (!inputModelAction.isEmpty()) {
          Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicCreateModel(odataSingleClient, operation, inputModelAction);
          models.AddModelo(modelGetBase);
          returnValue = processModel(models, modelGetBase, 0);
          logHashMapAsJson(returnValue);
          models.removeModelo(modelGetBase.getModelName());
          logger.info("Getting Input Model Done");
        } else {
          logger.error("Operation without Input Parameter: " + operation);
          throw new ODATASingleConnectorException("Operation without Input Parameter");
        }
        break;
      case FUNCTION:
        String inputModelFunction = functionOperations.getInputValueObject(operation, "values");
        if (!inputModelFunction.isEmpty()) {
          Model modelGetBase = MetadataODATABuilder.getInstance().createDynamicCreateModel(odataSingleClient, operation, inputModelFunction);
          models.AddModelo(modelGetBase);
          returnValue = processModel(models, modelGetBase, 0);
          logHashMapAsJson(returnValue);
          models.removeModelo(modelGetBase.getModelName());
          logger.info("Getting Input Model Done");
        } else {
          logger.error("Operation without Input Parameter: " + operation);
          throw new ODATASingleConnectorException("Operation without Input Parameter");
        }
        break;
      // Leaves returnValue as null.
      default:
        break;
    }

    return returnValue;
  }

  /**
   * Turns a model into a map keyed by parameter name. A type name that the shared models does not
   * know becomes a ParameterTypeSimple. A known model name becomes a ParameterTypeObject holding
   * the recursively flattened child map. A null model yields an empty map. Two parameters with the
   * same name keep only the last one put.
   */
  private HashMap<String, ParameterTypeSimple> processModel(Models models, Model parameters, int level) throws ODATASingleConnectorException {
    HashMap<String, ParameterTypeSimple> returnValue = new HashMap<>();
    ParameterTypeObject parameterObject;
    level = level + 1;
    if (parameters != null) {
      Collection<ModelType> param = parameters.getParametersType().values();
      for (ModelType modelType : param) {
        // Any type name known to models counts as a nested model, so the recursion depth follows
        // how deeply the models refer to one another, with no limit set here.
        if (!models.isModel(modelType.getParameterType())) {
          returnValue.put(modelType.getParameterName(), new ParameterTypeSimple(modelType.getParameterType(), modelType.getParameterSequence(), modelType.getEnumType(), modelType.isRepetead()));
        } else {
          parameterObject = null;
          // For enum-typed parameters, the referenced model's enum members are copied into the
          // object so callers see the allowed values.
          if (modelType.getEnumType()) {
            Model enumModel = models.getModelo(modelType.getParameterType());
            parameterObject = new ParameterTypeObject(modelType.getParameterType(), modelType.getParameterSequence(), modelType.getEnumType(), modelType.isRepetead(), enumModel.getEnumMembers());
          } else {
            parameterObject = new ParameterTypeObject(modelType.getParameterType(), modelType.getParameterSequence(), modelType.getEnumType(), modelType.isRepetead());
          }
          // The child map is stored under the parameter's own name inside the object. For example,
          // a parameter "customer" of model type Customer gives an entry "customer" whose object
          // holds, again under "customer", the flattened Customer map.
          parameterObject.addParameterType(modelType.getParameterName(), processModel(models, models.getModelo(modelType.getParameterType()), level));
          // ParameterTypeObject can sit in this map only because it is a ParameterTypeSimple
          // subtype.
          returnValue.put(modelType.getParameterName(), parameterObject);
        }

      }
    }
    return returnValue;
  }

  /**
   * Loads the metadata first if no load has succeeded yet, as the input lookup does. For an
   * operation type other than the three handled, it returns null.
   */
  public HashMap<String, ParameterTypeSimple> getEntityOutputParameter(ODATASingleClient odataSingleClient, String operation, File cacheFolder, OperationsType operationType) throws ODATASingleConnectorException {
    HashMap<String, ParameterTypeSimple> returnValue = null;

    // This check and reload mirror the input lookup, including the reference comparison of
    // clients.
    if (!ODATAMetadataProvider.getInstance().isMetadataLoaded() || metadataClient != odataSingleClient) {
      loadMetadata(odataSingleClient, odataSingleClient.isUseCache());
    }

    logger.info("----------------------------------------------------");
    // operationType.name() is called before the switch, so a null type throws NullPointerException
    // here.
    logger.info("Get Output Parameter For " + operationType.name() + ": " + operation);

    switch (operationType) {
      case ENTITY:
        // Only the plain " - GET" suffix gets the extra return parameters; "GET-ENTRIES" and the
        // other entity operations take the plain branch below.
        if (operation.endsWith(" - " + OperationsAvailable.GET.name())) {
          String outputModel = entityOperations.getOutputValueObject(operation);
          if (!outputModel.isEmpty()) {
            // Output models are looked up directly by name in the shared models, so no temporary
            // model is added or removed here.
            returnValue = processModel(models, models.getModelo(outputModel), 0);
            // The flattened map is passed to the builder after processModel, so whatever the
            // builder adds appears in the map that is logged.
            MetadataODATABuilder.getInstance().addParametersToGetReturnValueModel(returnValue);
            logHashMapAsJson(returnValue);
            logger.info("Getting Output Model Done");
          } else {
            logger.error("Operation without Output Parameter: " + operation);
            throw new ODATASingleConnectorException("Operation without Output Parameter");
          }
        } else {
          String outputModel = entityOperations.getOutputValueObject(operation);
          if (!outputModel.isEmpty()) {
            logger.info("Getting Output Model : " + outputModel);
            returnValue = processModel(models, models.getModelo(outputModel), 0);
            logHashMapAsJson(returnValue);
            logger.info("Getting Output Model Done");
          } else {
            logger.error("Operation without Output Parameter: " + operation);
            throw new ODATASingleConnectorException("Operation without Output Parameter");
          }
        }
        break;
      case ACTION:
        String inputModelAction = actionOperations.getOutputValueObject(operation);
        if (!inputModelAction.isEmpty()) {
          logger.info("Getting Output Model : " + inputModelAction);
          returnValue = processModel(models, models.getModelo(inputModelAction), 0);
          logHashMapAsJson(returnValue);
          logger.info("Getting Output Model Done");
        } else {
          logger.error("Operation without Output Parameter: " + operation);
          throw new ODATASingleConnectorException("Operation without Output Parameter");
        }
        break;
      case FUNCTION:
        String inputModelFunction = functionOperations.getOutputValueObject(operation);
        if (!inputModelFunction.isEmpty()) {
          logger.info("Getting Output Model : " + inputModelFunction);
          returnValue = processModel(models, models.getModelo(inputModelFunction), 0);
          logHashMapAsJson(returnValue);
          logger.info("Getting Output Model Done");
        } else {
          logger.error("Operation without Output Parameter: " + operation);
          throw new ODATASingleConnectorException("Operation without Output Parameter");
        }
        break;
      default:
        break;
    }
    return returnValue;
  }


  /**
   * Logs at info level only; a serialisation failure is logged and swallowed, so logging never
   * makes a lookup fail. The "Input Model" label is used for output maps too.
   */
  private void logHashMapAsJson( HashMap returnValue) {
    String returnValueAsJson = "";
    ObjectMapper mapper = new ObjectMapper();
    // With annotations disabled, Jackson ignores any Jackson annotations on the parameter classes
    // and serialises them by their plain accessors.
    mapper.configure(MapperFeature.USE_ANNOTATIONS, false);

    try {
      returnValueAsJson = mapper.writeValueAsString(returnValue);
      logger.info("         Input Model : " + returnValueAsJson);
    } catch (JsonProcessingException ex) {
      logger.error("Error converting Input Model to String: " + ex.getMessage());
    }
  }

}
