import java.awt.Component;
import java.util.Hashtable;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that shows each folder's own icon: the open icon when the folder is
 * expanded, else its closed icon. Icons are kept by URL so that a paint does not fetch them again.
 */
public class IconNodeRenderer extends DefaultTreeCellRenderer
{
	private Hashtable icons = new Hashtable();

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
							   boolean expanded, boolean leaf, int row,
							   boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof LxFolder)
		{
			LxFolder folder = (LxFolder) value;
			String key;
			if (folder instanceof ConnectionMonitor)
				key = "/html/ConnectionMonitors_16.gif";
			else
				key = folder.getIconURLString(expanded ? LxFolder.URL_SMALL : LxFolder.URL_CLOSE);
			if (key != null)
			{
				ImageIcon icon = (ImageIcon) icons.get(key);
				if (icon == null)
				{
					icon = expanded ? folder.getSmallIcon() : folder.getIconClose();
					if (icon != null && icon.getIconWidth() > 0)
						icons.put(key, icon);
				}
				if (icon != null && icon.getIconWidth() > 0)
					setIcon(icon);
			}
		}
		return this;
	}
}
