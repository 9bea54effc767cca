/*
 * Checks install rules of the wizard with small cases that each build their own input. Private
 * name parsers in B1OdataServices are reached by reflection. Unzip is fed hex-encoded archives
 * made in memory. CMDCommands runs a shell script that floods stderr. HelperFiles writes registry
 * files and fills the install command list. Most tests work in a fresh temporary folder or file,
 * but the HelperFiles case reads Context.TMPPATH and Context's shared install list.
 */
package com.sap.support.connectivity.b1.siw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.WizardDriver;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.HelperFiles;
import com.sap.support.connectivity.b1.util.Unzip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

public class InstallRulesTest {

    /**
     * Looks up a private method on B1OdataServices that takes one String, then invokes it with a
     * null receiver, so the named method has to be static or invoke fails.
     */
    private static String dnPart(String method, String dn) throws Exception {
        Method m = B1OdataServices.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return (String) m.invoke(null, dn);
    }

    @Test
    public void certificateRequestNamesComeFromTheDistinguishedName() throws Exception {
        // The assertions fix the rule: the server name is the CN value, and the customer number is
        // the value of the first OU, not the later one.
        String dn = "CN=B1000310055555, OU=0310055555, OU=SAProuter, O=SAP, C=DE";
        assertEquals("B1000310055555", dnPart("getServerNameFromDistinguishedName", dn));
        assertEquals("0310055555", dnPart("getCustomerNumberFromDistinguishedName", dn));
    }

    /**
     * Each name becomes one entry. A name ending in "/" is a folder entry with no data, and every
     * other entry holds its own name as UTF-8 bytes, so extracted content can be checked against
     * the path. The stream is closed by try-with-resources before toByteArray, which finishes the
     * archive.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(name.getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipRefusesEntriesOutsideItsFolder() throws Exception {
        File folder = Files.createTempDirectory("unzip").toFile();
        // Unzip takes the archive as a hex string. The entry "../escaped.txt" would land in
        // folder, one level above out, which is where the last assertion looks.
        new Unzip(DatatypeConverter.printHexBinary(zip("saprouttab", "../escaped.txt", "conf/inner.txt")), new File(folder, "out").getPath()).extractToDisk();

        assertTrue(new File(folder, "out/saprouttab").exists());
        assertTrue(new File(folder, "out/conf/inner.txt").exists());
        assertFalse(new File(folder, "escaped.txt").exists());
    }

    @Test(timeout = 60000)
    public void unzipMakesFoldersOfFolderEntriesExtractsItsOwnArchiveAndRefusesAMissingOne() throws Exception {
        File folder = Files.createTempDirectory("unzip").toFile();
        Unzip first = new Unzip(DatatypeConverter.printHexBinary(zip("conf/", "conf/inner.txt")), new File(folder, "first").getPath());
        // This second Unzip is built between the first one's construction and its extraction and
        // is never extracted, so the content check below shows that extractToDisk on first still
        // writes first's own archive.
        new Unzip(DatatypeConverter.printHexBinary(zip("other.txt")), new File(folder, "second").getPath());
        first.extractToDisk();
        assertTrue(new File(folder, "first/conf").isDirectory());
        assertEquals("conf/inner.txt", new String(Files.readAllBytes(new File(folder, "first/conf/inner.txt").toPath()), StandardCharsets.UTF_8));

        // A one-element array lets the lambda, which can only capture effectively final locals,
        // report the refusal back from its thread.
        boolean[] refused = {false};
        // The constructor runs off the test thread because it shows a message that may wait for
        // its button. closeMessage dismisses that message from here, and join makes sure refused
        // is read only after the thread has ended.
        Thread missing = new Thread(() -> {
            try {
                new Unzip(new File(folder, "missing.zip"), new File(folder, "third").getPath());
            } catch (java.io.FileNotFoundException e) {
                refused[0] = true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        missing.start();
        assertTrue(WizardDriver.closeMessage().contains("Unzip File Not Found"));
        missing.join();
        assertTrue(refused[0]);
    }

    @Test(timeout = 60000)
    public void aCommandWritingMuchToStderrEndsAndLogsBothStreams() throws Exception {
        // The script writes 4000 lines to stderr, enough to fill a pipe buffer, and then "done" to
        // stdout. If stderr were not drained while the process runs, it would block and hit the
        // timeout, so ending in time with both the last error line and "done" logged shows both
        // streams are read.
        File script = File.createTempFile("noisy", ".sh");
        Files.write(script.toPath(), ("#!/bin/sh\ni=0\nwhile [ $i -lt 4000 ]; do echo \"error line $i of the command\" >&2; i=$((i+1)); done\n"
                + "echo done\n").getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
        // The returned log is keyed by the command string, here the script path.
        Map<String, String> log = new CMDCommands(script.getPath(), true, true).executeAll(false);
        String output = log.get(script.getPath());
        assertTrue(output.contains("\ndone\n"));
        assertTrue(output.contains("error line 3999 of the command"));
    }

    @Test
    public void helperFilesWriteTheRegistryFilesAndTheCommandsTheInstallChecks() throws Exception {
        // create writes S.reg and SD.reg under Context.TMPPATH and fills Context's install list,
        // which the last two assertions read.
        HelperFiles.create();
        String service = new String(Files.readAllBytes(Paths.get(Context.TMPPATH + "S.reg")), StandardCharsets.UTF_8);
        assertTrue(service.startsWith("Windows Registry Editor Version 5.00"));
        assertTrue(service.contains("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SAPRouter]"));
        assertTrue(service.contains("\"ImagePath\"=hex(2):"));
        String secudir = new String(Files.readAllBytes(Paths.get(Context.TMPPATH + "SD.reg")), StandardCharsets.UTF_8);
        assertTrue(secudir, secudir.contains("\"SNC_LIB\"=\""));
        assertTrue(secudir, secudir.contains("saprouter\\\\sapcrypto.dll\""));
        assertTrue(Context.getInstallList().stream().anyMatch(c -> c.contains("sapgenpse") && c.contains("seclogin -x PSE_PIN -p")));
        // The service query has to be the final command of the list.
        assertEquals("sc.exe query SAPRouter", Context.getInstallList().get(Context.getInstallList().size() - 1));
    }
}
