/*
 * Shows a month calendar, with month and year combo boxes above a 7-by-7 grid that holds a row of
 * weekday headings and 42 day cells. A GregorianCalendar kept on the first day of the shown month
 * drives the grid. Choosing a month or year changes that calendar and redraws the cells through
 * updateD, and releasing the mouse on a numbered day highlights it and records it as the selected
 * day. Both constructors set the colours first and then call startCalPanel, which creates the
 * cells before buildBottom and updateD use them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LxCalPanel extends eSwingPanel implements ItemListener,MouseListener
{
  JPanel bottom,datesPnl, p1, calpane;
  public Font font;
  public static final int BACKGROUND=1;
  public static final int HIGHLIGHT=2;
  public static final int ONMOUSEMOVE=3;
  public JComboBox chYear,chMon;
  /**
   * Always kept on day 1 of the shown month, so changing the month never rolls into the next one.
   */
  GregorianCalendar gc=null;
  int currentYear;
  int currentMonth;
  /**
   * The selected day number, kept across month and year changes.
   */
  int currentDate;
  Color bg,mmv,hlt,bgText,fgText;
  /**
   * The label currently shown as selected.
   */
  JLabel id=null;
  JLabel[] weeks;
  /**
   * 42 cells hold six weeks of seven days.
   */
  JLabel[] dates;

  public LxCalPanel()
  {
    super(250,200,false);
    setLayout(new BorderLayout());
    this.bg = SystemColor.window;
    this.hlt = SystemColor.activeCaption;
    this.mmv = SystemColor.controlShadow;
    bgText=SystemColor.windowText;
    fgText=SystemColor.activeCaptionText;
    Color a=new Color(hlt.getRGB());
    Color b=new Color(mmv.getRGB());
    // If the system highlight and shadow colours are the same, a selected day would not stand out,
    // so fixed black and gray are used instead.
    if(a.equals(b))
    {
      hlt=new Color(0,0,0);
      mmv=new Color(128,128,128);
    }//if
    startCalPanel();
  }

  public LxCalPanel(Color bg,Color hl,Color mm)
  {
    setLayout(new BorderLayout());
    this.bg=bg;
    this.hlt=hl;
    this.mmv=mm;
    bgText=Color.black;
    fgText=Color.blue;
    startCalPanel();
  }


private void buildBottom()
  {
    // Empty panels fill the outer border regions, leaving a margin around the calendar.
    add(new JPanel(),"North");
    add(new JPanel(),"South");
    add(new JPanel(),"East");
    add(new JPanel(),"West");
    bottom = new JPanel();
    GridBagLayout gbL1 = new GridBagLayout();
    GridBagLayout gbp1 = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    GridBagConstraints gbc0 = new GridBagConstraints();
    bottom.setLayout(gbL1);
    gbc0.fill=GridBagConstraints.BOTH;
    gbc0.weightx=1.0;
    p1=new JPanel();
    p1.setLayout(gbp1);
    JPanel l = new JPanel();
    String[] months = {"January", "February", "March", "April", "May", "June",
                       "July", "August", "September", "October", "November",
                       "December"};
    chYear = new JComboBox();
    chYear.hidePopup();
    chYear.setSize(chYear.getSize().width, 25);
    LxPortal.setMainFont(chYear);
    chMon = new JComboBox(months);
    chMon.setSize(chMon.getSize().width, 25);
    chMon.hidePopup();
    LxPortal.setMainFont(chMon);
    gbL1.setConstraints(chYear,gbc0);
    gbL1.setConstraints(chMon,gbc0);

    // The list only offers the years 2004 to 2070, so a current year outside that range does not
    // get selected.
    for(int i=2004;i<=2070;i++)
      chYear.addItem(""+i);
    bottom.add(chMon);
    bottom.add(chYear);
    // The initial selections are made before the listeners are added, so they do not trigger
    // itemStateChanged.
    chMon.setSelectedIndex(gc.get(Calendar.MONTH));
    chYear.setSelectedItem(""+gc.get(Calendar.YEAR));
    gbc.weightx=1.0;
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.fill=GridBagConstraints.BOTH;
    gbc.gridheight=2;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    gbp1.setConstraints(bottom,gbc);
    p1.add(bottom);
    gbc.gridy=GridBagConstraints.RELATIVE;
    gbc.gridwidth=GridBagConstraints.REMAINDER;
    gbc.gridheight=1;
    gbp1.setConstraints(l,gbc0);
    p1.add(l);
    // Listeners are added last, after the calendar has already set the starting values.
    chMon.addItemListener(this);
    chYear.addItemListener(this);
  }

/**
 * Returns the selected day of the month.
 */
public int getCurrentDate()
{
 return currentDate;
}

private int getDays()
  {
    int days=0;
    switch(currentMonth)
    {
      case Calendar.JANUARY:
      case Calendar.MARCH:
      case Calendar.MAY:
      case Calendar.JULY:
      case Calendar.AUGUST:
      case Calendar.OCTOBER:
      case Calendar.DECEMBER: days=31;
                              break;
      case Calendar.APRIL:
      case Calendar.JUNE:
      case Calendar.SEPTEMBER:
      case Calendar.NOVEMBER: days=30;
                              break;
      // February follows the calendar's year; for example, 2024 gives 29 days and 2023 gives 28.
      case Calendar.FEBRUARY: if(gc.isLeapYear(gc.get(Calendar.YEAR)))
                                days=29;
                              else
                                days=28;
                              break;
    }//switch
    return days;
  }

  public void itemStateChanged(ItemEvent evt)
  {
    // A combo box change sends a DESELECTED and a SELECTED event, and only the second is handled,
    // so the grid is redrawn once.
    if(evt.getStateChange()!=ItemEvent.SELECTED)
      return;
    if(evt.getSource()==chYear)
    {
      gc.set(Calendar.YEAR,Integer.parseInt((String)chYear.getSelectedItem()));
      currentYear=gc.get(Calendar.YEAR);
    }
    else
    {
      gc.set(Calendar.MONTH,chMon.getSelectedIndex());
      currentMonth=gc.get(Calendar.MONTH);
    }//else
    updateD();
  }

  public void mouseClicked(MouseEvent e)    {}
  public void mouseEntered(MouseEvent e)    {}
  public void mouseExited(MouseEvent e)     {}
  public void mousePressed(MouseEvent e)    {}

  public void mouseReleased(MouseEvent e)
  {
    Component but=(Component)e.getSource();
    // Clicks on the grid panel itself come from a JPanel and are ignored.
    if(!(but instanceof JLabel ))
      return;
    // Empty cells do not listen, so the previous label is only reset when it holds a day.
    if(id!=null && id.getText().length()>0)
    {
      id.setBackground(bg);
      id.setForeground(bgText);
    }//if
    id=(JLabel)but;
    id.setBackground(hlt);
    id.setForeground(fgText);
    // Only numbered cells have this listener, so the label text always parses as a day.
    currentDate=Integer.parseInt(id.getText());
  }

  private void startCalPanel()
  {
    gc = new GregorianCalendar();
    currentYear=gc.get(Calendar.YEAR);
    currentMonth=gc.get(Calendar.MONTH);
    currentDate=gc.get(Calendar.DATE);
    // Moving to day 1 keeps later month changes from overflowing; for example, on the 31st,
    // switching to February would otherwise move into March.
    gc.set(Calendar.DATE,1);
    gc.set(Calendar.SECOND,0);
    gc.set(Calendar.MILLISECOND,0);
    datesPnl = new JPanel();
    datesPnl.addMouseListener(this);
    weeks=new JLabel[7];
    // 42 cells cover the largest case: a 31-day month starting on Saturday needs 6 blank cells
    // plus 31 days, which is 37.
    dates=new JLabel[42];
    StringTokenizer stk=new StringTokenizer("Sun Mon Tue Wed Thu Fri Sat");
    int index=0;
    while(stk.hasMoreTokens())
    {
      weeks[index]=new JLabel();
      LxPortal.setMainFont(weeks[index]);
      weeks[index].setText(stk.nextToken());
      weeks[index].setHorizontalAlignment(JLabel.CENTER);
      weeks[index].setOpaque(true);
      weeks[index].setBackground(hlt);
      weeks[index].setForeground(fgText);
      datesPnl.add(weeks[index]);
    }//while
    calpane = new JPanel();
    calpane.setLayout(new BorderLayout());
    datesPnl.setBackground(bg);
    // Seven rows: one for the weekday headings and six for the days.
    datesPnl.setLayout(new GridLayout(7,7,10,10));
    for(int c=0;c<42;c++)
    {
      dates[c]= new JLabel("");
      LxPortal.setMainFont(dates[c]);
      dates[c].setHorizontalAlignment(JLabel.CENTER);
      dates[c].setOpaque(true);
      dates[c].setBackground(bg);
      dates[c].setForeground(bgText);
    }//for
    // buildBottom reads the calendar's month and year, and updateD needs the day cells created
    // above.
    buildBottom();
    updateD();
    for(int c=0;c<42;c++)
    {
      datesPnl.add(dates[c]);
    }//for
    calpane.add(p1,"North");
    calpane.add(datesPnl);
    add(calpane);
    datesPnl.addMouseListener(this);
    validate();
    datesPnl.repaint();
  }

  private void updateD()
  {
    // Works on a copy so that reading the first weekday leaves gc untouched.
    GregorianCalendar trial=(GregorianCalendar)gc.clone();
    trial.set(Calendar.DATE,1);
    // DAY_OF_WEEK counts Sunday as 1, which matches the Sunday-first headings; for example, a
    // month starting on Wednesday (4) gets 3 blank cells, and day 1 goes in cell 3.
    int startdy=trial.get(Calendar.DAY_OF_WEEK)-1;
    for(int c=0; c<startdy; c++)
    {
      dates[c].setText("");
      dates[c].removeMouseListener(this);
      dates[c].setBackground(bg);
      dates[c].setForeground(bgText);
    }//for
    int days=getDays();
    // fill in the days of the month and highlight the current date
    for(int c=1;c<=days;c++)
    {
      int index=startdy+c-1;
      dates[index].setText(""+c);
      // Removing the listener before adding it keeps a cell from getting a second listener each
      // time the grid is redrawn.
      dates[index].removeMouseListener(this);
      dates[index].addMouseListener(this);
      // The same day number is highlighted in whatever month is shown; if that month is shorter
      // than the day number, no cell is highlighted.
      if(c==currentDate)
      {
        id=dates[index];
        id.setBackground(hlt);
        id.setForeground(fgText);
      }//if
      else
      {
        dates[index].setBackground(bg);
        dates[index].setForeground(bgText);
      }//else
    }//for
    // Cells after the last day are cleared and stop listening, so they cannot be selected.
    for(int c=startdy+days;c<42;c++)
    {
      dates[c].setText("");
      dates[c].removeMouseListener(this);
      dates[c].setBackground(bg);
      dates[c].setForeground(bgText);
    }//for
  }
}
