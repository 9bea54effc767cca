/*
 * Mutable description of one service operation, filled by setters. Its input parameters live in a
 * Parameters holder that every instance creates up front.
 */
package com.dalrilio.atina.odataconnector.internal.model.metadata;

/**
 * An operation of the service: its name (class), package, method, return model and input
 * parameters.
 */
public class Operation {

    private String operationClass;
    private String operationModelPackage;
    private String operationMethod;
    private String operationReturnType;
    /**
     * Created here with no setter, so parameters are added through getParameters().addParameter
     * and the holder is never null.
     */
    private Parameters parameters = new Parameters();

    public String getOperationClass() {
        return operationClass;
    }

    public void setOperationClass(String operationClass) {
        this.operationClass = operationClass;
    }

    public String getOperationModelPackage() {
        return operationModelPackage;
    }

    public void setOperationModelPackage(String operationModelPackage) {
        this.operationModelPackage = operationModelPackage;
    }

    public String getOperationMethod() {
        return operationMethod;
    }

    public void setOperationMethod(String operationMethod) {
        this.operationMethod = operationMethod;
    }

    public String getOperationReturnType() {
        return operationReturnType;
    }

    public void setOperationReturnType(String operationReturnType) {
        this.operationReturnType = operationReturnType;
    }

    /**
     * Returns the same holder each time, so additions made through it stay with this operation.
     */
    public Parameters getParameters() {
        return parameters;
    }
}
