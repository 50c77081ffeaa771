/*
 * Drives a hermes applet inside a JFrame through its own buttons, combo boxes, sliders and menu
 * items, against the RecordServer that is started once for the whole class on a free local port.
 * Each test gets a new applet and frame from showApplet, and closeApplet stops the movie timer and
 * disposes of the frame. Every helper that touches Swing runs its work on the event thread with
 * invokeAndWait, so a click's listeners have finished before the next assertion reads canvas
 * fields. Expected values are read straight from the files under stubs/data/synth, the same files
 * the server answers from. The static hermes fields DATABASE, RECORD_ID and ANNOTATOR carry over
 * from one test to the next, and only SERVER is set again in showApplet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
* HermesTest - drives the applet through its own components, shown in a frame, against the
* record server stand-in from stubs/: one short test a job, then the rules the jobs rest on.
*/
public class HermesTest {

  /**
   * Only sample and annotations read this folder, so the expected samples and marks come from the
   * bytes the server itself sends.
   */
  static final File SYNTH = new File("stubs/data/synth");
  /**
   * Set once by startServer; the server's threads are daemons, so nothing has to stop them when
   * the run ends.
   */
  static int port;

  JFrame frame;
  hermes applet;
  MultiChannel_Movie_Canvas canvas;

  @BeforeClass
  public static void startServer() throws IOException {
    port = RecordServer.start();
  }

  @Before
  public void showApplet() throws Exception {
    // This is set before the applet is built. Later calls such as SERVER + "/cgi-bin/..." give a
    // double slash, which the server ignores because it routes only on the last path segment.
    hermes.SERVER = "http://127.0.0.1:" + port + "/";
    // invokeAndWait returns only after the frame is visible, so find can then search a realized
    // component tree.
    edt(new Runnable() {
      public void run() {
        applet = new hermes();
        frame = new JFrame("hermes");
        frame.getContentPane().add(applet);
        frame.setSize(1100, 1050);
        frame.setVisible(true);
      }
    });
    // A null key matches the first canvas met in a depth-first walk of the content pane.
    canvas = (MultiChannel_Movie_Canvas) find(MultiChannel_Movie_Canvas.class, null);
  }

  @After
  public void closeApplet() throws Exception {
    edt(new Runnable() {
      public void run() {
        // The timer exists only once a movie has been played. Stopping it keeps its ticks from
        // calling timer_interrupt on a canvas that has been disposed.
        if (canvas.timer_interrupt_generator != null) {
          canvas.timer_interrupt_generator.stop();
        }
        frame.dispose();
      }
    });
  }

  //********************************************************************//
  // One test a job                                                     //
  //********************************************************************//
  @Test
  public void startListsTheServersDatabases() throws Exception {
    JComboBox db = (JComboBox) find(JComboBox.class, "Click here to scroll through available databases");
    // The server sorts the database folders by name, so noise comes before synth. Each entry is
    // the first DESCRIPTION line followed by the folder name in parentheses.
    assertEquals(2, db.getItemCount());
    assertEquals("Synthetic noisy records (noise)", db.getItemAt(0));
    assertEquals("Synthetic arrhythmia records (synth)", db.getItemAt(1));
  }

  @Test
  public void choosingADatabaseFillsRecordsAndAnnotators() throws Exception {
    // The match is on the "(synth)" suffix, so the test does not depend on the description text.
    chooseDatabase("synth");
    assertEquals("synth", hermes.DATABASE);
    JComboBox records = (JComboBox) find(JComboBox.class, "Click here to scroll through available records");
    JComboBox annotators = (JComboBox) find(JComboBox.class, "Click here to scroll through available annotators");
    // Record names come from the sorted .hea files, so s100 sits at index 0 and s101 at index 1.
    assertEquals(2, records.getItemCount());
    assertEquals("s101", records.getItemAt(1));
    assertEquals(2, annotators.getItemCount());
    // The server joins an ANNOTATORS line's name and description with a dash in place of the first
    // run of whitespace.
    assertEquals("det-detector beat labels", annotators.getItemAt(1));
    // Once a database is chosen, this combo is disabled and carries a new tooltip, so it has to be
    // looked up by that tooltip.
    JComboBox db = (JComboBox) find(JComboBox.class, "Click 'Select New Database' below to select records from a new database");
    assertFalse(db.isEnabled());

    click("Select New Database");
    assertFalse(records.isShowing());
    assertFalse(annotators.isShowing());
    assertTrue(db.isEnabled());
    // The shared ANNOTATORS file of noise is overwritten with a comment-only line so the annotator
    // list comes back empty. The finally block puts the original bytes back even if choosing
    // fails, because other tests read this file.
    File list = new File("stubs/data/noise/ANNOTATORS");
    byte[] kept = Files.readAllBytes(list.toPath());
    Files.write(list.toPath(), "# none\n".getBytes());
    try {
      chooseDatabase("noise");
    } finally {
      Files.write(list.toPath(), kept);
    }
    assertEquals("noise", hermes.DATABASE);
    assertEquals("n200", records.getItemAt(0));
    assertEquals(0, annotators.getItemCount());
    // Load Record must still switch to the viewer tab, index 1, when no annotator is selected.
    click("Load Record");   // with no annotator to choose
    assertEquals(1, ((JTabbedPane) find(JTabbedPane.class, null)).getSelectedIndex());
  }

  @Test
  public void choosingARecordAndAnnotatorShowsThem() throws Exception {
    chooseDatabase("synth");
    choose("Click here to scroll through available records", "s101");
    choose("Click here to scroll through available annotators", "det-detector beat labels");
    // Labels are found by text prefix, so the key is the part of the text that stays fixed.
    assertEquals("Selected Record: s101", ((JLabel) find(JLabel.class, "Selected Record: ")).getText());
    assertEquals("Selected Annotator: det-detector beat labels", ((JLabel) find(JLabel.class, "Selected Annotator: ")).getText());
    assertEquals("s101", hermes.RECORD_ID);
  }

  @Test
  public void loadRecordShowsItOnTheWaveformViewer() throws Exception {
    loadRecord();
    assertEquals(1, ((JTabbedPane) find(JTabbedPane.class, null)).getSelectedIndex());
    assertEquals(2, canvas.active_channel_numbers.size());
    assertEquals(250f, canvas.SAMPLING_FREQUENCY, 0f);
    // Each sample time holds 2 channels of 2 bytes each, so a 1000-byte file has 250 sample times.
    assertEquals(new File(SYNTH, "s100.dat").length() / 4, canvas.END_INDEX);
    for (int i = 0; i < 4; i++) {
      // The signal interleaves the channels: index i is time i / 2 on channel i % 2, so i = 3 is
      // time 1, channel 1.
      assertEquals(sample(i / 2, i % 2), ((Double) canvas.signal.get(i)).intValue());
    }
    assertEquals("MLII", canvas.signalnames.get(0));
    assertEquals("V1", canvas.signalnames.get(1));
    // Only the marks inside the first view count, and that view is signal.size() / 2 sample times
    // wide.
    List<String[]> expected = annotations("ref", canvas.signal.size() / 2);
    // This guards against a comparison that would pass on two empty lists.
    assertTrue(expected.size() > 10);
    assertEquals(expected.size(), canvas.annotation_indeces.size());
    for (int i = 0; i < expected.size(); i++) {
      assertEquals(Long.valueOf(expected.get(i)[0]), canvas.annotation_indeces.get(i));
      assertEquals(expected.get(i)[1], canvas.annotation_values.get(i));
    }
  }

  @Test
  public void browseMovesByTheViewAndStopsAtTheEnd() throws Exception {
    loadRecord();
    // The number of sample times fetched per view, which is the distance a full-timespan step
    // moves.
    long width = canvas.signal.size() / 2;
    move("Next waveform(full-timespan)", width);
    move("Next waveform(half-timespan)", width / 2);
    move("Previous waveform(half-timespan)", -width / 2);
    // After the three moves the start is one width in, so one full step back must land exactly on
    // 0.
    click("Previous waveform(full-timespan)");
    assertEquals(0, canvas.START_INDEX);

    long before = -1;
    // before starts at -1, so the first click always happens. The loop ends once a click leaves
    // START_INDEX unchanged, with a cap of 20 clicks.
    for (int i = 0; i < 20 && canvas.START_INDEX != before; i++) {
      before = canvas.START_INDEX;
      click("Next waveform(full-timespan)");
    }
    assertEquals(before, canvas.START_INDEX);
    // The last page starts less than one view before the end of the record.
    assertTrue(canvas.START_INDEX + width > canvas.END_INDEX);
  }

  @Test
  public void seekSliderMovesToThatShareOfTheRecord() throws Exception {
    loadRecord();
    // An offset of 1 takes the component just after the label in the same parent; for Seek that
    // component is the slider.
    slide(besideLabel("Seek: ", 1), 50);
    // 50 percent of END_INDEX, so with 10000 sample times the start is 5000.
    assertEquals(canvas.END_INDEX / 2, canvas.START_INDEX);
    // The first value fetched must be channel 0 at the new start, which shows the data was fetched
    // again from there.
    assertEquals(sample(canvas.START_INDEX, 0), ((Double) canvas.signal.get(0)).intValue());
  }

  @Test
  public void zoomSlidersChangeTheFetchedWidthAndVerticalScale() throws Exception {
    loadRecord();
    JSlider zoomx = besideLabel("Zoom-X: ", 1);
    int wide = canvas.signal.size() / 2;   // 4 samples a pixel
    slide(zoomx, 70);                      // 1 pixel a sample
    int one = canvas.signal.size() / 2;
    // Going from 4 samples a pixel to 1 makes the view a quarter as wide: 4000 sample times become
    // 1000. Integer division drops any remainder.
    assertEquals(wide / 4, one);
    slide(zoomx, 90);                      // 5 pixels a sample
    // 5 pixels a sample makes the view a fifth of that, so 1000 becomes 200.
    assertEquals(one / 5, canvas.signal.size() / 2);

    slide(besideLabel("Zoom-Y: ", 1), 100);
    assertEquals(0.60f, canvas.Y_SCALE, 0f);
  }

  @Test
  public void annotationSearchFindsTheChosenSymbol() throws Exception {
    loadRecord();
    List<String[]> bars = new ArrayList<String[]>();
    // Long.MAX_VALUE as the end keeps every "|" mark in the record, not only those in the first
    // view.
    for (String[] a : annotations("ref", Long.MAX_VALUE)) {
      if (a[1].equals("|")) {
        bars.add(a);
      }
    }
    choose("Select annotation for search", "|");
    // A search from start 0 lands on the first bar, the next search on the second, and a search
    // back returns to the first.
    click("Search for next annotation instance");
    assertEquals(Long.parseLong(bars.get(0)[0]), canvas.START_INDEX);
    click("Search for next annotation instance");
    assertEquals(Long.parseLong(bars.get(1)[0]), canvas.START_INDEX);
    click("Search for previous annotation instance");
    assertEquals(Long.parseLong(bars.get(0)[0]), canvas.START_INDEX);

    choose("Select annotation for search", "Q");
    click("Search for next annotation instance");
    click("Search for previous annotation instance");
    // After a next and a previous search for "Q", the start must end where it was, on the first
    // bar.
    assertEquals(Long.parseLong(bars.get(0)[0]), canvas.START_INDEX);

    // A search that finds nothing leaves the Seek slider working, and keeps the marks of the
    // last page, which is shorter than a view.
    slide(besideLabel("Seek: ", 1), 90);
    // 90 percent of END_INDEX, so 10000 sample times give a start of 9000.
    assertEquals(canvas.END_INDEX * 9 / 10, canvas.START_INDEX);
    int marks = canvas.annotation_indeces.size();
    assertTrue(marks > 0);
    click("Search for next annotation instance");
    assertEquals(marks, canvas.annotation_indeces.size());
    click("Search for previous annotation instance");
    assertEquals(marks, canvas.annotation_indeces.size());
  }

  @Test
  public void signalVisibilityHidesAndShowsChannels() throws Exception {
    loadRecord();
    choose("Select active signal", "V1");
    click("Click to hide selected signal");
    // sigvals holds "1" or "0" for each channel, in channel order, so index 1 is V1.
    assertEquals("0", canvas.sigvals.get(1));
    assertEquals("1", canvas.sigvals.get(0));
    click("Click to make selected signal visible");
    assertEquals("1", canvas.sigvals.get(1));

    // setState changes the selection, which fires item events but no action event. The canvas
    // therefore has to react to item changes for this to hide MLII.
    check("MLII", false);
    assertEquals("0", canvas.sigvals.get(0));
    check("Show All", true);
    assertEquals("1", canvas.sigvals.get(0));
    assertEquals("1", canvas.sigvals.get(1));
  }

  @Test
  public void moviePlaysPausesAndResets() throws Exception {
    loadRecord();
    // An offset of -1 means this slider sits just before its label.
    slide(besideLabel("Adjust Speed", -1), 100);
    click("Play waveform as a movie");
    // This waits until at least one timer tick has moved the view.
    waitFor(new Check() {
      public boolean ok() {
        return canvas.START_INDEX > 0;
      }
    });
    click("Pause current waveform movie");
    long at = canvas.START_INDEX;
    assertFalse(canvas.timer_interrupt_generator.isRunning());
    // The event thread runs queued events in order, so this empty task returns only after any tick
    // posted before Pause has run.
    edt(new Runnable() {   // lets a tick queued before Pause run: it must not move the view
      public void run() {
      }
    });
    assertEquals(at, canvas.START_INDEX);

    click("Stop and reset waveform viewing");
    assertEquals(0, canvas.START_INDEX);
    assertFalse(canvas.timer_interrupt_generator.isRunning());
  }

  @Test
  public void emailToSendsTheChartRequest() throws Exception {
    loadRecord();
    // One full step forward makes the start nonzero, so the start-seconds check below cannot pass
    // by chance at 0.
    click("Next waveform(full-timespan)");
    final JTextField address = (JTextField) find(JTextField.class, "ENTER YOUR ADDRESS");
    edt(new Runnable() {
      public void run() {
        address.setText("someone@example.com");
      }
    });
    // The server runs in this JVM and prints the chart request on System.out, so stdout is
    // captured for the click. The finally block restores it.
    PrintStream out = System.out;
    ByteArrayOutputStream said = new ByteArrayOutputStream();
    System.setOut(new PrintStream(said, true));
    try {
      click("Email To:");
    } finally {
      System.setOut(out);
    }
    String line = said.toString();
    assertTrue(line, line.contains("record s100,"));
    // The start in seconds is START_INDEX / SAMPLING_FREQUENCY rounded, so 2500 at 250 Hz gives
    // "start 10 s".
    assertTrue(line, line.contains("start " + Math.round(canvas.START_INDEX / canvas.SAMPLING_FREQUENCY) + " s"));
    assertTrue(line, line.contains("mailed to someone@example.com"));
    assertFalse(line, line.contains("Exception"));
  }

  @Test
  public void helpShowsTheChosenTopic() throws Exception {
    final JList toc = (JList) find(JList.class, null);
    edt(new Runnable() {
      public void run() {
        // Selecting a list entry is enough to load that topic into the text pane.
        toc.setSelectedIndex(10);   // " - Symbol Definitions"
      }
    });
    JTextPane page = (JTextPane) find(JTextPane.class, null);
    String text = page.getDocument().getText(0, page.getDocument().getLength());
    assertTrue(text, text.contains("Symbol Definitions"));
    assertTrue(text, text.contains("Isolated QRS-like artifact"));
  }

  //********************************************************************//
  // Rules the jobs rest on                                             //
  //********************************************************************//
  @Test
  public void annotatorNamesAreCutAtTheirFirstDash() throws Exception {
    assertEquals("ref", applet.parsestring("ref-reference beat labels"));
    // A string that begins with "(" comes back whole, and so does one with no dash, as on the next
    // line.
    assertEquals("(ref-x", applet.parsestring("(ref-x"));
    assertEquals("ref", applet.parsestring("ref"));

    chooseDatabase("synth");
    // ANNOTATOR is set directly, bypassing the combo, to check that Load Record then leaves
    // anntype empty.
    hermes.ANNOTATOR = "(ref-x";
    click("Load Record");
    assertEquals("", canvas.anntype);
  }

  @Test
  public void serverRequestReturnsTheWholeBodyOrNothing() throws Exception {
    assertEquals("Synthetic noisy records (noise)\nSynthetic arrhythmia records (synth)\n",
            applet.ServerRequest(hermes.SERVER + "/cgi-bin/hermes/list_dbs.cgi"));
    // Both a malformed address and a refused connection give an empty string instead of an
    // exception.
    assertEquals("", applet.ServerRequest("no address"));
    assertEquals("", applet.ServerRequest("http://127.0.0.1:1/"));
  }

  //********************************************************************//
  // Helpers                                                            //
  //********************************************************************//
  interface Check {
    /**
     * Evaluated on the event thread by waitFor.
     */
    boolean ok();
  }

  void chooseDatabase(String name) throws Exception {
    JComboBox db = (JComboBox) find(JComboBox.class, "Click here to scroll through available databases");
    for (int i = 0; i < db.getItemCount(); i++) {
      if (((String) db.getItemAt(i)).endsWith("(" + name + ")")) {
        // When no entry ends with "(name)", this does nothing and raises no error.
        choose("Click here to scroll through available databases", db.getItemAt(i));
      }
    }
  }

  /** Loads record s100 of synth with annotator ref, and waits for its first paint. */
  void loadRecord() throws Exception {
    chooseDatabase("synth");
    click("Load Record");
    waitFor(new Check() {
      public boolean ok() {
        // The wait needs both data fetched and popup_on_off set to 1.
        return canvas.signal.size() > 0 && canvas.popup_on_off == 1;
      }
    });
  }

  /** The first component of that type in the frame whose tooltip is key, or whose text starts with it. */
  Component find(final Class type, final String key) throws Exception {
    // The one-element array carries the result out of the event-thread task.
    final Component[] found = new Component[1];
    edt(new Runnable() {
      public void run() {
        found[0] = search(frame.getContentPane(), type, key);
      }
    });
    if (found[0] == null) {
      fail("no " + type.getSimpleName() + " " + key);
    }
    return found[0];
  }

  static Component search(Component c, Class type, String key) {
    if (type.isInstance(c)) {
      String text = c instanceof AbstractButton ? ((AbstractButton) c).getText()
              : c instanceof JLabel ? ((JLabel) c).getText()
              : c instanceof JTextField ? ((JTextField) c).getText() : null;
      String tip = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent) c).getToolTipText() : null;
      // A null key matches any component of the type; otherwise the tooltip must be equal, or the
      // button, label or field text must start with the key. A parent is checked before its
      // children.
      if (key == null || key.equals(tip) || (text != null && text.startsWith(key))) {
        return c;
      }
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        Component f = search(child, type, key);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }

  JSlider besideLabel(String label, int offset) throws Exception {
    Component l = find(JLabel.class, label);
    Container parent = l.getParent();
    for (int i = 0; i < parent.getComponentCount(); i++) {
      if (parent.getComponent(i) == l) {
        // The neighbour at the offset is cast to JSlider, so the offset must point at one.
        return (JSlider) parent.getComponent(i + offset);
      }
    }
    return null;
  }

  void click(String key) throws Exception {
    final AbstractButton b = (AbstractButton) find(AbstractButton.class, key);
    edt(new Runnable() {
      public void run() {
        // doClick(0) runs the action listeners at once on the event thread, with no visible press
        // delay.
        b.doClick(0);
      }
    });
  }

  void choose(String key, final Object item) throws Exception {
    final JComboBox box = (JComboBox) find(JComboBox.class, key);
    edt(new Runnable() {
      public void run() {
        // setSelectedItem fires the combo's action event, as a user's choice would.
        box.setSelectedItem(item);
      }
    });
  }

  void slide(final JSlider slider, final int value) throws Exception {
    edt(new Runnable() {
      public void run() {
        slider.setValue(value);
      }
    });
  }

  void check(final String label, final boolean state) throws Exception {
    edt(new Runnable() {
      public void run() {
        // Every submenu component is cast to JCheckBoxMenuItem.
        for (Component c : canvas.submenu.getMenuComponents()) {
          if (((JCheckBoxMenuItem) c).getText().equals(label)) {
            ((JCheckBoxMenuItem) c).setState(state);
          }
        }
      }
    });
  }

  /** Clicks a browse button: the start moves by delta, to within the Seek slider's whole percent, which follows. */
  void move(String key, long delta) throws Exception {
    long before = canvas.START_INDEX;
    click(key);
    // The start snaps to whole Seek percents, so one percent of END_INDEX is the tolerance: with
    // 100000 sample times, 1000.
    long step = canvas.END_INDEX / 100;
    assertTrue(canvas.START_INDEX + " is not " + (before + delta), Math.abs(canvas.START_INDEX - before - delta) <= step);
    // With START_INDEX 25000 of 100000, the slider must read 25.
    assertEquals(Math.round(100.0 * canvas.START_INDEX / canvas.END_INDEX), besideLabel("Seek: ", 1).getValue());
  }

  static void edt(Runnable r) throws Exception {
    // invokeAndWait must be called from off the event thread, as JUnit's thread is. An exception
    // thrown inside the task comes back wrapped and fails the test.
    SwingUtilities.invokeAndWait(r);
  }

  static void waitFor(final Check check) throws Exception {
    final boolean[] ok = new boolean[1];
    // The condition is polled every 20 ms, on the event thread so it reads fields without racing
    // that thread's writes, for at most 20 seconds.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      edt(new Runnable() {
        public void run() {
          ok[0] = check.ok();
        }
      });
      if (ok[0]) {
        return;
      }
      Thread.sleep(20);
    }
    fail("timed out");
  }

  /** The stored value of channel ch at sample t of s100. */
  static int sample(long t, int ch) throws IOException {
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(SYNTH, "s100.dat").toPath()));
    // A short is read at byte offset (t * 2 + ch) * 2, which assumes two channels: t = 3, ch = 1
    // gives short 7 at byte 14.
    return b.order(ByteOrder.LITTLE_ENDIAN).getShort((int) (t * 2 + ch) * 2);
  }

  /** The annotations of s100 by that annotator before sample end, as {sample, symbol}. */
  static List<String[]> annotations(String annotator, long end) throws IOException {
    List<String[]> out = new ArrayList<String[]>();
    for (String line : Files.readAllLines(new File(SYNTH, "s100." + annotator).toPath())) {
      String[] a = line.split(" ", 2);
      // Lines starting with "#" are skipped before parseLong runs. The end is exclusive.
      if (!line.startsWith("#") && Long.parseLong(a[0]) < end) {
        out.add(a);
      }
    }
    return out;
  }
}
