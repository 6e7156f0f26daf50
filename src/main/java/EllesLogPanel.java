import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class serves the purpose of allowing the user to configure
 * the Logging module. The panel accepts information on trace level and
 * directory information where log files are stored.
 */
public class EllesLogPanel extends JPanel
                           implements ActionListener
{
    // ===== Instance variables

    // Panels of Log Information panel
    private eSwingPanelFrame topPanel;
    eSwingPanelFrame topBottomPnl;
    JPanel topLogPanel;
    JPanel bottomLogPanel;
    JPanel messagePanel;
    JPanel buttonPanel;

    // Information related to path and trace level
    eSwingLabel jlPath;
    JTextField jtFilePath;
    eSwingButton jbtBrowse;

    // Events
    eSwingButton jbtStart, jbtStop, jbtClose;
    eSwingCheckBox jchArr[];
    eSwingButton jbtTraceAll, jbtTraceNone;

    JOptionPane jop;
    private String logFilePath;  // path for log file
    private int    debugLevel;   // trace info for log
    /**
     * Settings read from LxPortal at construction and updated after each successful Start/Change;
     * Start/Change compares against them to see what the user altered.
     */
    private int    originalDebugLevel = 0; // initial state
    private String originalDebugPath  = "";   // initial state

    private ProfileMain parent; // parent Frame LxPortal

    /**
     * Parallel to chkInfo: checkbox i is labelled checkboxNames[i] and stands for bit chkInfo[i],
     * so both arrays must keep the same length and order.
     */
    String[] checkboxNames =
                        { "Flow",           "Information",  "Warning",
                          "Error_Low",      "Error_Medium", "Error_High",
                          "Error_Critical"
                        };

    // trace level bits, one per checkbox
    int[] chkInfo = { 1,
                      2,
                      4,
                      8,
                      16,
                      32,
                      64
                    };

    // ===== Constructor

    /**
     * Constructor initializes panel, and tie various panels that exist in this
     * panel. Displays basic trace options available for user to select for
     * logging facility.
     * @param parent ProfileMain
     */
    public EllesLogPanel(ProfileMain parent)
    {
        // Assign parameters
        this.parent = parent;

        // Initialize panels and their attributes
        int iw, ih;
        // Size comes from the parent frame when there is one; otherwise this panel's own bounds
        // are used.
        if (this.parent != null)
        {
            iw = this.parent.getSize().width;
            ih = this.parent.getSize().height;
        }
        else
        {
            iw = getBounds().width;
            ih = getBounds().height;
        }
        topPanel = new eSwingPanelFrame(iw,ih,"Log Information");
        topLogPanel = new JPanel();
        messagePanel = new JPanel();

        bottomLogPanel = new JPanel();
        buttonPanel = new JPanel();
        topBottomPnl = new eSwingPanelFrame("Trace Details");

        // Create JOptionPane object
        jop = new JOptionPane();

        // Initialize standard GUI elements
        jlPath = new eSwingLabel("Path");
        jtFilePath = new JTextField(20);
        jbtBrowse = new eSwingButton("Browse");

        jbtTraceAll  = new eSwingButton("Set All");
        jbtTraceAll.setToolTipText("Press here to select all trace options");
        jbtTraceNone = new eSwingButton("Reset");
        jbtTraceNone.setToolTipText("Press here to unselect all trace options");

        jbtBrowse.addActionListener(this);
        jbtTraceAll.addActionListener(this);
        jbtTraceNone.addActionListener(this);

        jbtStart = new eSwingButton("Start");
        jbtStart.addActionListener(this);
        jbtStop = new eSwingButton("Stop");
        jbtStop.setToolTipText(
                "Press here to save settings and stop logging facility");
        jbtStop.addActionListener(this);
        jbtClose = new eSwingButton("Close");
        jbtClose.setToolTipText(
            "Press here to close customization without including NEW changes");
        jbtClose.addActionListener(this);

        // Initialize rest of things
        jchArr = new eSwingCheckBox[chkInfo.length];

        // Set attributes of panels
        topLogPanel.setLayout(new FlowLayout(FlowLayout.LEFT,15,5));

        // Add standard elements in this panel
        topLogPanel.add(jlPath);
        topLogPanel.add(jtFilePath);
        topLogPanel.add(jbtBrowse);

        bottomLogPanel.setLayout(new GridLayout(2,1,7,10));

        // Add checkboxes for the trace options
        originalDebugLevel = LxPortal.debugLevel;
        originalDebugPath  = LxPortal.debugPath;
        debugLevel = originalDebugLevel;
        logFilePath = originalDebugPath;

        for (int ichbx = 0; ichbx < chkInfo.length; ichbx++)
        {
            jchArr[ichbx] = new eSwingCheckBox(checkboxNames[ichbx],false);
            bottomLogPanel.add(jchArr[ichbx]);
            // A checkbox starts ticked when its bit is set in the current level, e.g. level 12
            // (4|8) ticks Warning and Error_Low.
            if ((chkInfo[ichbx] & debugLevel) != 0)
            {
                jchArr[ichbx].setSelected(true); // depicted as set or not
            }
        }

        if (originalDebugPath.length() >= 0)
        {
            jtFilePath.setText(originalDebugPath);
        }

        // Enable or disable Action buttons
        adjustActionButtons(LxPortal.debugMode);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
        buttonPanel.add(jbtClose);

        topBottomPnl.setLayout(new GridLayout(2,1,7,10));
        topBottomPnl.add(topLogPanel);
        topBottomPnl.add(bottomLogPanel);

        JPanel tempPanel1 = new JPanel();
            tempPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,15));
            tempPanel1.add(messagePanel);
            tempPanel1.add(topBottomPnl);

        JPanel tempPanel2 = new JPanel();
            tempPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
            tempPanel2.add(jbtTraceAll);
            tempPanel2.add(jbtTraceNone);
            tempPanel2.add(jbtStart);
            tempPanel2.add(jbtStop);

        topPanel.setLayout(new BorderLayout(10,30));
        topPanel.add(tempPanel1, "Center");
        topPanel.add(tempPanel2, "South");

        setLayout(new BorderLayout());
        add(topPanel,"Center");
        add(buttonPanel,"South");
    }

    // ===== Methods
    /**
     * This method adjusts buttons separately rather than dictating it with
     * other buttons.
     * @param dbgMode int
     */
    private void adjustActionButtons(int dbgMode)
    {
        // Start stays enabled in both modes. actionPerformed matches on this caption, so the text
        // must stay exactly "Start" or "Change".
        jbtStart.setEnabled(true);
        if (dbgMode == 0)
        {
            jbtStart.setText("Start");
            jbtStart.setToolTipText(
                "Press here to save changed settings and start logging facility");
            jbtStop.setEnabled(false);
        }
        else
        {
            jbtStart.setText("Change");
            jbtStart.setToolTipText(
                "Press here to save changed settings and adjust logging facility");
            jbtStop.setEnabled(true);
        }
    }


    /**
     * This method personifies action for either starting or changing info
     * on trace level.
     * @param debugSetting String
     */
    private void saveChangedParams(String debugSetting)
    {
        // Mode and path go through setupParams with 0 and the level with 1. The level is written
        // as a decimal string, e.g. 33 becomes "33".
        LxPortal.setupParams(0, "dbgMode",  debugSetting);
        LxPortal.setupParams(0, "dbgPath",  logFilePath);
        LxPortal.setupParams(1, "dbgLevel", (new Integer(debugLevel)).toString());
    }


    /**
     * This method simply delivers result in Dialog displayed.
     * @param msg String
     */
    private void okMessage(String msg)
    {
        // Messages carry the parent frame's title, so this needs a non-null parent.
        MessageDialog.okMessage(parent.getTitle(),msg);
    }


    /**
     * This is perhaps the busiest method of this panel as it bundles in
     * action to be performed depending on user's response. Bifurcation done
     * is shown as below:
     * Trace Info : Enable logging
     *              Disable logging
     * Functions  : Panel dismiss
     *              Checkbox traceAll
     *              Checkbox traceNone
     *              Browsing for files
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae)
    {
        boolean fileChanged = false;
        String errorMessage = "";
        // Commands are matched, ignoring case, against the captions given to the buttons; an
        // unmatched command does nothing.
        String command = ae.getActionCommand();
        String tempPath;

        if (command.equalsIgnoreCase("Stop"))
        {
            // Mode "0" is stored and the log entry is written before the logger is closed, so the
            // entry can still reach the file.
            saveChangedParams("0");
            LxPortal.writeLog(this,
                              "logging disabled on request",
                              2);
            LxPortal.closePortalLogger();
            debugLevel = 0;
            adjustActionButtons(0);
        }
        else if (command.equalsIgnoreCase("Start") ||
                 command.equalsIgnoreCase("Change"))
        {
            // Nothing ticked gives 0, which is refused before the path or the logger is touched.
            debugLevel = getCheckboxInfo();
            if (debugLevel == 0)
            {
                // Alert user to specify logging levels first
                okMessage("Please select one or more trace options.");
                return;
            }

            logFilePath = jtFilePath.getText();
            if (logFilePath != null)
            {
                logFilePath = logFilePath.trim();
            }
            if (logFilePath != null && logFilePath.length() > 0)
            {
                // This comparison only happens while logging is already active. If path and level
                // both match the originals nothing happens. If only the level differs, just
                // dbgLevel is stored and the logger is not reopened.
                if (LxPortal.debugMode != 0)
                {
                    if (logFilePath.equals(originalDebugPath))
                    {
                        if (debugLevel == originalDebugLevel)
                        {
                            // Do nothing, since no changes in log settings
                            return;
                        }
                        else
                        {
                            // change logging info and display message
                            LxPortal.setupParams(1,
                                                 "dbgLevel",
                                                 (new Integer(debugLevel)).toString());
                            originalDebugLevel = debugLevel;
                            okMessage("Trace details changed.");
                            adjustActionButtons(1);
                            return;
                        }
                    }
                    else
                    {
                        // Log file directory has changed
                        fileChanged = true;
                    }
                }

                // tempPath holds the directory without a trailing separator for the existence
                // check, while logFilePath and the text field get one. For example, "dir" gives
                // tempPath "dir" and logFilePath "dir" plus the separator; "dir" plus the
                // separator gives tempPath "dir".
                tempPath = logFilePath;
                if (!logFilePath.endsWith(File.separator))
                {
                    logFilePath += File.separator;
                    jtFilePath.setText(logFilePath);
                }
                else
                {
                    tempPath = tempPath.substring(0,tempPath.length()-1);
                }

                if (!NetworkUtilities.existsFile(tempPath))
                {
                    errorMessage  = "Directory ";
                    errorMessage += tempPath;
                    errorMessage += " doesn't exist";
                    okMessage(errorMessage);
                    return;
                }

                // The directory is write-probed by creating, closing and deleting Portal.tmp, but
                // only when the path differs from the last saved one.
                if (!logFilePath.equals(originalDebugPath))
                {
                    // No point checking and trying if path hasn't changed
                    try
                    {
                        // Check if you can open file for logging
                        String tempFile = tempPath + File.separator + "Portal.tmp";
                        FileWriter fw = NetworkUtilities.WriteASCII(tempFile);

                        // A null writer means the probe file could not be created, so logging is
                        // not started.
                        if (fw == null)
                        {
                            errorMessage  = "Invalid directory for log file [";
                            errorMessage += tempPath;
                            errorMessage += "]";
                            // display message and return
                            okMessage(errorMessage);
                            return;
                        }
                        else
                        {
                            fw.close();
                            NetworkUtilities.deleteFile(tempFile);
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                        errorMessage = e1.getMessage();
                        okMessage(errorMessage + ".");
                        return;
                    }
                }

                // Start logging with the chosen directory and trace level
                if (!LxPortal.openPortalLogger(logFilePath, debugLevel))
                {
                    // Disable stop button since logging couldn't start
                    adjustActionButtons(0);
                    okMessage("Failure while starting logging facility.");
                    return;
                }

                // Settings are stored only after the logger has opened; a failed start leaves the
                // stored mode, path and level as they were.
                saveChangedParams("1");
                originalDebugLevel = debugLevel;
                originalDebugPath  = logFilePath;
                LxPortal.writeLog(this,
                                  "logging activated/changed on request",
                                  2);
                // This flag is set only when logging was already active and the directory
                // differed.
                if (fileChanged)
                {
                    okMessage("Logging file changed.");
                }
                adjustActionButtons(1);
            }
            else
            {
                okMessage("Please specify directory for logging.");
            }
        }
        else if (command.equalsIgnoreCase("Close"))
        {
            // Close this panel, since nothing to save/update
            parent.destroy();
            // Close stores nothing; unsaved edits on the panel are dropped.
            parent.edtl.unloadContent(parent.appletIndex);
        }
        else if (command.equalsIgnoreCase("Browse"))
        {
            // Invoke directory selection on remote machine
            String sTempFileName = jtFilePath.getText();
            // An empty or blank field makes the chooser start from the original path.
            if (sTempFileName == null || sTempFileName.trim().length() <= 0)
            {
                sTempFileName = originalDebugPath;
            }
            sTempFileName = NetworkUtilities.getDirectoryPath(LxPortal.parentFrame,
                                                              "Select Logging Directory",
                                                              sTempFileName);
            // Null means the chooser was cancelled, so the field and logFilePath are left
            // unchanged.
            if (sTempFileName == null)
            {
                return;
            }
            // The chosen path gets the same trailing separator that Start adds.
            if (!sTempFileName.endsWith(File.separator))
            {
                sTempFileName += File.separator;
            }
            // Bring the changed file path to logger
            jtFilePath.setText(sTempFileName);
            logFilePath = jtFilePath.getText();
        }
        else if (command.equalsIgnoreCase("Set All"))
        {
            // Select all trace options
            for (int i=0; i < chkInfo.length; i++)
            {
                jchArr[i].setSelected(true);
            }
        }
        else if (command.equalsIgnoreCase("Reset"))
        {
            // Deselect all trace options
            for (int i=0; i < chkInfo.length; i++)
            {
                jchArr[i].setSelected(false);
            }
        }

    } //--- actionPerformed


    /**
     * This method obtains which of traces would be deployed for logging. These
     * traces can be viewed as bit pattern, and any combination of them would
     * play a role in deciding the type of traces for logging facility.
     * @return int
     */
    private int getCheckboxInfo()
    {
        int retVal = 0;

        // Checkbox i contributes bit 1 << i, matching chkInfo; e.g. Flow plus Error_High gives 1 |
        // 0x20 = 33. The cases must be extended along with chkInfo, because the default case
        // ignores any extra index.
        for (int i = 0; i < chkInfo.length; i++)
        {
            if (jchArr[i].isSelected())
            {
                switch (i)
                {
                    case 0:  retVal |= 1;
                             break;

                    case 1:  retVal |= 2;
                             break;

                    case 2:  retVal |= 4;
                             break;

                    case 3:  retVal |= 8;
                             break;

                    case 4:  retVal |= 0x10;
                             break;

                    case 5:  retVal |= 0x20;
                             break;

                    case 6:  retVal |= 0x40;
                             break;

                    default:
                             break;
                }
            }
        }
        return retVal;
    }

} //--- EllesLogPanel
