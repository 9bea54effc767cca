/*
 * Drives the OData connector end to end against the local HTTPS server that StandInServer runs, by
 * calling ODATAConnectorService.main with command-line options and then reading the metadata cache
 * folder it writes under the temp directory. Each test takes a random company from
 * StandInServer.newCompany(), so cacheOf points at a folder no earlier test has filled. Other
 * tests call the connection pool and the HTTPS client factory directly, to check a refused login
 * and the default port.
 */
package com.dalrilio.atina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrilio.atina.metadata.metadata.driver.MetadataODATABuilder;
import com.dalrilio.atina.odataconnector.internal.model.ODATACredentialData;
import com.dalrilio.atina.odataconnectorservice.ODATAConnectorService;
import com.dalrilio.atina.odataconnectorservice.exception.ODATASingleConnectorException;
import com.dalrilio.atina.odataconnectorservice.service.httpclient.HttpsFactoryClientFactory;
import com.dalrilio.atina.odataconnectorservice.service.poolconnection.ODATAPoolConnections;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.commons.api.http.HttpMethod;
import org.junit.Test;

public class HarnessLoginTest {

    /**
     * The cache of a run is the company name under the JVM temp directory, so a random company
     * gives each test a folder of its own.
     */
    private static File cacheOf(ODATACredentialData credential) {
        return new File(FileUtils.getTempDirectory(), credential.getCompany());
    }

    @Test
    public void harnessLogsInAndWritesTheMetadataCache() throws Exception {
        ODATACredentialData credential = StandInServer.newCompany();
        ODATAConnectorService.main(new String[] {"-o", "https", "-s", "localhost", "-x", String.valueOf(StandInServer.port()),
            "-r", "odata", "-c", credential.getCompany(), "-u", "manager", "-p", "secret"});

        File cache = cacheOf(credential);
        assertTrue(new File(cache, "metadata.json").exists());
        String entities = new String(Files.readAllBytes(new File(cache, "odata_entities.json").toPath()), StandardCharsets.UTF_8);
        // The listing is checked for two entries in the quoted "A - VERB - B" form, one with GET
        // and one with ACTION.
        assertTrue(entities.contains("\"UnitOfMeasurements - GET - UnitOfMeasurementGroups\""));
        assertTrue(entities.contains("\"AlertManagements - ACTION - GetAlertManagementList\""));
        assertTrue(new File(cache, "odata_actions.json").exists());
        assertTrue(new File(cache, "odata_functions.json").exists());
        // Models and functions are written as one JSON file each in subfolders, models with an
        // ENTITY_ prefix.
        assertTrue(new File(cache, "models/ENTITY_BusinessPartner.json").exists());
        assertTrue(new File(cache, "functions/SBOBobService_Format_MoneyToString.json").exists());
    }

    @Test
    public void harnessWithAnOptionLeftOutPrintsUsageAndOpensNoSession() throws Exception {
        ODATACredentialData credential = StandInServer.newCompany();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflushing UTF-8 stream catches the usage text main prints, and the old System.out
        // is kept to restore it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ODATAConnectorService.main(new String[] {"-o", "https", "-s", "localhost", "-x", String.valueOf(StandInServer.port()),
                "-r", "odata", "-c", credential.getCompany(), "-u", "manager"});
        } finally {
            // Restored in finally so that a throwing main does not leave later tests printing into
            // the buffer.
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("usage: java -jar JDEConnectorJavaUtil.jar"));
        // With -p left out, no cache folder may exist for this company, which shows main stopped
        // before any metadata was written.
        assertFalse(cacheOf(credential).exists());
    }

    @Test
    public void loginAnsweredWithAnErrorStatusIsRefused() throws Exception {
        ODATACredentialData credential = StandInServer.newCompany();
        try {
            // The path no-such-root names a service root the server lacks, so the login is
            // answered with status 404.
            ODATAPoolConnections.getInstance().createConnection(StandInServer.connection("no-such-root"), credential, "");
            fail("login to a missing service root passed");
        } catch (ODATASingleConnectorException e) {
            // The message is also passed as the assertion text, so a failure shows what was
            // actually thrown.
            assertTrue(e.getMessage(), e.getMessage().contains("Not logged: [404]"));
        }
        // After the refusal the credential's session ID must still be the empty string.
        assertEquals("", credential.getSessionID());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theEntitySetsOfAnEarlierServiceAreNotListedAgain() throws Exception {
        // Reflection puts an entry into the private entitiesFQN map of the MetadataODATABuilder
        // singleton, as if an earlier service had listed the entity set EarlierAlerts under
        // StandIn.AlertManagement.
        java.lang.reflect.Field sets = MetadataODATABuilder.class.getDeclaredField("entitiesFQN");
        sets.setAccessible(true);
        ((Map<FullQualifiedName, ArrayList<String>>) sets.get(MetadataODATABuilder.getInstance()))
                .put(new FullQualifiedName("StandIn", "AlertManagement"), new ArrayList<>(List.of("EarlierAlerts")));
        ODATACredentialData credential = StandInServer.newCompany();
        ODATAConnectorService.main(new String[] {"-o", "https", "-s", "localhost", "-x", String.valueOf(StandInServer.port()),
            "-r", "odata", "-c", credential.getCompany(), "-u", "manager", "-p", "secret"});

        String entities = new String(Files.readAllBytes(new File(cacheOf(credential), "odata_entities.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(entities.contains("\"AlertManagements - ACTION - GetAlertManagementList\""));
        // The run must list its own AlertManagements action but not the seeded set, so sets held
        // from before this login are not written again.
        assertFalse(entities.contains("EarlierAlerts"));
    }

    @Test
    public void aServiceAddressWithoutPortGetsTheHttpsPort() {
        // The URI carries no port, yet the https scheme of the client's registry must default to
        // 443.
        DefaultHttpClient client = new HttpsFactoryClientFactory(new ArrayList<>()).create(HttpMethod.GET, URI.create("https://localhost/odata"));
        assertEquals(443, client.getConnectionManager().getSchemeRegistry().getScheme("https").getDefaultPort());
    }
}
