/*
 * Drives the connector through two paths. One is the ODATAConnectorService harness methods, each
 * of which takes the connection and credential. The other is invokeOperation on a pooled
 * connection obtained from session(). Connection and credential are built once per class, so every
 * test works on the same company. Responses are maps whose status entry carries statusCode and
 * reasonPhrase and whose values entry carries the body.
 */
package com.dalrilio.atina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrilio.atina.odataconnector.internal.model.ODATAConnectionData;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnector.internal.model.metadata.Models;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeObject;
import com.dalrilio.atina.odataconnector.internal.model.metadata.ParameterTypeSimple;
import com.dalrilio.atina.odataconnectorservice.ODATAConnectorService;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection.OperationsAvailable;
import com.dalrilio.atina.odataconnectorservice.odataservice.ODATASingleConnection.OperationsType;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAConnectionInterface;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAPoolConnections;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connector's operations through the harness and the pooled connection, against the stand-in.
 */
public class ConnectorOperationsTest {

    private static ODATAConnectionData connection;
    private static ODATACredentialData credential;
    /**
     * One harness instance is shared by all tests; each of its calls receives the connection and
     * credential explicitly.
     */
    private static final ODATAConnectorService harness = new ODATAConnectorService();

    @BeforeClass
    public static void connect() throws Exception {
        connection = StandInServer.connection("odata");
        credential = StandInServer.newCompany();
    }

    /**
     * Unboxes statusCode; a response without a status map or code throws NullPointerException, and
     * a code that is not an Integer throws ClassCastException.
     */
    private static int status(Map<String, Object> response) {
        return (Integer) ((Map<?, ?>) response.get("status")).get("statusCode");
    }

    private static Map<?, ?> values(Map<String, Object> response) {
        return (Map<?, ?>) response.get("values");
    }

    /**
     * Creates a new pooled session on every call and returns its connection, so each
     * invokeOperation here runs on a fresh session.
     */
    private static ODATAConnectionInterface session() throws Exception {
        return ODATAPoolConnections.getInstance().getSingleConnection(
                ODATAPoolConnections.getInstance().createConnection(connection, credential, ""));
    }

    @Test
    public void operationListsComeFromTheMetadataCache() throws Exception {
        // Entity operations are listed as "EntitySet - OPERATION", with a trailing name for a
        // navigation or an action. containsAll makes their order and any extra entries irrelevant.
        assertTrue(harness.testOperationList(connection, credential, OperationsType.ENTITY)
                .containsAll(Arrays.asList("UnitOfMeasurements - GET - UnitOfMeasurementGroups", "BusinessPartners - GET-ENTRIES",
                        "AlertManagements - ACTION - GetAlertManagementList", "PurchaseInvoices - CREATE")));
        // Action and function lists, unlike the entity list, are compared whole and in order, so
        // any added or reordered entry fails the test.
        assertEquals(Arrays.asList("CompanyService_RoundDecimal"),
                Arrays.asList(harness.testOperationList(connection, credential, OperationsType.ACTION).toArray()));
        assertEquals(Arrays.asList("CompanyService_GetAdminInfo", "SBOBobService_Format_MoneyToString"),
                Arrays.asList(harness.testOperationList(connection, credential, OperationsType.FUNCTION).toArray()));
    }

    @Test
    public void inputAndOutputDescriptionsFollowTheMetadata() throws Exception {
        // An UPDATE takes two objects: keyValues holds the key, typed here as java.lang.Integer,
        // and values holds the fields to change.
        HashMap<String, ParameterTypeSimple> update = harness.testGetMetadataInput(connection, credential, "UnitOfMeasurements - UPDATE", OperationsType.ENTITY);
        assertEquals("java.lang.Integer", ((ParameterTypeObject) update.get("keyValues")).getSubParameters().get("AbsEntry").getModelType());
        assertTrue(((ParameterTypeObject) update.get("values")).getSubParameters().containsKey("InternationalSymbol"));

        HashMap<String, ParameterTypeSimple> money = harness.testGetMetadataInput(connection, credential, "SBOBobService_Format_MoneyToString", OperationsType.FUNCTION);
        // Enum parameters are described as objects flagged enumType that list their members; the
        // first member is expected to be mpt_Sum.
        ParameterTypeObject precision = (ParameterTypeObject) ((ParameterTypeObject) money.get("values")).getSubParameters().get("InPrecision");
        assertTrue(precision.isEnumType());
        assertEquals("mpt_Sum", precision.getEnumMembers().get(0).getName());

        HashMap<String, ParameterTypeSimple> admin = harness.testGetMetadataOutput(connection, credential, "CompanyService_GetAdminInfo", OperationsType.FUNCTION);
        assertTrue(((ParameterTypeObject) admin.get("values")).getSubParameters().containsKey("CompanyName"));
        HashMap<String, ParameterTypeSimple> get = harness.testGetMetadataOutput(connection, credential, "UnitOfMeasurements - GET", OperationsType.ENTITY);
        // The GET output also describes the @odata.context annotation as a field of values.
        assertTrue(((ParameterTypeObject) get.get("values")).getSubParameters().containsKey("@odata.context"));
    }

    @Test(expected = ODATASingleConnectorException.class)
    public void aModelMissingFromTheCacheIsAConnectorError() throws Exception {
        // A new empty directory with the cache switched on leaves getModelo nothing to read, so it
        // must throw ODATASingleConnectorException.
        Models models = new Models();
        models.setCacheFolder(java.nio.file.Files.createTempDirectory("models").toString());
        models.setUseCache(true);
        models.getModelo("EntityType_Missing");
    }

    @Test
    public void entityCreateReadUpdateCountAndDelete() throws Exception {
        // The steps depend on each other: the AbsEntry that the create returns is the key every
        // later call uses.
        Map<String, Object> created = harness.testConnectionCreateUnitOfMeasurements(connection, credential, "Litro");
        assertEquals(201, status(created));
        Integer key = (Integer) values(created).get("AbsEntry");

        assertEquals("Litro", values(harness.testConnectionGetUnitOfMeasurements(connection, credential, key)).get("Name"));
        // An update answers 204 without a body; the new text is expected in Code when the entry is
        // read back.
        assertEquals(204, status(harness.testConnectionUpdateUnitOfMeasurements(connection, credential, "Litros", key)));
        assertEquals("Litros", values(harness.testConnectionGetUnitOfMeasurements(connection, credential, key)).get("Code"));
        // The count is taken before the delete, so the count after it must be exactly one less.
        int counted = (Integer) values(harness.testConnectionCountUnitOfMeasurements(connection, credential)).get("counted");

        assertEquals(204, status(harness.testConnectionDeleteUnitOfMeasurements(connection, credential, key)));
        assertEquals(counted - 1, values(harness.testConnectionCountUnitOfMeasurements(connection, credential)).get("counted"));
        Map<String, Object> gone = harness.testConnectionGetUnitOfMeasurements(connection, credential, key);
        // A read after the delete gives 404 with reason Not Found rather than throwing.
        assertEquals(404, status(gone));
        assertEquals("Not Found", ((Map<?, ?>) gone.get("status")).get("reasonPhrase"));
    }

    @Test
    public void getEntriesAppliesFilterFieldsOrderTopAndSkip() throws Exception {
        // Selects suppliers only, ordered by name descending, skipping one and taking one, so the
        // row is the second supplier in that order. fields limits each row to the two named
        // columns, hence a row size of 2.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("filter", "CardType eq 'cSupplier'");
        properties.put("fields", "CardCode,CardName");
        properties.put("orderBy", "CardName desc");
        properties.put("top", 1);
        properties.put("skip", 1);
        properties.put("count", false);
        HashMap<String, Object> request = new HashMap<>();
        request.put("properties", properties);
        // The empty name and false are the same values the other GET_ENTRIES call below passes.
        Map<String, Object> response = session().invokeOperation(request, OperationsType.ENTITY, "BusinessPartners", OperationsAvailable.GET_ENTRIES, "", false);

        List<?> rows = (List<?>) values(response).get("value");
        assertEquals(1, rows.size());
        Map<?, ?> row = (Map<?, ?>) rows.get(0);
        assertEquals("P30040", row.get("CardCode"));
        assertEquals(2, row.size());
    }

    @Test
    public void harnessReadsPagesAlongNavigationAndFromSamples() throws Exception {
        Map<String, Object> partners = harness.testConnectionGetPartners(connection, credential);
        assertEquals(3, ((List<?>) values(partners).get("value")).size());

        HashMap<String, Object> request = new HashMap<>();
        // With no properties at all, the first page is expected to carry a next link that
        // continues at $skip=2.
        request.put("properties", new HashMap<>());
        Map<String, Object> firstPage = session().invokeOperation(request, OperationsType.ENTITY, "BusinessPartners", OperationsAvailable.GET_ENTRIES, "", false);
        assertTrue(String.valueOf(values(firstPage).get("@odata.nextLink")).contains("$skip=2"));

        // The first item of unit-of-measurement group 2 is expected to have Code Cajas.
        Map<?, ?> group = (Map<?, ?>) ((List<?>) values(harness.testConnectionGetItemsOfUnitOfMeasurements(connection, credential, 2)).get("value")).get(0);
        assertEquals("Cajas", group.get("Code"));
        assertEquals("P30037", values(harness.testConnectionGetPartner(connection, credential)).get("CardCode"));
        // Builds its request from the named sample JSON file and checks the CardName of the
        // partner that comes back.
        assertEquals("Papelera del Sur", values(harness.testInvoke(connection, credential, "samples/Entity_BusinessPartners_Get.json",
                OperationsType.ENTITY, "BusinessPartners", OperationsAvailable.GET, "")).get("CardName"));
    }

    @Test
    public void actionsAndFunctionsAnswerFromTheirParameters() throws Exception {
        // An action bound to an entity set is named by the set, the ACTION operation and the
        // action's name.
        Map<String, Object> alerts = harness.testInvoke(connection, credential, "samples/Entity_AlertManagements_GetAlertManagementList_Input.json",
                OperationsType.ENTITY, "AlertManagements", OperationsAvailable.ACTION, "GetAlertManagementList");
        assertEquals(2, ((List<?>) values(alerts).get("value")).size());
        assertEquals(12.35, values(harness.testActionCompanyServiceRoundDecimal(connection, credential)).get("value"));
        // The admin info is expected to echo the company of the credential used to log in.
        assertEquals(credential.getCompany(), values(harness.testFunctionCompanyService_GetAdminInfo(connection, credential)).get("CompanyName"));
        assertEquals("2.00", values(harness.testFunctionSBOBobServiceFormatMoneyToString(connection, credential)).get("value"));
    }

    @Test
    public void refusedCreatesComeBackAsTheServiceStatus() throws Exception {
        // Must come first: only once this create has succeeded does the identical call below have
        // something to clash with.
        assertEquals(201, status(harness.testConnectionCreateProjects(connection, credential, "")));
        // The same project code again is refused.
        Map<String, Object> project = harness.testConnectionCreateProjects(connection, credential, "");
        assertEquals(400, status(project));
        assertEquals("Bad Request", ((Map<?, ?>) project.get("status")).get("reasonPhrase"));

        Map<String, Object> budget = harness.testConnectionCreateBudgetScenario(connection, credential, "");
        assertEquals(201, status(budget));
        // The fiscal-year start is expected as this exact text, with the +02:00 offset included.
        assertEquals("2020-08-22T14:30:00+02:00", values(budget).get("StartofFiscalYear"));
        assertEquals("DemoBudget", values(budget).get("Project"));
    }
}
