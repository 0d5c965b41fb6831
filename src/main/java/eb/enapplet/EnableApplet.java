package eb.enapplet;

import eb.service.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * This class implements an utility to facilitate
 * the Digital Certification procedure (under Jdk1.2).
 */
public class EnableApplet
			   extends JFrame
{

	private static int MAJOR_VERSION = 0;
	private static int MINOR_VERSION = 11;

	URL homeUrl;
	HelpDialog eahd;

	private boolean dont_do_it;					// A fuzzy way to stop the process

	private String homeDir;
	private String javaDir;						// java.home points to JRE dir
	private String javaVersion;					// java.version 1.1 or 1.2

	private File keystoreFile;
	private File certificateFile;
	private String certificateFileName;

	private boolean verbose;
	private String str;			// A global convenience
	private int ret;			// A global convenience
	private Process process;	// A global convenience

	// BEGIN: of Stdout Facility
	OutputReader errorReader;
	OutputReader outputReader;
	InputWriter inputWriter;

	// Decouples the use of stdout by synchronizing on a single
	// StringBuffer that is read back and forth.
	StdoutWriter stdoutWriter;

	// END: of Stdout Facility

	// this is the main panel
	JPanel masterP = new JPanel();

	// the center panel
	JPanel centerP = new JPanel();
	JPanel topP = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel botP = new JPanel();

	// topP
	JLabel titleL = new JLabel();
	Border border1;

	BorderLayout borderLayout3 = new BorderLayout();

	Border border2;

	FlowLayout flowLayout1 = new FlowLayout();
	JButton helpB = new JButton();
	JButton certB = new JButton();
	JLabel jLabel1 = new JLabel();

	Box box1;

	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel5 = new JPanel();    // Message Area
	JLabel repasswordL = new JLabel();
	JPasswordField password2T = new JPasswordField();
	JLabel aliasL = new JLabel();
	JTextField aliasT = new JTextField();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPasswordField password1T = new JPasswordField();
	JLabel passwordL = new JLabel();
	JLabel introL = new JLabel();
	JPanel jPanel6 = new JPanel();
	JLabel certFileL = new JLabel();
	JTextField certFileT = new JTextField();
	JButton exitB = new JButton();

	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea statusTA = new JTextArea();

	JButton clearB = new JButton();
	JButton showB = new JButton();

	Border border3;
	Border border4;




	private void intro() {

		introL.setText
			( ""
			+ "EnableApplet Version "
			+ MAJOR_VERSION + "."
			+ MINOR_VERSION
			+ " Copyright (c) 2000, 2001 EXAMPLE CORP"
			);

	}






	private void doExit(int code) {

		System.exit(code);

	}



	private boolean isCertFileOK() {

		// CERTIFICATE FILE
		certificateFileName = null;

		if( certFileT != null ) {

			certificateFile = new File(certFileT.getText());

			if( certificateFile.isFile() && certificateFile.canRead() ) {

				certificateFileName = certFileT.getText();

				return true;

			} else {
				return false;
			}

		} else {

			return false;

		}

	}




	private void init() throws IOException {

		homeUrl = getClass().getResource("help.html");

		intro();

		homeDir = System.getProperty("user.home");
		javaDir = System.getProperty("java.home");
		javaVersion = System.getProperty("java.version");

		if( verbose ) {

			prt("Your HomeDirectory is "
				+ homeDir
				);
			prt("Your JavaDirectory is "
				+ javaDir
				);
			prt("Your JavaVersion   is "
				+javaVersion
				);

		}


		StringTokenizer strTok
			= new StringTokenizer(javaVersion, ".");


		// CAUTION: This method of testing for Minimum version is highly
		// non universal as it works only for x.y version numbers
		if( ( (Integer.parseInt(strTok.nextToken()) == 1) &&
				(Integer.parseInt(strTok.nextToken()) < 2) )
			) {

			prt("ERROR YOU NEED AT LEAST JAVA RUNTIME 1.2");
			dont_do_it = true;

		}


	}


	/**
	 * Called from Eventhandling on SHOW CERT
	 */



	public void show_it() throws IOException {

		if( ! isCertFileOK() ) {

			prt("Could not find or read Certification File");
			return;

		}


		// CERTIFICATE PROCESSING

		Process showProcess
			= Runtime.getRuntime().exec
				( new String[]
					{ javaDir
					+ File.separator
					+ "bin"
					+ File.separator
					+ "keytool"
					, "-printcert"
					, "-file"
					, certificateFileName
					}
				);

		InputStream input = showProcess.getInputStream();

		// LET KEYTOOL FINISH, SO THAT ITS OUTPUT IS READ IN ONE PIECE
		try {
			showProcess.waitFor();
		} catch(InterruptedException e) {};

		int loop = 100;

		while( loop-- > 0 ) {

			// LAY BACK
			try {
				Thread.currentThread().sleep(100);
			} catch(Exception e) {};


			if( loop == 20 ) {

				prt("Wait...");

			}


			int iAvail = input.available();

			byte[] bytes = new byte[iAvail];

			if( iAvail > 0 ) {

				input.read(bytes, 0, iAvail);

				String str = new String(bytes, 0, iAvail);

				if( str.startsWith("keytool error") ) {

					prt(str);
					return;

				} else if( str.startsWith("Owner: CN=") ) {

					prt("Certificate:\n");
					prt(str);
					return;

				} else {

					prt("???????????:\n");
					prt(str);

				}

			}


		} // while loop


	}






	/**
	 * Called from Eventhandling on CERTIFY
	 */



	public void do_it() throws IOException {

		// CERTIFICATE FILE
		if( ! isCertFileOK() ) {

			prt("Could not find or read Certification File");
			return;

		}

		if( dont_do_it ) {

			prt("No way to continue\nExit and correct problem first");
			return;

		}

		// PASSWORD

		String password
			= (new String(password1T.getPassword()));

		String p2 = (new String(password2T.getPassword()));

		if( password.compareTo(p2) != 0 ) {

			prt("Passwords do not match");
			return;

		}


		if( password1T.getPassword().length < 6 ) {

			prt("Password should be at least 6 characters long");
			return;

		}


		keystoreFile = new File(
				homeDir
				+ File.separator
				+ ".keystore"
				);

		// An existing keystore is currently left untouched
		if( keystoreFile.exists() ) {

		}



		// CERTIFICATE ALIAS

		String alias = aliasT.getText();


		// CERTIFICATE PROCESSING
		// THE PASSWORD GOES TO KEYTOOL IN ITS ENVIRONMENT, WHICH OTHER USERS CANNOT READ

		ProcessBuilder processBuilder
			= new ProcessBuilder( new String[]
				{ javaDir
				+ File.separator
				+ "bin"
				+ File.separator
				+ "keytool"
				, "-import"
				, "-alias"
				, alias
				, "-file"
				, certificateFileName
				, "-storepass:env"
				, "STOREPASS"
				}
				);
		processBuilder.environment().put("STOREPASS", password);
		process = processBuilder.start();

		InputStream input = process.getInputStream();
		InputStream error = process.getErrorStream();
		OutputStream output = process.getOutputStream();

		byte[] bytes = new byte[10000];
		int yex = 0;
		byte[] yes = new byte[10];
		yes[yex++] = 'y';
		yes[yex++] = '\n';

		int nox = 0;
		byte[] no = new byte[10];
		no[nox++] = 'n';
		no[nox++] = '\n';

		int loop = 100;

		while( loop-- > 0 ) {

			try {
				Thread.currentThread().sleep(100);
			} catch(Exception e) {};


			if( loop == 20 ) {

				prt("Wait...");

			}


			// CALMLY LOOK FOR NORMAL MSG'S

			int iAvail = input.available();

			if( iAvail > 0 ) {

				input.read(bytes, 0, iAvail);

				String str = new String(bytes, 0, iAvail);

				if( str.startsWith("keytool error") ) {

					prt(str);
					return;

				} else if( str.startsWith("Owner: CN=") ) {

					prt("Certificate:\n");
					prt(str);

				} else {

					prt("?????????:\n");
					prt(str);

				}

			}


			// EXPECT THE ALREADY EXISTS CASE

			int eAvail = error.available();

			if( eAvail > 0 ) {

				error.read(bytes, 0, eAvail);

				String str = new String(bytes, 0, eAvail);

				if( str.startsWith("Certificate already exists") ) {

					prt("This Certificate already exists");
					output.write(no, 0, nox);
					output.flush();
					return;

				}

				// KEYTOOL MAY PRINT WARNINGS BEFORE ITS QUESTION
				if( str.indexOf("Trust this certificate?") >= 0 ) {

					output.write(yes, 0, yex);
					output.flush();

				} else if( str.startsWith("Certificate was added to keystore") ) {

					prt(str);
					break;

				} else { // Unknown cases

					prt("???");
					prt(str);

				}

			}


		}


		// KEYTOOL STILL RUNNING AFTER THE LOOP MAY WAIT FOREVER FOR AN ANSWER: STOP IT
		if( loop < 0 ) {

			process.destroy();

		}


		// WAIT FOR KEYTOOL TO FINISH
		try {

			process.waitFor();

		} catch(InterruptedException iex) {

			prt("ERROR " + iex);
			return;

		}


		// CHECK FOR POSSIBLE ERRORS DURING KEYTOOL
		if( process.exitValue() != 0 ) {

			prt("\nERROR ("
				+ process.exitValue()
				+ ") OCCURRED WHILE PROCESSING THE KEYTOOL, CHECK OUTPUT ABOVE");

			return;

		}


		// THE POLICY FILE
		String policyFileName
			= homeDir
			+ File.separator
			+ ".java.policy"
			;

		File policyFile = new File(policyFileName);

		if( policyFile.exists() ) {

			prt("WARNING Cannot handle updating existing policy files at the moment.");
			prt("        You have one existing: "
				+ policyFileName
				);
			prt("        For now you need to use policytool to update accordingly."
				);

			return;

		}


		PrintWriter printWriter = new PrintWriter(new FileOutputStream(policyFile));


		printWriter.println(
			"/* AUTOMATICALLY GENERATED ON "
			+ new Date()
			+ "*/"
			);
		printWriter.println("/* **** **** **** ACTUALLY THIS WAS GENERATED BY ENABLEAPPLET **** **** **** */");
		printWriter.println("/* DO NOT EDIT */");
		printWriter.println("\nkeystore \".keystore\";");
		printWriter.println("\ngrant signedBy \""
			+ alias
			+ "\" {"
			);
		printWriter.println("  permission java.security.AllPermission;");
		printWriter.println("};");

		printWriter.close();

		prt(
			"\nGENERATED AN APPROPRIATE POLICYFILE"
			);

		prt(
			"Congratulations, you can well exit the program"
			+ " and run applets signed with the above Certificate"
			);


	}





	protected void prt(String str) {
		statusTA.append(str + "\n");
	}



	/**
	 * Shows the frame and runs the environment checks.
	 */

	public static void main(String args[]) throws IOException {

		EnableApplet enableApplet = new EnableApplet();

		enableApplet.addWindowListener
			( new WindowAdapter()
				{
				public void windowClosing(WindowEvent evt)
					{
					System.exit(0);
					} }
			);




		enableApplet.setSize(640, 480);
		enableApplet.validate();
		enableApplet.setVisible(true);

		enableApplet.init();


	}


	/**
	 * The Printer Class. To cope with interleaved
	 * threads printing to stdout use this FIFO
	 * mechanism. Regular checking for content
	 * may result in messed up output but hey,
	 * it is stdout and this simple strategy
	 * will solve quite a lot of problems
	 * entailed by interleaved stdout.
	 */

	class StdoutWriter extends Thread
	{

		StringBuffer stringBuffer;

		public StdoutWriter() {

			stringBuffer = new StringBuffer(1024);
			start();

		}


		public void run() {

			while(true) {

				// BE A BIT RELAXED
				try {
					Thread.currentThread().sleep(30);
				} catch(Exception e) {};

				checkForOutput();

			}

		}

		synchronized void checkForOutput() {

			if( stringBuffer.length() > 0 ) {

				System.out.print(new String(stringBuffer));
				stringBuffer.setLength(0);

			}

		}


		synchronized void write(String str) {

			stringBuffer.append(str);

		}


	}






	class InputWriter extends Thread {

		private boolean stop;

		private OutputStream outputStream;

		public InputWriter(OutputStream os) {

			outputStream = os;

			start();

		}

		public void doStop() {

			stop = true;

		}


		public void run() {

			byte[] bytes = new byte[1024];

			// AUTO ANSWER AS PROTOTYPE

			bytes[0] = 'y';
			bytes[1] = '\n';
			bytes[2] = '0';

			try {

				if( ! stop ) {

					int ret = 0;

					if( ret >= 1 ) {

						outputStream.write(bytes, 0, ret);
						outputStream.flush();

					}

				}

			} catch(IOException e) {

			}

		}


	}







	/**
	 * The InputStream Reader Class
	 *
	 * We do assume that single chars becoming available
	 * will trigger the read to get only one byte in
	 * a blocking state. Compare to available when data
	 * entry via Pipestreams from stdout/stderr i.e.
	 * Process to e.g. here gets synchronized to
	 * break at '\n' so that multiple characters are
	 * returned.
	 *
	 * BEWARE NOT TO IO POLL:
	 * Do not use available() unless you really cannot
	 * synchronize either by synwait() or something akin
	 * to that as you might steal cycles done by other
	 * threads and bog down the system as a whole.
	 *
	 */

	static class OutputReader extends Thread
	{

		private InputStream inputStream;
		private int available;
		private StringBuffer stringBuffer;
		private boolean stop;
		private boolean stopped;
		final EnableApplet applet;


		public OutputReader(EnableApplet applet, InputStream is) {

			this.applet = applet;

			stringBuffer = new StringBuffer(1024);
			inputStream = is;

			start();

		}

		public void doStop() {

			stop = true;

		}

		public boolean isStopped() {

			if( stopped ) {
				return true;
			} else {
				try {
					Thread.currentThread().sleep(100);
				} catch(InterruptedException e) {};
				return false;
			}

		}


		public void run() {

			try {

				while( ! stop ) {

					int chr = 0;

					while( (chr = inputStream.read()) != -1 ) {

						applet.stdoutWriter.write("" + (char) chr);

						// And no precaution for asserting '\n\0'
						// to appear in this particular read
						// or to only read so many bytes that
						// are guaranteed not to cut one line
						// consumers must develop a mechanism
						// to check the returned block.
						stringBuffer.append((char) chr);
						available++;

					}

				}

				inputStream.close();
				stopped = true;

			} catch(IOException iex) {

				applet.prt("ERROR OR " + iex);

			}

		}


		public boolean isAvailable() {

			return available != 0;

		}


		public String getBuffer() {

			return new String(stringBuffer);

		}


	}







	/**
	 * Construct the frame
	 */



	public EnableApplet()
	{
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Component initialization
	 */



	private void jbInit() throws Exception
	{

		border1 = BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),
			BorderFactory.createEmptyBorder(5, 5, 5, 5));

		border2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);


		box1 = Box.createVerticalBox();


		border3 = BorderFactory.createBevelBorder(BevelBorder.RAISED,new Color(230, 230, 255),Color.white,new Color(142, 142, 142),new Color(99, 99, 99));


		border4 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));


		masterP.setLayout(borderLayout1);


		titleL.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));


		titleL.setText("Java Certification Tool");


		centerP.setMinimumSize(new Dimension(200, 300));
		centerP.setPreferredSize(new Dimension(200, 300));
		centerP.setLayout(borderLayout3);


		botP.setLayout(flowLayout1);


		masterP.setBorder(border1);
		masterP.setMinimumSize(new Dimension(480, 480));
		masterP.setPreferredSize(new Dimension(480, 480));


		helpB.setToolTipText("Popup a Help Dialog");
		helpB.setMnemonic('H');
		helpB.setText("HELP");
		helpB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				helpB_actionPerformed(e);
			}
		}
		);


		certB.setToolTipText("Run the Certification Process");
		certB.setMnemonic('C');
		certB.setText("CERTIFY");
		certB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				certB_actionPerformed(e);
			}
		}
		);


		jLabel1.setText("                ");


		repasswordL.setText("Re-Enter Password");


		password2T.setPreferredSize(new Dimension(200, 21));
		password2T.setBackground(new Color(230, 230, 255));
		password2T.setMinimumSize(new Dimension(200, 21));


		aliasL.setText("Enter Alias               ");


		aliasT.setBackground(new Color(230, 230, 255));
		aliasT.setMinimumSize(new Dimension(200, 21));
		aliasT.setPreferredSize(new Dimension(200, 21));
		aliasT.setText("eb200");


		password1T.setPreferredSize(new Dimension(200, 21));
		password1T.setBackground(new Color(230, 230, 255));
		password1T.setMinimumSize(new Dimension(200, 21));


		passwordL.setText("Enter Password     ");


		introL.setToolTipText("");
		introL.setText(" ");


		certFileL.setText("Certification File     ");


		certFileT.setBackground(new Color(230, 230, 255));
		certFileT.setMinimumSize(new Dimension(200, 21));
		certFileT.setPreferredSize(new Dimension(200, 21));
		certFileT.setText("eb200.cer");


		exitB.setToolTipText("Leave the Program");
		exitB.setMnemonic('X');
		exitB.setText("EXIT");
		exitB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exitB_actionPerformed(e);
			}
		}
		);


		statusTA.setPreferredSize(new Dimension(1000, 3000));
		statusTA.setWrapStyleWord(true);
		statusTA.setBackground(new Color(204, 204, 204));
		statusTA.setBorder(BorderFactory.createEtchedBorder());
		statusTA.setMinimumSize(new Dimension(1000, 3000));


		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setMinimumSize(new Dimension(620, 210));
		jScrollPane1.setPreferredSize(new Dimension(620, 210));


		clearB.setToolTipText("Empty Message Area");
		clearB.setMnemonic('L');
		clearB.setText("CLEAR");
		clearB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearB_actionPerformed(e);
			}
		}
		);


		jPanel5.setMinimumSize(new Dimension(620, 225));
		jPanel5.setPreferredSize(new Dimension(620, 225));
		jPanel5.setToolTipText("");


		showB.setToolTipText("Expose Certificate of File");
		showB.setMnemonic('S');
		showB.setText("SHOW CERT");
		showB.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showB_actionPerformed(e);
			}
		}
		);


		jPanel4.setBorder(border4);


		this.getContentPane().add(masterP, BorderLayout.CENTER);
		masterP.add(topP, BorderLayout.NORTH);


		topP.add(titleL, null);
		masterP.add(centerP, BorderLayout.CENTER);


		centerP.add(box1, BorderLayout.NORTH);


		box1.add(jPanel4, null);


		jPanel4.add(introL, null);
		box1.add(jPanel6, null);


		jPanel6.add(certFileL, null);
		jPanel6.add(certFileT, null);
		box1.add(jPanel1, null);
		jPanel1.add(passwordL, null);
		jPanel1.add(password1T, null);
		box1.add(jPanel2, null);
		jPanel2.add(repasswordL, null);
		jPanel2.add(password2T, null);
		box1.add(jPanel3, null);
		jPanel3.add(aliasL, null);
		jPanel3.add(aliasT, null);
		box1.add(jPanel5, null);
		jPanel5.add(jScrollPane1, null);
		jScrollPane1.getViewport().add(statusTA, null);
		masterP.add(botP, BorderLayout.SOUTH);

		botP.add(showB, null);
		botP.add(certB, null);
		botP.add(clearB, null);
		botP.add(exitB, null);
		botP.add(jLabel1, null);
		botP.add(helpB, null);

	}


	void certB_actionPerformed(ActionEvent e) {

		// EAT ALL ERROR MESSAGES
		try {

			do_it();

		} catch(Exception eee) {

			prt("" + eee);

		}

	}


	void exitB_actionPerformed(ActionEvent e) {

		System.exit(0);

	}


	void helpB_actionPerformed(ActionEvent e) {

		if( eahd == null )
			eahd = new HelpDialog(homeUrl);

		eahd.setSize(384, 480);
		eahd.show();

	}


	void clearB_actionPerformed(ActionEvent e) {

		statusTA.setText("");

	}


	void showB_actionPerformed(ActionEvent e) {

		// EAT ALL ERROR MESSAGES
		try {

			show_it();

		} catch(Exception exe) {

			prt("Error: " + exe);

		}

}


}
