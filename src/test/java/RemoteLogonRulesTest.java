import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Remote logon as OutPost does it (UserManager over a connection to the other server): the
 * password (flag 0) or the token the tree stores (flag 1), each refused in the other's place;
 * the token is the same on every logon and the remote session serves later connections.
 */
public class RemoteLogonRulesTest extends RemoteFixture {

	@Test
	void remoteLogonTakesPasswordOrStoredToken() throws Exception {
		logonTree("user1");
		UserManager m = new UserManager(open(null));
		assertNull(m.remoteLogin("user1", "wrong", "0"));
		assertEquals(73, m.getErrorCode());
		assertNull(m.remoteLogin("nobody", "user1", "0"));
		assertEquals(72, m.getErrorCode());
		String id = m.remoteLogin("user1", "user1", "0");
		assertTrue(id.startsWith("!"), id); // logged on without a valid licence, like every logon
		String token = m.encryptedPassword();
		assertFalse(token.startsWith("#!") || token.indexOf('#') >= 0 || token.equals("user1"), token);

		assertEquals(token, tokenOf("user1", "user1"));
		assertNotEquals(token, tokenOf("admin", "admin"));

		UserManager m2 = new UserManager(open(null));
		assertNull(m2.remoteLogin("user1", "user1", "1"));
		assertEquals(73, m2.getErrorCode());
		assertTrue(m2.remoteLogin("user1", token, "1").startsWith("!"));

		LxmpConnection later = open(id); // USR_IDENT with the remote session
		assertEquals("127.0.0.2", later.LOC_getServerAddress());
	}

	private static String tokenOf(String user, String password) throws Exception {
		UserManager m = new UserManager(open(null));
		m.remoteLogin(user, password, "0");
		return m.encryptedPassword();
	}

	private static LxmpConnection open(String id) throws Exception {
		LxmpConnection l = new LxmpConnection("127.0.0.2", remote.getPort(), id);
		l.openLxmpConnection();
		return l;
	}
}
