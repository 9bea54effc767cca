/*
 * Covers how the wizard apps start and a few of their UI parts. StartApp with -help shows a usage
 * message, and the wizard then opens on its Login page. A default title bar built after a
 * popup-style bar still shows two icon buttons. The help panel shows its file, and chained pages
 * report their predecessors. All Swing work goes through WizardDriver, which runs reads on the
 * event thread and polls until windows and pages appear.
 */
package com.sap.support.connectivity.b1;

import static com.sap.support.connectivity.b1.WizardDriver.button;
import static com.sap.support.connectivity.b1.WizardDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.UI.B1Titlebar;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.StartApp;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.Test;

public class StartAppTest {

    @Test(timeout = 120000)
    public void helpShowsTheUsageThenTheAppOpensOnItsLoginPage() throws Exception {
        // The -help flag makes StartApp show a usage dialog first; closeMessage reads its text and
        // closes it before the wizard window is looked for.
        StartApp.main(new String[] {"-app", "B1RCSO", "-help", "-url", WizardDriver.standIn()});
        String usage = WizardDriver.closeMessage();
        assertTrue(usage, usage.contains("[-login username systemnumber]"));

        // With no arguments start launches nothing and only waits for the WizardDialog that the
        // main call above opened.
        WizardDialog dialog = WizardDriver.start();
        WizardDriver.waitForPage(dialog, "Login");
        assertTrue(button(dialog, "Next >").isEnabled());
        assertFalse(button(dialog, "Finished").isEnabled());
        assertTrue(button(dialog, "Cancel").isEnabled());
    }

    /**
     * Recurses through nested containers, counting buttons that carry an icon and have a nonzero
     * width, so only buttons that pack() actually laid out count.
     */
    private static int shownIconButtons(Container root) {
        int shown = 0;
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getIcon() != null && c.getWidth() > 0) {
                shown++;
            }
            if (c instanceof Container) {
                shown += shownIconButtons((Container) c);
            }
        }
        return shown;
    }

    @Test(timeout = 60000)
    public void aDefaultTitleBarShowsIconTitleAndCloseButtonAfterAPopupBar() throws Exception {
        // Frame creation, pack and the count all run on the event thread through onEdt, and the
        // frame is disposed before the count is returned.
        int shown = onEdt(() -> {
            JFrame frame = new JFrame();
            // A popup-style bar with its own flags is built first, so the test checks that it
            // leaves the later default bar's two icon buttons in place.
            new B1Titlebar(frame, "popup", false, true, false);
            B1Titlebar bar = new B1Titlebar(frame);
            B1Titlebar.setTitle("wizard");
            frame.add(bar);
            frame.pack();
            int icons = shownIconButtons(bar);
            frame.dispose();
            return icons;
        });
        assertEquals(2, shown);
    }

    @Test(timeout = 60000)
    public void theHelpViewShowsItsFileAndPagesLinkBackToTheirPredecessor() throws Exception {
        File help = File.createTempFile("help", ".html");
        Files.write(help.toPath(), "<p>help of this page</p>".getBytes(StandardCharsets.UTF_8));
        // The editor's private field ep is read by reflection; Context.resetHTMLmessage is called
        // only after the text has been read.
        String shown = onEdt(() -> ((JEditorPane) WizardDriver.field(new EditorPanel(help.getPath()), "ep")).getText());
        Context.resetHTMLmessage();
        assertTrue(shown, shown.contains("help of this page"));

        WizardPanel[] pages = onEdt(() -> new WizardPanel[] {new WizardPanel(), new WizardPanel(), new WizardPanel(), new WizardPanel()});
        // Pages are linked back to front, and each call passes the calling page as the predecessor
        // that the next page's getPrevPanel must return.
        pages[2].setNextPanel(pages[3], pages[2]);
        pages[1].setNextPanel(pages[2], pages[1]);
        pages[0].setNextPanel(pages[1], pages[0]);
        assertSame(pages[0], pages[1].getPrevPanel());
        assertSame(pages[1], pages[2].getPrevPanel());
        assertSame(pages[2], pages[3].getPrevPanel());
    }
}
