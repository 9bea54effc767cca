/*
 * Runs one addon from the command line. The first seven arguments fill the connection and
 * credential objects, and the pool opens a session with them. The class named by the eighth
 * argument is then created by reflection and bound to that session's connection. Its input and
 * output descriptions are printed as JSON. The JSON object in the ninth argument's file is read,
 * and each top-level value is converted by typed using the input description of the same name. The
 * converted map is passed to invokeOperation and the result is printed.
 */
package com.dalrilio.atina.client;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeObject;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAPoolConnections;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for an addon, as an example: opens a pooled session, creates the addon, hands it
 * the connection, prints its input and output parameters and invokes it with a JSON input, whose
 * values are first given the Java types the input parameters name.
 *
 * <pre>
 * ODATAAddonExample protocol server port path company user password addonClass input.json
 * </pre>
 */
public class ODATAAddonExample {

    public static void main(String[] args) throws Exception {
        ODATAConnectionData connectionData = new ODATAConnectionData();
        connectionData.setProtocol(args[0]);
        connectionData.setServer(args[1]);
        connectionData.setPort(Integer.parseInt(args[2]));
        connectionData.setPath(args[3]);
        ODATACredentialData credentialData = new ODATACredentialData();
        credentialData.setCompany(args[4]);
        credentialData.setUser(args[5]);
        credentialData.setPassword(args[6]);

        // The session Id returned here is what getSingleConnection takes below to give the addon
        // its connection.
        String sessionID = ODATAPoolConnections.getInstance().createConnection(connectionData, credentialData, "");
        // args[7] must name a class with a no-argument constructor that implements ODATAAddon;
        // otherwise reflection throws or the cast fails with ClassCastException.
        ODATAAddon addon = (ODATAAddon) Class.forName(args[7]).getDeclaredConstructor().newInstance();
        addon.setSingleConnection(ODATAPoolConnections.getInstance().getSingleConnection(sessionID));

        ObjectMapper mapper = new ObjectMapper();
        HashMap<String, ParameterTypeSimple> input = addon.getOperantionInputParameter();
        System.out.println(addon.getOperationName() + " input: " + mapper.writeValueAsString(input));
        System.out.println(addon.getOperationName() + " output: " + mapper.writeValueAsString(addon.getOperationOutputParameter()));

        HashMap<String, Object> values = new HashMap<>();
        // The file must hold a JSON object. Keys with no input description keep the type Jackson
        // gave them, so a number stays Integer or Double.
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) mapper.readValue(new File(args[8]), HashMap.class)).entrySet()) {
            ParameterTypeSimple type = input.get(entry.getKey());
            values.put(entry.getKey(), type == null ? entry.getValue() : typed(entry.getValue(), type));
        }
        System.out.println(addon.getOperationName() + " result: " + addon.invokeOperation(values));
    }

    /**
     * The value as the type the parameter names: a map or list of them for an object or a repeated
     * parameter.
     */
    static Object typed(Object value, ParameterTypeSimple type) {
        // A list is converted element by element with the same description, because a repeated
        // parameter describes its elements: [1, "2"] with java.lang.Long gives [1L, 2L].
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(typed(element, type));
            }
            return list;
        }
        // Keys missing from the sub-parameters are copied unchanged.
        if (value instanceof Map && type instanceof ParameterTypeObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                ParameterTypeSimple sub = ((ParameterTypeObject) type).getSubParameters().get(entry.getKey());
                map.put(entry.getKey(), sub == null ? entry.getValue() : typed(entry.getValue(), sub));
            }
            return map;
        }
        // This is reached by null, or by a map whose description is not an object; both are
        // returned untouched rather than converted through toString.
        if (value == null || value instanceof Map) {
            return value;
        }
        // Conversion goes through the value's text: 12.5 with java.math.BigDecimal gives new
        // BigDecimal("12.5"), 3 with java.lang.Double gives 3.0, and 12.5 with int throws
        // NumberFormatException. A model type not listed keeps the value as it is.
        switch (type.getModelType()) {
            case "int":
            case "java.lang.Integer":
                return Integer.valueOf(value.toString());
            case "java.lang.Long":
                return Long.valueOf(value.toString());
            case "java.lang.Float":
                return Float.valueOf(value.toString());
            case "java.lang.Double":
                return Double.valueOf(value.toString());
            case "java.math.BigDecimal":
                return new BigDecimal(value.toString());
            case "java.math.BigInteger":
                return new BigInteger(value.toString());
            case "java.lang.String":
                return value.toString();
            default:
                return value;
        }
    }
}
