/*
 * Runs Windows command lines either directly with Runtime.exec or elevated through a generated
 * VBScript that calls Shell.Application ShellExecute with the "runas" verb. Each run registers a
 * uniquely named log file in the temp directory under its command text in logFileMap, and the
 * getCmdLog methods read those files back. Direct runs write the log themselves before returning;
 * elevated runs return once wscript exits, while the elevated command writes its log through a
 * redirect, so getCmdLogStrings polls for it. Context.isUACcmd() chooses the mode unless the
 * caller passes asUAC.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.wizard.B1OptionPane;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CMDCommands {

	private static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * The file name is appended directly, so the path relies on java.io.tmpdir ending in a
	 * separator. Every UAC command reuses the .vbs file, which wscript has read when it returns,
	 * and gets a command file of its own (tmpCmdFile), because the elevated command runs later.
	 */
	private static final String TMPVBSSTRING = System.getProperty("java.io.tmpdir") + "tmp.vbs";  //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * In elevated runs this adds the ">>" redirect to the log; in every mode it decides whether
	 * the log readers read anything. Direct runs always write a log.
	 */
	private boolean islogging  = false;
	/**
	 * Becomes the ShellExecute window-style argument: 0 for a hidden window, 1 for a normal one.
	 */
	private boolean ishiding  = false;
	/**
	 * The list constructor keeps the caller's list object, so later changes by the caller change
	 * what runs.
	 */
	private ArrayList<String> cmdList = new ArrayList<String>();
	/**
	 * Keyed by command text, so two identical commands share one entry and the later log path
	 * replaces the earlier one.
	 */
	private Map<String, String> logFileMap = new HashMap<String, String>();
	private ArrayList<String> errorCmdList = new ArrayList<String>();
	/**
	 * Set by writeToCmdFile and read by writeToVbsFile, so those two must be called in that order
	 * for each command.
	 */
	private File tmpCmd;
		
	public CMDCommands(ArrayList<String> commands, boolean hide, boolean logging) {
		this.cmdList = commands;		
		setLogging(logging);
		setHideCMD(hide);		
	}
		
	/**
	 * With execute set, everything runs during construction and the returned log map is discarded;
	 * the logs remain reachable through the getters.
	 */
	public CMDCommands(String command, boolean hide, boolean logging, boolean execute) throws NoSuchFileException, IOException, InterruptedException {
		this.cmdList.add(command);
		setLogging(logging);
		setHideCMD(hide);
		if (execute) {
			executeAll();
		}
	}
	
	public CMDCommands(String command, boolean hide, boolean logging) {
		this.cmdList.add(command);
		setLogging(logging);
		setHideCMD(hide);		
	}
		
	private final void setLogging(boolean logging){
		this.islogging = logging;
	}
	
	private final void setHideCMD(boolean hide){
		this.ishiding = hide;
	}
	
	/**
	 * The string each run returns is ignored; the result is the command-to-log map, which is empty
	 * when logging is off.
	 */
	public final Map<String, String> executeAll() throws NoSuchFileException, IOException, InterruptedException{
		String s;
		for (int i = 0; i<cmdList.size();i++){			 
			 s = Context.isUACcmd() ? runUACcommand(i) : runCommand(i);
		}		 
		return getCmdLogStrings();
	}
	
	public Map<String, String> executeAll(boolean asUAC) throws NoSuchFileException, IOException, InterruptedException{
		String s;
		for (int i = 0; i<cmdList.size();i++){			 
			 s = asUAC ? runUACcommand(i) : runCommand(i);
		}		 
		return getCmdLogStrings();
	}
	
	private final static void deleteTmpVbsFile() throws IOException {
		Files.deleteIfExists(getTmpVbsPath());
	}
	
	private final static Path getTmpVbsPath(){
		return Paths.get(TMPVBSSTRING);
	}
	
	private final static String getExecuteCommand() {
		// cmd /c runs wscript on the script and then exits; ShellExecute inside the script starts
		// the elevated command without waiting for it.
		return "cmd /c wscript " + getTmpVbsPath().toString() + " & exit"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private final static File tmpCmdFile() throws IOException {
		   // createTempFile gives each command its own .cmd file, and deleteOnExit removes it when
		   // the JVM exits.
		   File file = File.createTempFile("tmp", ".cmd");
		   file.deleteOnExit();
		   return file;
	}

	private final static File tmpVbsFile() throws IOException {
		   // Removes any existing script first, so the .vbs is rewritten from scratch for every
		   // elevated command.
		   deleteTmpVbsFile();
		   File file = new File(getTmpVbsPath().toString());
		   file.deleteOnExit();
		   return file;
	}

	/**
	 * Name is tmpdir + "B1_CMD" + index + a random int, which may carry a minus sign, + a 14-digit
	 * timestamp + ".log"; index 2 with random 734 gives "B1_CMD2734" followed by the timestamp,
	 * with no separators between the parts.
	 */
	private final static String createLogFileString (int Index) {		
		SecureRandom rand = new SecureRandom();
		return  System.getProperty("java.io.tmpdir") + "B1_" + "CMD" + Index //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+  rand.nextInt() + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + ".log"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private final void writeToCmdFile (int Index) throws IOException {
		tmpCmd = tmpCmdFile();
		// The .cmd file holds only the command line and a newline.
		BufferedWriter tmpcmd= new BufferedWriter(new FileWriter(tmpCmd));			
		try { 
			tmpcmd.write(cmdList.get(Index));
			tmpcmd.newLine();		
		} finally {
			try { 
					tmpcmd.close(); 
			} catch (IOException ie){
				LOGGER.log(Level.FINEST, "Closing Stream failed. writeToCmdFile");
			}
		} 	
	}
	
	private final void writeToVbsFile (int Index) throws IOException {		
		String defaultLog = createLogFileString(Index);
		// The log path is registered even when logging is off; in that case no redirect is
		// written, so the file is never created.
		logFileMap.put (cmdList.get(Index), defaultLog);
		BufferedWriter tmpvbs= new BufferedWriter(new FileWriter(tmpVbsFile()));	
		// Closes the parameters string after sending stderr to the same target (2>&1) and adding &
		// exit, then passes an empty directory, the "runas" verb and the window style.
		String hiding = ishiding ? " 2>&1 & exit \", \"\", \"runas\", 0" : " 2>&1 & exit \", \"\", \"runas\", 1"; //$NON-NLS-1$ //$NON-NLS-2$
		String loging = islogging ? " \", \">> " + defaultLog  : " \", \" ";			 //$NON-NLS-1$ //$NON-NLS-2$
		try {		
			tmpvbs.write("Set UAC = CreateObject(\"Shell.Application\") "); //$NON-NLS-1$
			tmpvbs.newLine();
			// With logging the script line reads: UAC.ShellExecute "X.cmd ", ">> L 2>&1 & exit ",
			// "", "runas", 0, where X.cmd is the command file and L the log path.
			tmpvbs.write("UAC.ShellExecute \"" + tmpCmd.toString() + loging + hiding); //$NON-NLS-1$
			tmpvbs.newLine();
		} finally {
			try { 
					tmpvbs.close(); 
			} catch (IOException ie){
				LOGGER.log(Level.FINEST, "Closing Stream failed. writeToVbsFile");
			}
		} 	
	}
	
	public final String execute() throws IOException, InterruptedException {
		// Runs only when exactly one command is held; otherwise it returns "" and runs nothing.
		if (cmdList.size()  == 1 ) {
			return Context.isUACcmd() ? runUACcommand(0) : runCommand(0);
		} else return ""; //$NON-NLS-1$
	}
	
	public final String execute(boolean asUAC) throws IOException, InterruptedException {
		if (cmdList.size()  == 1 ) {
			return asUAC ? runUACcommand(0) : runCommand(0);
		} else return ""; //$NON-NLS-1$
	}
	
	private final String runCommand(int Index) throws IOException, InterruptedException {
		String line = ""; //$NON-NLS-1$
		String lineError = ""; //$NON-NLS-1$
		// Because envp is not null, the process receives only these three variables, not the
		// parent's environment; the DLL name is appended directly, so SAPROUTERPATH must end with
		// a separator.
		String[] envp = {"SECUDIR=" + Context.SAPROUTERPATH,  //$NON-NLS-1$
						 "SNC_LIB=" + Context.SAPROUTERPATH + "sapcrypto.dll",  //$NON-NLS-1$ //$NON-NLS-2$
						 "SNC_LIB64=" + Context.SAPROUTERPATH + "sapcrypto.dll"};  //$NON-NLS-1$ //$NON-NLS-2$
		// In direct mode the log is written whether or not logging is on.
		String logFileName = createLogFileString(Index);  
		File logFile = new File(logFileName);	
		logFile.deleteOnExit();
		Index = Index > cmdList.size() ? cmdList.size() : Index;
		Index = Index < 0  ? 0  : Index;
		// Runtime.exec(String) splits the command on whitespace and starts it without a shell, so
		// shell built-ins and redirects only work inside an explicit cmd /c.
		Process process = Runtime.getRuntime().exec(cmdList.get(Index), envp);
		BufferedWriter bf= new BufferedWriter(new FileWriter(logFile));		
		logFileMap.put (cmdList.get(Index), logFileName);
		try (Reader r = new InputStreamReader(process.getInputStream()); BufferedReader in = new BufferedReader(r); 
			 Reader rError = new InputStreamReader(process.getErrorStream()); BufferedReader inError = new BufferedReader(rError)) {	
			// The first line of the log is the command itself.
			bf.write(cmdList.get(Index));
			bf.newLine();	
			// Stderr is collected while stdout is copied, so a full stderr pipe cannot stop the
			// command. Error lines follow all output lines in the log.
			ArrayList<String> errorLines = new ArrayList<String>();
			Thread errorReader = new Thread(() -> {
				try {
					String errorLine;
					while ((errorLine = inError.readLine()) != null) {
						errorLines.add(errorLine);
					}
				} catch (IOException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
				}
			});
			errorReader.start();
			while ((line = in.readLine()) != null) {				 
				bf.write(line);
				bf.newLine();			
			}			
			errorReader.join();
			for (String errorLine : errorLines) {
				bf.write(errorLine);
				bf.newLine();			
			}			
			int exitVal = 0;
			exitVal = process.waitFor();
			// Only a non-zero exit code is recorded, after a blank line.
			if(exitVal != 0) {
				bf.newLine();
				bf.write("Exit value is:" + exitVal); //$NON-NLS-1$
			}						
		} finally {
			try { 
				bf.close(); 
			} catch (IOException ie){
				LOGGER.log(Level.FINEST, "Closing Stream failed. writeToVbsFile");
			}
		} 
        // The read loop ends only when readLine returns null, so after normal completion this
        // returns null; the output is available only from the log.
        return line;
	}	

	private final String runUACcommand(int Index) throws IOException, InterruptedException {
		String line = ""; //$NON-NLS-1$
		Index = Index > cmdList.size() ? cmdList.size() : Index;
		Index = Index < 0  ? 0  : Index;
		writeToCmdFile(Index);
		writeToVbsFile(Index);
		// wscript returns after the script starts the elevated process, so the command may still
		// be running when this method returns.
		Process process = Runtime.getRuntime().exec(getExecuteCommand());
		try (Reader r = new InputStreamReader(process.getInputStream()); BufferedReader in = new BufferedReader(r)) {		
			while ((line = in.readLine()) != null) {				 
				LOGGER.info(line);				
			}
			int exitVal = 0;
			exitVal = process.waitFor();
			if(exitVal != 0) {
				LOGGER.log(Level.FINEST, "Process exitValue: " + exitVal);
			}
		} catch (IOException e) {
			LOGGER.log(Level.FINEST, "Failed to close InputStream. writeEntityHTTPS");
		}
		return line;
	}
		
	/**
	 * i indexes cmdList, and that command must already have run so that its log path is
	 * registered. The result is an empty string when logging is off or the read fails. There is no
	 * waiting, so an elevated command's log may still be empty.
	 */
	public String getCmdLog(int i){
		byte[] bytes = "".getBytes(); //$NON-NLS-1$
		Path p;
		if (islogging) {
			p = Paths.get(logFileMap.get(cmdList.get(i)));		
			try {
				bytes = Files.readAllBytes(p);	
			} catch (IOException e) {
				LOGGER.log(Level.FINEST, "Files.readAllBytes failed in getCmdLog");
			}
		}
		return new String(bytes);
	}
	
	public ArrayList<String> getCmdLogList(String cmd) throws FileNotFoundException, IOException{
		ArrayList<String> list = new ArrayList<String>();
		if (islogging) {
			list = new FileLineReader(logFileMap.get(cmd)).getArrayList();
		}	
		return list;
	}
	
	public Map<String, ArrayList<String>> getCmdLogList() throws FileNotFoundException, IOException{
		Map<String, ArrayList<String>> m = new HashMap<String, ArrayList<String>>();
		String file;
		if (islogging) {
			for (String cmd : cmdList) {
				file = logFileMap.get(cmd);	
				m.put(cmd, new FileLineReader(file).getArrayList());
			}
			return m;		
		}
		return m;
	}
	
	/**
	 * After 500 ms, each command's log is read once a second until it has content or 21 reads have
	 * been made (i goes past 20), so a missing log costs about 21 seconds per command. Direct-run
	 * logs are complete already and end the loop on the first read.
	 */
	private final Map<String, String> getCmdLogStrings(){
		Path p;
		Map<String, String> m = new HashMap<String, String>();
		if (islogging) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException ex) {
				Thread.currentThread().interrupt();
			}			
			for (String cmd : cmdList){
				p = Paths.get(logFileMap.get(cmd));		
				byte[] bytes = "".getBytes(); //$NON-NLS-1$
				int i = 0;
				try {
					// Poll until the log file has content or about 20 attempts have passed
					while (true) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							
						}
						// The elevated command may not have created its log yet.
						try {
							bytes = Files.readAllBytes(p);
						} catch (NoSuchFileException e) {
							bytes = "".getBytes(); //$NON-NLS-1$
						}
						i++;
						if (bytes.length != 0 || i > 20) {
							LOGGER.log(Level.FINEST, "Number of loops in getCmdLogStrings: " + i);
							break;
						}
					} 
				} catch (IOException e) {
					 // Other I/O errors show a warning, and an empty string is stored for the
					 // command, because the loop exits as soon as it has content.
					 B1OptionPane.showMessageDialog(null,"IO access error: \n" + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
				}	
				m.put(cmd, new String(bytes));
				LOGGER.log(Level.INFO, "CMD command: " + cmd + " \n\nRETURNED >>>> \n " + m.get(cmd));
			}
			return m;
	    }
		return m;
	}
}
