/*
 * Describes one model as a map of ModelType fields keyed by parameter name, filled through
 * addTipoDelModelo. Enum members are attached separately through their setter.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A named model: its fields keyed by parameter name and, for an enum model, its members.
 */
public class Model {

    private String modelName;
    private String modelPackage;
    private Map<String, ModelType> parametersType;
    private ArrayList<EnumMember> enumMembers;

    public Model() {
        // Only the field map is created here; enumMembers stays null until setEnumMembers is
        // called, so callers must allow for null on other models.
        parametersType = new HashMap<String, ModelType>();
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelPackage() {
        return modelPackage;
    }

    public void setModelPackage(String modelPackage) {
        this.modelPackage = modelPackage;
    }

    /**
     * Returns the live map, so changes made through it show in this model.
     */
    public Map<String, ModelType> getParametersType() {
        return parametersType;
    }

    /**
     * A field with the name of one already held replaces it.
     */
    public void addTipoDelModelo(ModelType modelType) {
        parametersType.put(modelType.getParameterName(), modelType);
    }

    public ArrayList<EnumMember> getEnumMembers() {
        return enumMembers;
    }

    public void setEnumMembers(ArrayList<EnumMember> enumMembers) {
        this.enumMembers = enumMembers;
    }

    @Override
    public String toString() {
        // Prints only the name and the fields, in HashMap order, leaving out the package and the
        // enum members.
        return "Model{" + "modelName=" + modelName + ", parametersType=" + parametersType.values() + '}';
    }
}
