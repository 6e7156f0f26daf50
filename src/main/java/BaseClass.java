/*
 * A modal Swing dialog that stores references to a desktop listener, a tree menu pane and a menu
 * bar pane through plain setters and getters, plus a width and height.
 */
import java.awt.Frame;

import javax.swing.JDialog;

public class BaseClass extends JDialog {
	
	int width=0;
	int height=0;
	private LxActionListener treeMenuPane;
	private LxMenubarActionListener menuBarPane;
	private eDesktopListener desktopListener = null;
	
	public BaseClass(Frame aFrame, String title) {
		super(aFrame,title,true);
	}

	public void initDialog(){
		
	}
	
	public void setWidth(int w) {
		width=w;
	}
	public void setHeight(int h) {
		height=h;
	}
	/**
	 * Overrides the Component size getters: it returns only the value stored by setWidth, 0 until
	 * set, not the dialog's real size; getHeight does the same.
	 */
	public int getWidth() {
		return width;
	}
	public int getHeight(){
		return height;
	}
	
	public void setDesktopListener(eDesktopListener listener) {
		desktopListener = listener;
	}
	
	public eDesktopListener getDesktopListener() { 
		return desktopListener;
	}
	
	public void setTreeMenuPane(LxActionListener theMenuPane) {
		treeMenuPane = theMenuPane;
	}
	public LxActionListener getTreeMenuPane() {
		return treeMenuPane;
	}
	public void setMenuBarPane(LxMenubarActionListener theMenuPane) {
		menuBarPane = theMenuPane;
	}
	public LxMenubarActionListener getMenuBarPane() {
		return menuBarPane;
	}
}
