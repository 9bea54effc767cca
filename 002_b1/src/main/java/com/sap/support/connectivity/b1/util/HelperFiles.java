/*
 * Writes three Windows registry import files for a SAProuter service into Context.TMPPATH: the
 * service definition, its event log source, and the SECUDIR and SNC_LIB environment values. It
 * then stores in Context the command sequence that imports them. create, also run by the
 * constructor, writes S.reg, SD.reg and E.reg through writeToTmp and then builds the install list.
 * That list's reg import lines name those same files, so the files must exist before the list is
 * run. delete later removes them along with hide.vbs, logging rather than throwing when a file
 * cannot be removed.
 */
package com.sap.support.connectivity.b1.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper Files 
 * @category initial
 */
public class HelperFiles {
	
	private static final Logger LOGGER = Logger.getLogger("global"); 		//Global LOGGER
	/**
	 * Each path is TMPPATH plus a bare file name, so TMPPATH must end with a separator. The
	 * install list repeats the names S.reg, SD.reg and E.reg literally, so renaming one here means
	 * changing it there too.
	 */
	private static final String pathHideVBS = Context.TMPPATH + "hide.vbs";			//Path "hide.vbs"
	private static final String pathSapREGService = Context.TMPPATH + "S.reg"; 		//Path Service registry
	private static final String pathSapREGEventlog = Context.TMPPATH + "E.reg"; 	//Path "Eventlog" registry
	private static final String pathSapREGSecudir = Context.TMPPATH + "SD.reg"; 	//Path "SECUDIR" registry
	private static final String pathInstallSequence = Context.TMPPATH + "install.txt"; //Path Install Sequence

	
	/**
	 * Remove "hide.vbs" file from temp directory
	 */
	private static final void deleteHideVBS(){
		try{
	    // deleteIfExists returns quietly when the file is absent, and every failure below is only
	    // logged at FINEST, so callers never see it.
	    Files.deleteIfExists(Paths.get(FileSystems.getDefault().getPath(pathHideVBS).toString()));
		} catch (NoSuchFileException x) {
			LOGGER.log(Level.FINEST,"%s: no xxx such file or directory%n" + pathHideVBS,x);
			LOGGER.log(Level.FINEST, x.getMessage(), x);
			
		} catch (DirectoryNotEmptyException x) {
			LOGGER.log(Level.FINEST,"%s not empty%n" + pathHideVBS,x);
			LOGGER.log(Level.FINEST, x.getMessage(), x);
		  
		} catch (IOException x) {
			// File permission problems are caught here.
			LOGGER.log(Level.FINEST,x.getMessage(),x);
		}
	}
	
	/**
	 * Create Helper Files in temp directory
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static final void create() throws IOException, InterruptedException{

		// An IOException from any writer stops the rest, and createInstallSequence runs last, so
		// the list is stored only after all three files were written.
		createRegService();
		createRegSECUDIR();
		createRegEventlog();
		createInstallSequence();
	}
	/**
	 * Delete Helper Files in temp directory
	 */
	public static final void delete(){
		LOGGER.info("Remove Helper Files");
		deleteHideVBS();
		deleteRegFiles();
	}
	
	/**
	 * Creates Helper Files in temp directory
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public HelperFiles() throws IOException, InterruptedException{
		create();
	}

	/**
	 * Remove Helper Files from temp directory
	 */
	private static void deleteRegFiles(){

		// Files.delete throws NoSuchFileException for a missing file, so calling delete before
		// create logs SEVERE for each file. Each file has its own try, so one failure does not
		// stop the others.
		try {
			Files.delete(Paths.get(pathSapREGService));
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"Unable to delete S.reg");
		}
		try {
			Files.delete(Paths.get(pathSapREGEventlog));
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"Unable to delete E.reg");
		}
		try {
			Files.delete(Paths.get(pathSapREGSecudir));
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"Unable to delete SD.reg");
		}

	}

	/**
	 * Writes Values to Temp Directory
	 * @param al lines to write
	 * @param path target file
	 * @throws IOException
	 */
	private static final void writeToTmp(ArrayList<String> al, String path) throws IOException{

		// FileWriter truncates an existing file and uses the platform default charset. newLine
		// writes the platform line separator, so on Windows each line ends in CRLF.
		BufferedWriter bfw = new BufferedWriter(new FileWriter(path));

		try {
			for (String line : al) {
				bfw.write(line);
				bfw.newLine();
			}
		} finally {
			// A failure while closing is logged at FINE and rethrown, since the file may be cut short.
			try {
				bfw.close();
			}
			catch(IOException ex){
				LOGGER.log(Level.FINE,"Failed to close BufferedWriter. writeToTmp");
				throw ex;
			}
		}
	}

	/**
	 * Create Reg Service
	 * @throws IOException
	 */
	private static void createRegService() throws IOException {

		ArrayList<String> al = new ArrayList<String>();
		String signOn = "";
		// reg import expects this header as the first line of the file.
		al.add("Windows Registry Editor Version 5.00");
		al.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SAPRouter]");
		al.add("\"Type\"=dword:00000010");
		al.add("\"Start\"=dword:00000002");
		al.add("\"ErrorControl\"=dword:00000001");
		if (Context.isTraceRouter()){
			// With tracing on, the command adds the trace level flag and a -T trace file dev_rout
			// in SAPROUTERPATH. Both variants pass -S 3299, read saprouttab through -R, and give
			// the SNC name from Context.getDistinguishedName() after -K "p:".
			signOn = "\"" + Context.SAPROUTERPATH + "saprouter.exe\" service -r -S 3299 -W 60000 -" + Context.getTraceLevelRouter() + " -T \"" + Context.SAPROUTERPATH + "dev_rout\" -R \"" + Context.SAPROUTERPATH + "saprouttab\" -K \"p:"+Context.getDistinguishedName()+"\"";
		}else {
			signOn = "\"" + Context.SAPROUTERPATH + "saprouter.exe\" service -r -S 3299 -W 60000 -R \"" + Context.SAPROUTERPATH + "saprouttab\" -K \"p:"+Context.getDistinguishedName()+"\"";			
		}
		LOGGER.log(Level.INFO, "Service Start Command: "+signOn);
		// In a .reg file a hex(2) value holds an expandable string as hex bytes, so the command is
		// converted instead of being written as a quoted string.
		al.add("\"ImagePath\"=hex(2):"+Converter.toWindowsRegistryHex2String(signOn));
		al.add("\"WOW64\"=dword:00000001");
		al.add("\"ObjectName\"=\"NT Authority\\LocalService\"");
		al.add("\"Description\"=\"SAProuter for Support Remote Connections\"");
		writeToTmp(al, pathSapREGService);

	}

	
	/**
	 * Create Reg SECUDIR
	 * @throws IOException
	 */
	private static void createRegSECUDIR() throws IOException {
		ArrayList<String> al = new ArrayList<String>();
		String secudir = "";
		
		
		al.add("Windows Registry Editor Version 5.00");
		al.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment]");
		
		Path spath = FileSystems.getDefault().getPath(Context.SAPROUTERPATH);

		// Example on Windows: for SAPROUTERPATH C:\Program Files\saprouter, the root C:\ plus one
		// backslash gives C:\\. Each name then adds a doubled backslash, giving C:\\Program
		// Files\\saprouter\\ as the .reg value.
		secudir = (spath.getRoot() + "\\");
		
		// Registry strings need escaped backslashes
		for (int i=0; i<spath.getNameCount(); i++)
			secudir = secudir + (spath.getName(i).toString() + "\\\\");			
		
		
		al.add("\"SECUDIR\"=\""+ secudir + "\"");
		al.add("\"SNC_LIB\"=\""+ secudir + "sapcrypto.dll" + "\"");
		al.add("\"SNC_LIB_64\"=\""+ secudir + "sapcrypto.dll" + "\"");
		writeToTmp(al, pathSapREGSecudir);

	}
	
	
	
	/**
	 * Create Reg Eventlog
	 * @throws IOException
	 */
	private static void createRegEventlog() throws IOException {

		ArrayList<String> al = new ArrayList<String>();
		al.add("Windows Registry Editor Version 5.00");
		al.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\saprouter]");
		al.add("\"EventMessageFile\"=\""+Context.SAPROUTERPATH+"saprouter.exe\"");
		al.add("\"TypesSupported\"=dword:00000007");
		writeToTmp(al, pathSapREGEventlog);

	}

	/**
	 * Create Install Sequence
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private static void createInstallSequence() throws IOException, InterruptedException {

		ArrayList<String> al = new ArrayList<String>();
		al.add("sc.exe stop SAPRouter");
		al.add("sc.exe delete SAPRouter");
		al.add("reg import " + Context.TMPPATH + "SD.reg");
		al.add("setx SNC_LIB \""+Context.SAPROUTERPATH+"sapcrypto.dll\" /m");
		al.add("setx SNC_LIB_64 \""+Context.SAPROUTERPATH+"sapcrypto.dll\" /m");
		// seclogin runs twice, creating PSE credentials for local.pse first for the current domain
		// user (USERDOMAIN and user.name) and then for LocalService, the account the service is
		// created under.
		al.add("\""+Context.SAPROUTERPATH+"sapgenpse\" seclogin -x PSE_PIN -p \""+Context.SAPROUTERPATH+"local.pse\" -O "+System.getenv("USERDOMAIN")+"\\"+System.getProperty("user.name"));
		al.add("\""+Context.SAPROUTERPATH+"sapgenpse\" seclogin -x PSE_PIN -p \""+Context.SAPROUTERPATH+"local.pse\" -O \"NT AUTHORITY\\LocalService\"");
		al.add("\""+Context.SAPROUTERPATH+"sapgenpse\" get_my_name -v");
		al.add("icacls \""+Context.PROGRAMFILESPATH+"saprouter\" /grant \"NT AUTHORITY\\LocalService\":(CI)(OI)(F)");

		// The later reg import of S.reg runs after this create and sets ImagePath, Description and
		// the other values from createRegService on the existing service.
		al.add("sc.exe create SAPRouter start= auto binPath= \""+Context.SAPROUTERPATH+"saprouter.exe service -r -S 3299 -W 60000 -R "+Context.SAPROUTERPATH+"saprouttab -K\" start= auto obj= \"NT AUTHORITY\\LocalService\"");
		al.add("reg import " + Context.TMPPATH + "S.reg");
		al.add("reg import " + Context.TMPPATH + "E.reg");
		al.add("sc.exe start SAPRouter");
		al.add("sc.exe query SAPRouter");

		// Nothing is executed or written to disk here; the list is only handed to Context for a
		// later caller.
		Context.setInstallList(al);

	}
}
