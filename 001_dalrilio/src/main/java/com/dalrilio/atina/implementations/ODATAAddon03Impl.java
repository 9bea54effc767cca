/*
 * Implements a sample operation that echoes back one record of many Java types, with each value
 * changed by a small fixed rule, using locally loaded input and output models. The constructor
 * loads the models kept under this class's simple name when preloadLocalModel is true. Both
 * parameter methods look up their named model and turn it into a parameter map through
 * processModel. invokeOperation reads every field of the AllTypes map and turns the three date
 * fields from strings into Calendar, Date and ZonedDateTime. It then logs the inputs, changes each
 * value, logs the outputs and returns them under values together with a fixed status block.
 */
package com.dalrilio.atina.implementations;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Model;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Example: Fixed entries
public class ODATAAddon03Impl extends ODATAAddon {

    public static final String OPERATION_NAME = "Operation 03 Types";       // Name of your operation
    public static final String INPUT_MODEL = "ODATAAddonImpl_Input";  // Model in your folder for input
    public static final String OUTPUT_MODEL = "ODATAAddonImpl_Output";  // Model in your folder for output

    public static final boolean DATE_AS_STRING = true;

    public static boolean preloadLocalModel = true;
    public static ModelToUse modelToUseForInput = ModelToUse.LOCAL;
    public static ModelToUse modelToUseForOutput = ModelToUse.LOCAL;

    public ODATAAddon03Impl() {
        logger.debug("Loading models for " + ODATAAddon03Impl.class.getName());
        loadModel(preloadLocalModel);
        logger.debug("Models loaded...");
    }

    /**
     * Sets the inherited loadLocalModel flag, then loads the models kept under this class's simple
     * name only when the flag is true.
     */
    public void loadModel(boolean loadLocalModel){
        this.loadLocalModel = loadLocalModel;
        if (this.loadLocalModel) {
            this.loadInternalModels(ODATAAddon03Impl.class.getSimpleName());
        }
    }

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperantionInputParameter() throws ODATASingleConnectorException {

        HashMap<String, ParameterTypeSimple> parameters = null;
        logger.debug("        ==========================================================================");
        logger.debug("        Getting Input Model:" + INPUT_MODEL);
        // The lookup relies on models loaded by loadModel(true), which the constructor calls when
        // preloadLocalModel is true.
        Model input = models.getModelo(INPUT_MODEL);
        logger.debug("                 Model loaded:" + INPUT_MODEL);
        logger.debug("                 Models:" + models.getModels().size());
        parameters = processModel(models, input, 0);

        return parameters;
    }

    @Override
    public HashMap<String, ParameterTypeSimple> getOperationOutputParameter() {

        HashMap<String, ParameterTypeSimple> parameters = null;
        logger.debug("        ==========================================================================");
        logger.debug("        Getting Output Model:" + OUTPUT_MODEL);
        // The variable is named input but holds the OUTPUT_MODEL lookup.
        Model input = models.getModelo(OUTPUT_MODEL);
        logger.debug("                 Model loaded:" + OUTPUT_MODEL);
        parameters = processModel(models, input, 0);

        return parameters;
    }

    @Override
    public Map<String, Object> invokeOperation(HashMap<String, Object> inputValues) throws ODATASingleConnectorException {

        logger.debug("        ==========================================================================");
        logger.debug("        Invoking Operation:" + OPERATION_NAME);

        // The result has two entries: values, holding the changed fields, and status, holding
        // reasonPhrase, message and statusCode.
        HashMap<String, Object> returnValue = new HashMap<>();

        // Each field is cast to its exact boxed type, so a value of another numeric type, such as
        // a Long under Integer, throws ClassCastException, which is not wrapped in
        // ODATASingleConnectorException.
        String valorString = (String) ((HashMap) inputValues.get("AllTypes")).get("String");
        Integer valorInteger = (Integer) ((HashMap) inputValues.get("AllTypes")).get("Integer");
        // Unboxing cast: a missing or null int entry throws NullPointerException.
        int valorInt = (int) ((HashMap) inputValues.get("AllTypes")).get("int");
        Boolean valorBoolean = (Boolean) ((HashMap) inputValues.get("AllTypes")).get("Boolean");
        Float valorFloat = (Float) ((HashMap) inputValues.get("AllTypes")).get("Float");

        // Dates arrive as "yyyy-MM-dd" strings
        Calendar valorCalendar = null;
        String calendarStr = (String) ((HashMap) inputValues.get("AllTypes")).get("Calendar");
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
        // failing; the parsed Date is midnight in the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Only ParseException is wrapped in the connector exception; the three date fields are
            // parsed in turn, and the first failure stops the call.
            date = sdf.parse(calendarStr);
        } catch (ParseException ex) {
            throw new ODATASingleConnectorException(ex.getMessage(), ex);
        }
        valorCalendar = Calendar.getInstance();
        valorCalendar.setTime(date);

        Date valorDate = null;
        String calendarStr1 = (String) ((HashMap) inputValues.get("AllTypes")).get("Date");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            valorDate = sdf1.parse(calendarStr1);
        } catch (ParseException ex) {
            throw new ODATASingleConnectorException(ex.getMessage(), ex);
        }

        ZonedDateTime valorZonedDateTime = null;
        String calendarStr2 = (String) ((HashMap) inputValues.get("AllTypes")).get("ZonedDateTime");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = sdf2.parse(calendarStr2);
        } catch (ParseException ex) {
            throw new ODATASingleConnectorException(ex.getMessage(), ex);
        }
        // Converts the midnight instant to the system default zone, so the result depends on the
        // server's zone setting.
        valorZonedDateTime = date1.toInstant().atZone(ZoneId.systemDefault());

        Double valorDouble = (Double) ((HashMap) inputValues.get("AllTypes")).get("Double");
        BigDecimal valorBigDecimal = (BigDecimal) ((HashMap) inputValues.get("AllTypes")).get("BigDecimal");
        Long valorLong = (Long) ((HashMap) inputValues.get("AllTypes")).get("Long");
        BigInteger valorBigInteger = (BigInteger) ((HashMap) inputValues.get("AllTypes")).get("BigInteger");

        logger.debug("   Input:");
        logger.debug("          valorString:" + valorString);
        // Every boxed value is logged through toString, so any null among them fails here before
        // output is built. A null String is the exception: it logs as null and later becomes "null
        // 1".
        logger.debug("          valorInteger:" + valorInteger.toString());
        logger.debug("          valorInt:" + valorInt);
        logger.debug("          valorBoolean:" + valorBoolean.toString());
        logger.debug("          valorFloat:" + valorFloat.toString());
        logger.debug("          valorCalendar:" + valorCalendar.toString());
        logger.debug("          valorDate:" + valorDate.toString());
        logger.debug("          valorZonedDateTime:" + valorZonedDateTime.toString());
        logger.debug("          valorDouble:" + valorDouble.toString());
        // toPlainString avoids exponent notation, so a value stored as 1E+3 logs as 1000.
        logger.debug("          valorBigDecimal:" + valorBigDecimal.toPlainString());
        logger.debug("          valorLong:" + valorLong.toString());
        logger.debug("          valorBigInteger:" + valorBigInteger.toString());


        // CHANGE VALUES FOR OUTPUT VALUES
        valorString = valorString + " 1";
        // Integer, int and Long additions wrap on overflow: Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        valorInteger = valorInteger+1;
        valorInt = valorInt+1;
        valorBoolean = !valorBoolean;
        // Float gains 1 only while the value is small enough to show it: 1.0E8f + 1 stays 1.0E8f.
        valorFloat = valorFloat+1;
        // A separate Calendar shifts the Date by one day, leaving valorCalendar for its own shift
        // below; a Date parsed at midnight becomes the next midnight.
        Calendar cal=Calendar.getInstance();
        cal.setTime(valorDate);
        cal.add(Calendar.DATE,1);
        valorDate=cal.getTime();
        // Mutates valorCalendar in place, so midnight becomes 00:05 in the default zone, and the
        // same object is put into the result.
        valorCalendar.add(Calendar.MINUTE, 5);
        // ZonedDateTime is immutable, so the shifted value must be reassigned; local midnight
        // becomes 01:00.
        valorZonedDateTime = valorZonedDateTime.plusHours(1);
        valorDouble = valorDouble+1;
        // BigDecimal and BigInteger are squared, not incremented: 1.5 becomes 2.25 and 12 becomes
        // 144, and squaring doubles the BigDecimal scale.
        valorBigDecimal = valorBigDecimal.pow(2);
        valorLong = valorLong+1;
        valorBigInteger = valorBigInteger.pow(2);

        logger.debug("   Ouptut:");
        logger.debug("          valorString:" + valorString);
        logger.debug("          valorInteger:" + valorInteger.toString());
        logger.debug("          valorInt:" + valorInt);
        logger.debug("          valorBoolean:" + valorBoolean.toString());
        logger.debug("          valorFloat:" + valorFloat.toString());
        logger.debug("          valorCalendar:" + valorCalendar.toString());
        logger.debug("          valorDate:" + valorDate.toString());
        logger.debug("          valorZonedDateTime:" + valorZonedDateTime.toString());
        logger.debug("          valorDouble:" + valorDouble.toString());
        logger.debug("          valorBigDecimal:" + valorBigDecimal.toPlainString());
        logger.debug("          valorLong:" + valorLong.toString());
        logger.debug("          valorBigInteger:" + valorBigInteger.toString());

        HashMap<String, Object> returnValues = new HashMap<>();
        returnValues.put("String", valorString);
        returnValues.put("Integer", valorInteger);
        returnValues.put("int", valorInt);
        returnValues.put("Boolean", valorBoolean);
        returnValues.put("Float", valorFloat);
        returnValues.put("Calendar", valorCalendar);
        returnValues.put("Date", valorDate);
        returnValues.put("ZonedDateTime", valorZonedDateTime);
        returnValues.put("Double", valorDouble);
        returnValues.put("BigDecimal", valorBigDecimal);
        returnValues.put("Long", valorLong);
        returnValues.put("BigInteger", valorBigInteger);

        returnValue.put("values", returnValues);
        // The status map is filled through casts on the next lines; it reports code 200 whenever
        // execution reaches this point.
        returnValue.put("status", new HashMap<String, Object>());
        ((HashMap<String, Object>) returnValue.get("status")).put("reasonPhrase", "Processed");
        ((HashMap<String, Object>) returnValue.get("status")).put("message", "Values Processed");
        ((HashMap<String, Object>) returnValue.get("status")).put("statusCode", 200);
        logger.debug("          Status:" + 200);


        return returnValue;
    }

}
