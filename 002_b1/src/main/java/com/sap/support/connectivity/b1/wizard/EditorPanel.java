/*
 * Shows read-only HTML from Context.getHTMLMessage() in a scrollable view and opens activated
 * links in the desktop browser. The default constructor creates ScrollPane, which creates Message.
 * Message installs the panel's shared kit and doc, inserts the HTML, and assigns itself to ep, so
 * ep is only set once sp exists. The filename constructor first runs that chain, then passes the
 * filename to Context.setHTMLmessage and sets the view's text from Context.getHTMLMessage() again.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class EditorPanel extends B1Panel {

  private static final Logger LOGGER = Logger.getLogger("global");
  
  /**
   * Field initializers run before the constructor body, so kit and doc already exist when Message
   * uses them.
   */
  HTMLEditorKit  kit = new HTMLEditorKit();
  HTMLDocument doc = new HTMLDocument();

  private final class ScrollPane extends JScrollPane {

    private final class Message extends JEditorPane implements ActionListener , HyperlinkListener {

      private final DefaultCaret caret;
    
  
      public Message() {

        caret = (DefaultCaret) getCaret();
        // With NEVER_UPDATE the caret does not follow inserted text, so loading content does not
        // scroll the view.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
      
        // This property makes the HTML reader ignore meta charset declarations instead of stopping
        // with a charset-change exception.
        doc.putProperty("IgnoreCharsetDirective", new Boolean(true));
        
        // This makes default text use the component's own font and foreground color.
        putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        
        // setEditorKit installs a fresh default document from the kit, so setDocument must come
        // after it, or doc would be replaced.
        setEditorKit(kit);
        setDocument(doc);

        StyleContext.NamedStyle centerStyle = StyleContext.getDefaultStyleContext().new NamedStyle();
        StyleConstants.setAlignment(centerStyle, StyleConstants.ALIGN_CENTER);

        addHyperlinkListener(this);
        setEditable(false);

        try {
          // The HTML is appended at the end of doc. On failure the error is only logged at FINEST,
          // and the view stays empty.
          kit.insertHTML(doc, doc.getLength(), Context.getHTMLMessage(), 0, 0, null);
        } catch (BadLocationException e) {
          LOGGER.log(Level.FINEST, e.getMessage(), e);
        } catch (IOException e) {
          LOGGER.log(Level.FINEST, e.getMessage(), e);
        }

      }

      /* Opens activated links in the system browser. */
      @Override
      public final void hyperlinkUpdate(HyperlinkEvent e) {

        // Only clicks (ACTIVATED) are handled; hover events are ignored. When Desktop is
        // unsupported, a click does nothing.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          if (Desktop.isDesktopSupported()) {
            try {
              Desktop.getDesktop().browse(e.getURL().toURI());
            } catch (IOException e1) {
              LOGGER.log(Level.FINEST, e1.getMessage(), e1);
            } catch (URISyntaxException e2) {
              LOGGER.log(Level.FINEST, e2.getMessage(), e2);
            }

          }
        }
      }


      /* Loads the page named by the action command. */
      @Override
      public final void actionPerformed(ActionEvent e) {
        try {
          // The action command must be an absolute URL. setPage replaces the shown content, and
          // bad or unreachable URLs are only logged.
          URL url = new URL(e.getActionCommand());
          setPage(url);
        } catch (MalformedURLException e2) {
          LOGGER.log(Level.FINEST, "Bad URL: " + e.getActionCommand());
        } catch (IOException e2) {
          LOGGER.log(Level.FINEST, "Bad URL: " + e.getActionCommand());
        }
      }

    }

    public ScrollPane() {

      setAlignmentX(Component.LEFT_ALIGNMENT);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // This sets the outer panel's ep field, which the filename constructor relies on after
      // this().
      ep = new Message();
      setViewportView(ep);

      setViewportBorder(null);
      getVerticalScrollBar().setUI(new B1ScrollBarUI());
      getHorizontalScrollBar().setUI(new B1ScrollBarUI());

    }

  }

  JEditorPane ep;

  public ScrollPane sp;

  public EditorPanel() {

    // LINE_AXIS lays out children horizontally, so the single scroll pane fills the row.
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    setAlignmentX(Component.LEFT_ALIGNMENT);

    sp = new ScrollPane();
    add(sp);

  }

  public EditorPanel(String filename) throws IOException {
    this();
    // This runs after this(), so the HTML view filled there is filled again with the file.
    Context.setHTMLmessage(filename);
    ep.setText(Context.getHTMLMessage());
    
  }

}
