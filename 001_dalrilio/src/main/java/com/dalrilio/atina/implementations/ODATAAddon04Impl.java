/*
 * Implements the list form of the typed echo operation: AllTypes holds a list of maps, and each
 * element is read, converted, changed and collected by one fixed rule per field. Local input and
 * output models are loaded under this class's simple name when preloadLocalModel is true, and the
 * parameter methods turn them into parameter maps through processModel. invokeOperation returns
 * values as a list with one result map per input element, in iteration order, together with a
 * fixed status block reporting code 200.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Example: Collection Number Entries
public class ODATAAddon04Impl extends ODATAAddon {

    public static final String OPERATION_NAME = "Operation 04 Arrays";       // Name of your operation
    public static final String INPUT_MODEL = "ODATAAddonImpl_Input";  // Model in your folder for input
    public static final String OUTPUT_MODEL = "ODATAAddonImpl_Output";  // Model in your folder for output
    public static final boolean DATE_AS_STRING = true;

    public static boolean preloadLocalModel = true;
    public static ModelToUse modelToUseForInput = ModelToUse.LOCAL;
    public static ModelToUse modelToUseForOutput = ModelToUse.LOCAL;

    public ODATAAddon04Impl() {
        logger.debug("Loading models for " + ODATAAddon04Impl.class.getName());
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
            this.loadInternalModels(ODATAAddon04Impl.class.getSimpleName());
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

        HashMap<String, Object> returnValue = new HashMap<>();

        // Receives one result map per input element, appended in the order the list is iterated.
        ArrayList<HashMap<String, Object>> returnValues = new ArrayList<>();
        // Unchecked cast: AllTypes must be an ArrayList of maps. A missing entry fails at the
        // loop, while an empty list yields an empty values list with status 200 still set.
        ArrayList<HashMap<String, Object>> types = (ArrayList<HashMap<String, Object>>) inputValues.get("AllTypes");
        // Index used only in log lines; it advances in the output log, so the input and output
        // lines of one element share a number: 0, 0, then 1, 1.
        int i = 0;
        for (HashMap<String, Object> type : types) {
            String valorString = (String) type.get("String");
            Integer valorInteger = (Integer) type.get("Integer");
            // Unboxing cast: a missing int entry throws NullPointerException and ends the whole
            // call.
            int valorInt = (int) type.get("int");
            Boolean valorBoolean = (Boolean) type.get("Boolean");
            Float valorFloat = (Float) type.get("Float");

            // Dates arrive as "yyyy-MM-dd" strings
            Calendar valorCalendar = null;
            String calendarStr = (String) type.get("Calendar");
            // Lenient parsing yields local midnight; a new formatter is made for each field and
            // each element, so none is shared between iterations.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(calendarStr);
            } catch (ParseException ex) {
                // A ParseException in any element aborts the loop, and the results already
                // collected for earlier elements are never returned.
                throw new ODATASingleConnectorException(ex.getMessage(), ex);
            }
            valorCalendar = Calendar.getInstance();
            valorCalendar.setTime(date);

            Date valorDate = null;
            String calendarStr1 = (String) type.get("Date");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                valorDate = sdf1.parse(calendarStr1);
            } catch (ParseException ex) {
                throw new ODATASingleConnectorException(ex.getMessage(), ex);
            }

            ZonedDateTime valorZonedDateTime = null;
            String calendarStr2 = (String) type.get("ZonedDateTime");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = null;
            try {
                date1 = sdf2.parse(calendarStr2);
            } catch (ParseException ex) {
                throw new ODATASingleConnectorException(ex.getMessage(), ex);
            }
            // Converts the midnight instant to the system default zone, so the result depends on
            // the server's zone setting.
            valorZonedDateTime = date1.toInstant().atZone(ZoneId.systemDefault());

            Double valorDouble = (Double) type.get("Double");
            BigDecimal valorBigDecimal = (BigDecimal) type.get("BigDecimal");
            Long valorLong = (Long) type.get("Long");
            BigInteger valorBigInteger = (BigInteger) type.get("BigInteger");

            logger.debug("   Input (" + i + "): ");
            logger.debug("          valorString:" + valorString);
            // Every boxed value is logged through toString, so a null among them fails here; a
            // null String logs as null and later becomes "null 1".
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
            valorInteger = valorInteger + 1;
            valorInt = valorInt + 1;
            valorBoolean = !valorBoolean;
            // Float gains 1 only while the value is small enough to show it: 1.0E8f + 1 stays
            // 1.0E8f.
            valorFloat = valorFloat + 1;
            // A separate Calendar shifts the Date by one day, leaving valorCalendar for its own
            // shift below; midnight becomes the next midnight.
            Calendar cal = Calendar.getInstance();
            cal.setTime(valorDate);
            cal.add(Calendar.DATE, 1);
            valorDate = cal.getTime();
            // Mutates valorCalendar in place, so midnight becomes 00:05, and the same object goes
            // into this element's result.
            valorCalendar.add(Calendar.MINUTE, 5);
            valorZonedDateTime = valorZonedDateTime.plusHours(1);
            valorDouble = valorDouble + 1;
            // Squares rather than increments: 1.5 becomes 2.25, 12 becomes 144, and the BigDecimal
            // scale doubles.
            valorBigDecimal = valorBigDecimal.pow(2);
            valorLong = valorLong + 1;
            valorBigInteger = valorBigInteger.pow(2);

            // Post-increment logs the current index, then advances it for the next element.
            logger.debug("      Output (" + (i++) + "): ");
            logger.debug("            valorString:" + valorString);
            logger.debug("            valorInteger:" + valorInteger.toString());
            logger.debug("            valorInt:" + valorInt);
            logger.debug("            valorBoolean:" + valorBoolean.toString());
            logger.debug("            valorFloat:" + valorFloat.toString());
            logger.debug("            valorCalendar:" + valorCalendar.toString());
            logger.debug("            valorDate:" + valorDate.toString());
            logger.debug("            valorZonedDateTime:" + valorZonedDateTime.toString());
            logger.debug("            valorDouble:" + valorDouble.toString());
            logger.debug("            valorBigDecimal:" + valorBigDecimal.toPlainString());
            logger.debug("            valorLong:" + valorLong.toString());
            logger.debug("            valorBigInteger:" + valorBigInteger.toString());

            // A new map for each element, so later iterations never overwrite earlier results.
            HashMap<String, Object> returnValuesI = new HashMap<>();
            returnValuesI.put("String", valorString);
            returnValuesI.put("Integer", valorInteger);
            returnValuesI.put("int", valorInt);
            returnValuesI.put("Boolean", valorBoolean);
            returnValuesI.put("Float", valorFloat);
            returnValuesI.put("Calendar", valorCalendar);
            returnValuesI.put("Date", valorDate);
            returnValuesI.put("ZonedDateTime", valorZonedDateTime);
            returnValuesI.put("Double", valorDouble);
            returnValuesI.put("BigDecimal", valorBigDecimal);
            returnValuesI.put("Long", valorLong);
            returnValuesI.put("BigInteger", valorBigInteger);

            returnValues.add(returnValuesI);

        }
        returnValue.put("values", returnValues);
        // The status map is filled through casts on the next lines; it reports code 200 once every
        // element has been processed.
        returnValue.put("status", new HashMap<String, Object>());
        ((HashMap<String, Object>) returnValue.get("status")).put("reasonPhrase", "Processed");
        ((HashMap<String, Object>) returnValue.get("status")).put("message", "Values Processed");
        ((HashMap<String, Object>) returnValue.get("status")).put("statusCode", 200);

        logger.debug("          Status:" + 200);

        return returnValue;
    }
}
