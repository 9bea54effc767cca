/*
 * A Swing frame that hosts a multi-step wizard. The steps are kept in a static, ordered vector of
 * WizardPanel objects that every instance shares. The constructor first reads a key and password
 * from the environment or system properties, then parses the start arguments and registers itself
 * in Context before init runs. init sets up logging and the global UIManager look, optionally
 * swaps the native title bar for a draggable custom one, and checks the process's groups. It then
 * lets subclasses add panels, imports a certificate, builds the south navigator and the west menu,
 * and shows the frame. When the window is closed, the listener callbacks log the event, clean up
 * helper files, close the log file and may upload the log.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1Titlebar;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.HelperFiles;
import com.sap.support.connectivity.b1.util.LOGFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class WizardDialog extends JFrame implements WindowListener,
		WindowFocusListener, WindowStateListener {

	/**
	 * Created by initLogger and closed by windowClosed. Because it is static, a second frame's
	 * initLogger replaces the reference, so only the last handler gets closed there.
	 */
	private static FileHandler filehandler;

	/**
	 * The global logger. initLogger attaches the file handler and sets the level, so records
	 * logged before init runs go to the default parent handlers instead.
	 */
	private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

	/**
	 * Shared by every instance in insertion order. MenuePanel reads it when it is constructed, so
	 * applyWizardPanels must have filled it before init builds the menu.
	 */
	private static java.util.Vector<WizardPanel> panels = new java.util.Vector<WizardPanel>();
	public static final char SEP = File.separatorChar;

	/**
	 * Replaces the vector reference itself. Code holding the old vector from getPanels keeps
	 * seeing the old contents.
	 */
	protected static void setPanels(java.util.Vector<WizardPanel> vectorWP) {
		WizardDialog.panels = vectorWP;
	}

	protected static void addPanel(WizardPanel wPanel) {
		panels.addElement(wPanel);
	}

	/**
	 * Links each panel to the following one within this array only, and gives the last one null.
	 * For [A, B, C] the links are A→B, B→C and C→null. A panel already in the vector is not
	 * relinked to A.
	 */
	protected static void addPanels(WizardPanel[] wPanels) {
		for (int i = 0; i < wPanels.length; i++) {
			wPanels[i].setNextPanel(
					(i < wPanels.length - 1 ? wPanels[(i + 1)] : null),
					wPanels[i]);
			WizardDialog.panels.addElement(wPanels[i]);
		}
	}

	protected static java.util.Vector<WizardPanel> getPanels() {
		return WizardDialog.panels;
	}

	/**
	 * Compares by identity, not equals. A panel that is present is returned as is; an unknown
	 * panel falls back to the first element. On an empty vector, elementAt(0) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static WizardPanel getWizPanel(WizardPanel wPanel) {
		for (int i = 0; i < panels.size(); i++) {
			if (panels.elementAt(i) == wPanel) {
				return panels.elementAt(i);
			}
		}
		return panels.elementAt(0);
	}

	/**
	 * The short form of the current app name is prefixed to the title. In title-bar mode the text
	 * goes to the static B1Titlebar, because the undecorated frame shows no native title.
	 */
	public final void setWizardTitle(String title){
		if(Context.isTitlebar()){
			B1Titlebar.setTitle(Context.getAppNameShortName(Context.getAppname()) + " - " + title);
		}else{
			this.setTitle(Context.getAppNameShortName(Context.getAppname()) + " - " + title);
		}
	}
	
	/**
	 * Subclass hook that fills the panel vector. init calls it after the admin check and before
	 * the certificate step, the navigator and the menu are built.
	 */
	protected void applyWizardPanels() throws UnsupportedEncodingException {
	}

	/**
	 * When the log is to be sent, the old log is deleted first so that the file opened next in
	 * append mode holds only this run. Disabling parent handlers keeps records off the console
	 * handlers.
	 */
	protected final void initLogger() throws SecurityException, IOException {
		if(Context.isSendLog()){
			Context.deleteLog();	
		}
		filehandler = new FileHandler(Context.getLogfile(), true);
		
		filehandler.setFormatter(new LOGFormatter());
		LOGGER.addHandler(filehandler);

		LOGGER.setLevel(Context.getLogLevel());
		LOGGER.setUseParentHandlers(false);
		LOGGER.config("Log configuration done.");
	}

	protected void doIt() {

	}

	private static JMenuBar mb;

	private static B1Titlebar b1TitleBar;
	/**
	 * The press point inside the menu bar, recorded on mouse press and subtracted on each drag to
	 * move the frame.
	 */
	int pX, pY;

	/**
	 * Must run before the frame becomes displayable, because setUndecorated throws
	 * IllegalComponentStateException on a displayable frame. The line border replaces the missing
	 * native frame edge.
	 */
	private final void setTitlebar() {
		getRootPane().setBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		setUndecorated(true);
		mb = new JMenuBar();

		mb.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		mb.setLayout(new BorderLayout());
		mb.setBorder(BorderFactory.createEmptyBorder());
		b1TitleBar = new B1Titlebar(this);
		mb.add(b1TitleBar);

		// drag the undecorated window by its menu bar
		mb.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				WizardDialog.this.pX = me.getX();
				WizardDialog.this.pY = me.getY();
			}
		});
		// Drag events are relative to the menu bar, which moves with the window. So each event
		// shifts the window by the offset from the press point: a press at (50,10) and a drag
		// event at (70,12) move it by (20,2).
		mb.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent me) {
				WizardDialog.this.setLocation(WizardDialog.this.getLocation().x
						+ me.getX() - WizardDialog.this.pX, WizardDialog.this
						.getLocation().y + me.getY() - WizardDialog.this.pY);
			}
		});
		setJMenuBar(mb);
	}

	/**
	 * Writes global UIManager defaults, which only components created afterwards pick up. This is
	 * why init calls it before any panel, menu or navigator is built. Wrapping values in
	 * ColorUIResource marks them as look-and-feel defaults rather than explicit component
	 * settings.
	 */
	private final void setColors(){

		java.util.ArrayList<Object> gradientsButton = new java.util.ArrayList<Object>(
				5);

		gradientsButton.add(1.0);
		gradientsButton.add(0.0);
		gradientsButton.add(Context.BUTTONCOLOR);
		gradientsButton.add(Context.BUTTONCOLORGRADIENT);
		gradientsButton.add(Color.WHITE);
		UIManager.put("OptionPane.background", new javax.swing.plaf.ColorUIResource(
				Color.WHITE));

		UIManager.put("Panel.background", new javax.swing.plaf.ColorUIResource(
				Color.WHITE));

		UIManager.put("Button.disabledText",
				new javax.swing.plaf.ColorUIResource(Color.GRAY));

		UIManager.put("CheckBox.background",
				new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("RadioButton.background",
				new javax.swing.plaf.ColorUIResource(Color.WHITE));
		UIManager.put("Button.background", new javax.swing.plaf.ColorUIResource(
				(Context.BUTTONCOLOR)));

		UIManager.put("Button.foreground", new javax.swing.plaf.ColorUIResource(
				Color.BLACK));

		UIManager.put("Button.border", 
				(Context.BUTTONBORDER));

		UIManager.put("Button.gradient", gradientsButton);
		UIManager.put("Button.select",
				Context.BUTTONSELECTCOLOR);

		java.util.ArrayList<Object> gradientsMenu = new java.util.ArrayList<Object>(
				5);
		gradientsMenu.add(1.0);
		gradientsMenu.add(0.5);
		gradientsMenu.add(new Color(190, 200, 220));
		gradientsMenu.add(Color.WHITE);
		gradientsMenu.add(Color.WHITE);

		UIManager.put("MenuBar.gradient", gradientsMenu);

		UIManager.put("MenuBar.background", new javax.swing.plaf.ColorUIResource(new Color(200,
				210, 240)));

		UIManager.put("MenuBar.foreground", new javax.swing.plaf.ColorUIResource(new Color(200,
				210, 240)));

		UIManager.put("CheckBox.interiorBackground",
				new javax.swing.plaf.ColorUIResource(Color.WHITE));
		UIManager.put("FormattedTextField.inactiveBackground",
				new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("Table.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("Table.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("Table.gridColor", new javax.swing.plaf.ColorUIResource(Color.LIGHT_GRAY));

		UIManager.put("Table.shadow", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("ScrollPane.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("Viewport.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("List.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("TableHeader.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("TableHeader.cellBorder", BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));

		UIManager.put("Label.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("TabbedPane.background", Color.WHITE);

		UIManager.put("EditorPane.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));
		UIManager.put("ScrollBar.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));
		UIManager.put("TextArea.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));
		UIManager.put("EditorPane.background", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		// new Color(0, true) is ARGB zero, meaning fully transparent, so these tabbed-pane areas
		// paint nothing over the white panels behind them.
		UIManager.put("TabbedPane.focus", new Color(0, true));
		UIManager.put("TabbedPane.tabAreaBackground", new Color(0, true));
		UIManager.put("TabbedPane.selected", new Color(0, true));
		UIManager.put("TabbedPane.contentBorderInsets", new java.awt.Insets(1, 0,
				0, 0));
		UIManager.put("TabbedPane.contentAreaColor", new javax.swing.plaf.ColorUIResource(Color.WHITE));

		UIManager.put("TabbedPane.selectedTabPadInsets", new java.awt.Insets(0, 0,
				0, 0));
		UIManager.put("TabbedPane.shadow", new Color(0, true));
		UIManager.put("TabbedPane.selectionFollowsFocus", false);
		UIManager.put("TabbedPane.tabInsets", new java.awt.Insets(5, 10, 5,10));
		UIManager.put("TabbedPane.tabRunOverlay", 100);
		UIManager.put("TabbedPane.tabsOverlapBorder", false);

		UIManager.put("ScrollBar.width", 14);
		UIManager.put("ScrollBar.squareButtons", false);

		UIManager.put("ScrollBar.thumb", new Color(215,220,240));
		UIManager.put("ScrollBar.thumbShadow", new Color(215,220,240));
		UIManager.put("ScrollBar.thumbDarkShadow", new Color(215,220,240));

		// Each text field border is a light gray line outside empty padding of 4 top, 1 left, 3
		// bottom and 3 right pixels. The same border is used for password, formatted and plain
		// text fields.
		UIManager.put("PasswordField.border", BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY),BorderFactory.createEmptyBorder(4,1,3,3)));		
		UIManager.put("FormattedTextField.border", BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY),BorderFactory.createEmptyBorder(4,1,3,3)));		
		UIManager.put("TextField.border", BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY),BorderFactory.createEmptyBorder(4,1,3,3)));	
	}
	
	private void setStyle() {
	}

	/**
	 * Like setColors, this only affects components created after the call. Buttons, tabs, table
	 * headers and the multi-line text components get the larger font.
	 */
	private final void setFonts() {
		UIManager.put("Button.font", Context.B1FontLarge);
		UIManager.put("CheckBox.font", Context.B1Font);
		UIManager.put("RadioButton.font", Context.B1Font);
		UIManager.put("Label.font", Context.B1Font);
		UIManager.put("List.font", Context.B1Font);
		UIManager.put("OptionPane.font", Context.B1Font);
		UIManager.put("Panel.font", Context.B1Font);
		UIManager.put("ProgressBar.font", Context.B1Font);
		UIManager.put("ScrollPane.font", Context.B1Font);
		UIManager.put("Viewport.font", Context.B1Font);
		UIManager.put("TabbedPane.font", Context.B1FontLarge);
		UIManager.put("Table.font", Context.B1Font);
		UIManager.put("TableHeader.font", Context.B1FontLarge);
		UIManager.put("TextField.font", Context.B1Font);
		UIManager.put("FormattedTextField.font", Context.B1Font);
		UIManager.put("PasswordField.font", Context.B1Font);
		UIManager.put("TextArea.font", Context.B1FontLarge);
		UIManager.put("TextPane.font", Context.B1FontLarge);
		UIManager.put("EditorPane.font", Context.B1FontLarge);
		UIManager.put("TitledBorder.font", Context.B1Font);
		UIManager.put("ToolBar.font", Context.B1Font);
		UIManager.put("ToolTip.font", Context.B1Font);
	}

	/**
	 * The navigator's view fills the centre and the logo with the resize handle sits on the east
	 * side. The matte border draws a single light gray line along the top edge only.
	 */
	private final class SouthPanel extends B1Panel {
		public SouthPanel(Navigator navigator) {
			setLayout(new BorderLayout());
			add(navigator.getView(), BorderLayout.CENTER);
			add(new LogoAndResizePanel(), BorderLayout.EAST);
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		}

		private final class LogoAndResizePanel extends B1Panel {

			public LogoAndResizePanel() {
				setLayout(new java.awt.BorderLayout());
				add(new ResizePanel(), BorderLayout.EAST);
				add(new LogoButton());

			}

			/**
			 * Disabled so clicks do nothing. Setting the disabled icon to the same image keeps the
			 * logo from being drawn greyed out.
			 */
			private final class LogoButton extends B1Button {
				public LogoButton() {
					super(new ImageIcon(
							WizardDialog.class
									.getResource("/resources/B1logo.PNG")));
					setDisabledIcon(new ImageIcon(WizardDialog.class
							.getResource("/resources/B1logo.PNG")));
					setEnabled(false);
				}
			}

			private final class ResizePanel extends B1Panel {
				public ResizePanel() {
					setLayout(new java.awt.BorderLayout());
					setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					add(new ResizeButton(), BorderLayout.SOUTH);
				}

				/**
				 * Forwards press and drag events to the frame's resizeEast methods. Because it
				 * sits at the east edge of the south panel, it moves with the right edge of the
				 * window as the width changes.
				 */
				private final class ResizeButton extends B1Button {

					public ResizeButton() {
						super(new ImageIcon(
								WizardDialog.class
										.getResource("/resources/resize.png")));
						setBackground(Color.WHITE);
						setFocusable(false);
						setBorder(new EmptyBorder(0, 0, 0, 0));
						setOpaque(false);
						setFocusPainted(false);
						setFocusPainted(false);
						setMargin(new java.awt.Insets(0, 0, 0, 0));
						setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
						setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
						
						this.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent ae) {
							}});

						
						
						this.addMouseListener(new MouseAdapter() {
							public void mousePressed(MouseEvent evt) {
								resizeEastMousePressed(evt);
							}

							public void mouseReleased(MouseEvent evt) {
								resizeEastMouseReleased(evt);
							}
						});
						this.addMouseMotionListener(new MouseMotionAdapter() {
							public void mouseDragged(MouseEvent evt) {
								resizeEastMouseDragged(evt);
							}
						});
					}
					
					/**
					 * Minimum, maximum and preferred size are all the same, so layouts cannot
					 * stretch the handle. The preferred size keeps the icon's natural width and
					 * fixes the height at 16.
					 */
					@Override
					public final Dimension getMaximumSize() {
						return getPreferredSize();
					}

					@Override
					public final Dimension getMinimumSize() {
						return getPreferredSize();
					}

					@Override
					public final Dimension getPreferredSize() {
						return new Dimension(super.getPreferredSize().width, 16);
					}
				}
			}
		}
	}

	/**
	 * Set on each resize press; the drag code does not read it. The X and Y fields are static and
	 * so shared across all instances.
	 */
	int h = this.getHeight();
	static int X1 = 0, X2 = 0, Y1 = 0, Y2 = 0;

	
	/**
	 * Records the press point in handle coordinates. Each drag event is measured against this
	 * point.
	 */
	private final void resizeEastMousePressed(java.awt.event.MouseEvent evt) {
		X1 = evt.getX();
		Y1 = evt.getY();
		h = this.getHeight();
	}

	private final void resizeEastMouseReleased(java.awt.event.MouseEvent evt) {
	}

	// only the width follows the drag, the height stays fixed
	private final void resizeEastMouseDragged(java.awt.event.MouseEvent evt) {
		X2 = evt.getX();
		Y2 = evt.getY();
		this.setSize((this.getWidth() - (X1 - X2)), Context.SIZEHEIGHT);
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
		return;
	}

	/**
	 * Runs after dispose. The closing record is logged before the handler is closed so that it
	 * reaches the file, and the log upload comes after closing so that it sees the finished file.
	 * Helper files are deleted only when the app name is exactly "SIW".
	 */
	@Override
	public void windowClosed(WindowEvent arg0) {
		LOGGER.log(Level.INFO, "Application closed");
		if(Context.getAppname().equals("SIW")){
			HelperFiles.delete();
		}

		filehandler.close();
		if(Context.isSendLog()){
			B1OdataServices.logUpdate();
		}

	}

	@Override
	public void windowClosing(WindowEvent arg0) {

	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {

	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {

	}

	@Override
	public void windowIconified(WindowEvent arg0) {

	}

	@Override
	public void windowOpened(WindowEvent arg0) {

	}

	/**
	 * A vertical list of step names on the west side of the frame, with the current step
	 * highlighted.
	 */
	private final class MenuePanel extends B1Panel {

		private final class MenuItemPanel extends B1Panel {
			MenuePanel.MenuItemPanel.MenueItem item;

			private final class MenueItem extends B1Label {
				public MenueItem(String name) {
					super(name);
					this.setFont(Context.B1FontLarge);
				}
			}

			public MenuItemPanel(String name) {
				this.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
				this.add(item = new MenueItem(name));
			}

			@Override
			public final Dimension getMaximumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			/**
			 * Every entry is fixed at 100 by 45 pixels, so the box layout stacks them evenly and
			 * does not widen them.
			 */
			@Override
			public final Dimension getPreferredSize() {
				return new Dimension(100, 45);
			}

			public String getText() {
				return item.getText();
			}

			public void setText(String text) {
				item.setText(text);
			}

		}

		/**
		 * Names come from the shared panel vector at construction time, so panels added later are
		 * not shown. The names [Login, Login, System, Done] give three entries: Login, System,
		 * Done. A repeat that is not adjacent gets its own entry, and the comparison ignores case.
		 */
		public MenuePanel() {
			this.setLayout(new BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));
			this.setBorder(BorderFactory.createEmptyBorder(40, 10, 40, 10));
			List<String> menueNames = new ArrayList<String>();
			for (int i = 0; i < panels.size(); i++) {
				menueNames.add(panels.elementAt(i).panelname);
			}
			// consecutive panels with the same name share one menu entry
			for (int i = 0; i < menueNames.size(); i++) {
				if (i < menueNames.size() - 1) {
					if (!menueNames.get(i).equalsIgnoreCase(
							menueNames.get(i + 1))) {
						this.add(new MenuItemPanel(menueNames.get(i)));
					}
				} else {
					this.add(new MenuItemPanel(menueNames.get(i)));
				}

			}
			// Starts with the "Login" entry highlighted. If no entry has that name, none is
			// highlighted.
			setItem("Login");
		}

		 /**
		  * First strips the highlight markup and underline from every entry, then marks the
		  * matching one. The match ignores case, but the highlighted text uses the argument's own
		  * spelling. Stripping works only if the open and close strings match exactly what was
		  * inserted.
		  */
		 public final void setItem(String name) {
		 Component[] components = this.getComponents();
		 String open="<html><b><font color=\"rgb(160,180,240)\">";
		 String close="</font></b></html>";
		 for (final Component component : components) {

			 if (component instanceof MenuItemPanel) {
				 String text = ((MenuItemPanel) component).getText();
				 text = text.replace(open, "");
				 text = text.replace(close, "");
				 ((MenuItemPanel) component).item.setBorder(BorderFactory
						 .createMatteBorder(0, 0, 0, 0, Color.WHITE));
				 ((MenuItemPanel) component).setText(text);

				 if (((MenuItemPanel) component).getText()
						 .equalsIgnoreCase(name)) {
					 
					 	((MenuItemPanel) component).setText(open+name+close);
					 ((MenuItemPanel) component).item.setBorder(BorderFactory
							 .createMatteBorder(0, 0, 1, 0, Context.MENUEITEMCOLOR));
				 }
			 }
		 }

		 }
	}

	/**
	 * Stays null until init builds the menu. setMenueItem ignores calls until then, and always
	 * ignores them outside title-bar mode.
	 */
	private static MenuePanel menueB1 = null;

	public void setMenueItem(String name) {
		if (Context.isTitlebar() && menueB1 != null) {

			menueB1.setItem(name);

		}
	};

	/**
	 * Argument errors only show a dialog; construction then continues with whatever was set before
	 * the failure. The frame is registered in Context before init so that code run during init can
	 * reach it. When init fails the frame is disposed, yet the constructor still returns normally.
	 */
	public WizardDialog(String[] args, String name) {
		readKey();
		try {
			readParameters(args);
		} catch (IllegalArgumentException e1) {
			LOGGER.log(Level.FINEST, e1.getMessage(), e1);
			B1OptionPane
					.showMessageDialog(
							null,
							"Problem to read start arguments. \nIllegal Argument",
							"Error", JOptionPane.ERROR_MESSAGE);
		} catch (UnsupportedEncodingException e1) {
			LOGGER.log(Level.FINEST, e1.getMessage(), e1);
			B1OptionPane
					.showMessageDialog(
							null,
							"Problem to read start arguments. \nUnsupported Encoding.",
							"Error", JOptionPane.ERROR_MESSAGE);
		}

		Context.setAppName(name);
		Context.setWizardDialog(this);

		getContentPane().setSize(Context.SIZEWIDTH, Context.SIZEHEIGHT);
		try {
			init();
		} catch (java.io.IOException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
					.showMessageDialog(
							this,
							"The application cannot access all required files. \n\r Please verify you have enought permissions.\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
			this.dispose();
		} catch (InterruptedException e) {

			B1OptionPane
					.showMessageDialog(
							this,
							"An Windows command was interrupted. \n\r \n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
							"Error", JOptionPane.ERROR_MESSAGE);
			this.dispose();
		}
	}

	/**
	 * The output map is keyed by the command string. When the group list lacks the elevated
	 * marker, only a warning dialog appears and the method returns normally; startup continues.
	 */
	public static final void isAdmin() throws java.nio.file.NoSuchFileException, java.io.IOException, InterruptedException {
   
		CMDCommands command = new CMDCommands("whoami /groups", true, true);
		Map<String, String> cmdReturnOutput = command.executeAll();
		// S-1-16-12288 is the high mandatory integrity level of an elevated process
		if (!cmdReturnOutput.get("whoami /groups").contains("S-1-16-12288"))
			B1OptionPane
					.showMessageDialog(
							null,
							"Application may not startet as administrator. \n\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
							"Warning", JOptionPane.WARNING_MESSAGE);
	};
	
	/**
	 * The logger is set up first so that later steps are logged, and the UI defaults come before
	 * any component is made. A failed certificate step returns early, leaving the frame disposed
	 * and never shown.
	 */
	private final void init() throws java.io.IOException, InterruptedException {

		initLogger();
		setColors();
		setFonts();
		setStyle();

		String user = System.getProperty("user.name");
		// The titlebar comes first: the warning isAdmin may show makes the frame displayable.
		if (Context.isTitlebar()) {
			setTitlebar();
		}
		isAdmin();
		Context.setIs64Bit();
		applyWizardPanels();
		LOGGER.config("Screens added");
		
		// The south and west parts are built only after this, so applyWizardPanels has already
		// filled the vector that Navigator and MenuePanel read.
		if (!applyCertificate()) {
			return;
		}
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(new SouthPanel(new Navigator(this)), "South");
		java.awt.Toolkit.getDefaultToolkit().setDynamicLayout(true);
		setMinimumSize(new java.awt.Dimension(Context.SIZEWIDTH, Context.SIZEHEIGHT));

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

		java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame using the configured width. On a 1920-pixel-wide screen with a
		// configured width of 800, x is 960 - 400 = 560. The width actually applied is the
		// preferred width, which can differ from the configured one.
		setBounds(screen.width / 2 - Context.SIZEWIDTH / 2,
				screen.height / 2 - Context.SIZEHEIGHT / 2,
				getPreferredSize().width, Context.SIZEHEIGHT);

		menueB1 = new MenuePanel();
		getContentPane().add(menueB1, "West");

		// The listeners are registered just before the frame is shown. A frame disposed earlier in
		// init never receives windowClosed through them, so its log handler is not closed there.
		addWindowListener(this);
		addWindowFocusListener(this);
		addWindowStateListener(this);
		setVisible(true);
	}
	
	// environment variables take precedence over system properties
	private static final void readKey(){
		// Values are trimmed before storing. The password is handed over as a char array rather
		// than a String.
		if(System.getenv("B1key")!=null){
			Context.setScrambleKey(System.getenv("B1key").trim());
		}else if(System.getProperty("B1key")!=null){
			Context.setScrambleKey(System.getProperty("B1key").trim());
		}
		if(System.getenv("B1pw")!=null){
			Context.setB1pw(System.getenv("B1pw").trim().toCharArray());
		}else if(System.getProperty("B1pw")!=null){
			Context.setB1pw(System.getProperty("B1pw").trim().toCharArray());
		}

	};

	/**
	 * Returns null when the resource is not on the classpath; applyCertificate then falls back to
	 * the local file.
	 */
	private static final InputStream getCertificateInputStream(){
		return WizardDialog.class.getResourceAsStream("/resources/sap.cer"); 
	}
	
	/**
	 * The path is relative to the process's working directory.
	 */
	private static final InputStream getCertificateInputStreamFromFile() throws java.io.FileNotFoundException{
		return new java.io.FileInputStream("sap.cer"); 
	}
	
	/**
	 * Copies the certificate to a temporary file under Context.TMPPATH, runs the delete statement
	 * and then the add statement, and removes the temporary file in finally. A missing resource
	 * and a missing local file end the method quietly. Returns false when a failure has disposed
	 * the frame.
	 */
	private final boolean applyCertificate() {
		boolean applied = true;
		Path tempCertPath = null;
		Path certPath = null;

		// the bundled resource is preferred, a local file is the fallback
		InputStream certificateStream = getCertificateInputStream();
		if( certificateStream==null){
			LOGGER.log(Level.FINEST, "No certificate  as resourcesap.cer");
			try {
				certificateStream = getCertificateInputStreamFromFile();
			} catch (java.io.FileNotFoundException e) {
				LOGGER.log(Level.FINEST, "No certificate file availablesap.cer");
				return true;
			}
		}
		try {
			// TMPPATH is joined to the file name without a separator, so it has to end with one.
			tempCertPath = Paths.get(Context.TMPPATH+"sap"+".cer");
			Files.copy(certificateStream, tempCertPath,
					StandardCopyOption.REPLACE_EXISTING);
			certPath = Paths.get("sap" + ".cer");

			// The result of the delete statement is not inspected; only the output of the add
			// statement is checked.
			new CMDCommands(Context.DELETECERTFROMKEYSTORESTMNT, true, true).execute(true);
			Map<String, String> result = new CMDCommands(Context.ADDCERTTOKEYSTORESTMNT, true, true).executeAll(true);
			// The add counts as failed when its output contains "Exit value is:". That failure
			// only shows an information dialog; applied stays true and startup continues.
			if(result.get(Context.ADDCERTTOKEYSTORESTMNT).contains("Exit value is:")){
				B1OptionPane
				.showMessageDialog(
						null,
						"Unable to add certificate to Java key store. \n" +
						"Please add certificate to Java with Java keytool.exe.\n",

						"Information", JOptionPane.INFORMATION_MESSAGE);
			}
		} 
		catch (NoSuchFileException e){
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
			.showMessageDialog(
					null,
					"Unable to add certificate to Java key store. No Such File: \n"+e.getMessage()+"\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",

					"Error", JOptionPane.ERROR_MESSAGE);
			this.dispose();
			applied = false;
		}
		catch (InterruptedException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
			.showMessageDialog(
					null,
					"Unable to add certificate to Java key store. Interrupted command: \n"+e.getMessage()+"\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",

					"Error", JOptionPane.ERROR_MESSAGE);
			this.dispose();
			applied = false;
		}catch (java.io.IOException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane
			.showMessageDialog(
					null,
					"Unable to add certificate to Java key store. File Access Error: \n"+e.getMessage()+"\n\nThe application will be closed now. \nPlease feel free to contact your Business One SAP Partner or SAP support.",
					"Error", JOptionPane.ERROR_MESSAGE);
			this.dispose();
			applied = false;
		}
		finally {
			// Closes the stream and removes the temporary copy on every path through the try
			// block. An error here also disposes the frame and makes the method return false.
			try {
				certificateStream.close();
				Files.delete(tempCertPath);
			} catch (java.io.IOException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane
				.showMessageDialog(
						null,
						"File Access Error: \n"+e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				this.dispose();
				applied = false;
			}

		}
		return applied;
	}

	@Override
	public void windowStateChanged(WindowEvent arg0) {
	}

	@Override
	public void windowGainedFocus(WindowEvent arg0) {

	}

	@Override
	public void windowLostFocus(WindowEvent arg0) {

	}

	public void setNavigator(Navigator navi) {

	}

	/**
	 * Parsing stops at the first argument not starting with "-". Each flag consumes a fixed count
	 * of following values: -login 2, -log 1, -app 1, -proxy 4, -url 1, -smpurl 1, -keystore 4,
	 * -help 0. Unknown flags consume only themselves. "-log FINE -app SIW x" sets the log level
	 * and app, then stops at "x". A flag at the end without enough values shows an error and ends
	 * the parsing.
	 */
	protected void readParameters(String[] args)
			throws IllegalArgumentException, UnsupportedEncodingException {

		try {
			// The index is advanced inside each branch by as many values as that flag consumes.
			// Reading past the end throws the index exception caught below.
			for (int i = 0; i < args.length;) {
				if (!args[i].startsWith("-"))
					break;
				String arg = args[i++];
				if (arg.equals("-login")) {
					Context.setBaseParameters(arg, args[i++], args[i++]);
				} else if (arg.equals("-log")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-app")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-proxy")) {
					Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
				} else if (arg.equals("-url")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-smpurl")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.equals("-keystore")) {
					Context.setBaseParameters(arg, args[i++],args[i++],args[i++],args[i++]);
				} else if (arg.equals("-help")) {
					LOGGER.log(Level.INFO,
							"[-app appname]\n" + "[-help]\n"
									+ "[-log level]\n" + "[-login username systemnumber]\n"
									+ "[-keystore path key password certificatePath]\n"
									+ "[-url odataserviceurl]\n"
									+ "[-proxy host port user password]\n"
									);
					B1OptionPane
							.showMessageDialog(
									null,
									"[-app appname]\n" + "[-help]\n"
											+ "[-log level]\n" + "[-login username systemnumber]\n"
											+ "[-keystore path key password certificatePath]\n"
											+ "[-url odataserviceurl]\n"
											+ "[-proxy host port user password]\n"	,
									"Help", JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			B1OptionPane.showMessageDialog(null, "Failed to read start arguments.", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}
}
