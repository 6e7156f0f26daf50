/*
 * Stand-in for the portal server: its task scheduler (LDF TSK_*), with a thread that runs the
 * tasks at their time.
 *   TSK_CREATE A:<task> A:<user>@<host> A:-   a repeated task (the Scheduler sets it up with
 *       TSK_MODIFY next). The run once of a customized scan that the scan wizards ask for (spec
 *       "time=<when>#info=...#service=<title>") is refused with code 21, task executor inactive:
 *       the plan runner runs only predefined scans for a task; the wizards then run the scan at
 *       that time themselves (PLN_EXEC).
 *   TSK_MODIFY A:<task> A:<user>@<host> A:key=value;...   service, profile, planname, mailfrom,
 *       repeat (hour, day, week, month), dayspec, daytime, mailto (none: no mail), custinfo
 *   TSK_STATUS A:<task> A:<user>@<host> A:enable|disable|delete
 *   TSK_EXISTING   the client path of a list of all tasks, one line each (below)
 * Only the task's owner (username) or admin may modify, enable, disable or delete it.
 * The tasks are kept in <data>/server/tasks.txt in the list's own format:
 *   <0 enabled|1 disabled|2 stopped after error>;taskname=..;username=..;service=..;profile=..;
 *   planname=..;next=..;last=..;mailfrom=..;mailto=..;repeat=..;dayspec=..;daytime=..;msg=..;
 *   status=..;custinfo=..   ("-" = empty; next, last, msg and status only once they have a value)
 * Repeat: hour - dayspec minutes after each hour; day - at daytime (minutes after midnight) on the
 * week days of the bit mask dayspec (bit 0 Sunday); week - at daytime on week day dayspec (0
 * Sunday); month - at daytime on day dayspec of each month that has it.
 * At its next time an enabled task runs its predefined scan planname on its connection profile
 * (PlanRequests.runPlan); when the run has ended its output is mailed to mailto through the
 * owner's mail settings (MailRequests.sendMail) with the owner's personal details (custinfo).
 * Then last, status (6 mailed, 7 output kept, 11 scan or connection missing, 12 run with errors,
 * 16 mail failed) and msg are set, and next from the repeat; a task whose scan or connection is
 * missing is stopped (state 2) until enabled again.
 */
package portalserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TaskRequests implements Handler, Runnable {

	private static final String[] KEYS = { "taskname", "username", "service", "profile", "planname", "next",
		"last", "mailfrom", "mailto", "repeat", "dayspec", "daytime", "msg", "status", "custinfo" };
	private static final String SHOWN = "yyyy-MM-dd HH:mm:ss";
	private static long seq = 0;

	private PortalServer srv;
	/** Names of the tasks running now. */
	private Vector busy = new Vector();

	public void register(PortalServer srv) {
		this.srv = srv;
		srv.on("LDF.TSK_CREATE", this);
		srv.on("LDF.TSK_MODIFY", this);
		srv.on("LDF.TSK_STATUS", this);
		srv.on("LDF.TSK_EXISTING", this);
		Thread t = new Thread(this, "portal-tasks");
		t.setDaemon(true);
		t.start();
	}

	public synchronized boolean handle(Conn c, Request r) throws IOException {
		if (c.session == null) {
			c.nack(70, "LDF", "Session is not valid");
			return true;
		}
		Vector tasks = load();
		if (r.cmd.equals("LDF.TSK_EXISTING")) {
			String path;
			synchronized (TaskRequests.class) {
				path = "tmp/tasks-" + (++seq) + ".txt";
			}
			File f = new File(srv.getData(), path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), text(tasks).getBytes("UTF-8"));
			c.ack(path);
			return true;
		}
		String name = r.arg(0);
		if (r.args.size() < 3 || name.length() == 0) {
			c.nack(2, "LDF", "incorrect request");
			return true;
		}
		Hashtable t = find(tasks, name);
		if (r.cmd.equals("LDF.TSK_CREATE")) {
			if (t != null) {
				c.nack(3, "LDF", "duplicate task definition");
				return true;
			}
			if (!r.arg(2).equals("-")) {
				c.nack(21, "LDF", "task executor inactive for runs of customized scans");
				return true;
			}
			t = new Hashtable();
			t.put("state", "0");
			t.put("taskname", name);
			t.put("username", r.arg(1));
			t.put("repeat", "week");
			t.put("dayspec", "0");
			t.put("daytime", "0");
			schedule(t, System.currentTimeMillis());
			tasks.addElement(t);
		} else if (t == null) {
			c.nack(6, "LDF", "task not found");
			return true;
		} else if (!c.session.user.equals("admin") && !c.session.user.equals(owner(t))) {
			c.nack(29, "LDF", "request refused");
			return true;
		} else if (r.cmd.equals("LDF.TSK_MODIFY")) {
			if (!modify(t, r.arg(2))) {
				c.nack(8, "LDF", "bad task data");
				return true;
			}
		} else if (r.arg(2).equals("delete")) {
			tasks.removeElement(t);
		} else if (r.arg(2).equals("enable")) {
			t.put("state", "0");
			schedule(t, System.currentTimeMillis());
		} else if (r.arg(2).equals("disable")) {
			t.put("state", "1");
		} else {
			c.nack(2, "LDF", "incorrect request");
			return true;
		}
		save(tasks);
		c.ack();
		return true;
	}

	// sets the keys of "k=v;k=v" ("<empty>" = empty); mailto not given = none; false when bad
	private boolean modify(Hashtable t, String args) {
		Hashtable v = new Hashtable();
		StringTokenizer st = new StringTokenizer(args, ";");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			int i = s.indexOf('=');
			if (i > 0) {
				String val = s.substring(i + 1).trim();
				v.put(s.substring(0, i).trim(), val.equals("<empty>") ? "" : value(val));
			}
		}
		try {
			if (v.containsKey("repeat") && !((String) v.get("repeat")).matches("hour|day|week|month")
				|| v.containsKey("dayspec") && Integer.parseInt((String) v.get("dayspec")) < 0
				|| v.containsKey("daytime") && Integer.parseInt((String) v.get("daytime")) < 0) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		v.put("mailto", v.containsKey("mailto") ? v.get("mailto") : "");
		String[] keys = { "service", "profile", "planname", "mailfrom", "repeat", "dayspec", "daytime", "mailto", "custinfo" };
		for (int i = 0; i < keys.length; i++) {
			if (v.containsKey(keys[i])) {
				t.put(keys[i], v.get(keys[i]));
			}
		}
		schedule(t, System.currentTimeMillis());
		return true;
	}

	// the task's next time after the time given
	private static void schedule(Hashtable t, long after) {
		long n = next((String) t.get("repeat"), Integer.parseInt((String) t.get("dayspec")),
			Integer.parseInt((String) t.get("daytime")), after);
		if (n < 0) {
			t.remove("next");
		} else {
			t.put("next", shown(n));
		}
	}

	/**
	 * The first time after "after" (ms) at which a task of that repeat (hour, day, week, month)
	 * runs: dayspec and daytime as the Scheduler sends them. -1 when there is none.
	 */
	static long next(String repeat, int dayspec, int daytime, long after) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(after);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (repeat.equals("hour")) {
			c.set(Calendar.MINUTE, dayspec);
			while (c.getTimeInMillis() <= after) {
				c.add(Calendar.HOUR_OF_DAY, 1);
			}
			return c.getTimeInMillis();
		}
		c.set(Calendar.HOUR_OF_DAY, daytime / 60);
		c.set(Calendar.MINUTE, daytime % 60);
		for (int i = 0; i < 400; i++) {
			int wd = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			boolean fits = repeat.equals("day") ? (dayspec & (1 << wd)) != 0
				: repeat.equals("week") ? wd == dayspec : c.get(Calendar.DAY_OF_MONTH) == dayspec;
			if (fits && c.getTimeInMillis() > after) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}

	/** The scheduler: starts each enabled task whose next time has come (one run of a task at a time). */
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			Vector due = new Vector();
			synchronized (this) {
				Vector tasks;
				try {
					tasks = load();
				} catch (IOException e) {
					continue;
				}
				long now = System.currentTimeMillis();
				for (int i = 0; i < tasks.size(); i++) {
					Hashtable t = (Hashtable) tasks.elementAt(i);
					long at = time((String) t.get("next"));
					if (t.get("state").equals("0") && at >= 0 && at <= now && !busy.contains(t.get("taskname"))) {
						busy.addElement(t.get("taskname"));
						due.addElement(t);
					}
				}
			}
			for (int i = 0; i < due.size(); i++) {
				final Hashtable t = (Hashtable) due.elementAt(i);
				Thread r = new Thread(new Runnable() {
					public void run() {
						execute(t);
					}
				}, "portal-task");
				r.setDaemon(true);
				r.start();
			}
		}
	}

	// one run of the task: its scan, the mail, then the task's new state
	private void execute(Hashtable t) {
		String name = (String) t.get("taskname");
		String user = owner(t);
		String profile = (String) t.get("profile");
		String plan = (String) t.get("planname");
		long start = System.currentTimeMillis();
		long planned = time((String) t.get("next"));
		int status;
		String msg = "";
		String out = (profile == null || plan == null || profile.length() == 0) ? null
			: PlanRequests.runPlan(srv, user, plan, profile);
		if (out == null) {
			status = 11;
			msg = "scan " + plan + " or connection " + profile + " not found";
		} else {
			String log = ended(out);
			status = (log != null && lastLine(log).endsWith("- state 15")) ? 7 : 12;
			if (status == 12) {
				msg = (log == null) ? "the run of output " + out + " did not end" : lastLine(log);
			}
			String to = (String) t.get("mailto");
			if (log != null && to != null && to.length() > 0) {
				String err = MailRequests.sendMail(srv, user, to, "Task " + name + ": " + t.get("service"),
					mailBody(t, out, log, start));
				if (err != null) {
					status = 16;
					msg = err;
				} else if (status == 7) {
					status = 6;
				}
			}
		}
		synchronized (this) {
			try {
				Vector tasks = load();
				Hashtable cur = find(tasks, name);
				if (cur != null) {
					cur.put("last", shown(start));
					cur.put("status", "" + status);
					cur.put("msg", value(msg));
					if (status == 11) {
						cur.put("state", "2");
						cur.remove("next");
					} else if (time((String) cur.get("next")) <= planned) {
						schedule(cur, Math.max(planned, System.currentTimeMillis()));
					}
					save(tasks);
				}
			} catch (IOException e) {
				// state lost
			}
			busy.removeElement(name);
		}
	}

	// the output's run log once the run has ended (it waits up to an hour), else null
	private String ended(String out) {
		File f = new File(srv.getData(), "server/outputs/" + out + "/run.log");
		for (int i = 0; i < 3600; i++) {
			String s = read(f);
			if (s != null && lastLine(s).startsWith("run of ") && lastLine(s).indexOf(" ended ") > 0) {
				return s;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	private String mailBody(Hashtable t, String out, String log, long start) {
		String details = read(new File(srv.getData(), (String) t.get("custinfo")));
		String xml = read(new File(srv.getData(), "server/outputs/" + out + "/service.xml"));
		return "Task " + t.get("taskname") + " of " + t.get("username") + " (" + t.get("service") + ") ran "
			+ shown(start) + ": scan " + t.get("planname") + " on connection " + t.get("profile") + ", output " + out
			+ ".\r\nReply to: " + t.get("mailfrom") + "\r\n\r\nPersonal details:\r\n" + (details == null ? "-" : details)
			+ "\r\n\r\nRun log:\r\n" + log + "\r\nOutput:\r\n" + (xml == null ? "-" : xml);
	}

	private static String lastLine(String s) {
		s = s.trim();
		return s.substring(s.lastIndexOf('\n') + 1);
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("\r\n", "\n").replace("\n", "\r\n");
		} catch (IOException e) {
			return null;
		}
	}

	private static String owner(Hashtable t) {
		String u = (String) t.get("username");
		return (u.indexOf('@') >= 0) ? u.substring(0, u.indexOf('@')) : u;
	}

	private static Hashtable find(Vector tasks, String name) {
		for (int i = 0; i < tasks.size(); i++) {
			if (((Hashtable) tasks.elementAt(i)).get("taskname").equals(name)) {
				return (Hashtable) tasks.elementAt(i);
			}
		}
		return null;
	}

	// a value fit for the list: no ';' or '=' (its separators), one line
	private static String value(String s) {
		return s.replace(';', ',').replace('=', ' ').replace('\r', ' ').replace('\n', ' ').trim();
	}

	private static String shown(long t) {
		return new SimpleDateFormat(SHOWN).format(new Date(t));
	}

	private static long time(String s) {
		try {
			return (s == null) ? -1 : new SimpleDateFormat(SHOWN).parse(s).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	private static String line(Hashtable t) {
		StringBuffer sb = new StringBuffer((String) t.get("state"));
		for (int i = 0; i < KEYS.length; i++) {
			String v = (String) t.get(KEYS[i]);
			boolean late = "next last msg status".indexOf(KEYS[i]) >= 0;
			if (v != null && v.length() > 0 || !late) {
				sb.append(';').append(KEYS[i]).append('=').append(v == null || v.length() == 0 ? "-" : v);
			}
		}
		return sb.toString();
	}

	private Vector load() throws IOException {
		Vector v = new Vector();
		File f = new File(srv.getData(), "server/tasks.txt");
		if (!f.isFile()) {
			return v;
		}
		String[] lines = new String(Files.readAllBytes(f.toPath()), "UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++) {
			StringTokenizer st = new StringTokenizer(lines[i], ";");
			if (!st.hasMoreTokens()) {
				continue;
			}
			Hashtable t = new Hashtable();
			t.put("state", st.nextToken().trim());
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				int k = s.indexOf('=');
				if (k > 0) {
					String val = s.substring(k + 1);
					t.put(s.substring(0, k), val.equals("-") ? "" : val);
				}
			}
			v.addElement(t);
		}
		return v;
	}

	private void save(Vector tasks) throws IOException {
		Files.write(new File(srv.getData(), "server/tasks.txt").toPath(), text(tasks).getBytes("UTF-8"));
	}

	// the list: one line a task
	private static String text(Vector tasks) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tasks.size(); i++) {
			sb.append(line((Hashtable) tasks.elementAt(i))).append('\n');
		}
		return sb.toString();
	}
}
