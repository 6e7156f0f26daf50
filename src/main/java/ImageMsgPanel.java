import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard panel: an optional image on top of a wrapped message whose text can change.
 */
public class ImageMsgPanel extends JPanel
{
	private WrappingLabel msgLabel;

	public ImageMsgPanel(Image img, String msg, int width, int height)
	{
		super(new BorderLayout());
		if (img != null)
			add(new JLabel(new ImageIcon(img)), BorderLayout.NORTH);
		msgLabel = new WrappingLabel(msg);
		msgLabel.setSize(width - 10, height);
		add(msgLabel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(width, height));
	}

	public void changeLabel(String msg)
	{
		msgLabel.setTextValue(msg);
		msgLabel.repaint();
	}
}
