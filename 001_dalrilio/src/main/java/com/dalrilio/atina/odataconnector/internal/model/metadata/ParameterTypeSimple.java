/*
 * Mutable description of one parameter and the base that ParameterTypeObject extends for object
 * parameters. Its fields are protected so subclasses use them directly.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

/**
 * A leaf parameter of an operation signature: its Java or model type, its position and whether it
 * repeats or is an enum.
 */
public class ParameterTypeSimple {

    protected String modelType;
    protected int parameterSequence;
    protected boolean repeated;
    protected boolean enumType;

    public ParameterTypeSimple() {
    }

    /**
     * enumType comes before repeated here, the reverse of their field order.
     */
    public ParameterTypeSimple(String modelType, int parameterSequence, boolean enumType, boolean repeated) {
        this.modelType = modelType;
        this.parameterSequence = parameterSequence;
        this.enumType = enumType;
        this.repeated = repeated;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public int getParameterSequence() {
        return parameterSequence;
    }

    public void setParameterSequence(int parameterSequence) {
        this.parameterSequence = parameterSequence;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }

    /**
     * enumType has no setter, so it is given only through the constructor or by a subclass.
     */
    public boolean isEnumType() {
        return enumType;
    }

    @Override
    public String toString() {
        // Leaves out enumType, so an enum parameter prints the same as a plain one.
        return "ParameterTypeSimple{" +
               "modelType=" + modelType +
               ", parameterSequence=" + parameterSequence +
               ", repeated=" + repeated + '}';
    }
}
