/*
 * Runs a modal dialog where the user picks a day on the calendar panel and an hour, minute and
 * second from combo boxes, then records the choice as "yyyyMMdd HHmmss" text plus either that same
 * text or a relative "now"/"now+N" form. The constructor builds the layout and preselects the
 * current time. showThis blocks until OK, Cancel or close hides the dialog. getSpecifiedDate and
 * getRelativeDate then read the result. The static helpers turn Date.toString text into the
 * compact form and compare start and end strings given as absolute, "now" or "now+N".
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class CalDialog extends JDialog
    implements ActionListener
{

    public JDialog jd;
    private static final String Title = new String("Date Time Chooser");
    /**
     * Built from the selections on OK; set to null by Cancel and by closing the window.
     */
    String selectedDate;
    /**
     * Equal to selectedDate in absolute mode, otherwise "now" or "now+N" seconds; set to null only
     * by Cancel.
     */
    String relativeDate;
    /**
     * Taken once at construction and used as the base for relative offsets, not the moment OK is
     * pressed.
     */
    private Date dStart;
    private Date dateEntered;
    private eSwingPanel panelMain;
    private BorderLayout bl;
    public LxCalPanel calPanel;
    private eSwingPanel panelTime;
    private eSwingPanel panelTimeUp;
    private eSwingPanel panelTimeDown;
    private eSwingPanel panelTimeDelta;
    private eSwingLabel lblHour;
    private eSwingLabel lblMins;
    private eSwingLabel lblSecs;
    private JComboBox jcHour;
    private JComboBox jcMins;
    private JComboBox jcSecs;
    private JComboBox jcDelta;
    private eSwingButton jbOK;
    private eSwingButton jbCancel;

    /**
     * Makes the two-digit text for the format pattern: null gives "00", one character is
     * zero-padded (hour "7" becomes "07"), two characters stay as they are, and any other length
     * falls back to "00".
     */
    private String getValueOf(JComboBox jc)
    {
        String sValue = (String)jc.getSelectedItem();
        if(sValue == null)
        {
            sValue = "00";
        } else
        {
            switch(sValue.length())
            {
            default:
                sValue = "00";
                break;

            case 1:
                sValue = "0" + sValue;
                break;

            case 2:
                break;
            }
        }
        return sValue;
    }

    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        // Cancel leaves dateEntered untouched, but getSpecifiedDate still returns null because
        // selectedDate is cleared.
        if(source.equals(jbCancel))
        {
            jd.setVisible(false);
            selectedDate = null;
            relativeDate = null;
            return;
        }
        // Field 2 is read as the zero-based calendar month, hence +1; field 1 is read below as the
        // year.
        int iMonth = calPanel.gc.get(2) + 1;
        int iDay = calPanel.getCurrentDate();
        String sDay = (new Integer(iDay)).toString();
        // Day and month are padded to two digits (3 becomes "03") so the text lines up with
        // "yyyyMMdd".
        if(iDay < 10)
            sDay = "0" + sDay;
        String sMonth = (new Integer(iMonth)).toString();
        if(iMonth < 10)
            sMonth = "0" + sMonth;
        String sHour = getValueOf(jcHour);
        String sMins = getValueOf(jcMins);
        String sSecs = getValueOf(jcSecs);
        selectedDate = (new Integer(calPanel.gc.get(1))).toString() + sMonth + sDay + " " + sHour + sMins + sSecs;
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd HHmmss");
        // Non-lenient parsing makes an impossible combination throw instead of rolling over into
        // the next month.
        sdf.setLenient(false);
        try
        {
            dateEntered = sdf.parse(selectedDate);
            // The current time is rebuilt from its toString text, which drops milliseconds, so a
            // choice equal to the current second passes.
            Date dTemp = getCurrentDate();
            if(dateEntered.before(dTemp) == true)
            {
                // Returning here keeps the dialog open so the user can choose again.
                MessageDialog.okMessage(Title, "Please enter a date/time equal to or greater than the current date/time.", this);
                return;
            }
            jd.setVisible(false);
            // Index 0 is "Absolute"; once the selector is hidden by makeRelativeAbsoluteInvisible,
            // every OK takes the relative branch.
            if(jcDelta.isVisible() && jcDelta.getSelectedIndex() <= 0)
            {
                relativeDate = selectedDate;
            } else
            {
                // Offset in whole seconds from dialog creation. For example, creation at 10:00:00
                // and a chosen time of 10:05:30 give 330, so the result is "now+330".
                long lStart = dStart.getTime() / 1000L;
                long lEnd = dateEntered.getTime() / 1000L;
                long lAppend = lEnd - lStart;
                if(lAppend <= 0L)
                    relativeDate = "now";
                else
                    relativeDate = "now+" + lAppend;
            }
        }
        catch(ParseException pe)
        {
            // On a parse failure the dialog stays visible and relativeDate keeps its earlier
            // value.
            System.out.println("CalDialog.OK: exception - " + pe.getMessage());
        }
    }

    public void makeRelativeAbsoluteInvisible()
    {
        jcDelta.setVisible(false);
    }

    /**
     * Same as showThis.
     */
    public String showDialog()
    {
        return showThis();
    }

    /**
     * Empty override, so calls to setSize have no effect; the size comes only from the setBounds
     * calls.
     */
    public void setSize(int width, int height)
    {
    }

    /**
     * Returns "yyyy-MM-dd HH:mm:ss" text, or null after Cancel or before any OK. A "now+N" result
     * is recomputed from the clock at call time, so repeated calls move forward. Absolute and
     * plain "now" results use dateEntered.
     */
    public String getSpecifiedDate()
    {
        if(dateEntered != null && selectedDate != null && relativeDate != null)
        {
            Date dRetDate = dateEntered;
            if(relativeDate.startsWith("now+") == true)
            {
                dRetDate = getCurrentDate();
                addSecondsToDate(dRetDate, relativeDate.substring(4));
            }
            String sDate = getCurrentDateString(dRetDate.toString());
            // Slices the compact "yyyyMMdd HHmmss" text: 0-4 year, 4-6 month, 6-8 day, then skips
            // the space at 8 for hours 9-11, minutes 11-13 and seconds 13-15.
            return sDate.substring(0, 4) + "-" + sDate.substring(4, 6) + "-" + sDate.substring(6, 8) + " " + sDate.substring(9, 11) + ":" + sDate.substring(11, 13) + ":" + sDate.substring(13, 15);
        } else
        {
            return null;
        }
    }

    public String getRelativeDate()
    {
        return relativeDate;
    }

    /**
     * The dialog is modal, so setVisible(true) returns only after it is hidden. The returned value
     * is null on Cancel or close. The bounds are reset on every show.
     */
    public String showThis()
    {
        jd.setBounds(125, 125, 390, 350);
        jd.setVisible(true);
        return selectedDate;
    }

    public CalDialog(Container c)
    {
        // Modal dialog owned by the frame that contains c.
        super(JOptionPane.getFrameForComponent(c), Title, true);
        selectedDate = null;
        relativeDate = null;
        dateEntered = null;
        panelMain = new eSwingPanel();
        bl = new BorderLayout();
        calPanel = new LxCalPanel();
        panelTime = new eSwingPanel();
        panelTimeUp = new eSwingPanel();
        panelTimeDown = new eSwingPanel();
        panelTimeDelta = new eSwingPanel();
        lblHour = new eSwingLabel("Hours");
        lblMins = new eSwingLabel("Minutes");
        lblSecs = new eSwingLabel("Seconds");
        jcHour = new JComboBox();
        jcMins = new JComboBox();
        jcSecs = new JComboBox();
        jcDelta = new JComboBox();
        jbOK = new eSwingButton("OK");
        jbCancel = new eSwingButton("Cancel");
        jd = this;
        jd.setVisible(false);
        jd.setLocationRelativeTo(c);
        panelMain.setLayout(bl);
        // 1 is HIDE_ON_CLOSE, so closing only hides the dialog and the listener below clears the
        // result.
        jd.setDefaultCloseOperation(1);
        jd.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e)
            {
                jd.setVisible(false);
                // Only selectedDate is cleared here; relativeDate keeps whatever an earlier OK
                // stored.
                selectedDate = null;
            }

        });
        panelMain.setBounds(0, 0, 200, 240);
        panelMain.setDoubleBuffered(true);
        calPanel.setDoubleBuffered(true);
        panelTime.setMinimumSize(new Dimension(200, 80));
        panelTime.setPreferredSize(new Dimension(200, 80));
        panelTime.setBounds(220, 0, 200, 80);
        panelTime.setLayout(new BorderLayout());
        // FlowLayout alignment 2 is RIGHT and 0 is LEFT.
        panelTimeDown.setLayout(new FlowLayout(2));
        panelTimeDelta.setLayout(new FlowLayout(0));
        panelTimeUp.setLayout(new FlowLayout(0));
        panelTime.add(panelTimeUp, "North");
        panelTime.add(panelTimeDelta, "West");
        panelTime.add(panelTimeDown, "East");
        panelTimeUp.add(lblHour);
        LxPortal.setMainFont(jcHour);
        // Hour items are unpadded ("0" to "23"), unlike minutes and seconds, which run "00" to
        // "59".
        for(int i = 0; i < 24; i++)
            jcHour.addItem("" + i);

        panelTimeUp.add(jcHour);
        // Alignment 0 is CENTER.
        lblHour.setHorizontalAlignment(0);
        lblMins.setHorizontalAlignment(0);
        lblSecs.setHorizontalAlignment(0);
        panelTimeUp.add(lblMins);
        LxPortal.setMainFont(jcSecs);
        LxPortal.setMainFont(jcMins);
        for(int i = 0; i < 10; i++)
        {
            jcSecs.addItem("0" + i);
            jcMins.addItem("0" + i);
        }

        for(int i = 10; i < 60; i++)
        {
            jcSecs.addItem("" + i);
            jcMins.addItem("" + i);
        }

        panelTimeUp.add(jcMins);
        panelTimeUp.add(lblSecs);
        panelTimeUp.add(jcSecs);
        jbOK.addActionListener(this);
        panelTimeDown.add(jbOK);
        LxPortal.setMainFont(jcDelta);
        jcDelta.addItem("Absolute");
        jcDelta.addItem("Relative");
        jcDelta.setSelectedItem("Absolute");
        panelTimeDelta.add(jcDelta);
        jbCancel.addActionListener(this);
        panelTimeDown.add(jbCancel);
        panelMain.add(calPanel, "Center");
        panelMain.add(panelTime, "South");
        jd.getContentPane().setLayout(new BorderLayout());
        jd.getContentPane().add(panelMain, "Center");
        // The current time is used both as the relative-offset base and to preselect the combos.
        dStart = getCurrentDate();
        // Date.toString(): "EEE MMM dd HH:mm:ss zzz yyyy", the fourth token is the time
        StringTokenizer strTok = new StringTokenizer(dStart.toString(), " ");
        strTok.nextToken();
        strTok.nextToken();
        strTok.nextToken();
        String sHMS = strTok.nextToken();
        StringTokenizer st = new StringTokenizer(sHMS, ":");
        String sHours = st.nextToken();
        // Strips the leading zero ("07" becomes "7", "00" becomes "0") so the text matches the
        // unpadded hour items.
        if(sHours.charAt(0) == '0')
            sHours = sHours.substring(1);
        String sMins = st.nextToken();
        String sSecs = st.nextToken();
        jcHour.setSelectedItem(sHours);
        jcMins.setSelectedItem(sMins);
        jcSecs.setSelectedItem(sSecs);
        jd.setResizable(false);
        jd.setBounds(125, 125, 390, 350);
    }

    /**
     * Current time truncated to whole seconds by converting through its toString text.
     */
    private static Date getCurrentDate()
    {
        return getCurrentDate((new Date()).toString());
    }

    /**
     * Reads the tokens of Date.toString text: token 1 is the month name, token 2 the day, token 3
     * "HH:mm:ss" and token 5 the year; token 0 and the zone in token 4 are ignored. The result is
     * "yyyyMMdd HHmmss".
     */
    private static String getCurrentDateString(String sDate)
    {
        String sRetStr = null;
        String sLiteralMonth[] = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", 
            "Nov", "Dec", "01", "02", "03", "04", "05", "06", "07", "08", 
            "09", "10", "11", "12"
        };
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd HHmmss");
        sdf.setLenient(false);
        String sYear = null;
        String sMonth = null;
        String sDay = null;
        String sHMS = null;
        StringBuffer sb = new StringBuffer();
        StringTokenizer strTok = new StringTokenizer(sDate, " ");
        int nNumTokens = strTok.countTokens();
        for(int i = 0; i < nNumTokens; i++)
        {
            String sToken = strTok.nextToken();
            if(i == 1)
            {
                sMonth = sToken;
                for(int j = 0; j < 12; j++)
                    if(sMonth.equalsIgnoreCase(sLiteralMonth[j]))
                    {
                        // The numeric code sits 12 places after its name, so "Mar" at index 2 maps
                        // to entry 14, "03". A name that matches nothing stays unchanged.
                        sMonth = sLiteralMonth[j + 12];
                        break;
                    }

            } else
            if(i == 2)
                sDay = sToken;
            else
            if(i == 3)
                sHMS = sToken;
            else
            if(i == 5)
                sYear = sToken;
        }

        StringTokenizer st = new StringTokenizer(sHMS, ":");
        String sHours = st.nextToken();
        String sMins = st.nextToken();
        String sSecs = st.nextToken();
        sb.append(sYear).append(sMonth).append(sDay).append(" ").append(sHours).append(sMins).append(sSecs);
        sRetStr = sb.toString();
        return sRetStr;
    }

    /**
     * Parses the reformatted text in the default time zone; returns null if parsing fails.
     */
    public static Date getCurrentDate(String sDate)
    {
        Date dRetDate = null;
        String sRet = getCurrentDateString(sDate);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd HHmmss");
        sdf.setLenient(false);
        try
        {
            dRetDate = sdf.parse(sRet);
        }
        catch(ParseException e) { }
        return dRetDate;
    }

    /**
     * Changes the given Date in place. Non-numeric text throws NumberFormatException, and a
     * negative count moves the date back.
     */
    public static void addSecondsToDate(Date date, String secs)
    {
        date.setTime(date.getTime() + 1000L * Long.parseLong(secs));
    }

    /**
     * Returns true if either value is null or the end starts with "+", and false if either starts
     * with "-". Otherwise each side is resolved from "now", "now+N" or absolute text, and the
     * result is true only if the start is strictly earlier. An unparseable value gives false.
     */
    public static boolean startBeforeEnd(String sStart, String sEnd)
    {
        boolean bRet = true;
        if(sEnd == null || sStart == null)
            return bRet;
        if(sEnd.startsWith("+") == true)
            return bRet;
        if(sStart.startsWith("-") == true || sEnd.startsWith("-") == true)
            return false;
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd HHmmss");
        sdf.setLenient(false);
        try
        {
            Date dStart;
            if(sStart.equalsIgnoreCase("now") == true)
                dStart = new Date();
            else
            if(sStart.startsWith("now+") == true)
            {
                dStart = new Date();
                addSecondsToDate(dStart, sStart.substring(4));
            } else
            {
                dStart = sdf.parse(sStart);
            }
            Date dEnd;
            if(sEnd.equalsIgnoreCase("now") == true)
                dEnd = new Date();
            else
            if(sEnd.startsWith("now+") == true)
            {
                dEnd = new Date();
                addSecondsToDate(dEnd, sEnd.substring(4));
            } else
            {
                dEnd = sdf.parse(sEnd);
            }
            // Comparing toString texts treats two times in the same second as equal, so they count
            // as not before.
            if(dStart.after(dEnd) || dStart.toString().equals(dEnd.toString()) == true)
                bRet = false;
        }
        catch(ParseException pe)
        {
            bRet = false;
        }
        return bRet;
    }


}
