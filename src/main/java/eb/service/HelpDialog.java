/*
 * Builds a help window that shows HTML pages in a scrollable pane, starting at the home URL given
 * to the constructor. The setup code loads that page and lays out a title label, the pane, and
 * HOME, BACK and EXIT buttons. HOME and BACK work through the page history that HistoryEditorPane
 * keeps. When a page cannot be read, an error heading and the exception text replace the pane's
 * content.
 */
package eb.service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Dialog to display HTML help pages, starting from a home URL.
 */
public class HelpDialog extends JDialog {
  
  URL homeUrl;
  
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel masterP = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton exitB = new JButton();  
  JLabel helpL = new JLabel();
  FlowLayout flowLayout1 = new FlowLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  HistoryEditorPane editorPane = new HistoryEditorPane();
  JButton backB = new JButton();
  JButton homeB = new JButton();

  public HelpDialog(Frame frame, String title, boolean modal, URL homeUrl) {
    super(frame, title, modal);
    // homeUrl must be set before jbInit runs, because jbInit loads it into the pane.
    this.homeUrl = homeUrl;
    // If jbInit throws, pack is skipped and the trace is printed, so the dialog can be left partly
    // built.
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public HelpDialog(URL homeUrl) {
    this(null, "", false, homeUrl);
  }
  /** Create, setup, flesh out GUI. */
  void jbInit() throws Exception  {
    panel1.setLayout(borderLayout1);
    masterP.setLayout(borderLayout2);
    exitB.setText("EXIT");
    exitB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exitB_actionPerformed(e);
      }
    });
    // Loading through the overriding setPage makes homeUrl the first history entry, which HOME
    // later returns to.
    editorPane.setPage(homeUrl);
    jPanel1.setLayout(flowLayout1);
    
    helpL.setHorizontalAlignment(SwingConstants.CENTER);
    helpL.setText("HELP for Certification Tool");
    // Link clicks are handled by this listener, which is given the pane itself.
    editorPane.addHyperlinkListener(new ActivatedHyperlinkListener(null, editorPane));
    editorPane.setBackground(new Color(230, 230, 255));
    editorPane.setMinimumSize(new Dimension(400, 230));
    editorPane.setPreferredSize(new Dimension(400, 230));
    editorPane.setEditable(false);
    
    backB.setText("BACK");
    backB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        backB_actionPerformed(e);
      }
    });
    homeB.setText("HOME");
    homeB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        homeB_actionPerformed(e);
      }
    });
    getContentPane().add(panel1);
    panel1.add(masterP, BorderLayout.CENTER);
    masterP.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(homeB, null);
    jPanel1.add(backB, null);
    jPanel1.add(exitB, null);
    masterP.add(helpL, BorderLayout.NORTH);
    masterP.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(editorPane, null);
  }

  void exitB_actionPerformed(ActionEvent e) {
    // Closes this dialog and frees its window resources.
    dispose();
  }

  void homeB_actionPerformed(ActionEvent e)  {
    try {
      editorPane.home();
    }
    catch (IOException ex) {
      // Any history change that home made before the failure stays in place.
      editorPane.setText("<h2>Cannot read Document</h2>"+ex);
    }
  }

  void backB_actionPerformed(ActionEvent e)  {
    try {
      editorPane.backPage();
    }
    catch (IOException ex) {
      // backPage has already dropped the newest entry before it loads, so a failed load still
      // shortens the history.
      editorPane.setText("<h2>Cannot read Document</h2>"+ex);
    }
  }
}
