/*
 * Callbacks that a tree view calls to ask whether a folder or node may be moved, renamed or
 * deleted, and what kind of move it is. There is one set for LxFolder and one for
 * DefaultMutableTreeNode. moveNode performs a move and clickedNode reports a click.
 */
import javax.swing.tree.DefaultMutableTreeNode;

public interface LxTreeListener
{
    
    public int getMovementType(LxFolder source, LxFolder dest);
    public boolean checkMovement(LxFolder source, LxFolder dest);
    public boolean renameFolder(LxFolder treeFolder,String newName);
    public boolean checkDeleteNode(LxFolder folder);
    
    public int getMovementType(DefaultMutableTreeNode source, 
                               DefaultMutableTreeNode dest);
    public boolean checkMovement(DefaultMutableTreeNode source, DefaultMutableTreeNode dest);
    public boolean renameNode(DefaultMutableTreeNode folder,String newName);
    public boolean checkDeleteNode(DefaultMutableTreeNode folder);
    
    public void moveNode(final DefaultMutableTreeNode source,final DefaultMutableTreeNode dest);
    public void clickedNode(DefaultMutableTreeNode folder);
    
}
