/*
 * Shows modal message dialogs for the wizard, in one of two ways. The static showMessageDialog and
 * showCancelDialog methods log the message, then hand it to B1PopUp when Context.isTitlebar() is
 * on, or else show a JOptionPane whose only option is a B1Button. The constructor builds a dialog
 * of its own instead: a red icon, the message, and a Close button, and it does not return until
 * that dialog closes. In titlebar mode the window frame is replaced by a menu bar that holds a
 * B1Titlebar, and the pX/pY fields carry the press point from the mouse listener to the drag
 * listener.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1Titlebar;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class B1OptionPane extends JDialog {

  private static final Logger LOGGER = Logger.getLogger("global");
  public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
  public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
  public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;

  private JMenuBar mb;

  private B1Titlebar b1TitleBar;
  protected int pX;
  protected int pY;

  /**
   * The dialog is modal and setVisible(true) is the last step, so the constructor blocks until
   * Close, Escape or the window's close action hides it; callers need not keep the instance.
   */
  public B1OptionPane(JDialog parent, String title, String message, int okOption) {

    /* Pass the parent to the parent class. If true, we are modal! */
    super(parent, title, true);

    // setTitlebar calls setUndecorated, which Swing rejects once the dialog is displayable, so
    // this must stay before pack() and setVisible.
    if (Context.isTitlebar())

    {
      setTitlebar();
    }

    B1Button iconButton = new B1Button(new ImageIcon(SingleLight.class.getResource("/resources/red.png")));

     // Splitting on newlines and appending the parts back with "\n" keeps inner line breaks but
     // drops trailing ones, because String.split discards trailing empty strings. For example,
     // "a\nb\n" becomes "a\nb". An empty message gives one empty part and an empty text area.
     String[] lines = message.split("\n");

      JTextArea ta = new JTextArea();

      for (int i = 0; i < lines.length; i++)
        ta.append(i > 0 ? "\n" + lines[i] : lines[i]);

    // A JPanel's default FlowLayout puts the icon and text side by side, and adding the panel with
    // no constraint places it in the center of the content pane's BorderLayout.
    JPanel messagePane = new JPanel();
    messagePane.add(iconButton);
    messagePane.add(ta);
    /* Add the message panel to the content of the dialog */
    getContentPane().add(messagePane);

    /* Create buttonpanel and Add a Button to the Content of the Dialog */
    JPanel buttonPane = new B1Panel();

    JButton button = new B1Button("Close");
    buttonPane.add(button);
    button.addActionListener(new MyActionListener());

    /* Place it below the message panel */
    getContentPane().add(buttonPane, BorderLayout.PAGE_END);

    /* Set the close operation */
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // pack() sizes the dialog before setLocationRelativeTo centers it over parent, so the
    // centering uses the final size.
    pack();

    setLocationRelativeTo(parent);

    /* Set it visible */
    setVisible(true);
  }

  /* Closes the dialog. */
  class MyActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      /* Just close. */
      setVisible(false);
      // dispose() releases the window's native resources after hiding, matching DISPOSE_ON_CLOSE
      // for the window's own close action.
      dispose();
    }

  }

  /**
   * In titlebar mode, option 0 makes B1PopUp an error popup with a "Cancel" button. Otherwise the
   * JOptionPane always uses ERROR_MESSAGE.
   */
  public static void showCancelDialog(Component parent, String message, String title, int okOption) {

    LOGGER.log(Level.INFO, message);

    if (Context.isTitlebar()) {
      new B1PopUp(message, title, 0);
      return;
    }

    // A component passed as an option is not closed by JOptionPane when clicked, so the listener
    // hides the enclosing dialog itself. That ends the blocking showOptionDialog call. The null
    // check covers a button that is not yet in a window.
    B1Button b = new B1Button("Cancel");
    b.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        /* Hide the option dialog that contains this button */
        Window w = SwingUtilities.getWindowAncestor(b);
        if (w != null)
          w.setVisible(false);
      }
    });

    JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[]{b}, b);

  }

  /**
   * messageType goes straight to B1PopUp as its option. ERROR_MESSAGE (0) gives an error popup
   * with "Cancel", INFORMATION_MESSAGE (1) gives the information icon, and WARNING_MESSAGE (2)
   * gives the warning icon, both with "OK".
   */
  public static void showMessageDialog(Component parent, String message, String title, int messageType) {

    LOGGER.log(Level.INFO, message);

    if (Context.isTitlebar()) {
      new B1PopUp(message, title, messageType);
      return;
    }

    B1Button b = new B1Button("Close");
    b.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        /* Hide the option dialog that contains this button */
        Window w = SwingUtilities.getWindowAncestor(b);
        if (w != null)
          w.setVisible(false);
      }
    });

    JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, new Object[]{b}, b);
  }

  /* Escape closes the dialog. */
  @Override
  public JRootPane createRootPane() {
    // JDialog calls createRootPane while it is being constructed, so the Escape binding exists
    // before the constructor body runs. WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child
    // has focus.
    JRootPane rootPane = new JRootPane();
    KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
    Action action = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
      }

    };
    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(stroke, "ESCAPE");
    rootPane.getActionMap().put("ESCAPE", action);
    return rootPane;
  }


  private final void setTitlebar() {

    getRootPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 3));

    setUndecorated(true);

    mb = new JMenuBar();

    mb.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    mb.setLayout(new BorderLayout());

    b1TitleBar = new B1Titlebar(this);

    mb.add(b1TitleBar);

    mb.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent me) {
        // The press point is stored relative to the menu bar. Because the bar moves with the
        // window, later drag coordinates stay relative to it.
        pX = me.getX();
        pY = me.getY();
      }


    });
    mb.addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseDragged(MouseEvent me) {
        // Each drag moves the window by the cursor's offset from the press point, so the cursor
        // keeps its grip. For example, a press at (40,10) and a drag event at (45,12) move the
        // dialog by (5,2).
        setLocation(getLocation().x + me.getX() - pX, getLocation().y + me.getY() - pY);
      }
    });

    setJMenuBar(mb);
  }




}
