/*
 * Logs on as user1 once, then opens a single LxmpConnection l that every test passes to the client
 * classes. The tests create profiles named "<name>@user1@localhost" on the server and check types
 * and templates, the server's connection test, how passwords are stored, refusal of duplicate
 * names, the import filter of ProfileList, and what RepositoryReader returns for each template.
 * Each test uses its own profile names, so the profiles one test creates do not collide with those
 * of another.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the connection jobs rest on, through the client's own classes (TemplateList, Profile,
 * ProfileList) against the server stand-in: templates and their parameters, the server's test
 * of a connection, passwords, duplicate names and the filter of the "Import Connection(s)" option.
 */
public class ConnectionRulesTest extends ConnectionFixture {

	static LxmpConnection l;

	@BeforeAll
	static void logonUser1() throws Exception {
		logonTree("user1");
		l = new LxmpConnection();
		l.openLxmpConnection();
	}

	@Test
	void typesTemplatesAndTheirParameters() throws Exception {
		assertEquals(Arrays.asList("LOCAL", "TCP"), Arrays.asList(TemplateList.getProfileTypes(l)));
		assertEquals(Arrays.asList("http_server", "tcp_service"), Arrays.asList(TemplateList.getTemplatesByType("TCP", l)));
		assertEquals(Arrays.asList("erp_server", "http_server", "os_local", "tcp_service"), Arrays.asList(TemplateList.getTemplates(l)));

		// Names, attributes and default values come from the http_server template and pair by
		// index; for example, PORT has attribute "m" and default "80".
		Profile p = new Profile("web@user1@localhost", false, "http_server", "TCP", l);
		assertEquals(Arrays.asList("HOST", "PORT", "URL_PATH", "USER", "PASSWORD", "TIMEOUT"), Arrays.asList(p.getParameters(l)));
		assertEquals(Arrays.asList("m", "m", "o", "a", "ap", "a"), Arrays.asList(p.getAttributes()));
		assertEquals(Arrays.asList("", "80", "/", "", "", "5"), Arrays.asList(p.getValues()));
		assertEquals(Arrays.asList("web@user1@localhost", "http_server", "TCP"),
			Arrays.asList(Profile.getProfileInfo("web@user1@localhost", l)));
	}

	@Test
	void theServerTestsWhatTheConnectionNames() throws Exception {
		Profile p = new Profile("svc@user1@localhost", false, "tcp_service", "TCP", l);
		// A fresh tcp_service profile has no HOST, so the test fails and the error details end
		// with the missing mandatory parameter.
		assertFalse(p.testProfile(l));
		assertTrue(p.getErrorDetails(l).endsWith("Value for mandatory parameter HOST missing"), p.getErrorDetails(l));
		// Binding port 0 takes a free port, and closing it leaves a port nothing listens on, so
		// the test meets a refused connection.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		p.setValue("HOST", "localhost");
		p.setValue("PORT", "" + closed);
		// Each change is saved before the next testProfile call.
		p.saveProfile(l);
		assertFalse(p.testProfile(l));
		assertTrue(p.getErrorDetails(l).indexOf("Connection to localhost:" + closed + " failed") > 0, p.getErrorDetails(l));
		// server.getPort() is a port that is listening, so this test passes.
		p.setValue("PORT", "" + server.getPort());
		p.saveProfile(l);
		assertTrue(p.testProfile(l));

		Profile q = new Profile("box@user1@localhost", false, "os_local", "LOCAL", l);
		q.setValue("PATH", "/no/such/path");
		q.saveProfile(l);
		assertFalse(q.testProfile(l));
		assertTrue(q.getErrorDetails(l).endsWith("Path /no/such/path does not exist on this machine"), q.getErrorDetails(l));
		// data is an existing directory, so PATH passes and the test moves on to WORKDIR.
		q.setValue("PATH", data.getAbsolutePath());
		q.setValue("WORKDIR", "/no/such/dir");
		q.saveProfile(l);
		assertFalse(q.testProfile(l));
		assertTrue(q.getErrorDetails(l).indexOf("cannot work in /no/such/dir") > 0, q.getErrorDetails(l));
		q.setValue("WORKDIR", data.getAbsolutePath());
		q.saveProfile(l);
		assertTrue(q.testProfile(l));
	}

	@Test
	void passwordsTravelEncodedAndShowMasked() throws Exception {
		Profile p = new Profile("pw@user1@localhost", false, "tcp_service", "TCP", l);
		p.setValue("PASSWORD", "s3cret");
		p.saveProfile(l);
		// LCM_GetProfile returns a file name; its content is read into record and the file is
		// deleted afterwards.
		String f = l.LCM_GetProfile("pw@user1@localhost");
		String record = LxmpUtils.fileReadString(l, f);
		l.deleteFile(f);
		// The stored line carries "PASSWORD=#!" followed by the Base64 of the password, and the
		// plain password appears nowhere in it.
		assertTrue(record.indexOf("PASSWORD=#!" + Base64.getEncoder().encodeToString("s3cret".getBytes())) > 0, record);
		assertFalse(record.indexOf("s3cret") >= 0);

		Profile back = Profile.getProfileObj("pw@user1@localhost", l);
		// Read back, value 3 is the decoded password, while getMatrixData shows it as a row of '#'
		// characters.
		assertEquals("s3cret", back.getValues()[3]);
		assertEquals("#############", back.getMatrixData(l)[3][1]);
	}

	@Test
	void duplicateNamesAreRefused() throws Exception {
		new Profile("dup@user1@localhost", false, "os_local", "LOCAL", l);
		try {
			new Profile("dup@user1@localhost", false, "os_local", "LOCAL", l);
			fail("created twice");
		} catch (JHLException e) {
			// The server's error code for the second create is "61".
			assertEquals("61", l.getErrorInfo().Code);
		}
		Profile other = new Profile("dup2@user1@localhost", false, "os_local", "LOCAL", l);
		try {
			// renameProfile takes the short name "dup" without the "@user1@localhost" suffix and
			// is refused because that name exists.
			other.renameProfile("dup", l);
			fail("renamed onto an existing connection");
		} catch (JHLException e) {
			assertTrue(e.getMessage().endsWith("Reason: dup already existing."), e.getMessage());
		}
	}

	@Test
	void defaultConnectionsAreListedOnlyWithTheImportFilter() throws Exception {
		ProfileList own = new ProfileList(l, 1);
		own.getProfiles("@user1@localhost", null);
		ProfileList withDefault = new ProfileList(l, 1);
		// With a null second filter only the user's own connections are listed;
		// "@default@localhost" adds the default ones as well.
		withDefault.getProfiles("@user1@localhost", "@default@localhost");
		assertFalse(names(own).contains("server_web@default@localhost"));
		assertTrue(names(withDefault).contains("server_web@default@localhost"));
		assertTrue(names(withDefault).contains("os_default@default@localhost"));
		assertTrue(names(withDefault).containsAll(names(own)));
	}

	@Test
	void aTemplateWithoutQuestionsGetsNoneAlsoAfterAnotherTemplate() throws Exception {
		Profile box = new Profile("rep1@user1@localhost", false, "os_local", "LOCAL", l);
		Profile erp = new Profile("rep2@user1@localhost", false, "erp_server", "LOCAL", l);
		// os_local yields six repository objects and erp_server yields null; the second erp_server
		// call shows that the earlier os_local result does not carry over.
		assertEquals(6, RepositoryReader.getRepObjects(box, l).length);
		assertNull(RepositoryReader.getRepObjects(erp, l));
		assertNull(RepositoryReader.getRepObjects(erp, l));
	}

	private static java.util.Vector names(ProfileList pl) {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < pl.getNrConnections(); i++)
			v.addElement(pl.getProfileName(i));
		return v;
	}
}
