package com.dalrilio.atina.odataconnector.internal.model.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * The input parameters of an operation, keyed by parameter name.
 */
public class Parameters {

    private Map<String, Parameter> parameters = new HashMap<String, Parameter>();

    public void addParameter(Parameter parameter) {
        parameters.put(parameter.getParameterName(), parameter);
    }

    public Map<String, Parameter> getParameters() {
        return parameters;
    }
}
