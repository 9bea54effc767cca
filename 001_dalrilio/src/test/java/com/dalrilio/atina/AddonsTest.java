/*
 * Exercises three addons the way a host drives them. Each addon gets a pooled connection on its
 * own session, and its input and output descriptions are checked. invokeOperation is then called
 * with nested maps built by map(), and the returned status and values entries are inspected.
 */
package com.dalrilio.atina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrilio.atina.client.ODATAAddon;
import com.dalrilio.atina.implementations.B1AddonFacturaCompraImpl;
import com.dalrilio.atina.implementations.ODATAAddon02Impl;
import com.dalrilio.atina.implementations.ODATAAddon06Impl;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeObject;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAPoolConnections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The addons as their host runs them: created, handed a pooled connection, described and invoked.
 */
public class AddonsTest {

    /**
     * Opens a separate session per addon from connection("odata") and newCompany(), and hands the
     * addon that session's connection.
     */
    private static <T extends ODATAAddon> T hosted(T addon) throws Exception {
        String session = ODATAPoolConnections.getInstance().createConnection(StandInServer.connection("odata"), StandInServer.newCompany(), "");
        addon.setSingleConnection(ODATAPoolConnections.getInstance().getSingleConnection(session));
        return addon;
    }

    private static Map<?, ?> status(Map<String, Object> response) {
        return (Map<?, ?>) response.get("status");
    }

    /**
     * Reads its arguments as key, value pairs: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a
     * repeated key keeps its last value.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void localAddonComputesFromItsInput() throws Exception {
        ODATAAddon06Impl addon = hosted(new ODATAAddon06Impl());
        ParameterTypeObject decimal = (ParameterTypeObject) addon.getOperantionInputParameter().get("DecimalData");
        assertEquals("java.lang.Double", decimal.getSubParameters().get("Value").getModelType());
        assertTrue(addon.getOperationOutputParameter().containsKey("status"));

        // A Value of 12.5 is expected back as the string "25.0", and the currency is expected to
        // appear in the status message.
        Map<String, Object> result = addon.invokeOperation(map("DecimalData", map("Value", 12.5, "Currency", "EUR")));
        assertEquals("25.0", result.get("values"));
        assertEquals("EUR Processed", status(result).get("message"));
    }

    @Test
    public void templateAddonReadsTheUnitOfMeasurementItNames() throws Exception {
        ODATAAddon02Impl addon = hosted(new ODATAAddon02Impl());
        assertTrue(addon.getOperantionInputParameter().containsKey("keyValues"));

        // AbsEntry 3 is the key of the unit of measurement that is expected to be named Kilogramo.
        Map<String, Object> result = addon.invokeOperation(map("keyValues", map("AbsEntry", 3)));
        assertEquals("Kilogramo", ((Map<?, ?>) result.get("values")).get("Name"));
    }

    /**
     * Builds a purchase invoice with two lines and one related delivery note; quantityA001 and
     * deliveryFolio are what the test varies to make the invoice match the note or not.
     */
    private static HashMap<String, Object> invoice(String folio, String deliveryFolio, String quantityA001) {
        List<Object> lines = new ArrayList<>(Arrays.asList(map("ItemCode", "A001", "Quantity", quantityA001, "UnitPrice", "2.5"),
                map("ItemCode", "A002", "Quantity", "4", "UnitPrice", "12")));
        List<Object> deliveries = new ArrayList<>(Arrays.asList(map("Letter", "R", "PointOfIssueCode", "0001", "FolioNumberFrom", deliveryFolio)));
        return map("values", map("CardCode", "P30037", "Letter", "A", "PointOfIssueCode", "0002", "FolioNumberFrom", folio,
                "RemitosRelacionados", deliveries, "DocumentLines", lines));
    }

    @Test
    public void purchaseInvoiceIsCreatedOnlyWhenNewAndMatchingItsDeliveryNotes() throws Exception {
        B1AddonFacturaCompraImpl addon = hosted(new B1AddonFacturaCompraImpl());
        assertTrue(((ParameterTypeObject) addon.getOperationOutputParameter().get("values")).getSubParameters().containsKey("DocumentLines"));

        // A quantity of 9 for A001 differs from the delivery note, so nothing is created and
        // status 400 comes back.
        Map<String, Object> mismatch = addon.invokeOperation(invoice("501", "7", "9"));
        assertEquals(400, status(mismatch).get("statusCode"));
        assertEquals("Detalle de Factura no coincide con detalle de remitos", status(mismatch).get("reasonPhrase"));

        Map<String, Object> missingNote = addon.invokeOperation(invoice("501", "8", "10"));
        assertTrue(String.valueOf(status(missingNote).get("reasonPhrase")).contains("Remito : R-0001-8 Inexistente."));

        // The folio is sent as the string "501" and comes back as the number 501.
        Map<String, Object> created = addon.invokeOperation(invoice("501", "7", "10"));
        assertEquals(201, status(created).get("statusCode"));
        assertEquals(501, ((Map<?, ?>) created.get("values")).get("FolioNumberFrom"));

        // Must run after the create above: "0501" is refused as a duplicate of 501, so folios are
        // compared by value rather than by text.
        Map<String, Object> again = addon.invokeOperation(invoice("0501", "7", "10"));
        assertEquals("El nro de factura Legal ya existe", status(again).get("reasonPhrase"));
    }
}
