import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Reads the service XML of a scan output, as the portal server writes it, into the ScanData
 * model that PresentationPanel shows. The file is read through the connection (READFILE) with
 * LxmpUtils.parseFile, or from the portal's server when there is no connection. Format:
 *
 * <service name="title" output="name" user="u" host="h">
 *  <connection name="profile" interface="local|HOST:PORT" template="t" type="T">
 *   <param name="N" value="v"/>                       connection parameters
 *   <question number="q" version="1.0" presentation="MATRIX DUMP" component="c">
 *    <short>short description</short> [<detail>detail description</detail>]
 *    <columns names="a;b" descriptions="a;b" [format="f"]/>
 *    [<graph>BAR(0,1);PIE(0,1)</graph>]                chart type(columns), LINE BAR PIE PLOT
 *    <answer exitcode="0" start="yyyy-MM-dd HH:mm:ss" end="..." [encoding="text"]>
 *     <row><cell>v</cell>...</row> ...
 *    </answer>
 *    <log>log lines</log>
 *   </question>
 *   <event type="c|w|i" program="p" code="c" host="h" date="yyyy-MM-dd" time="HH:mm:ss"
 *          osuser="o" user="u" question="q|na" reference="r">description</event>
 *  </connection>
 * </service>
 *
 * A critical or warning event of a question marks its answer with the event icon. A file that
 * cannot be read or parsed gives no ScanData (null); a question that cannot be built is left out.
 */
public class wrapDom {

	private ScanData scanData;

	public wrapDom(String protocol, String urlBase, String path, LxmpConnection lxmp) {
		LxPortal.statusShow("Processing XML output " + urlBase + path + "...");
		LxmpUtils lu = new LxmpUtils();
		if (!lu.parseFile(lxmp, path, false) || lu.elem == null)
			return;
		Vector conns = new Vector();
		Vector vc = children(lu.elem, "connection");
		for (int i = 0; i < vc.size(); i++) {
			Element c = (Element) vc.elementAt(i);
			Vector events = new Vector();
			Vector ve = children(c, "event");
			for (int j = 0; j < ve.size(); j++) {
				Element e = (Element) ve.elementAt(j);
				String q = e.getAttribute("question");
				events.addElement(new Events(e.getAttribute("program"), e.getAttribute("code"),
					e.getAttribute("type"), e.getAttribute("host"), e.getAttribute("date"),
					e.getAttribute("time"), e.getAttribute("osuser"), e.getAttribute("user"),
					(q.length() > 0) ? q : "na", e.getTextContent(), e.getAttribute("reference")));
			}
			Vector questions = new Vector();
			Vector vq = children(c, "question");
			for (int j = 0; j < vq.size(); j++) {
				try {
					questions.addElement(makeQuestion((Element) vq.elementAt(j), ve));
				} catch (RuntimeException rte) {
					LxmpUtils.ConsMesg("wrapDom: question " + j + " of " + path + " left out: " + rte);
				}
			}
			// parameters as the profile value "N=v";"N=v"
			StringBuffer value = new StringBuffer();
			Vector vp = children(c, "param");
			for (int j = 0; j < vp.size(); j++) {
				Element p = (Element) vp.elementAt(j);
				value.append(j > 0 ? ";" : "").append('"').append(p.getAttribute("name")).append('=')
					.append(p.getAttribute("value")).append('"');
			}
			conns.addElement(new ConnectionData(c.getAttribute("name"), c.getAttribute("interface"),
				value.toString(), c.getAttribute("template"), c.getAttribute("type"), questions, events, true));
		}
		scanData = new ScanData(conns);
	}

	public ScanData getScanData() {
		return scanData;
	}

	// a question with its answer; events is the connection's event elements
	private static Question makeQuestion(Element q, Vector events) {
		String number = q.getAttribute("number");
		Element col = first(q, "columns");
		String names = (col == null) ? "" : col.getAttribute("names");
		if (names.length() <= 0)
			names = "Output";
		int cols = new StringTokenizer(names, ";").countTokens();
		Element a = first(q, "answer");
		String descrs = attr(col, "descriptions", names);
		String format = attr(col, "format", "");
		Answer ans = new Answer(attr(a, "encoding", "text"), names, descrs, format, format,
			attr(a, "exitcode", ""), attr(a, "start", ""), attr(a, "end", ""));
		Vector rows = (a == null) ? new Vector() : children(a, "row");
		String[][] m = new String[rows.size()][cols];
		for (int r = 0; r < rows.size(); r++) {
			Vector cells = children((Element) rows.elementAt(r), "cell");
			for (int k = 0; k < cols; k++)
				m[r][k] = (k < cells.size()) ? ((Element) cells.elementAt(k)).getTextContent() : "";
		}
		ans.storeMatrix(m, rows.size(), cols);
		for (int j = 0; j < events.size(); j++) {
			Element e = (Element) events.elementAt(j);
			String t = e.getAttribute("type");
			if (number.equals(e.getAttribute("question")) && (t.equals("c") || t.equals("w")))
				ans.setEventIcon();
		}
		String presentation = q.getAttribute("presentation");
		return new Question(null, attr(q, "version", ""), text(q, "short"), text(q, "detail"), names, descrs,
			format, ans, number, 0, (presentation.length() > 0) ? presentation : "DUMP", text(q, "graph"),
			text(q, "log"));
	}

	// the direct children of e with that tag
	private static Vector children(Element e, String tag) {
		Vector v = new Vector();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
				v.addElement(n);
		}
		return v;
	}

	private static Element first(Element e, String tag) {
		Vector v = children(e, tag);
		return (v.size() > 0) ? (Element) v.elementAt(0) : null;
	}

	// text of the first child element with that tag, or null
	private static String text(Element e, String tag) {
		Element c = first(e, tag);
		return (c == null) ? null : c.getTextContent();
	}

	private static String attr(Element e, String name, String dflt) {
		String s = (e == null) ? "" : e.getAttribute(name);
		return (s.length() > 0) ? s : dflt;
	}
}
