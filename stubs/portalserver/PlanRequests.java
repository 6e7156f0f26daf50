/*
 * Stand-in for the portal server: plans (LDF PLN_*) and their runs; LOC.PORT_NMBRS.
 * A plan is text, one step per line: component:question:connection:iterations:interval:0:start:
 * end:repeat. Predefined plans are server/plans/<name>.txt (connection "$"); customized plans
 * (named <name>@<user>@<host> or <name>@multi@<user>@<host>) are server/plans/custom/<name>.txt.
 * PLN_OPEN gives the connection an open plan and its instance <name>-<seq>: a new plan (mode 0)
 * starts at -000, an existing customized plan (mode 1) keeps its instance until PLN_RESET drops
 * it (then the next open makes -001 ...), a predefined plan (mode 2) is read-only.
 * PLN_EXEC A:<user>@<host>;<title>;<Display|Download> A:<output> A:$ A:<when> runs the open
 * instance in the background at now, now+<sec> or yyyyMMdd HHmmss: line by line from its start
 * ($ and now: the run's time, now+N, N or a time) the line's action runs <iterations> times
 * <interval> seconds apart until its end (+N seconds after the start, or a time); each step's
 * answer goes into the output (OutputRequests), the instance's log is server/logs/<name>-<seq>.log.
 * States (PLN_PROGRESS): 1 inactive, 12 waiting, 8 executing, 13 between iterations, 18 being
 * killed, then 15 finished, 4 some steps failed, 5 all failed, 6 nothing to run, 16 killed.
 * PLN_ACTIVE lists the instances that ran; a filter <user>@<host>;<prefix> keeps those run by
 * that user whose name starts with prefix. PLN_LIMIT A:<title> counts the active and the
 * waiting runs of that service title.
 */
package portalserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PlanRequests implements Handler {

	/** A plan: predefined or customized, with its current instance. */
	static class Def {
		String name, owner;
		boolean pred;
		int nextSeq;
		Inst cur;
	}

	/** An instance of a plan and its run. */
	class Inst implements Runnable {
		Def def;
		String unique, info, output, user, start, end, component, question, descr, profile;
		volatile int state = 1;
		int total, done, active, itersLeft;
		long when;
		Actions.Job job;
		Thread thread;

		public void run() {
			OutputRequests.Output o = OutputRequests.get(srv, output);
			int ok = 0, failed = 0;
			try {
				Vector lines = lines(def);
				total = 0;
				for (int i = 0; i < lines.size(); i++) {
					String[] f = (String[]) lines.elementAt(i);
					total += (f.length >= 8) ? Actions.number(f[3], 0) : 0;
				}
				sleepUntil(when, 12);
				start = Actions.now();
				log(o, "run of " + unique + " started " + start + " by " + user + " (" + lines.size() + " lines)\n");
				for (int n = 0; n < lines.size() && !job.killed; n++) {
					String[] f = (String[]) lines.elementAt(n);
					String err = check(f);
					if (err != null) {
						log(o, "line " + (n + 1) + ": " + err + "\n");
						failed++;
						continue;
					}
					long t0 = time(f[6], when);
					long t1 = end(f[7], t0);
					int iters = Actions.number(f[3], 1);
					sleepUntil(t0, 12);
					for (int it = 1; it <= iters && !job.killed; it++) {
						if (System.currentTimeMillis() > t1) {
							log(o, "line " + (n + 1) + ": end time passed, " + (iters - it + 1) + " step(s) ignored\n");
							done += iters - it + 1;
							break;
						}
						active = done + 1;
						itersLeft = iters - it;
						component = f[0];
						question = f[1];
						profile = f[2];
						state = 8;
						Actions.Step s = Actions.run(srv, f[0], f[1], f[2], job);
						descr = s.descr;
						o.add(srv, s);
						done++;
						if (s.error == null) {
							ok++;
						} else {
							failed++;
						}
						log(null, "step " + done + ": " + f[1] + " on " + f[2] + ": exit code " + s.exit
							+ (s.error == null ? "" : ", " + s.error) + "\n");
						if (it < iters && !job.killed) {
							sleepUntil(System.currentTimeMillis() + 1000L * Actions.number(f[4], 0), 13);
						}
					}
				}
			} catch (InterruptedException e) {
				// ends the run
			} catch (IOException e) {
				failed++;
				log(null, "run failed: " + e.getMessage() + "\n");
			} catch (ParseException e) {
				failed++; // checked before
			}
			end = Actions.now();
			active = 0;
			int st = job.killed ? 16 : (ok + failed == 0) ? 6 : (ok == 0) ? 5 : (failed > 0) ? 4 : 15;
			log(o, "run of " + unique + " ended " + end + ": " + ok + " step(s) done, " + failed + " failed - state " + st + "\n");
			state = st;
		}

		private void sleepUntil(long t, int waitState) throws InterruptedException {
			while (!job.killed && System.currentTimeMillis() < t) {
				state = waitState;
				Thread.sleep(Math.min(500, Math.max(1, t - System.currentTimeMillis())));
			}
		}

		// the instance's log, and the output's run log when o is given
		void log(OutputRequests.Output o, String s) {
			try {
				File f = logFile(unique);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), s.getBytes("UTF-8"), java.nio.file.StandardOpenOption.CREATE,
					java.nio.file.StandardOpenOption.APPEND);
				if (o != null) {
					o.log(s);
				}
			} catch (IOException e) {
				// log lost
			}
		}

		boolean running() {
			return thread != null && thread.isAlive();
		}
	}

	/** The plan a connection has open. */
	static class Open {
		Def def;
		Inst inst;
	}

	private static Hashtable handlers = new Hashtable();
	private PortalServer srv;
	private Hashtable defs = new Hashtable();
	private Hashtable insts = new Hashtable();
	private static final String[] CMDS = { "PLN_OPEN", "PLN_PUT", "PLN_GET", "PLN_CHECK", "PLN_CLEAN",
		"PLN_CLOSE", "PLN_DELETE", "PLN_EXEC", "PLN_LIMIT", "PLN_EXISTING", "PLN_ACTIVE", "PLN_PROGRESS",
		"PLN_LOGFILE", "PLN_KILL", "PLN_RESET", "PLN_RENAME" };

	public void register(PortalServer srv) {
		this.srv = srv;
		handlers.put(srv, this);
		for (int i = 0; i < CMDS.length; i++) {
			srv.on("LDF." + CMDS[i], this);
		}
		srv.on("LOC.PORT_NMBRS", this);
	}

	/**
	 * Runs the predefined plan planName on the connection profileName now, in the background, for
	 * user (the scheduler's tasks); the run shows among the user's scans as "<planName>- Task".
	 * Returns the name of its output, null when the plan or the connection does not exist.
	 */
	public static String runPlan(PortalServer srv, String user, String planName, String profileName) {
		PlanRequests h = (PlanRequests) handlers.get(srv);
		Def pred = h.def(planName, true);
		if (pred == null || ProfileRequests.profileParams(srv, profileName) == null) {
			return null;
		}
		try {
			StringBuffer text = new StringBuffer();
			Vector v = h.lines(pred);
			for (int i = 0; i < v.size(); i++) {
				String[] f = (String[]) v.elementAt(i);
				if (f.length >= 8) {
					f[2] = profileName;
					f[6] = "$";
					text.append(String.join(":", f)).append(f.length == 8 ? ":" : "").append('\n');
				}
			}
			Inst in;
			synchronized (h) {
				String host = shortHost(srv);
				String name;
				int n = 0;
				do {
					name = planName + "_" + (++n) + "@" + user + "@" + host;
				} while (h.def(name, false) != null);
				Def d = h.create(name, user);
				OutputRequests.write(h.planFile(d), text.toString());
				in = d.cur;
				in.info = user + "@" + host + ";" + planName + "- Task;Download";
			}
			OutputRequests.Output o = OutputRequests.create(srv, user);
			o.title = planName + "- Task";
			h.exec(in, o.name, user, System.currentTimeMillis());
			return o.name;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized boolean handle(Conn c, Request r) throws IOException {
		if (c.session == null) {
			c.nack(70, r.cmd.substring(0, 3), "Session is not valid");
			return true;
		}
		if (r.cmd.equals("LOC.PORT_NMBRS")) {
			int p = srv.getPort();
			c.ack(p + " " + p + " " + p);
			return true;
		}
		String cmd = r.cmd.substring(4);
		String a0 = r.arg(0);
		Open op = (Open) c.state.get("plan");
		if (cmd.equals("PLN_OPEN")) {
			open(c, a0, r.arg(1));
		} else if (cmd.equals("PLN_GET")) {
			Def d = (a0 == null) ? (op == null ? null : op.def) : def(a0, true);
			if (d == null && a0 != null) {
				d = def(a0, false);
			}
			if (d == null && a0 != null && insts.get(a0) != null) {
				d = ((Inst) insts.get(a0)).def;
			}
			if (d == null) {
				c.nack(6, "LDF", "plan " + (a0 == null ? "" : a0) + " not found");
			} else {
				c.ack(tmp(new String(Files.readAllBytes(planFile(d).toPath()), "UTF-8")));
			}
		} else if (cmd.equals("PLN_EXISTING")) {
			existing(c, a0, r.arg(1));
		} else if (cmd.equals("PLN_ACTIVE")) {
			String user = null, prefix = "";
			if (a0 != null) {
				int i = a0.indexOf(';');
				user = (i < 0) ? a0 : a0.substring(0, i);
				prefix = (i < 0) ? "" : a0.substring(i + 1);
			}
			Vector v = new Vector();
			for (Enumeration e = insts.elements(); e.hasMoreElements(); ) {
				Inst in = (Inst) e.nextElement();
				if (in.info != null && (user == null || in.info.startsWith(user + ";")) && in.unique.startsWith(prefix)) {
					v.addElement(in.unique);
				}
			}
			String[] l = new String[v.size()];
			v.copyInto(l);
			Arrays.sort(l);
			for (int i = 0; i < l.length; i++) {
				l[i] = ((Inst) insts.get(l[i])).state + ";" + l[i];
			}
			c.ack(l);
		} else if (cmd.equals("PLN_LIMIT")) {
			int active = 0, pending = 0;
			for (Enumeration e = insts.elements(); e.hasMoreElements(); ) {
				Inst in = (Inst) e.nextElement();
				String title = (in.info == null) ? "" : in.info.substring(in.info.indexOf(';') + 1, in.info.lastIndexOf(';'));
				if (in.running() && (title.equals(a0) || title.endsWith("- " + a0))) {
					if (in.state == 12) {
						pending++;
					} else {
						active++;
					}
				}
			}
			c.ack("" + active, "" + pending);
		} else if (cmd.equals("PLN_PROGRESS") || cmd.equals("PLN_LOGFILE") || cmd.equals("PLN_KILL")
			|| cmd.equals("PLN_RESET")) {
			Inst in = (Inst) insts.get("" + a0);
			if (in == null) {
				c.nack(6, "LDF", "plan " + a0 + " not found");
			} else if (cmd.equals("PLN_PROGRESS")) {
				progress(c, in);
			} else if (cmd.equals("PLN_LOGFILE")) {
				File f = logFile(in.unique);
				c.ack(tmp(f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : ""));
			} else if (cmd.equals("PLN_KILL")) {
				if (!in.running()) {
					wrongState(c, in);
				} else {
					kill(in);
					c.ack();
				}
			} else {
				reset(in, Actions.number(r.arg(1), 0));
				c.ack();
			}
		} else if (cmd.equals("PLN_RENAME")) {
			Def d = def(a0, false);
			String to = r.arg(1);
			if (d == null || (d.cur != null && d.cur.running())) {
				c.nack(6, "LDF", "plan " + a0 + " not found or running");
			} else if (!Actions.safe(to) || def(to, false) != null) {
				c.nack(61, "LDF", "plan " + to + " already exists");
			} else {
				File f = planFile(d);
				defs.remove(d.name);
				d.name = to;
				f.renameTo(planFile(d));
				defs.put(to, d);
				c.ack();
			}
		} else if (op == null) {
			c.nack(6, "LDF", "no plan open");
		} else if (cmd.equals("PLN_CLOSE")) {
			c.state.remove("plan");
			c.ack();
		} else if (cmd.equals("PLN_CHECK")) {
			Vector v = lines(op.def);
			int valid = 0;
			for (int i = 0; i < v.size(); i++) {
				String err = check((String[]) v.elementAt(i));
				if (err == null) {
					valid++;
				} else if (op.inst != null) {
					op.inst.log(null, "check: line " + (i + 1) + ": " + err + "\n");
				}
			}
			c.ack(valid + " " + v.size() + " " + (v.size() - valid));
		} else if (op.def.pred) {
			c.nack(74, "LDF", "predefined plan " + op.def.name + " cannot be changed");
		} else if (cmd.equals("PLN_PUT")) {
			OutputRequests.write(planFile(op.def), (r.body == null) ? new byte[0] : r.body);
			c.ack();
		} else if (cmd.equals("PLN_CLEAN")) {
			logFile(op.inst.unique).delete();
			c.ack();
		} else if (cmd.equals("PLN_DELETE")) {
			if (op.inst.running()) {
				wrongState(c, op.inst);
			} else {
				reset(op.inst, 2);
				c.state.remove("plan");
				c.ack();
			}
		} else if (cmd.equals("PLN_EXEC")) {
			long when;
			try {
				when = time(r.arg(3) == null || r.arg(3).equals("null") ? "now" : r.arg(3), System.currentTimeMillis());
			} catch (ParseException e) {
				c.nack(8, "LDF", "invalid time " + r.arg(3));
				return true;
			}
			String info = "" + a0;
			if (op.inst.running()) {
				wrongState(c, op.inst);
			} else if (OutputRequests.get(srv, r.arg(1)) == null) {
				c.nack(6, "LDF", "output " + r.arg(1) + " not found");
			} else if (info.indexOf(';') == info.lastIndexOf(';')) {
				c.nack(2, "LDF", "execution argument " + info + " not user@host;title;mode");
			} else {
				op.inst.info = info;
				OutputRequests.get(srv, r.arg(1)).title = info.substring(info.indexOf(';') + 1, info.lastIndexOf(';'));
				exec(op.inst, r.arg(1), c.session.user, when);
				c.ack();
			}
		} else {
			return false;
		}
		return true;
	}

	// mode 0 new customized, 1 existing customized, 2 predefined
	private void open(Conn c, String name, String mode) throws IOException {
		Def d;
		if ("2".equals(mode)) {
			d = def(name, true);
			if (d == null) {
				c.nack(6, "LDF", "predefined plan " + name + " not found");
				return;
			}
		} else if ("0".equals(mode) || "1".equals(mode)) {
			d = def(name, false);
			if ("0".equals(mode)) {
				if (d != null) {
					c.send("NACK", "61;LDF;E;plan in wrong state, plan " + name + " already exists;"
						+ (d.cur == null ? 1 : d.cur.state));
					return;
				}
				if (!Actions.safe(name) || name.indexOf('@') < 0) {
					c.nack(68, "LDF", "invalid plan name " + name);
					return;
				}
				d = create(name, c.session.user);
				OutputRequests.write(planFile(d), "");
			} else if (d == null) {
				c.nack(6, "LDF", "plan " + name + " not found");
				return;
			} else if (d.cur == null) {
				d.cur = instance(d);
			}
		} else {
			c.nack(2, "LDF", "open mode " + mode + " unknown");
			return;
		}
		Open op = new Open();
		op.def = d;
		op.inst = d.cur;
		c.state.put("plan", op);
		c.ack(d.pred ? d.name + "-000" : d.cur.unique);
	}

	private void existing(Conn c, String type, String name) throws IOException {
		if (name != null) {
			if (def(name, "2".equals(type)) != null) {
				c.ack();
			} else {
				c.nack(6, "LDF", "plan " + name + " not found");
			}
			return;
		}
		Vector v = new Vector();
		if (!"1".equals(type)) {
			String[] l = new File(srv.getData(), "server/plans").list();
			for (int i = 0; l != null && i < l.length; i++) {
				if (l[i].endsWith(".txt")) {
					v.addElement(l[i].substring(0, l[i].length() - 4));
				}
			}
		}
		if (!"2".equals(type)) {
			String[] l = new File(srv.getData(), "server/plans/custom").list();
			for (int i = 0; l != null && i < l.length; i++) {
				if (l[i].endsWith(".txt") && l[i].indexOf("@" + c.session.user + "@") > 0) {
					v.addElement(l[i].substring(0, l[i].length() - 4));
				}
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		Arrays.sort(a);
		c.ack(a);
	}

	private void progress(Conn c, Inst in) throws IOException {
		Vector v = new Vector();
		v.addElement("" + in.state);
		v.addElement("N:" + in.unique);
		v.addElement("P:" + (in.thread == null ? 0 : in.thread.getId()));
		if (in.output != null) {
			v.addElement("O:" + in.output);
		}
		if (in.info != null) {
			v.addElement("I:" + in.info);
		}
		if (in.start != null) {
			v.addElement("S:" + in.start);
		}
		v.addElement("T:" + Actions.now());
		if (in.end != null) {
			v.addElement("E:" + in.end);
		}
		v.addElement("L:" + in.active + " 0 " + in.itersLeft + " " + (in.total - in.done) + " " + in.total + " " + in.done);
		if (in.question != null) {
			v.addElement("C:" + in.component);
			v.addElement("Q:" + in.question);
			v.addElement("G:" + in.profile);
			if (in.descr != null) {
				v.addElement("D:" + in.descr);
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		c.ack(a);
	}

	// starts the instance's run at when
	private void exec(Inst in, String output, String user, long when) {
		in.output = output;
		in.user = user;
		in.when = when;
		in.start = in.end = in.component = in.question = in.descr = in.profile = null;
		in.total = in.done = in.active = in.itersLeft = 0;
		in.state = (when > System.currentTimeMillis()) ? 12 : 8;
		in.job = new Actions.Job();
		in.thread = new Thread(in, "plan-" + in.unique);
		in.thread.setDaemon(true);
		in.thread.start();
	}

	// ends a run: state 18 until its step has stopped (waited for a few seconds), then 16
	private void kill(Inst in) {
		if (in.running()) {
			in.state = 18;
			in.job.kill();
			try {
				in.thread.join(5000);
			} catch (InterruptedException e) {
				// go on
			}
		}
	}

	// 0 stop and make inactive, 1 drop the instance, 2 drop the instance and its plan
	private void reset(Inst in, int mode) {
		kill(in);
		in.state = 1;
		in.info = null;
		if (mode >= 1) {
			insts.remove(in.unique);
			if (in.def.cur == in) {
				in.def.cur = null;
			}
		}
		if (mode >= 2 && !in.def.pred) {
			defs.remove(in.def.name);
			planFile(in.def).delete();
		}
	}

	private void wrongState(Conn c, Inst in) throws IOException {
		c.send("NACK", "16;LDF;E;plan in wrong state;" + in.state);
	}

	// null when the plan line can run, else why not
	private String check(String[] f) {
		if (f.length < 8) {
			return "line has " + f.length + " fields, 8 or 9 expected";
		}
		if (ProfileRequests.profileParams(srv, f[2]) == null) {
			return "connection " + f[2] + " not found";
		}
		if (Actions.setup(srv, f[0], ProfileRequests.profileTemplate(srv, f[2]), f[1]) == null) {
			return "question " + f[1] + " unknown for connection " + f[2];
		}
		if (Actions.number(f[3], 0) < 1 || Actions.number(f[4], -1) < 0) {
			return "iterations " + f[3] + " or interval " + f[4] + " invalid";
		}
		try {
			end(f[7], time(f[6], System.currentTimeMillis()));
		} catch (ParseException e) {
			return "start " + f[6] + " or end " + f[7] + " invalid";
		}
		return null;
	}

	// fields of the plan's lines, as the client's PlanReader splits them
	private Vector lines(Def d) throws IOException {
		Vector v = new Vector();
		File f = planFile(d);
		String[] l = f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8").split("\n") : new String[0];
		for (int i = 0; i < l.length; i++) {
			if (l[i].trim().length() > 0 && !l[i].startsWith("#")) {
				StringTokenizer st = new StringTokenizer(l[i].trim(), ":");
				String[] a = new String[st.countTokens()];
				for (int k = 0; k < a.length; k++) {
					a[k] = st.nextToken();
				}
				v.addElement(a);
			}
		}
		return v;
	}

	// $ or now = base, now+N or N = base + N seconds, else yyyyMMdd HHmmss
	private static long time(String s, long base) throws ParseException {
		s = s.trim();
		if (s.equals("$") || s.equalsIgnoreCase("now")) {
			return base;
		}
		if (s.toLowerCase().startsWith("now+")) {
			s = s.substring(4);
		}
		if (s.matches("[0-9]+")) {
			return base + 1000L * Long.parseLong(s);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
		df.setLenient(false);
		return df.parse(s).getTime();
	}

	// +N = N seconds after start, else as time()
	private static long end(String s, long start) throws ParseException {
		return s.trim().startsWith("+") ? time(s.trim().substring(1), start) : time(s, start);
	}

	// the plan of that name (predefined or customized), or null
	private Def def(String name, boolean pred) {
		if (!Actions.safe(name)) {
			return null;
		}
		if (pred) {
			Def d = new Def();
			d.name = name;
			d.pred = true;
			return planFile(d).isFile() ? d : null;
		}
		Def d = (Def) defs.get(name);
		if (d == null) {
			d = new Def();
			d.name = name;
			if (!planFile(d).isFile()) {
				return null;
			}
			int i = name.lastIndexOf('@', name.lastIndexOf('@') - 1);
			d.owner = (i < 0) ? null : name.substring(i + 1, name.lastIndexOf('@'));
			defs.put(name, d);
		}
		return d;
	}

	private Def create(String name, String owner) {
		Def d = new Def();
		d.name = name;
		d.owner = owner;
		d.cur = instance(d);
		defs.put(name, d);
		return d;
	}

	private Inst instance(Def d) {
		Inst in = new Inst();
		in.def = d;
		in.unique = d.name + "-" + String.format("%03d", d.nextSeq++);
		insts.put(in.unique, in);
		return in;
	}

	private File planFile(Def d) {
		return new File(srv.getData(), "server/plans/" + (d.pred ? "" : "custom/") + d.name + ".txt");
	}

	private File logFile(String unique) {
		return new File(srv.getData(), "server/logs/" + unique + ".log");
	}

	private static String shortHost(PortalServer srv) {
		String h = srv.getHost();
		return (h.indexOf('.') > 0 ? h.substring(0, h.indexOf('.')) : h).toLowerCase();
	}

	private static int tmpSeq = 0;

	// a new temporary file under tmp/ holding s; its client path
	private String tmp(String s) throws IOException {
		String path = "tmp/ldf-" + (++tmpSeq) + ".txt";
		OutputRequests.write(new File(srv.getData(), path), s);
		return path;
	}
}
