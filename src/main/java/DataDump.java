import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Produces a table of information from the parameters data structure.
 * This is used internally.
 */

public class DataDump
  extends JPanel
{
  private int xPos;
  private int yPos;
  private int Width;
  private int Height;
  private boolean Border = false;
  final int defwidth = 5;
  final int defheight = 5;
  
  /**
   * Default constructor.
   * @param param the data to be displayed, a two-dimensional array of strings indexed [row][column]
   * @param label the heading for the data, a String
   * @param numcol the number of columns within the param array
   * @param numrows the number of rows within the param array
   */
  public DataDump(String param[][], String label, int numcol, int numrows)
  {
    // Shows rows of param as text, with cells separated by tabs and rows by newlines.
    super();
    setLayout(new BorderLayout());
    JTextArea data = new JTextArea();
    int maxc = numcol - 1;
    int maxr = numrows - 1;
    for (int r=0; r<numrows; r++)
    {
      for (int c=0; c<numcol; c++)
      {
       // param must have at least numrows rows and numcol columns. Otherwise this throws
       // ArrayIndexOutOfBoundsException.
       data.append(param[r][c]);
       // No tab after the last cell and no newline after the last row.
       if ( c < maxc )
         data.append("\t");
      }
      if (r < maxr)
        data.append("\n");
    }
    
    data.setEditable(false);
    
    JLabel databanner = new JLabel(label);
    LxPortal.setMainFont(databanner);
    
    JScrollPane datapane =
                new JScrollPane(data, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    add(databanner, BorderLayout.NORTH);
    add(datapane, BorderLayout.CENTER);
    // This is the panel's current size, which is 0 x 0 before any layout. The final size comes
    // from the enclosing layout.
    Width=getWidth();
    Height=getHeight();
    setDefaults();
  }
  
  private void setDefaults()
  {
    xPos = 0;
    yPos = 0;
    setBounds(xPos, yPos, Width, Height);
  }
  
  /**
   * Paint method for the Container's paint to be called.
   */
  public void paint(Graphics p) 
  {
    super.paint(p);
    if (Border)
      p.drawRect( 0, 0, this.getBounds().width-1, this.getBounds().height-1);
  }
}
