/*
 * Builds a three-tab Swing applet. The first tab picks a database, record and annotator from lists
 * served by a remote server, the second shows the record on a movie-style canvas, and the third
 * shows help pages fetched from the same server. The constructor fetches the database list, and
 * listeners chain the later steps: choosing a database fetches its records and annotators,
 * choosing those sets the static RECORD_ID and ANNOTATOR, and Load Record hands three request URLs
 * to the canvas and switches to the viewer tab. The static fields carry the selection from one
 * listener to the next. The seek slider follows the canvas by recomputing its position from
 * START_INDEX and END_INDEX after each move.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class hermes extends JApplet {


  //********************************************************************//
  // Define Global Variables (purely for readability)                   //
  //********************************************************************//
  static String SERVER = "http://physionet.org/";

  /**
   * RECORD_ID, DATABASE and ANNOTATOR hold the current selection. The chooser listeners write
   * them, and Load Record and Email To read them; each keeps "N/A" until something is chosen.
   */
  static String RECORD_ID = "N/A";
  static String DATABASE  = "N/A";
  static Integer SUBJECT_AGE = new Integer(0);
  static String ANNOTATOR = "N/A";
  /**
   * Holds the text between the last '(' and the final character of the chosen database entry. It
   * stays null until the first database is picked, and keeps its previous value when an entry has
   * no '('.
   */
  static String parsedb = null;

  // annotation symbols available for searching
  static String Annotations[] = {"N", "L", "R", "B", "A", "a", "J", "S",
          "V", "r", "F", "e", "j", "n", "E", "/", "f", "Q",
          "?", "[", "!", "]", "x", "(", ")", "p", "t", "u",
          "`", "'", "^", "|", "~", "+", "s", "T", "*", "D",
          "=", "\"", "@"};


  //********************************************************************//
  // Define Default Applet Parameters                                   //
  //********************************************************************//
  int Width = 1000;
  /**
   * These are defaults until init replaces them. In the applet lifecycle the constructor runs
   * before init, so the sizes the constructor derives from Width and Height are built from 1000
   * and 800.
   */
  int Height = 800;


  //********************************************************************//
  // CLASS FUNCTION:                      init                          //
  //                                                                    //
  // Sizes the applet to 4/5 of the screen, or to the WIDTH and HEIGHT  //
  // parameters when they fit on the screen.                            //
  //********************************************************************//
  @Override
  public void init() {

    //********************************************************************//
    // Now Parse Applet Width and Height Parameters                       //
    //********************************************************************//
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // Starts from four fifths of the screen, with integer division dropping any fraction: a 1920
    // by 1080 screen gives 1536 by 864.
    Width = screenSize.width * 4 / 5;
    Height = screenSize.height * 4 / 5;

    // WIDTH replaces that default only if it parses as an int and is no wider than the screen.
    // "2000" on a 1920-wide screen is ignored, and a non-number such as "80%" throws
    // NumberFormatException, which is caught and ignored.
    String parameter = getParameter("WIDTH");
    if (parameter != null) {
      try {
        int width = Integer.parseInt(parameter);
        if (width <= screenSize.width) {
          Width = width;
        }
      } catch (NumberFormatException ne) {
      }
    }

    // HEIGHT follows the same rule, checked against the screen height.
    parameter = getParameter("HEIGHT");
    if (parameter != null) {
      try {
        int height = Integer.parseInt(parameter);
        if (height <= screenSize.height) {
          Height = height;
        }
      } catch (NumberFormatException ne) {
      }
    }
  }  // ** END CLASS FUNCTION OVERLOAD:  init ** //




  //********************************************************************//
  // CONSTRUCTOR FUNC:             hermes                               //
  //                                                                    //
  // This function is used to initialize all screen windows and parms.  //
  //********************************************************************//
  public hermes() {
    // Every widget is a local of this constructor, and the anonymous listeners capture those
    // locals. The listeners therefore share state only through these captured objects and the
    // static selection fields.
    Container contentPane = getContentPane();
    // Tab order matters here: Load Record calls setSelectedIndex(1), which is the second tab
    // added, Waveform Viewer.
    JTabbedPane tp = new JTabbedPane();

    // color
    tp.setBackground(Color.white);

    //********************************************************************//
    // Define Each Pane Apperance, Layout, Descriptions, and Labels       //
    //********************************************************************//
    String panel1_label = "Record Selection";
    String panel2_label = "Waveform Viewer";
    String panel3_label = "Help";

    // One GridBagConstraints per panel is reused for every add. GridBagLayout copies the
    // constraints when a component is added, so later edits never move components already placed.
    // Any field left unset, however, carries its last value into the next add.
    JPanel panel1 = new JPanel(new GridBagLayout());   // main
    GridBagConstraints c_p1 = new GridBagConstraints();

    JPanel panel2 = new JPanel(new GridBagLayout());  // main
    GridBagConstraints c_p2 = new GridBagConstraints();

    JPanel panel3 = new JPanel(new GridBagLayout());  // main
    GridBagConstraints c_p3 = new GridBagConstraints();

    // color
    panel1.setBackground(Color.white);
    panel2.setBackground(Color.white);
    panel3.setBackground(Color.white);


    //********************************************************************//
    // Create the database list and the record and annotator models       //
    //********************************************************************//
    Vector db1_vector = new Vector();
    // Both models start empty and are filled only by the database listener; the record and
    // annotator combo boxes show whatever these models hold.
    DefaultComboBoxModel AnnotVals = new DefaultComboBoxModel();
    DefaultComboBoxModel RecVals = new DefaultComboBoxModel();


    //********************************************************************//
    // Access the server and obtain database listing.                     //
    //********************************************************************//
    try {
      // The database list is fetched once, at construction, and each response line becomes one
      // entry of the database chooser. A non-200 reply or an I/O error leaves the chooser empty,
      // with only a console message.
      URL dbrequest = new URL(SERVER + "/cgi-bin/hermes/list_dbs.cgi");
      HttpURLConnection con = (HttpURLConnection) (dbrequest.openConnection());// opens the url
      if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // if the response code was 200:
        InputStream instr = con.getInputStream();
        InputStreamReader istr = new InputStreamReader(instr);
        BufferedReader str = new BufferedReader(istr);
        String string;
        while ((string = str.readLine()) != null) {  // process everything that we are given from the server
          db1_vector.addElement(string);
        }
        str.close();
      }
      con.disconnect();  // close connection
    } catch (MalformedURLException ue) {
      System.out.println("Malformed URL:" + ue);
    } catch (IOException ue) {
      System.out.println("IOException:" + ue);
    }


    //********************************************************************//
    // Now build the panel 1 fields...                                    //
    //********************************************************************//
    ImageIcon image1 = createAppletImageIcon("Hermes_title.gif", "");
    JLabel p1_label0 = new JLabel("Please Select a Database");
    // If createAppletImageIcon returns null for a missing or empty resource, Swing builds this
    // label, and the buttons below, with no icon.
    JLabel panel1_pic3 = new JLabel(image1);
    JLabel p1_label2 = new JLabel("Please Select a Record");
    JLabel p1_label3 = new JLabel("Please Select an Annotator");
    // Shown under the Load Record button once a database has been chosen.
    JLabel rec_load_label = new JLabel("(loading may take a few seconds)");

    JComboBox rec_box = new JComboBox(RecVals);
    rec_box.setToolTipText("Click here to scroll through available records");
    JComboBox annot_box = new JComboBox(AnnotVals);
    annot_box.setToolTipText("Click here to scroll through available annotators");
    // The database listener takes each entry's code from the text inside its last pair of
    // parentheses.
    JComboBox db1_box = new JComboBox(db1_vector);
    db1_box.setToolTipText("Click here to scroll through available databases");

    JPanel db_panel = new JPanel(new GridBagLayout());
    // db_panel holds the selection widgets. It starts with rows 0 to 5, and the database listener
    // adds rows 6 to 14 for the record and annotator controls.
    db_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Physionet Edition"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    db_panel.setPreferredSize(new Dimension(600, 400));
    db_panel.setBackground(Color.WHITE);

    ImageIcon image2 = createAppletImageIcon("mit_logo.gif", "");
    ImageIcon image3 = createAppletImageIcon("Hermes_sml.gif", "");
    JLabel panel1_pic1 = new JLabel(image2);
    JLabel panel1_pic2 = new JLabel(image3);

    // Neither button is placed in db_panel until a database has been chosen.
    JButton panel1_loadrec = new JButton("Load Record");
    panel1_loadrec.setToolTipText("Click here to view associated waveforms");
    JButton panel1_refreshdb = new JButton("Select New Database");
    panel1_refreshdb.setToolTipText("Click here to select records from a different database");


    //********************************************************************//
    // Add program specific interface action listeners:                   //
    //********************************************************************//

    //*** DB CHOOSER ACTION LISTENER ****//
    db1_box.addActionListener(new ActionListener() {
      // Runs when a database is picked: it derives the code, fetches the records and annotators
      // for it, locks the chooser and lays out the next controls. The requests run inside this
      // listener on the event dispatch thread, so the interface waits until both lists have been
      // read.
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String Selected_DB = (String) cb.getSelectedItem();

        // parse out correct dbname from passed dbstring argument
        int ob_count;
        char[] Selected_DB_Array = Selected_DB.toCharArray();
        // Scans every character and keeps the result from the last '(' found, ending one character
        // before the end of the string. For example, "Example DB (abc)" gives "abc".
        for (ob_count = 0; ob_count < Selected_DB.length(); ob_count++) {
          if (Selected_DB_Array[ob_count] == '(') {
            parsedb = Selected_DB.substring(ob_count + 1, Selected_DB.length() - 1);
          }
        }

        // set panel1_label0 on un-modified string (Selected_DB)
        p1_label0.setText("Selected Database: " + Selected_DB);

        // The requests below use the parsed code, while the label above shows the whole entry.
        DATABASE = parsedb;

        //**********************************************************************//
        //* Access the server and obtain the record names for selected database *//
        //**********************************************************************//
        try {
          // Records arrive one per response line. The models are cleared only inside the 200
          // branch, so a failed record request leaves the old records and annotators in place.
          URL recrequest = new URL(SERVER + "/cgi-bin/hermes/list_recs.cgi?db=" + parsedb);
          HttpURLConnection recon = (HttpURLConnection) (recrequest.openConnection());// opens the url
          if (recon.getResponseCode() == HttpURLConnection.HTTP_OK) {// if the response code was 200:
            InputStream rec_instr = recon.getInputStream();
            InputStreamReader rec_istr = new InputStreamReader(rec_instr);
            BufferedReader rec_str = new BufferedReader(rec_istr);
            String rec_string;

            // reset any prior values that are present
            RecVals.removeAllElements();

            // destroy any prior values that were present
            AnnotVals.removeAllElements();
            // rec_box and annot_box are backed by RecVals and AnnotVals, so these calls act on models
            // already emptied above.
            rec_box.removeAllItems();
            annot_box.removeAllItems();
            // Repainting redraws the emptied boxes before the new items arrive.
            rec_box.repaint();
            annot_box.repaint();

            // When the first record enters the empty model, DefaultComboBoxModel selects it. That
            // fires the record listener, so RECORD_ID becomes the first record without any click.
            while ((rec_string = rec_str.readLine()) != null) {  // process everything that we are given from the server
              RecVals.addElement(rec_string);
            }
            rec_str.close();
          }
          recon.disconnect();  // close connection
        } catch (MalformedURLException ue) {
          System.out.println("Malformed URL:" + ue);
        } catch (IOException ue) {
          System.out.println("IOException:" + ue);
        }

        //*****************************************************************************************//
        //* Access the server and obtain annotator listing for selected database                  *//
        //*****************************************************************************************//
        try {
          // Annotators are only appended here. If the record request failed, its clearing never
          // ran, so these lines join whatever annotators were already listed.
          URL anrequest = new URL(SERVER + "/cgi-bin/hermes/list_annots.cgi?db=" + parsedb);
          HttpURLConnection ancon = (HttpURLConnection) (anrequest.openConnection());// opens the url
          if (ancon.getResponseCode() == HttpURLConnection.HTTP_OK) { // if the response code was 200:
            InputStream an_instr = ancon.getInputStream();
            InputStreamReader an_istr = new InputStreamReader(an_instr);
            BufferedReader an_str = new BufferedReader(an_istr);
            String an_string;
            while ((an_string = an_str.readLine()) != null) {  // process everything that we are given from the server
              // The first annotator added is auto-selected, which fires the annotator listener;
              // ANNOTATOR is set and the database widgets are re-placed before this loop ends.
              AnnotVals.addElement(an_string);
            }
            an_str.close();
          }
          ancon.disconnect();  // close connection
        } catch (MalformedURLException ue) {
          System.out.println("Malformed URL:" + ue);
        } catch (IOException ue) {
          System.out.println("IOException:" + ue);
        }

        // update database chooser box
        db1_box.setToolTipText("Click 'Select New Database' below to select records from a new database");
        // disable is the older Component form of setEnabled(false). The chooser stays locked until
        // the Select New Database listener calls enable.
        db1_box.disable();

        //** RECORD HEADER TEXT ***//
        c_p1.anchor = GridBagConstraints.NORTH;
        // Rows 6 to 14 of db_panel take the record and annotator controls. Container.add first
        // removes a component from its current parent, so a later database pick moves these
        // widgets instead of placing them twice.
        c_p1.gridx = 0;
        c_p1.gridy = 6;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.ipadx = 0;
        c_p1.ipady = 10;
        db_panel.add(p1_label2, c_p1);

        //** RECORD CHOOSER ***//
        c_p1.anchor = GridBagConstraints.CENTER;
        c_p1.gridx = 0;
        c_p1.gridy = 7;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridheight = 1;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(rec_box, c_p1);

        //** EXTRA STUFF FOR SPACING ***/
        c_p1.anchor = GridBagConstraints.CENTER;
        c_p1.gridx = 0;
        c_p1.gridy = 8;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.ipadx = 0;
        c_p1.ipady = 10;
        db_panel.add(new JLabel("    "), c_p1);

        //** ANNOTATATOR HEADER TEXT ***//
        c_p1.anchor = GridBagConstraints.NORTH;
        c_p1.gridx = 0;
        c_p1.gridy = 9;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.ipadx = 0;
        c_p1.ipady = 10;
        db_panel.add(p1_label3, c_p1);

        //** ANNOTATOR CHOOSER ***//
        c_p1.anchor = GridBagConstraints.CENTER;
        c_p1.gridx = 0;
        c_p1.gridy = 10;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridheight = 1;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(annot_box, c_p1);


        //** EXTRA STUFF FOR SPACING ***/
        c_p1.anchor = GridBagConstraints.CENTER;
        c_p1.gridx = 0;
        c_p1.gridy = 11;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridheight = 1;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(new JLabel(""), c_p1);

        //** EXTRA STUFF FOR SPACING ***/
        c_p1.anchor = GridBagConstraints.CENTER;
        c_p1.gridx = 0;
        c_p1.gridy = 12;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridheight = 1;
        // gridwidth becomes 2 here and stays 2 for every later add that does not set it, including
        // in the other listeners.
        c_p1.gridwidth = 2;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(new JLabel(""), c_p1);

        //** "LOAD RECORD" BUTTON ***//
        c_p1.anchor = GridBagConstraints.SOUTH;
        c_p1.gridx = 0;
        c_p1.gridy = 13;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridwidth = 2;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(panel1_loadrec, c_p1);

        //** LOAD LABEL TEXT ***//
        c_p1.anchor = GridBagConstraints.SOUTH;
        c_p1.gridx = 0;
        c_p1.gridy = 14;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridwidth = 2;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(rec_load_label, c_p1);

        //** SELECT NEW DATABASE BUTTON ***//
        c_p1.anchor = GridBagConstraints.CENTER;
        // The Select New Database button goes into row 4, the gap left between the database
        // chooser and the record header.
        c_p1.gridx = 0;
        c_p1.gridy = 4;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(panel1_refreshdb, c_p1);

        // validate lays out the newly added rows and repaint draws them; without validate the
        // added components would have no positions.
        panel1.validate();
        panel1.repaint();
      }
    });  //*** END DEFINE DB CHOOSER ACTION LISTENER ****//



    //*** DEFINE RECORD CHOOSER ACTION LISTENER ****//
    rec_box.addActionListener(new ActionListener() {
      // Fires on a user choice and also whenever the model changes its selection without a click,
      // as when a database load selects the first record.
      public void actionPerformed(ActionEvent e) {
        JComboBox cb3 = (JComboBox) e.getSource();
        String Selected_REC = (String) cb3.getSelectedItem();

        // update record label based on last selected record in record chooser
        p1_label2.setText("Selected Record: " + Selected_REC);

        // remember the selected record
        RECORD_ID = Selected_REC;

        panel1.validate();
      }
    });  //*** END DEFINE RECORD CHOOSER ACTION LISTENER ****//


    //*** DEFINE ANNOTATOR CHOOSER *** //
    annot_box.addActionListener(new ActionListener() {
      // Fires on a user choice and whenever the model's selection changes, including the first
      // annotator being auto-selected and the list being emptied.
      public void actionPerformed(ActionEvent e) {
        JComboBox cb2 = (JComboBox) e.getSource();
        String Selected_AN = (String) cb2.getSelectedItem();

        // assign selected value to global text. Emptying the list for another database leaves no
        // selection, which sets it back to "N/A".
        ANNOTATOR = (Selected_AN != null) ? Selected_AN : "N/A";

        // update panel text label
        p1_label3.setText("Selected Annotator: " + ANNOTATOR);
        panel1.validate();

        //** remove labels and dbbox temporarily ***//
        db_panel.remove(p1_label0);
        db_panel.remove(db1_box);
        panel1.validate();

        //** DATABASE NAME HEADER TEXT ***//
        c_p1.anchor = GridBagConstraints.NORTH;
        c_p1.gridx = 0;
        c_p1.gridy = 0;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.ipadx = 0;
        c_p1.ipady = 10;
        db_panel.add(p1_label0, c_p1);

        panel1.validate();

        //** DATABASE CHOOSER ***//
        c_p1.anchor = GridBagConstraints.CENTER;
        c_p1.gridx = 0;
        c_p1.gridy = 1;
        c_p1.weightx = 0;
        c_p1.weighty = 0;
        c_p1.gridheight = 1;
        c_p1.ipadx = 10;
        c_p1.ipady = 10;
        db_panel.add(db1_box, c_p1);

        panel1.validate();
      }
    });  //*** END DEFINE ANNOTATOR CHOOSER ACTION LISTENER ****//


    //*** DEFINE resetdb ACTION LISTENER ****//
    panel1_refreshdb.addActionListener(new ActionListener() {
      // Undoes the database pick on screen by removing the record and annotator widgets and
      // unlocking the chooser. RecVals, AnnotVals and the static selection fields stay as they
      // were until another database is chosen.
      public void actionPerformed(ActionEvent e) {
        p1_label0.setText("Please Select a Database");

        //** remove labels ***//
        db_panel.remove(annot_box);
        db_panel.remove(rec_box);
        db_panel.remove(panel1_loadrec);
        db_panel.remove(panel1_refreshdb);
        db_panel.remove(p1_label2);
        db_panel.remove(p1_label3);
        db_panel.remove(rec_load_label);

        //** DATABASE CHOOSER ***//
        db1_box.enable();
        db1_box.setToolTipText("Click here to scroll through available databases");

        // After removing components, validate lays out the remaining ones again.
        panel1.validate();

        // redraw the panel
        panel1.repaint();
      }
    });  //*** END DEFINE resetdb ACTION LISTENER ****//



    //********************************************************************//
    // BEGIN BUILD PANEL1 MAIN PANEL (GridBagLayout)                      //
    //********************************************************************//
    // PICTURES ***//
    c_p1.anchor = GridBagConstraints.EAST;
    // Panel 1 layout: the small logo at (0,0) anchored east, the title image at (1,0), db_panel at
    // (0,1) across two columns, and the bottom logo at (0,2).
    c_p1.gridx = 0;
    c_p1.gridy = 0;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.ipadx = 0;
    panel1.add(panel1_pic2, c_p1);

    //** PICTURES ***//
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 1;
    c_p1.gridy = 0;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.ipadx = 0;
    c_p1.ipady = 10;
    panel1.add(panel1_pic3, c_p1);

    //** DATABASE NAME HEADER TEXT ***//
    c_p1.anchor = GridBagConstraints.NORTH;
    c_p1.gridx = 0;
    c_p1.gridy = 0;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.ipadx = 0;
    c_p1.ipady = 10;
    // db_panel starts with only the database header at row 0 and the chooser at row 1. Blank
    // labels at rows 2, 3 and 5 hold space around row 4, where the refresh button appears later.
    db_panel.add(p1_label0, c_p1);

    //** DATABASE NAME CHOOSER ***//
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 0;
    c_p1.gridy = 1;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.gridheight = 1;
    c_p1.ipadx = 10;
    c_p1.ipady = 10;
    db_panel.add(db1_box, c_p1);

    //** EXTRA HEADER TEXT ***/
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 0;
    c_p1.gridy = 2;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.gridheight = 1;
    c_p1.ipadx = 0;
    c_p1.ipady = 10;
    db_panel.add(new JLabel(""), c_p1);

    //** EXTRA HEADER TEXT ***/
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 0;
    c_p1.gridy = 3;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.gridheight = 1;
    c_p1.gridwidth = 2;
    c_p1.ipadx = 0;
    c_p1.ipady = 10;
    db_panel.add(new JLabel(""), c_p1);




    //** PLACE PANEL INSIDE MAIN PANEL ***/
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 0;
    c_p1.gridy = 1;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.gridwidth = 2;
    c_p1.gridheight = 1;
    panel1.add(db_panel, c_p1);


    //** EXTRA HEADER TEXT ***/
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 0;
    c_p1.gridy = 5;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.ipadx = 0;
    c_p1.ipady = 10;
    db_panel.add(new JLabel("    "), c_p1);


    //** ADD BITMAP TO MAIN PANEL ***/
    c_p1.anchor = GridBagConstraints.CENTER;
    c_p1.gridx = 0;
    c_p1.gridy = 2;
    c_p1.weightx = 0;
    c_p1.weighty = 0;
    c_p1.gridwidth = 2;
    c_p1.ipadx = 0;
    // ipady 20 adds 20 pixels to the height of the bottom logo's cell.
    c_p1.ipady = 20;
    panel1.add(panel1_pic1, c_p1);



    //********************************************************************//
    // Now build the panel 2 fields (main and panel ranges).              //
    //********************************************************************//
    // *** HEADER LABEL ***/*
    JLabel panel2_label0 = new JLabel("Record ID: " + RECORD_ID);

    // *** BUILD BUTTONS ***//
    ImageIcon rewind_image = createAppletImageIcon("Rewind16.gif", "rewind movie");
    // rewind_image backs both prev2 and rewind2; one ImageIcon can serve several buttons.
    JButton prev2 = new JButton(rewind_image);
    prev2.setToolTipText("Previous waveform(full-timespan)");
    ImageIcon button_image = createAppletImageIcon("FastForward16.gif", "advance movie");
    JButton next2 = new JButton(button_image);
    next2.setToolTipText("Next waveform(full-timespan)");
    button_image = createAppletImageIcon("StepBack16.gif", "step back browser");
    JButton prev2_half = new JButton(button_image);
    prev2_half.setToolTipText("Previous waveform(half-timespan)");
    button_image = createAppletImageIcon("StepForward16.gif", "step forward browser");
    JButton next2_half = new JButton(button_image);
    next2_half.setToolTipText("Next waveform(half-timespan)");
    button_image = createAppletImageIcon("Pause16.gif", "pause movie");
    JButton pause2 = new JButton(button_image);
    pause2.setToolTipText("Pause current waveform movie");
    button_image = createAppletImageIcon("Play16.gif", "play movie");
    JButton play2 = new JButton(button_image);
    play2.setToolTipText("Play waveform as a movie");
    button_image = createAppletImageIcon("Stop16.gif", "stop movie");
    JButton stop2 = new JButton("Reset");
    stop2.setToolTipText("Stop and reset waveform viewing");
    JButton rewind2 = new JButton(rewind_image);
    rewind2.setToolTipText("Click to return to waveform start point");
    button_image = createAppletImageIcon("Volume16.gif", "volume icon");

    // One zoom-in icon and one zoom-out icon serve both the X buttons and the Y buttons.
    button_image = createAppletImageIcon("ZoomIn16.gif", "zoom in");
    ImageIcon zoom_out_image = createAppletImageIcon("ZoomOut16.gif", "zoom out");
    JButton zoom_in_x = new JButton(button_image);
    zoom_in_x.setToolTipText("Click to Zoom-in on X-Axis");
    JButton zoom_out_x = new JButton(zoom_out_image);
    zoom_out_x.setToolTipText("Click to Zoom-out on X-Axis");
    JButton zoom_in_y = new JButton(button_image);
    zoom_in_y.setToolTipText("Click to Zoom-in on Y-Axis");
    JButton zoom_out_y = new JButton(zoom_out_image);
    zoom_out_y.setToolTipText("Click to Zoom-out on Y-Axis");

    // *** BUILD DROPDOWN MENU ***//
    JComboBox annot_popup = new JComboBox(Annotations);
    // The search list offers each symbol in Annotations. Its first entry is also made the canvas's
    // active search target before the panel is built, so the list and the canvas agree at start.
    annot_popup.setToolTipText("Select annotation for search");
    JButton email_button = new JButton("Email To:");
    JButton delete_button = new JButton("delete");
    JButton add_button = new JButton(" add ");
    JButton find_prev = new JButton("prev");
    find_prev.setToolTipText("Search for previous annotation instance");
    JButton find_next = new JButton("next");
    find_next.setToolTipText("Search for next annotation instance");

    // keyboard accelerator
    delete_button.setMnemonic(KeyEvent.VK_D);
    // Mnemonics D, A, P and N go on delete, add, prev and next. With the usual look and feels, Alt
    // plus the letter presses the button.
    add_button.setMnemonic(KeyEvent.VK_A);
    find_prev.setMnemonic(KeyEvent.VK_P);
    find_next.setMnemonic(KeyEvent.VK_N);
    // initial button states
    delete_button.setEnabled(false);
    // add and delete start disabled. prev and next start enabled, and Load Record enables them
    // again for each record.
    add_button.setEnabled(false);
    find_prev.setEnabled(true);
    find_next.setEnabled(true);

    // *** BUILD SPEED SLIDER ***//
    JSlider speed_slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 5);
    // Speed ranges from 0 to 100 and starts at 5, the same value Reset and Load Record return it
    // to. Every change is passed to the canvas through slider_speed.
    speed_slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
    speed_slider.setMajorTickSpacing(20);
    speed_slider.setMinorTickSpacing(5);
    speed_slider.setPaintTicks(true);
    speed_slider.setPaintLabels(false);
    speed_slider.setBackground(Color.white);

    // *** BUILD ZOOM-SLIDER ***// JSlider(int orientation,int min,int max,int value)
    JSlider zoomx_slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
    // Zoom-X starts at 50, and Reset restores 50. The isFilled client property asks the Metal look
    // and feel to fill the track up to the thumb.
    zoomx_slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
    zoomx_slider.setMajorTickSpacing(20);
    zoomx_slider.setMinorTickSpacing(5);
    zoomx_slider.setPaintTicks(true);
    zoomx_slider.setPaintLabels(false);
    zoomx_slider.setBackground(Color.white);

    // *** BUILD ZOOM-SLIDER ***// JSlider(int orientation,int min,int max,int value)
    JSlider zoomy_slider = new JSlider(JSlider.VERTICAL, 0, 100, 20);
    // Zoom-Y is vertical, sits left of the canvas, and starts and resets at 20.
    zoomy_slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
    zoomy_slider.setMajorTickSpacing(20);
    zoomy_slider.setMinorTickSpacing(5);
    zoomy_slider.setPaintTicks(true);
    zoomy_slider.setPaintLabels(false);
    zoomy_slider.setBackground(Color.white);

    // *** BUILD MOVIE-SLIDER ***// JSlider(int orientation,int min,int max,int value)
    JSlider movieslider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
    // The seek slider's 0 to 100 range is a percentage through the record: 100 times START_INDEX
    // divided by END_INDEX. Moving it calls slider_movie with that value.
    movieslider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
    movieslider.setPaintTicks(false);
    movieslider.setPaintLabels(false);
    movieslider.setBackground(Color.white);

    // build address field for emailing
    JTextField EmailTo = new JTextField("ENTER YOUR ADDRESS");

    // *** BUILD HERMES MAIN PANEL **//
    final MultiChannel_Movie_Canvas child_canvas2 = new MultiChannel_Movie_Canvas(panel2_label0, 10, 10);
    child_canvas2.setLabelParams(0, 200, 1, "INT", 0, 1, 1, "INT", "", "");
    child_canvas2.setDoubleBuffered(true);
    // The same button objects that get listeners below are registered with the canvas through
    // add_movie_button and add_browser_button, so the canvas also holds references to them.
    child_canvas2.add_movie_button(play2);
    child_canvas2.add_movie_button(pause2);
    child_canvas2.add_movie_button(stop2);
    child_canvas2.add_movie_button(rewind2);
    child_canvas2.add_browser_button(prev2_half);
    child_canvas2.add_browser_button(next2_half);
    child_canvas2.add_browser_button(prev2);
    child_canvas2.add_browser_button(next2);
    child_canvas2.add_browser_button(find_prev);
    child_canvas2.add_browser_button(find_next);
    child_canvas2.setyedge(15);


    // add the main canvas here *** inside a scrollpane ***/
    JScrollPane Canvas_ScrollPane = new JScrollPane(child_canvas2, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // The canvas view is Width-50 by Height-200, which is 950 by 600 with the defaults, and its
    // scroll pane never shows scroll bars.
    Canvas_ScrollPane.setPreferredSize(new Dimension(Width - 50, Height - 200));

    // ** SIGNAL TOGGLE BUTTONS *** //
    final JComboBox signal_popup = new JComboBox(child_canvas2.sigs);
    // The signal list is built from the canvas's sigs. The chosen name goes to set_active_signal,
    // and Show and Hide act on that active signal.
    signal_popup.setToolTipText("Select active signal");
    JButton enablesignal_button = new JButton("Show");
    enablesignal_button.setToolTipText("Click to make selected signal visible");
    JButton disablesignal_button = new JButton("Hide");
    disablesignal_button.setToolTipText("Click to hide selected signal");


    // *** PREV BUTTON CLICKING ACTION *** //
    prev2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.prev_button_click();
        // Each browse button moves the canvas and then sets the seek slider to the new position.
        // With START_INDEX 2500 and END_INDEX 10000 this gives 100 times 0.25, which is 25. The
        // float cast keeps a ratio such as 0.25 from being cut to 0 when the indexes are integers.
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        // setValue fires the seek slider's listener whenever the value changes, so slider_movie is
        // then called with this truncated percentage.
        movieslider.setValue((int) (val_float));
      }
    });

    // *** NEXT BUTTON CLICKING ACTION *** //
    next2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.next_button_click();
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        movieslider.setValue((int) (val_float));
      }
    });

    // *** PREV-HALF BUTTON CLICKING ACTION *** //
    prev2_half.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The half steps use the same slider update; the int cast truncates, so 24.9 becomes 24.
        child_canvas2.prev_button_half_click();
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        movieslider.setValue((int) (val_float));
      }
    });

    // *** NEXT-HALF BUTTON CLICKING ACTION *** //
    next2_half.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.next_button_half_click();
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        movieslider.setValue((int) (val_float));
      }
    });


    // *** BUTTON CLICKING *** //
    zoom_in_x.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The zoom buttons only call the canvas; unlike the Zoom-X slider, they do not move the
        // seek slider.
        child_canvas2.zoom_in_x_click();
      }
    });

    zoom_out_x.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.zoom_out_x_click();
      }
    });

    zoom_in_y.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.zoom_in_y_click();
      }
    });

    zoom_out_y.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.zoom_out_y_click();
      }
    });

    find_prev.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // ANNOT_ADVANCE is raised and TEMP_START_INDEX saved before setValue. The seek slider's
        // listener runs inside setValue and calls slider_movie, which can then read both values.
        child_canvas2.prev_annot();
        child_canvas2.ANNOT_ADVANCE = 1;
        child_canvas2.TEMP_START_INDEX = child_canvas2.START_INDEX;
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        movieslider.setValue((int) (val_float));
        // An unchanged value fires no event, so the flag is cleared here rather than left for
        // the next seek.
        child_canvas2.ANNOT_ADVANCE = 0;
      }
    });

    find_next.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.next_annot();
        child_canvas2.ANNOT_ADVANCE = 1;
        child_canvas2.TEMP_START_INDEX = child_canvas2.START_INDEX;
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        // next adds .5 before the cast, so 24.6 becomes 25; prev truncates, so 24.6 becomes 24.
        movieslider.setValue((int) (val_float + .5));
        child_canvas2.ANNOT_ADVANCE = 0;
      }
    });

    // define annotation popup menu
    annot_popup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox annot_cb = (JComboBox) e.getSource();
        String Selected_anot = (String) annot_cb.getSelectedItem();
        // Whichever symbol is shown becomes the canvas's target for the prev and next searches.
        child_canvas2.set_active_annotation(Selected_anot);
      }
    });

    // define time_signal popup menu
    signal_popup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox signal_cb = (JComboBox) e.getSource();
        String Selected_signal = (String) signal_cb.getSelectedItem();
        child_canvas2.set_active_signal(Selected_signal);
      }
    });

    enablesignal_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.addsignal_button_click();
      }
    });

    disablesignal_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.removesignal_button_click();
      }
    });


    // *** PAUSE BUTTON CLICKING ACTION *** //
    pause2.addActionListener(new ActionListener() {
      // Pause undoes play's lock on the seek slider and re-enables the four browse buttons. It
      // then moves the slider to where the movie stopped.
      public void actionPerformed(ActionEvent e) {
        // re-enable the browsing controls
        next2.setEnabled(true);
        next2_half.setEnabled(true);
        prev2.setEnabled(true);
        prev2_half.setEnabled(true);

        movieslider.setEnabled(true);
        child_canvas2.movie_pause_button_click();

        // update the slider value
        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        movieslider.setValue((int) (val_float));
      }
    });


    // ** define ACTION LISTENERS for each component *** //
    email_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Cuts the annotator at its first '-', so "atr-main" becomes "atr", or empties it if it
          // starts with '('. ANNOTATOR itself is rewritten, so the short form persists, and a
          // second pass leaves "atr" unchanged because it has no '-'.
          char[] newchar = ANNOTATOR.toCharArray();
          int ob_count;
          for (ob_count = 0; ob_count < ANNOTATOR.length(); ob_count++) {
            if (newchar[0] == '(') {
              ANNOTATOR = "";
              break;
            }
            if (newchar[ob_count] == '-') {
              ANNOTATOR = ANNOTATOR.substring(0, ob_count);
              break;
            }
          }
          String addy = EmailTo.getText();
          // tstart is START_INDEX divided by SAMPLING_FREQUENCY, plus 0.5, cast to int: 3690
          // samples at 360 per second gives 10. Only the address is URL-encoded, in UTF-8;
          // database, record and annotator are appended as they stand.
          URL chartrequest = new URL(SERVER + "/cgi-bin/hermes/makechart.cgi"
                  + "?database=" + DATABASE
                  + "&record=" + RECORD_ID
                  + "&addy=" + URLEncoder.encode(addy, "UTF-8")
                  + "&annotator=" + ANNOTATOR
                  + "&width=medium"
                  + "&tstart=" + (int) ((child_canvas2.START_INDEX / child_canvas2.SAMPLING_FREQUENCY) + 0.5));
          HttpURLConnection chartcon = (HttpURLConnection) chartrequest.openConnection();
          // With doOutput set, getOutputStream lets the body "done" be written, and
          // HttpURLConnection then sends the request as POST.
          chartcon.setDoOutput(true);
          chartcon.connect();
          // The output is written before the response code is read, since a connection takes
          // no output once its input has been read.
          PrintStream chartout = new PrintStream(chartcon.getOutputStream());
          chartout.print("done");
          chartout.flush();
          // Reading the response code completes the exchange; the code returned is not checked.
          chartcon.getResponseCode();
          chartcon.disconnect();
        } catch (MalformedURLException ue) {
          System.out.println("Malformed URL:" + ue);
        } catch (IOException ue) {
          System.out.println("IOException:" + ue);
        }
      }
    });


    // *** PLAY BUTTON CLICKING ACTION *** //
    play2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // lock the seek slider while playing
        child_canvas2.movie_play_button_click();
        movieslider.setEnabled(false);
      }
    });

    // *** STOP/RESET BUTTON CLICKING ACTION *** //
    stop2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Reset stops the canvas and returns each slider to its constructor value. Each setValue
        // that changes a value fires that slider's listener, so the canvas also receives
        // slider_speed(5), slider_zoomy(20), slider_zoomx(50) and slider_movie(0).
        child_canvas2.movie_stop_button_click();
        // reset any sliders
        speed_slider.setValue(5);
        zoomy_slider.setValue(20);
        zoomx_slider.setValue(50);
        movieslider.setValue(0);
        // enable buttons
        movieslider.setEnabled(true);
      }
    });


    // *** REWIND BUTTON CLICKING ACTION *** //
    rewind2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        child_canvas2.movie_rewind_button_click();
      }
    });


    // *** SPEED-SLIDER ACTION *** //
    speed_slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider slider2 = (JSlider) e.getSource();
        child_canvas2.slider_speed(slider2.getValue());
      }
    });

    // *** ZOOM-SLIDER ACTION *** //
    zoomx_slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider zoomx2_slider = (JSlider) e.getSource();
        // After the zoom changes, the seek slider is set from the canvas's new START_INDEX over
        // END_INDEX. That in turn calls slider_movie through the seek slider's listener.
        child_canvas2.slider_zoomx(zoomx2_slider.getValue());

        float val_float = (100.0f * (child_canvas2.START_INDEX / (float) child_canvas2.END_INDEX));
        movieslider.setValue((int) (val_float));
      }
    });

    zoomy_slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider zoomy2_slider = (JSlider) e.getSource();
        child_canvas2.slider_zoomy(zoomy2_slider.getValue());
      }
    });

    // *** MOVIE-SLIDER ACTION *** //
    movieslider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSlider slider = (JSlider) e.getSource();
        // Fires on user drags and on every programmatic setValue that changes the value, so each
        // resync in the listeners above also reaches slider_movie.
        child_canvas2.slider_movie(slider.getValue());
      }
    });


    // set the initial search annotation
    child_canvas2.set_active_annotation(Annotations[0]);


    //********************************************************************//
    // BEGIN BUILD PANEL2 MAIN PANEL (GridBagLayout) + MAIN PLOT          //
    //********************************************************************//
    c_p2.anchor = GridBagConstraints.CENTER;
    // Panel 2 grid: row 1 holds the Zoom-Y label and slider in columns 0 and 1, and the canvas
    // from column 2 across nine columns. Row 2 holds Signal Visibility in columns 0 to 2 and
    // Record Navigation at column 3.
    c_p2.gridx = 2;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 9;
    panel2.add(Canvas_ScrollPane, c_p2);


    //********************************************************************//
    // BEGIN BUILD THE TIME-NAVIGATION PANELS (main-plot)                 //
    //********************************************************************//
    // time navigation panel 1 //
    final JPanel p2_panel1 = new JPanel(new GridBagLayout());
    p2_panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Record Navigation"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    p2_panel1.setBackground(Color.white);
    // signal visibility panel //
    final JPanel p2_panel3 = new JPanel(new GridBagLayout());
    p2_panel3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Signal Visibility"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    p2_panel3.setBackground(Color.white);


    //***BUILD MOVIE SLIDER ***//
    c_p2.anchor = GridBagConstraints.NORTH;
    // Record Navigation rows: row 0 holds the seek slider across 13 columns. Row 1 holds Zoom-X,
    // then columns 4 to 11 left to right: back, half back, pause, reset, play, half forward,
    // forward, speed. Row 3 holds email, prev, the symbol list and next.
    c_p2.gridx = 0;
    c_p2.gridy = 0;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    p2_panel1.add(new JLabel("Seek: "), c_p2);

    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 1;
    c_p2.gridy = 0;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 13;
    c_p2.gridheight = 1;
    // HORIZONTAL fill stretches the seek slider across its 13 columns; fill is set back to NONE
    // before the next add.
    c_p2.fill = GridBagConstraints.HORIZONTAL;
    p2_panel1.add(movieslider, c_p2);


    //***BUILD ZOOMX ***//
    c_p2.fill = GridBagConstraints.NONE;
    c_p2.gridx = 0;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    p2_panel1.add(new JLabel("Zoom-X: "), c_p2);

    c_p2.gridx = 1;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    // Zoom-X spans rows 1 and 2.
    c_p2.gridheight = 2;
    p2_panel1.add(zoomx_slider, c_p2);

    c_p2.anchor = GridBagConstraints.EAST;
    c_p2.gridx = 4;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    // VERTICAL fill carries on into play, the forward buttons and the speed slider until the
    // annotation search row changes fill again.
    c_p2.fill = GridBagConstraints.VERTICAL;
    p2_panel1.add(prev2, c_p2);

    c_p2.anchor = GridBagConstraints.EAST;
    c_p2.gridx = 5;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.fill = GridBagConstraints.VERTICAL;
    p2_panel1.add(prev2_half, c_p2);

    c_p2.anchor = GridBagConstraints.EAST;
    c_p2.gridx = 6;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.fill = GridBagConstraints.VERTICAL;
    p2_panel1.add(pause2, c_p2);

    c_p2.anchor = GridBagConstraints.EAST;
    c_p2.gridx = 7;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.fill = GridBagConstraints.VERTICAL;
    p2_panel1.add(stop2, c_p2);

    c_p2.anchor = GridBagConstraints.WEST;//align to the left
    c_p2.gridx = 8;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    p2_panel1.add(play2, c_p2);

    c_p2.anchor = GridBagConstraints.WEST;//align to the left
    c_p2.gridx = 9;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    p2_panel1.add(next2_half, c_p2);

    c_p2.anchor = GridBagConstraints.WEST;//align to the left
    c_p2.gridx = 10;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    p2_panel1.add(next2, c_p2);

    // ** SPEED SLIDER ** //
    c_p2.gridx = 11;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    p2_panel1.add(speed_slider, c_p2);

    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 11;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    p2_panel1.add(new JLabel("Adjust Speed"), c_p2);

    // ** BUILD ANNOT NAVIGATION PANEL ** //
    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 4;
    c_p2.gridy = 2;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 3;
    p2_panel1.add(new JLabel("                    "), c_p2);

    c_p2.fill = GridBagConstraints.HORIZONTAL;
    c_p2.gridx = 8;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 2;
    // A gridheight of 0 is GridBagConstraints.REMAINDER, which makes each of these row-3 controls
    // the last one in its column.
    c_p2.gridheight = 0;
    c_p2.anchor = GridBagConstraints.SOUTH;
    p2_panel1.add(find_next, c_p2);

    c_p2.anchor = GridBagConstraints.SOUTH;
    c_p2.gridx = 7;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 0;
    c_p2.fill = GridBagConstraints.HORIZONTAL;
    p2_panel1.add(annot_popup, c_p2);

    c_p2.fill = GridBagConstraints.HORIZONTAL;
    c_p2.gridx = 5;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 2;
    c_p2.gridheight = 0;
    p2_panel1.add(find_prev, c_p2);

    c_p2.fill = GridBagConstraints.NONE;
    c_p2.gridx = 0;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 2;
    c_p2.gridheight = 0;
    c_p2.anchor = GridBagConstraints.WEST;//align to the left
    p2_panel1.add(email_button, c_p2);

    // Fourteen columns sets the field's preferred width from the width of the font's characters.
    EmailTo.setColumns(14);
    c_p2.fill = GridBagConstraints.NONE;
    c_p2.gridx = 1;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 2;
    c_p2.gridheight = 0;
    c_p2.anchor = GridBagConstraints.EAST;
    p2_panel1.add(EmailTo, c_p2);


    // a blank to center the email controls
    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 1;
    c_p2.gridy = 3;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 3;
    // This blank goes into panel2, not p2_panel1, at row 3 below the navigation panel.
    panel2.add(new JLabel("                    "), c_p2);


    // ** placeholder spacer ** */
    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 0;
    c_p2.gridy = 2;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 3;
    panel2.add(new JLabel("                                   "), c_p2);


    //*** VIEW PANEL ***//
    // ** "___ MAIN ACTION BUTTONS ___" */
    c_p2.anchor = GridBagConstraints.WEST;//align to the left
    c_p2.gridx = 3;
    c_p2.gridy = 2;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    panel2.add(p2_panel1, c_p2);


    //*** SIGNAL VISIBILITY PANEL ***//
    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 0;
    c_p2.gridy = 0;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 2;
    c_p2.gridheight = 1;
    c_p2.fill = GridBagConstraints.HORIZONTAL;
    p2_panel3.add(signal_popup, c_p2);

    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 0;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    c_p2.fill = GridBagConstraints.NONE;
    p2_panel3.add(enablesignal_button, c_p2);

    c_p2.anchor = GridBagConstraints.CENTER;
    c_p2.gridx = 1;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    p2_panel3.add(disablesignal_button, c_p2);

    // in the placeholder's cells, next to the Record Navigation panel
    c_p2.anchor = GridBagConstraints.EAST;
    c_p2.gridx = 0;
    c_p2.gridy = 2;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 3;
    c_p2.gridheight = 1;
    panel2.add(p2_panel3, c_p2);


    // ** PANEL VISIBILTY NAVIGATION CONTROLS *** */
    c_p2.anchor = GridBagConstraints.WEST;
    c_p2.gridx = 0;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    panel2.add(new JLabel("Zoom-Y: "), c_p2);

    c_p2.anchor = GridBagConstraints.WEST;
    c_p2.gridx = 1;
    c_p2.gridy = 1;
    c_p2.weightx = 0;
    c_p2.weighty = 0;
    c_p2.gridwidth = 1;
    c_p2.gridheight = 1;
    panel2.add(zoomy_slider, c_p2);


    //* BUILDING THIRD PANEL *//
    Vector toc_entries = new Vector();
    // The selection listener below matches these entries by their exact text. An entry whose text
    // is changed here without changing the listener falls through to help entry 1.
    toc_entries.addElement("ABOUT HERMES");
    toc_entries.addElement(" - What's in a name");
    toc_entries.addElement(" - Background");
    toc_entries.addElement(" - Contributors");
    toc_entries.addElement(" - Version");
    toc_entries.addElement(" - Copyright");
    toc_entries.addElement("PANEL DESCRIPTIONS");
    toc_entries.addElement(" - Record Selection");
    toc_entries.addElement(" - Waveform Viewer");
    toc_entries.addElement("ANNOTATION DESCRIPTIONS");
    toc_entries.addElement(" - Symbol Definitions");

    JLabel panel3_pic3 = new JLabel(image1); // title image
    JList toc = new JList(toc_entries);
    // Twelve visible rows fit all eleven entries without scrolling.
    toc.setVisibleRowCount(12);
    JLabel panel3_pic1 = new JLabel(image2); // mit logo
    JLabel panel3_pic2 = new JLabel(image3); // hermes logo
    JTextPane help_text = new JTextPane();

    // settings
    Dimension help_size = new Dimension(300, 250);
    help_text.setPreferredSize(help_size);
    // The help pane renders the fetched text as HTML and cannot be edited.
    help_text.setContentType("text/html");
    help_text.setEditable(false);
    help_text.setBackground(Color.WHITE);

    JScrollPane help_text_scrollpane = new JScrollPane(help_text, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    help_text_scrollpane.setPreferredSize(help_size);

    // set vertical scroll bar to the top
    help_text_scrollpane.getVerticalScrollBar().setMinimum(0);
    help_text_scrollpane.getVerticalScrollBar().setValue(help_text_scrollpane.getVerticalScrollBar().getMinimum());

    JScrollPane tocpane = new JScrollPane(toc);
    toc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    final JPanel help_panel = new JPanel(new GridBagLayout());
    help_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Hermes Help Center"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    help_panel.setPreferredSize(new Dimension(600, 400));
    help_panel.setBackground(Color.WHITE);


    //**** BUILD TABLE OF CONTENTS ACTION LISTENER ****//
    toc.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Only the final event of a selection gesture fetches help, so one click makes one
        // request.
        if (!e.getValueIsAdjusting()) {
          String help_html = "";
          String selected_line = toc.getSelectedValue().toString();
          // align into correct position
          help_text.setCaretPosition(0);
          // now parse out the selection
          String help_file_line_number = "1";   // default help entry
          if (selected_line == " - What's in a name") {
            help_file_line_number = "2";
          } else if (selected_line == " - Background") {
            help_file_line_number = "3";
          } else if (selected_line == " - Contributors") {
            help_file_line_number = "4";
          } else if (selected_line == " - Version") {
            help_file_line_number = "6";
          } else if (selected_line == " - Copyright") {
            help_file_line_number = "5";
          } else if (selected_line == " - Record Selection") {
            help_file_line_number = "8";
          } else if (selected_line == " - Waveform Viewer") {
            help_file_line_number = "9";
          } else if (selected_line == "PANEL DESCRIPTIONS") {
            help_file_line_number = "8";
          } else if (selected_line == "ANNOTATION DESCRIPTIONS") {
            help_file_line_number = "10";
          } else if (selected_line == " - Symbol Definitions") {
            help_file_line_number = "10";
          }

          // On a non-200 response or an I/O error, help_html stays empty and the help pane is
          // cleared.
          try {
            // Response lines are joined with no separator, since readLine drops the line ends.
            URL helprequest = new URL(SERVER + "/cgi-bin/hermes/helpfiles.cgi?id=" + help_file_line_number);
            HttpURLConnection helpcon = (HttpURLConnection) (helprequest.openConnection());
            if (helpcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
              InputStream helpinstr = helpcon.getInputStream();
              InputStreamReader helpistr = new InputStreamReader(helpinstr);
              BufferedReader helpstr = new BufferedReader(helpistr);
              String helpstring;
              while ((helpstring = helpstr.readLine()) != null) {
                help_html = help_html + helpstring;
              }
              helpstr.close();
            }
            helpcon.disconnect();
          } catch (MalformedURLException ue) {
            System.out.println("Malformed URL:" + ue);
          } catch (IOException ue) {
            System.out.println("IOException:" + ue);
          }

          // display help text
          help_text.setText(help_html);
          // The caret goes back to 0 and the scroll bar to its minimum, so each new page opens at
          // its top.
          help_text.setCaretPosition(0);
          // scroll back to the top
          help_text_scrollpane.getVerticalScrollBar().setValue(help_text_scrollpane.getVerticalScrollBar().getMinimum());
          // update bar size
          help_text_scrollpane.revalidate();

          help_text.validate();
          help_text.repaint();
        }
      }
    }); //****************************************************************************************************************//


    // Panel 3 mirrors panel 1: the small logo at (0,0), the title at (1,0), help_panel at (0,1)
    // across two columns, and the bottom logo at (0,3).
    c_p3.anchor = GridBagConstraints.EAST;
    c_p3.gridx = 0;
    c_p3.gridy = 0;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.ipadx = 0;
    panel3.add(panel3_pic2, c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 1;
    c_p3.gridy = 0;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.ipadx = 0;
    c_p3.ipady = 10;
    panel3.add(panel3_pic3, c_p3);

    // THIRD PANEL //
    c_p3.anchor = GridBagConstraints.NORTH;
    c_p3.gridx = 0;
    c_p3.gridy = 0;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.ipadx = 0;
    c_p3.ipady = 10;
    c_p3.gridwidth = 2;
    // Inside help_panel: a spacer in row 0, the heading in row 1, then the contents list, a spacer
    // column and the help text across row 2.
    help_panel.add(new JLabel("   "), c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 0;
    c_p3.gridy = 1;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.ipadx = 0;
    c_p3.ipady = 10;
    c_p3.gridwidth = 1;
    help_panel.add(new JLabel("<html><b>Table of Contents</b>"), c_p3);

    c_p3.gridx = 0;
    c_p3.gridy = 2;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridwidth = 1;
    c_p3.ipadx = 10;
    c_p3.ipady = 10;
    help_panel.add(tocpane, c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 1;
    c_p3.gridy = 2;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridheight = 1;
    c_p3.ipadx = 0;
    c_p3.ipady = 0;
    help_panel.add(new JLabel("   "), c_p3);

    c_p3.anchor = GridBagConstraints.EAST;
    c_p3.gridx = 2;
    c_p3.gridy = 2;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridheight = 1;
    c_p3.ipadx = 10;
    c_p3.ipady = 10;
    help_panel.add(help_text_scrollpane, c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 0;
    c_p3.gridy = 3;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridheight = 1;
    c_p3.gridwidth = 2;
    c_p3.ipadx = 10;
    c_p3.ipady = 10;
    help_panel.add(new JLabel("        "), c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 0;
    c_p3.gridy = 4;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridheight = 1;
    c_p3.gridwidth = 3;
    c_p3.ipadx = 10;
    c_p3.ipady = 10;
    // The support line spans all three columns of row 4.
    help_panel.add(new JLabel("Please report bugs to support@waveform-viewer.example"), c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 0;
    c_p3.gridy = 1;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridwidth = 2;
    c_p3.gridheight = 1;
    panel3.add(help_panel, c_p3);

    c_p3.anchor = GridBagConstraints.CENTER;
    c_p3.gridx = 0;
    c_p3.gridy = 3;
    c_p3.weightx = 0;
    c_p3.weighty = 0;
    c_p3.gridwidth = 2;
    c_p3.ipadx = 0;
    c_p3.ipady = 20;
    panel3.add(panel3_pic1, c_p3);


    //*** DEFINE LOAD RECORD BUTTON ACTION LISTENER ***///
    panel1_loadrec.addActionListener(new ActionListener() {
      // Load Record re-enables navigation, zeroes the seek slider, builds the record-info,
      // waveform and annotation URLs from DATABASE and RECORD_ID, and trims ANNOTATOR. It then
      // resets the canvas, loads the record and shows the viewer tab.
      public void actionPerformed(ActionEvent e) {
        next2.setEnabled(true);
        next2_half.setEnabled(true);
        prev2.setEnabled(true);
        prev2_half.setEnabled(true);
        find_next.setEnabled(true);
        find_prev.setEnabled(true);

        // If the slider was not already at 0, this fires slider_movie(0) on the canvas while it
        // still holds the previous record.
        movieslider.setValue(0);

        // copy the selected record id
        String temp_id = RECORD_ID;

        // build the request urls
        String new_record_info2_url = SERVER + "/cgi-bin/hermes/get_recordinfo_wrapper.cgi?db=" + DATABASE + "&rec=" + temp_id;
        // All three requests carry the same db and rec query; DATABASE is the code parsed from the
        // chosen database entry.
        String new_waveform_url = SERVER + "/cgi-bin/hermes/get_ecg_waveform_wrapper.cgi?db=" + DATABASE + "&rec=" + temp_id;
        String new_annotation_url = SERVER + "/cgi-bin/hermes/get_ecg_annotation_wrapper.cgi?db=" + DATABASE + "&rec=" + temp_id;

        // strip the annotator description
        char[] newchar = ANNOTATOR.toCharArray();
        // This is the same trimming as in the Email To handler: cut at the first '-', or empty
        // when the text starts with '('. The result is stored back into ANNOTATOR and passed to
        // load.
        int ob_count;
        for (ob_count = 0; ob_count < ANNOTATOR.length(); ob_count++) {
          if (newchar[0] == '(') {
            ANNOTATOR = "";
            break;
          }
          if (newchar[ob_count] == '-') {
            ANNOTATOR = ANNOTATOR.substring(0, ob_count);
            break;
          }
        }

        // reset speed slider
        speed_slider.setValue(5);

        // reset canvas
        child_canvas2.reset();

        // load receives the trimmed annotator and the database and record names along with the
        // three URLs; reset is always called just before it.
        child_canvas2.load(new_record_info2_url, new_waveform_url, new_annotation_url, ANNOTATOR, DATABASE, temp_id);

        // Index 1 is the Waveform Viewer tab, the second one added.
        tp.setSelectedIndex(1);

      }
    });


    //********************************************************************//
    // Define main scrollpanes to handle properly sized visualization.    //
    //********************************************************************//
    JScrollPane Hermes_ScrollPane1 = new JScrollPane(panel1, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    JScrollPane Hermes_ScrollPane2 = new JScrollPane(panel2, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    JScrollPane Hermes_ScrollPane3 = new JScrollPane(panel3, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Each tab panel is made Width+50 by Height+200, which is 1050 by 1000 with the defaults and
    // larger than the canvas, so the outer scroll panes can scroll.
    panel1.setPreferredSize(new Dimension(Width + 50, Height + 200));
    panel2.setPreferredSize(new Dimension(Width + 50, Height + 200));
    panel3.setPreferredSize(new Dimension(Width + 50, Height + 200));

    //********************************************************************//
    // Adjust initial scrollpane previews                                 //
    //********************************************************************//
    JScrollBar p1_scroll_y = Hermes_ScrollPane1.getVerticalScrollBar();
    // These initial positions are set before any layout, so they act on the scroll bars' starting
    // ranges; the range model clamps any value above maximum minus extent.
    p1_scroll_y.setValue(p1_scroll_y.getMaximum() / 2 + 100);

    JScrollBar p2_scroll_y = Hermes_ScrollPane2.getVerticalScrollBar();
    // Panel 2's vertical maximum is doubled less 50, and the value is set to that maximum, so the
    // view starts scrolled as far down as the model allows.
    p2_scroll_y.setMaximum(p2_scroll_y.getMaximum() * 2 - 50);
    p2_scroll_y.setValue(p2_scroll_y.getMaximum());

    JScrollBar p2_scroll_x = Hermes_ScrollPane2.getHorizontalScrollBar();
    p2_scroll_x.setValue(10);

    JScrollBar p3_scroll_y = Hermes_ScrollPane3.getVerticalScrollBar();
    p3_scroll_y.setValue(p3_scroll_y.getMaximum() / 2 + 100);


    //*** ADD TABS ***///
    tp.addTab(panel1_label, Hermes_ScrollPane1);
    tp.addTab(panel2_label, Hermes_ScrollPane2);
    tp.addTab(panel3_label, Hermes_ScrollPane3);


    //********************************************************************//
    // Fill remaining portion of screen with remaining white space        //
    //********************************************************************//
    SpringLayout layout = new SpringLayout();
    // The two constraints put the content pane's right and bottom edges 5 pixels past the tab
    // pane's, so the pane's size follows the tab pane plus a white margin.
    contentPane.setLayout(layout);
    // color
    contentPane.setBackground(Color.white);
    contentPane.add(tp, BorderLayout.CENTER);
    layout.putConstraint(SpringLayout.EAST, contentPane, 5, SpringLayout.EAST, tp);
    layout.putConstraint(SpringLayout.SOUTH, contentPane, 5, SpringLayout.SOUTH, tp);


  } // ** END		hermes


  // A few generic functions //
  public void setmenu(String txt_string, JCheckBoxMenuItem jcb, JMenu parent_menu) {
    // Adds a new JCheckBoxMenuItem labeled txt_string to parent_menu and keeps no reference to it.
    parent_menu.add(new JCheckBoxMenuItem(txt_string));
  }


  /**
   * Returns the text before the first '-', so "atr-main" gives "atr". Text that starts with '(' or
   * has no '-' comes back whole; unlike the inline copies in the listeners, a leading '(' keeps
   * the string instead of emptying it.
   */
  public String parsestring(String newstring) {
    char[] newchar = newstring.toCharArray();
    int ob_count;
    for (ob_count = 0; ob_count < newstring.length(); ob_count++) {
      if (newchar[0] == '(') {
        break;
      }
      if (newchar[ob_count] == '-') {
        newstring = newstring.substring(0, ob_count);
        break;
      }
    }
    return newstring;
  }


  /**
   * Fetches a URL and returns its whole body as a String, reading one char at a time in the
   * platform default charset. A malformed URL or a failed connection returns "", and an error
   * partway through returns what was read before it.
   */
  public String ServerRequest(String newstring) {
    String returnstring = "";
    try {
      URL n = new URL(newstring);
      InputStream nis = n.openStream();
      BufferedInputStream nin = new BufferedInputStream(nis);
      Reader nr = new InputStreamReader(nin);
      int nc;
      while ((nc = nr.read()) != -1) {
        returnstring = returnstring + (char) nc;
      }
      nr.close();
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return returnstring;
  }


  /** Returns an ImageIcon, or null if the path was invalid. */
  protected static ImageIcon createAppletImageIcon(String path, String description) {

    // manually read in bytes from java resource
    int MAX_IMAGE_SIZE = 75000;
    // Reads the resource bytes into a fixed 75000-byte buffer with one read call and builds the
    // image from that buffer. totalBytesRead only decides whether anything was read.
    int totalBytesRead = 0;

    // getResourceAsStream resolves the relative name against the hermes class's package, so the
    // images are looked up beside the class on the class path.
    BufferedInputStream imgStream = new BufferedInputStream(hermes.class.getResourceAsStream(path));

    if (imgStream != null) {
      byte buff[] = new byte[MAX_IMAGE_SIZE];
      try {
        totalBytesRead = imgStream.read(buff);
      } catch (IOException ioe) {
        System.err.println("Couldn't read stream from file: " + path);
      }
      try {
        imgStream.close();
      } catch (IOException ieo) {
        System.err.println("Can't close file " + path);
      }
      // A read that returned -1 or 0, or that failed and left the count at 0, yields null, and
      // callers then build their widgets without an icon.
      if (totalBytesRead <= 0) {
        System.err.println("Empty file: " + path);
        return null;
      }
      // ImageIcon waits on a MediaTracker until the image has loaded, so the returned icon already
      // knows its size.
      return new ImageIcon(Toolkit.getDefaultToolkit().createImage(buff), description);
    } else {
      System.err.println("Couldn't find file: " + path);
      return null;
    }
  }
}  // ** END APPLET
