import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * Panel that draws its text itself in paint, breaking lines at '\n' and at spaces to fit the
 * width. Text below the panel's height is not drawn.
 */
public class AWTWrappingLabel extends Panel {

private int  iWidth;
private int  iHeight;
private int  xPos;
private int  yPos;
String 	label;
private int 	gapHeight = 1;
private Dimension 	dimension;

/** 
 * A Constructor taking a single value.
 * 
 * @param       labelText   the text comprising the label
 * 
 */
public AWTWrappingLabel(String labelText){
	label = labelText;
	setLayout(new FlowLayout());
	repaint();
	validate();
}

/** 
 * A Constructor taking three values.
 * 
 * @param       labelText   the text comprising the label
 * @param		width
 * @param		height 
 * 
 */
public AWTWrappingLabel(String labelText, int width, int height ){
	label = labelText;
	setLayout(new FlowLayout());
	iWidth = width;
	iHeight = height;
	setBounds ( 0, 0, width, height );
	repaint();
	validate();
};

/** 
 * Gets the preferred size of this component.
 * 
 * @return      dimension specifying the preferred size of this component
 * 
 */
public Dimension getPreferredSize (){
	// dimension is assigned only in setSize and setBounds; until one of them has run, the panel's
	// own preferred size is returned.
	return dimension != null ? dimension : super.getPreferredSize();
};

/** 
 * Gets the minimum size of this component.
 * 
 * @return      dimension specifying the minimum size of this component
 * 
 */
public Dimension getMinimumSize() {
	return dimension != null ? dimension : super.getMinimumSize();
};

/** 
 * Sets the location of this component to the specified location.
 * 
 * @param       x   the x-coordinate of the new location
 * @param       y   the y-coordinate of the new location
 * 
 */
public void setLocation (int x, int y){
	xPos = x;
	yPos = y;
	this.setBounds ( xPos, yPos, iWidth, iHeight );	
};

/** 
 * Resizes this component so that it has width and height.
 * 
 * @param       width   the new width of this component in pixels
 * @param       height  the new height of this component in pixels
 * 
 */
public void setSize (int width, int height){
	dimension = new Dimension (width, height);
	this.setBounds ( xPos, yPos, width, height );
};

/** 
 * Moves and resizes this component.
 * 
 * @param       x   the x-coordinate of the new location for this component's origin
 * @param       y   the y-coordinate of the new location for this component's origin
 * @param		width
 * @param		height
 * 
 */
public void setBounds ( int x, int y, int width, int height ) {
	xPos = x;
	yPos = y;
	iWidth = width;
	iHeight = height;
	dimension = new Dimension (iWidth, iHeight);
	// iWidth and iHeight are cached for writeLabel, which divides by iWidth; a width of 0 makes it
	// throw ArithmeticException.
	super.setBounds  ( xPos, yPos, iWidth, iHeight );
};

/** 
 * Sets the name for this component to the specified name.
 * 
 * @param       theName     the new name of this component
 * 
 */
public void setName ( String theName ) {
	super.setName (theName);
};

/** 
 * Gets the name of this component.
 * 
 * @return      name of the component
 * 
 */
public String getName (){
	return super.getName();	
};

/** 
 * Enables and disables this component to provide user feedback. 
 * 
 * @param       b   <code>true</code> to enable this component; otherwise <code>false</code>
 * 
 */
public void setEnabled( boolean b ) {
	if (b){
		setForeground(SystemColor.controlText);
	}
	else{
		setForeground(SystemColor.textInactiveText);
	}
	super.setEnabled ( b );
	this.validate();
}

/** 
 * Checks whether this label is enabled. 
 * 
 * @return      true if the component is enabled, <code>false</code> otherwise.
 * 
 */
public boolean isEnabled (){
	return ( super.isEnabled() );
};

/** 
 * Gets the label text.
 * 
 * @return  String  text to display
 * 
 */
public String getTextValue(){
	return label;
};

/** 
 * Sets the label to the value of the specified string.
 * 
 * @param  text  the string that the label displays
 * 
 */
public void setTextValue (String text) {
	label = text;
	repaint();
};

/** 
 * Sets the line spacing as a multiple of the font height.
 * 
 * @param x  line spacing factor
 * 
 */
public void setGapHeight ( int x ) {
	gapHeight = x;
	repaint();
};

/** 
 * Gets the line spacing factor.
 * 
 * @return  integer  line spacing as a multiple of the font height
 * 
 */
public int getGapHeight () {
	return gapHeight;
};

/** 
 * Sets the current font.
 * 
 * @param   f  the font to become the current font
 * 
 */
public void setFont (Font f){
	super.setFont (f);
	repaint();
};

/** 
 * Gets the current font.
 * 
 * @return  Font  the current font
 * 
 */
public Font getFont (){
	return super.getFont ();
};

/**
 * Paint routine to display the wrapped text in the panel
 * 
 * @param g  Graphics context for painting the current AWTWrappingLabel
 * 
 * 
 */
public void paint ( Graphics g ) {
	super.paint(g);		
	int pos1 = 0, pos2 = 0, ypos = 0;
	// Read from the current bounds on every paint, so wrapping follows the size the layout
	// actually gave.
	iWidth = getBounds().width;
	iHeight = getBounds().height;
	
	ypos = 10;
	pos2 = 0;
	FontMetrics metrs = getFontMetrics(getFont());
	int hgt = metrs.getHeight();
	// drawString takes a baseline, so the first line starts one font height down to keep its
	// ascent inside the panel.
	ypos = hgt;

	String label = this.label;
	if(label.indexOf("\r")!=-1){
		// Only a local copy is changed: "\r\n" and a remaining "\r" each become one "\n".
		label = label.replace("\r\n","\n").replace('\r','\n');
	}	
	//*** parse through lines ***/	
	pos1 = label.indexOf("\n");	
		
	if (pos1==-1 ){
		// if no newline then pass whole string
		ypos = writeLabel ( g, label, ypos );			
	}
	else{
		// else for each line
		while (pos1 != -1 ) {
			ypos = writeLabel ( g, label.substring(pos2, pos1), ypos );
			pos2 = pos1 + 1;
			pos1 = label.indexOf("\n", pos2 );
			
			// Each further consecutive newline is an empty line, and advances ypos by one line
			// step.
			while(pos1==pos2){
				ypos += hgt * gapHeight;
				pos2++;
				pos1 = label.indexOf("\n", pos2 );
				if(pos1==pos2){
					ypos += hgt * gapHeight;
					pos2++;
					pos1 = label.indexOf("\n", pos2 );
				}										
			}
			pos1 = label.indexOf("\n", pos2 );
			// Stops when the next line would pass the bottom edge; the rest of the text is
			// dropped.
			if (ypos+(hgt*gapHeight)> iHeight) pos1= -1;	// if y is greater than the height of the label - STOP
		}			
		// write remainder of string to panel
		if (pos2 <= label.length() && (ypos+(hgt*gapHeight)<= iHeight)) {				
			ypos = writeLabel (g, label.substring(pos2,label.length()), ypos);				
		}
	}
} // end paint

/**
 * Separates the label into lines to be displayed in the panel
 * 
 * @param g 		   Graphics context for painting the current AWTWrappingLabel
 * @param s  	string to be broken into a series of lines
 * @param y 		current y position in the label
 * @return 		y position to paint the next line in the Wrapping Label
 * 
 */
	public int writeLabel (Graphics g, String s, int y) {
		int x=0,widthOfSRing=0;
		int numberOfLines = 0, charsPerLine=0;
		String test="";
		
		Font f = getFont();
		char[] str = s.toCharArray();		
		FontMetrics metrs = getFontMetrics(f);
		if (s.length()>1){
			// The width excludes the last character, and a string of 0 or 1 characters counts as 1
			// px wide.
			widthOfSRing = metrs.charsWidth(str,0,s.length()-1);
		}
		else {
			widthOfSRing = 1;
		}
		// This is integer division, truncated before widening. Example: 250 px of text in a 100 px
		// panel gives calc 2, and the remainder 50 makes it 3 lines.
		double calc = widthOfSRing / iWidth;
		int i = 0, c=0;
		
		int hgt = metrs.getHeight();
		
		if ((widthOfSRing % iWidth) != 0 ) {
			numberOfLines = (int) (calc + 1);
		}
		else{
			numberOfLines = (int) calc; 
		}
		
		if (s.length() / numberOfLines != 0){
			// Chars per line is estimated from the average character width. Example: 30 chars, 250
			// px wide, 100 px panel gives 12. An empty string leaves it 0 and draws nothing.
			charsPerLine = ((s.length() * iWidth ) / widthOfSRing);		
		}
		
		if (numberOfLines>0){
			boolean two = false;
			while ( i < s.length()) {	
				two = false;
				int firstSpace = 0;
				if ((i+charsPerLine) <= s.length()-1 ) {					
					test = s.substring(i, i+charsPerLine);
					// String shouldn't start with a space
					if (test.indexOf(" ")==0){						
						test = test.substring(1,test.length());						
						firstSpace = 1;
						i++;
					}
					// A chunk ending in a space, or holding no space, is drawn whole and i later
					// advances by charsPerLine; the i-- undoes the skipped leading space.
					if (test.lastIndexOf(" ") == (test.length()-1) || test.indexOf(" ") == -1) {
						if (firstSpace == 1){
							i--;
						}
					}
					else {
						// Otherwise the chunk is cut at its last space and i moves onto that
						// space. The next chunk then starts with the space, which the rule above
						// drops. two prevents a second advance.
						c = test.lastIndexOf(" ");
						test = test.substring(0,c);		
						i = i+c;
						two = true;
					}
				}
				else {
					test = s.substring(i, s.length());
					if (test.indexOf(" ")==0){
						test = test.substring(1,test.length());					
					}
				}
				if (test != null) {
					x = 0;
					
					g.drawString(test,x,y);
				}				
				y = y + (hgt * gapHeight);
				if (y >=  iHeight) {
					// Pushing i past the end ends the loop once the next baseline reaches the
					// panel's height.
					i = s.length()+1;
				}
				if (two == false){
						i = i  + charsPerLine;
				}	
			}
		}
		else {
			test = s;
			if (test.indexOf(" ")==0){
				test = test.substring(1,test.length());					
			}
			if (test != null) {
				x = 0;
				
				g.drawString(test,x,y);
			}
		}
		
		// Returns the baseline for the next line.
		return (y);
		
	}

} // end AWTWrappingLabel
