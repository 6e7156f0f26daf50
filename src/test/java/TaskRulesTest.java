import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

/**
 * Tasks as the Scheduler handles them (eTask over a user's connection): everyone sees all tasks,
 * only the owner or admin changes one; the next time follows the repeat the Modify tab sets.
 * A scan wizard's run once is refused, so that the wizard runs the scan at its time itself.
 */
public class TaskRulesTest extends PortalFixture {

	@Test
	void onlyOwnerOrAdminChangesATask() throws Exception {
		Files.write(new File(data, "server/users.txt").toPath(), "user2;user2;0\n".getBytes(), StandardOpenOption.APPEND);
		LxmpConnection u1 = as("user1"), u2 = as("user2"), admin = as("admin");
		eTask mine = new eTask("0;taskname=t1;username=user1@localhost");
		assertTrue(mine.createTask(u1, null));
		eTask other = new eTask("0;taskname=t1;username=user2@localhost");
		assertFalse(other.createTask(u2, null));
		assertEquals("duplicate task definition", other.getError());

		eTask seen = eTask.getAllTasks(u2)[0];
		assertEquals("user1", seen.getUserID());
		assertFalse(seen.disableTask(u2));
		assertEquals("request refused", seen.getError());
		assertFalse(seen.deleteTask(u2));
		seen.setTimeDetails(new int[] { eTask.TIM_HOURLY, 5, -1 });
		assertFalse(seen.modifyTask(u2));
		assertEquals("request refused", seen.getError());
		assertEquals("week", eTask.getAllTasks(u1)[0].repeatMode);

		assertTrue(seen.modifyTask(admin));
		assertTrue(seen.disableTask(admin));
		eTask now = eTask.getAllTasks(u1)[0];
		assertEquals("hour", now.repeatMode);
		assertEquals("Disabled", now.getNextExec());
		assertTrue(mine.enableTask(u1));
		assertTrue(eTask.getAllTasks(u2)[0].isEnabled());
		assertTrue(mine.deleteTask(u1));
		assertNull(eTask.getAllTasks(u1));
		assertFalse(mine.enableTask(u1));
		assertEquals("task not found", mine.getError());

		// a scan wizard's run once of a customized scan is not taken: the wizard runs it itself
		eTask later = new eTask("0;taskname=Later1@user1@localhost;username=user1@localhost");
		assertFalse(later.createTask(u1, "now+60", "user1@localhost;Later1- Scan;Display", "Scan"));
		assertEquals("task executor inactive", later.getError());
	}

	@Test
	void nextTimeFollowsTheRepeat() throws Exception {
		LxmpConnection u1 = as("user1");
		eTask t = new eTask("0;taskname=rep;username=user1@localhost");
		assertTrue(t.createTask(u1, null));
		LocalDateTime start = LocalDateTime.now();
		int minute = (start.getMinute() + 30) % 60; // far from now: no boundary passes meanwhile
		int daytime = (start.getHour() * 60 + start.getMinute() + 720) % 1440;
		int[][] cases = { { eTask.TIM_HOURLY, minute, -1 }, { eTask.TIM_DAILY, 1 | 64, daytime },
			{ eTask.TIM_WEEKLY, 3, daytime }, { eTask.TIM_MONTHLY, 31, daytime }, { eTask.TIM_DAILY, 2, daytime } };
		for (int i = 0; i < cases.length; i++) {
			t.setTimeDetails(cases[i]);
			LocalDateTime before = LocalDateTime.now();
			assertTrue(t.modifyTask(u1));
			String next = eTask.getAllTasks(u1)[0].getNextExec();
			assertEquals(expected(cases[i], before), LocalDateTime.parse(next, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				"repeat " + t.repeatMode + " " + cases[i][1] + " " + cases[i][2]);
		}
	}

	// the first whole minute after "after" that fits: minute by minute
	private static LocalDateTime expected(int[] c, LocalDateTime after) {
		LocalDateTime m = after.truncatedTo(ChronoUnit.MINUTES);
		while (true) {
			m = m.plusMinutes(1);
			int wd = m.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : m.getDayOfWeek().getValue();
			boolean at = m.getHour() * 60 + m.getMinute() == c[2];
			if (c[0] == eTask.TIM_HOURLY ? m.getMinute() == c[1]
				: c[0] == eTask.TIM_DAILY ? at && (c[1] & (1 << wd)) != 0
				: c[0] == eTask.TIM_WEEKLY ? at && wd == c[1] : at && m.getDayOfMonth() == c[1])
				return m;
		}
	}

	private static LxmpConnection as(String user) throws Exception {
		LxmpConnection c = new LxmpConnection("127.0.0.1", server.getPort(), null);
		c.openLxmpConnection();
		assertTrue(new UserManager(c).login(user, user, "1") != null); // forced: ends an earlier session
		return c;
	}
}
