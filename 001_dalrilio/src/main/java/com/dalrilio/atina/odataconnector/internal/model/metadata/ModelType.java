/*
 * A mutable record for one field of a Model, filled by the full constructor or by setters. Model
 * keys it by parameterName, so that name must be set before the field is added.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

/**
 * One field of a model: its type (a Java class name or another model's name), name and position.
 */
public class ModelType {

    private String parameterType;
    private String parameterName;
    private int parameterSequence;
    private boolean enumType;
    /**
     * Marks a list of parameterType values; within this class only toString reads it, where it
     * adds [].
     */
    private boolean repetead;

    /**
     * Leaves both strings null, the sequence 0 and both flags false.
     */
    public ModelType() {
    }

    /**
     * The argument order is type then name, the reverse of Parameter's constructor.
     */
    public ModelType(String parameterType, String parameterName, int parameterSequence, boolean enumType, boolean repetead) {
        this.parameterType = parameterType;
        this.parameterName = parameterName;
        this.parameterSequence = parameterSequence;
        this.enumType = enumType;
        this.repetead = repetead;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public int getParameterSequence() {
        return parameterSequence;
    }

    public void setParameterSequence(int parameterSequence) {
        this.parameterSequence = parameterSequence;
    }

    public boolean getEnumType() {
        return enumType;
    }

    public void setEnumType(boolean enumType) {
        this.enumType = enumType;
    }

    public boolean isRepetead() {
        return repetead;
    }

    public void setRepetead(boolean repetead) {
        this.repetead = repetead;
    }

    @Override
    public String toString() {
        // For example, name Lines with type DocumentLine and repeated set gives
        // "Lines:DocumentLine[]"; the enum flag and the sequence are not shown.
        return parameterName + ":" + parameterType + (repetead ? "[]" : "");
    }
}
