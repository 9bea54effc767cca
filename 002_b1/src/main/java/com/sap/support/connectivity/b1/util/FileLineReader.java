/*
 * Reads a whole text file into a list of lines at construction.
 */
package com.sap.support.connectivity.b1.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Reads a text file (such as a command's log) into its lines.
 */
public class FileLineReader {

	private final ArrayList<String> lines;

	public FileLineReader(String path) throws FileNotFoundException, IOException {
		try {
			// Decoded with the platform default charset; undecodable bytes raise an IOException.
			lines = new ArrayList<String>(Files.readAllLines(Paths.get(path), Charset.defaultCharset()));
		} catch (NoSuchFileException e) {
			// A missing file is reported as FileNotFoundException naming the path.
			throw new FileNotFoundException(path);
		}
	}

	/**
	 * Returns the held list itself, so a caller's changes show in later calls.
	 */
	public ArrayList<String> getArrayList() {
		return lines;
	}
}
