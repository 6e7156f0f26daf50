import java.awt.Dimension;
import java.awt.FlowLayout;
import javax.swing.JPanel;

/**
 * Panel that shows an explanatory message wrapped to the given size.
 */
public class OpeningSwingPanel extends JPanel
{
	public OpeningSwingPanel(String msg, int width, int height)
	{
		super(new FlowLayout(FlowLayout.CENTER));
		WrappingLabel label = new WrappingLabel(msg);
		label.setSize(width, height);
		add(label);
		setPreferredSize(new Dimension(width, height));
	}
}
