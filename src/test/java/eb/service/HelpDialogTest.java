/*
 * Opens a HelpDialog on the packaged help page before each test and disposes it afterwards.
 * follow() fires an ACTIVATED hyperlink event straight at the dialog's editor pane, as a click
 * would. assertShows polls the pane's text because pages load in the background.
 */
package eb.service;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The help dialog as the program opens it, on its own help page. */
public class HelpDialogTest {

  /**
   * Resolved from the class path root; follow() resolves relative links against it.
   */
  URL homeUrl = HelpDialogTest.class.getResource("/eb/enapplet/help.html");
  HelpDialog dialog;

  @Before
  public void open() {
    dialog = new HelpDialog(homeUrl);
    dialog.setSize(384, 480);
    dialog.setVisible(true);
  }

  @After
  public void close() {
    dialog.dispose();
  }

  void follow(String link) throws Exception {
    dialog.editorPane.fireHyperlinkUpdate(
      new HyperlinkEvent(dialog.editorPane, HyperlinkEvent.EventType.ACTIVATED, new URL(homeUrl, link)));
  }

  /** Pages load in the background: waits for the text to show. */
  void assertShows(String text) throws InterruptedException {
    // Up to 50 tries of 100 ms, about five seconds, before the final assertion reports the text
    // actually shown.
    for (int i = 0; i < 50 && !dialog.editorPane.getText().contains(text); i++) {
      Thread.sleep(100);
    }
    assertThat(dialog.editorPane.getText(), containsString(text));
  }

  @Test
  public void linkBackAndHome() throws Exception {
    assertShows("Java Certification Tool");

    follow("policy.html");
    assertShows("The policy file");
    dialog.backB.doClick();
    assertShows("Java Certification Tool");
    // A second back with no earlier page stays on the start page.
    dialog.backB.doClick();
    assertShows("Java Certification Tool");

    follow("policy.html");
    assertShows("The policy file");
    dialog.homeB.doClick();
    assertShows("Java Certification Tool");
  }

  @Test
  public void missingPageShowsErrorUntilHome() throws Exception {
    // The link resolves to a page that cannot be opened, so the pane shows the error text instead.
    follow("missing.html");
    assertShows("Cannot read Document");

    dialog.homeB.doClick();
    assertShows("Java Certification Tool");
  }

  @Test
  public void exitClosesDialogOnly() {
    dialog.exitB.doClick();

    // A disposed window is no longer displayable, which shows the exit button closed the dialog.
    assertFalse(dialog.isDisplayable());
  }
}
