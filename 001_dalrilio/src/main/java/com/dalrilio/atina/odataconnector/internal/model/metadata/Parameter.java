/*
 * Fixed once built by the three-argument constructor, since it has no setters; Parameters keys it
 * by parameterName.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

/**
 * One input parameter of an operation: its name, its model type and its position.
 */
public class Parameter {

    private String parameterName;
    private String parameterType;
    private int parameterSequence;

    /**
     * Leaves the name and type null and the sequence 0, with no way to set them afterwards.
     */
    public Parameter() {
    }

    public Parameter(String parameterName, String parameterType, int parameterSequence) {
        this.parameterName = parameterName;
        this.parameterType = parameterType;
        this.parameterSequence = parameterSequence;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getParameterType() {
        return parameterType;
    }

    public int getParameterSequence() {
        return parameterSequence;
    }
}
