/*
 * Holds the session-wide state of the B1 remote connectivity wizards in static fields, next to
 * path, date-format, font, color and HTTP constants. Start arguments come in through
 * setBaseParameters and setRCIWParameters. These check ports and IP addresses and store
 * per-service values plus three-state Boolean selection flags. applyCMDServiceParameters later
 * copies those values into the table models given to setServices, so setServices must run first. A
 * shared StringBuffer collects an HTML report: it starts with a header, gains one table row per
 * addMessage call, and getHTMLMessage closes the markup. Lookup maps translate between long
 * service names, host names and service numbers, and setters can replace those maps at runtime.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

/**
 * 
 * Class to hold persisted data over the whole session and store common constants 
 *
 */
public class Context {

	private static final boolean testing = false;

	/**
	 * Platform separator character used to build every path below; the directory constants end
	 * with it so file names can be appended directly.
	 */
	public static final char SEP = File.separatorChar;

	// Presentation Font format constants
	private static final String HTMLHEADER =
			"<HTML><HEAD><H1> SAP Remote Connectivity </H1></HEAD><BODY>" + new Date() + "<PRE>\n<table border=\"1\">\n\n ";

	public static final boolean TITLEBAR = true;

	/**
	 * Empty until setXsrfTokenValue stores a token; getXsrfTokenValue returns whatever was stored
	 * last.
	 */
	private static String xsrfTokenValue = "";

	// dialog, popup and button size
	public static final int SIZEWIDTH = 800;
	public static final int SIZEHEIGHT = 560;
	public static final int POPUPSIZEWIDTH = 200;
	public static final int POPUPSIZEHEIGHT = 75;
	/**
	 * Shared dialog reference; null until setWizardDialog is called.
	 */
	private static WizardDialog wizardDialog;

	//user
	public static final String DomainUserName = System.getenv("USERDOMAIN") + "\\" + System.getenv("USERNAME");

	//SAP router installation
	public static final String PROGRAMFILESPATH = System.getenv("ProgramFiles") + SEP;
	/**
	 * Directory string ending in the separator; INSTALLPATH and the default sapCarFilePath are
	 * built from it.
	 */
	public static final String SAPROUTERPATH = PROGRAMFILESPATH != null ? PROGRAMFILESPATH + "saprouter" + SEP
			: ("C:" + SEP + "Program Files" + SEP + "saprouter" + SEP);
	public static final String INSTALLPATH = SAPROUTERPATH;

	//Java environment variables
	public static final String SECPATH = System.getProperty("java.home") + SEP + "lib" + SEP + "security" + SEP;
	/**
	 * Like SECPATH this ends with the separator, so the keytool command strings append
	 * "keytool.exe" and "cacerts" without adding one.
	 */
	public static final String BINPATH = System.getProperty("java.home") + SEP + "bin" + SEP;

	//Temp Path system dependent
	public static final String TMPPATH = System.getProperty("java.io.tmpdir");
	/**
	 * Built from the ProgramData environment variable; if that variable is unset, string
	 * concatenation puts the text "null" at the start. setAppName creates this directory and falls
	 * back to "./" when it still does not exist.
	 */
	public static final String LOGPATH = System.getenv("ProgramData") + SEP + "SAP" + SEP + "SAP Business One" + SEP + "Log" + SEP
			+ "Remote Support Platform" + SEP + "RemoteConnection" + SEP;

	public static final boolean logPathToB1logPath = true;

	//logging
	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	/**
	 * Stays false until setIs64Bit or setIs64bit runs; getIs64Bit and isIs64bit both read this
	 * field.
	 */
	private static boolean is64bit = false;

	//popups and layout constants 
	public static final String SUPPORTTEXT = "\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.";
	public static final String EMPTYDURATIONSTRING = "Days: 0 Hours: 0 Minutes: 0";
	public static final String ODATAFROMDATEFORMAT = "yyyyMMdd";
	public static final String ODATAFROMTIMEFORMAT = "HHmmss";
	/**
	 * The date pattern followed by the time pattern, giving a 14-character value with no
	 * separators.
	 */
	public static final String ODATAFROMDATETIMEFORMAT = "yyyyMMddHHmmss";
	public static final String JAVAFROMDATEFORMAT = "dd-MM-yyyy HH:mm:ss";
	/**
	 * Same pattern as JAVAFROMDATEFORMAT, kept under a second name.
	 */
	public static final String STARTDATEFORMAT = Context.JAVAFROMDATEFORMAT;
	public static final String INTROPICTURE = "/resources/B1logo.PNG";
	public static final String RESIZEPICTURE = "/resources/resize.png";
	public static final String INSTALLFILE = TMPPATH + "install.txt";
	/**
	 * Seven column captions for the open-services table; the first caption is empty, and the
	 * others contain a newline between their two words.
	 */
	public static final String[] OPENSERVICETABLEHEADER = { "", "Service", "User\nService", "Password\nService", "Password\nSAProuter",
			"Start\nDate Time", "Duration" };

	//certificates
	public static final String CERTIFICATENAME = "sap";
	public static final String CERTIFICATERESOURCEPATH = "/resources/sap.cer";
	/**
	 * Full keytool command line that removes the CERTIFICATENAME alias from the cacerts file of
	 * the running JRE; paths are quoted so spaces in java.home survive.
	 */
	public static final String DELETECERTFROMKEYSTORESTMNT = "\"" + Context.BINPATH + "keytool.exe\" -delete -noprompt -alias " + CERTIFICATENAME
			+ " -keystore \"" + Context.SECPATH + "cacerts\" -storepass changeit -trustcacerts";
	/**
	 * Imports the file TMPPATH + CERTIFICATENAME + ".cer" into the same cacerts file, so that file
	 * has to be written to the temp directory before this command runs.
	 */
	public static final String ADDCERTTOKEYSTORESTMNT = "\"" + Context.BINPATH + "keytool.exe\" -import -alias " + CERTIFICATENAME + " -file \""
			+ Context.TMPPATH + CERTIFICATENAME + ".cer\" -keystore \"" + Context.SECPATH + "cacerts\" -storepass changeit -trustcacerts -noprompt";

	/**
	 * Unlike SECPATH and BINPATH, these three have no trailing separator; KEYSTORE adds SEP
	 * itself.
	 */
	private static final String JAVASECPATH = System.getProperty("java.home") + SEP + "lib" + SEP + "security";
	private static final String JAVABINPATH = System.getProperty("java.home") + SEP + "bin";
	private static final String TEMPDIR = System.getProperty("java.io.tmpdir");

	//Active keystore
	private static final String KEYSTORE = JAVASECPATH + SEP + "testcacerts";
	public static final String CERTALIAS = "sap-b1";

	// help texts for the start parameters
	public static final String HELPSTRING = "[-app appname]\n" + "[-help]\n" + "[-log level]\n" + "[-login username systemnumber]\n"
			+ "[-keystore path key password certificatePath]\n" + "[-url odataserviceurl]\n" + "[-proxy host port user password]\n";

	/**
	 * The bracket with "OR" matches the rule in setRCIWParameters that only the first of -mssql
	 * and -hana is accepted.
	 */
	public static final String RCIWHELPSTRING = "[-app appname]\n" + "[-help]\n" + "[-log level]\n" + "[-login username systemnumber]\n"
			+ "[-keystore path key password certificatePath]\n" + "[-url odataserviceurl]\n" + "[-proxy host port user password]\n" + "[-mssqlx]\n"
			+ "[-hanax]\n" + "[-httpx]\n" + "[-wdgx]\n" + "[-wtsx]\n" + "[-wtsnlax]\n" + "[-gtax]\n"
			+ "[[-mssql ipaddress port] OR [-hana ipaddress sapstartsrvport jdbcport xengineport]]\n" + "[-http httpserviceurl]\n" + "[-gta]\n"
			+ "[-wts ipaddress port]\n" + "[-wtsnla ipaddress port]\n" + "[-wdg ipaddress defaultport x86onx64port]";

	private static final String RCSOHELPSTRING = "[-app appname]\n" + "[-help]\n" + "[-log level]\n" + "[-login username systemnumber]\n"
			+ "[-keystore path key password certificatePath]\n" + "[-url odataserviceurl]\n" + "[-proxy host port user password]\n" + "[-mssql usr pw]\n"
			+ "[-hana usr pw]\n" + "[-rpwmssql pw]\n" + "[-rpwhana pw]\n" + "[-rpwdg pw]\n" + "[-rpwwts pw]\n" + "[-rpwhttp pw]";

	private static final String SIWHELPSTRING = "[-app appname]\n" + "[-help]\n" + "[-log level]\n" + "[-login username systemnumber]\n"
			+ "[-keystore path key password certificatePath]\n" + "[-url odataserviceurl]\n" + "[-proxy host port user password]\n"
			+ "[-ip4 IPv4Adress]\n" + "[-ip6 IPv4Adress]";

	//http constants
	public static final String HTTP_METHOD_PUT = "PUT";
	public static final String HTTP_METHOD_POST = "POST";
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_DELETE = "DELETE";
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_HEADER_ACCEPT = "Accept";
	public static final String APPLICATION_JSON = "application/json";
	public static final String APPLICATION_XML = "application/xml";
	/**
	 * Path segment that requests an OData service's metadata document.
	 */
	public static final String METADATA = "$metadata";

	//application version
	public static final String VERSION = "1.0.0";

	//URL seperator
	public static final String URLSEPARATOR = "/";
	public static final boolean PRINT_RAW_CONTENT = true;

	//HTML-color codes for text
	public static final String BOOKEDTAG = "<font face=\"" + getHtmlfont() + "\" size=\"" + getHtmlfontsize() + "\" color=\"green\"><b>BOOKED: </b></font>";
	/**
	 * These tags call getHtmlfont and getHtmlfontsize during static initialization, before
	 * HTMLFONT and HTMLFONTSIZE are declared. This works only because both are compile-time
	 * constant strings that get inlined. If either is made non-constant, these tags would contain
	 * "null".
	 */
	public static final String BOOKEDOUTTAG = "<font face=\"" + getHtmlfont() + "\" size=\"" + getHtmlfontsize()
			+ "\" color=\"red\"><b>BOOKED OUT: </b></font>";
	public static final String OPENTAG = "<font face=\"" + getHtmlfont() + "\" size=\"" + getHtmlfontsize() + "\" color=\"green\"><b>OPEN: </b></font>";
	public static final String CLOSEDTAG = "<font face=\"" + getHtmlfont() + "\" size=\"" + getHtmlfontsize()
			+ "\" color=\"red\"><b>CLOSED: </b></font>";

	/**
	 * Font face used by every font tag this class builds, both the status tags and the success and
	 * failure rows of the HTML report.
	 */
	private static final String HTMLFONT = "Calibri";
	private static final String HTMLFONTSIZE = ""; // empty uses the default html font size

	private static final boolean WMIC = true; // Get Windows MachineGuid via WMIC or Registry

	//Font style and size
	public static final Font B1Font = new Font("Calibri", Font.PLAIN, 11);
	public static final Font B1FontLarge = new Font("Calibri", Font.PLAIN, 12);
	public static final Font B1FontSmall = new Font("Calibri", Font.PLAIN, 9);
	public static final Font B1FontBold = new Font("Calibri", Font.BOLD, 11);
	public static final Font B1FontLargeBold = new Font("Calibri", Font.BOLD, 12);
	public static final Font B1FontSmallBold = new Font("Calibri", Font.BOLD, 9);

	// maps the app short name to its full name
	private static final Map<String, String> MAP_APPNAME_SHORTNAME = new HashMap<String, String>() {
		{
			// getAppNameShortName matches these keys case-sensitively, whereas setAppName compares
			// app names ignoring case.
			put("RCIW", "Remote Connection Configuration Wizard");
			put("SIW", "SAProuter Installation Wizard");
			put("RCSO", "Remote Connection Service Opener");
		}
	};

	// filled via Context.putMapServiceServicename
	private static Map<String, String> MAP_SERVICE_SERVICENAME = new HashMap<>();

	// maps the long service name to the host name
	private static Map<String, String> MAP_SERVICELONG_HOSTNAME = new HashMap<String, String>() {
		{
			// Inverse of MAP_HOSTNAME_SERVICELONG, but without B1GTA. getHostName("GoToAssist Full
			// Control") therefore returns null, while getServiceLongName("B1GTA") finds the long
			// name.
			put("SAP HANA Database", "B1HANA");
			put("Windows Terminal Server", "B1WTS");
			put("WTS Connect with NLA", "B1WTSNLA");
			put("JDBC/ODBC Connection", "B1MSSQL");
			put("Windows Remote Debug", "B1WDG");
			put("HTTP Connect - URLAccess", "B1HTTP");
		}
	};

	/**
	 * Keys are three-character strings with leading zeros, so a lookup with "38" instead of "038"
	 * returns null.
	 */
	private static Map<String, String> MAP_SERVICENUMBER_HOSTNAME = new HashMap<String, String>() {
		{
			put("038", "B1HANA");
			put("590", "B1WTS");
			put("591", "B1WTSNLA");
			put("039", "B1MSSQL");
			put("035", "B1WDG");
			put("585", "B1HTTP");
		}
	};

	/**
	 * applyCMDServiceParameters reads its long names from this map to recognize table rows, so
	 * replacing it through setMapHostNameServiceLong changes which rows receive command-line
	 * values.
	 */
	private static Map<String, String> MAP_HOSTNAME_SERVICELONG = new HashMap<String, String>() {
		{
			put("B1HANA", "SAP HANA Database");
			put("B1WTS", "Windows Terminal Server");
			put("B1WTSNLA", "WTS Connect with NLA");
			put("B1MSSQL", "JDBC/ODBC Connection");
			put("B1WDG", "Windows Remote Debug");
			put("B1HTTP", "HTTP Connect - URLAccess");
			put("B1GTA", "GoToAssist Full Control");
		}
	};

	// general button settings
	public static final int TITLEHEIGHT = 25;
	public static final Color BUTTONCOLORGRADIENT = new Color(255, 216, 94);
	public static final Color BUTTONCOLOR = new Color(255, 244, 174);
	public static final Color BUTTONBORDERCOLOR = new Color(195, 161, 35);
	public static final Color BUTTONSELECTCOLOR = new Color(0, 11, 81);
	/**
	 * A rounded 1-pixel line in BUTTONBORDERCOLOR wrapped around 5 pixels of padding above and
	 * below and 10 pixels left and right.
	 */
	public static final Border BUTTONBORDER = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(BUTTONBORDERCOLOR, 1, true),
			BorderFactory.createEmptyBorder(5, 10, 5, 10));

	// general color settings
	public static final Color LIGHT_BLUE = new Color(180, 220, 240);
	public static final Color MENUEITEMCOLOR = new Color(160, 180, 240);

	/* ********************************************* */
	/*       Variables shared (set and get)          */
	/* ********************************************* */
	private static Map<String, String> mapHostnameIP;
	/**
	 * Starts with HTMLHEADER, whose Date was evaluated once at class initialization, so
	 * resetHTMLmessage starts each new report with that same timestamp.
	 */
	private static StringBuffer HTMLMessage = new StringBuffer(HTMLHEADER);
	/**
	 * Placeholder until setAppName builds the real path from LOGPATH (or "./") and the app name.
	 */
	private static String logFile = "default";
	/**
	 * Default until the constructor, setAppName or the -app start argument replaces it.
	 */
	private static String Appname = "B1SIW";
	/**
	 * Three-state selection flags. null means the service was not named on the command line, and
	 * applyCMDServiceParameters leaves its row untouched. true or false is written into the row's
	 * checkbox column.
	 */
	private static Boolean hanaCmdPara = null, msSqlCmdPara = null, wtsCmdPara = null, wdgCmdPara = null, httpCmdPara = null, gtaCmdPara = null;
	private static String scrambleKey = "";
	/**
	 * setSupportedService only appends here, so calling it twice with the same models lists each
	 * service twice.
	 */
	private static List<String> supportedServices = new ArrayList<String>();
	//Certificates
	private static String certificatePath = TEMPDIR;
	private static String keystorePath = "";
	private static String ipAddressSIW = "";

	/**
	 * Replaced by setKeystore with the scrambled password; getKeystorePassword hands out this
	 * array itself, not a copy.
	 */
	private static char[] keystorePW = new char[] { 'c', 'h', 'a', 'n', 'g', 'e', 'i', 't' };

	private static String SAProuterZipString = "";

	//Proxy Information
	private static String proxyPort = "00000";
	private static String proxyHost = "";
	private static String proxyUser = "";
	private static char[] proxyPassword = "".toCharArray();
	private static char[] sapRouterPW = "".toCharArray();

	//External url
	private static String serviceUrl = "https://apps.vendor.example/odata/b1service";
	/**
	 * Default form URL; replaced by the -smpurl start argument through setSMPUrl.
	 */
	private static String SMPUrl = "https://service.vendor.example/~form/handler";

	//Default system defaults changed in runtime
	private static String ip4 = "0.0.0.0";
	private static String ip6 = "0000:0000:0000:0000:0000:0000:0000:0000";

	//logging
	private static Level logLevel = Level.INFO;

	//system configuration data
	private static boolean dbSet = false;
	/**
	 * getSUser turns a null stored here into "" before returning it.
	 */
	private static String sUser = "";
	/**
	 * null until setB1pw stores an array.
	 */
	private static char[] B1pw;

	private static String httpUrl = "";

	//SAP systemNumber
	private static String systemNumber = "                  ";
	// values set by setWdg, setWts, setHana, setMssql, setWtsNla
	private static String hanaIp = "", hanaPort1 = "", hanaPort2 = "", hanaPort3 = "", msSqlIp = "", msSqlPort = "1433", msSqlUser = "", wtsIp = "",
			wtsPort = "3389", wdgIp = "", wdgPort1 = "4018", wdgPort2 = "4019";

	/**
	 * null until setServices. applyCMDServiceParameters and isServiceBooked iterate this list and
	 * expect each model to hold its service in row 0.
	 */
	private static List<DefaultTableModel> services;
	private static DefaultTableModel openServices;

	// Certificates
	private static String keystoreKey, routerName, certRequest;
	private static Object certificate;
	private static String distinguishedName;
	private static String pseFileName;
	private static String CurrentVersion;
	private static boolean logHTTP = false;
	private static boolean traceRouter = false;
	private static String traceLevelRouter = "V1";
	private static boolean logCMD = false;

	/**
	 * Same three-state meaning as the flags declared together above; setWtsNla sets it and
	 * -wtsnlax clears it.
	 */
	private static Boolean wtsNlaCmdPara = null;
	/**
	 * Typed Object but only ever assigned a String by setWtsNla; applyCMDServiceParameters writes
	 * it into column 2 unchanged.
	 */
	private static Object wtsNlaIp;
	private static String wtsNlaPort;
	private static boolean saveIt = false;
	private static boolean useProxy = false;
	private static ArrayList<String> installList = new ArrayList<String>();
	private static String cryptoLibURL, sapRouterURL, sapCarURL, cryptolibFilePath, sapRouterFilePath;
	/**
	 * Defaults to SAPCAR.EXE inside SAPROUTERPATH until setSapCarFilePath replaces it.
	 */
	private static String sapCarFilePath = SAPROUTERPATH + "SAPCAR.EXE";
	private static String sapRouterDownloadPath;
	private static String cryptoLibDownloadPath;
	private static boolean sendLog = false;
	private static boolean checkIp = true;
	private static ArrayList<String[]> installListDirect;
	private static boolean userPwRequired = true;
	private static final boolean rgButton = true;
	private static final boolean UACcmd = false;
	private static final boolean readonlyStartDateTime = true;
	private static final boolean isDirectDownload = true;

	/* ********************************************* */
	/*                   methods                     */
	/* ********************************************* */
	public Context(String appname) {
		// Every field is static, so the instance carries no state of its own; construction only
		// runs setAppName, which also picks the log file path.
		setAppName(appname);

	}

	/**
	 * Copies the start-argument service values into the shared table models. Each model describes
	 * one service in row 0: column 0 is the selection checkbox, and columns 2 onward hold the
	 * address, ports or URL. setServices must have been called first. A service whose flag is null
	 * is skipped. A false flag only unticks the row and leaves its address and ports as they were.
	 */
	public static void applyCMDServiceParameters() {

		for (DefaultTableModel service : services) {

			// The name is found by the "Service" column header, whereas setSupportedService reads
			// column 1 directly.
			String servicename = (String) service.getValueAt(0, service.findColumn("Service"));

			// Names are compared ignoring case against the current MAP_HOSTNAME_SERVICELONG
			// entries.
			if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1MSSQL"))) {

				if (msSqlCmdPara != null) {
					// The flag goes into column 0 first; values are copied only when it is true.
					// For example, -mssqlx leaves the old IP and port in place with the row
					// unticked.
					service.setValueAt(msSqlCmdPara, 0, 0);

					// Unboxing is safe here because the null case was excluded just above.
					if (msSqlCmdPara == true) {
						service.setValueAt(msSqlIp, 0, 2);
						service.setValueAt(msSqlPort, 0, 3);

					}
				}

			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1HANA"))) {

				if (hanaCmdPara != null) {
					service.setValueAt(hanaCmdPara, 0, 0);

					if (hanaCmdPara == true) {
						// HANA column order follows the help text: column 2 is the IP, 3 the
						// sapstartsrv port, 4 the JDBC port and 5 the xengine port. A port refused
						// by testProxyPort arrives here as null.
						service.setValueAt(hanaIp, 0, 2);
						service.setValueAt(hanaPort1, 0, 3);
						service.setValueAt(hanaPort2, 0, 4);
						service.setValueAt(hanaPort3, 0, 5);
					}
				}

			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1HTTP"))) {

				if (httpCmdPara != null) {
					service.setValueAt(httpCmdPara, 0, 0);

					if (httpCmdPara == true) {
						// The HTTP row has a single value, the URL, in column 2.
						service.setValueAt(httpUrl, 0, 2);

					}

				}

			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1WDG"))) {

				if (wdgCmdPara != null) {

					service.setValueAt(wdgCmdPara, 0, 0);

					if (wdgCmdPara == true) {
						service.setValueAt(wdgIp, 0, 2);
						service.setValueAt(wdgPort1, 0, 3);
						service.setValueAt(wdgPort2, 0, 4);
					}
				}

			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1WTS"))) {

				if (wtsCmdPara != null) {

					service.setValueAt(wtsCmdPara, 0, 0);

					if (wtsCmdPara == true) {
						service.setValueAt(wtsIp, 0, 2);
						service.setValueAt(wtsPort, 0, 3);
					}
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1WTSNLA"))) {

				if (wtsNlaCmdPara != null) {

					service.setValueAt(wtsNlaCmdPara, 0, 0);

					if (wtsNlaCmdPara == true) {
						service.setValueAt(wtsNlaIp, 0, 2);
						service.setValueAt(wtsNlaPort, 0, 3);
					}
				}

			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1GTA"))) {

				// GoToAssist takes no address, so only the selection flag is written.
				if (gtaCmdPara != null) {

					service.setValueAt(gtaCmdPara, 0, 0);
				}

			}

		}

	}

	public static void setProxyUser(String proxyuser) {
		proxyUser = proxyuser;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show up here.
	 */
	public static void setProxyPassword(char[] proxypassword) {
		proxyPassword = proxypassword;
	}

	/**
	 * Reached only through the -url start argument; getServiceURL and isTesting read the result.
	 */
	private static void setUrl(String serviceurl) {
		serviceUrl = serviceurl;
	}

	public static void setIp4(String ip4) {
		Context.ip4 = ip4;
	}

	public static void setIp6(String ip6) {
		Context.ip6 = ip6;
	}

	public static String getIp4() {
		return ip4;
	}

	public static String getIp6() {
		return ip6;
	}

	public static String getServiceURL() {
		return serviceUrl;
	}

	public static String getSUser() {
		// Turns a stored null into "" and keeps that, so callers can always trim or compare the
		// result.
		if (sUser == null) {
			sUser = "";
		}

		return sUser;
	}

	/**
	 * Determines whether the operating system is a 64-bit system:
	 * on Windows by the presence of the ProgramFiles(x86) environment variable,
	 * otherwise by the os.arch system property.
	 */
	public static void setIs64Bit() {
		if (System.getProperty("os.name") != null) {
			if (System.getProperty("os.name").contains("Windows")) {
				setIs64bit(System.getenv("ProgramFiles(x86)") != null);
			} else {
				if (System.getProperty("os.arch") != null) {
					// Any "64" in os.arch counts, for example "amd64" and "aarch64" give true,
					// while "x86" gives false.
					is64bit = System.getProperty("os.arch").indexOf("64") != -1;
				}
			}
		}
	}

	public static boolean getIs64Bit() {
		return is64bit;
	}

	/**
	 * Sets the user name and returns it unchanged.
	 * 
	 * @param user
	 * @return the given user name
	 */
	public static String setSUser(String user) {
		// Unlike getSUser, this does not replace null, so null is stored as given.
		sUser = user;
		return user;
	}

	//getter and setter
	public static String getSystemNumber() {
		// Trimmed on every read, so the default of spaces comes back as an empty string.
		return systemNumber.trim();

	}

	public static String getProxyHost() {
		return proxyHost;
	}

	public static String getProxyPort() {
		// Trimmed on read; stays "00000" until setProxy accepts a port.
		return proxyPort.trim();
	}

	public static String getProxyUser() {
		return proxyUser.trim();
	}

	public static char[] getProxyPassword() {
		return proxyPassword;
	}

	public static List<DefaultTableModel> getServices() {
		// Returns the live list; changes made by the caller affect applyCMDServiceParameters and
		// isServiceBooked.
		return services;
	}

	public static void setServices(List<DefaultTableModel> services) {
		Context.services = services;
	}

	public static DefaultTableModel getOpenServices() {
		return openServices;
	}

	public static void setOpenServices(DefaultTableModel openServices) {
		Context.openServices = openServices;
	}

	// Returns the HostName for a certain ServiceName
	public static String getHostName(String key) {
		// Returns null for a long name that is not a key, for example the GoToAssist name.
		return MAP_SERVICELONG_HOSTNAME.get(key);
	}

	// Returns the HostName for a certain service number
	public static String getHostNameByNumber(String key) {
		return MAP_SERVICENUMBER_HOSTNAME.get(key);
	}

	// Returns the full App Name for a certain short App Name
	public static String getAppNameShortName(String key) {
		return MAP_APPNAME_SHORTNAME.get(key);
	}

	public static String getAppname() {
		return Appname;
	}

	/**
	 * Set the application name.
	 * 
	 * @param appname  possible value are [RCIW, SIW, RCSO]
	 */
	public static void setAppName(String appname) {
		// Besides storing the name, this creates LOGPATH and decides where the log file lives.
		Appname = appname;

		try {
			// Errors from mkdirs are ignored, because the existence check below decides the
			// outcome.
			new File(LOGPATH).mkdirs();
		} catch (Exception e) {
			// ignore exception
		}

		// Falls back to the working directory when LOGPATH still does not exist. For example,
		// "RCIW" gives LOGPATH + "RCIW.log.html", or "./RCIW.log.html" as the fallback.
		logFile = (Files.exists(Paths.get(LOGPATH)) ? LOGPATH : "./");
		logFile = logFile + appname + ".log.html";

		if (appname.equalsIgnoreCase("RCIW") || appname.equalsIgnoreCase("RCSO") || appname.equalsIgnoreCase("SIW")) {
			// no app specific setup needed
		}
	}

	public static String getLogfile() {
		return logFile;
	}

	public static String getIntroPicture() {
		return INTROPICTURE;
	}

	public static void setSupportedService(List<DefaultTableModel> services) {
		for (DefaultTableModel service : services) {
			// Takes the name from column 1 of row 0 of each model and appends it without removing
			// duplicates.
			supportedServices.add((String) service.getValueAt(0, 1));
		}
	}

	//get Logging level
	public static Level getLogLevel() {
		return logLevel;
	}

	public static final String getKeystorename() {
		// Passing the string through a Path normalizes its separators for the running file system.
		return FileSystems.getDefault().getPath(KEYSTORE).toString();
	}

	public static final char[] getKeystorePassword() {
		return keystorePW;

	}

	public static final String getCERTIFICATEPATH() {
		// Defaults to the JVM temp directory until the -keystore argument replaces it.
		return FileSystems.getDefault().getPath(certificatePath).toString();

	}

	public static final String getKEYSTOREPATH() {
		return keystorePath;

	}

	public static final String getMssqluser() {
		return msSqlUser;
	}

	// returns the long service name for a given host name
	public static final String getServiceNameByHostname(String value) {
		// Reverse search of MAP_SERVICELONG_HOSTNAME ignoring case. For example, "b1wts" returns
		// "Windows Terminal Server". Because that map has no B1GTA entry, "B1GTA" returns null.
		for (Map.Entry<String, String> entry : MAP_SERVICELONG_HOSTNAME.entrySet()) {
			if (value.equalsIgnoreCase(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null; // value not found
	}

	public static final String getHTMLMessage() {
		// Appends the closing tags to a copy, leaving the buffer open, so later messages can still
		// be added and each call returns a complete document.
		return HTMLMessage.toString() + "</table></PRE></BODY></HTML>" + "\n";
	}

	/**
	 * Adds the given text as a single HTML table row.
	 * 
	 * @param s
	 */
	public static final void addHTMLMessage(String s) {
		//add new Message to Message list, add at end    
		HTMLMessage.append(" <tr><th> ");
		HTMLMessage.append(s);
		HTMLMessage.append(" </th></tr>");
	}

	public static final void setHTMLmessage(String fileName) throws IOException {
		// Replaces the whole report with the file's content; because fileToString drops line
		// breaks, the restored text is a single line.
		HTMLMessage = new StringBuffer(fileToString(fileName));
	}

	public static final String getLogAsString()
			throws IOException {
		// Reads the current log file with the same classpath-then-file lookup as setHTMLmessage.
		return new StringBuffer(fileToString(getLogfile())).toString();

	}

	private static final String fileToString(String fileName)
			throws IOException {
		StringBuilder contentBuilder = new StringBuilder();
		BufferedReader in = createFileToStringBufferReader(fileName);
		try {
			String str;
			// readLine strips line terminators and nothing adds them back, so "a\nb" becomes "ab".
			while ((str = in.readLine()) != null) {
				contentBuilder.append(str);
			}
		}
		finally {
			try {
				// Closing runs in finally even when reading fails; a failed close is only logged
				// at FINE, and the read result is still returned.
				in.close();
			}
			catch (IOException e) {
				LOGGER.log(Level.FINE, "Failed to close " + BufferedReader.class.getSimpleName() + ". fileToString");
			}
		}
		return contentBuilder.toString();
	}

	private static final BufferedReader createFileToStringBufferReader(String fileName)
			throws FileNotFoundException {
		// Tries a classpath resource named "/" + fileName first, then a file.
		// FileNotFoundException comes only when neither exists. Both readers use the platform
		// default charset.
		InputStream getHtml = Context.class.getResourceAsStream("/" + fileName);
		if (getHtml == null) {

			InputStream getnewHtml = new FileInputStream(fileName);
			return new BufferedReader(new InputStreamReader(getnewHtml));

		} else {
			return new BufferedReader(new InputStreamReader(getHtml));
		}
	}

	public static boolean isServiceBooked() {
		// Returns true at the first model whose row 0, column 0 holds true, and false for an empty
		// list. setServices must have run, and each checkbox cell must hold a Boolean.
		for (DefaultTableModel model : services) {
			if ((Boolean) model.getValueAt(0, 0)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSystemData() {

		// Requires setSystemData to have stored a map; an empty map counts as no system data.
		if (mapHostnameIP.isEmpty()) {
			return false;
		} else {
			return true;
		}

	}

	public static String getIPAddressSIW() {
		return ipAddressSIW;
	}

	public static void setIPAddressSIW(String ipAddress) {
		ipAddressSIW = ipAddress;
	}

	/**
	 * Returns the String built by createRouterName or setRouterName, typed as Object.
	 */
	public static Object getRouterName() {
		return routerName;
	}

	private static void addFailedMessage(String message) {
		// Wraps the text in a red font tag using the shared face and size, then adds it as one
		// report row.
		addHTMLMessage(
				"<font face=\"" + getHtmlfont() + "\" size=\"" + getHtmlfontsize() + "\" color=\"red\">" + message + "</font>");
	}

	private static void addSuccessMessage(String message) {
		addHTMLMessage(
				"<font face=\"" + getHtmlfont() + "\" size=\"" + getHtmlfontsize() + "\" color=\"black\">" + message + "</font>");
	}

	/**
	 * Adds no markup of its own, so BOLD produces the same row as DEFAULT.
	 */
	private static void addBoldMessage(String message) {
		addHTMLMessage(message);

	}

	public static final void addMessage(ContextHTMLMessageType type, String message) {

		// A null type makes this switch throw NullPointerException before any row is added.
		switch (type) {
		case DEFAULT:
			addHTMLMessage(message);
			break;
		case SUCCESS:
			addSuccessMessage(message);
			break;
		case FAILED:
			addFailedMessage(message);
			break;
		case BOLD:
			addBoldMessage(message);
			break;
		}
	}

	public static void resetHTMLmessage() {
		// Starts a fresh report with the header that was built at class initialization.
		HTMLMessage = new StringBuffer(HTMLHEADER);

	}

	public static void setSAProuterZipString(String string) {
		SAProuterZipString = string;
	}

	public static String getSAProuterZipString() {
		return SAProuterZipString;
	}

	public static String getTmpDir() {
		return TMPPATH;
	}

	private static void setLog(String level) {
		// An invalid level name becomes OFF, and testLogLevel shows a dialog about it.
		logLevel = testLogLevel(level);
	}

	public static void setScrambleKey(String key) {
		// null is stored as "", so getScrambleKey never returns null.
		if (key == null)
			key = ""; //set key to default
		scrambleKey = key;

	}

	public static String getScrambleKey() {
		return scrambleKey;
	}

	private static String getKeystoreKey() {
		return keystoreKey;
	}

	private static void setHttpUrl(String url) {
		// Giving a URL also marks the HTTP service as selected for applyCMDServiceParameters.
		httpCmdPara = true;
		httpUrl = url;
	}

	/**
	 * The password arrives as hex text. keystoreKey is assigned before the scramble call because
	 * getKeystoreKey reads it there; swapping these lines would scramble with the previous key.
	 */
	private static final void setKeystore(String certificatePath, String keyStorePath, String keyStoreKey, String keyStorePassword)
			throws UnsupportedEncodingException {
		Context.certificatePath = certificatePath;
		keystorePath = keyStorePath;
		keystoreKey = keyStoreKey;
		keystorePW = PWScramble.scramble(Converter.convertHexToCharArray(keyStorePassword), getKeystoreKey());
	}

	public static final void setProxy(String host, String port) {
		// The host is stored even when the port is refused.
		proxyHost = host;
		// trim throws on a null port. A refused port leaves proxyPort as it was.
		String checkedPort = testProxyPort(port.trim()); // checks the port number
		if (checkedPort != null)
			proxyPort = checkedPort;
	}

	public static final void setLogin(String sUser, String systemNumber) {
		// The system number is trimmed on the way in as well as on every read; a null argument
		// throws.
		Context.systemNumber = systemNumber.trim();
		Context.sUser = sUser;
	}

	/**
	 * Also used for the HANA, WDG, WTS and WTS NLA ports. Returns the text unchanged when
	 * it is a number from 0 to 65535. Otherwise it shows a message dialog and returns null.
	 */
	private static final String testProxyPort(String port) {

		try {
			Integer.parseInt(port);

			// For example, "8080" and "+80" are returned unchanged, because parseInt accepts a
			// leading plus. "70000" and "-1" show the out-of-range dialog, and "abc" reaches the
			// NumberFormatException branch; both cases return null.
			if (((Integer.parseInt(port) <= 65535) && Integer.parseInt(port) >= 0)) {
				return port;
			}

			LOGGER.log(Level.INFO, "Invalid proxy port number in parameter list: '" + port + "'");
			B1OptionPane.showMessageDialog(null,
					"Invalid proxy port number in parameter list: '" + port + "'. \nPort number is out of range.",
					"Information", B1OptionPane.INFORMATION_MESSAGE);
			return null;

		} catch (NumberFormatException e) {

			LOGGER.log(Level.INFO, "Invalid proxy port number in parameter list: '" + port + "'", e);
			B1OptionPane.showMessageDialog(null,
					"Invalid proxy port number in parameter list: '" + port + "'. \nPort number is not set.",
					"Information", B1OptionPane.INFORMATION_MESSAGE);
			return null;

		}
	}

	//log level
	private static final Level testLogLevel(String level) {

		//check if valid log level, otherwise log level is set to OFF
		try {
			// Upper-casing lets "fine" match FINE. Level.parse also accepts numeric strings such
			// as "500". An unknown name gives OFF, and a null level throws NullPointerException.
			return Level.parse(level.toUpperCase());
		}

		catch (IllegalArgumentException e) { //If an unknown level name is given
			LOGGER.log(Level.INFO, "Invalid log level in parameter list: '" + level + "'", e);
			B1OptionPane.showMessageDialog(null,
					"Invalid log level in parameter list: '" + level + "'. \nlog level is set to OFF",
					"Information", B1OptionPane.INFORMATION_MESSAGE);

			return Level.OFF;
		}

	}

	/**
	 * Selecting MSSQL also deselects HANA, and dbSet blocks any later -mssql or -hana. An invalid
	 * IP is stored as "", and the port is stored as given.
	 */
	private static final void setMssql(String... args) {
		msSqlCmdPara = true;
		hanaCmdPara = false;

		msSqlIp = IPValidator.isValidIP(args[0]) ? args[0] : "";
		msSqlPort = args[1];
		dbSet = true;
	}

	/**
	 * Read base for hana DB settings
	 * 
	 * Base: -hana ipaddress sapstartsrvport jdbcport xengineport
	 * @param args
	 */
	private static final void setHana(String... args) {
		// Mirror of setMssql for HANA, but each of the three ports goes through testProxyPort, so
		// a refused port is stored as null.
		hanaCmdPara = true;
		msSqlCmdPara = false;
		hanaIp = IPValidator.isValidIP(args[0]) ? args[0] : "";
		hanaPort1 = testProxyPort(args[1]);
		hanaPort2 = testProxyPort(args[2]);
		hanaPort3 = testProxyPort(args[3]);
		dbSet = true;
	}

	private static final void setWdg(String... args) {

		// Does not touch dbSet, so WDG can be combined with either database option.
		wdgCmdPara = true;

		wdgIp = IPValidator.isValidIP(args[0]) ? args[0] : "";
		wdgPort1 = testProxyPort(args[1]);
		wdgPort2 = testProxyPort(args[2]);

	}

	private static final void setWts(String... args) {
		wtsCmdPara = true;

		wtsIp = IPValidator.isValidIP(args[0]) ? args[0] : "";
		wtsPort = testProxyPort(args[1]);
	}

	private static final void setWtsNla(String... args) {
		wtsNlaCmdPara = true;

		wtsNlaIp = IPValidator.isValidIP(args[0]) ? args[0] : "";
		wtsNlaPort = testProxyPort(args[1]);
	}

	/**
	 * Reads a service parameter of the RCIW start parameter list and stores its values.
	 * The "x" variants deselect the service.
	 */
	public static final void setRCIWParameters(String arg, String... args) {

		// Only the first matching branch runs. -mssql and -hana need exactly 2 or 4 values and are
		// accepted only while dbSet is false, so in "-mssql ip port -hana ..." the HANA part is
		// dropped. Arguments with a wrong value count or an unknown name are silently ignored. The
		// "x" variants only clear a flag and leave dbSet unchanged.
		if (arg.equals("-gta")) {
			//no args
			gtaCmdPara = true;
		} else if (arg.equals("-mssql") && (!dbSet) && (args.length == 2)) {
			setMssql(args);
		} else if (arg.equals("-hana") && (!dbSet) && (args.length == 4)) {
			setHana(args);
		} else if (arg.equals("-http") && (args.length == 1)) {
			setHttpUrl(args[0]);
		} else if (arg.equals("-wdg") && (args.length == 3)) {
			setWdg(args);
		} else if (arg.equals("-wts") && (args.length == 2)) {
			setWts(args);
		} else if (arg.equals("-wtsnla") && (args.length == 2)) {
			setWtsNla(args);
			// or x cmd 
		} else if (arg.equals("-mssqlx")) {
			msSqlCmdPara = false;
		} else if (arg.equals("-hanax")) {
			hanaCmdPara = false;
		} else if (arg.equals("-wtsx")) {
			wtsCmdPara = false;
		} else if (arg.equals("-wtsnlax")) {
			wtsNlaCmdPara = false;
		} else if (arg.equals("-wdgx")) {
			wdgCmdPara = false;
		} else if (arg.equals("-httpx")) {
			httpCmdPara = false;
		} else if (arg.equals("-gtax")) {
			gtaCmdPara = false;
		}

		LOGGER.log(Level.FINE, "parameter " + arg + "found");

	}

	public static final void setBaseParameters(String arg, String... args)
			throws UnsupportedEncodingException {

		try {

			// For "-log", all three trace flags and level ALL are set first. "ON" then only
			// repeats setLog("ALL"), so ON and ALL end in the same state. Any other value,
			// including lower-case "on", switches everything off.
			if (arg.equals("-log") && (args.length == 1)) {
				setLog("ALL");
				logHTTP = true;
				traceRouter = true;
				logCMD = true;

				if (args[0].equals("ON")) {
					setLog("ALL");

				} else if (args[0].equals("ALL")) {
					setLog("ALL");
					logHTTP = true;
					traceRouter = true;
					logCMD = true;

				} else {
					setLog("OFF");
					logHTTP = false;
					traceRouter = false;
					logCMD = false;
				}

			} else if (arg.equals("-app") && (args.length == 1)) {
				setAppName(args[0]);
			} else if (arg.equals("-login") && (args.length == 2)) {
				setLogin(args[0], args[1]);
			} else if (arg.equals("-keystore") && (args.length == 4)) {
				setKeystore(args[0], args[1], args[2], args[3]);
			} else if (arg.equals("-url") && (args.length == 1)) {
				setUrl(args[0]);
			} else if (arg.equals("-smpurl") && (args.length == 1)) {
				setSMPUrl(args[0]);
			} else if (arg.equals("-proxy") && (args.length == 2)) {
				setProxy(args[0], args[1]);
			} else if (arg.equals("-proxy") && (args.length == 4)) {
				setProxy(args[0], args[1]);
				setProxyUser(args[2]);
				setProxyPassword(args[3].toCharArray());
			} else {
				LOGGER.log(Level.FINEST, "Setting parameter '" + arg + "' faild. Please verify parameter list");
				B1OptionPane.showMessageDialog(null, "Please verify parameter list. \nSetting parameter '" + arg + "' faild. \n"
						.concat(HELPSTRING), "Warning", B1OptionPane.WARNING_MESSAGE);
			}
			LOGGER.log(Level.FINE, "parameter " + arg + " found");
		} catch (ArrayIndexOutOfBoundsException e) {
			B1OptionPane.showMessageDialog(null, "Failed to read start arguments.", "Error", B1OptionPane.ERROR_MESSAGE);
		}

	}

	public static String getServiceLongName(String sName) {

		// Unknown and null keys both give "", because HashMap accepts null as a lookup key.
		return MAP_HOSTNAME_SERVICELONG.get(sName) == null ? "" : MAP_HOSTNAME_SERVICELONG.get(sName);

	}

	public static void setSystemData(Map<String, String> mapHostnameIP) {
		// Stores the caller's map reference; isSystemData reads it directly.
		Context.mapHostnameIP = mapHostnameIP;
	}

	/**
	 * Determine the saprouter name: "B1" followed by the system number,
	 * padded with leading zeros or shortened to 12 characters.
	 */
	public static void createRouterName() {
		int maxFromSysnr = 12; // Limit the value in the saprouter name to max. number 12 
		int sysNrLen = getSystemNumber().length();

		// new String(new char[n]) creates n NUL characters, and replace turns them into zeros. For
		// example, "12345" gives "B1" + "0000000" + "12345" = "B1000000012345", and the 15-digit
		// "123456789012345" keeps its last 12 digits, giving "B1456789012345". An empty system
		// number gives "B1" followed by twelve zeros.
		routerName = sysNrLen <= maxFromSysnr ? "B1" + new String(new char[maxFromSysnr - sysNrLen]).replace('\0', '0') + getSystemNumber()
				: "B1" + getSystemNumber().substring(sysNrLen - maxFromSysnr);
	}

	public static String getHtmlfont() {
		return HTMLFONT;
	}

	public static String getHtmlfontsize() {
		return HTMLFONTSIZE;
	}

	public static boolean isTitlebar() {
		return TITLEBAR;
	}

	public static String getDomainusername() {
		return DomainUserName;
	}

	public static void setCertificateRequest(String cr) {
		certRequest = cr;

	}

	public static String getCertificateRequest() {
		return certRequest;
	}

	public static Object getCertificate() {
		return certificate;
	}

	public static void setCertificate(Object cert) {
		certificate = cert;
	}

	public static String getDistinguishedName() {
		return distinguishedName;
	}

	public static void setDistinguishedName(String dn) {
		distinguishedName = dn;

	}

	public static String getXsrfTokenValue() {
		return xsrfTokenValue;
	}

	public static void setXsrfTokenValue(String xsrfTokenValue) {
		Context.xsrfTokenValue = xsrfTokenValue;
	}

	public static void setPseFileName(String fileName) {
		pseFileName = fileName;

	}

	public static String getPseFileName() {
		return pseFileName;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getCurrentVersion() {
		return CurrentVersion;
	}

	public static void setCurrentVersion(String v) {
		CurrentVersion = v;

	}

	public static void setSaveIt(boolean saveIt) {
		Context.saveIt = saveIt;

	}

	public static Map<String, String> getMapServiceServicename() {
		// Returns the live map, so changes made through it are seen by the lookup methods below.
		return MAP_SERVICE_SERVICENAME;
	}

	public static void putMapServiceServicename(String service, String serviceName) {
		// The map key is serviceName and the value is service, the reverse of the parameter order.
		MAP_SERVICE_SERVICENAME.put(serviceName, service);
	}

	public static String getServiceMapServiceServicename(String serviceName) {
		return MAP_SERVICE_SERVICENAME.get(serviceName);
	}

	public static String getServiceNameMapServiceServicename(String service) {

		// Reverse lookup by exact, case-sensitive match. If several names map to the same service,
		// HashMap iteration order decides which name is returned; when none matches, the result is
		// "".
		for (Map.Entry<String, String> entry : MAP_SERVICE_SERVICENAME.entrySet()) {
			String key = entry.getValue();
			if (key.equals(service)) {
				return entry.getKey();
			}
		}

		return "";
	}

	public static void setUseProxy(boolean selected) {
		useProxy = selected;
	}

	public static boolean getUseProxy() {
		return useProxy;
	}

	public static char[] getSapRouterPW() {
		return sapRouterPW;
	}

	public static void setSapRouterPW(char[] sapRouterPW) {
		Context.sapRouterPW = sapRouterPW;
	}

	public static String getCryptoLibURL() {
		return cryptoLibURL;
	}

	public static String getSapRouterURL() {
		return sapRouterURL;
	}

	public static String getSapCarURL() {
		return sapCarURL;
	}

	public static String getCryptolibFilePath() {
		return cryptolibFilePath;
	}

	public static String getSapRouterFilePath() {
		return sapRouterFilePath;
	}

	public static String getSapCarFilePath() {
		return sapCarFilePath;
	}

	public static void setSapRouterFilePath(String sapRouterFilePath) {
		Context.sapRouterFilePath = sapRouterFilePath;
	}

	public static void setCryptoLibURL(String cryptoLibURL) {
		Context.cryptoLibURL = cryptoLibURL;
	}

	public static void setSapRouterURL(String sapRouterURL) {
		Context.sapRouterURL = sapRouterURL;
	}

	public static void setSapCarURL(String sapCarURL) {
		Context.sapCarURL = sapCarURL;
	}

	public static void setCryptolibFilePath(String cryptolibFilePath) {
		Context.cryptolibFilePath = cryptolibFilePath;
	}

	public static void setSapCarFilePath(String sapCarFilePath) {
		Context.sapCarFilePath = sapCarFilePath;
	}

	public static WizardDialog getWizardDialog() {
		return wizardDialog;
	}

	public static final void setWizardDialog(WizardDialog wd) {
		Context.wizardDialog = wd;
	}

	/**
	 * Reads the same field as getIs64Bit.
	 */
	public static final boolean isIs64bit() {
		return is64bit;
	}

	public static final void setIs64bit(boolean bit) {
		is64bit = bit;
	}

	public static final boolean isLogHTTP() {
		return logHTTP;
	}

	public static final void setLogHTTP(boolean logHTTP) {
		Context.logHTTP = logHTTP;
	}

	public static final boolean isTraceRouter() {
		return traceRouter;
	}

	public static final void setTraceRouter(boolean traceRouter) {
		Context.traceRouter = traceRouter;
	}

	public static final boolean isLogCMD() {
		return logCMD;
	}

	public static final void setLogCMD(boolean logCMD) {
		Context.logCMD = logCMD;
	}

	public static final ArrayList<String> getInstallList() {
		return installList;
	}

	public static final void setInstallList(ArrayList<String> installList) {
		Context.installList = installList;
	}

	public static final boolean isSaveIt() {
		return saveIt;
	}

	public static final void setRouterName(String routerName) {
		Context.routerName = routerName;
	}

	public static char[] getB1pw() {
		return B1pw;
	}

	public static void setB1pw(char[] pw) {
		B1pw = pw;
	}

	public static String getSapRouterDownloadPath() {
		return sapRouterDownloadPath;
	}

	public static void setSapRouterDownloadPath(String sapRouterDownloadPath) {
		Context.sapRouterDownloadPath = sapRouterDownloadPath;
	}

	public static String getCryptoLibDownloadPath() {
		return cryptoLibDownloadPath;
	}

	public static void setCryptoLibDownloadPath(String cryptoLibDownloadPath) {
		Context.cryptoLibDownloadPath = cryptoLibDownloadPath;
	}

	public static boolean isDirectDownload() {

		return isDirectDownload;
	}

	public static boolean isRgButton() {
		return rgButton;
	}

	public static void setSendLog(String level) { 

		// The same parsing as -log; an invalid name becomes OFF after a dialog, and a null level
		// throws before sendLog is set.
		setLog(level);
		// Only "FINEST" also turns on command and HTTP logging; other levels leave both flags as
		// they were.
		if (level.equals("FINEST")) {
			Context.logCMD = true;
			Context.logHTTP = true;

		}

		sendLog = true;

	}

	public static boolean isSendLog() {
		return sendLog;
	}

	public static void deleteLog()
			throws IOException {
		// Deletes whatever path setAppName chose; a missing file is not an error.
		Files.deleteIfExists(Paths.get(getLogfile()));
	}

	public static boolean isTesting() {
		// Decided only by whether the current service URL contains this substring, so changing the
		// URL with -url can switch this result.
		return getServiceURL().contains("i7d");
	}

	public static boolean isCheckIp() {
		return checkIp;
	}

	public static boolean isLogpathtob1logpath() {
		return logPathToB1logPath;
	}

	public static boolean isUACcmd() {
		return UACcmd;
	}

	public static void setInstallListDirect(ArrayList<String[]> lists) {
		installListDirect = lists;
	}

	public static boolean isReadOnlyStartDateTime() {
		return readonlyStartDateTime;
	}

	public static String getLOGPATH() {
		return LOGPATH;
	}

	public static String getTraceLevelRouter() {
		return traceLevelRouter;
	}

	public static String getSMPUrl() {
		return SMPUrl;
	}

	public static void setSMPUrl(String sMPUrl) {
		SMPUrl = sMPUrl;
	}

	public static void setMapServiceNumberHostName(Map<String, String> map) {
		// Replacing one of these maps does not update its inverse, so the caller has to keep name,
		// number and host lookups consistent.
		MAP_SERVICENUMBER_HOSTNAME = map;

	}

	public static void setMapHostNameServiceLong(Map<String, String> map) {
		MAP_HOSTNAME_SERVICELONG = map;
	}

	public static void setMapServiceLongHostName(Map<String, String> map) {
		MAP_SERVICELONG_HOSTNAME = map;
	}

	public static boolean isWmic() {

		// Get Windows MachineGuid via WMIC or Registry
		return Context.WMIC;
	}

	public static boolean isUserPwRequired() {

		return userPwRequired;

	}

} // Context
