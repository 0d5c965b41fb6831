/*
 * Records every URL loaded through setPage, so backPage can reload the one before the newest and
 * home can restart the history from the first.
 */
package eb.service;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

/** A JEditorPane with a back operation. */
class HistoryEditorPane  extends JEditorPane {
  
  List urls = new ArrayList();
  
  public HistoryEditorPane() {
    super.setContentType("text/html");
  }
  
  public void setPage(URL url) throws IOException {
    urls.add(url);
    super.setPage(url);
  }
  
  public void backPage() throws IOException {
    int i = urls.size();
    // With one or no entries there is nothing earlier to return to.
    if(i< 2) return;
    URL url = (URL)urls.get(i-2);
    urls.remove(i-1);
    super.setPage(url);
  }
  
  public void home() throws IOException {
    int i = urls.size();
    if(i< 1) return;
    URL url = (URL)urls.get(0);
    urls.clear();
    // Goes through the overriding setPage, so the first URL becomes the only entry.
    setPage(url);
  }
  
  
}
