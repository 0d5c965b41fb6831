package eb.service;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Follows the links that are activated in a JEditorPane. */
public class ActivatedHyperlinkListener implements HyperlinkListener {

  JEditorPane editorPane;

  /** The frame is not used; HelpDialog hands in null. */
  public ActivatedHyperlinkListener(Frame frame, JEditorPane editorPane) {
    this.editorPane = editorPane;
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {
    // ENTERED and EXITED come from merely hovering over a link; only a click follows it.
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
    try {
      // The pane loads an HTML page in the background and reports no failure, so open it first.
      e.getURL().openStream().close();
      editorPane.setPage(e.getURL());
    }
    catch (IOException ex) {
      // A new document has no page, so that HOME and BACK load theirs again.
      editorPane.setDocument(editorPane.getEditorKit().createDefaultDocument());
      // The exception text goes after the heading, so the page shows what failed.
      editorPane.setText("<h2>Cannot read Document</h2>"+ex);
    }
  }
}
