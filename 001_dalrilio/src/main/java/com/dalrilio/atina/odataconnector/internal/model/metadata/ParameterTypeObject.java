/*
 * Describes a structured or enumerated parameter type. It extends the simple parameter type with a
 * map of named sub-parameter types and a list of enum members. Constructors set the inherited
 * model type, sequence, repeated and enum fields directly.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ParameterTypeObject extends ParameterTypeSimple {

    private HashMap<String, ParameterTypeSimple> subParameters;
    private ArrayList<EnumMember> enumMembers;

    public ParameterTypeObject() {
        super();
        this.subParameters = new HashMap<String, ParameterTypeSimple>();
        enumMembers = new ArrayList<EnumMember>();
    }

    /**
     * The given member list is stored as passed, so later changes by the caller show here too. A
     * null argument leaves enumMembers null.
     */
    public ParameterTypeObject(String modelType, int parameterSequence, boolean enumType, boolean repeated, ArrayList<EnumMember> enumMembers) {
        super();
        this.modelType = modelType;
        this.parameterSequence = parameterSequence;
        this.repeated = repeated;
        this.enumType = enumType;
        this.subParameters = new HashMap<String, ParameterTypeSimple>();
        this.enumMembers = enumMembers;
    }

    /**
     * This form leaves enumMembers null, unlike the no-argument constructor, so getEnumMembers
     * returns null for objects built this way until setEnumMembers is called.
     */
    public ParameterTypeObject(String modelType, int parameterSequence, boolean enumType, boolean repeated) {
        super();
        this.modelType = modelType;
        this.parameterSequence = parameterSequence;
        this.repeated = repeated;
        this.enumType = enumType;
        this.subParameters = new HashMap<String, ParameterTypeSimple>();
    }

    /**
     * Merges each entry of the given map into subParameters. An existing key is overwritten, so
     * for a repeated name the map added last wins.
     */
    public void addParameterType(String parameterName, HashMap<String, ParameterTypeSimple> parameterType) {
        for (Map.Entry<String, ParameterTypeSimple> entry : parameterType.entrySet()) {
            subParameters.put(entry.getKey(), entry.getValue());
        }
    }

    public ArrayList<EnumMember> getEnumMembers() {
        return enumMembers;
    }

    public void setEnumMembers(ArrayList<EnumMember> enumMembers) {
        this.enumMembers = enumMembers;
    }

    public HashMap<String, ParameterTypeSimple> getSubParameters() {
        return subParameters;
    }

    /**
     * Prints only modelType, parameterSequence and repeated, leaving out sub-parameters, enum
     * members and the enum flag.
     */
    @Override
    public String toString() {
        return "ParameterTypeObject{" + 
               "modelType=" + modelType + 
               ", parameterSequence=" + parameterSequence + 
               ", repeated=" + repeated + '}';
    }

}
