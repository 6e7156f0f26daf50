/*
 * Shows a folder as a borderless button with its large icon and its name beneath. While the
 * pointer is over it, the border and a hand cursor appear. A click opens the folder in the folder
 * tree, and a plain right-button release asks the tree for a context menu. For remote folders,
 * both first walk up the parents to the enclosing outpost and continue only if that server reports
 * it is up and connected.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class shortCutImage extends JButton implements MouseListener,ActionListener {
  private LxFolder folderSt;
  private FolderTree ft;
  private String toolTipText;
  private boolean isMsgDisplayed = false;

public shortCutImage() {}

public shortCutImage(FolderTree ft, LxFolder folderSt) {
        super( folderSt.getBigIcon());
        this.ft = ft;
        // Called on super because the empty override below ignores every later setFont call, so
        // this 11-point font stays.
        super.setFont(new Font("Dialog", 0, 11));
    this.folderSt = folderSt;

    String sTemp = folderSt.getSubTitle();

    if (sTemp != null) {
        toolTipText = sTemp;
    } else {
            // Without a subtitle the tooltip names the folder, host and port, e.g. "docs on
            // hostA[2000]".
            toolTipText = folderSt.lxFolderName + " on "
                      +folderSt.getRemoteHost() + "["+folderSt.getRemotePort()+"]" ;
    }

        String lbl = folderSt.lxFolderName;
        setName(folderSt.lxFolderName);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setText(lbl);
  setBorderPainted(false);

  setToolTipText(toolTipText);
  this.addMouseListener(this);
  this.addActionListener(this);

}

public void setFont(Font font) {}

public LxFolder getLxFolder() {
    return folderSt;
}

public void updateToolTip() {
    // A null subtitle passes null, which turns the tooltip off.
    setToolTipText(folderSt.getSubTitle());
}

public void mouseClicked(MouseEvent e) {
}

public void mouseEntered(MouseEvent e) {
Component comp= (Component) e.getComponent();
((JButton)comp).setBorderPainted(true);
comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
}

public void mouseExited(MouseEvent e) {
Component comp= (Component) e.getComponent();
((JButton)comp).setBorderPainted(false);
((JButton)comp).setFocusPainted(false);
comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}

public void mousePressed(MouseEvent e) {
}

public void mouseReleased(MouseEvent e) {

// The flag is set around the blocking server check, so a release that arrives meanwhile is
// dropped.
if (isMsgDisplayed) return; // ignore while a server check is in progress

Component comp= (Component) e.getComponent();
// Because this tests equality, only a right-button release with no modifier keys held matches.
if (e.getModifiers()==InputEvent.BUTTON3_MASK) {
  if (((Folder)folderSt).isRemoteFolder()) {
     Folder folder = (Folder)folderSt;
     while (folder != null) {
       if (folder instanceof OutPost) break;
       folder = (Folder)folder.getParent();
     }
     isMsgDisplayed = true;
     boolean isServerUp = false;
     if (folder != null) isServerUp = ((OutPost)folder).isServerUpAndConnected(false,false);
     isMsgDisplayed = false;
     // Also returns when there is no outpost ancestor, since isServerUp then stays false.
     if (!isServerUp) return;
  }

  ((JButton)comp).setBorderPainted(true);
  MouseEvent event = (MouseEvent)e;
  // The casts require the button's parent to be a JPanel, and the point is translated into that
  // panel's grandparent so the menu is placed relative to it.
  event = SwingUtilities.convertMouseEvent(this, event,
     ((JPanel)((JButton)comp).getParent()).getParent().getParent());
  ft.rightClickButton(folderSt, event.getX(),event.getY());

}
}

public void actionPerformed(ActionEvent a_e) {
if (isMsgDisplayed) return; // ignore while a server check is in progress
if (((Folder)folderSt).isRemoteFolder()) {
   Folder folder = (Folder)folderSt;
   while (folder != null) {
     if (folder instanceof OutPost) break;
     folder = (Folder)folder.getParent();
   }
   isMsgDisplayed = true;
   boolean isServerUp = false;
   if (folder != null) isServerUp = ((OutPost)folder).isServerUpAndConnected(false,false);
   isMsgDisplayed = false;
   if (!isServerUp) return;
}

   ft.expandLxFolder(folderSt);
  ft.openFolder(folderSt);

}

}
