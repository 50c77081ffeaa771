import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputListener;

/**
* This class is the abstract base canvas for plot displays.  It does the following:
*   - provides axis labeling, grid drawing and text label handling for subclasses
*   - supports mouse input for popup menu and point selection actions
*
**/ 

public abstract class CustomCanvas extends JComponent implements MouseInputListener {


    protected String SERVER_URL;
    protected JPopupMenu popup = null;
    protected Point point = null, point2 = null, point3 = null, point4 = null;
    protected JLabel glob_label;
    protected Vector txtlabels =  new Vector();
    protected Vector partners = new Vector();
    protected Vector children = new Vector();
    protected Vector parents = new Vector();
    protected JLabel dynamicLabel = null;

    // General parameters
	protected boolean firstDraw = true;

	// Plot parameters

    protected int grid_x_threshold = 0;
    protected int grid_y_threshold = 0;
	protected int leftx, rightx, width, top, bot;
    protected int gridx = 0, gridy = 0;

    protected float upperx = -1; // -1 means unset
    protected float lowerx = -1;
    protected float uppery = -1;
    protected float lowery = -1;
    protected boolean setupperx = false;
    protected boolean setuppery = false;
    protected boolean setlowerx = false;
    protected boolean setlowery = false;

    protected boolean autoScaleY = false; // default to false
    protected int fudge_y = 0;
    protected int unitsperpixel_y_num = -1, unitsperpixel_y_den = -1;
    protected String ytype = "";
    protected String ylabel = "";


    protected int fudge_x = 0;
    protected int unitsperpixel_x_num = -1, unitsperpixel_x_den = -1;
    protected String xtype = "";
    protected String xlabel = "";

	// Child, Parent parameters
	protected int INDEX_PARENT = -1;

	protected String PARENT_DISPLAY_MODE = "NORMAL";
	protected int PARENT_ZOOM_FACTOR;

	// General display parameters
    protected Vector signal = new Vector();

    /**
    * adds a popup menu
    *
    **/
    public void addPopupMenu() {
        // Replaces any earlier popup. This must run before the add methods, which use popup
        // directly.
        popup = new JPopupMenu();
    }

    /**
    * adds a submenu to a popup menu
    *
    **/
    public void addSubMenutoPopup(JMenu submenu) {
        popup.add(submenu);
    }

    /**
    * gets popup menu
    *
    **/
    public JPopupMenu getPopupMenu() {
        return popup;
    }

    /**
    * sets the dynamic label of the plot
    *
    **/
    public void addDynamicLabel(JLabel label) {
        dynamicLabel = label;
    }
    
    /**
	 * add a button group
	 */
	public ButtonGroup addGroup() { 
	    // Each call returns a new group; radios passed the same group are mutually exclusive.
	    return( new ButtonGroup() ); 
	}

    public abstract void addRadio(ButtonGroup group, String actioncommand, String value ); 
	
	public abstract void addRadiotoSubMenu(JMenu menu, ButtonGroup group, String actioncommand, String value); 	
	
	public abstract void addPopupMenuItem(String label);
	
	public abstract void load(String param);
	
	public void addPopupSeparator() { 
	
		popup.addSeparator();

	}

    public void addSubMenu(JMenu submenu) {

		popup.add(submenu);

	}

    /**
    * set left edge limit for vertical axis.  This threshold is below what the y-axis plots
    *
    **/
    public void setxedge(int threshold) {
        grid_x_threshold = threshold;
    }

    /**
    * set upper edge limit for horizontal axis.  This threshold is below what the x-axis plots
    *
    **/
    public void setyedge(int threshold) {
        grid_y_threshold = threshold;
    }
  
    /**
    * set the labeling parameters for the x and y axis, as well as overall fudging of pixel arithmetics
    *
    **/
    public void  setLabelParams(int y_lab_edge, int unitsPerPixelYNum, int unitsPerPixelYDen, String y_axis_type, int x_lab_edge, int unitsPerPixelXNum, int unitsPerPixelXDen, String x_axis_type, String y_axis_label, String x_axis_label ) { 

        // x, y lable locations
        fudge_y = y_lab_edge;
        fudge_x = x_lab_edge;

        // labeling parameters
        unitsperpixel_x_num = unitsPerPixelXNum;
        unitsperpixel_y_num = unitsPerPixelYNum;
        unitsperpixel_x_den = unitsPerPixelXDen;
        unitsperpixel_y_den = unitsPerPixelYDen;
        ytype = y_axis_type;
        xtype = x_axis_type;
        xlabel = x_axis_label;
        ylabel = y_axis_label;
    }

    /**
    * set the labeling parameters for the x and y axis, as well as overall fudging of pixel arithmetics.  This variant is for autoScaleY.
    *
    **/
    public void  setLabelParams(int y_lab_edge, String autoScaleOption, String y_axis_type, int x_lab_edge, int unitsPerPixelXNum, int unitsPerPixelXDen, String x_axis_type, String y_axis_label, String x_axis_label ) { 

        // x, y lable locations
        fudge_y = y_lab_edge;

        fudge_x = x_lab_edge;

        // labeling parameters
        unitsperpixel_x_num = unitsPerPixelXNum;

        unitsperpixel_x_den = unitsPerPixelXDen;

        ytype = y_axis_type;

        xtype = x_axis_type;

        xlabel = x_axis_label;

        ylabel = y_axis_label;

        // Only sets the flag; y units per pixel are left for set_y_scale to derive from the
        // signal.
        if (autoScaleOption == "AUTOYSCALE") 
            autoScaleY = true; 
        else 
            System.out.println("ERROR: Unexpected String value AutoScaleOption in function setLabelParams");
    }

	// Child, Parent parameters
	
	/**
	*
	* addPartner(peerPartner) = add peerPartner to the list of peer partners
	*
	**/
	public void addPartner(CustomCanvas peerPartner) {
	
		partners.addElement(peerPartner);

	} 

	/** 
	*
	* addChild(child) = add child to list of children of this panel and
	* pass it this panel's x edge as its parent index
	*
	**/
	public void addChild(CustomCanvas child) {

		children.addElement(child);
		
		// The child receives this canvas's x edge as it is now. A later setxedge here does not
		// reach children already added.
		child.Set_INDEX_PARENT(grid_x_threshold);

	}

	/** 
	*
	* addParent(parent) = add parent to list of parents of this panel
	*
	**/
	public void addParent(CustomCanvas parent) {

		parents.addElement(parent);

	}

	/** 
	* 
	* Set_INDEX_PARENT(new_INDEX_PARENT) = set the parent index
	*
	**/	
	protected final void Set_INDEX_PARENT(int new_INDEX_PARENT) {

		INDEX_PARENT = new_INDEX_PARENT;
	
	}
	
	/**
	* ParentUpdate(<abstract>)
	*
	* This passes update which can be used to update the display.
	*
	**/
	protected abstract void ParentUpdate(Object parent_obj);

	/**
	* ParentUpdate(<abstract>)
	*
	* This passes update which can be used to update the display.
	*
	**/
	protected abstract void ParentUpdate(Object parent_obj_x, Object parent_obj_y);

	/** 
	* ChildUpdate(child);
	*
	* passes an update to a child display.
	*
	**/
	protected abstract void ChildUpdate(Object child_obj);

	/** 
	*
	* ChildUpdate(child_x, child_y);
	*
	* passes separate x and y updates to a child display.
	*
	**/
	protected abstract void ChildUpdate(Object child_x, Object child_y);
	
	/** 
	* ConvertYUnitstoPix(p)
	*
	* general conversion routine for y values.
	*
	**/
	protected abstract int ConvertYUnitstoPix(float x);

	/** 
	* ConvertXUnitstoPix(p)
	*
	* general conversion routine for x values.
	*
	**/
	protected abstract int ConvertXUnitstoPix(float x);

	/**
	* ConvertYPixtoUnits(p)
	*
	* general conversion routine for y axis.
	*
	**/
	protected abstract float ConvertYPixtoUnits(int y);

	/**
	* ConvertXPixtoUnits(p)
	*
	* general conversion routine for x axis.
	*
	**/
	protected abstract float ConvertXPixtoUnits(int x);
    
    /**
    * given low and high x and y values, draw the limits both horizontally, and vertically
    *
    **/
    protected abstract void drawlimits(Graphics2D g2d);
    
    /**
    * initialize the specific label quantities of interest.
    *
    **/
    protected abstract void init();
    
    /**
    * draw the signal vector onto the display.
    *
    **/
    protected abstract void drawSignal(Graphics2D g2d);

	public void setParentDisplayMode(String PARENT_MODE, int zoom_factor) {

		PARENT_DISPLAY_MODE = PARENT_MODE;
		PARENT_ZOOM_FACTOR = zoom_factor;

	}

    /**
    * set text labels for the plot, including:
    *   - numeric labels along the x-axis
    *   - numeric labels along the y-axis
    *   - the y-axis and x-axis titles
    *
    **/
    protected void setTextLabels(Graphics2D g2d, int x_start) {

		// Labels are drawn at xPos - x_start, but their values come from xPos, so x_start shifts
		// the numbering rather than the placement. For example, with x_start 100 the first label
		// reads the value for 100 pixels.
		int xPos = grid_x_threshold + x_start;

		int gridX;

		if (gridx <= 75 ) {

			// Rounds 75 pixels down to a whole number of grid steps; for example gridx 20 gives
			// 75/20 = 3, so labels fall every 60 pixels. This needs gridx above zero.
			gridX = 75/gridx;
			gridX *= gridx;

		} else {

			// Grid steps wider than 75 pixels get a label on every grid line.
			gridX = gridx;
		
		}

		FontMetrics metrics = g2d.getFontMetrics();
		int fm2 = metrics.stringWidth(xlabel);
		int fmheight = metrics.getHeight(); // font height
        int fudge = 3; // vertical offset

		// Stops early enough to leave the x-axis title's width plus 25 pixels free at the right
		// edge.
		while ( (xPos-x_start) < (rightx-fm2-25) )  {

            // Value = pixel offset times num/den. For example, offset 60 with 5/2 reads 150.0;
            // other xtype values draw no labels but still advance xPos.
            if (xtype == "FLOAT")
                addText( Float.toString(((float) xPos - grid_x_threshold)*unitsperpixel_x_num/unitsperpixel_x_den), xPos-x_start, bot-(grid_y_threshold-fmheight)-fudge, Color.black, "CENTER", "NO_ROTATE");
            if (xtype == "INT")
                addText( Integer.toString((int) (((float) xPos - grid_x_threshold)*unitsperpixel_x_num/unitsperpixel_x_den)), xPos-x_start, bot-(grid_y_threshold-fmheight)-fudge, Color.black, "CENTER", "NO_ROTATE");
            
			xPos += gridX;

		}
    
		// Y AXIS LABELS

		// form all numeric labels for Y axis
		int yPos = bot - grid_y_threshold + fudge_y;
		
		// A numeric y label appears only on every fourth grid row.
		int gridY = gridy*4; 
	
        int ctr = 0;


         while (yPos > top) {

            // ctr is the pixel height above the baseline, so the value is ctr*num/den. For
            // example, ctr 40 with 100/200 reads 20.
            float fnumerate = (float) unitsperpixel_y_num*ctr/unitsperpixel_y_den;

			String numerate;

               
                // Shows whole millions plus one truncated tenth; 2,750,000 reads "2.7M".
                if (fnumerate > 1000000) { 
                    
                    int index = (int) fnumerate/1000000;
                    
                    numerate = index + "." + (int) ((fnumerate - index*1000000)/100000) + "M";

                } else if (fnumerate > 1000) {
                    
                    // 1500 reads "1.5k"; exactly 1000 is not above the bound and reads "1000".
                    int index = (int) fnumerate/1000;
                    
                    numerate = index + "." + (int) ((fnumerate - index*1000)/100) + "k";

                } else if ( fnumerate == 0 ) {
                    numerate = ((int) fnumerate)+"";

                } else {

                    // Values are truncated, so anything below 1 reads "0".
                    numerate = ((int) fnumerate)+"";  
                }

            
            // display new value
		    addText(numerate, grid_x_threshold - fudge_x, yPos, Color.black, "CENTER", "NO_ROTATE");

			// yPos and ctr move by the same amount, which keeps each label's value tied to its
			// height above the baseline.
			yPos -= gridY;
            ctr += gridY;
		}
       
        // print Y AXIS label on display
        addText(ylabel, leftx + fmheight, (bot-top)/2, Color.blue, "CENTER", "ROTATE");


        // print X AXIS label on display
        addText(xlabel, rightx - 10, bot - (grid_y_threshold - 12), Color.blue, "LEFT", "NO_ROTATE");



    }

    // calculates the best index to set the y bounds on an autoYScale graph.
    protected void set_y_scale() {

        Enumeration e = signal.elements();
        // Starting at 0 means an empty or all-negative signal yields max 0. Elements must be
        // Integer.
        Integer max = new Integer(0);

        while (e.hasMoreElements()) {
            Integer element = (Integer) e.nextElement();
            if (element.intValue() > max.intValue()) max = element;
        }

        // look for best fit y. test is a float so that stepping back from 1 gives 0.1, not 0.
        float test = 1;
        while ( max.intValue()/test > 1 ) test *= 10;
        // Steps back to the largest power of ten not above max, then refines by factors of 5 and
        // 2. For example, max 730 goes 100, then 500, then 1000. With max 0 the result is 0.
        test /= 10;
        while ( max.intValue()/test > 1 ) test *= 5;
        test /= 5;
        while ( max.intValue()/test > 1 ) test *= 2;

        // set units i.e. integer digits per pixel
        unitsperpixel_y_num = (int) test;
        // Spreads num over the full axis height, so the top of the axis reads test. For example,
        // 1000 over 200 pixels is 5 units per pixel.
        unitsperpixel_y_den = (bot - grid_y_threshold - top);
        
        return;
   }


    /**
    * draw text labels
    * postcondition:  a list of text labels is drawn onto the graphics device
    *
    **/

    protected void drawTextLabels(Graphics2D g2d) {

        Enumeration e = txtlabels.elements();
        Color oldColor = g2d.getColor();
        g2d.setColor(Color.blue);

            while (e.hasMoreElements()) {
                TxtLabel label = (TxtLabel) e.nextElement();

                // Each label's own colour replaces the blue set before the loop.
                g2d.setColor(label.labelcolor);

                FontMetrics metrics = g2d.getFontMetrics();
                int fmlength = metrics.stringWidth(label.txt);

                if (label.rotation == "NO_ROTATE") { 

                    // align type
                    int xval = label.xval;
                    // RIGHT shifts by the full text width, CENTER by half of it, and LEFT back by
                    // the full width.
                    if (label.alignmentType == "RIGHT") {
                        xval += fmlength;
                        g2d.drawString(label.txt, xval, label.yval);
                    }
                    if (label.alignmentType == "CENTER") {
                        xval -= fmlength/2;
                        g2d.drawString(label.txt, xval, label.yval);
                    }
                    if (label.alignmentType == "LEFT") {
                        xval -= fmlength;
                        g2d.drawString(label.txt, xval, label.yval);
                    }

                    // draw in proper place
                    g2d.drawString(label.txt, xval, label.yval);
    
                }

                if (label.rotation == "ROTATE") { 
                    // rotate text by about 90 degrees counterclockwise

                    int xval = -label.yval;

                    // align type
                    if (label.alignmentType == "RIGHT") xval += fmlength;
                    if (label.alignmentType == "CENTER") xval -= fmlength/2;
                    if (label.alignmentType == "LEFT") xval -= fmlength;
                
                    // draw rotated text
                  
                    double N = 1.570795;

                    g2d.rotate(-N);
                    // Under the rotation, the point (-yval, xval) maps back to device (xval,
                    // yval), so the label's stored position stays the anchor.
                    g2d.drawString( label.txt, xval, label.xval);
                    // Undoes the rotation so later labels and painting use the normal orientation.
                    g2d.rotate(N);
                }
     
            }

        // Restores the caller's colour so the loop's per-label colours do not leak into later
        // painting.
        g2d.setColor(oldColor);

        return;
    }

    // draw x and y grid lines
    protected void drawGrid(Graphics2D g2d, int x_interval, int y_interval) {

      // Draw x grid lines 

        for (int i= grid_x_threshold; i <= rightx; i+=x_interval)

            g2d.drawLine(i, top, i, bot-grid_y_threshold);

        // Draw y grid lines
        
        for (int j= bot-grid_y_threshold; j >= top; j-=y_interval)

           g2d.drawLine(grid_x_threshold,j, rightx, j );

    }

	protected void removeText(TxtLabel label) {

		txtlabels.removeElement(label);

	}
	
	/**
	* clearTextLabels()
	* 
	* remove all text labels on the graphics device.
	*
	**/
	protected void clearTextLabels() {

		txtlabels.removeAllElements();

	}

	protected void addTextLabel(TxtLabel label) {

        txtlabels.addElement(label);

    }

    /**
    * addText()
    *
	* add a text label to the graphics device.
    *
    * preconditions: x and y are location values as they are on the graphics device
    *
    **/
    protected void addText(String label_text, int x, int y, Color labelcolor, String alignmentType, String rotation) {

        TxtLabel txt = new TxtLabel(label_text, x, y, labelcolor, alignmentType, rotation);
        txtlabels.addElement(txt);

    }

    /**
    * event handlers for JComponent mouse events.
    *
    **/

    public void mouseExited(MouseEvent e)   {
       // Leaving the canvas drops all bound flags and selection points except point. A drag that
       // comes back in is ignored until the next press.
       setupperx = false;setlowerx = false;setuppery = false;setlowery = false;
       point2 = null;point3 = null;point4 = null;
       repaint();
       e.consume();
    }
    public void mouseReleased(MouseEvent e)   {e.consume(); }

    public void mouseEntered(MouseEvent e)   { e.consume(); }

    public void mousePressed(MouseEvent e) {

        // Reuses the same Point once it exists instead of allocating one on every press.
        if (point3 == null) 
            point3 = new Point(e.getX(), e.getY());
        else {
            point3.x = e.getX(); point3.y = e.getY();
            repaint();
        }

        e.consume();
    }

    public void mouseDragged(MouseEvent e) {
        // Dragging is tracked only after a press has set point3.
        if (point3 !=null) {

		    if (point4 == null)
                point4 = new Point(e.getX(), e.getY());
            else {
                point4.x = e.getX(); point4.y = e.getY();
            }

            repaint();
        }

        e.consume();
    }

}
