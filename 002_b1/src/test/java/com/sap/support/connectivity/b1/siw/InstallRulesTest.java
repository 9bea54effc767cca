package com.sap.support.connectivity.b1.siw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.HelperFiles;
import com.sap.support.connectivity.b1.util.Unzip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

public class InstallRulesTest {

    private static String dnPart(String method, String dn) throws Exception {
        Method m = B1OdataServices.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return (String) m.invoke(null, dn);
    }

    @Test
    public void certificateRequestNamesComeFromTheDistinguishedName() throws Exception {
        String dn = "CN=B1000310055555, OU=0310055555, OU=SAProuter, O=SAP, C=DE";
        assertEquals("B1000310055555", dnPart("getServerNameFromDistinguishedName", dn));
        assertEquals("0310055555", dnPart("getCustomerNumberFromDistinguisedName", dn));
    }

    @Test
    public void unzipRefusesEntriesOutsideItsFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"saprouttab", "../escaped.txt", "conf/inner.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        File folder = Files.createTempDirectory("unzip").toFile();
        new Unzip(DatatypeConverter.printHexBinary(bytes.toByteArray()), new File(folder, "out").getPath()).extractToDisk();

        assertTrue(new File(folder, "out/saprouttab").exists());
        assertTrue(new File(folder, "out/conf/inner.txt").exists());
        assertFalse(new File(folder, "escaped.txt").exists());
    }

    @Test
    public void helperFilesWriteTheRegistryFilesAndTheCommandsTheInstallChecks() throws Exception {
        HelperFiles.create();
        String service = new String(Files.readAllBytes(Paths.get(Context.TMPPATH + "S.reg")), StandardCharsets.UTF_8);
        assertTrue(service.startsWith("Windows Registry Editor Version 5.00"));
        assertTrue(service.contains("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SAPRouter]"));
        assertTrue(service.contains("\"ImagePath\"=hex(2):"));
        String secudir = new String(Files.readAllBytes(Paths.get(Context.TMPPATH + "SD.reg")), StandardCharsets.UTF_8);
        assertTrue(secudir, secudir.contains("\"SNC_LIB\"=\""));
        assertTrue(secudir, secudir.contains("saprouter\\\\sapcrypto.dll\""));
        assertTrue(Context.getInstallList().stream().anyMatch(c -> c.contains("sapgenpse") && c.contains("seclogin -x PSE_PIN -p")));
        assertEquals("sc.exe query SAPRouter", Context.getInstallList().get(Context.getInstallList().size() - 1));
    }
}
