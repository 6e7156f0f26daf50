/*
 * A modal dialog asking for one name: show blocks until OK, Enter, Cancel or closing the window
 * hides it, then returns the text array. A valid entry, non-blank and made only of letters,
 * digits, blanks and underscores, is stored trimmed and cut to 50 characters; an invalid one
 * brings up a message and keeps the dialog open. Cancel and closing leave text null.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class eDialog extends JDialog implements WindowListener,
        ActionListener, KeyListener {

    eSwingTextField nameField = new eSwingTextField("", 150, 20);

    eSwingLabel name = new eSwingLabel("Name");

    eSwingButton ok = new eSwingButton("OK"),
            cancel = new eSwingButton("Cancel");

    /**
     * Result of show; before any accepted entry it is a one-element array holding null.
     */
    protected String[] text = new String[1];

    public eDialog(Container parent) {
        super(LxPortal.parentFrame);
        setVisible(false);
        setResizable(false);
        addWindowListener(this);
        getContentPane().setLayout(new BorderLayout());
        ok.addActionListener(this);
        cancel.addActionListener(this);
        nameField.addKeyListener(this);

        eSwingPanel buttonPane;
        eSwingPanel inputPane = new eSwingPanel();
        inputPane.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        inputPane.add(name);
        inputPane.add(nameField);
        buttonPane = new eSwingPanel(300, 60, false);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPane.add(ok);
        buttonPane.add(cancel);
        getContentPane().add(inputPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        setSize(300, 200);
        LxPortal.setDialogLocation(this);

        ok.setToolTipText("Press here to approve the value and quit");
        cancel.setToolTipText("Press here to cancel the editing and quit");
        nameField.requestFocus();

    }

    public void setText(String s, String s1) {
        nameField.setText(s1);
    }

    public String[] show(String s, String[] ss, String[] ss1) {
        // Modal has to be set before setVisible, which then blocks until the dialog is hidden, so
        // text is returned only after the user is done.
        setModal(true);
        setTitle(s);
        setVisible(true);
        return text;
    }

    /**
     * Called for OK and Enter; "  my_name  " is stored as "my_name", and a 60-character name keeps
     * its first 50 characters.
     */
    private void doCheck() {
        String s;
        if (!collectRequestedValues()) {
            MessageDialog.okMessage(getTitle(),
                                    "Valid alpha-numeric name should be given.",
                                    this);
            nameField.requestFocus();
            return;
        }
        s = nameField.getText();
        if (s != null) {
            text = new String[1];
            text[0] = s.trim();
            if (text[0].length() > 50) {
                text[0] = text[0].substring(0, 50);
            }
        } else {
            text = null;
        }
        setVisible(false);
    }

    // only letters, digits, blanks and underscores are accepted
    private boolean checkForSplChars() {
        // The check is plain ASCII ranges, so accented letters fail, as does a hyphen in "a-b".
        String s = nameField.getText().trim();
        char ac[] = s.toCharArray();
        for (int i = 0; i < s.length(); i++)
            if (!((ac[i] >= '0' && ac[i] <= '9') || (ac[i] >= 'A' && ac[i] <= 'Z')
                    || (ac[i] >= 'a' && ac[i] <= 'z') || ac[i] == ' ' || ac[i] == '_'))
                return false;

        return true;
    }

    private boolean collectRequestedValues() {
        boolean flag = true;
        // A blank entry fails before the character check runs.
        if (nameField.getText().trim().length() <= 0)
            return false;
        flag = checkForSplChars();
        return flag;
    }

    public void windowClosing(WindowEvent windowevent) {
        // Closing counts as cancelling; the window is disposed, not just hidden.
        text = null;
        dispose();
    }

    public void windowIconified(WindowEvent windowevent) {
    }

    public void windowDeiconified(WindowEvent windowevent) {
    }

    public void windowClosed(WindowEvent windowevent) {
    }

    public void windowActivated(WindowEvent windowevent) {
    }

    public void windowDeactivated(WindowEvent windowevent) {
    }

    public void windowOpened(WindowEvent windowevent) {
    }

    public void actionPerformed(ActionEvent actionevent) {
        // The dialog registers itself only on ok and cancel, so any other source is Cancel.
        if (actionevent.getSource() == ok)
            doCheck();
        else {
            text = null;
            setVisible(false);
        }
    }

    public void keyTyped(KeyEvent keyevent) {
    }

    public void keyReleased(KeyEvent keyevent) {
    }

    public void keyPressed(KeyEvent keyevent) {
        // Key code 10 is Enter, so pressing it in the name field works like OK.
        if (keyevent.getKeyCode() == 10)
            doCheck();
    }
}
