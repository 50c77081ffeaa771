/*
 * Fetches multichannel waveform samples and annotations over HTTP for a window of samples starting
 * at START_INDEX, and paints them as stacked traces with annotation markers, timestamps and a
 * grid. The window width in samples comes from the drawable pixel width and X_SCALE. Navigation
 * methods (page buttons, position slider, jumps to the next or previous annotation, zoom) change
 * START_INDEX or X_SCALE and then call init("NO_RESET") to refetch before repainting. In movie
 * mode, timer_interrupt moves MOVIE_PIXEL_OFFSET along in steps, repaints one narrow strip per
 * tick and pages forward at the right edge, while the draw methods stop at that offset. Signal
 * visibility is kept in the parallel sigs and sigvals lists and mirrored into a checkbox submenu;
 * init() must run before play, because it creates the timer.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/*
*Renders time-series signal(s) along with annotations.
*/



public class MultiChannel_Movie_Canvas extends CustomCanvas {
    private String WAVEFORM_URL = null;
    private String SERVER_URL3 = null;
    private String SERVER_URL4 = null;
    private String ANNOTATION_URL = null; 
    private float TACH_SAMPLING_FREQUENCY = -1;
    private int NUM_CHANNELS = 0;
    protected float SAMPLING_FREQUENCY = -1;
    private float TOPPANEL_SECS_PER_PIXEL = -1;
    /**
     * Pixel column, measured from grid_x_threshold, up to which the movie has drawn; it goes back
     * to 0 on pause and stop.
     */
    private int MOVIE_PIXEL_OFFSET = 0;
    /**
     * Pixels the movie advances per timer tick, which is also the width of each repainted strip;
     * reset() sets it to 5.
     */
    private int MOVIE_SPEED_SCALE;
    private long CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    private long CURRENTLY_CLICKED_ANN_INDEX = -1;
    private boolean MOVIE_IS_PLAYING = false;
    private boolean DRAW_BLANK_CANVAS = false;
    private boolean ADDING_NEW_ANNOTATION = false;
    private boolean DELETING_ANNOTATION = false;
    private Vector movie_buttons = new Vector();
    private Vector browser_buttons = new Vector();
    private String active_annotation = "";
    private int FIRST_BIN = 0;
    private int LAST_BIN = 0;
    private long CURRENT_SCAN_INDEX1 = 0;
    private long CURRENT_SCAN_INDEX2 = 0;
    private int CURRENT_BIN = -1;
    private String SCAN_MODE = "ANNOT";
    private TxtLabel Transient_Txt = null;	
    /**
     * At most FIFO_DEPTH+1 indexes are kept, because pruning happens before each append.
     */
    private int FIFO_DEPTH = 50;             // rendered annotations survive in this "cache" queue
    private String DIRECTION = "F";          // a change of direction clears the rendered annotations
    private int GRANDPARENT_ACTIVE_10MIN_SEGMENT = 0;

    private long caliper_begin = -1;   //beginning of caliper interval
    private long caliper_end = -1;     //end of caliper interval

    private long HISTOGRAM_SCAN_LINENUM = -1;
    private long HISTOGRAM_SCAN_INDEX = 0;

    protected long START_INDEX = 0;  
    protected long TEMP_START_INDEX = 0;
    protected long END_INDEX = 0; 
    protected long nsamp = 0; 
    protected int ANNOT_ADVANCE = 0;       
    protected long next_time = 0;	   
    /**
     * A positive value means pixels per sample; a negative value means -X_SCALE samples per pixel.
     * For example, 800 pixels at -4 cover 3200 samples, and at 3 cover 266.
     */
    protected int  X_SCALE; 
    /**
     * Multiplies each trace's vertical deflection in drawSignal and the grid row spacing in
     * paintComponent; it does not change what is fetched.
     */
    protected float Y_SCALE;  
    protected Vector active_channel_numbers = new Vector();
    /**
     * Sample indexes of the fetched annotations, kept in step with annotation_values by position.
     */
    protected Vector annotation_indeces = new Vector();
    protected Vector annotation_values = new Vector();
    /**
     * Annotation indexes already passed to the children with ChildUpdate, so repaints don't send
     * them again.
     */
    protected Vector renderedannotations = new Vector();
    protected Vector signalnames = new Vector();
    /**
     * Distinct signal names in first-seen order; sigvals holds "1" (shown) or "0" (hidden) at the
     * same position.
     */
    protected DefaultComboBoxModel sigs = new DefaultComboBoxModel();
    protected Vector sigvals = new Vector();
    protected Vector nextactiveannottime = new Vector();
    protected TimerInterruptGenerator timer_interrupt_generator=  null;
    protected String signalname = ""; 
    protected String anntype;
    protected String dbid;
    protected String recid;
    protected int init_x;  //The initial_grid_x 
    protected int init_y;  //The initial_grid_y 
    protected int zoomx;
    protected int zoomy;
    protected Vector xscalevals = new Vector();
    /**
     * Set to 0 by both init methods so that the next drawSignal rebuilds the visibility submenu
     * once and then sets it back to 1.
     */
    protected int  popup_on_off=0;
    protected JMenu submenu = new JMenu("Signal Visibility");

  /******
     * Constructor
  ******/
  public MultiChannel_Movie_Canvas(JLabel glob_label, int gridx, int gridy) {
    // The listeners are registered so that hover and click events reach mouseMoved and
    // mouseClicked below.
    super();
    this.glob_label=glob_label;
    
    SERVER_URL=null;
    WAVEFORM_URL=null; 
    SERVER_URL3=null; 
    SERVER_URL4=null;
    
    this.gridx = gridx;
    this.gridy = gridy;
    init_x = gridx;  //init_x and init_y stores the initial values of grid_x and grid_y
    init_y = gridy;
    addMouseListener(this);
    addMouseMotionListener(this);
    setBackground(Color.white);
    setOpaque(true);
    // The zoomx and zoomy starting values are not read anywhere else in this class.
    zoomx=50;
    zoomy=50;

    addPopupMenu();
    addSubMenutoPopup(submenu);

    // Placeholder entry; drawSignal clears the submenu and rebuilds it from sigs after the first
    // fetch.
    JCheckBoxMenuItem jcbmenuItem = new JCheckBoxMenuItem("TEST");
    jcbmenuItem.setState(true);
    submenu.add(jcbmenuItem);

  }
  /*********************************************************************************************************************/

    /******
       Overrides the parent's load() with an empty body; the load() with several server URLs below is used instead.
    ******/
    public void load(String SERVER_URL) { }

    /**
     * Stores the endpoints and record identifiers only; nothing is fetched until init() runs on
     * the first paint after unitsperpixel_x_num is set.
     */
    public void load(String SERVER_URL, String WAVEFORM_URL,
                     String ANNOTATION_URL,
                     String anntype, String dbid, String recid) {
        this.SERVER_URL=SERVER_URL;
        this.WAVEFORM_URL=WAVEFORM_URL; 
        this.ANNOTATION_URL=ANNOTATION_URL;
        this.anntype=anntype;
        this.dbid=dbid;
        this.recid=recid;
    }

    public void add_annot() {
    }

    public void del_annot() {
    }
    
    /**
     * Asks the annotation service for the record's end index (CMD=END); each line of the reply
     * that is not "none" overwrites next_time, nsamp and END_INDEX, so the last one wins, and a
     * failed request leaves them unchanged.
     */
    public void set_end() {
       try{
            URL url;
            // The width parameter is the window size in samples, computed the same way as in
            // init().
            if(X_SCALE < 0)  //if X_SCALE is negative, width of view is -X_SCALE times the true grid width 
               url = new URL(ANNOTATION_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=END"
                                          +"&ANNTYPE="+anntype+"&WANTED="+active_annotation);
            else
               url = new URL(ANNOTATION_URL+"&index="+START_INDEX+"&width="+(int)((rightx-grid_x_threshold)/X_SCALE)+"&CMD=END"
                                          +"&ANNTYPE="+anntype+"&WANTED="+active_annotation);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {  //first see if you connected	
               InputStream is = con.getInputStream();
               InputStreamReader rd = new InputStreamReader(is);
               BufferedReader br = new BufferedReader(rd);
		 	String message;
		 	while( (message = br.readLine()) != null) {
		 		if(!message.equals("none")){
		 			next_time=(Long.parseLong(message.trim()));
		 			nsamp = next_time;
		 			END_INDEX = nsamp;
		 		}
		 	}
		 	br.close();
            }
            con.disconnect();
       }
       catch(MalformedURLException mue) {
            System.out.println("Malformed URL:"+mue);
       }
       catch(IOException ioe) {
            System.out.println("IOException:"+ioe);
       }
    }

    /**
     * Asks the annotation service for the next annotation of type active_annotation after the
     * current window (CMD=ANN), moves START_INDEX to the index it returns, then refetches the
     * window and clears the hover and click state.
     */
    public void next_annot() {
        try{
            URL url;
            if(X_SCALE < 0)  //if X_SCALE is negative, width of view is -X_SCALE times the true grid width 
               url = new URL(ANNOTATION_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=ANN"
                                          +"&ANNTYPE="+anntype+"&WANTED="+active_annotation);
            else
               url = new URL(ANNOTATION_URL+"&index="+START_INDEX+"&width="+(int)((rightx-grid_x_threshold)/X_SCALE)+"&CMD=ANN"
                                          +"&ANNTYPE="+anntype+"&WANTED="+active_annotation);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int status = con.getResponseCode();

	     // The lists are cleared even when the request fails; init("NO_RESET") below refills them
	     // if its own request succeeds.
	     annotation_indeces.removeAllElements();
	     annotation_values.removeAllElements();

            if(status == HttpURLConnection.HTTP_OK) {  //first see if you connected	
               InputStream is = con.getInputStream();
               InputStreamReader rd = new InputStreamReader(is);
               BufferedReader br = new BufferedReader(rd);
		 	String message;
		 	// A reply of "none" leaves START_INDEX where it was, so the view only refetches in
		 	// place.
		 	while( (message = br.readLine()) != null) {
		 		if(!message.equals("none")){
		 			next_time=(Long.parseLong(message.trim()));
		 			START_INDEX = next_time;
		 		}
		 	}
               br.close();
            }
            con.disconnect();
       }
       catch(MalformedURLException mue) {
            System.out.println("Malformed URL:"+mue);
       }
       catch(IOException ioe) {
            System.out.println("IOException:"+ioe);
       }
	   init("NO_RESET");
	   //Reset points
	   point=null;
	   point2=null;

       CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
       CURRENTLY_CLICKED_ANN_INDEX = -1;
       // During playback the timer drives the repaints, so an extra full repaint is skipped.
       if (MOVIE_IS_PLAYING == false) {
    		 repaint();
	    }
    }
	
    /**
     * Same as next_annot but with CMD=ANN2, which moves START_INDEX to the index the service
     * returns in the other direction.
     */
    public void prev_annot() {
        try{
            URL url;
            if(X_SCALE < 0)  //if X_SCALE is negative, width of view is -X_SCALE times the true grid width 
               url = new URL(ANNOTATION_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=ANN2"
                                          +"&ANNTYPE="+anntype+"&WANTED="+active_annotation);
            else
               url = new URL(ANNOTATION_URL+"&index="+START_INDEX+"&width="+(int)((rightx-grid_x_threshold)/X_SCALE)+"&CMD=ANN2"
                                          +"&ANNTYPE="+anntype+"&WANTED="+active_annotation);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int status = con.getResponseCode();

	     annotation_indeces.removeAllElements();
	     annotation_values.removeAllElements();

            if(status == HttpURLConnection.HTTP_OK) {  //first see if you connected	
               InputStream is = con.getInputStream();
               InputStreamReader rd = new InputStreamReader(is);
               BufferedReader br = new BufferedReader(rd);
		 	String message;
		 	while( (message = br.readLine()) != null) {
		 		if(!message.equals("none")){
		 			next_time=(Long.parseLong(message.trim()));
		 			START_INDEX = next_time;
		 		}
		 	}
               br.close();
            }
            con.disconnect();
       }
       catch(MalformedURLException mue) {
            System.out.println("Malformed URL:"+mue);
       }
       catch(IOException ioe) {
            System.out.println("IOException:"+ioe);
       }
  	   init("NO_RESET");
	   //Reset points
	   point=null;
	   point2=null;

       CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
       CURRENTLY_CLICKED_ANN_INDEX = -1;
       if (MOVIE_IS_PLAYING == false) {
    		 repaint();
	    }
    }	

    public void set_active_annotation(String ann) {
	active_annotation = ann;
    }
	
    public void set_active_signal(String sig) {
        signalname = sig;
    }

   /******
       Inherited from parent class for use by children...
   ******/
   protected int ConvertYUnitstoPix(float UNITS) {	
	 // Converts data units to a pixel count using the inverse of the y units-per-pixel ratio
	 // (den/num).
	 return (int) (((float) unitsperpixel_y_den/(float) unitsperpixel_y_num)*UNITS);	
   }
	
   protected int ConvertXUnitstoPix(float UNITS) {	
	 return (int) (((float) unitsperpixel_x_den/(float) unitsperpixel_x_num)*UNITS);	
   }
	
   protected float ConvertYPixtoUnits(int PIXEL) { 
       // Pixel rows are measured upward from the bottom grid edge (bot-grid_y_threshold), so a
       // larger PIXEL gives fewer units.
       return (((float) unitsperpixel_y_num/unitsperpixel_y_den )*(bot-grid_y_threshold-PIXEL));
   }
	
   protected float ConvertXPixtoUnits(int PIXEL) { 
       // Pixel columns are measured rightward from grid_x_threshold.
       return (((float) unitsperpixel_x_num/unitsperpixel_x_den )*(PIXEL-grid_x_threshold));
   }
	
  
   /*************************************************************************************************************/
protected void ParentUpdate(Object obj1){}
    protected void ParentUpdate(Object obj1, Object obj2){}
    /*****
        This is a Parent class's method; talks to a 'Child' by passing an argument;
   ******/
    protected void ChildUpdate(Object obj, Object obj2){
    }    
    protected void ChildUpdate(Object obj){}

  /******
     * Add radio button   (empty)
  ******/
  public void addRadio(ButtonGroup g , String s, String cmd) { }

  /******
     * Add popup item
  ******/
  public void addPopupMenuItem(String s) {
	// The listener body is empty, so selecting such an item has no effect of its own.
	JMenuItem menuItem = new JMenuItem(s);
	menuItem.addActionListener( new ActionListener()  {
	 	public void actionPerformed(ActionEvent e) {
	 	}
	});
	popup.add(menuItem);	
  }

  /******
     * Add radio to submenu (empty)
  ******/
  public void addRadiotoSubMenu(JMenu submenu, ButtonGroup g , String s, String cmd) { }

  /******
     * Paint graph
  ******/
  protected void paintComponent(Graphics g) {
    // The edges are recomputed on every paint, so the window width used by the fetch methods
    // follows resizes after the next repaint.
    Graphics2D g2 = (Graphics2D) g;
    Insets insets = getInsets();
    top = insets.top;
    bot = getHeight() - insets.bottom;
    leftx = insets.left;
    rightx = getWidth() - insets.right;
    // Runs the full init() once, on the first paint after the y/x scale is known; reset() sets
    // firstDraw again.
    if (firstDraw && (unitsperpixel_x_num != -1)) {
      init();
      firstDraw = false;  
    }
    g2.setColor(Color.white);
    g2.fillRect(0,0,getWidth(),getHeight()); // erase background.
    drawlimits(g2);
    g2.setColor(Color.lightGray);

    // For example, with unitsperpixel_y_num 10: 50, doubled to 100; 500/100 gives 5 rows, and
    // 5*0.15 Y_SCALE rounds to 1.
    int current_gridy = (int) (500 / unitsperpixel_y_num + .5);
    current_gridy = (int) (current_gridy/.5 + .5);

   if(Y_SCALE > 0) {
        gridy = (int) (500 / current_gridy + .5);
        gridy = (int) (gridy*Y_SCALE + .5);
   }

    drawTextLabels(g2);

    if (signal.size() > 0) { 
       drawTimeStamps(g2);
    }
    
    // One-shot blank frame: background, labels, timestamps and grid are drawn, but annotations and
    // traces are skipped, and the flag clears so that the next paint is complete.
    if (DRAW_BLANK_CANVAS == true) {
        DRAW_BLANK_CANVAS = false;
        return; 
    }

    // Draws an 11-pixel light-grey band starting 5 pixels left of the clicked annotation's x
    // position, beneath the annotations and traces painted afterwards.
    if ((point != null) && (MOVIE_IS_PLAYING == false) && (CURRENTLY_CLICKED_ANN_INDEX != -1)) {
	   if(X_SCALE >= 1)  
	        g2.fillRect((int) (grid_x_threshold - 5 + ((CURRENTLY_CLICKED_ANN_INDEX - START_INDEX)/X_SCALE)),0,11,( bot-grid_y_threshold) );
       else
	        g2.fillRect((int) (grid_x_threshold - 5 + ((CURRENTLY_CLICKED_ANN_INDEX - START_INDEX)*-X_SCALE)),0,11,( bot-grid_y_threshold) );	
    }
	
    drawAnnotations(g2);
    drawSignal(g2);

  }  /* End of paintComponent()  */


protected void slider_speed(int value) {
        MOVIE_SPEED_SCALE = value;
}

protected void slider_movie(int value) {
       // Maps a 0..100 slider to a sample index within the record; for example, 25 with END_INDEX
       // 100000 gives 25000.
       int position = (int) ((value/100.0f)*END_INDEX +.5);
       // When ANNOT_ADVANCE is set, the stored TEMP_START_INDEX is used once instead of the slider
       // position, and both fields are then cleared.
       if(ANNOT_ADVANCE == 0) {
	    START_INDEX = position;
       }  
       else  {
	    START_INDEX = TEMP_START_INDEX;
	    ANNOT_ADVANCE = 0;
	    TEMP_START_INDEX = 0;
       }
	init("NO_RESET");
	//Reset points
	point=null;
	point2=null;
       CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
       CURRENTLY_CLICKED_ANN_INDEX = -1;
       if (MOVIE_IS_PLAYING == false) {
    		repaint();
	}
}

protected void slider_zoomx(int value){

    // Only multiples of 10 are mapped; any other value leaves X_SCALE and the view unchanged. 0 is
    // the widest view (10 samples per pixel) and 100 the closest (7 pixels per sample).
    if(value == 0)  {
        X_SCALE=-10;
        zoom_in_x_click();
    }
    else if(value == 10)  {
        X_SCALE=-8;
        zoom_in_x_click();
    } 
    else if(value == 20)  {
        X_SCALE=-7;
        zoom_in_x_click();
    }
    else if(value == 30)  {
        X_SCALE=-6;
        zoom_in_x_click();
    }
    else if(value == 40)  {
        X_SCALE=-5;
        zoom_in_x_click();
    }
    else if(value == 50)  {
        X_SCALE=-4;
        zoom_in_x_click();
    }
    else if(value == 60)  {
        X_SCALE=-2;
        zoom_in_x_click();
    }
    else if(value == 70)  {
        X_SCALE=1;
        zoom_in_x_click();
    }
    else if(value == 80)  {
        X_SCALE=3;
        zoom_in_x_click();
    }
    else if(value == 90)  {
        X_SCALE=5;
        zoom_in_x_click();
    }
    else if(value == 100)  {
        X_SCALE=7;
        zoom_in_x_click();
    }

}
	
protected void slider_zoomy(int value){
    // Only multiples of 20 are mapped; other values leave Y_SCALE unchanged.
    if(value == 0)  {
       Y_SCALE = 0.05f;
       zoom_in_y_click();
    }
    else if(value == 20)  {
       Y_SCALE = 0.15f;
       zoom_in_y_click();
    }	
    else if(value == 40)  {
       Y_SCALE = 0.25f;
       zoom_in_y_click();
    }	
    else if(value == 60)  {
       Y_SCALE = 0.35f;
       zoom_in_y_click();
    }	
    else if(value == 80)  {
      Y_SCALE = 0.45f;
       zoom_in_y_click();
    }	
    else if(value == 100){
       Y_SCALE = 0.60f;
       zoom_in_y_click();
    }	
}

/**
 * Changing X_SCALE changes how many samples fit in the window, so the data is refetched, not just
 * redrawn.
 */
protected void zoom_in_x_click(){
	init("NO_RESET");
	//Reset points
	point=null;
	point2=null;
    CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    CURRENTLY_CLICKED_ANN_INDEX = -1;
    repaint();
}
	
protected void zoom_out_x_click()  {
	init("NO_RESET");
	//Reset points
	point=null;
	point2=null;
    CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    CURRENTLY_CLICKED_ANN_INDEX = -1;
    repaint();
}


/**
 * Y_SCALE only affects drawing, so a repaint is enough.
 */
protected void zoom_in_y_click(){
	repaint();
}
	
protected void zoom_out_y_click()  {
	repaint();
}

/**
 * Marks the signal named by signalname as shown. Inserting at i and then removing i+1 replaces the
 * element in place while sigvals keeps its size.
 */
protected void addsignal_button_click(){
       String add = "1";
       for(int i=0;i<sigs.getSize();i++){
         String name=(String)sigs.getElementAt(i);
         if(signalname.equals(name)){
              sigvals.add(i,add);
              sigvals.remove(i+1);
         }  
       }  
       repaint();
}

/**
 * Marks every signal as shown and rebuilds the submenu with all boxes checked, plus an unchecked
 * "Show All" entry that can be ticked again later.
 */
protected void show_all_sigs() {
        String add = "1";
        for(int i=0;i<sigs.getSize();i++) {
		sigvals.add(i,add);
		sigvals.remove(i+1);
        }
        submenu.removeAll();
        for(int i=0;i<sigs.getSize();i++) {
		String submenulabel= (String)sigs.getElementAt(i);
		JCheckBoxMenuItem cb = new JCheckBoxMenuItem(submenulabel);
		cb.addItemListener(new CheckBoxListener());
             	cb.setState(true);
		submenu.add(cb);
	}
	JCheckBoxMenuItem cb = new JCheckBoxMenuItem("Show All");
	cb.addItemListener(new CheckBoxListener());
     	cb.setState(false);
	submenu.add(cb);
	popup.revalidate();
	popup.repaint();
}

/**
 * Marks the signal named by signalname as hidden. drawSignal skips it and gives its band to the
 * next visible channel.
 */
protected void removesignal_button_click(){
	String remove = "0";
       for(int i=0;i<sigs.getSize();i++){
         String name=(String)sigs.getElementAt(i);
         if(signalname.equals(name)){
              sigvals.add(i,remove);
              sigvals.remove(i+1);
         }
       }  
       repaint();

}

/**
 * Deselecting a box hides that signal. Selecting "Show All" shows all of them, and selecting any
 * other box shows that one. Unticking "Show All" matches no signal name, so it changes nothing.
 */
class CheckBoxListener implements ItemListener {
   	public void itemStateChanged(ItemEvent e){
        	if(e.getStateChange() == ItemEvent.DESELECTED)  {
                	String action = ((JCheckBoxMenuItem)e.getItemSelectable()).getLabel();
                	set_active_signal(action);
		       removesignal_button_click();
        	}
        	else if(e.getStateChange() == ItemEvent.SELECTED)  {
		  	String action = ((JCheckBoxMenuItem)e.getItemSelectable()).getLabel();
			if(action.equals("Show All")) {
				show_all_sigs();				
			}
			else {
				set_active_signal(action);
             			addsignal_button_click();
			}
     		}
   	}
}



/**
 * Turning from forward to backward empties the rendered-annotation cache, so annotations passed
 * again are sent to the children once more.
 */
protected void prev_button_click() {
    if (DIRECTION.equals("F")) {  
           renderedannotations.removeAllElements();     
    }
    DIRECTION = "B";

    // Already at the start of the record: nothing is refetched or repainted.
    if (START_INDEX == 0)
        return;
    else {
        // Steps back one full window; for example, 800 pixels at X_SCALE -4 moves back 3200
        // samples, and from 1000 that clamps to 0.
        if(X_SCALE >= 1)
            START_INDEX -= (long) ((rightx - grid_x_threshold)/X_SCALE);
        else
            START_INDEX -= (long) ((rightx - grid_x_threshold)*-X_SCALE);
        if (START_INDEX < 0) 
            START_INDEX = 0;         
        init("NO_RESET");
        //Reset points
	 point=null;
        point2=null;
        CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
        CURRENTLY_CLICKED_ANN_INDEX = -1;
	
        repaint();
    }

}

/**
 * Like prev_button_click but moves half a window; for example, 800 pixels at X_SCALE 3 moves back
 * 133 samples.
 */
protected void prev_button_half_click() {
    if (DIRECTION.equals("F")) {  
           renderedannotations.removeAllElements();     
    }

    DIRECTION = "B";

    if (START_INDEX == 0)
        return;
    else {
        if(X_SCALE >= 1)
            START_INDEX -= (long) ((rightx - grid_x_threshold)/(2*X_SCALE));
        else
            START_INDEX -= (long) ((rightx - grid_x_threshold)*-X_SCALE/2);
        if (START_INDEX < 0) {
            START_INDEX = 0;         
	 }
        init("NO_RESET");
       //Reset points
	point=null;
        point2=null;
        CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
        CURRENTLY_CLICKED_ANN_INDEX = -1;
        repaint();
    }

}

/**
 * Turning from backward to forward clears the cache for the same reason as prev_button_click.
 */
protected void next_button_click() {

    if (DIRECTION.equals("B")) {
           renderedannotations.removeAllElements();     
    }

    DIRECTION = "F";

    int size;
    if(X_SCALE < 0)
        size = - X_SCALE * (rightx - grid_x_threshold);
    else
        size = (int) ((rightx - grid_x_threshold)/ X_SCALE);
    // Compares the number of fetched values with the window size in samples; a shorter fetch is
    // taken as the end of the record, and the view stays put.
    if (signal.size() < size)
        return;
    else {
        if(X_SCALE >= 1) 
           START_INDEX += (long) ((rightx - grid_x_threshold)/X_SCALE);
        else
            START_INDEX += (long) ((rightx - grid_x_threshold)*-X_SCALE);
        init("NO_RESET");
       //Reset points
	 point=null;
        point2=null;
        CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
        CURRENTLY_CLICKED_ANN_INDEX = -1;

        // During playback the timer repaints strip by strip, so no full repaint is requested here.
        if (MOVIE_IS_PLAYING == false) {
            repaint();
	 }
    }
	
}

/**
 * Like next_button_click but advances half a window, and it repaints even while the movie plays.
 */
protected void next_button_half_click() {

    if (DIRECTION.equals("B")) {
           renderedannotations.removeAllElements();     
    }

    DIRECTION = "F";

    int size;
    if(X_SCALE < 0)
        size = - X_SCALE * (rightx - grid_x_threshold);
    else
        size = (int) ((rightx - grid_x_threshold)/ X_SCALE);
    if (signal.size() < size) {
        return;
    }
    else {
        if(X_SCALE >= 1) 
            START_INDEX += (long) ((rightx - grid_x_threshold)/(2*X_SCALE));
        else
            START_INDEX += (long) ((rightx - grid_x_threshold)*-X_SCALE/2);
        init("NO_RESET");
                 //Reset points
	 point=null;
        point2=null;
        CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
        CURRENTLY_CLICKED_ANN_INDEX = -1;
	
        repaint();
    }
}

/**
 * Restores defaults for a new record; X_SCALE -4 and Y_SCALE 0.15 match slider positions 50 and 20
 * above.
 */
public void reset() {
	    WAVEFORM_URL=null;
		SERVER_URL3=null;
		SERVER_URL4=null;
		TACH_SAMPLING_FREQUENCY = -1;
		NUM_CHANNELS=0;
	  	SAMPLING_FREQUENCY = -1;
	  	TOPPANEL_SECS_PER_PIXEL = -1;
	  	MOVIE_PIXEL_OFFSET = 0;
	  	MOVIE_SPEED_SCALE=5;
	  	CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
	  	CURRENTLY_CLICKED_ANN_INDEX = -1;
	  	MOVIE_IS_PLAYING = false;
	  	DRAW_BLANK_CANVAS = false;
	  	ADDING_NEW_ANNOTATION = false;
	  	DELETING_ANNOTATION = false;
	   	FIRST_BIN = 0;
	   	LAST_BIN = 0;
	   	CURRENT_SCAN_INDEX1 = 0;
	   	CURRENT_SCAN_INDEX2 = 0;
	   	CURRENT_BIN = -1;
	   	SCAN_MODE = "ANNOT";
	   	FIFO_DEPTH = 50;             
	   	DIRECTION = "F";
	   	GRANDPARENT_ACTIVE_10MIN_SEGMENT = 0;                                                       
   
		caliper_begin = -1;  
		caliper_end = -1;    

		HISTOGRAM_SCAN_LINENUM = -1; 
		HISTOGRAM_SCAN_INDEX = 0;
	
        	START_INDEX = 0;
		TEMP_START_INDEX = 0;
        	END_INDEX = 0;
        	nsamp = 0;
		X_SCALE = -4;
                Y_SCALE = 0.15f;
		active_channel_numbers.removeAllElements();
		annotation_indeces.removeAllElements();
		annotation_values.removeAllElements();
                renderedannotations.removeAllElements();
                sigvals.clear();
                sigs.removeAllElements();
                // firstDraw makes the next paint run the full init(). SERVER_URL and ANNOTATION_URL
                // are kept.
                firstDraw=true;

}

public void add_movie_button(JButton b) {
    movie_buttons.addElement(b);
}

public void add_browser_button(JButton b) {
    browser_buttons.addElement(b);
}

/**
 * Pause keeps START_INDEX, while stop also goes back to index 0. Both clear the movie offset and
 * the annotation cache and re-enable the browser buttons.
 */
protected void movie_pause_button_click() {
    timer_interrupt_generator.stop();
    MOVIE_IS_PLAYING = false;
    MOVIE_PIXEL_OFFSET = 0;
    //Reset points
	 point=null;
    point2=null;
    CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    CURRENTLY_CLICKED_ANN_INDEX = -1;
    renderedannotations.removeAllElements();
    Enumeration i = browser_buttons.elements();
    while (i.hasMoreElements()) {
        JButton b = (JButton) i.nextElement();
        b.setEnabled(true);
    } 
    repaint();

}

/**
 * Browser buttons are disabled while playing so that manual paging can't change START_INDEX under
 * the timer. timer_interrupt_generator must already exist, which needs an earlier init() with both
 * URLs set.
 */
protected void movie_play_button_click() {
    //Reset points
	 point=null;
    point2=null;
    CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    CURRENTLY_CLICKED_ANN_INDEX = -1;

    Enumeration i = browser_buttons.elements();
    while (i.hasMoreElements()) {
        JButton b = (JButton) i.nextElement();
        b.setEnabled(false);
    }

    // Only a start from rest clears the canvas; resuming while already playing just restarts the
    // timer.
    if (MOVIE_IS_PLAYING == false) {
        draw_blank_canvas();
        MOVIE_IS_PLAYING = true;	
    }
    timer_interrupt_generator.start();
}


/**
 * Stops the timer and rewinds to index 0, then refetches that window and repaints it in full.
 */
protected void movie_stop_button_click() {
    timer_interrupt_generator.stop();
    MOVIE_IS_PLAYING = false;
    MOVIE_PIXEL_OFFSET = 0;
    //Reset points
	 point=null;
    point2=null;

    CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    CURRENTLY_CLICKED_ANN_INDEX = -1;
    renderedannotations.removeAllElements();
    Enumeration i = browser_buttons.elements();
    while (i.hasMoreElements()) {
        JButton b = (JButton) i.nextElement();
        b.setEnabled(true);
    }
    START_INDEX = 0;
    init("NO_RESET");
    //Reset points
	 point=null;
        point2=null;
    CURRENTLY_HIGHLIGHTED_ANN_INDEX = -1;
    CURRENTLY_CLICKED_ANN_INDEX = -1;
    repaint();
}

protected void movie_rewind_button_click() {	
    movie_stop_button_click();
    while (START_INDEX > 0) {
       prev_button_click();
    }
}

/**
 * Sets the one-shot flag read by paintComponent, so the next paint shows an empty grid before the
 * movie strips fill it.
 */
protected void draw_blank_canvas() {
	DRAW_BLANK_CANVAS = true;
   repaint();
}

protected void add_annotation_to_server(long index, String ann_str) {
}

protected void delete_annotation_from_server(long index) {
}

/**
 * Each tick repaints one MOVIE_SPEED_SCALE-wide strip at the current offset; the draw methods stop
 * at grid_x_threshold+MOVIE_PIXEL_OFFSET, so the traces appear to grow rightward.
 */
public void timer_interrupt() {
    int size;
    if(X_SCALE < 0)
        size = - X_SCALE * (rightx - grid_x_threshold);
    else
        size = (int) ((rightx - grid_x_threshold)/ X_SCALE);
    // A window with fewer values than its size in samples ends the movie through
    // movie_stop_button_click.
    if (signal.size() < size) {
       movie_stop_button_click();
       return;
    }
    else {
       // For example, with an 800-pixel width and speed 5, the offset runs 0, 5, ... 805; at 810
       // the canvas is blanked and paged. Setting the offset to -speed makes it 0 after the
       // increment below.
       if (MOVIE_PIXEL_OFFSET > (rightx - grid_x_threshold + MOVIE_SPEED_SCALE)) {
            draw_blank_canvas();
            MOVIE_PIXEL_OFFSET = -MOVIE_SPEED_SCALE;
            next_button_click();
       }
       repaint(grid_x_threshold+MOVIE_PIXEL_OFFSET,0,MOVIE_SPEED_SCALE,(bot-grid_y_threshold));
       MOVIE_PIXEL_OFFSET += MOVIE_SPEED_SCALE;
    }
}

 /******
     * Initialization function
     ***********/

  protected void init() {
    // Makes the next drawSignal rebuild the visibility submenu from the freshly fetched names.
    popup_on_off=0;
    
    slider_speed(MOVIE_SPEED_SCALE);
    if ((SERVER_URL == null) || (WAVEFORM_URL == null))
        return;

    // Any existing timer is stopped and replaced, so a new timer is created on every full init.
    if(timer_interrupt_generator != null) {        
        timer_interrupt_generator.stop();
        timer_interrupt_generator = null;
    }
    timer_interrupt_generator = new TimerInterruptGenerator(this);
	// Fetches in order: channel count, signal window, annotations, then sampling frequency. An
	// exception stops the rest of the try block, and later fields keep their old values.
	try {
       /* retrieve number of channels */
       URL url;
       url = new URL(SERVER_URL+"&INFOTYPE=NUMCHANNELS");
	    HttpURLConnection con = (HttpURLConnection) url.openConnection();
	    if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {  //first see if you connected
            InputStream is = con.getInputStream();
            InputStreamReader rd = new InputStreamReader(is);
            BufferedReader br = new BufferedReader( rd );
            String message;
            // Each line of the reply overwrites NUM_CHANNELS, so the last line wins.
            while( (message = br.readLine()) != null) {
                   NUM_CHANNELS = Integer.parseInt(message);
            } 
            br.close();            
        }
        con.disconnect();
        // Channels are numbered from 1 here; drawSignal subtracts 1 to find each channel's first
        // entry in signal.
        for (int i=1; i <= NUM_CHANNELS; i++) {
            active_channel_numbers.addElement(new Integer(i));
        }

       /* retrieve signal */
       if(X_SCALE < 0)
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=SIG");
       else
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(int) ((rightx-grid_x_threshold)/X_SCALE)+"&CMD=SIG"); 
	    con = (HttpURLConnection) url.openConnection();
       int status = con.getResponseCode();
       signal.removeAllElements();
	    if(status == HttpURLConnection.HTTP_OK) {  //first see if you connected	
         InputStream is = con.getInputStream();
         InputStreamReader rd = new InputStreamReader(is);
         BufferedReader br = new BufferedReader( rd );
	 	  String message;
          Double f;
          int linecount=0;
          int flag=0;

          signalnames.clear();
	 	  // The reply alternates value and name lines: even lines are appended to signal and odd
	 	  // lines to signalnames, so a name's position in signalnames matches the value it
	 	  // follows.
	 	  while( (message = br.readLine()) != null) {
                if (linecount % 2  != 0){
                   signalnames.addElement(message);
                   flag=0;
                   for(int k=0;k < sigs.getSize();k++){
                          String pollsignal= (String)sigs.getElementAt(k);
                          if(message.equals(pollsignal)) {
                                 flag=1;
                                 break;
                          }
                   }
                   // A name not yet in sigs is added once as visible; known names keep their
                   // current visibility.
                   if(flag==0) {
                          sigs.addElement(message);
                          sigvals.addElement("1");
                   }
                }

                else{
                    f = new Double(message);
	 	          signal.addElement(f);
                }
	 		  linecount++;
	 	  }
	 	  br.close();
       }
	   con.disconnect();

      /* retrieve annotations */
      if(X_SCALE < 0)
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=ANN"
                                  +"&ANNTYPE="+anntype);
      else
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(int) ((rightx-grid_x_threshold)/X_SCALE)+"&CMD=ANN"
                                  +"&ANNTYPE="+anntype);
	    con = (HttpURLConnection) url.openConnection();
       status = con.getResponseCode();

	 annotation_indeces.removeAllElements();
      annotation_values.removeAllElements(); 

	 if(status == HttpURLConnection.HTTP_OK) {  //first see if you connected	
         InputStream is = con.getInputStream();
         InputStreamReader rd = new InputStreamReader(is);
         BufferedReader br = new BufferedReader( rd );
	 	  String message;
          Long l;
          int linecount=0;
	 	  // Non-empty lines alternate index and label; blank lines are skipped without advancing
	 	  // linecount, so the pairing holds across them.
	 	  while( (message = br.readLine()) != null) {
	            if (!message.equals("")) {
			  if (linecount % 2  == 0) {
                   l = new Long(message);
	               annotation_indeces.addElement(l);
                  }
                  else {
	               annotation_values.addElement(message);
                  }
	 		  linecount++;
	            }
             } 
	 	 br.close();
       }
	   con.disconnect();

       /* find sampling frequency */
       url = new URL(SERVER_URL+"&INFOTYPE=SAMPFREQ");
	    con = (HttpURLConnection) url.openConnection();

	    if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {  //first see if you connected
            InputStream is = con.getInputStream();
            InputStreamReader rd = new InputStreamReader(is);
            BufferedReader br = new BufferedReader( rd );
            String message;
            while( (message = br.readLine()) != null) {
                   SAMPLING_FREQUENCY = new Float(message);                        
            }
            br.close();
        }
        con.disconnect();
     }
     catch(MalformedURLException mue) {
            System.out.println("Malformed URL:"+mue);
     }
     catch(IOException ioe) {
            System.out.println("IOException:"+ioe);
     }
     // The timer delay is five sample periods in whole ms: at 250 Hz, (int)(1000/250)=4 gives 20
     // ms. It is set only if SAMPLING_FREQUENCY was fetched above; it stays -1 after a failure.
     if (SAMPLING_FREQUENCY > 0)
         timer_interrupt_generator.setDelay(5*(int) (1000/SAMPLING_FREQUENCY));
     // Fetches END_INDEX last, after the window width has been derived from the current scale.
     set_end();
  }
    
  /**
   * Refetches only the signal and annotation window for the current START_INDEX and X_SCALE;
   * channel count, sampling frequency, END_INDEX and the timer are left as they are. CMD is not
   * read.
   */
  protected void init(String CMD) {

    popup_on_off=0;
    
    // Only WAVEFORM_URL is needed here.
    if (WAVEFORM_URL == null) {
       return;  //no server set
    }

    try {
       URL url;
       if(X_SCALE < 0)  //-ve X_SCALE means wider view
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=SIG");
       else
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(int) ((rightx-grid_x_threshold)/X_SCALE)+"&CMD=SIG"); 
	   HttpURLConnection con = (HttpURLConnection) url.openConnection();
       int status = con.getResponseCode();
       signal.removeAllElements();
	   if(status == HttpURLConnection.HTTP_OK) {  //first see if you connected	
           InputStream is = con.getInputStream();
           InputStreamReader rd = new InputStreamReader(is);
           BufferedReader br = new BufferedReader( rd );
	 	   String message;
           Double f;
           int linecount=0;
           int flag=0;

          signalnames.clear();

	 	   // Parses the reply as in init(): alternating value and name lines, with new names added
	 	   // as visible.
	 	   while( (message = br.readLine()) != null) {
                 if (linecount % 2  != 0){
                    signalnames.addElement(message);
                    flag=0;
                    for(int k=0;k < sigs.getSize();k++){
                          String pollsignal= (String)sigs.getElementAt(k);
                          if(message.equals(pollsignal)) {
                                 flag=1;
                                 break;
                          }
                    } 
                    if(flag==0) {  
                          sigs.addElement(message);  
                          sigvals.addElement("1"); 
                    }
                 }

                 else {
                        f = new Double(message);
	 	          signal.addElement(f);
                 } 
	 		  linecount++;
	 	   }
	 	  br.close();
       }
	   con.disconnect();
       if(X_SCALE < 0)  //-ve X_SCALE means wider view
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(-X_SCALE*(rightx-grid_x_threshold))+"&CMD=ANN"
                                  +"&ANNTYPE="+anntype);
       else
           url = new URL(WAVEFORM_URL+"&index="+START_INDEX+"&width="+(int) ((rightx-grid_x_threshold)/X_SCALE)+"&CMD=ANN"
                                  +"&ANNTYPE="+anntype);
	   con = (HttpURLConnection) url.openConnection();
       status = con.getResponseCode();

	annotation_indeces.removeAllElements();
	annotation_values.removeAllElements(); 

	 if(status == HttpURLConnection.HTTP_OK) {  //first see if you connected	
         InputStream is = con.getInputStream();
         InputStreamReader rd = new InputStreamReader(is);
         BufferedReader br = new BufferedReader( rd );
	 	  String message;
          Long l;
          int linecount=0;
	 	  // Parses the annotation reply as in init(): index and label pairs, skipping blank lines.
	 	  while( (message = br.readLine()) != null) {
	            if (!message.equals("")) {
			  if (linecount % 2  == 0) {
                   l = new Long(message);
	               annotation_indeces.addElement(l);
                  }
                  else {
	               annotation_values.addElement(message);
                  }
	 		  linecount++;
	            }
             } 
	 	   br.close();
       }
	   con.disconnect();

     }
     catch(MalformedURLException mue) {
            System.out.println("Malformed URL:"+mue);
     }
     catch(IOException ioe) {
            System.out.println("IOException:"+ioe);
     }
  }

  protected void drawlimits(Graphics2D g2) {
  }

  protected void drawSignal(Graphics2D g2) {
    if (signal.size() == 0) {
        return;
    }
    int activeindex=0;
    int counter=0;
    int channel_index;
    Double sample;
    int band_y;
    int old_pixel = 0;
    int new_pixel = 0;

    // Counts the hidden signals so that only the visible channels share the height.
    for(int g=0;g<sigs.getSize();g++){
          String val=(String)sigvals.elementAt(g);
          if(val.equals("0")){
              counter=counter+1;
          }
    }
    // Bands are evenly spaced; for example, a height of 600 with 4 channels and 1 hidden gives
    // 600/4 = 150, so the visible traces sit at 150, 300 and 450.
    int along_y = (bot - top)/(active_channel_numbers.size()-counter +1);
    for (int k=0; k <active_channel_numbers.size(); k++) {
        g2.setColor(Color.blue);
        band_y = along_y*(activeindex+1);
        int i = grid_x_threshold;   // x pixel position
	 String nametomap="";
        channel_index = ((Integer) active_channel_numbers.elementAt(k)).intValue() - 1;
        // The channel's first value only seeds new_pixel; drawing starts from the next value in
        // the loops below.
        sample = (Double) signal.elementAt(channel_index);
	  // Values above 1 are multiplied by 0.005; for example, 400 becomes 2.0.
	  if(sample>1) 
	      sample=sample*0.005;
        // Deflection is measured upward from the band baseline: pixels = baseline - (num/den) *
        // value * Y_SCALE.
        new_pixel = (int) (band_y - ((double) unitsperpixel_y_num/ unitsperpixel_y_den) * sample*Y_SCALE); 
        int size=signal.size();
	
	int first=0;
       String pollsignal;
	String val="";

	 // Rebuilt only once after each fetch. Box states follow sigvals, and "Show All" is always
	 // added unchecked at the end.
	 if(popup_on_off==0){
	    submenu.removeAll();
	    for(int g=0;g<sigs.getSize();g++){
		   String submenulabel= (String)sigs.getElementAt(g);
		   JCheckBoxMenuItem cb = new JCheckBoxMenuItem(submenulabel);
		   cb.addItemListener(new CheckBoxListener());
		   if(((String)sigvals.elementAt(g)).equals("0")){
		       	cb.setState(false);
		   }
		   else{
			cb.setState(true);
		   }  
		   submenu.add(cb);	
	    }
	    JCheckBoxMenuItem cb = new JCheckBoxMenuItem("Show All");
	    cb.addItemListener(new CheckBoxListener());
     	    cb.setState(false);
	    submenu.add(cb);
	    popup.revalidate();
	    popup.repaint();
	    popup_on_off=1;
	 }
		
	 if(X_SCALE >= 1) { 
	    // Channels arrive interleaved, one value per channel for each sample time, so this
	    // channel's next value is NUM_CHANNELS entries further on. The entry at channel_index
	    // only seeds old_pixel.
	    int index=channel_index+NUM_CHANNELS;   // sample index, channels are interleaved
           while (index < size) {
              old_pixel=new_pixel;

              sample = (Double) signal.elementAt(index);
	       if(sample>1) 
	          sample=sample*0.005;
              nametomap = (String)signalnames.elementAt(index);
              for(int h=0;h < sigs.getSize();h++){
                   pollsignal= (String)sigs.getElementAt(h);
                   if(nametomap.equals(pollsignal)){
                        val=(String)sigvals.elementAt(h);
			 break;
                   }
              }
              // A hidden channel stops at its first checked value. Decrementing activeindex
              // cancels the increment at the end of the channel loop, so the next visible channel
              // takes this band.
              if(val.equals("0")){
                 activeindex = activeindex-1;
                 break;
              }
              new_pixel = (int) (band_y - ((double) unitsperpixel_y_num/ unitsperpixel_y_den) * sample*Y_SCALE);
              g2.drawLine(i,old_pixel,i+X_SCALE,new_pixel);
	       // The signal name is drawn once per channel, 30 pixels below the start of its first
	       // segment.
	       if(first==0){

                 g2.setColor(Color.BLACK);
                 g2.drawString(nametomap,i,old_pixel+30);
		     g2.setColor(Color.blue);
                 
		  }				 
                 i += X_SCALE;
			
              // While playing, drawing stops at the movie offset, so each tick reveals only the
              // new strip.
              if ((MOVIE_IS_PLAYING == true) && (i > (grid_x_threshold+MOVIE_PIXEL_OFFSET)))
                 break;
              index += NUM_CHANNELS;
              first=1;
           }
	 }
	 else { 
	    // With -X_SCALE samples per pixel, only every (-X_SCALE)-th sample time of this channel is
	    // drawn, one pixel apart; for example, at -4 with 3 channels the index steps by 12.
	    int index=channel_index+(NUM_CHANNELS * -X_SCALE);   // sample index, channels are interleaved
	    while (index < size) {
               old_pixel=new_pixel;
               sample = (Double) signal.elementAt(index);
	        if(sample>1) 
	           sample=sample*0.005;
               nametomap = (String)signalnames.elementAt(index); 
               for(int h=0;h < sigs.getSize();h++) {
                   pollsignal= (String)sigs.getElementAt(h);
                   if(nametomap.equals(pollsignal)){
                        val=(String)sigvals.elementAt(h);
			 break;
                   }
                }
                if(val.equals("0")) {
                	activeindex = activeindex-1;
                   break;
                }
                new_pixel = (int) (band_y - ((double) unitsperpixel_y_num/ unitsperpixel_y_den) * sample*Y_SCALE);
                g2.drawLine(i,old_pixel,i+1,new_pixel);
		    if(first==0){
                   g2.setColor(Color.BLACK);
                   g2.drawString(nametomap,i,old_pixel+30);
		       g2.setColor(Color.blue);
		    }
 	           i += 1;
               if ((MOVIE_IS_PLAYING == true) && (i > (grid_x_threshold+MOVIE_PIXEL_OFFSET))) 
                   break;
               index += NUM_CHANNELS * -X_SCALE;
		    first=1;
    	    }
	 }
	 activeindex=activeindex+1;
    }
  }
  
  /**
   * Draws a vertical line and label at each fetched annotation and passes each index not yet seen
   * to every child canvas through ChildUpdate(index, label).
   */
  public void drawAnnotations(Graphics2D g2) {
    String s;
    int j = 0;
    int count = 0;
    Long l;
    int flag;

    Enumeration i = annotation_indeces.elements();  //List of indices of active annotations
    while (i.hasMoreElements()) { 
        l = (Long) i.nextElement();
        // For example, an annotation 400 samples after START_INDEX at X_SCALE -4 lands 100 pixels
        // right of grid_x_threshold; at X_SCALE 3 it lands 1200 pixels right.
        if(X_SCALE < 0)  //-ve X_SCALE means wider view
            j = (int) ((l - START_INDEX)/-X_SCALE + grid_x_threshold);
        else
            j = (int) ((l - START_INDEX)*X_SCALE + grid_x_threshold);

        // While playing, stops at the first annotation past the movie offset, leaving the rest of
        // the list for later ticks.
        if ((MOVIE_IS_PLAYING == true) && (j > (grid_x_threshold+MOVIE_PIXEL_OFFSET))) {
            break;
        }
        s = (String) annotation_values.elementAt(count);  //Values of active annotations
        // Labels "N", ")" and "(" are drawn in gray and all others in red.
        if (s.equals("N") || s.equals(")") ||  s.equals("(")) {
            g2.setColor(Color.gray);
        }
        else {
            g2.setColor(Color.red);
        }
        flag = renderedannotations.indexOf(l); 
        // New indexes go through the FIFO: the oldest entries are dropped until at most FIFO_DEPTH
        // remain, then the index is appended and the children are notified.
        if (flag == -1) {   //Annotation NOT rendered already, hence prune the repository
           while (renderedannotations.size() > FIFO_DEPTH) {		                  	
     	        renderedannotations.removeElementAt(0);
     	        renderedannotations.trimToSize();
           }
     	     renderedannotations.addElement(l);
		  
	        Enumeration x = children.elements();
	        while (x.hasMoreElements()) { 
	            CustomCanvas cc = (CustomCanvas) x.nextElement();   
	            cc.ChildUpdate(l, s);    
	        }
        }
        // "=" annotations are still cached and passed to the children, but they are not drawn.
        if (!s.equals("=")) {
            g2.drawLine(j, bot-grid_y_threshold, j,0);

            g2.setColor(Color.black);
            g2.drawString(s,j,bot-grid_y_threshold);

        }
        count++;
    }
  }
	
  public void drawTimeStamps(Graphics2D g2){
    float sec;
    float endtime;
    float timespan;
    g2.setColor(Color.black);
    // Start time in seconds split into days:hours:minutes:seconds; for example, index 900000 at
    // 250 Hz is 3600 s, shown as 0:1:0:0.
    sec = START_INDEX / SAMPLING_FREQUENCY;
    int dy = (int) (sec/(60*60*24));
    int hrs = (int) ((sec- dy*(60*60*24))/(60*60));
    int min = (int) ((sec- dy*(60*60*24) - hrs*(60*60))/60);
    float secs = sec- dy*(60*60*24) - hrs*(60*60) - min*60;
    g2.drawString(dy+":"+hrs+":"+min+":"+(int)(secs+.5), grid_x_threshold+5, bot-4);
    g2.drawString("Grid Intervals: 0.2 sec, 0.5mV",grid_x_threshold + 695, bot-4);
    g2.drawString("Record:" + dbid + "/" + recid, grid_x_threshold + 170, bot-4);
    String tmstmp;
    // Adds the window length in seconds; for example, 800 pixels at X_SCALE -4 and 250 Hz give
    // 3200/250 = 12.8 s.
    if(X_SCALE<0) 
	endtime = sec + -X_SCALE*(rightx - grid_x_threshold)/SAMPLING_FREQUENCY;
    else
	endtime = sec + (rightx - grid_x_threshold)/((float)X_SCALE*SAMPLING_FREQUENCY);

   FontMetrics fm = g2.getFontMetrics();


   //endtime
     dy = (int) (endtime/(60*60*24));
     hrs = (int) ((endtime- dy*(60*60*24))/(60*60));
     min = (int) ((endtime- dy*(60*60*24) - hrs*(60*60))/60);
     secs = endtime- dy*(60*60*24) - hrs*(60*60) - min*60;
     tmstmp=""+dy+":"+hrs+":"+min+":"+(int)(secs+.5);
     g2.drawString(tmstmp, rightx - fm.stringWidth(tmstmp) - 5, bot-4);

    //timespan
    timespan= endtime-sec;
    // The seconds field of the timespan label is the whole span rounded (z), not the remainder in
    // secs; 12.8 s shows as 0:0:13.
    int z= (int) (timespan+.5);
     hrs = (int) (timespan/(60*60));
     min = (int) ((timespan - hrs*(60*60))/60);
     secs = timespan - hrs*(60*60) - min*60;
     tmstmp="timespan: "+hrs+":"+min+":"+z ;
     g2.drawString(tmstmp, (rightx - fm.stringWidth(tmstmp) - 5)/2, bot-4);
        // Vertical grid spacing aims at one line per 0.2 s over 950 pixels; for example, 12.8 s
        // gives 64 intervals and 950/64 = 14 pixels, using integer division.
        gridx=(int)(950/(int)(timespan/0.2)+.5);

     g2.setColor(Color.PINK);
     drawGrid(g2, gridx, gridy);

  }
  
  public void mousePressed(MouseEvent e) {
  }
  
  /**
   * Ignored while playing. Otherwise the hover position is kept in point2 and the canvas is
   * repainted.
   */
  public void mouseMoved(MouseEvent e) {    	
    if (MOVIE_IS_PLAYING ==true) 
	 return;
    int x = e.getX();
    int y = e.getY();
    if(point2 == null)
      point2 = new Point(x, y);
    else { 
      point2.x = x;
      point2.y = y;
    }	
    repaint();
  } 

  /**
   * Leaving the canvas clears both points so that no hover state is painted.
   */
  public void mouseExited(MouseEvent e) {
      point=null;
      point2=null;
      repaint();
  }	

  public void mouseClicked(MouseEvent e) {

    if (MOVIE_IS_PLAYING ==true) 
	 return;
    int x = e.getX();
    int y = e.getY();

    // getModifiers must equal a single button mask exactly. A left click falls through to the
    // repaint, a middle click does nothing, a right click opens the popup at the cursor, and a
    // click with extra modifier keys matches no case and only repaints.
    switch (e.getModifiers()) { 
       case InputEvent.BUTTON1_MASK :
   	    break; 	

       case InputEvent.BUTTON2_MASK :
   	    return;		
		
       case InputEvent.BUTTON3_MASK :
	    if (popup != null)	{			
            popup.show(e.getComponent(), x, y);
            e.consume();
	    }
	    return;	
       }
	repaint();
   }	

}  /* End of Class MultiChannel_Movie_Canvas */
