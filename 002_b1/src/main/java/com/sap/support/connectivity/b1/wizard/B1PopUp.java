/*
 * Shows an undecorated, modal popup owned by Context.getWizardDialog(), with an icon, the message,
 * and one button. The constructor turns option into a kind: 0 is an error with "Cancel", 2 is a
 * warning, 1 is information, and any other value shows the information icon. These choices live in
 * static fields, which the nested panels read while add(new MessagePanel()) builds them, so the
 * fields must be set before that call. A draggable B1Titlebar in a menu bar replaces the window
 * frame. Closing an error popup also disposes the wizard dialog.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1Titlebar;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class B1PopUp extends JDialog {

  /* error icon */
  final ImageIcon errorIcon = new ImageIcon(SingleLight.class.getResource("/resources/error.png"));
  final ImageIcon warningIcon = new ImageIcon(SingleLight.class.getResource("/resources/warning.png"));
  final ImageIcon infoIcon = new ImageIcon(SingleLight.class.getResource("/resources/information.png"));

  /**
   * The button text is static and shared by every popup, so each constructor sets it before
   * building its own CloseButton.
   */
  private static String buttonText = "OK";

  private String message;
  private static B1Titlebar b1TitleBar;

  /**
   * The kind flags are static, so they describe the most recently constructed popup. Since option
   * is a single value, at most one of them is true.
   */
  private static boolean isError = false;
  private static boolean isWarning = false;
  private static boolean isInformation = false;

  /**
   * The icon goes on the west side, the text in the center, and the button along the bottom of a
   * BorderLayout.
   */
  private final class MessagePanel extends B1Panel {

    private class IconPanel extends B1Panel {

      private class Icon extends B1Button {
        public Icon() {
          setOpaque(false);
          setBorder(new EmptyBorder(0, 0, 0, 0));
          setFocusable(false);
          setFocusPainted(false);
          setContentAreaFilled(false);
          setBorder(null);
          setBackground(Color.WHITE);
          // Error is tested before warning, and everything else falls through to infoIcon. For
          // example, option 3 shows the information icon with an "OK" button.
          setIcon(isError ? errorIcon : isWarning ? warningIcon : infoIcon);
        }

        /**
         * Pinning the minimum and maximum sizes to the preferred size keeps layouts that read
         * these bounds from stretching or squeezing the icon.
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
          return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
        }

      }

      public IconPanel() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setOpaque(false);
        add(new Icon());
      }
    }

    private final class TextPanel extends B1Panel {

      private final class Text extends JTextArea {

        public Text() {
          // This reads the outer message field, which the B1PopUp constructor assigns before
          // MessagePanel is built. Reordering those steps would show no text.
          super(message);
          setEditable(false);
          setOpaque(false);
        }

        public final void setTitle(String title) {
          setText(title);
        }

      }

      public TextPanel() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setOpaque(false);
        add(new Text());
      }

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
        return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
      }
    }

    private final class ButtonPanel extends B1Panel {

      private final class CloseButton extends B1Button {

        public CloseButton() {
          // buttonText is read at construction time, so it holds whatever the latest B1PopUp
          // constructor set.
          super(buttonText);

          addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
              /* An error also closes the wizard, once there is one */
              if (isError && Context.getWizardDialog() != null)
                Context.getWizardDialog().dispose();
              B1PopUp.this.dispose();
            }
          });
        }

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
          return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
        }

      }

      public ButtonPanel() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setOpaque(false);
        setLayout(new BorderLayout());

        // EAST keeps the button at its preferred width against the right edge instead of spreading
        // it across the panel.
        add(new CloseButton(), BorderLayout.EAST);
      }

    }

    public MessagePanel() {

      setBackground(Color.BLUE);
      setOpaque(false);
      setLayout(new BorderLayout());

      add(new IconPanel(), BorderLayout.WEST);
      add(new TextPanel(), BorderLayout.CENTER);
      add(new ButtonPanel(), BorderLayout.SOUTH);

    }

  }

  int pX;
  int pY;

  public B1PopUp(String message, String title, int option) {

    // The dialog is modal and shown at the end of this constructor, so the call blocks until the
    // popup is disposed.
    super(Context.getWizardDialog(), title, true);
    this.message = message;
    buttonText = "OK";

    // Option 0 labels the button "Cancel", and every other value labels it "OK".
    buttonText = option == 0 ? "Cancel" : "OK";

    isError = option == 0;
    isWarning = (2 == option);
    isInformation = (1 == option);

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    // Dynamic layout is a toolkit-wide setting, so containers in every window re-lay out
    // continuously during interactive resizing, not only this popup.
    Toolkit.getDefaultToolkit().setDynamicLayout(true);

    // The Context popup size constants set a floor that the user cannot resize below.
    setMinimumSize(new Dimension(Context.POPUPSIZEWIDTH, Context.POPUPSIZEHEIGHT));

    addComponentListener(new ComponentAdapter()

    {
      @Override
      public void componentResized(ComponentEvent e)

      {
        setSize(new Dimension(getWidth(), getHeight()));
        super.componentResized(e);
      }

    });

    /* Center the popup on the screen. */
    setBounds(screen.width / 2 - 100, screen.height / 2 - 37, getPreferredSize().width, Context.POPUPSIZEHEIGHT);

    getRootPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));

    getContentPane().setLayout(new BorderLayout(0, 0));
    // setUndecorated must run before pack() makes the dialog displayable, or Swing throws.
    setUndecorated(true);
    JMenuBar mb = new JMenuBar();

    mb.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    mb.setLayout(new BorderLayout());
    mb.setBorder(BorderFactory.createEmptyBorder());

    b1TitleBar = new B1Titlebar(this, "title", false, true, false);

    // setTitle is called on the B1Titlebar class rather than on the b1TitleBar instance.
    B1Titlebar.setTitle(title);

    mb.add(b1TitleBar);

    mb.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent me) {
        // The press point is kept relative to the menu bar. Each drag then shifts the window by
        // the cursor's movement from that point, so the bar stays under the cursor.
        pX = me.getX();
        pY = me.getY();
      }
    });
    mb.addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseDragged(MouseEvent me) {
        setLocation(getLocation().x + me.getX() - pX, getLocation().y + me.getY() - pY);
      }

    });
    setJMenuBar(mb);

    // The nested panels read message and the static kind flags at this moment, so everything above
    // must already be set.
    add(new MessagePanel());

    pack();

    // This runs after pack(), so it centers the final size over the wizard dialog and replaces the
    // position given by the earlier setBounds.
    setLocationRelativeTo(Context.getWizardDialog());

    setVisible(true);
  }

}
