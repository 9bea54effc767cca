/*
 * Client for an OData v2 backend, built on Apache Olingo, that books and opens remote services for
 * one system number and fetches the files and certificate that setup needs. The constructor reads
 * the service metadata into the shared static edm, and all entry and feed parsing depends on it,
 * so an instance must be created before any static call. Most operations turn a property map into
 * the key segment of a GET URL (buildOdataSetData, then updateEntry), parse the single returned
 * entry, and copy chosen properties into Context or into Swing table models. execute opens the
 * connection, asks for a CSRF token on GETs, and keeps the first token and session cookie, which
 * writeEntity later sends with its POST and PUT bodies. A separate chain of form posts
 * (generateCertificate) builds a certificate, which importOwnCertificateSIW then posts to the
 * backend.
 */
package com.sap.support.connectivity.b1.odataservices;

import com.sap.support.connectivity.b1.rcso.OpenConnections;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.ContextHTMLMessageType;
import com.sap.support.connectivity.b1.util.Converter;
import com.sap.support.connectivity.b1.util.PWScramble;
import com.sap.support.connectivity.b1.wizard.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.Login;
import com.sap.support.connectivity.b1.wizard.RedGreenButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.security.Principal;
import java.security.cert.Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntityContainer;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.ep.feed.ODataFeed;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataResponse;

@SuppressWarnings("restriction")
/**
 * Implements all SAP Odata Services methods
 */

public class B1OdataServices {

	/**
	 * Logs go to the JVM-wide "global" logger, so level and handler setup elsewhere decides what
	 * appears; many calls below log at FINE or FINEST and are invisible at default levels.
	 */
	final static Logger LOGGER = Logger.getLogger("global");
	@SuppressWarnings("unused")
	private static final char SEP = File.separatorChar;

	/**
	 * Read once when the class loads and again by the constructor, so later Context changes are
	 * not seen until a new instance is built; the port stays a String and is parsed by
	 * getProxyPort each time a proxy is used.
	 */
	private static String PROXY_HOST = Context.getProxyHost();
	private static String PROXY_PORT = Context.getProxyPort();

	/**
	 * Only the constructor reads this field (to load metadata); the request methods call
	 * Context.getServiceURL() directly each time.
	 */
	private static String serviceUrl = Context.getServiceURL();
	/**
	 * Null until the constructor has run; updateEntry, readFeed and readEntry all call
	 * edm.getDefaultEntityContainer(), so calling them earlier throws NullPointerException.
	 */
	private static Edm edm;
	/**
	 * Used by the list reads only; updateEntry and the download helpers hard-code the JSON type.
	 */
	private static String usedFormat = "application/json";
	/**
	 * Keyed by the header name, so it holds at most one list, the Set-Cookie values of the first
	 * response that carried a token; transformPostPutHTTP reads it for POST and PUT requests.
	 */
	private static Map<String, List<String>> cookies = new HashMap<String, List<String>>();

	/**
	 * downloads source behind provide url and writes it into a File
	 * 
	 * @param url
	 * @param fileNamePath
	 * @throws IOException
	 */
	private static final void downloadAndWriteToFile(String url, String fileNamePath) throws IOException {
		// In testing mode the connection gets credentials passed in directly and a fixed proxy
		// address; otherwise the configured proxy and the stored user are used.
		HttpsURLConnection connection;

		if (Context.isTesting()) {
			connection = initializeTestSecureConnection(url, "application/json", "GET", getUserName(), getPassword());
		} else {
			connection = initializeSecureConnection(url, "application/json", "GET");
		}

		InputStream input = null;
		FileOutputStream fos = null;
		try {
			// getInputStream sends the request; an HTTP error status makes it throw IOException,
			// which leaves the method before any file is created.
			input = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The file is opened only after the response started, so a failed request leaves no
			// file, while an existing file of that name is truncated and overwritten.
			fos = new FileOutputStream(fileNamePath);
			while ((len = input.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Failed to close Stream. downloadAndWriteToFile");
			}
		}
	}

	/**
	 * downloads source behind provide url without writing it to a file
	 * 
	 * @param url
	 * @throws IOException
	 */
	private static final void downloadFile(String url) throws IOException {
		// Reads the whole body and discards it, so the only results are the completed request and
		// any IOException it raises.
		HttpsURLConnection connection;

		if (Context.isTesting()) {
			connection = initializeTestSecureConnection(url, "application/json", "GET", getUserName(), getPassword());
		} else {
			connection = initializeSecureConnection(url, "application/json", "GET");
		}

		InputStream input = connection.getInputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// The empty loop body drains the stream chunk by chunk until end of stream.
			while ((len = input.read(buffer)) > 0) {
			}
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Failed to close Stream. downloadFile");
			}
		}
	}

	/**
	 * reads source behind provide url and writes it into a File
	 * 
	 * @throws IOException
	 * @throws ODataException
	 * @throws InterruptedException
	 */
	public static final void downloadAndExtract() throws IOException, ODataException, InterruptedException {
		// Each UrlsSet entry for the current system number gives a file name (Objname) and a URL
		// (UrlDirectDownload); every listed file is downloaded even if no classification branch
		// matches.
		for (ODataEntry entry : getEntriesFromListSetWithFilter("UrlsSet")) {
			String fileName = "";
			// Stays null when the entry has no UrlDirectDownload property, and that null is handed
			// to Context and to the download.
			String url = null;

			for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {

				if (propertyEntry.getKey().equalsIgnoreCase("Objname")) {
					fileName = propertyEntry.getValue().toString();
				}
				if (propertyEntry.getKey().equalsIgnoreCase("UrlDirectDownload")) {
					url = propertyEntry.getValue().toString();
				}
			}
			// The path is built and checked before classification, so Context only ever receives a
			// path that passed the folder check; a rejected name throws and stops all remaining
			// entries.
			String filePath = sapRouterFilePath(fileName);
			// The tests run in order and the first match wins, so a name matching both the first
			// and the third substring is treated by the first branch only.
			if (fileName.toLowerCase().contains("saprouter")) {
				Context.setSapRouterFilePath(filePath);
				Context.setSapRouterURL(url);
			} else if (fileName.toUpperCase().contains("SAPCRYPTO")) {
				Context.setCryptolibFilePath(filePath);
				Context.setCryptoLibURL(url);
			} else if (fileName.toLowerCase().contains("exe")) {
				Context.setSapCarFilePath(filePath);
				Context.setSapCarURL(url);
			}
			downloadAndWriteToFile(url, filePath);
		}
	}

	/**
	 * builds the path of a file in the SAProuter path and makes sure it does
	 * not lead outside of that folder
	 * 
	 * @param fileName
	 * @return the file path
	 * @throws IOException
	 */
	private static final String sapRouterFilePath(String fileName) throws IOException {
		// The base is either a folder (empty, or ending in a separator) or a folder plus a
		// file-name prefix. Example: base "/opt/r/" gives folder /opt/r; base "/opt/r/pre" gives
		// folder /opt/r as well, and the file lands at "/opt/r/prefoo" for name "foo". An empty
		// base means the current directory.
		String base = Context.SAPROUTERPATH;
		File folder = (base.isEmpty() || base.endsWith("/") || base.endsWith("\\"))
				? new File(base.isEmpty() ? "." : base)
				: new File(base).getAbsoluteFile().getParentFile();
		// Canonical paths resolve ".." and links, and Path.startsWith compares whole name
		// elements, so "/opt/rx/a" does not count as inside "/opt/r". A name like "../x" resolves
		// outside the folder and raises IOException.
		Path folderPath = folder.getCanonicalFile().toPath();
		Path target = new File(base + fileName).getCanonicalFile().toPath();
		if (!target.startsWith(folderPath)) {
			throw new IOException("File name '" + fileName + "' is outside of " + folderPath);
		}
		// The returned path is the plain concatenation, not the canonical form used for the check.
		return base + fileName;
	}

	/**
	 * downloads sapcar, sapcrypto and saprouter to the SAProuter path
	 * 
	 * @return true if the files could be download
	 * @throws IOException
	 * @throws ODataException
	 * @throws InterruptedException
	 */
	public static final boolean downloadSMPFilesToInstallPath() throws IOException, ODataException, InterruptedException {
		File folder;
		// mkdir creates only the last path element and its result is not checked; the downloaded
		// files themselves go to the paths that sapRouterFilePath builds from
		// Context.SAPROUTERPATH.
		folder = Context.PROGRAMFILESPATH != null
				? new File(Context.PROGRAMFILESPATH + "saprouter")
						: new File("C:" + SEP + "Program Files" + SEP + "saprouter");

		if (!folder.exists()) {
			folder.mkdir();
		}

		// Unlike downloadAndExtract, classification here uses the Title property, while Objname
		// still gives the stored file name.
		for (ODataEntry entry : getEntriesFromListSetWithFilter("UrlsSet")) {
			String fileName = "";
			String url = "";
			String title = "";
			for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {

				if (propertyEntry.getKey().equalsIgnoreCase("Objname")) {
					fileName = propertyEntry.getValue().toString();
				}
				if (propertyEntry.getKey().equalsIgnoreCase("UrlDirectDownload")) {
					url = propertyEntry.getValue().toString();
				}

				if (propertyEntry.getKey().equalsIgnoreCase("Title")) {
					title = propertyEntry.getValue().toString();
				}
			}
			String filePath = sapRouterFilePath(fileName);
			if (title.toLowerCase().contains("saprouter")) {
				Context.setSapRouterFilePath(filePath);
				Context.setSapRouterURL(url);
			} else if (title.toUpperCase().contains("SAPCRYPTOLIBP")) {
				Context.setCryptolibFilePath(filePath);
				Context.setCryptoLibURL(url);
			} else if (title.toUpperCase().contains("SAPCAR")) {
				Context.setSapCarFilePath(filePath);
				Context.setSapCarURL(url);
			}

			// This check comes after the Context setters, so a rejected entry has already stored
			// its path and possibly empty URL; entries before it are already downloaded. An empty
			// feed returns true.
			if (url.isEmpty() || fileName.isEmpty()) {
				return false;
			}
			downloadAndWriteToFile(url, filePath);
		}

		return true;
	}

	/**
	 * Method to ping the connection between SPP and the SIW
	 * 
	 * @return String with the OK or error
	 * @throws IOException
	 * @throws ODataException
	 */
	public static final String e2eCheck() throws IOException, ODataException {
		// A GET whose key segment carries Sysnr and Routername; the answer is the entry's Result
		// property, or "" when the entry has none.
		LOGGER.log(Level.INFO, "End To End Check.");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Routername", Context.getRouterName());
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "E2ECheckSet", data);
		for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase("Result"))
				return propertyEntry.getValue().toString();
		}
		return "";
	}

	/**
	 * Method to ping the connection between SPP and the SIW
	 * 
	 * @return String with the OK or error
	 * @throws IOException
	 * @throws ODataException
	 */
	public static final String end2EndCheck() throws IOException, ODataException {
		// The method returns as soon as it meets EvResult, so EvOutput is logged only when the
		// property map yields it first.
		LOGGER.log(Level.INFO, "End To End Check.");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("IvSysnr", Context.getSystemNumber());
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "End2EndCheckSet", data);
		for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase("EvResult"))
				return propertyEntry.getValue().toString();
			if (propertyEntry.getKey().equalsIgnoreCase("EvOutput") && !propertyEntry.getValue().toString().isEmpty()) {
				LOGGER.log(Level.SEVERE, propertyEntry.getValue().toString());
			}
		}
		return "";
	}

	/**
	 * <p>
	 * Method to add SAProuter information, password to the system data
	 * 
	 * @return true if rc is 'X'
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final boolean addSAProuterToSystemDataSIW() throws IOException, ODataException {
		// The router password comes from row 0, column 3 of the open-services table, which must
		// hold a char[] or the cast throws ClassCastException.
		LOGGER.log(Level.INFO, "Update system data SAProuter name.");
		DefaultTableModel openServices = Context.getOpenServices();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Routername", Context.getRouterName());
		// URLEncoder turns "a b/c" into "a+b%2Fc", so buildOdataSetData's later space and slash
		// replacement finds nothing left to change in this value.
		data.put("Password", URLEncoder.encode(new String((char[]) openServices.getValueAt(0, 3)), "UTF-8"));

		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "SetSaprouterSet", data);
		// buildOdataSetData has already removed every entry while building the URL, so the map is
		// empty here either way.
		data.clear();
		for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
				LOGGER.log(Level.FINE, "addSAProuterToSystemDataSIW() RC: " + propertyEntry.getValue().toString());
				// The result is true only for an Rc of "X" in either case; a missing Rc gives
				// false.
				return propertyEntry.getValue().toString().equalsIgnoreCase("X");
			}
		}
		return false;

	}

	/**
	 * <p>
	 * Method to write system list
	 * 
	 * @return String rc
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String writeSystemData(String service, String IP, Boolean booked)
			throws IOException, ODataException {
		// When booked is false an empty Ipaddress is sent, which the caller uses to withdraw the
		// address. The Rc text is returned, or "" if absent; writeRCIWBookingList treats "E" as
		// failure.
		LOGGER.log(Level.INFO, "Write system data hostname IP address list.");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Hostname", Context.getHostName(service));
		data.put("Ipaddress", (booked ? IP : ""));
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "SystemDataHostIPSet", data);
		for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc"))
				return propertyEntry.getValue().toString();
		}
		return "";
	}

	private static final List<ODataEntry> getEntriesFromListSetWithFilter(String listSet)
			throws IOException, ODataException {

		// The filter is already percent-encoded ($filter=Sysnr eq '<nr>') and is appended straight
		// to the set name; the system number goes in unencoded, so it must consist of URL-safe
		// characters.
		return readFeed(edm, Context.getServiceURL(), usedFormat, listSet,
				"?$filter=Sysnr%20eq%20%27" + Context.getSystemNumber() + "%27").getEntries();
	}

	private static final List<ODataEntry> getEntriesFromListSet(String listSet) throws IOException, ODataException {

		// An empty filter leaves the URI as just the service URL plus set name.
		return readFeed(edm, Context.getServiceURL(), usedFormat, listSet, "").getEntries();
	}

	private static final Set<Entry<String, Object>> getEntrySetFromEntry(ODataEntry entry) {

		// Returns the live entry set of the entry's property map, not a copy.
		Map<String, Object> properties = entry.getProperties();
		return properties.entrySet();
	}

	/**
	 * <p>
	 * Method to read system list
	 * 
	 * @return map of service name to IP address
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final Map<String, String> readSystemData() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Read system data hostname IP address list.");
		Map<String, String> mapHostnameIP = new HashMap<String, String>();
		// Each entry maps a service name, translated from its Hostname, to its Ipaddress. An entry
		// missing either property puts a null key or value, and a repeated service name keeps the
		// last address.
		for (ODataEntry entry : getEntriesFromListSetWithFilter("SystemDataHostIPListSet")) {
			String key = null;
			String value = null;
			for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
				if (propertyEntry.getKey().equalsIgnoreCase("Hostname")) {
					key = Context.getServiceNameByHostname(propertyEntry.getValue().toString());
				} else if (propertyEntry.getKey().equalsIgnoreCase("Ipaddress")) {
					value = propertyEntry.getValue().toString();
				}
			}
			mapHostnameIP.put(key, value);
		}
		// Context receives the same map that is returned, so getBookingListData's calls refresh
		// Context each time.
		Context.setSystemData(mapHostnameIP);
		return mapHostnameIP;
	}

	/**
	 * The port values start at 0 and Http at "" so that updatePortData and updateHttpData can use
	 * Map.replace, which only changes keys already present. Cell (0,0) must be a Boolean.
	 */
	private static final Map<String, Object> getRCIWBookingDefaultData(DefaultTableModel model) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Service", Context.getServiceMapServiceServicename(model.getValueAt(0, 1).toString()));
		data.put("Booked", ((Boolean) model.getValueAt(0, 0)) ? "X" : "");
		data.put("Port1", new Integer(0));
		data.put("Port2", new Integer(0));
		data.put("Port3", new Integer(0));
		data.put("Port4", new Integer(0));
		data.put("Http", "");

		return data;
	}

	private static final Map<String, Object> updatePortData(Map<String, Object> data, DefaultTableModel model) {

		// The column count decides how many ports the table has: a 5-column table supplies Port1
		// and Port2 only. A non-numeric cell makes new Integer throw NumberFormatException; an
		// empty cell keeps 0.
		if (model.getColumnCount() >= 4 && !model.getValueAt(0, 3).toString().isEmpty()) {
			data.replace("Port1", new Integer(model.getValueAt(0, 3).toString()));
		}
		if (model.getColumnCount() >= 5 && !model.getValueAt(0, 4).toString().isEmpty()) {
			data.replace("Port2", new Integer(model.getValueAt(0, 4).toString()));
		}
		if (model.getColumnCount() >= 6 && !model.getValueAt(0, 5).toString().isEmpty()) {
			data.replace("Port3", new Integer(model.getValueAt(0, 5).toString()));
		}
		if (model.getColumnCount() >= 7 && !model.getValueAt(0, 6).toString().isEmpty()) {
			data.replace("Port4", new Integer(model.getValueAt(0, 6).toString()));
		}
		return data;
	}

	/**
	 * Every service other than the HTTP one and the "gto" one counts as a port service, so unknown
	 * names take the port path.
	 */
	private static final boolean isPortService(String servicename) {
		if (servicename.equalsIgnoreCase(Context.getServiceLongName("B1HTTP"))
				|| servicename.equalsIgnoreCase(Context.getServiceLongName("gto"))) {
			return false;
		}
		return true;
	}

	private static final boolean isHttpService(String servicename) {
		if (servicename.equalsIgnoreCase(Context.getServiceLongName("B1HTTP"))) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	private static final boolean isGoToAssistService(String servicename) {
		if (servicename.equalsIgnoreCase(Context.getServiceLongName("B1GTA"))) {
			return true;
		}
		return false;
	}

	private static final Map<String, Object> updateHttpData(Map<String, Object> data, DefaultTableModel model)
			throws UnsupportedEncodingException {
		// The value in column 2 (the URL for the HTTP service) is URL-encoded before
		// buildOdataSetData quotes it.
		data.replace("Http", URLEncoder.encode(model.getValueAt(0, 2).toString(), "UTF-8"));
		return data;
	}

	/**
	 * <p>
	 * Method to write booking list
	 * 
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final void writeRCIWBookingList() throws ODataException, IOException {
		LOGGER.log(Level.INFO, "Write booking list.");
		// Each table model in Context.getServices() is one service row; the loop sends one
		// ServiceUpdateSet call per service, in list order.
		for (DefaultTableModel model : Context.getServices()) {
			String servicename = model.getValueAt(0, 1).toString();
			Map<String, Object> data = getRCIWBookingDefaultData(model);

			// The HTTP branch applies only when the row is booked; an unbooked HTTP service falls
			// through the port test and is sent with its default values.
			if (isHttpService(servicename) && (Boolean) model.getValueAt(0, 0)) {
				data = updateHttpData(data, model);
			} else if (isPortService(servicename)) {

				// Short-circuit keeps writeSystemData from running for rows whose IP column is
				// empty, so empty addresses are never written.
				if (!model.getValueAt(0, 2).toString().isEmpty() && writeSystemData(servicename,
						(String) model.getValueAt(0, 2), (Boolean) model.getValueAt(0, 0)).equalsIgnoreCase("E")) {
					setContextAndLogger(Level.FINEST,
							"There was a problem to update system data during booking a service.",
							ContextHTMLMessageType.FAILED);
					B1OptionPane.showCancelDialog(null,
							"There was a problem to update system data during booking a service. \n\n\n"
									+ "The application will be closed now. \n"
									+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", 0);
					// Returning here abandons the remaining services and skips the closing
					// messages; services already handled in earlier iterations stay booked.
					return;
				}

				// Unbooked port services keep the default zero ports, which goes with booking them
				// out.
				if ((Boolean) model.getValueAt(0, 0)) {
					data = updatePortData(data, model);
				}
			}

			ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "ServiceUpdateSet", data);
			String rc = findValueByKeyInEntry(entry, "Rc");
			String booked = findValueByKeyInEntry(entry, "Booked");
			// The backend returns a service number, translated back to a display name for the
			// messages.
			String servtext = Context.getServiceNameMapServiceServicename(findValueByKeyInEntry(entry, "Service"));

			// An "E" result is reported as failure whatever the Booked flag says; otherwise the
			// returned Booked flag, not the requested one, chooses the booked or booked-out
			// message.
			if (rc.equals("E")) {
				setContextAndLogger(Level.FINEST,
						"There was a problem to book or book out the service '" + servtext + "'.",
						ContextHTMLMessageType.FAILED);
			} else

			if (booked.equalsIgnoreCase("X")) {
				setContextAndLogger(Level.INFO, Context.BOOKEDTAG + servtext, ContextHTMLMessageType.SUCCESS);
			} else {
				setContextAndLogger(Level.INFO, Context.BOOKEDOUTTAG + servtext, ContextHTMLMessageType.BOLD);
			}
		}

		// These closing messages are added after the loop even when some services failed.
		Context.addMessage(ContextHTMLMessageType.SUCCESS, "");
		Context.addMessage(ContextHTMLMessageType.SUCCESS,
				"<b>Please wait at least 4 minutes before you start SAProuter installation (SIW)!!!");
		Context.addMessage(ContextHTMLMessageType.SUCCESS,
				"<b>This ensure that all data is replicated between the backend systems!!!</b>");
	}

	private static final void setContextAndLogger(Level level, String message, ContextHTMLMessageType type) {
		// The message goes to the Context message list shown to the user and to the log at the
		// given level.
		Context.addMessage(type, message);
		LOGGER.log(level, message);
	}

	/**
	 * Matching ignores case and the first matching property wins; a missing key yields "", while a
	 * present key with a null value throws NullPointerException in getValueByKey.
	 */
	private static final String findValueByKeyInEntry(ODataEntry entry, String key) {
		for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase(key)) {
				return getValueByKey(propertyEntry);
			}
		}
		return "";
	}

	private static final String getValueByKey(Map.Entry<String, Object> propertyEntry) {
		return propertyEntry.getValue().toString();
	}

	/**
	 * <p>
	 * Method to write open connection list
	 * 
	 * @throws ParseException
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final void writeRCSOOpenConList() throws IOException, ODataException, ParseException {
		LOGGER.log(Level.INFO, "Write open connection list.");

		// Each row of the open-services table is one service; the column-0 cell is a JRadioButton
		// when Context.isRgButton() is true and a Boolean otherwise, and the casts below depend on
		// that.
		DefaultTableModel openServices = Context.getOpenServices();

		for (int row = 0; row < openServices.getRowCount(); row++) {
			ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "ServiceOpenSet",
					getWriteOpenConDataMap(openServices, row));
			String rc = findValueByKeyInEntry(entry, "Rc");

			// Only "X" counts as success; any other result, including "", is reported with its
			// text.
			if (!rc.equals("X")) {
				setContextAndLogger(Level.FINEST, "There was a problem to open or close the service '"
						+ openServices.getValueAt(row, 1) + "'. Error:" + rc, ContextHTMLMessageType.FAILED);
			} else if (Context.isRgButton()) {
				if (rc.equalsIgnoreCase("X") && ((JRadioButton) openServices.getValueAt(row, 0)).isSelected()) {
					setContextAndLogger(Level.INFO,
							Context.OPENTAG + openServices.getValueAt(row, 1) + " starting "
									+ getStartdate(openServices, row) + " for a duration of "
									+ getDuration(openServices, row),
							ContextHTMLMessageType.SUCCESS);
				} else {

					setContextAndLogger(Level.INFO, Context.CLOSEDTAG + openServices.getValueAt(row, 1),
							ContextHTMLMessageType.BOLD);

				}
			} else {
				if (rc.equalsIgnoreCase("X") && (Boolean) openServices.getValueAt(row, 0)) {
					setContextAndLogger(Level.INFO,
							Context.OPENTAG + openServices.getValueAt(row, 1) + " starting "
									+ getStartdate(openServices, row) + " for a duration of "
									+ getDuration(openServices, row),
							ContextHTMLMessageType.SUCCESS);
				} else {

					setContextAndLogger(Level.INFO, Context.CLOSEDTAG + openServices.getValueAt(row, 1),
							ContextHTMLMessageType.BOLD);

				}
			}
		}

		Context.addMessage(ContextHTMLMessageType.SUCCESS, "");
		Context.addMessage(ContextHTMLMessageType.SUCCESS,
				"<b>Please wait at least 4 minutes before you change or test the opened connections!!!");
		Context.addMessage(ContextHTMLMessageType.SUCCESS,
				"<b>This ensure that all data is replicated between the backend systems!!!</b>");
	}

	/**
	 * Column 1 holds the display name, mapped to the service number; columns 2 and 3 are user and
	 * service password; column 4 must be a char[]; columns 5 and 6 are start date and duration
	 * Strings.
	 */
	private static final Map<String, Object> getWriteOpenConDataMap(DefaultTableModel openServices, int row)
			throws ParseException, UnsupportedEncodingException {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Service",
				Context.getServiceMapServiceServicename((String) openServices.getValueAt(row, 1)));
		// A selected row sends the period computed from start date and duration; an unselected row
		// sends the same fixed constant for both ends, which is how a connection is closed.
		if (Context.isRgButton()) {
			data.put("Vondatum",
					(((JRadioButton) openServices.getValueAt(row, 0)).isSelected() ? getOpenServiceSetFromDate(
							getStartdate(openServices, row), getDuration(openServices, row)) : "20150101010100"));
			data.put("Bisdatum",
					(((JRadioButton) openServices.getValueAt(row, 0)).isSelected() ? getOpenServiceSetToDate(
							getStartdate(openServices, row), getDuration(openServices, row)) : "20150101010100"));
		} else {
			data.put("Vondatum",
					((Boolean) openServices.getValueAt(row, 0)) ? getOpenServiceSetFromDate(
							getStartdate(openServices, row), getDuration(openServices, row)) : "20150101010100");
			data.put("Bisdatum",
					((Boolean) openServices.getValueAt(row, 0)) ? getOpenServiceSetToDate(
							getStartdate(openServices, row), getDuration(openServices, row)) : "20150101010100");
		}

		// All three credentials are URL-encoded here, so spaces become "+" before
		// buildOdataSetData adds its quotes.
		data.put("Serviceuser", URLEncoder.encode(openServices.getValueAt(row, 2).toString(), "UTF-8"));
		data.put("Servicepw", URLEncoder.encode(openServices.getValueAt(row, 3).toString(), "UTF-8"));
		data.put("Routerpw", URLEncoder.encode(new String((char[]) openServices.getValueAt(row, 4)), "UTF-8"));
		return data;
	}

	private static final String getStartdate(DefaultTableModel openServices, int row) {
		// Column 5 must hold a String; any other type makes the cast throw ClassCastException.
		return (String) openServices.getValueAt(row, 5);
	}

	private static final String getDuration(DefaultTableModel openServices, int row) {
		return (String) openServices.getValueAt(row, 6);
	}

	private static final String getOpenServiceSetFromDate(String startDate, String duration) throws ParseException {
		// The setter must run before the getter because the result is read back from
		// DateDurationConverter afterwards; each call recomputes from the same inputs, so the From
		// and To helpers do not depend on each other.
		DateDurationConverter.setFromDateAndDuration(startDate, duration);
		LOGGER.fine(DateDurationConverter.getfromDateUTC());
		return DateDurationConverter.getfromDateUTC();

	}

	private static final String getOpenServiceSetToDate(String startDate, String duration) throws ParseException {
		DateDurationConverter.setFromDateAndDuration(startDate, duration);
		LOGGER.fine(DateDurationConverter.getToDateUTC());
		return DateDurationConverter.getToDateUTC();

	}

	/**
	 * <p>
	 * Method to read open connection list
	 * 
	 * @throws IOException
	 * @throws ODataException
	 * @throws ParseException
	 */

	public static final void readOpenConList() throws IOException, ODataException, ParseException {
		LOGGER.log(Level.INFO, "Read open connection list.");

		Object[][] data;
		data = getReadOpenConDataObject(Context.getServices());
		// Replaces the open-services model in Context with a freshly built one, so unsaved edits
		// to the old table are dropped.
		Context.setOpenServices(new DefaultTableModel(data, Context.OPENSERVICETABLEHEADER));

	}

	private static final Object[][] getReadOpenConDataObject(List<DefaultTableModel> bookedServices)
			throws IOException, ODataException, ParseException {
		// Two passes: the first counts booked services to size the array, the second fills one
		// placeholder per booked service with its name in column 1. Example: services A (booked),
		// B (not), C (booked) give two rows, A then C.
		int i = 0;
		// Counts the services which booked (checkbox selected):
		for (DefaultTableModel bookedService : bookedServices) {
			if (((Boolean) bookedService.getValueAt(0, 0))) {
				i++;
			}
		}
		Object[][] data = new Object[i][7];

		// Saves the data of the booked services in the data-object
		i = 0;
		for (DefaultTableModel bookedService : bookedServices) {
			if (((Boolean) bookedService.getValueAt(0, 0))) {
				data[i] = getEmptyReadOpenDataObject();
				data[i][1] = bookedService.getValueAt(0, 1);
				i++;
			}
		}

		// Fills the empty fields of the data-object with data from the open
		// connection list
		List<ODataEntry> openServiceList = getEntriesFromListSetWithFilter("ServiceOpenListSet");

		for (int j = 0; j < data.length; j++) {
			// The router password and the number-to-name map are updated for every entry visited
			// before a match, on each outer pass, so the stored password ends as the last entry
			// visited; with no booked services neither is called.
			for (int row = 0; row < openServiceList.size(); row++) {
				ODataEntry entry = openServiceList.get(row);
				String openname = findValueByKeyInEntry(entry, "Servicename");
				String service = findValueByKeyInEntry(entry, "Service");
				OpenConnections.setSapRouterPW(findValueByKeyInEntry(entry, "Routerpw"));

				// Service number and name are added to the service name map
				Context.putMapServiceServicename(service, openname);

				String bookedname = (String) data[j][1];

				if (openname.equals(bookedname)) {
					// The property names differ in case from the ones written (Vondatum,
					// Bisdatum); lookup ignores case, so they match.
					DateDurationConverter.setFromDateToDate(findValueByKeyInEntry(entry, "VonDatum"),
							findValueByKeyInEntry(entry, "BisDatum"));

					// An expired period is shown as a closed row with today's date and zero
					// duration; a live one shows the start date and duration derived from the
					// stored period.
					if (DateDurationConverter.isOutOfDate()) {
						if (Context.isRgButton()) {
							data[j] = new Object[] { new RedGreenButton(false),
									findValueByKeyInEntry(entry, "Servicename"),
									findValueByKeyInEntry(entry, "Serviceuser"),
									findValueByKeyInEntry(entry, "Servicepw"), findValueByKeyInEntry(entry, "Routerpw"),
									getToday(), "Days: 0 Hours: 0 Minutes: 0" };
						} else {
							JCheckBox cb = new JCheckBox();
							cb.setSelected(false);
							data[j] = new Object[] { false, findValueByKeyInEntry(entry, "Servicename"),
									findValueByKeyInEntry(entry, "Serviceuser"),
									findValueByKeyInEntry(entry, "Servicepw"), findValueByKeyInEntry(entry, "Routerpw"),
									getToday(), "Days: 0 Hours: 0 Minutes: 0" };
						}
					} else {
						if (Context.isRgButton()) {
							data[j] = new Object[] { new RedGreenButton(true),
									findValueByKeyInEntry(entry, "Servicename"),
									findValueByKeyInEntry(entry, "Serviceuser"),
									findValueByKeyInEntry(entry, "Servicepw"), findValueByKeyInEntry(entry, "Routerpw"),
									DateDurationConverter.getStartDate(), DateDurationConverter.getDuration() };
						} else {
							JCheckBox cb = new JCheckBox();
							cb.setSelected(true);
							data[j] = new Object[] { true, findValueByKeyInEntry(entry, "Servicename"),
									findValueByKeyInEntry(entry, "Serviceuser"),
									findValueByKeyInEntry(entry, "Servicepw"), findValueByKeyInEntry(entry, "Routerpw"),
									DateDurationConverter.getStartDate(), DateDurationConverter.getDuration() };
						}
					}
					// The first feed entry whose Servicename equals the booked name wins; later
					// duplicates are ignored.
					break;
				}
			}
		}
		return data;
	}

	private static final Object[] getEmptyReadOpenDataObject() {
		if (Context.isRgButton()) {
			// The placeholder has the same seven-cell layout as the filled rows, so the table
			// model gets rows of equal width.
			return new Object[] { new RedGreenButton(false), "", "", "", "", getToday(),
					"Days: 0 Hours: 0 Minutes: 0" };
		} else {
			return new Object[] { new Boolean(false), "", "", "", "", getToday(), "Days: 0 Hours: 0 Minutes: 0" };
		}
	}

	private static final String getToday() {
		// A new formatter per call, in local time, using the pattern dd-MM-yyyy HH:mm:ss.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(Calendar.getInstance().getTime());
	}

	/**
	 * <p>
	 * Method to read booking list
	 * 
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final void readBookingList() throws IOException, ODataException {
		Map<String, String> mapServiceServicename = new HashMap<String, String>();
		LOGGER.log(Level.INFO, "Read booking list.");
		List<DefaultTableModel> services = new ArrayList<DefaultTableModel>();

		// Each entry yields one single-row table: header and data are built from the same filtered
		// property map so their column counts match.
		for (ODataEntry entry : getBookingListEntries("ServicesListSet")) {
			// Map with Service number as key and as value the name of the
			// service. The Service number is the technically value to determine
			// the services. The alphanumeric value is a client short name only.
			Context.putMapServiceServicename(findValueByKeyInEntry(entry, "Service"),
					findValueByKeyInEntry(entry, "Servtext"));

			Map<String, Object> mapFromSet = new HashMap<String, Object>();
			for (Map.Entry<String, Object> property : getEntryProperties(entry)) {
				String key = property.getKey();
				// The service number is left out of the row because the display text identifies
				// the service in the table, and the number is kept in the Context map just above.
				if (!(key.equals("Service"))) {
					mapFromSet.put(property.getKey(), property.getValue());
				}
			}
			services.add(new DefaultTableModel(new Object[][] { getBookingListData(mapFromSet) },
					getBookingListHeader(mapFromSet)));
		}

		// A non-empty system number stores the tables as this system's services; otherwise they
		// are kept as the list of supported services.
		if (!Context.getSystemNumber().isEmpty() && Context.getSystemNumber() != null) {
			Context.setServices(services);
		} else {
			Context.setSupportedService(services);
		}
	}

	private static final Set<Map.Entry<String, Object>> getEntryProperties(ODataEntry entry) {
		// A property whose text form is empty is dropped together with Sysnr, so an empty Port3 or
		// Portname3 becomes an absent key and the header and data builders leave that column out.
		Set<Map.Entry<String, Object>> properties = new HashSet<>();
		for (Map.Entry<String, Object> propertyEntry : getEntrySetFromEntry(entry)) {
			if (!((propertyEntry.getValue().toString()).equals("")) && !((propertyEntry.getKey().toString()).equals("Sysnr"))) {
				properties.add(propertyEntry);
			}
		}
		return properties;
	}

	private static final Object[] getBookingListHeader(Map<String, Object> mapFromSet) {

		// Column 0 is blank for the checkbox, column 1 the service name, column 2 either the IP
		// address or, when Http is present, the value of URL (null if URL is missing).
		List<Object> header = new ArrayList<Object>();

		header.add("");

		header.add("Service");
		// set fix place index 2 for IP Address
		header.add("IP Address");
		if (mapFromSet.get("Http") != null) {
			header.set(2, mapFromSet.get("URL"));
		}
		// Portname keys must be contiguous from 1: with Portname1 absent, add(4, ...) on a
		// three-element list throws IndexOutOfBoundsException.
		if (mapFromSet.get("Portname1") != null) {
			header.add(3, mapFromSet.get("Portname1"));
		}
		if (mapFromSet.get("Portname2") != null) {
			header.add(4, mapFromSet.get("Portname2"));
		}
		if (mapFromSet.get("Portname3") != null) {
			header.add(5, mapFromSet.get("Portname3"));
		}
		if (mapFromSet.get("Portname4") != null) {
			header.add(6, mapFromSet.get("Portname4"));
		}

		return header.toArray();
	}

	@SuppressWarnings({ "unchecked" })
	private static final Object[] getBookingListData(Map<String, Object> mapFromSet)
			throws IOException, ODataException {

		List<Object> data = new ArrayList<Object>();

		// Booked becomes true only for the string "X"; absent or any other text gives false, and a
		// non-String value throws ClassCastException.
		data.add(mapFromSet.get("Booked") != null && ((String) mapFromSet.get("Booked")).equals("X") ? true : false);
		// Servtext is required; a missing value throws NullPointerException here.
		String servicename = mapFromSet.get("Servtext").toString();
		data.add(servicename);
		// readSystemData runs once per service, so each row costs another request and rewrites the
		// Context system data.
		Map<String, String> systemData = readSystemData();
		// The address stored for the service takes precedence; failing that, the HTTP URL or an
		// empty cell fills column 2, keeping the row aligned with the header.
		if (systemData.containsKey(servicename)) {
			data.add(systemData.get(servicename));
		} else {
			if (mapFromSet.get("Http") != null) {
				data.add(mapFromSet.get("Http"));
			} else {
				data.add("");
			}
		}
		// Ports are appended only when present, so the row length matches the header only when
		// each PortN arrives together with PortnameN.
		if (mapFromSet.get("Port1") != null) {
			data.add(mapFromSet.get("Port1"));
		}
		if (mapFromSet.get("Port2") != null) {
			data.add(mapFromSet.get("Port2"));
		}
		if (mapFromSet.get("Port3") != null) {
			data.add(mapFromSet.get("Port3"));
		}
		if (mapFromSet.get("Port4") != null) {
			data.add(mapFromSet.get("Port4"));
		}
		LOGGER.finest(data.toString());
		return data.toArray();

	}

	private static final List<ODataEntry> getBookingListEntries(String listSet) throws IOException, ODataException {
		// With a system number the read is filtered to it; without one the whole list is fetched.
		return (!Context.getSystemNumber().isEmpty() && Context.getSystemNumber() != null)
				? getEntriesFromListSetWithFilter(listSet)
						: getEntriesFromListSet(listSet);
	}

	/**
	 * <p>
	 * Method to check the IP address and namespace
	 * 
	 * @return String rc
	 * @throws IOException
	 * @throws ODataException
	 */
	public static final String checkIPAddressSIW() throws IOException, ODataException {

		// Sends the external IP address with router name and system number; the last Rc property
		// seen is returned, or "" when there is none.
		LOGGER.log(Level.INFO, "Check IP address and namespace.");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Routername", Context.getRouterName());
		data.put("Extip", Context.getIPAddressSIW());

		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "CheckEXTIPSet", data);

		Map<String, Object> properties = entry.getProperties();

		Set<Entry<String, Object>> entrySet = properties.entrySet();
		String rc = "";
		for (Map.Entry<String, Object> propertyEntry : entrySet) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {

				rc = propertyEntry.getValue().toString();
			}
		}
		return rc;
	}

	/**
	 * Method to read SAProuter version data from GTO return is true if same
	 * version the D-User is running
	 * 
	 * @return boolean version
	 * @throws IOException
	 * @throws ODataException
	 */
	public static final boolean checkB1Version() throws IOException, ODataException {

		// Sends the application name and version; the reply's CurrentVersion decides the result.
		LOGGER.log(Level.INFO, "Read version information");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Name", Context.getAppname());
		data.put("Version", Context.getVersion());

		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "B1VersionSet", data);

		Map<String, Object> properties = entry.getProperties();

		Set<Entry<String, Object>> entrySet = properties.entrySet();
		String rc = "";

		for (Map.Entry<String, Object> propertyEntry : entrySet) {
			if (propertyEntry.getKey().equalsIgnoreCase("CurrentVersion")) {
				// The values 1 to 5 signal a missing authorization
				String cv = propertyEntry.getValue().toString().trim();
				LOGGER.log(Level.FINEST, "CurrentVersion:" + cv);
				// Values are compared after trim, so " 3" is also caught.
				if (cv.equals("1") || cv.equals("2") || cv.equals("3") || cv.equals("4") || cv.equals("5")) {
					B1OptionPane.showCancelDialog(null,
							"S-User has not the right authority to access system with number:" + "\n\n"
									+ Context.getSystemNumber(),
							"Error (" + cv + ")", 0);
					// Returning here skips storing CurrentVersion and any Sendlog that the map
					// yields afterwards.
					return true;
				} else {
					Context.setCurrentVersion(cv);
				}
			}

			if (propertyEntry.getKey().equalsIgnoreCase("Sendlog")
					&& !propertyEntry.getValue().toString().equals("")) {
				Context.setSendLog(propertyEntry.getValue().toString());
			}
		}

		// If the reply has no CurrentVersion, the comparison uses whatever Context already held.
		return Context.getCurrentVersion().equalsIgnoreCase(Context.getVersion());
	}

	/**
	 * <p>
	 * Method to check SAProuter CDC data from the SIW
	 * 
	 * @return boolean rc
	 * @throws IOException
	 * @throws ODataException
	 */
	public static final boolean checkCryptolibSIW() throws IOException, ODataException {

		// Besides the Rc check, this stores the two download paths that downloadSAProuterSIW later
		// fetches when direct download is off.
		LOGGER.log(Level.INFO, "Check Cryptolibrary");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());

		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "CheckCryptolibSet", data);

		Map<String, Object> properties = entry.getProperties();

		Set<Entry<String, Object>> entrySet = properties.entrySet();
		String rc = "";

		for (Map.Entry<String, Object> propertyEntry : entrySet) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
				rc = propertyEntry.getValue().toString();
			}
			if (propertyEntry.getKey().equalsIgnoreCase("Cryptolib")) {
				Context.setCryptoLibDownloadPath(propertyEntry.getValue().toString().toString());
			}
			if (propertyEntry.getKey().equalsIgnoreCase("Saprouter")) {
				Context.setSapRouterDownloadPath(propertyEntry.getValue().toString().toString());
			}
		}

		// True only when Rc equals "X" in either case.
		return rc.equalsIgnoreCase("X");
	}

	/**
	 * <p>
	 * Method to get certificate request information SSO certificate data from
	 * the SIW
	 * 
	 * @return true, when certificate request, distinguished name and PSE file
	 *         name are set
	 * @throws IOException
	 * @throws ODataException
	 */
	public static final boolean getPSECertificateRequestSIW() throws IOException, ODataException {

		// The three values are stored in Context and consumed later by generateCertificate and the
		// certificate import map.
		LOGGER.log(Level.INFO, "Receive certificate request.");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());

		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "CertificateRequestSet", data);

		Map<String, Object> properties = entry.getProperties();

		Set<Entry<String, Object>> entrySet = properties.entrySet();
		String rc = "";

		// A property missing from the reply leaves the value already in Context unchanged, so a
		// stale value can satisfy the final check.
		for (Map.Entry<String, Object> propertyEntry : entrySet) {
			if (propertyEntry.getKey().equalsIgnoreCase("Certificaterequest")) {
				Context.setCertificateRequest(propertyEntry.getValue().toString());
			} else if (propertyEntry.getKey().equalsIgnoreCase("Distinguishedname")) {
				Context.setDistinguishedName(propertyEntry.getValue().toString());
			} else if (propertyEntry.getKey().equalsIgnoreCase("Psefile")) {
				Context.setPseFileName(propertyEntry.getValue().toString());
			}

		}

		if (Context.isLogHTTP()) {
			LOGGER.log(Level.FINEST, Context.getCertificateRequest());
			LOGGER.log(Level.FINEST, Context.getDistinguishedName());
			LOGGER.log(Level.FINEST, Context.getPseFileName());
		}
		return !(Context.getCertificateRequest().isEmpty() || Context.getDistinguishedName().isEmpty()
				|| Context.getPseFileName().isEmpty());
	}

	private static final String toHexString(byte[] array) {
		// Uses uppercase hex digits: bytes 0x0A and 0xFF give "0AFF".
		return DatatypeConverter.printHexBinary(array);
	}

	private static final byte[] toByteArray(String s) {
		// Accepts either case; an odd-length or non-hex input throws IllegalArgumentException.
		return DatatypeConverter.parseHexBinary(s);
	}

	private static final Map<String, Object> getCertificateImportMap() throws IOException {
		// An anonymous HashMap with an instance initializer; building it runs generateCertificate,
		// so creating the map performs the whole chain of HTTP calls, and their IOException leaves
		// through the creation expression.
		return new HashMap<String, Object>() {
			{
				String certificate = generateCertificate(Context.getCertificateRequest(),
						Context.getDistinguishedName());

				put("Sysnr", Context.getSystemNumber());
				LOGGER.log(Level.FINEST, Context.getSystemNumber());

				put("Certificate", certificate);
				LOGGER.log(Level.FINEST, certificate);

				put("UserDomain", URLEncoder.encode(Context.getDomainusername(), "UTF-8"));
				LOGGER.log(Level.FINEST, URLEncoder.encode(Context.getDomainusername(), "UTF-8"));

				put("Psefile", URLEncoder.encode(Context.getPseFileName(), "UTF-8"));
				LOGGER.log(Level.FINEST, URLEncoder.encode(Context.getPseFileName(), "UTF-8"));
			}
		};
	}

	/**
	 * <p>
	 * Method to import certificate to SIW
	 * 
	 * @throws URISyntaxException
	 * @throws FileNotFoundException
	 * @throws ODataException
	 */
	public static final void importOwnCertificateSIW() throws IOException, ODataException, FileNotFoundException,
			URISyntaxException {

		LOGGER.log(Level.INFO, "Import Certifice.");

		// writeEntity returns null for any status other than CREATED and the entry is not checked,
		// so a rejected import is only logged.
		ODataEntry entry = createEntry(edm, Context.getServiceURL(), "application/json", "CertSet",
				getCertificateImportMap());
	}

	private static final Map<String, Object> getSapRouterSetMap() throws IOException {
		// Psefile is URL-encoded here; Sysnr is passed as is.
		return new HashMap<String, Object>() {
			{
				put("Sysnr", Context.getSystemNumber());
				put("Psefile", URLEncoder.encode(Context.getPseFileName(), "UTF-8"));
			}
		};
	}

	/**
	 * <p>
	 * Method to download SAProuter SCAR file from the SIW
	 * 
	 * @throws IOException
	 * @throws ODataException
	 * @throws InterruptedException
	 */
	public static final void downloadSAProuterSIW() throws IOException, ODataException, FileNotFoundException,
			InterruptedException {

		// Without direct download, the two stored download paths are fetched and drained first,
		// then DownloadZipSet is requested; with it, only DownloadZipCarSet. Both store the Zip
		// property in Context.
		if (!Context.isDirectDownload()) {

			downloadFile(Context.getCryptoLibDownloadPath());
			downloadFile(Context.getSapRouterDownloadPath());

			LOGGER.log(Level.INFO, "Download SAProuter.");

			ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "DownloadZipSet", getSapRouterSetMap());

			Map<String, Object> properties = entry.getProperties();

			Set<Entry<String, Object>> entrySet = properties.entrySet();

			for (Map.Entry<String, Object> propertyEntry : entrySet) {
				if (propertyEntry.getKey().equalsIgnoreCase("Zip")) {
					Context.setSAProuterZipString(propertyEntry.getValue().toString());
				}
			}
		} else {

			LOGGER.log(Level.INFO, "Download SAProuter Configuration files.");

			ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "DownloadZipCarSet", getSapRouterSetMap());

			Map<String, Object> properties = entry.getProperties();

			Set<Entry<String, Object>> entrySet = properties.entrySet();

			for (Map.Entry<String, Object> propertyEntry : entrySet) {
				if (propertyEntry.getKey().equalsIgnoreCase("Zip")) {
					Context.setSAProuterZipString(propertyEntry.getValue().toString());
				}
			}

		}

	}

	private static final BufferedInputStream createCertificateStream() throws FileNotFoundException {

		// An empty path falls back to a certificate bundled on the classpath; if that resource is
		// missing, getResourceAsStream gives null and the first read of the wrapper throws
		// IOException.
		String path = Context.getCERTIFICATEPATH();

		if (path.isEmpty()) {
			return new BufferedInputStream(
					B1OdataServices.class.getResourceAsStream("/" + "resources" + "/" + "sap.cer"));

		} else {
			return new BufferedInputStream(new FileInputStream(path));
		}
	}

	private static final FileInputStream createKeystoreStream() throws FileNotFoundException {
		// Both branches open the file named by getKeystorename; the KEYSTOREPATH test only picks
		// between the File and String constructors.
		String name = Context.getKeystorename();

		if (Context.getKEYSTOREPATH().isEmpty()) {
			return new FileInputStream(new File(name));
		}

		return new FileInputStream(name);
	}

	private static final boolean hasService(Object[][] data, String servicename) {
		// Linear scan of column 1; null cells are skipped and the first exact, case-sensitive
		// match returns true.
		for (int j = 0; j < data.length; j++) {
			if (data[j][1] != null) {
				if ((data[j][1].toString()).equals(servicename)) {
					return true;
				}
			}
		}
		return false;
	}

	private static final String uriWithoutPassword(String uri) {
		// Masks secrets before the URI is logged. Each found value is swapped everywhere it occurs
		// via String.replace. The Servicepw mask needs ",Vondatum" to follow and the Routerpw mask
		// needs "')" to follow, so both depend on the key order buildOdataSetData produces from
		// the HashMap.
		if (!getStringBetween(uri, "Password='", "'").isEmpty()) {
			getStringBetween(uri, "Password='", "'");
			uri = uri.replace(getStringBetween(uri, "Password='", "'"), "'xxxxxxxx");
		}
		if (!getStringBetween(uri, "Servicepw='", "',Vondatum").isEmpty()) {

			uri = uri.replace(getStringBetween(uri, "Servicepw=", ",Vondatum"), "'xxxxxxxx'");
		}
		if (!getStringBetween(uri, "Routerpw='", "')").isEmpty()) {

			uri = uri.replace(getStringBetween(uri, "Routerpw=", "')"), "'xxxxxxxx'");
		}
		return uri;
	}

	private static final ODataEntry updateEntry(Edm edm, String serviceUrl, String odataSet,
			Map<String, Object> data) throws IOException, ODataException {
		// Despite its name this variant sends a GET: every property becomes part of the key
		// segment, for example set X with {Sysnr:"001"} gives serviceUrl/X(Sysnr='001').
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		InputStream content = null;
		// buildOdataSetData empties the caller's map while building the segment.
		String absoluteUri = createUri(serviceUrl, odataSet) + buildOdataSetData(data);

		if (Context.isLogHTTP()) {
			LOGGER.log(Level.FINE, "updateEntry: " + uriWithoutPassword(absoluteUri));
		}

		try {
			content = execute(absoluteUri, "application/json", "GET");
			// The reply is parsed as one entry of the named set, so the set must exist in the
			// metadata read by the constructor.
			return EntityProvider.readEntry("application/json", entityContainer.getEntitySet(odataSet), content,
					EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. updateEntry");
			}
		}
	}

	private static final String buildOdataSetData(Map<String, Object> data) {
		// Example: {Sysnr:"00 1", Port1:0} becomes (Sysnr='00%201',Port1=0) in HashMap order.
		// Integers go in bare, Strings quoted with only spaces and slashes percent-encoded; any
		// other value type leaves "Key=" with nothing after it. An empty map gives "()".
		StringBuilder sb = new StringBuilder();
		sb.append("(");

		Iterator<Entry<String, Object>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> pair = it.next();
			sb.append(pair.getKey());
			sb.append("=");
			if (pair.getValue() instanceof Integer) {
				sb.append(pair.getValue());
			} else if (pair.getValue() instanceof String) {
				String value = (String) pair.getValue();
				sb.append("'");

				// encode space and slash
				value = value.replaceAll(" ", "%20");
				value = value.replaceAll("/", "%2F");

				sb.append(value);
				sb.append("'");
			}

			StringBuilder logsb = new StringBuilder();
			if (pair.getKey().toString() != null) {
				logsb.append(pair.getKey().toString());
			}
			logsb.append(" = ");
			if (pair.getValue().toString() != null) {
				logsb.append(pair.getValue().toString());
			}

			it.remove(); // empties the data map while iterating
			// The comma is decided after removal, so it separates pairs and never trails the last
			// one.
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	private static final String prettyPrint(ODataFeed feed) {
		return PrintHelper.prettyPrint(feed);
	}

	private static final String prettyPrint(ODataEntry entry) {
		return PrintHelper.prettyPrint(entry);
	}

	private static final void print(String content) {
		PrintHelper.print(content);
	}

	/**
	 * Initializes the proxy and service settings and reads the service
	 * metadata
	 * 
	 * @throws RuntimeException
	 */

	public B1OdataServices() throws IOException, ODataException, RuntimeException {
		// All fields are static, so constructing an instance refreshes the proxy settings, service
		// URL and metadata for every caller at once.
		LOGGER.log(Level.INFO, "S-User:" + Context.getSUser());
		LOGGER.log(Level.INFO, "SysNr:" + Context.getSystemNumber());

		B1OdataServices.PROXY_HOST = Context.getProxyHost();
		LOGGER.log(Level.INFO, "PROXY_HOST: " + B1OdataServices.PROXY_HOST);

		B1OdataServices.PROXY_PORT = Context.getProxyPort();
		LOGGER.log(Level.INFO, "PROXY_PORT: " + B1OdataServices.PROXY_PORT);

		B1OdataServices.serviceUrl = Context.getServiceURL();
		LOGGER.log(Level.INFO, "serviceUrl: " + B1OdataServices.serviceUrl);
		// If the metadata read fails, the exception leaves the constructor and edm keeps its
		// earlier value.
		B1OdataServices.edm = readEdm(B1OdataServices.serviceUrl);
	}

	private static final Edm readEdm(String serviceUrl) throws IOException, ODataException {
		InputStream content = null;
		try {
			// This request also goes through execute, so when no token is stored yet it is the one
			// that captures the CSRF token and cookie.
			content = execute(serviceUrl + "/" + "$metadata", "application/xml", "GET");
			// The false argument tells Olingo not to validate the metadata document.
			return EntityProvider.readMetadata(content, false);
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readFeed");
			}
		}
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName)
			throws IOException, ODataException {
		// Two nulls select the expand/select overload, so no filter and no query string are added.
		return readFeed(edm, serviceUri, contentType, entitySetName, null, null);
	}

	@SuppressWarnings("unused")
	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName,
			String filter) throws IOException, ODataException {
		// Forwards to the seven-argument form with no expand or select.
		return readFeed(edm, serviceUri, contentType, entitySetName, null, null, filter);
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName,
			String expand, String select, String filter) throws IOException, ODataException {
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		InputStream content = null;
		// The filter is glued onto the set name before the URI is built, giving
		// service/Set?$filter=...; the metadata lookup below still uses the bare set name.
		String absoluteUri = createUri(serviceUri, entitySetName + filter, null, expand, select);

		if (Context.isLogHTTP()) {
			LOGGER.log(Level.FINE, "readFeed : " + uriWithoutPassword(absoluteUri));
		}

		try {
			content = execute(absoluteUri, contentType, "GET");
			return EntityProvider.readFeed(contentType, entityContainer.getEntitySet(entitySetName), content,
					EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readFeed");
			}
		}
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName,
			String expand, String select) throws IOException, ODataException {
		InputStream content = null;
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		// Same as the filtered variant but without the filter and without logging the URI.
		String absoluteUri = createUri(serviceUri, entitySetName, null, expand, select);
		try {
			content = execute(absoluteUri, contentType, "GET");
			return EntityProvider.readFeed(contentType, entityContainer.getEntitySet(entitySetName), content,
					EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readFeed");
			}
		}
	}

	@SuppressWarnings("unused")
	private static final ODataEntry readEntry(Edm edm, String serviceUri, String contentType, String entitySetName,
			String keyValue) throws IOException, ODataException {
		// Reads one entry by key, without expansion or selection.
		return readEntry(edm, serviceUri, contentType, entitySetName, keyValue, null);
	}

	@SuppressWarnings("unused")
	private static final ODataEntry readEntry(Edm edm, String serviceUri, String contentType, String entitySetName,
			String keyValue, String expandRelationName) throws IOException, ODataException {
		// Forwards with a null selection, so no $select is added.
		return readEntry(edm, serviceUri, contentType, entitySetName, keyValue, expandRelationName, null);
	}

	private static final ODataEntry readEntry(Edm edm, String serviceUri, String contentType, String entitySetName,
			String keyValue, String expandRelationName, String selection)
					throws IOException, ODataException {
		InputStream content = null;
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		// A non-null keyValue goes in parentheses after the set name; expansion and selection
		// become query parameters.
		String absoluteUri = createUri(serviceUri, entitySetName, keyValue, expandRelationName, selection);

		try {
			content = execute(absoluteUri, contentType, "GET");
			return EntityProvider.readEntry(contentType, entityContainer.getEntitySet(entitySetName), content,
					EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readEntry");
			}
		}
	}

	private static final HttpStatusCodes checkStatus(URLConnection connection) throws IOException, RuntimeException {

		// getServerCertificates and getPeerPrincipal need an established connection, which is why
		// execute calls connect before this method.
		if (connection.getURL().toString().contains("https:")) {

			Certificate[] sc = ((HttpsURLConnection) connection).getServerCertificates();

			if (sc == null) {
				LOGGER.log(Level.FINEST, "Server Certificate is missing");
			}

			Principal pp = ((HttpsURLConnection) connection).getPeerPrincipal();
			if (pp == null) {
				LOGGER.log(Level.FINEST, "Peer Principal is missing");
			} else {
				LOGGER.log(Level.FINEST, "Peer Principal: " + pp.toString());
			}

		}

		HttpStatusCodes httpStatusCode = HttpStatusCodes
				.fromStatusCode(((HttpURLConnection) connection).getResponseCode());

		LOGGER.log(Level.INFO, "httpStatusCode.getStatusCode: " + httpStatusCode.getStatusCode());
		LOGGER.log(Level.INFO, "connection.getResponseMessage(): " + ((HttpURLConnection) connection).getResponseMessage());
		// For 4xx and 5xx the error body is logged but nothing is thrown; the caller's following
		// getInputStream then throws IOException for that status.
		if (400 <= httpStatusCode.getStatusCode() && httpStatusCode.getStatusCode() <= 599) {
			InputStream errorStream = ((HttpURLConnection) connection).getErrorStream();
			try {
				String error = B1OdataServices.convertStreamToString(errorStream);
				LOGGER.log(Level.INFO, "Server Error Information: " + "\n" + error);

			} finally {
				try {
					if (errorStream != null) {
						errorStream.close();
					}
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. checkStatus()");
				}
			}

		}

		return httpStatusCode;
	}

	private static final String createUri(String serviceUri, String entitySetName, String id, String expand,
			String select) {

		UriBuilder uriBuilder;
		// A null id picks the builder without a key segment, because UriBuilder.id rejects null.
		if (id == null) {
			uriBuilder = UriBuilder.serviceUri(serviceUri, entitySetName);
		} else {
			uriBuilder = UriBuilder.serviceUri(serviceUri, entitySetName, id);
		}

		return uriBuilder.addQuery("$expand", expand).addQuery("$select", select).build();
	}

	private static InputStream execute(String relativeUri, String contentType, String httpMethod)
			throws IOException, RuntimeException, SocketTimeoutException {
		URLConnection connection = relativeUri.contains("https://")
				? initializeSecureConnectionCSRFToken(relativeUri, contentType, httpMethod)
						: initializeConnectionCSRFToken(relativeUri, contentType, httpMethod);
		connection.connect();
		checkStatus(connection);
		// The body is buffered in full by logRawContent, so closing the network stream here still
		// leaves the caller a readable in-memory copy.
		try (InputStream content = connection.getInputStream()) {
			// Token capture runs only after the body stream opened, so failed responses never set
			// the token.
			readTokenAndCookie(connection);
			return PrintHelper.logRawContent(httpMethod + " request on uri '" + relativeUri + "' with content:" + "\n  ",
					content, "\n");
		} catch (IOException e) {
			LOGGER.log(Level.FINE, "Reading the response failed. execute()");
			throw e;
		}
	}

	// Stores the CSRF token and the session cookies of the first response
	private static void readTokenAndCookie(URLConnection connection) {
		// Only the first response after the token is cleared is captured; later responses never
		// replace the token or cookies.
		if (Context.getXsrfTokenValue().isEmpty()) {
			Context.setXsrfTokenValue(connection.getHeaderField("x-csrf-token"));
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			cookies.clear();
			for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
				String key = entry.getKey();
				// The header map includes a null key for the status line, hence the null check
				// before comparing names.
				if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
					List<String> val = entry.getValue();
					cookies.put(key, val);
				}
			}
		}
	}

	/**
	 *
	 * <p>
	 * Helper class to create URI
	 * 
	 */
	private final static class UriBuilder {

		private final StringBuilder uri; // not empty
		private final StringBuilder query; // empty when initial

		private UriBuilder(final String serviceUri, final String entitySetName) {
			// The base is service URI, a slash, then the set name; the query stays separate until
			// build joins them.
			this.uri = new StringBuilder(serviceUri).append("/").append(entitySetName);
			this.query = new StringBuilder();
		}

		public final static UriBuilder serviceUri(final String serviceUri, final String entitySetName,
				final String id) {
			// Appends the key in parentheses right after construction, before any query is added.
			UriBuilder b = new UriBuilder(serviceUri, entitySetName);
			return b.id(id);
		}

		public final static UriBuilder serviceUri(final String serviceUri, final String entitySetName) {
			return new UriBuilder(serviceUri, entitySetName);
		}

		private final UriBuilder id(String id) {
			if (id == null) {
				// Callers avoid this by choosing the two-argument serviceUri when the id is null.
				throw new IllegalArgumentException("Null is not an allowed id");
			}
			this.uri.append("(").append(id).append(")");
			return this;
		}

		public final UriBuilder addQuery(final String queryParameter, final String value) {
			if (value != null) {
				// The first parameter starts with "/?" and later ones with "&": adding $expand=a
				// and $select=b gives .../Set/?$expand=a&$select=b. A null value adds nothing, so
				// callers can chain unconditionally.
				query.append(query.length() == 0 ? "/?" : "&");
				query.append(queryParameter).append("=").append(value);
			}
			return this;
		}

		public String build() {
			return uri.toString() + query.toString();
		}
	}

	@SuppressWarnings("unused")
	private static final ODataEntry createEntry(Edm edm, String serviceUri, String contentType, String entitySetName,
			Map<String, Object> data) throws EdmException, EntityProviderException, MalformedURLException, IOException,
			URISyntaxException {

		// POSTs a new entity to the set URL and returns the created entry, or null when the status
		// is not CREATED.
		LOGGER.log(Level.FINE,
				"createEntry(Edm edm, String serviceUri, String contentType, String entitySetName, Map<String, Object> data)");
		String absoluteUri = createUri(serviceUri, entitySetName, null);
		return writeEntity(edm, absoluteUri, entitySetName, data, contentType, "POST");
	}

	private static final ODataEntry createEntryHTTPS(Edm edm, String serviceUri, String contentType,
			String entitySetName, Map<String, Object> data) throws EdmException, EntityProviderException,
			MalformedURLException, IOException, URISyntaxException {

		// Same as createEntry but goes through writeEntityHTTPS, which first requests the service
		// root on its connection.
		LOGGER.log(Level.FINE,
				"createEntry(Edm edm, String serviceUri, String contentType, String entitySetName, Map<String, Object> data)");
		String absoluteUri = createUri(serviceUri, entitySetName, null);
		return writeEntityHTTPS(edm, absoluteUri, entitySetName, data, contentType, "POST");
	}

	@SuppressWarnings("unused")
	private static final ODataEntry updateEntry(Edm edm, String serviceUri, String contentType, String entitySetName,
			String id, Map<String, Object> data) throws EdmException, EntityProviderException, MalformedURLException,
			IOException, URISyntaxException {

		// PUTs the entity to its keyed URL; returns null unless the server answers CREATED.
		String absoluteUri = createUri(serviceUri, entitySetName, id);
		return writeEntity(edm, absoluteUri, entitySetName, data, contentType, "PUT");
	}

	private static final ODataEntry writeEntity(Edm edm, String absoluteUri, String entitySetName,
			Map<String, Object> data, String contentType, String httpMethod) throws EdmException, MalformedURLException,
			IOException, EntityProviderException, URISyntaxException {

		LOGGER.log(Level.FINE,
				"writeEntity(Edm edm, String absolutUri, String entitySetName, Map<String, Object> data, String contentType, String httpMethod)");
		// For POST and PUT the connection carries the stored CSRF token and session cookie, so an
		// earlier GET through execute must have captured them.
		URLConnection connection = absoluteUri.contains("https://")
				? initializeSecureConnectionCSRFToken(absoluteUri, contentType, httpMethod)
						: initializeConnectionCSRFToken(absoluteUri, contentType, httpMethod);

		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		EdmEntitySet entitySet = entityContainer.getEntitySet(entitySetName);

		// set service root
		URI rootUri = new URI(entitySetName);
		EntityProviderWriteProperties properties = EntityProviderWriteProperties.serviceRoot(rootUri).build();

		// The map keys must match the entity type's property names in the metadata, or Olingo
		// rejects the entry.
		ODataResponse response = EntityProvider.writeEntry(contentType, entitySet, data, properties);
		Object entity = response.getEntity();

		if (entity instanceof InputStream) {
			byte[] buffer = streamToArray((InputStream) entity);
			String content = new String(buffer);
			if (Context.isLogHTTP()) {
				print(httpMethod + "writeEntity responds on uri '" + absoluteUri + "' with content:" + "\n  " + content != null
						? content
								: "\n");
			}

			// getOutputStream connects implicitly, so all request headers must be set before this
			// call.
			OutputStream out = connection.getOutputStream();
			try {
				out.write(buffer);
			} finally {
				try {
					out.close();
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. writeEntity");
				}
			}
		}
		ODataEntry entry = null;
		HttpStatusCodes statusCode = HttpStatusCodes
				.fromStatusCode(((HttpURLConnection) connection).getResponseCode());
		if (Context.isLogHTTP()) {
			LOGGER.log(Level.FINE,
					"HttpStatusCodes (" + statusCode.toString() + ") for writeEntity of uri: "
							+ uriWithoutPassword(absoluteUri));
		}
		// Only CREATED yields a parsed entry; any other status, including other 2xx codes, returns
		// null.
		if (statusCode == HttpStatusCodes.CREATED) {
			InputStream content = connection.getInputStream();
			try {
				InputStream contentLog = logRawContent(
						httpMethod + " request on uri '" + absoluteUri + "' with content:" + "\n  ", content, "\n");
				try {
					entry = EntityProvider.readEntry(contentType, entitySet, contentLog,
							EntityProviderReadProperties.init().build());
				} finally {
					try {
						contentLog.close();
					} catch (IOException ie) {
						LOGGER.log(Level.FINE, "Closing Stream failed. writeEntity");
					}
				}
			} finally {
				try {
					content.close();
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. writeEntity");
				}
			}
		} else {
			LOGGER.log(Level.FINE,
					"HttpStatusCodes (" + statusCode.toString() + ") for writeEntity of uri: "
							+ uriWithoutPassword(absoluteUri));
			print(statusCode.toString());
		}
		LOGGER.log(Level.FINE, "DISCONNECT: writeEntity");
		return entry;
	}

	private static final ODataEntry writeEntityHTTPS(Edm edm, String absoluteUri, String entitySetName,
			Map<String, Object> data, String contentType, String httpMethod) throws EdmException, MalformedURLException,
			IOException, EntityProviderException, URISyntaxException {

		LOGGER.log(Level.FINE,
				"writeEntity(Edm edm, String absolutUri, String entitySetName, Map<String, Object> data, String contentType, String httpMethod)");
		// The connection targets the service root from Context rather than absoluteUri; it is
		// connected, checked, and its token and cookie captured before the entry is serialized.
		URLConnection connection = Context.getServiceURL().contains("https://")
				? initializeSecureConnectionCSRFToken(Context.getServiceURL(), contentType, httpMethod)
						: initializeConnectionCSRFToken(Context.getServiceURL(), contentType, httpMethod);
		connection.connect();
		checkStatus(connection);
		try (InputStream content = connection.getInputStream()) {

			readTokenAndCookie(connection);
			logRawContent(httpMethod + " request on uri '" + Context.getServiceURL() + "' with content:" + "\n  ", content,
					"\n");
		} catch (IOException ie) {
			// An IOException while reading this first response is logged and the method carries
			// on.
			LOGGER.log(Level.FINE, "Closing Stream failed. writeEntityHTTPS");
		}

		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		EdmEntitySet entitySet = entityContainer.getEntitySet(entitySetName);

		// set service root
		URI rootUri = new URI(entitySetName);
		EntityProviderWriteProperties properties = EntityProviderWriteProperties.serviceRoot(rootUri).build();

		ODataResponse response = EntityProvider.writeEntry(contentType, entitySet, data, properties);
		Object entity = response.getEntity();

		if (entity instanceof InputStream) {
			byte[] buffer = streamToArray((InputStream) entity);
			String contentString = new String(buffer);
			if (Context.isLogHTTP()) {
				print(httpMethod + " request on uri '" + absoluteUri + "' with content:" + "\n  " + contentString + "\n");
			}

			OutputStream out = connection.getOutputStream();
			try {

				out.write(buffer);
			} finally {

				try {
					out.close();
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. writeEntityHTTPS");
				}
			}
		}

		ODataEntry entry = null;
		HttpStatusCodes statusCode = HttpStatusCodes
				.fromStatusCode(((HttpURLConnection) connection).getResponseCode());
		if (Context.isLogHTTP()) {
			LOGGER.log(Level.INFO,
					"HttpStatusCodes for writeEntity of uri: " + absoluteUri + ": " + statusCode.toString());
		}
		if (statusCode == HttpStatusCodes.CREATED) {
			InputStream content = connection.getInputStream();
			try {
				InputStream contentLog = logRawContent(
						httpMethod + " request on uri '" + absoluteUri + "' with content:" + "\n  ", content, "\n");
				try {
					entry = EntityProvider.readEntry(contentType, entitySet, contentLog,
							EntityProviderReadProperties.init().build());
				} finally {
					try {
						contentLog.close();
					} catch (IOException e) {
						LOGGER.log(Level.FINE, "Failed to close InputStream. writeEntityHTTPS");
					}
				}
			} finally {
				try {
					content.close();
				} catch (IOException e) {
					LOGGER.log(Level.FINE, "Failed to close InputStream. writeEntityHTTPS");
				}
			}
		} else {

			print(statusCode.toString());
		}
		LOGGER.log(Level.FINE, "DISCONNECT: writeEntity");
		((HttpURLConnection) connection).disconnect();
		return entry;
	}

	private static final String createUri(String serviceUri, String entitySetName) {
		// Builds service/Set with neither key nor query.
		return createUri(serviceUri, entitySetName, null, null);
	}

	private static final String createUri(String serviceUri, String entitySetName, String id) {
		// Adds only the key segment in parentheses.
		return createUri(serviceUri, entitySetName, id, null);
	}

	private static final String createUri(String serviceUri, String entitySetName, String id, String expand) {
		// Same shape as UriBuilder output: an expand becomes "/?$expand=" after the set and
		// optional key; there is no $select here.
		StringBuilder absoluteUri = new StringBuilder(serviceUri).append("/").append(entitySetName);
		if (id != null) {
			absoluteUri.append("(").append(id).append(")");
		}
		if (expand != null) {
			absoluteUri.append("/?$expand=").append(expand);
		}
		return absoluteUri.toString();
	}

	private static final byte[] streamToArray(InputStream stream) throws IOException {
		// Reads in 8192-byte chunks and grows the result by copying on each chunk; 10000 bytes
		// arrive as 8192 then 1808, giving a 10000-byte array. The stream is closed before
		// returning.
		byte[] result = new byte[0];
		byte[] tmp = new byte[8192];
		int readCount = stream.read(tmp);
		while (readCount >= 0) {
			byte[] innerTmp = new byte[result.length + readCount];
			System.arraycopy(result, 0, innerTmp, 0, result.length);
			System.arraycopy(tmp, 0, innerTmp, result.length, readCount);
			result = innerTmp;
			readCount = stream.read(tmp);
		}

		stream.close();
		return result;
	}

	private static final InputStream logRawContent(String prefix, InputStream content, String postfix)
			throws IOException {
		// Buffers the whole stream, passes the text to print, and returns a new stream over the
		// same bytes so the caller can still parse them.
		byte[] buffer = streamToArray(content);
		print(prefix + new String(buffer) + postfix);
		return new ByteArrayInputStream(buffer);
	}

	private static final Map<String, Object> getSetSAProuterPWMap() throws UnsupportedEncodingException {

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		// Service "-1" with empty dates and credentials marks this as a router-password update on
		// the same set used for opening connections.
		data.put("Service", "-1");
		data.put("Vondatum", "");
		data.put("Bisdatum", "");
		data.put("Serviceuser", "");
		data.put("Servicepw", "");
		// The password array from Context becomes a String and is URL-encoded before
		// buildOdataSetData quotes it.
		data.put("Routerpw", URLEncoder.encode(new String(Context.getSapRouterPW()), "UTF-8"));

		return data;
	}

	/**
	 * <p>
	 * Method to set the SAProuter password
	 * @throws UnsupportedEncodingException 
	 * @throws IOException 
	 * @throws ODataException 
	 * 
	 */
	public static final void setSAProuterPW() throws UnsupportedEncodingException, IOException, ODataException {
		LOGGER.log(Level.INFO, "Set SAProuter data.");

		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "ServiceOpenSet", getSetSAProuterPWMap());
		String rc = findValueByKeyInEntry(entry, "Rc");
		// Only an empty Rc counts as failure here; any other value passes without a message,
		// unlike writeRCSOOpenConList, which accepts only "X".
		if (rc.equals("")) {
			B1OptionPane.showCancelDialog(null, "Unable to set SAProuter data", "Error", 0);
		}
	}

	private static final Map<String, Object> getLogMap() throws IOException {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Sysnr", Context.getSystemNumber());
		data.put("Tool", Context.getAppname());
		// The whole log text is URL-encoded into a single property of the posted entity.
		data.put("Log", URLEncoder.encode(Context.getLogAsString(), "UTF-8"));

		return data;
	}

	/**
	 * <p>
	 * Method to send the log information to SAP
	 */
	public static void logUpdate() {
		// Only the listed checked exceptions are caught and logged; runtime exceptions still
		// propagate to the caller.
		try {
			createEntry(edm, Context.getServiceURL(), "application/json", "LogupdateSet", getLogMap());
		} catch (EdmException | EntityProviderException | IOException | URISyntaxException e) {

			LOGGER.log(Level.SEVERE, "Unable to send log file to SAP " + "\n" + e.getMessage());

		}
	}

	/**
	 * <p>
	 * Method to load list of supported services an create a map with two types
	 * of ids (Technical and Logical)
	 * 
	 * @throws IOException
	 * @throws ODataException
	 */
	public static void getSupportedServices() throws IOException, ODataException {

		Map<String, String> mapServiceHostName = new HashMap<String, String>();
		Map<String, String> mapHostNameLongName = new HashMap<String, String>();
		Map<String, String> mapLongNameHostname = new HashMap<String, String>();

		// The first map links service number to short host name (Servtext of
		// SupportedServicesSet).
		for (ODataEntry entry : getEntriesFromListSetWithFilter("SupportedServicesSet")) {

			mapServiceHostName.put(findValueByKeyInEntry(entry, "Service"),
					findValueByKeyInEntry(entry, "Servtext"));
		}

		Context.setMapServiceNumberHostName(mapServiceHostName);

		// Joins by service number: number 10 with short name "h1" and long name "Long" gives "h1"
		// to "Long" and back. A number absent from the first map yields a null host name key.
		for (ODataEntry entry : getBookingListEntries("ServicesListSet")) {
			String serviceNumber = findValueByKeyInEntry(entry, "Service");
			String longName = findValueByKeyInEntry(entry, "Servtext");
			String hostName = mapServiceHostName.get(serviceNumber);
			mapHostNameLongName.put(hostName, longName);
			mapLongNameHostname.put(longName, hostName);
		}

		Context.setMapHostNameServiceLong(mapHostNameLongName);
		Context.setMapServiceLongHostName(mapLongNameHostname);
		Context.setMapServiceNumberHostName(mapServiceHostName);

	}

	/**
	 * Helpers for dumping feeds and entries as indented text and for buffering raw response
	 * bodies.
	 */
	private static final class PrintHelper {

		static final void print(String content) {
		}

		static final String prettyPrint(ODataFeed feed) {
			// Each entry is framed by hash lines and the text ends with the number of entries
			// printed.
			StringBuilder b = new StringBuilder();
			List<ODataEntry> entries = feed.getEntries();
			for (ODataEntry entry : entries) {
				b.append("##########\nEntry:\n").append(prettyPrint(entry)).append("\n##########\n");
			}
			b.append("Printed: ").append(entries.size()).append(" entries.");
			return b.toString();
		}

		private final static String prettyPrint(ODataEntry createdEntry) {
			return prettyPrint(createdEntry.getProperties(), 0);
		}

		private final static String prettyPrint(Map<String, Object> properties, int level) {
			// Nested maps and inline entries recurse one level deeper, Calendars use the default
			// DateFormat, inline feeds are wrapped in braces. An empty property map makes the
			// final deleteCharAt(-1) throw StringIndexOutOfBoundsException.
			StringBuilder b = new StringBuilder();
			Set<Entry<String, Object>> entries = properties.entrySet();

			for (Entry<String, Object> entry : entries) {
				intend(b, level);
				b.append(entry.getKey()).append(": ");
				Object value = entry.getValue();
				if (value instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> nestedMap = (Map<String, Object>) value;
					value = prettyPrint(nestedMap, level + 1);
					b.append(value).append("\n");
				} else if (value instanceof Calendar) {
					Calendar cal = (Calendar) value;
					value = DateFormat.getInstance().format(cal.getTime());
					b.append(value).append("\n");
				}

				else if (value instanceof ODataFeed) {
					ODataFeed feed = (ODataFeed) value;
					List<ODataEntry> inlineEntries = feed.getEntries();
					b.append("{");
					for (ODataEntry oDataEntry : inlineEntries) {
						value = prettyPrint(oDataEntry.getProperties(), level + 1);
						b.append("\n[\n").append(value).append("\n],");
					}
					b.deleteCharAt(b.length() - 1);
					intend(b, level);
					b.append("}\n");
				} else if (value instanceof ODataEntry) {
					ODataEntry inlineEntry = (ODataEntry) value;
					value = prettyPrint(inlineEntry.getProperties(), level + 1);
					b.append("\n").append(value).append("\n");
				} else {
					b.append(value).append("\n");
				}
			}
			b.deleteCharAt(b.length() - 1);
			return b.toString();
		}

		private final static void intend(StringBuilder builder, int intendLevel) {
			// Two spaces per level, so level 2 starts a line with four spaces.
			for (int i = 0; i < intendLevel; i++) {
				builder.append("  ");
			}
		}

		static final InputStream logRawContent(String prefix, InputStream content, String postfix) throws IOException {
			// Same buffering as the outer logRawContent: the caller gets a fresh in-memory stream
			// over the full body.
			byte[] buffer = streamToArray(content);
			print(prefix + new String(buffer) + postfix);
			return new ByteArrayInputStream(buffer);
		}

		private final static byte[] streamToArray(InputStream stream) throws IOException {
			byte[] result = new byte[0];
			byte[] tmp = new byte[8192];
			int readCount = stream.read(tmp);
			while (readCount >= 0) {
				byte[] innerTmp = new byte[result.length + readCount];
				System.arraycopy(result, 0, innerTmp, 0, result.length);
				System.arraycopy(tmp, 0, innerTmp, result.length, readCount);
				result = innerTmp;
				readCount = stream.read(tmp);
			}

			stream.close();
			return result;
		}
	}

	private static final String convertStreamToString(InputStream is) throws IOException {
		// A null stream gives "" without reading; otherwise the bytes are decoded as UTF-8 and the
		// stream is closed when done.
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];

			try {

				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;

				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {

				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					LOGGER.log(Level.FINE, "Failed to close Stream. convertStreamToString");
				}

			}
			return writer.toString();
		} else {

			return "";
		}
	}

	/**
	 * Example: "CN=host1, OU=12345, OU=SAProuter, O=x" gives host1 here and 12345 in
	 * getCustomerNumberFromDistinguishedName. A missing marker makes indexOf return -1, and
	 * substring then throws StringIndexOutOfBoundsException.
	 */
	private static final String getServerNameFromDistinguishedName(String distName) {
		return (distName.substring(distName.indexOf("CN=") + 3, distName.indexOf(", OU=")));
	}

	private static final String getCustomerNumberFromDistinguishedName(String distName) {
		// Takes the first "OU=" up to the later marker, so with another OU between them the extra
		// text is kept: "CN=h, OU=1, OU=2, OU=SAProuter" gives "1, OU=2".
		return (distName.substring(distName.indexOf("OU=") + 3, distName.indexOf(", OU=SAProuter")));
	}

	private static final String getStringBetween(String s, String sBegin, String sEnd) {

		// Finds the first begin marker, then the first end marker after it; either one missing
		// gives "". Example: ("a[b]c", "[", "]") gives "b".
		int iBegin = 0;
		int iEnd = 0;

		iBegin = s.indexOf(sBegin);
		if (iBegin == -1) {
			return "";
		}
		s = s.substring(iBegin + sBegin.length());
		iEnd = s.indexOf(sEnd);
		if (iEnd == -1) {
			return "";
		}
		return s.substring(0, iEnd);
	}

	private static final String getHTTPBodyForSAPSCR(String serverName, String distName, String certRequest) {
		// The caller passes distName and certRequest already URL-encoded, while serverName goes in
		// raw, so it must not contain "&" or "=".
		StringBuilder sb = new StringBuilder();
		sb.append("POSTURL=https%3A%2F%2Fsmp.example%2F%7Eform%2Fhandler&");
		sb.append("_APP=APP_ID_PLACEHOLDER&");
		sb.append("_EVENT=SAVE&");
		sb.append("CERTTYPE=SAPROUTER&");
		sb.append("OU=0000000000&");
		sb.append("USER=S0000000000&");
		sb.append("cn=");
		sb.append(serverName);
		sb.append("&");
		sb.append("dn=");
		sb.append(distName);
		sb.append("&");
		sb.append("P_SERVICE=WRK&");
		sb.append("P_SERVICETYP=2&");
		sb.append("P_THEMKEXT=2001E117&");
		sb.append("P_CERT_DN=");
		sb.append(distName);
		sb.append("&");
		sb.append("P_ATTR28=");
		sb.append(serverName);
		sb.append("&");
		sb.append("P_ATTR07=SAProuter&");
		sb.append("P_ATTR24=S0000000000&");
		sb.append("P_ATTR26=0000000000&");
		sb.append("P_ATTR04=CUSTOMER&");
		sb.append("P_ATTR05=20150923&");
		sb.append("P_ATTR01=20160923&");
		sb.append("P_STATUS=9&request=");
		sb.append(certRequest);
		sb.append("&CERTREQ=");
		sb.append(certRequest);

		return sb.toString();
	}

	private static final String getCertificateUrlString() throws IOException {

		String responds = "";
		String url = "";
		LOGGER.log(Level.FINEST, "START getCertificateUrlString ");

		// The response body is read only for logging; the result is the connection URL after the
		// request, which reflects any redirect HttpURLConnection followed.
		HttpURLConnection connection = initializeSecureConnection(Context.getSMPUrl(),
				"application/x-www-form-urlencoded", "GET");
		InputStream ips = connection.getInputStream();
		try {

			responds = convertStreamToString(ips);
			LOGGER.log(Level.FINEST, "getCertificateUrlString responds:" + responds);
		} finally {

			try {
				ips.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. getCertificateUrlString()");
			}
		}
		url = connection.getURL().toString();

		LOGGER.log(Level.FINEST, "getCertificateUrlString url:" + url);

		LOGGER.log(Level.FINE, "DISCONNECT: getCertificateUrlString");
		connection.disconnect();
		LOGGER.log(Level.FINEST, "END getCertificateUrlString ");

		return url;
	}

	private static final void writeBodyToOutput(OutputStream ops, String body) throws IOException {
		// Uses the platform default charset, and closing the writer also closes the given stream.
		OutputStreamWriter writer = new OutputStreamWriter(ops);
		try {

			writer.write(body);
			writer.flush();

		} finally {

			try {
				writer.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. writeBodyToOutput()");
			}
		}
	}

	/**
	 * <p>
	 * Method to test SMP connection
	 * 
	 * @return True if SMP connection test succeed
	 * @throws IOException
	 * 
	 */
	public static final boolean testSMPConnection() throws IOException {
		HttpURLConnection connection = initializeSecureConnection(Context.getSMPUrl(),
				"application/x-www-form-urlencoded", "GET");
		// Only status 200 counts; a connection failure throws IOException instead of returning
		// false.
		return connection.getResponseCode() == 200;
	}

	private static final String getSAPSCR(String certRequest, String distName, String serverName, String url)
			throws IOException, UnsupportedEncodingException {

		LOGGER.log(Level.FINEST, "getSAPSCR: ");
		// The target is the redirected URL with every "handler" replaced by "certificate".
		HttpURLConnection connection = initializeSecureConnection(url.replace("handler", "certificate"),
				"application/x-www-form-urlencoded", "POST");

		String body = getHTTPBodyForSAPSCR(serverName, distName, certRequest);
		LOGGER.log(Level.FINEST, "getSAPSCR body: " + body);
		String sapscr = "";
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);

		connection.setUseCaches(false);

		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// The length is the body's character count, which equals its byte count only for ASCII
		// text.
		connection.setRequestProperty("Content-Length", String.valueOf(body.length()));

		OutputStream ops = connection.getOutputStream();
		try {

			writeBodyToOutput(ops, body);

		} finally {

			try {
				ops.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed.  getSAPSCR");
			}
		}

		InputStream ips = connection.getInputStream();
		try {

			String sapscrstream = convertStreamToString(ips);
			LOGGER.log(Level.FINEST, "getSAPSCR sapscrstream: " + sapscrstream);
			// Extracts the value of the hidden form field from the HTML; a missing field gives "",
			// which triggers the dialog below.
			sapscr = getStringBetween(sapscrstream, "NAME=\"SAPSCR\" value =\"", "\">");
			LOGGER.log(Level.FINEST, "getSAPSCR sapscr: " + sapscr);
		} finally {

			try {
				ips.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed.  getSAPSCR");
			}
		}

		LOGGER.log(Level.FINE, "DISCONNECT: getSAPSCR");
		// The dialog does not stop the method; an empty value is still encoded and returned.
		if (sapscr.isEmpty()) {
			LOGGER.log(Level.FINEST, "SAPCAR is empty");
			B1OptionPane.showCancelDialog(null,
					"Not possible to generate SAPSCR. \n\n\n"
							+ "The application will be closed now. \n"
							+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", 0);

		}

		connection.disconnect();
		// Returned URLEncoded because getHTTPBodyForTCS inserts it as is.
		return URLEncoder.encode(sapscr, "UTF-8");
	}

	private static final String getCertificateFromTCS(String sapscr, String serverName, String kndnr, String url)
			throws IOException, UnsupportedEncodingException {
		LOGGER.log(Level.FINEST, "START getCertificateFromTCS");
		String body = getHTTPBodyForTCS(sapscr, serverName, kndnr, url);
		LOGGER.log(Level.FINEST, "getCertificateFromTCS body:" + body);

		HttpURLConnection connection;
		if (Context.isTesting()) {
			connection = initializeTestConnection("https://tcs.example/invoke/tc/srcert",
					"application/x-www-form-urlencoded", "POST", "", "".toCharArray(), "proxy", 8080);
		} else {
			// The user is cleared so initializeConnection takes its empty-user branch and sends
			// empty credentials; the original user is restored only on normal return from
			// initializeConnection.
			String user = Context.getSUser();
			Context.setSUser("");
			connection = initializeConnection("https://tcs.example/invoke/tc/srcert",
					"application/x-www-form-urlencoded", "POST");
			Context.setSUser(user);
		}

		OutputStream ops = connection.getOutputStream();
		try {

			// The writer uses the platform charset and is flushed before the stream closes so the
			// whole body is sent.
			OutputStreamWriter writer = new OutputStreamWriter(ops);
			writer.write(body);
			writer.flush();
		} finally {

			try {
				ops.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. getCertificateFromTCS");
			}
		}

		InputStream ips = connection.getInputStream();
		String cert;
		try {

			String responds = convertStreamToString(ips);
			LOGGER.log(Level.FINEST, "getCertificateFromTCS responds:" + responds);
			// Only the text between the certificate markers is kept and URLEncoded; missing
			// markers give an empty string, which is refused below.
			cert = getStringBetween(responds, "-----BEGIN CERTIFICATE-----\n", "-----END CERTIFICATE-----");
			cert = URLEncoder.encode(cert, "UTF-8");
			LOGGER.log(Level.FINEST, "getCertificateFromTCS cert:" + cert);
		} finally {

			try {
				ips.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. getCertificateFromTCS");
			}
		}

		connection.disconnect();

		if (cert == null || cert.isEmpty()) {
			cert = "";
			B1OptionPane.showCancelDialog(null,
					"Not possible to generate certificate. \n\n\n"
							+ "The application will be closed now. \n"
							+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", 0);

		}
		LOGGER.log(Level.FINEST, "END getCertificateFromTCS");
		LOGGER.log(Level.FINEST, "END generateCertificate");

		return cert;
	}

	private static final String getHTTPBodyForTCS(String sapscr, String serverName, String kndnr, String url)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("SAPSCR=");
		sb.append(sapscr);
		sb.append("&");
		sb.append("_APP=APP_ID_PLACEHOLDER&");
		sb.append("_EVENT=SAVE&");
		sb.append("POSTURL=");
		sb.append(URLEncoder.encode(url, "UTF-8"));
		sb.append("&");
		sb.append("P_SERVICE=WRK&");
		sb.append("P_SERVICETYP=2&");
		sb.append("P_THEMKEXT=2001E117&");
		sb.append("P_CERT_DN=");
		sb.append(URLEncoder.encode(Context.getDistinguishedName(), "UTF-8"));
		sb.append("&");
		sb.append("P_ATTR28=");
		sb.append(serverName);
		sb.append("&");
		sb.append("P_ATTR07=SAProuter&");
		sb.append("P_ATTR24=");
		sb.append(Context.getSUser());
		sb.append("&");
		sb.append("P_ATTR26=");
		sb.append(kndnr);
		sb.append("&");
		sb.append("P_ATTR04=CUSTOMER&");
		sb.append("P_ATTR05=20150923&");
		sb.append("P_ATTR01=20160923&");
		sb.append("P_STATUS=9&");
		sb.append("P_CERTREQ=");

		return sb.toString();
	}

	private static final String generateCertificate(String certificateRequest, String distinguishedName)
			throws IOException {
		LOGGER.log(Level.FINEST, "START generateCertificate");
		LOGGER.log(Level.FINEST, "generateCertificate distinguishedName: " + distinguishedName);
		// Name and customer number are cut from the raw distinguished name before encoding,
		// because encoding would change the ", OU=" markers.
		String serverName = getServerNameFromDistinguishedName(distinguishedName);
		LOGGER.log(Level.FINEST, "generateCertificate serverName: " + serverName);
		String kndnr = getCustomerNumberFromDistinguishedName(distinguishedName);
		LOGGER.log(Level.FINEST, "generateCertificate kndnr: " + kndnr);
		String distName = URLEncoder.encode(distinguishedName, "UTF-8");
		LOGGER.log(Level.FINEST, "generateCertificate distName: " + distName);
		String certRequest = URLEncoder.encode(certificateRequest, "UTF-8");
		LOGGER.log(Level.FINEST, "generateCertificate Request: " + certRequest);

		String url = getCertificateUrlString();

		// The dialogs here do not stop execution; the chain continues with the empty value.
		if (url.isEmpty() || url == null) {
			B1OptionPane.showCancelDialog(null,
					"URL to register SAProuter is unknown. \n\n\n"
							+ "The application will be closed now. \n"
							+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", 0);

		}
		LOGGER.log(Level.FINEST, "generateCertificate url: " + url);

		String sapscr = getSAPSCR(certRequest, distName, serverName, url);

		if (sapscr.isEmpty() || sapscr == null) {
			B1OptionPane.showCancelDialog(null,
					"Not possible to retrieve SAPSCR. \n\n\n"
							+ "The application will be closed now. \n"
							+ "Please feel free to contact your Business One SAP Partner or SAP support.",
							"Error", 0);

		}
		LOGGER.log(Level.FINEST, "generateCertificate sapscr: " + sapscr);

		// The result is the URL-encoded text between the certificate markers, or "" when the reply
		// had none.
		return getCertificateFromTCS(sapscr, serverName, kndnr, url);

	}

	private static final HttpsURLConnection initializeSecureConnection(String absoluteUri, String contentType,
			String httpMethod) throws IOException {

		// The URL must use https, because the plain HttpURLConnection returned for http fails the
		// cast below with ClassCastException.
		URL url = new URL(absoluteUri);
		HttpsURLConnection connection;
		// The proxy is used only when enabled and a host is set; Authenticator.setDefault replaces
		// the JVM-wide authenticator on every call that has a proxy user.
		if (Context.getUseProxy() && !getProxyHost().isEmpty()) {
			if (!getProxyUser().equals("")) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getProxyUser(), getProxyPassword());

					}
				});
			}
			// getProxyPort throws RuntimeException when the stored port is not a number, so a bad
			// port only surfaces once a proxy connection is attempted.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProxyHost(), getProxyPort()));
			connection = (HttpsURLConnection) url.openConnection(proxy);
		} else {

			connection = (HttpsURLConnection) url.openConnection();
		}
		connection.setRequestProperty("Accept", contentType);
		connection.setRequestMethod(httpMethod);

		// Only writing methods enable output and declare a request Content-Type; GETs send just
		// Accept.
		if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
		}

		// Proxy-Authorization is set only on a request sent through a proxy. Authorization carries
		// the S-user and the password from getPassword.
		if (connection.usingProxy())
			connection.setRequestProperty("Proxy-Authorization", createBasicAuthorization(getProxyUser(), getProxyPassword()));
		// Authorization always carries the stored user and the password from getPassword, attached
		// up front to every request.
		connection.setRequestProperty("Authorization", createBasicAuthorization(getUserName(), getPassword()));

		return connection;
	}

	private static final HttpsURLConnection initializeSecureConnectionCSRFToken(String absoluteUri, String contentType,
			String httpMethod) throws IOException {

		// Same set-up as initializeSecureConnection, plus the CSRF handling that depends on the
		// method.
		URL url = new URL(absoluteUri);

		HttpsURLConnection connection;
		if (Context.getUseProxy() && !getProxyHost().isEmpty()) {
			if (!getProxyUser().isEmpty()) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getProxyUser(), getProxyPassword());

					}
				});
			}
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProxyHost(), getProxyPort()));
			connection = (HttpsURLConnection) url.openConnection(proxy);
		} else {

			connection = (HttpsURLConnection) url.openConnection();
		}
		connection.setRequestProperty("Accept", contentType);
		connection.setRequestMethod(httpMethod);

        if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection = (HttpsURLConnection) transformPostPutHTTP(connection);
		} else {
			// GETs ask the server to issue a token; readTokenAndCookie stores it from the
			// response.
			connection.setRequestProperty("X-CSRF-Token", "Fetch");
		}

		if (connection.usingProxy())
			connection.setRequestProperty("Proxy-Authorization", createBasicAuthorization(getProxyUser(), getProxyPassword()));
		connection.setRequestProperty("Authorization", createBasicAuthorization(getUserName(), getPassword()));
		return connection;
	}

	private static final HttpsURLConnection initializeTestSecureConnection(String absoluteUri, String contentType,
			String httpMethod, String user, char[] pw) throws IOException {
		URL url = new URL(absoluteUri);
		HttpsURLConnection connection;
		
		// Here a proxy is used whenever the host is non-null, even empty, and always at the fixed
		// address below rather than the configured host and port.
		if (getProxyHost() != null) {
			if (!getProxyUser().isEmpty() && getProxyUser() != null) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getProxyUser(), getProxyPassword());

					}
				});
			}
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("proxy", 8080));
			connection = (HttpsURLConnection) url.openConnection(proxy);

		} else {
			connection = (HttpsURLConnection) url.openConnection();
		}

		connection.setRequestProperty("Accept", contentType);
		connection.setRequestMethod(httpMethod);

		if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
		}

		if (connection.usingProxy())
			connection.setRequestProperty("Proxy-Authorization", createBasicAuthorization(getProxyUser(), getProxyPassword()));

		// Credentials come from the arguments, not from Context.
		connection.setRequestProperty("Authorization", createBasicAuthorization(user, pw));

		return connection;
	}

	private static final HttpURLConnection initializeConnectionCSRFToken(String absoluteUri, String contentType,
			String httpMethod) throws IOException {

		URL url = new URL(absoluteUri);
		HttpURLConnection connection;
		if (Context.getUseProxy() && !getProxyHost().isEmpty()) {
			if (!getProxyUser().equals("")) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getProxyUser(), getProxyPassword());

					}
				});
			}
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProxyHost(), getProxyPort()));
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {

			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setRequestProperty("Accept", contentType);
		connection.setRequestMethod(httpMethod);

		if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection = (HttpURLConnection) transformPostPutHTTP(connection);
		} else {
			connection.setRequestProperty("X-CSRF-Token", "Fetch");
		}

		if (connection.usingProxy())
			connection.setRequestProperty("Proxy-Authorization", createBasicAuthorization(getProxyUser(), getProxyPassword()));
		connection.setRequestProperty("Authorization", createBasicAuthorization(getUserName(), getPassword()));
		return connection;
	}

	private static final HttpURLConnection initializeConnection(String absoluteUri, String contentType,
			String httpMethod) throws IOException {

		URL url = new URL(absoluteUri);
		HttpURLConnection connection;
		if (Context.getUseProxy() && !getProxyHost().isEmpty()) {
			if (!getProxyUser().equals("")) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getProxyUser(), getProxyPassword());

					}
				});
			}
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProxyHost(), getProxyPort()));
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {

			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setRequestProperty("Accept", contentType);
		connection.setRequestMethod(httpMethod);

		if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
		}

		if (connection.usingProxy())
			connection.setRequestProperty("Proxy-Authorization", createBasicAuthorization(getProxyUser(), getProxyPassword()));
		// An empty user still gets an Authorization header, built from an empty name and password.
		if (!getUserName().isEmpty()) {
			connection.setRequestProperty("Authorization", createBasicAuthorization(getUserName(), getPassword()));
		} else {
			connection.setRequestProperty("Authorization", createBasicAuthorization("", "".toCharArray()));
		}
		return connection;
	}

	private static final HttpURLConnection initializeTestConnection(String absoluteUri, String contentType,
			String httpMethod, String user, char[] pw, String useproxy, int portInt) throws IOException {

		// Proxy host and port come from the arguments; the configured proxy host only decides
		// whether a proxy is used at all.
		URL url = new URL(absoluteUri);
		HttpURLConnection connection;
		if (!getProxyHost().isEmpty()) {
			if (!getProxyUser().equals("")) {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getProxyUser(), getProxyPassword());

					}
				});
			}
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(useproxy, portInt));
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {

			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setRequestProperty("Accept", contentType);
		connection.setRequestMethod(httpMethod);

		if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
		}

		if (connection.usingProxy())
			connection.setRequestProperty("Proxy-Authorization", createBasicAuthorization(getProxyUser(), getProxyPassword()));
		connection.setRequestProperty("Authorization", createBasicAuthorization(user, pw));
		return connection;
	}

	// Adds the CSRF token and the session cookie to a POST or PUT request
	private static final URLConnection transformPostPutHTTP(URLConnection connection) {
		connection.setRequestProperty("X-CSRF-Token", Context.getXsrfTokenValue());
		connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
			List<String> list = entry.getValue();
			for (String s : list) {
				if (s.contains("SAP_SESSIONID")) {
					// setRequestProperty replaces earlier values, so when several cookies match
					// only the last one is sent.
					connection.setRequestProperty("Cookie", s);
				}
			}
		}
		return connection;
	}

	private static final String createBasicAuthorization(String user, char[] password) {

		// The user part uses the platform charset and the password UTF-8. Example: user "u",
		// password "p" gives "Basic dTpw". A null user becomes the text "null"; a null password
		// array makes CharBuffer.wrap throw NullPointerException.
		return new StringBuilder("Basic ").append(
				new String(Base64.encodeBase64(concatByteArrays(new StringBuilder(String.valueOf(user)).append(":").toString().getBytes(),
						toBytes(password))))).toString();
	}

	private static final byte[] concatByteArrays(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	private static final byte[] toBytes(char[] chars) {
		// The encoder's backing array can be longer than the encoded bytes, so only position to
		// limit is copied.
		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		return Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
	}

	private final String createBasicAuthorization(final String user, final String password) {
		try {
			return new StringBuilder("Basic ")
					.append(Base64.encodeBase64(new String(
							new StringBuilder(user != null ? user : "").append(':').append(password != null ? password : "")
									.toString())
							.getBytes("UTF-8")))
					.toString();
		} catch (java.io.UnsupportedEncodingException l_exception) {
			return null;
		}
	}

	private final static String getProxyHost() {
		return B1OdataServices.PROXY_HOST;
	}

	private final static int getProxyPort() {
		try {
			// Any parse failure, including a null port, is logged and rethrown as RuntimeException
			// carrying the raw value.
			return Integer.parseInt(B1OdataServices.PROXY_PORT);
		} catch (Exception e) {

			LOGGER.log(Level.FINEST, "Invalid proxy port value.");
			throw new RuntimeException("Invalid proxy port value '" + B1OdataServices.PROXY_PORT + "'");
		}
	}

	private final static String getUserName() {
		return Context.getSUser();
	}

	private final static char[] getPassword() {
		char c[] = null;

		try {

			// With no stored value the password comes from the login dialog; otherwise the stored
			// hex is decoded and unscrambled with the Context key on each call. An encoding
			// failure returns null.
			if (Context.getB1pw() == null) {
				return Login.getPassword();

			} else {
				return PWScramble.scramble(Converter.convertHexToCharArray(Context.getB1pw()),
						Context.getScrambleKey());

			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.FINEST, "Password Encoding problem");
			return c;
		}

	}

	private final static String getProxyUser() {
		return Context.getProxyUser();
	}

	private final static char[] getProxyPassword() {
		return Context.getProxyPassword();
	}

}
