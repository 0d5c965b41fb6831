/*
 * Drives EnableApplet through its Swing fields and buttons, the same way main would. Three
 * certificates are made once in a class-wide temporary folder. Each test calls start(), which
 * gives the program a fresh home folder and a keytool wrapper script, then swaps user.home,
 * java.home and java.version only for the reflective init() call. certify() and show() fill the
 * fields, click one button and return the status text that click produced. close() disposes the
 * windows after every test.
 */
package eb.enapplet;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as main joins it: the constructor, init(), then the buttons.
 * keytool and the policy file work in a home folder of the test's own.
 */
public class EnableAppletTest
{

	/**
	 * Created once before makeCertificates and deleted after the last test, so the certificates
	 * and the ca.p12 store are shared by all tests while each start() takes new subfolders of it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File selfCer;		// self-signed
	static File caCer;			// issued by a small CA, with extensions
	static File weakCer;		// a 1024-bit key, which keytool warns of before it asks to trust

	/**
	 * Set by start(); tests look here for .keystore, .java.policy and the args log.
	 */
	File home;
	/**
	 * Stays null if a test never reached start(), which close() checks.
	 */
	EnableApplet app;


	/**
	 * Runs the real keytool of the test JVM against the shared PKCS12 store ca.p12 with store
	 * password secret1, passing the temporary folder as user.home so no keytool state lands in the
	 * real home folder.
	 */
	static void keytool(String... args) throws Exception {

		List<String> command = new ArrayList<String>(Arrays.asList
			( System.getProperty("java.home") + "/bin/keytool"
			, "-J-Duser.home=" + tmp.getRoot()
			, "-storepass", "secret1", "-keystore", tmp.getRoot() + "/ca.p12"
			));
		command.addAll(Arrays.asList(args));
		// inheritIO sends keytool's prompts and messages to the test console; a nonzero exit fails
		// the setup.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());

	}


	@BeforeClass
	public static void makeCertificates() throws Exception {

		selfCer = new File(tmp.getRoot(), "self.cer");
		caCer = new File(tmp.getRoot(), "ca.cer");
		weakCer = new File(tmp.getRoot(), "weak.cer");
		String csr = tmp.getRoot() + "/signer.csr";

		// The ca key is made first with the basic-constraints CA extension, so that it can later
		// sign the signer's request.
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Test CA", "-ext", "bc:c");
		keytool("-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Signer, O=Example");
		// The signer's own self-signed certificate is exported before the request is signed,
		// giving selfCer and caCer the same owner and key.
		keytool("-exportcert", "-alias", "signer", "-file", selfCer.getPath());
		keytool("-certreq", "-alias", "signer", "-file", csr);
		keytool("-gencert", "-alias", "ca", "-infile", csr, "-outfile", caCer.getPath()
			, "-ext", "ku=digitalSignature", "-ext", "eku=codeSigning", "-ext", "san=dns:signer.example"
			, "-ext", "crl=uri:http://crl.example/ca.crl", "-ext", "aia=ocsp:uri:http://ocsp.example");
		keytool("-genkeypair", "-alias", "weak", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=Weak");
		keytool("-exportcert", "-alias", "weak", "-file", weakCer.getPath());

	}


	/**
	 * Starts the program in a new home folder. The program runs
	 * java.home/bin/keytool, here a script that notes its arguments
	 * in that home and gives keytool that home.
	 */
	EnableApplet start(String javaVersion) throws Exception {

		home = tmp.newFolder();
		File javaDir = tmp.newFolder();
		File keytool = new File(javaDir, "bin/keytool");
		keytool.getParentFile().mkdir();
		Files.writeString(keytool.toPath(), "#!/bin/sh\necho \"$@\" >> '" + home + "/args'\nexec '"
			+ System.getProperty("java.home") + "/bin/keytool' '-J-Duser.home="
			+ home + "' \"$@\"\n");
		keytool.setExecutable(true);

		app = new EnableApplet();
		// A clone is kept so that the finally block can restore all properties even if init()
		// throws; otherwise the fake java.home and java.version would leak into later tests.
		Properties saved = (Properties) System.getProperties().clone();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.home", javaDir.getPath());
		System.setProperty("java.version", javaVersion);

		// getDeclaredMethod finds init only if EnableApplet declares it itself; setAccessible lets
		// the test call it whatever its access modifier is.
		Method init = EnableApplet.class.getDeclaredMethod("init");
		init.setAccessible(true);
		try {
			init.invoke(app);
		} finally {
			System.setProperties(saved);
		}
		return app;

	}


	@After
	public void close() {

		if( app != null ) {
			// The help dialog exists only after the help button was clicked, so it is checked for
			// null before being disposed.
			if( app.eahd != null )
				app.eahd.dispose();
			app.dispose();
		}

	}


	String certify(File file, String password1, String password2, String alias) {

		// Clearing first makes the returned text hold only this click's messages, since doClick
		// fires the button's listeners before it returns.
		app.statusTA.setText("");
		app.certFileT.setText(file.getPath());
		app.password1T.setText(password1);
		app.password2T.setText(password2);
		app.aliasT.setText(alias);
		app.certB.doClick();
		return app.statusTA.getText();

	}


	String show(File file) {

		app.statusTA.setText("");
		app.certFileT.setText(file.getPath());
		app.showB.doClick();
		return app.statusTA.getText();

	}


	@Test
	public void startShowsIntroAndDefaults() throws Exception {

		start(System.getProperty("java.version"));

		assertEquals("EnableApplet Version 0.11 Copyright (c) 2000, 2001 EXAMPLE CORP", app.introL.getText());
		assertEquals("eb200.cer", app.certFileT.getText());
		assertEquals("eb200", app.aliasT.getText());
		assertEquals("", app.statusTA.getText());

	}


	@Test
	public void oldJavaRuntimeStopsCertify() throws Exception {

		// A runtime version below 1.2 makes init report the error, and a later certify click is
		// refused.
		start("1.1.8");

		assertThat(app.statusTA.getText(), containsString("ERROR YOU NEED AT LEAST JAVA RUNTIME 1.2"));
		assertThat(certify(selfCer, "secret1", "secret1", "signer"), containsString("No way to continue"));

	}


	/**
	 * Each step depends on the store left by the one before: the first good import creates
	 * .keystore with password secret1, so wrongpw then fails, and the signer alias is already
	 * taken for caCer.
	 */
	@Test(timeout = 60000)
	public void certifyImportsAndWritesPolicy() throws Exception {

		start(System.getProperty("java.version"));
		File policy = new File(home, ".java.policy");

		assertEquals("Passwords do not match\n", certify(selfCer, "secret1", "secret2", "signer"));
		assertEquals("Password should be at least 6 characters long\n", certify(selfCer, "short", "short", "signer"));

		String out = certify(selfCer, "secret1", "secret1", "signer");
		assertThat(out, containsString("Certificate was added to keystore"));
		assertThat(out, containsString("GENERATED AN APPROPRIATE POLICYFILE"));
		assertTrue(new File(home, ".keystore").isFile());
		String granted = Files.readString(policy.toPath());
		assertThat(granted, containsString("grant signedBy \"signer\" {\n  permission java.security.AllPermission;\n};"));

		// The same certificate under a new alias is refused by the program itself with its own
		// message, not by keytool.
		assertEquals("This Certificate already exists\n", certify(selfCer, "secret1", "secret1", "other"));
		assertThat(certify(caCer, "secret1", "secret1", "signer"), containsString("keytool error: java.lang.Exception: Certificate not imported, alias <signer> already exists"));
		assertThat(certify(caCer, "wrongpw", "wrongpw", "issued"), containsString("keystore password was incorrect"));

		out = certify(caCer, "secret1", "secret1", "issued");
		assertThat(out, containsString("Certificate was added to keystore"));
		// A second import leaves the existing policy file byte for byte unchanged and only warns.
		assertThat(out, containsString("WARNING Cannot handle updating existing policy files"));
		assertEquals(granted, Files.readString(policy.toPath()));

		// keytool warns about the 1024-bit key before asking whether to trust it, and the import
		// must still succeed.
		assertThat(certify(weakCer, "secret1", "secret1", "weak"), containsString("Certificate was added to keystore"));
		// The args log holds every command line the script received, so the password must have
		// reached keytool some other way.
		assertThat(Files.readString(new File(home, "args").toPath()), not(containsString("secret1")));

	}


	@Test
	public void showCertPrintsCertificateOrError() throws Exception {

		start(System.getProperty("java.version"));

		String out = show(caCer);
		assertThat(out, containsString("Certificate:\n"));
		assertThat(out, containsString("Owner: CN=Signer, O=Example"));
		assertThat(out, containsString("SubjectKeyIdentifier ["));	// the last of keytool's lines
		assertThat(out, not(containsString("Error")));

		// A missing file is reported by the program before keytool is run.
		assertEquals("Could not find or read Certification File\n", show(new File(home, "missing.cer")));

		// The file exists but is no certificate, so keytool runs and its error text is passed
		// through to the status area.
		File notCertificate = tmp.newFile();
		Files.writeString(notCertificate.toPath(), "no certificate\n");
		assertThat(show(notCertificate), containsString("keytool error"));

	}


	@Test
	public void clearEmptiesMessageArea() throws Exception {

		start(System.getProperty("java.version"));
		app.prt("some message");

		app.clearB.doClick();

		assertEquals("", app.statusTA.getText());

	}


	@Test
	public void helpOpensDialogOnHelpPage() throws Exception {

		start(System.getProperty("java.version"));

		app.helpB.doClick();

		assertTrue(app.eahd.isShowing());
		// homeUrl must point at the packaged help page for the dialog to open on it.
		assertTrue(app.homeUrl.toString().endsWith("/eb/enapplet/help.html"));

	}

}
