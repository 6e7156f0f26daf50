/*
 * Draws a bar, line, pie or x–y plot chart on a Swing panel. Each data setter records the mode,
 * shifts the values so the smallest becomes zero, sets a top value with 10% headroom and raises
 * newDataFlg. paint then works out the plot area from the panel size minus fixed margins and
 * dispatches on chartMode. drawCommon rebuilds the axis grid values through adjustWedges only when
 * the axis length, zoom or data has changed, and adjustValues turns data into pixel heights on
 * those same paints. Clicking or holding the arrow pad in the lower right scrolls, zooms or
 * rotates the chart, and hovering a legend row makes its item blink through a timer.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * Implements ActionListener and TimerListener so that either an action event or a timer tick can
 * flip glowToggle. Implements Runnable so that a press-and-hold on the arrow pad can repeat the
 * arrow's action on its own thread.
 */
public class eChart extends JPanel implements ActionListener, MouseListener, MouseMotionListener,TimerListener,Runnable{
   /**
    * Registered in setDefaults with this panel as listener; mouseMoved starts it when the pointer
    * enters the legend column and stops it when the pointer leaves.
    */
   private eTimer toggleTimer;
   /**
    * Starting bounds handed to setBounds in setDefaults; the two-argument boolean constructor
    * leaves Width and Height at zero.
    */
   private int xPos,yPos,Width,Height;
   private boolean Border;
   /**
    * Returned by the getInsets override, so layout sees these insets rather than ones derived from
    * a border.
    */
   private Insets insets=new Insets(0,0,0,0);
   /**
    * Tiled across the whole panel at the start of paint when it is set.
    */
   private Image wallPaper=null;

   //title values
   private String chartTitle=null;
   private String XAxisText=null;
   private String YAxisText=null;

   //used for normal bar chart
   private double []barData;                  //plotting data
   /**
    * barData is overwritten in place with the offset values, so this copy is the only place the
    * caller's original numbers stay available for legend and tooltip text.
    */
   private double manipulatedData[];     //raw data
   private double yAxisWedges[];         //actual wedges that will be used for y axis
   private double xAxisWedges[];         //actual wedges that will be used for x axis   
   private String []barNames;                 //data names
   private Color barColor[];
   /**
    * Pixel height of each bar as computed by adjustValues; it keeps the previous paint's values on
    * paints where the y wedges were not rebuilt.
    */
   private long yHeights[];

   //used for line chart
   private long [][]ySeriesHeights;

   //used for all charts!
   private long minYVal;                     //the min value among all series
   /**
    * Smallest x after sorting, truncated; it is added back to the x-axis labels in plot mode.
    */
   private long minXVal;                     //the min x value of the plot
   private double topYVal;                    //The top value for bar charts, the top values of all series for line charts etc..
   private double topXVal;      
   /**
    * Both factors stay at 1 or more. Wedge values are divided by them, so a larger factor makes
    * the grid values smaller and the drawn data taller or wider.
    */
   private int yScaleFactor=1,xScaleFactor=1;      
   /**
    * Index of the first visible bar or line point; in pie mode it is the first slice shown in the
    * legend.
    */
   private int dataStartX=0;                  //data points to skip over
   /**
    * While true, the item under the legend cursor is left undrawn; flipping it on each timer tick
    * makes that item blink.
    */
   private boolean glowToggle=true;
   /**
    * Legend row under the mouse, relative to dataStartX, or -1 when the pointer is outside the
    * legend column.
    */
   private int glowCount=-1;
   private boolean timerActive=false;

   /**
    * adjustWedges switches this formatter between 0 and 2 fraction digits depending on how large
    * the top y grid value is.
    */
   private NumberFormat nf=NumberFormat.getInstance();
   
   /**
    * Size of the plot area, recomputed on every paint from the panel bounds minus the four
    * offsets.
    */
   private int chartHeight,chartWidth;
   private int chartX,chartY;
   /**
    * xSpace is the bar width, and the gap between bars is the same width. xStart is the running
    * left edge of the next bar or point.
    */
   private int xSpace,xStart;
   private int legendStart;
   private int totalDataCount;
   /**
    * Set only on a paint where adjustWedges rebuilt the matching axis; adjustValues recomputes
    * heights only when the matching flag is true.
    */
   private boolean yChangedFlg=false,xChangedFlg=false;


   /**
    * Used for every bar instead of random colours when monoBarFlg is set and the mode is bar chart
    * at the time colours are drawn.
    */
   private Color monoBarColor=Color.blue;
   private boolean monoBarFlg=false;

   /**
    * Hit areas of the four arrows, set each time drawController runs. They stay null until the pad
    * has been drawn once, which the mouse handlers check through leftCtrl.
    */
   private Rectangle leftCtrl,rightCtrl,topCtrl,botCtrl;

   //used for line chart:

   private double seriesData[][],manipulatedSeriesData[][];
   private String seriesNames[];
   private int totalSeriesCount;
   private Color seriesColors[];
   private int []seriesLengths;
   
   //used for pie chart
   private int pieRadius;                       //radius of pie;
   /**
    * Number of darker copies stacked one pixel apart under the pie face to give it thickness.
    */
   private int pieDepth=3;                      //depth around pie
   private int pieSlices=0;                     //how many slices/series in the pie
   private double totalPieValue=0;              //tally of all values
   private int totalPieCount;                   //total series

   private String pieNames[];                   //point to slice names
   private double pieData[];                    //points to slice values
   private double piePercentages[];             //holds percentages of slices
   private Color pieColors[];                   //random pie colors...

   private boolean newDataFlg=true;             //used in x and y wedges calculation. Detects new data has been added.
                                                //and used to refresh all wegde values to start out fresh. 


   private final int defwidth=5,defheight=5;

   private final Cursor HAND_CURSOR=new Cursor(Cursor.HAND_CURSOR);
   private final Cursor NORMAL_CURSOR=new Cursor(Cursor.DEFAULT_CURSOR);

   /**
    * Range searched by getXSpace for a bar width in pixels.
    */
   private final int MIN_X_WIDTH=10,MAX_X_WIDTH=100;

   /**
    * Margins around the plot area; the wide right margin is where the legend rows and the arrow
    * pad sit.
    */
   private final int LEFT_OFFSET=70,TOP_OFFSET=20,
                     RIGHT_OFFSET=200,BOTTOM_OFFSET=30;
   /**
    * Point markers are 6-pixel squares whose top-left corner is moved back 3 pixels, so each
    * square is centred on its data point.
    */
   private final int POINT_WIDTH=6,POINT_OFFSET=3;

   /**
    * The pie's bounding box is pieRadius wide and pieRadius/2.25 high, which draws the pie as a
    * flattened ellipse.
    */
   private final double ASPECT_FUDGE=2.25;   
   /**
    * Each legend row takes LEGEND_SIZE+LEGEND_GAP = 15 pixels vertically; mouseMoved relies on the
    * same 15-pixel pitch.
    */
   private final int LEGEND_SIZE=10,LEGEND_GAP=5,LEGEND_TEXT_GAP=10;

   /**
    * The arrow pad is drawn only when the panel is larger than this in both directions.
    */
   private final int MIN_CTRL_WIDTH=55,MIN_CTRL_HEIGHT=55;

   public static final int BAR_CHART=0,PIE_CHART=1,LINE_CHART=2,PLOT_CHART=3; //chart modes
   /**
    * t is the repeat thread started on a mouse press. It loops while threadFlag is true and reads
    * the mouseX/mouseY values recorded by that press.
    */
   Thread t;
   int mouseX,mouseY;
   boolean threadFlag;
   boolean controllerRequired=true;


   /**
    * Creates a 5x5 panel with no border, in bar mode.
    */
   public eChart(){
      Width=defwidth;
      Height=defheight;
      setDefaults();
      Border=false;
   }
   public eChart(boolean border){
      Width=defwidth;
      Height=defheight;
      setDefaults();
      Border=border;
   }
   public eChart(int width,int height,boolean border){
      Width=width;
      Height=height;
      setDefaults();
      Border=border;
   }
   public eChart(int width,int height,boolean border,boolean controllerRequired){
      Width=width;
      Height=height;
      setDefaults();
      Border=border;
      this.controllerRequired=controllerRequired;
   }
   /**
    * Width and Height are still zero here, so the initial bounds are 0x0 until a layout or caller
    * resizes the panel.
    */
   public eChart(boolean border,boolean controllerRequired){
      setDefaults();
      Border=border;
      this.controllerRequired=controllerRequired;
   }
   public Insets getInsets(){
      return insets;
   }
   public void setInsets(Insets insets){
      this.insets=insets;
   }
   /**
    * Puts the panel at (0,0) with the stored size, starts in bar mode and wires up the mouse and
    * timer listeners. The empty tooltip text registers the panel with Swing's tooltip manager so
    * that the later setToolTipText calls in mouseMoved take effect.
    */
   private void setDefaults(){
      setBackground(SystemColor.window);
      xPos=0;
      yPos=0;
      setBounds(xPos,yPos,Width,Height);
      setDoubleBuffered(true);
      chartMode=BAR_CHART;
      setToolTipText("");
      addMouseMotionListener(this);
      addMouseListener(this);
      toggleTimer=new eTimer("toggleTimer",300);
      toggleTimer.addTimerListener(this);
   }
   public void setWallPaper(Image wallPaper){
      this.wallPaper=wallPaper;
   }
   private int chartMode;
   /**
    * Changes only the mode, so data for that mode must already have been set through its matching
    * setter. newDataFlg forces the grid values to be rebuilt on the next paint.
    */
   public void setChartMode(int chartMode){
      this.chartMode=chartMode;
      newDataFlg=true;
   }
   /**
    * Returns 0 for a null or empty array; otherwise returns the largest element, which can be
    * negative.
    */
   private double getMaxVal(double []nums){
      double max=0.0;
      if (nums==null||nums.length==0)
         return max;
      max=nums[0];
      for (int i=1;i<nums.length;i++)
         if (nums[i]>max)
            max=nums[i];
      return max;
   }
   private int getMaxVal(int []nums){
      int max=0;
      if (nums==null||nums.length==0)
         return max;
      max=nums[0];
      for (int i=1;i<nums.length;i++)
         if (nums[i]>max)
            max=nums[i];
      return max;
   }

   /**
    * Same contract as getMaxVal: 0 for null or empty input, otherwise the smallest element.
    */
   private double getMinVal(double []nums){
      double min=0.0;
      if (nums==null||nums.length==0)
         return min;
      min=nums[0];
      for (int i=1;i<nums.length;i++)
         if (nums[i]<min)
            min=nums[i];
      return min;
   }
   /**
    * Adds 10% headroom above the largest value, e.g. a largest shifted value of 200 gives topYVal
    * 220, so the tallest item stays below the top grid line.
    */
   private void setTopYValue(double highestVal[]){
      double maxVal=getMaxVal(highestVal);
      topYVal=maxVal+(maxVal/10.0);
   }
   private void setTopXValue(double highestVal){
      topXVal=highestVal+(highestVal/10.0);
   }
   public void setAxisText(String xAxisText,String yAxisText){
      XAxisText=xAxisText;
      YAxisText=yAxisText;
   }
   public void setMonoBarColor(Color color){
      monoBarColor=color;
   }
   public void setMonoBar(boolean monoBarFlg){
      this.monoBarFlg=monoBarFlg;
   }
   /**
    * Builds one colour per entry. In bar mode with monoBarFlg every entry shares monoBarColor;
    * otherwise each component is drawn from [0, maxCol), so line charts, which pass 150, get
    * darker colours.
    */
   private Color[] getRandomColorArray(int sz,int maxCol){
      Color []colArray=new Color[sz];
      Color col1=Color.black,col2=Color.black;
      double maxColor=maxCol;
      Color bg=getBackground();

      for (int i=0;i<colArray.length;i++){
         // The while loop always runs at least once per entry because col1 still refers either to
         // the initial Color.black or to the previous entry's object (col2), so each entry gets a
         // freshly drawn Color.
         if (monoBarFlg==true&&(chartMode==BAR_CHART))
            col1=monoBarColor;
         else
            while((col1==Color.black)||(col1==Color.white)||(col1==col2)||(col1==bg)){
               col1=new Color((int)(maxColor*Math.random()),
                           (int)(maxColor*Math.random()),
                           (int)(maxColor*Math.random()));
            }
         colArray[i]=col1;
         col2=col1;
      }
      return colArray;
   }
   //--------bar chart----------------------------
   public void setBarChartData(String dataNames[],
                               double dataPoints[],
                               String title){
      chartMode=BAR_CHART;
      chartTitle=title;
      barData=dataPoints;
      barNames=dataNames;
      // Bar count comes from the names array, so dataPoints must be at least as long as dataNames.
      totalDataCount=barNames.length;
      yHeights=new long[totalDataCount];      
      barColor=getRandomColorArray(totalDataCount,255);
      // Truncation toward zero: a minimum of 3.7 becomes 3, so the smallest bar keeps a height of
      // 0.7 rather than zero.
      minYVal=(long)getMinVal(barData);

      manipulatedData=new double[barData.length];
      for (int i=0;i<barData.length;i++){
         manipulatedData[i]=barData[i];       //Get copy of original data.
         // dataPoints is the caller's array, so the caller's values are also shifted by minYVal.
         barData[i]=manipulatedData[i]-minYVal;  //Offset data so as to start at zero always.
      }
      // Must come after the shift so that the headroom is computed on the zero-based values.
      setTopYValue(barData);
      newDataFlg=true;
   }
   //--------line chart-------------------------------
   public void setLineChartData(String namesOfSeries[],
                                double dataSeries[][],
                                String title){
      chartMode=LINE_CHART;
      chartTitle=title;
      seriesData=dataSeries;
      seriesNames=namesOfSeries;
      totalSeriesCount=seriesNames.length;
      seriesColors=getRandomColorArray(totalSeriesCount,150);
      manipulatedSeriesData=seriesData;

      double seriesMinVal[]=new double[totalSeriesCount];
      double seriesMaxVal[]=new double[totalSeriesCount];
      seriesLengths=new int[totalSeriesCount];

      //determine the largest series length and min values among all plottable series
      //also determine topYVal: the top value of all series ( for scaling wedges )
      for (int i=0;i<totalSeriesCount;i++){
         seriesMinVal[i]=getMinVal(seriesData[i]);
         seriesMaxVal[i]=getMaxVal(seriesData[i]);
         seriesLengths[i]=seriesData[i].length;
      }
      // The longest series sets how many x positions exist; drawLineChart clamps shorter series to
      // their own length.
      totalDataCount=getMaxVal(seriesLengths);
      ySeriesHeights=new long[totalSeriesCount][totalDataCount];
      // One minimum across all series, so every series is shifted by the same amount and they stay
      // comparable on one axis.
      minYVal=(long)getMinVal(seriesMinVal);
      //now offset all series by the minimum value in all series
      for (int i=0;i<totalSeriesCount;i++){
         // Each maximum is shifted like its data so that topYVal is measured from the same zero.
         seriesMaxVal[i]-=minYVal;
         for (int j=0;j<seriesData[i].length;j++){
            manipulatedSeriesData[i][j]=seriesData[i][j];
            seriesData[i][j]-=minYVal;  //min value of series offsets
         }
      }
      setTopYValue(seriesMaxVal);
      newDataFlg=true;
   }
   public void setPieDepth(int depth){
      pieDepth=depth;
   }
   public int getPieDepth(){
      return pieDepth;
   }
   //--------pie chart----------------------------
   public void setPieChartData(String []dataNames,
                               double dataPoints[],
                               String title){
      chartMode=PIE_CHART;
      chartTitle=title;
      pieData=dataPoints;
      pieNames=dataNames;
      // Each slice's angle and percentage is its value divided by totalPieValue. With a total of
      // zero, the double division gives NaN or infinity rather than throwing.
      pieSlices=pieData.length;
      pieColors=getRandomColorArray(pieData.length,255);
      totalPieCount=pieData.length;
      piePercentages=new double[pieData.length];
      // Reset before summing so that calling the setter again does not add onto the previous
      // data's total.
      totalPieValue=0;
      for (int i=0;i<pieSlices;i++)
         totalPieValue+=pieData[i];
      for (int i=0;i<pieSlices;i++)
         piePercentages[i]=100.0*(pieData[i]/totalPieValue);
      newDataFlg=true;
   }
   //-----------------------------------------
   //calculates the amount of series/slices
   //that will be visible in chart window.
   private int getVisibleXCount(int chartWidth,
                                int chartHeight,
                                int barWidth,
                                int heightPadding){
      // Counts how many bars fit. Each bar needs barWidth*2 pixels of width and one legend row of
      // heightPadding pixels of height. Example: width 530 and barWidth 20 stop the loop at 14, so
      // 13 fit by width; height 250 with padding 15 allows 16. The result is then capped at the
      // data count.
      int dataCount=totalDataCount,retVal=0,
          currXWedgeCount=xWedgeCount;

      retVal=1;
      while((retVal*(barWidth*2))<chartWidth&&heightPadding*retVal<chartHeight)
         retVal++;
      retVal--;
      if (retVal>dataCount)
         retVal=dataCount;
      // When the visible count changes, the start index moves back by the difference so the window
      // grows or shrinks around the current position. On the first paint xWedgeCount is 0, so the
      // start goes negative and is clamped to 0.
      if (currXWedgeCount!=retVal) //must have zoomed out or in..
         dataStartX-=(retVal-currXWedgeCount);
      // Keeps the window inside the data: the start never passes dataCount-retVal and never drops
      // below zero.
      if (dataStartX>dataCount-retVal)
         dataStartX=dataCount-retVal;
      if (dataStartX<0)
         dataStartX=0;
      return retVal;
   }
   //-----------------------------------------
   //calculate the amount of x space that will
   //be allowable for each series bar...
   private int getXSpace(int width){
      // Widens bars one pixel at a time while every bar plus its equal gap still fits, then steps
      // back one. Example: width 530 with 10 items stops at 27 and returns 26. With so many items
      // that even 10 does not fit, it returns 9; at the cap it returns 99.
      int ret=MIN_X_WIDTH;
      while((ret*2)*totalDataCount<width&&ret<MAX_X_WIDTH)
         ret++;
      ret--;
      return ret;
   }
   /**
    * Selects which axis adjustWedges and adjustValues work on.
    */
   private final int X_WEDGE=0,Y_WEDGE=1;
   private int xWedgeCount,yWedgeCount;
   /**
    * Axis length and zoom used for the last rebuild; a rebuild happens when either differs on the
    * next paint.
    */
   private int oldHeight=0,oldYScale=0,oldWidth=0,oldXScale=0;
   private FontMetrics fmetrics ;
   //-----------------------------------------
   //calculates the wedge values that will appear
   //along the x or y axis. If the axis length, the
   //scale or the data has been changed, then recalculate
   //the new values to represent wedge lines
   private void adjustWedges(int wedgeTypeSpace,
                             int wedgeType){
      // Picks the x or y state into local variables, rebuilds the grid values if needed, then
      // writes the results back to the fields for that axis.
      boolean wedgesRebuilt=false;
      double wedges[]=null,topVal;
      int sz=0,oldLength=0,oldScale=0,scaleFactor=0;
      if (wedgeType==X_WEDGE){
         wedges=xAxisWedges;
         oldLength=oldWidth;
         oldScale=oldXScale;
         scaleFactor=xScaleFactor;
         topVal=topXVal ;
      }
      else{
         wedges=yAxisWedges;
         oldLength=oldHeight;
         oldScale=oldYScale;
         scaleFactor=yScaleFactor;
         topVal=topYVal;
      }

      // In plot mode the y axis is handled before the x axis in drawCommon. Clearing newDataFlg
      // only on the x pass, or outside plot mode, lets both axes see new data.
      if ((wedgeTypeSpace!=oldLength)||(scaleFactor!=oldScale)||newDataFlg){
                  if (wedgeType==X_WEDGE||chartMode!=PLOT_CHART)
                     newDataFlg=false;
      // One grid line every WEDGE_GAP pixels, plus the baseline: an axis of 250 pixels gives 6
      // lines.
      sz=((wedgeTypeSpace/WEDGE_GAP))+1;

      if (sz>=0)
      {
         wedgesRebuilt=true;
         wedges=new double[sz];
         double wz=sz;
         // Data value covered by one 50-pixel step. Example: topVal 220 over 250 pixels gives 44,
         // so with scale 1 the wedges are 220, 176, 132, 88, 44, 0, and scale 2 halves each value.
         double wedge=(topVal)*WEDGE_GAP/wedgeTypeSpace;  //height of rectangle * height/width of window

         for (int i=0;i<wz;i++)
            wedges[i]=((wedge)*((wz)-((double)i)-1))/((double)scaleFactor);
      // wedges[0] is the top grid value. If it is above 20, y labels are formatted as whole
      // numbers; otherwise they get up to 2 decimals.
      if (wedgeType==Y_WEDGE)
         if (((wedges[0])/10.0)>2.0)
            nf.setMaximumFractionDigits(0);
         else
         {
            nf.setMaximumFractionDigits(2);
         }
      }
      }
      if (wedgeType==X_WEDGE){
         oldXScale=xScaleFactor;
         oldWidth=wedgeTypeSpace;
         // True only on the paint that rebuilt the wedges, which tells adjustValues to recompute
         // pixel positions.
         xChangedFlg=wedgesRebuilt;
         if (wedges!=null)
            xAxisWedges=wedges;
         if (wedgesRebuilt==true)
            xWedgeCount=sz;
      }
      else{
         oldYScale=yScaleFactor;
         oldHeight=chartHeight;
         yChangedFlg=wedgesRebuilt;
         if (wedges!=null)
            yAxisWedges=wedges;
         if (wedgesRebuilt==true)
            yWedgeCount=sz;
      }
   }

   /**
    * Returns null unless the matching axis was just rebuilt and has at least two wedges; callers
    * then keep their previous arrays.
    */
   private long[] adjustValues(double dataPoints[],int wedgeType){
      long heights[]=null;
      boolean nReady;
      int wdgCount;
      double wdgs[];

      if (wedgeType==X_WEDGE){
      nReady=xChangedFlg;
      wdgCount=chartWidth;  //ints get passed by value

      wdgs=xAxisWedges;}
      else{
        nReady=yChangedFlg;
        wdgCount=chartHeight;  //ints get passed by value

        wdgs=yAxisWedges;
      }
      // wdgs[length-2] is the value at the first grid line above the baseline, which lies
      // WEDGE_GAP pixels up. With that value at 44, a data value of 100 maps to 50*100/44 = 113
      // pixels.
      if (nReady&&(wdgs.length-2)>=0){
            heights=new long[dataPoints.length];
            for (int i=0;i<dataPoints.length;i++){
               heights[i]=(long)(WEDGE_GAP*dataPoints[i]/wdgs[wdgs.length-2]);
               // Zero and negative results become 1 pixel so the item stays visible; only bar
               // charts are clipped to the axis length.
               if (heights[i]<=0)
                  heights[i]=1;
               if ((heights[i]>wdgCount)&&chartMode==BAR_CHART)
                  heights[i]=wdgCount;
            }
      }
      return heights;
   }

   /**
    * Values of zero or below are stored as 1, which keeps the wedge division valid.
    */
   public void setyScaleFactor(int scale){
      if (scale<=0)
         scale=1;
      yScaleFactor=scale;
   }
  /**
   * Lays out a 3x3 grid of 15-pixel cells ending 5 pixels from the lower-right corner: top arrow
   * in the middle of row 0, left and right arrows at the ends of row 1, bottom arrow in the middle
   * of row 2. Example: width 500 puts the grid's left edge at 500-45-5 = 450.
   */
  private void drawController(Graphics gr,int width,int height){
    //===============================controller=====================
   int ctrlOffsetX=5;
   int ctrlOffsetY=5;
   int size=15;
   int startOffsetX=width-(size*3)-ctrlOffsetX;
   int startOffsetY=height-(size*3)-ctrlOffsetY;

    gr.setColor(SystemColor.control);

    //left arrow
    int []leftTriX={startOffsetX+1,startOffsetX+(size)-1,startOffsetX+(size)-1};
    int []leftTriY={startOffsetY+size+((size-1)/2),startOffsetY+size+1,startOffsetY+size+(size-1)};
   // Pie and plot modes always show the left arrow. Bar and line modes show it only when there are
   // earlier items to scroll back to.
   if ((chartMode==PIE_CHART)||(chartMode==PLOT_CHART))
      gr.fillPolygon(leftTriX,leftTriY,3);
   else if (dataStartX>0)
      gr.fillPolygon(leftTriX,leftTriY,3);
    //right arrow
    int []rightTriX={startOffsetX+(size*2)+1,startOffsetX+(size*2)+1,startOffsetX+(size*3)-1};
    int []rightTriY={startOffsetY+size+1,startOffsetY+(size*2)-1,startOffsetY+size+((size-1)/2)};
   if ((chartMode==PIE_CHART)||(chartMode==PLOT_CHART))
      gr.fillPolygon(rightTriX,rightTriY,3);
   else if (dataStartX+xWedgeCount<totalDataCount)
      gr.fillPolygon(rightTriX,rightTriY,3);
    //top arrow
    int []topTriX={startOffsetX+(size)+1,startOffsetX+(size*2)-1,startOffsetX+size+((size-1)/2)};
    int []topTriY={startOffsetY+(size)-1,startOffsetY+(size)-1,startOffsetY+1};
    gr.fillPolygon(topTriX,topTriY,3);

    //bottom arrow
    int []bottomTriX={startOffsetX+(size)+1,startOffsetX+(size*2)-1,startOffsetX+size+((size-1)/2)};
    int []bottomTriY={startOffsetY+(size*2)+1,startOffsetY+(size*2)+1,startOffsetY+(size)+(size*2)-1};
    gr.fillPolygon(bottomTriX,bottomTriY,3);


    //draw shadow and higlights
    gr.setColor(SystemColor.controlShadow);

   if ((chartMode==PIE_CHART)||(chartMode==PLOT_CHART)){
      gr.drawLine(leftTriX[0],leftTriY[0],leftTriX[2],leftTriY[2]);
      gr.drawLine(leftTriX[2],leftTriY[2],leftTriX[1],leftTriY[1]);
   }
   else if (dataStartX>0){
      gr.drawLine(leftTriX[0],leftTriY[0],leftTriX[2],leftTriY[2]);
      gr.drawLine(leftTriX[2],leftTriY[2],leftTriX[1],leftTriY[1]);
   }
    gr.drawLine(topTriX[0],topTriY[0],topTriX[1],topTriY[1]);
    gr.drawLine(topTriX[1],topTriY[1],topTriX[2],topTriY[2]);


   if ((chartMode==PIE_CHART)||(chartMode==PLOT_CHART))
      gr.drawLine(rightTriX[1],rightTriY[1],rightTriX[2],rightTriY[2]);

   else if (dataStartX+xWedgeCount<totalDataCount)
      gr.drawLine(rightTriX[1],rightTriY[1],rightTriX[2],rightTriY[2]);

   gr.drawLine(bottomTriX[2],bottomTriY[2],bottomTriX[1],bottomTriY[1]);

    gr.setColor(SystemColor.control.brighter());

   if ((chartMode==PIE_CHART)||(chartMode==PLOT_CHART)){
      gr.drawLine(leftTriX[0],leftTriY[0],leftTriX[1],leftTriY[1]);
      gr.drawLine(rightTriX[0],rightTriY[0],rightTriX[2],rightTriY[2]);
      gr.drawLine(rightTriX[1],rightTriY[1],rightTriX[0],rightTriY[0]);
   }
   else if (dataStartX>0){
      gr.drawLine(leftTriX[0],leftTriY[0],leftTriX[1],leftTriY[1]);
   }

   if ((chartMode==PIE_CHART)||(chartMode==PLOT_CHART)){
   }
   else if (dataStartX+xWedgeCount<totalDataCount){
      gr.drawLine(rightTriX[0],rightTriY[0],rightTriX[2],rightTriY[2]);
      gr.drawLine(rightTriX[1],rightTriY[1],rightTriX[0],rightTriY[0]);
   }

    gr.drawLine(topTriX[0],topTriY[0],topTriX[2],topTriY[2]);
    gr.drawLine(bottomTriX[2],bottomTriY[2],bottomTriX[0],bottomTriY[0]);
    gr.drawLine(bottomTriX[1],bottomTriY[1],bottomTriX[0],bottomTriY[0]);
    // The hit rectangles are set whether or not an arrow was drawn, so clicks on a hidden arrow
    // still reach its handler, whose own bounds checks then do nothing.
    leftCtrl=new Rectangle(startOffsetX,startOffsetY+size,size,size);
    rightCtrl=new Rectangle(startOffsetX+(size*2),startOffsetY+size,size,size);
    topCtrl=new Rectangle(startOffsetX+size,startOffsetY,size,size);
    botCtrl=new Rectangle(startOffsetX+size,startOffsetY+(size*2),size,size);
   }
   private void drawLegend(int count,String name,Color backCol,Color foreCol,Graphics gr){
      // Row count sits count*15 pixels below the top offset, to the right of the plot area, with
      // the label text after the swatch.
      legendStart=TOP_OFFSET+(count*(LEGEND_SIZE+LEGEND_GAP));
      gr.setColor(backCol);
      gr.fill3DRect(LEFT_OFFSET+chartWidth+LEGEND_TEXT_GAP,legendStart,
                    LEGEND_SIZE,LEGEND_SIZE,true);
      gr.setColor(foreCol);
      if (name!=null)
         gr.drawString(name,LEFT_OFFSET+chartWidth+LEGEND_TEXT_GAP+LEGEND_SIZE+LEGEND_TEXT_GAP,
                             legendStart+LEGEND_SIZE);
   }
   /**
    * Centres the title over the plot area and skips it when the text is wider than that area.
    * fmetrics must already be set by drawCommon or drawPieChart.
    */
   private void drawTitle(Graphics gr){
      if (chartTitle!=null){
      char []chars=chartTitle.toCharArray();
      int width=fmetrics.charsWidth(chars,0,chars.length);
      if (chartWidth>width)
         gr.drawString(chartTitle,LEFT_OFFSET+(chartWidth/2)-(width/2),TOP_OFFSET);
      }
   }
   /**
    * Pixel distance between grid lines on both axes; adjustWedges and the label loops depend on
    * the same value.
    */
   private static int WEDGE_GAP=50;
   /**
    * Shared frame for bar, line and plot charts: bar spacing, visible window, grid values, arrow
    * pad, zoom text, axis labels, the L-shaped axes and horizontal grid lines.
    */
   private void drawCommon(Graphics gr){
     if (chartMode!=PLOT_CHART){
      xSpace=getXSpace(chartWidth);                               //spacing between bars
      xWedgeCount=getVisibleXCount(chartWidth,chartHeight-TOP_OFFSET,
                                   xSpace,LEGEND_SIZE+LEGEND_GAP);
      xStart=xSpace;                                                //starting offset to paint bars
     }
     else{
        // Plot mode has no bars; one less than the chart width keeps the chartWidth>xSpace test
        // below true.
        xSpace=chartWidth-1;
     }

      adjustWedges(chartHeight,Y_WEDGE);
      if(chartMode==PLOT_CHART){
         adjustWedges(chartWidth,X_WEDGE);

      }

       if (getBounds().width>MIN_CTRL_WIDTH&&getBounds().height>MIN_CTRL_HEIGHT){
          if (controllerRequired==true)
             drawController(gr,getBounds().width,getBounds().height);
       }
      gr.setColor(SystemColor.windowText);
      if (chartWidth>xSpace&&chartHeight>10){
         fmetrics=gr.getFontMetrics();
         String st;
         if (chartMode==PLOT_CHART){
            st="Zoom Factor (xAxis) = "+(xScaleFactor);
            // Zoom readouts are right-aligned 10 pixels from the panel edge, one text line apart.
            gr.drawString(st,getBounds().width-fmetrics.charsWidth(st.toCharArray(),0,st.length())-10,fmetrics.getHeight()+5);
            st="Zoom Factor (yAxis) = "+(yScaleFactor);
            gr.drawString(st,getBounds().width-fmetrics.charsWidth(st.toCharArray(),0,st.length())-10,(2*fmetrics.getHeight())+5);
            //-----------nubers along X-axis--------------
         for (int i=0;i<xWedgeCount;i++){
            // Reverses the descending x wedges into ascending order, so label i, drawn i*50 pixels
            // left of the right edge, reads the matching value, with i=0 showing the largest.
            double tmp[]=new double[xAxisWedges.length];
            int j=tmp.length-1;
            for (int pp=0;pp<tmp.length;pp++){
               tmp[pp]=xAxisWedges[j];
               j--;
             }
            String yStr=nf.format(minXVal+tmp[xWedgeCount-i-1]);
            // Removes any commas from the formatted text before its length is measured.
            StringTokenizer st1=new StringTokenizer(yStr,",");
            StringBuffer sb=new StringBuffer();
            while(st1.hasMoreElements()){
               sb.append(st1.nextToken());
            }
            yStr=sb.toString();
            sb.setLength(0);

            int sz=yStr.length();
            // Texts longer than 3 characters are shortened to the first digit, a point, the next
            // two digits and E plus the integer digit count minus one. Example: "12345" becomes
            // "1.23E4" and "1234.5" becomes "1.23E3"; "12.34" keeps only "12".
            if (sz>3){
               if (yStr.indexOf(".")==-1){
                  char x=yStr.charAt(0),
                       y=yStr.charAt(1),
                       z=yStr.charAt(2);
                   sb.append(x);
                   sb.append(".");
                   sb.append(y);
                   sb.append(z);
                   sb.append("E");
                   sb.append(sz-1);
                   yStr=sb.toString();
               }
                  else{
                     String tmpStr=yStr.substring(0,yStr.indexOf("."));
                     if (tmpStr.length()>2){
                        char x=tmpStr.charAt(0),
                             y=tmpStr.charAt(1),
                             z=tmpStr.charAt(2);
                         sb.append(x);
                         sb.append(".");
                         sb.append(y);
                         sb.append(z);
                         sb.append("E");
                         sb.append(tmpStr.length()-1);
                         yStr=sb.toString();
                     }else
                         yStr=tmpStr;
                  }

            }
            // Labels sit below the x axis at the same depth as the axis caption's baseline area.
            gr.drawString(yStr,chartX+(chartWidth-(i*WEDGE_GAP)),chartHeight+TOP_OFFSET+LEGEND_SIZE+(LEGEND_GAP));
         }

         }
         else{
            st="Zoom Factor (yAxis) = "+(yScaleFactor);
            gr.drawString(st,getBounds().width-fmetrics.charsWidth(st.toCharArray(),0,st.length())-10,fmetrics.getHeight()+5);
         }
         drawTitle(gr);
         if (XAxisText!=null){
         char []chars=XAxisText.toCharArray();
         int sz=chars.length;


            int width=fmetrics.charsWidth(chars,0,sz);
            if (chartWidth>width)
               gr.drawString(XAxisText,LEFT_OFFSET+(chartWidth/2)-(width/2),chartHeight+TOP_OFFSET+LEGEND_SIZE+(LEGEND_GAP)+LEGEND_TEXT_GAP);
         }

         //-----------L shaped line-----------------
         gr.setColor(SystemColor.controlShadow);
         // Vertical axis at chartX, horizontal axis along the bottom of the plot area.
         gr.drawLine(chartX,chartY,chartX,chartY+chartHeight);
         gr.drawLine(chartX,chartY+chartHeight,LEFT_OFFSET+chartWidth,chartY+chartHeight);
         //-----------------------------------------------
         int insetWidth=0;
         for (int i=0;i<yWedgeCount;i++){
            //------------------------------------
            gr.drawLine(LEFT_OFFSET-POINT_OFFSET,chartY+(chartHeight-(i*WEDGE_GAP)),
                              LEFT_OFFSET+POINT_OFFSET,chartY+(chartHeight-(i*WEDGE_GAP)));
            // i=0 reads the last wedge, which is zero, so the bottom label shows minYVal and
            // higher labels follow upwards.
            String yStr=nf.format(minYVal+yAxisWedges[yWedgeCount-i-1]);
            StringTokenizer st1=new StringTokenizer(yStr,",");
            StringBuffer sb=new StringBuffer();
            while(st1.hasMoreElements()){
               sb.append(st1.nextToken());
            }
            yStr=sb.toString();
            sb.setLength(0);

            int sz=yStr.length();
            // Same shortening as the x labels, except that y labels of more than 3 characters are
            // wrapped in parentheses, e.g. "(1.23E4)" or "(12)"; shorter texts such as "4.5" are
            // left bare.
            if (sz>3){
               if (yStr.indexOf(".")==-1){
                  char x=yStr.charAt(0),
                       y=yStr.charAt(1),
                       z=yStr.charAt(2);
                   sb.append("(");
                   sb.append(x);
                   sb.append(".");
                   sb.append(y);
                   sb.append(z);
                   sb.append("E");
                   sb.append(sz-1);
                   sb.append(")");
                   yStr=sb.toString();
               }
                  else{
                     String tmpStr=yStr.substring(0,yStr.indexOf("."));
                     if (tmpStr.length()>2){
                        char x=tmpStr.charAt(0),
                             y=tmpStr.charAt(1),
                             z=tmpStr.charAt(2);
                         sb.append("(");
                         sb.append(x);
                         sb.append(".");
                         sb.append(y);
                         sb.append(z);
                         sb.append("E");
                         sb.append(tmpStr.length()-1);
                         sb.append(")");

                         yStr=sb.toString();
                     }
                     else{
                         sb.append("(");
                         sb.append(tmpStr);
                         sb.append(")");
                         yStr=sb.toString();
                     }
                  }
               }
            // Labels are right-aligned 3 pixels left of the axis, and the widest one sets
            // insetWidth, which places the vertical caption clear of all labels.
            int tmp=fmetrics.charsWidth(yStr.toCharArray(),0,yStr.length())+3;
            if (tmp>insetWidth)
               insetWidth=tmp;
            gr.drawString(yStr,chartX-(tmp),chartY+(chartHeight-(i*WEDGE_GAP)));
            //------------------------------------
            gr.drawLine(chartX,chartY+(chartHeight-(i*WEDGE_GAP)),
                              chartX+(chartWidth),chartY+(chartHeight-(i*WEDGE_GAP)));

         }
         gr.setColor(SystemColor.windowText);
         String yAxisLabel=YAxisText;
         if (yAxisLabel!=null){
            // The y caption is drawn one character per line, centred vertically, and only when the
            // stacked height fits in the chart.
            int h=fmetrics.getHeight(),
                len=h*yAxisLabel.length();
            int y=h;
         if (chartHeight>len)
            for (int i=0;i<yAxisLabel.length();i++){
               gr.drawString(yAxisLabel.substring(i,i+1),chartX-(insetWidth+LEGEND_SIZE+LEGEND_GAP),chartHeight/2-len/2+y);
               y+=(h);
         }
         }

     }

   }
   /**
    * Heights are refreshed only on paints that rebuilt the y wedges. The visible bars run from
    * dataStartX for xWedgeCount items, each legend row is numbered from the window start, and the
    * label shows the unshifted value.
    */
   private void drawBar(Graphics gr){
      drawCommon(gr);
      long  htArray[]=adjustValues(barData,Y_WEDGE);
      if (htArray!=null)
         yHeights=htArray;

      if (chartWidth>xSpace&&chartHeight>10){
         for (int i=dataStartX;i<dataStartX+xWedgeCount;i++){
               gr.setColor(barColor[i]);
               // Leaves the hovered bar undrawn while glowToggle is true; timer ticks flip it, so
               // the bar blinks.
               if (!((i==dataStartX+glowCount)&&glowToggle))
                  gr.fill3DRect(chartX+xStart,chartY+(chartHeight-(int)yHeights[i]),xSpace,
                       (int)yHeights[i],true);
               drawLegend(i-dataStartX,
                          "("+manipulatedData[i]+") "+barNames[i],
                          barColor[i],
                          SystemColor.windowText,gr);
            // Advance by bar width plus an equal gap.
            xStart+=(xSpace*2);
         }
      }
   }
   private int oldXStart=chartX;
   /**
    * For each series: refresh its heights, draw a marker at the window's first point, then join
    * each visible point to the previous one with a numbered vertical tick line. The plot area is
    * moved 15 pixels right for this mode.
    */
   private void drawLineChart(Graphics gr){
      drawCommon(gr);
      if (chartWidth>xSpace&&chartHeight>10){
      //----------------set new bar heights --------------------
      for (int i=0;i<totalSeriesCount;i++){
         long  htArray[]=adjustValues(seriesData[i],Y_WEDGE);

         if (htArray!=null)         
            ySeriesHeights[i]=htArray;
         oldXStart=0;
         xStart=xSpace;
         int to=dataStartX+xWedgeCount;
         // Shorter series stop at their own length instead of the shared visible window end.
         if (to>seriesLengths[i])
            to=seriesLengths[i];
         gr.setColor(seriesColors[i]);
         chartX=LEFT_OFFSET+15;
         if (dataStartX<ySeriesHeights[i].length)
            gr.drawRect(chartX+xSpace-POINT_OFFSET,chartY+(chartHeight-(int)ySeriesHeights[i][dataStartX])-POINT_OFFSET,POINT_WIDTH,POINT_WIDTH);
         for (int j=dataStartX;j<to;j++){
            // A segment needs a previous point. At index 0 only the first marker is drawn; when
            // the window starts later, the first segment begins at chartX because oldXStart is
            // still 0.
            if (j-1>=0){
               gr.drawLine(chartX+oldXStart,chartY+(chartHeight-(int)ySeriesHeights[i][j-1]),
                           chartX+xStart, chartY+(chartHeight-(int)ySeriesHeights[i][j]));
               
              gr.drawString((new Integer(j)).toString(),chartX+oldXStart,chartHeight+chartY+LEGEND_SIZE+LEGEND_GAP);
              gr.drawLine(chartX+oldXStart,chartHeight+chartY,chartX+oldXStart,TOP_OFFSET);
               gr.drawRect(chartX+xStart-POINT_OFFSET,chartY+(chartHeight-(int)ySeriesHeights[i][j])-POINT_OFFSET,POINT_WIDTH,POINT_WIDTH);
            }
           oldXStart=xStart;
            xStart+=(xSpace*2);
         }
         // Closing tick and number at the last drawn x position, labelled with the end index of
         // the window.
         gr.drawString((new Integer(to)).toString(),chartX+oldXStart,chartHeight+chartY+LEGEND_SIZE+LEGEND_GAP);
              gr.drawLine(chartX+oldXStart,chartHeight+chartY,chartX+oldXStart,TOP_OFFSET);
         drawLegend(i,
                    seriesNames[i],
                    seriesColors[i],
                    SystemColor.windowText,gr);
      }
      }
   }
   /**
    * Angle in degrees where the first slice begins; the arrows change it by 15 and keep it within
    * -360..360.
    */
   private int pieStartAngle=-45;
   //---------------draw pie----------------------
   private int pieLegendCount=0;
   private double []xPlots;
   private double []yPlots;
   /**
    * Draws the pie into an off-screen image the size of the plot area, then copies it to the
    * panel. The legend shows only as many rows as fit, starting at dataStartX.
    */
   private void drawPieChart(Graphics gr){
    fmetrics=gr.getFontMetrics();
    drawTitle(gr);
    if (controllerRequired==true)
       drawController(gr,getBounds().width,getBounds().height);
    pieLegendCount=(chartHeight-TOP_OFFSET)/(LEGEND_SIZE+LEGEND_GAP);
    int startAngle=pieStartAngle;
    int angleLen=0;
    pieCopy=null;
    pieCopy=createImage(chartWidth,chartHeight);
    Graphics gr1=pieCopy.getGraphics();
    gr1.setClip(0,0,chartWidth,chartHeight);
    gr1.setColor(getBackground());
    gr1.fillRect(0,0,chartWidth,chartHeight);

      // The smaller plot dimension sets the width of the pie's bounding box; its height is that
      // divided by ASPECT_FUDGE.
      if (chartHeight>chartWidth)
         pieRadius=chartWidth;
      else
         pieRadius=chartHeight;

      int offsetX=0,offsetY=TOP_OFFSET;
      //-------------------pie waist--------
       gr1.setColor(Color.black);
       // Draws darker copies from pieDepth pixels down up to 1 pixel down, before the face, so the
       // face covers all but a rim that looks like the pie's side.
       for (int i=pieDepth;i>=1;i--){
         startAngle=pieStartAngle;
         angleLen=0;

         for (int j=0;j<pieSlices;j++){
            // Each slice angle is rounded separately, so the total can miss 360: seven equal
            // slices get 51 degrees each, 357 in all.
            angleLen=(int)(Math.round(360.0*(pieData[j]/totalPieValue)));

            // The hovered slice is skipped in both the rim and the face while glowToggle is on, so
            // it blinks like a bar.
            if (!glowToggle||(glowCount==-1)||(j!=dataStartX+glowCount)){
               gr1.setColor(pieColors[j].darker());
               gr1.fillArc(offsetX,offsetY+i,pieRadius,(int)((pieRadius)/ASPECT_FUDGE),startAngle,angleLen);
            }
            startAngle+=angleLen;

         }
       }
      //------------------------------------------------

      startAngle=pieStartAngle;
      for (int j=0;j<pieSlices;j++){
         angleLen=(int)(Math.round(360.0*(pieData[j]/totalPieValue)));
         if (!glowToggle||(glowCount==-1)||(j!=dataStartX+glowCount)){
            gr1.setColor(pieColors[j]);
            gr1.fillArc(offsetX,offsetY,pieRadius,(int)((pieRadius)/ASPECT_FUDGE),startAngle,angleLen);
         }
         startAngle+=angleLen;
         if (j>=dataStartX&&j<dataStartX+pieLegendCount){
            drawLegend(j-dataStartX,
                    "("+(nf.format(piePercentages[j]))+"%) "+pieNames[j],
                    pieColors[j],
                    SystemColor.windowText,gr);
         }
      }
      gr.drawImage(pieCopy,chartX,chartY,null);
      gr1.dispose();
      drawTitle(gr);


}

  Image pieCopy;
//-----------------scatter plot-----------------------
  private void sortPlots(){
     double tmpx[],tmpy[];
     tmpx=xPlots;
     tmpy=yPlots;
     boolean flg=false;
     while(!flg){
         flg=true;
         for (int i=0;i<tmpx.length-1;i++)
            if (tmpx[i]>tmpx[i+1]){
               double tmp=tmpx[i];
               tmpx[i]=tmpx[i+1];
               tmpx[i+1]=tmp;
               tmp=tmpy[i];
               tmpy[i]=tmpy[i+1];
               tmpy[i+1]=tmp;
               flg=false;
            }
     }
     xPlots=tmpx;
     yPlots=tmpy;
  }

  private Color plotColor=Color.blue;
  private long []xPoints,yPoints;
    /**
     * The two arrays must be the same length. An empty x array throws at xPlots[0]. After sorting,
     * the first x is the smallest, so both axes are shifted to start at zero and the last x gives
     * the x top value.
     */
    public void setPlotChartData(String XaxisName,
                                 double XaxisPoints[],
                                 String YaxisName,
                                 double YaxisPoints[],
                                 String xytitle,Color plotColor){
      chartMode=PLOT_CHART;
      chartTitle=xytitle;
      this.plotColor=plotColor;
      setAxisText(XaxisName,YaxisName);
      xPlots=XaxisPoints;
      yPlots=YaxisPoints;
      sortPlots();
      minYVal=(long)getMinVal(yPlots);
      minXVal=(long)xPlots[0];
      for (int i=0;i<xPlots.length;i++){
         xPlots[i]-=minXVal;
         yPlots[i]-=minYVal;
      }
      setTopYValue(yPlots);
      setTopXValue(xPlots[xPlots.length-1]);
      newDataFlg=true;
  }
   /**
    * Both axes are converted to pixels only on paints that rebuilt their wedges. Consecutive
    * sorted points are joined by lines, with a marker on each, and the last marker is drawn after
    * the loop.
    */
   public void drawPlotChart(Graphics gr){
      drawCommon(gr);
      gr.setColor(plotColor);
        long []tmpx=adjustValues(xPlots,X_WEDGE);
        if (tmpx!=null)
           xPoints=tmpx;
        long []tmpy=adjustValues(yPlots,Y_WEDGE);
        if (tmpy!=null)
           yPoints=tmpy;
        for (int i=1;i<xPoints.length;i++){
           gr.drawLine(chartX+(int)xPoints[i-1],chartY+(chartHeight-(int)yPoints[i-1]),chartX+(int)xPoints[i],chartY+(chartHeight-(int)yPoints[i]));
           gr.drawRect(chartX+(int)xPoints[i-1]-POINT_OFFSET,chartY+(chartHeight-(int)yPoints[i-1])-POINT_OFFSET,POINT_WIDTH,POINT_WIDTH);
        }
           gr.drawRect(chartX+(int)xPoints[xPoints.length-1]-POINT_OFFSET,chartY+(chartHeight-(int)yPoints[xPoints.length-1])-POINT_OFFSET,POINT_WIDTH,POINT_WIDTH);

   }

   /**
    * Tiles the wallpaper starting at (1,1), with one extra column and row to cover the remainder.
    * Example: a 600x300 panel gives a 330x250 plot area at (70,20).
    */
   public void paint(Graphics gr){
          super.paint(gr);
          int cWidth=getBounds().width;
          int cHeight=getBounds().height;
          if (wallPaper!=null){
          int xInc=wallPaper.getWidth(this),yInc=wallPaper.getHeight(this);
          int xCount=cWidth/xInc;
          int yCount=cHeight/yInc;
              if (xCount<1)
                 xCount=0;
              if (yCount<1)
                 yCount=0;
              for (int i=0;i<yCount+1;i++){
                 for (int j=0;j<xCount+1;j++)
                    gr.drawImage(wallPaper,1+(j*xInc),1+(i*yInc),this);
              }
          }
          if (Border){
          gr.setColor(SystemColor.windowBorder);
          gr.drawRect(0,0,getBounds().width-1,getBounds().height-1);
       }

          // Recomputed on every paint, so resizing the panel changes the axis length and triggers
          // a wedge rebuild.
          chartWidth=cWidth-RIGHT_OFFSET-LEFT_OFFSET;
          chartHeight=cHeight-BOTTOM_OFFSET-TOP_OFFSET;

          chartX=LEFT_OFFSET;
          chartY=TOP_OFFSET;

          if (chartMode==BAR_CHART){
         drawBar(gr);
          }
          else if (chartMode==LINE_CHART){
         drawLineChart(gr);
          }
      else if (chartMode==PIE_CHART){
         drawPieChart(gr);
      }
      else if (chartMode==PLOT_CHART){
         drawPlotChart(gr);
      }
   }
   public void invalidate(){
      super.invalidate();
   }
   public void update(Graphics gr){
      paint(gr);
   }
   /**
    * Flips glowToggle exactly as timerTicked does and repaints.
    */
   public void actionPerformed(ActionEvent ae){
      if (glowToggle)
         glowToggle=false;
      else
         glowToggle=true;
      repaint();
   }
   /**
    * Bar and line modes scroll back one item; pie mode turns the start angle 15 degrees,
    * counter-clockwise in Java arc angles; plot mode zooms x out, stopping at 1.
    */
   private void leftCtrlPressed(){
      switch(chartMode){
         case BAR_CHART:
         case LINE_CHART:
            if (dataStartX>0){
               dataStartX--;
               if (dataStartX<0)
                  dataStartX=0;
            }
         break;
         case PIE_CHART:
            pieStartAngle+=15;
            if (pieStartAngle>360)
               pieStartAngle=360;
         break;
         case PLOT_CHART:
            xScaleFactor--;
            if (xScaleFactor<1)
               xScaleFactor=1;
         break;
      }
   }
   /**
    * Bar and line modes scroll forward only while items remain past the window; pie mode turns the
    * other way; plot mode zooms x in with no upper limit.
    */
   private void rightCtrlPressed(){
      switch(chartMode){
         case BAR_CHART:
         case LINE_CHART:
            if (dataStartX+xWedgeCount<totalDataCount){
               dataStartX++;
               if (dataStartX>totalDataCount-xWedgeCount)
                  dataStartX--;
            }
         break;
         case PIE_CHART:
            pieStartAngle-=15;
            if (pieStartAngle<-360)
               pieStartAngle=-360;
         break;
         case PLOT_CHART:
            xScaleFactor++;
         break;
      }
   }

   /**
    * Raising yScaleFactor shrinks the grid values, so the same data draws taller. In pie mode this
    * arrow scrolls the legend up instead.
    */
   private void topCtrlPressed(){
      switch(chartMode){
         case BAR_CHART:
         case LINE_CHART:
         case PLOT_CHART:
            yScaleFactor++;
         break;
         case PIE_CHART:
            dataStartX--;
            if (dataStartX<0)
               dataStartX=0;
         break;
      }
   }

   /**
    * Y zoom out, stopping at 1; in pie mode the legend scrolls down until its last row shows the
    * last slice.
    */
   private void bottomCtrlPressed(){
      switch(chartMode){
         case BAR_CHART:
         case LINE_CHART:
         case PLOT_CHART:
            yScaleFactor--;
            if (yScaleFactor<1)
               yScaleFactor=1;
         break;
         case PIE_CHART:
            dataStartX++;
            if (dataStartX>totalPieCount-pieLegendCount)
               dataStartX--;
         break;
      }
   }
  /**
   * Repeats the press-position hit test every 100 ms and repaints, so holding the mouse on an
   * arrow keeps applying its action until mouseReleased clears threadFlag.
   */
  public void run(){
      while (threadFlag) {
         if (mouseX>leftCtrl.x&&mouseX<leftCtrl.x+leftCtrl.width&&
             mouseY>leftCtrl.y&&mouseY<leftCtrl.y+leftCtrl.height){
            leftCtrlPressed();
         }
         else if (mouseX>rightCtrl.x&&mouseX<rightCtrl.x+rightCtrl.width&&
             mouseY>rightCtrl.y&&mouseY<rightCtrl.y+rightCtrl.height){
             rightCtrlPressed();
         }
         else if (mouseX>topCtrl.x&&mouseX<topCtrl.x+topCtrl.width&&
             mouseY>topCtrl.y&&mouseY<topCtrl.y+topCtrl.height){
             topCtrlPressed();
         }
         else if (mouseX>botCtrl.x&&mouseX<botCtrl.x+botCtrl.width&&
             mouseY>botCtrl.y&&mouseY<botCtrl.y+botCtrl.height){
             bottomCtrlPressed();
         }
         try{
            Thread.sleep(100);
         }
         catch(Exception e){}
            repaint();
       }
    }

    /**
     * One action per click. The strict comparisons exclude the edge pixels of each arrow cell.
     */
    public void mouseClicked(MouseEvent me){
      mouseX=me.getX();mouseY=me.getY();
      if (leftCtrl==null)
         return;
         if (mouseX>leftCtrl.x&&mouseX<leftCtrl.x+leftCtrl.width&&
             mouseY>leftCtrl.y&&mouseY<leftCtrl.y+leftCtrl.height){
            leftCtrlPressed();
         }
         else if (mouseX>rightCtrl.x&&mouseX<rightCtrl.x+rightCtrl.width&&
             mouseY>rightCtrl.y&&mouseY<rightCtrl.y+rightCtrl.height){
             rightCtrlPressed();
         }
         else if (mouseX>topCtrl.x&&mouseX<topCtrl.x+topCtrl.width&&
             mouseY>topCtrl.y&&mouseY<topCtrl.y+topCtrl.height){
             topCtrlPressed();
         }
         else if (mouseX>botCtrl.x&&mouseX<botCtrl.x+botCtrl.width&&
             mouseY>botCtrl.y&&mouseY<botCtrl.y+botCtrl.height){
             bottomCtrlPressed();
         }
       repaint();
    }
    /**
     * Starts a new repeat thread on each press, but only once the arrow pad has been drawn.
     */
    public void mousePressed(MouseEvent me){
         mouseX=me.getX();mouseY=me.getY();
        if (leftCtrl==null)
           return;
        threadFlag=true;
        t=new Thread(this,"Chart");
        t.start();
    }
    public void mouseExited(MouseEvent me){
    }
    public void mouseEntered(MouseEvent me){
    }
    public void mouseReleased(MouseEvent me){
        threadFlag=false;
    }
   /**
    * The legend hot zone is the swatch column, from the top offset down one 15-pixel row per
    * visible item. Example: y=40 gives 40/15-1 = 1, the second row, because the rows start at
    * y=20.
    */
   public void mouseMoved(MouseEvent me){
       int x=me.getX(),y=me.getY();
       int lsx=LEFT_OFFSET+chartWidth+LEGEND_TEXT_GAP,lex=lsx+LEGEND_SIZE;
       int lsy=TOP_OFFSET,ley=lsy;

       if (chartMode!=PIE_CHART)
          ley=lsy+((LEGEND_SIZE+LEGEND_GAP)*xWedgeCount);
       else{
          ley=lsy+((LEGEND_SIZE+LEGEND_GAP)*pieLegendCount);
       }
       if (x>lsx&&x<lex&&y>lsy&&y<ley){
         glowCount=(y/(LEGEND_SIZE+LEGEND_GAP))-1;
         if (!timerActive){
            timerActive=true;
            toggleTimer.start();
         }

         setCursor(HAND_CURSOR);
         // Each mode checks its own bounds before indexing; bar and pie indexes add dataStartX,
         // while line indexes are the series number.
         if (chartMode==BAR_CHART&&glowCount<xWedgeCount)
            setToolTipText("("+manipulatedData[dataStartX+glowCount]+") "+barNames[dataStartX+glowCount]);
         else if (chartMode==LINE_CHART&&glowCount<seriesNames.length)
            setToolTipText(seriesNames[glowCount]);
         else if (chartMode==PIE_CHART&&glowCount<pieLegendCount&&dataStartX+glowCount<pieNames.length)
            setToolTipText("("+(nf.format(piePercentages[dataStartX+glowCount]))+"%) "+pieNames[dataStartX+glowCount]);
       }
       else{
         glowCount=-1;

         // Stopping the timer on exit and repainting makes sure the last blinking item is drawn
         // again.
         if (timerActive){
            toggleTimer.stop();
            timerActive=false;
            repaint();
         }
         setCursor(NORMAL_CURSOR);
         setToolTipText(null);
       }

   }

   public void mouseDragged(MouseEvent me){

   }
    /**
     * Called by toggleTimer while the pointer is on the legend; each tick flips glowToggle and
     * repaints.
     */
    public void timerTicked(String tname){

      if (glowToggle)
         glowToggle=false;
      else
         glowToggle=true;
      repaint();

   }
   /**
    * Prints on a separate non-daemon thread, so the caller is not held up and the JVM stays alive
    * until printing finishes.
    */
   public void printChart(Frame fr) {
   PrintThread t=new PrintThread(this,fr);
   t.setDaemon(false);
   t.start();
   }
   public void printChartCode(Frame fr){
      // Nothing is printed unless a PrintJob is returned. The graphics are shifted 10 pixels from
      // the page corner before the panel paints itself onto them, and the job is ended after
      // disposal.
      PrintJob pJob=NetworkUtilities.getPrintJob(chartTitle,fr);
      if (pJob!=null){
      Graphics gr=pJob.getGraphics();
      gr.translate(10,10);
      print(gr);
      gr.dispose();
      pJob.end();
      }
   }
   /**
    * Carries the chart and its parent frame to the printing thread.
    */
   static class PrintThread extends Thread {
   final Frame fr;
   final private eChart chart;
   public PrintThread(eChart chart,Frame fr) {
   super("printChart");
   this.chart=chart;
   this.fr=fr;
   }
   public void run() {
   chart.printChartCode(fr);
   }
   }

}
