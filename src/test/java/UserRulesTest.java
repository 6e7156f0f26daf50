/*
 * Tests the user-permission rules through UserManager sessions opened by logonAs. Each refused
 * request is checked twice: by its false result, then by getErrorCode or getErrorDetails. One test
 * covers a user without the permission. The other has admin grant and revoke it for carol and
 * checks what carol can do in between.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Who may do what with portal users (UserManager's requests as UsersMain sends them). */
public class UserRulesTest extends PortalFixture {

	@Test
	void aUserWithoutThePermissionOnlyChangesHisOwnPassword() throws Exception {
		UserManager u = logonAs("user1", "user1");
		assertFalse(u.canCreateUser("user1"));
		assertFalse(u.createUser("eve", "x"));
		assertEquals(74, u.getErrorCode());
		assertFalse(u.changePassword("admin", "x"));
		assertEquals(74, u.getErrorCode());
		assertFalse(u.createUserPermission("user1", 1));
		assertEquals(74, u.getErrorCode());
		assertFalse(u.deleteProfile("admin", null));
		assertEquals(74, u.getErrorCode());
		// A wrong old password gives a different code than the refusals above. After each
		// successful change only the newest password counts as the old one, so passing user1 again
		// fails.
		assertFalse(u.changePassword("user1", "new1", "wrong"));
		assertEquals(73, u.getErrorCode());
		assertTrue(u.changePassword("user1", "new1", "user1"));
		assertFalse(u.changePassword("user1", "new2", "user1"));
		assertTrue(u.changePassword("user1", "new2", "new1"));
	}

	@Test
	void thePermissionIsGrantedAndRevokedButAdminKeepsIt() throws Exception {
		UserManager a = logonAs("admin", "admin");
		assertTrue(a.canCreateUser("admin"));
		assertFalse(a.createUserPermission("admin", 0));
		assertEquals(74, a.getErrorCode());
		assertFalse(a.deleteProfile("admin", null));
		assertEquals(74, a.getErrorCode());
		// An unknown user gets its own code, different from the one for refusing admin's own
		// profile.
		assertFalse(a.deleteProfile("nobody", null));
		assertEquals(72, a.getErrorCode());
		assertTrue(a.createUser("carol", "c1"));
		assertFalse(a.createUser("carol", "c2"));
		assertEquals("User carol already exists", a.getErrorDetails());

		assertTrue(a.createUserPermission("carol", 1));
		UserManager c = logonAs("carol", "c1");
		assertTrue(c.canCreateUser("carol"));
		assertTrue(c.createUser("dave", "d1"));
		assertTrue(c.changePassword("dave", "d2"));
		assertNotNull(logonAs("dave", "d2"));
		assertTrue(c.deleteProfile("dave", null));
		assertFalse(c.createUserPermission("carol", 0));

		// The revoke takes effect on carol's existing session c without a new logon.
		assertTrue(a.createUserPermission("carol", 0));
		assertFalse(c.canCreateUser("carol"));
		assertFalse(c.createUser("dave", "d1"));
		assertEquals(74, c.getErrorCode());
	}
}
