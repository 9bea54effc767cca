/*
 * Extracts a SAP CAR archive into a saprouter folder by running the car executable through
 * CMDCommands with -xvf and an -R target.
 */
package com.sap.support.connectivity.b1.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;

/**
 * Uncar which runs on Windows OS
 * 
 * @category utils
 *
 */
public class Uncar {
	
	private static final char SEP = File.separatorChar; 
	
	
	public static final void UnCar(String carExeFilePath, String archiveFilePath) throws NoSuchFileException, IOException, InterruptedException{
		
		
		File fCar = new File(carExeFilePath);
		File fArc = new File(archiveFilePath);
		
		// car -xvf  saprouter_sapcrypto.car -R C:\Program Files\saprouter
				
		String command = "";
		
		// Without PROGRAMFILESPATH the target falls back to C:\Program Files\saprouter, built with
		// the platform separator.
		if (Context.PROGRAMFILESPATH != null)
			command = "\"" + carExeFilePath + "\" -xvf \"" + archiveFilePath + "\" -R \"" + Context.PROGRAMFILESPATH + "saprouter\"";
		else
			command = "\"" + carExeFilePath + "\" -xvf \"" + archiveFilePath + "\" -R \"" +"C:"+SEP+ "Program Files" +SEP+ "saprouter\"";
			
			
		// The command runs only when both paths name existing non-directory files; otherwise the
		// method returns without extracting or reporting anything.
		if(fCar.exists() && !fCar.isDirectory()&&fArc.exists() && !fArc.isDirectory()) { 

			CMDCommands cmd = new CMDCommands(command, true, true);
			cmd.executeAll();
		}


		}
}
