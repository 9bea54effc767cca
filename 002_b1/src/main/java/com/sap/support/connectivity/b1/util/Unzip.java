package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.wizard.B1OptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.xml.bind.DatatypeConverter;

/**
 * Unzip Routines
 * 
 * @category utils
 *
 */
public class Unzip {
	
	private static final Logger LOGGER = Logger.getLogger("global");
	private String outputFolder; 
	/**
	 * The stream each constructor opens; extractToDisk reads it.
	 */
	private ZipInputStream zis;
	private String filename = null;
	private File downloadDir;

	
	/**
	 * Outputs a Directory Chooser.
	 * Stores the selected folder in downloadDir
	 */
	public final void save(){

		String choosertitle = null;

		JFileChooser chooser = new JFileChooser() {

			private static final long serialVersionUID = 1L;

			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				// An empty transparent 16x16 image replaces the dialog's default window icon.
				BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB_PRE);
				dialog.setIconImage(image);
				return dialog;
			}
		};

		chooser.setCurrentDirectory(new File("C:" + Context.SEP));
		chooser.setDialogTitle(choosertitle);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		disableButtons(chooser);
		chooser.setAcceptAllFileFilterUsed(false);

		// only remember the folder when the user approved the selection
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			downloadDir = chooser.getSelectedFile();
		}
	}

	/**
	 * Hide the chooser's icon buttons except the "up folder" button
	 * @param c
	 */
	private static final void disableButtons(Container c) {
		int len = c.getComponentCount();
		for (int i = 0; i < len; i++) {
			Component comp = c.getComponent(i);
			if (comp instanceof JButton) {
				JButton b = (JButton) comp;
				Icon icon = b.getIcon();
				// The icon is compared by identity with the look and feel's up-folder icon.
				// Buttons without an icon, such as Open and Cancel, stay visible.
				if (icon != null && icon != UIManager.getIcon("FileChooser.upFolderIcon")) {
					b.setVisible(false);
				}
			} else if (comp instanceof Container) {
				// The icon buttons sit in nested panels, so the search recurses into every
				// sub-container.
				disableButtons((Container) comp);
			}
		}
	}

	/**
	 * Unzip constructor
	 * @param zipString hex encoded zip data
	 * @param outputFolder
	 * @throws NoSuchFileException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public Unzip(String zipString, String outputFolder) throws NoSuchFileException, IOException, InterruptedException {
		super();
		this.outputFolder = outputFolder;
		mkDir(); //Create Folder for UnzipToString
		// parseHexBinary throws IllegalArgumentException on odd length or non-hex characters.
		zis = new ZipInputStream(new ByteArrayInputStream(DatatypeConverter.parseHexBinary(zipString)));
		
	}

		
	/**
	 * Constructing Method if you have the File and a DefaultFileName declared.
	 * @param zipFile
	 * @param outputFolder
	 * @param filename
	 * @throws NoSuchFileException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public Unzip(File zipFile, String outputFolder, String filename) throws NoSuchFileException, IOException, InterruptedException {
		super();
		this.filename = filename;
		this.outputFolder = outputFolder;
		mkDir(); // Create Folder for FileUnzip
		try {
			// If the file is missing, a warning dialog is shown and the exception is thrown on.
			zis = new ZipInputStream(new FileInputStream(zipFile));
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showMessageDialog(null, "Unzip File Not Found: " + e.getMessage(),"Warning",2);
			throw e;}
		
	}

	/**
	 * Constructing Method if you have the File.
	 * @param zipFile
	 * @param outputFolder
	 * @throws NoSuchFileException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public Unzip(File zipFile, String outputFolder) throws NoSuchFileException, IOException, InterruptedException {
		super();
		this.outputFolder = outputFolder;
		mkDir(); // Create Folder for FileUnzip
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showMessageDialog(null, "Unzip File Not Found: " + e.getMessage(),"Warning",2);
			throw e;}
		
	}

	
	/**
	 * Make Directories on the Disk
	 * @throws NoSuchFileException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void mkDir() throws NoSuchFileException, IOException, InterruptedException{
	// The mkdirs result is ignored, and a folder that already exists is accepted.
	new File(outputFolder).mkdirs();
	}

	/**
	 * Unzip files to Disk
	 * @throws FileNotFoundException
	 * @throws SecurityException
	 * @throws ZipException
	 * @throws IOException
	 */
	public void extractToDisk() throws FileNotFoundException, SecurityException, ZipException, IOException {

		// Entries are copied in 1 KB chunks.
		byte[] buffer = new byte[1024];
		File folder = new File(outputFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}
		ZipEntry ze = zis.getNextEntry();
		while (ze != null) {
			String fileName = ze.getName();
			File newFile = new File(outputFolder + File.separator + fileName);

			// skip entries that would be written outside the output folder
			if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				LOGGER.log(Level.WARNING, "Skipping zip entry outside output folder: " + fileName);
				ze = zis.getNextEntry();
				continue;
			}

			// create all non exists folders
			// else you will hit FileNotFoundException for compressed folder
			new File(newFile.getParent()).mkdirs();
			// a directory entry is a folder, not a file
			if (ze.isDirectory()) {
				newFile.mkdirs();
				ze = zis.getNextEntry();
				continue;
			}

			FileOutputStream fos = new FileOutputStream(newFile);

			
			try {
				int len;

				// read returns -1 at the end of the current entry, so this loop copies exactly one
				// entry.
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} finally {
				try {
					fos.close();
				}
				catch(IOException ex){
					LOGGER.log(Level.FINE,"Failed to close FileOutputStream. extractToDisk");
				}
			}

			LOGGER.log(Level.INFO, "unzip : " + newFile.getAbsoluteFile());
			ze = zis.getNextEntry();
		}
		
		zis.closeEntry();
	    // After this close the shared stream is used up, so a second extractToDisk call needs a
	    // new Unzip.
	    zis.close();



	}

}
