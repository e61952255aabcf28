/*
 * Drives MainGUI through its real menus and dialogs. A modal dialog blocks the thread that opens
 * it, so items that open one are clicked with invokeLater. The test thread then polls
 * Window.getWindows for the dialog, fills it on the event thread with invokeAndWait, clicks its
 * button later again, and polls until the dialog hides. find searches the component tree depth
 * first, and item searches the menu bar by label, failing the test when the label is absent. Each
 * test starts from a fresh window built in open.
 */
package proj1.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window through its menus and dialogs; runs under a display (xvfb-run).
 */
public class MainGUITest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private MainGUI gui = null;

  @Before
  public void open() throws Exception {
    gui = new MainGUI();
    // init builds Swing components, so it runs on the event thread.
    SwingUtilities.invokeAndWait(() -> gui.init());
  }

  @After
  public void close() throws Exception {
    // hiding ends run(); disposing would exit the JVM, as Quit does
    SwingUtilities.invokeAndWait(() -> gui.mainFrame.setVisible(false));
  }

  private JMenuItem item(String text) {
    JMenuBar bar = gui.mainFrame.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu menu = bar.getMenu(i);
      for (int j = 0; j < menu.getItemCount(); j++) {
        // getItem returns null for separators, hence the null check before reading the label.
        if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text)) {
          return menu.getItem(j);
        }
      }
    }
    throw new AssertionError(text);
  }

  private void click(String text) throws Exception {
    // Waiting with invokeAndWait suits only items that open no modal dialog; items that do open
    // one go through clickLater.
    SwingUtilities.invokeAndWait(() -> item(text).doClick());
  }

  private void clickLater(AbstractButton button) {
    SwingUtilities.invokeLater(() -> button.doClick());
  }

  /** Waits for a modal dialog, other than the one given, to show. */
  private JDialog waitForDialog(Window other) throws Exception {
    // Polls for up to 200 times 50 ms, about ten seconds, and returns the first showing JDialog
    // other than the one given; passing the open dialog lets an error box shown over it be found.
    for (int tries = 0; tries < 200; tries++) {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++) {
        if (windows[i] instanceof JDialog && windows[i] != other && windows[i].isShowing()) {
          return (JDialog) windows[i];
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  private void waitUntilClosed(Window window) throws Exception {
    for (int tries = 0; tries < 200 && window.isShowing(); tries++) {
      Thread.sleep(50);
    }
    assertTrue(!window.isShowing());
    // An empty task on the event thread returns only after the events queued before it have run,
    // so work the closing dialog set off has finished before the test checks state.
    SwingUtilities.invokeAndWait(() -> { });
  }

  private Component find(Container container, Class type, String text) {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      // When text is given, a match must also carry that label; text is only passed together with
      // AbstractButton as the type, so the cast holds.
      if (type.isInstance(components[i]) && (text == null
          || text.equals(((AbstractButton) components[i]).getText()))) {
        return components[i];
      }
      if (components[i] instanceof Container) {
        Component found = find((Container) components[i], type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private File envFile(int width, int height) throws Exception {
    File file = tmp.newFile();
    FileWriter writer = new FileWriter(file);
    writer.write("width=" + width + "\nheight=" + height + "\ndataDirectory="
        + tmp.newFolder().getPath().replace('\\', '/') + "\n");
    writer.close();
    return file;
  }

  /** Fills in File > New Simulation and presses the button; returns the dialog. */
  private JDialog newSimulation(String envFile, String button) throws Exception {
    JDialog dialog = waitForDialogFrom("New Simulation");
    // The fields are filled on the event thread while the modal dialog waits; the button is then
    // clicked later because OK may itself open a modal error box that would block invokeAndWait.
    SwingUtilities.invokeAndWait(() -> {
      ((JTextField) find(dialog, JTextField.class, null)).setText(envFile);
      ((JTextArea) find(dialog, JTextArea.class, null))
          .setText("samples/herbivores.species\nsamples/carnivores.species\n");
    });
    clickLater((AbstractButton) find(dialog, AbstractButton.class, button));
    return dialog;
  }

  private JDialog waitForDialogFrom(String menuItem) throws Exception {
    clickLater(item(menuItem));
    return waitForDialog(null);
  }

  private Dimension worldSize() {
    // The panel's preferred size is expected to match the world's width and height, which shows
    // which simulation is current.
    return find(gui.mainFrame, SimPanel.class, null).getPreferredSize();
  }

  /** Opens View > Statistics, reads it and closes it. */
  private String statistics() throws Exception {
    JDialog dialog = waitForDialogFrom("Statistics");
    // The statistics box is a JOptionPane whose message is read as text before OK dismisses it.
    String message = ((JOptionPane) find(dialog, JOptionPane.class, null)).getMessage().toString();
    clickLater((AbstractButton) find(dialog, AbstractButton.class, "OK"));
    waitUntilClosed(dialog);
    return message;
  }

  private void choose(String menuItem, File file) throws Exception {
    JDialog dialog = waitForDialogFrom(menuItem);
    JFileChooser chooser = (JFileChooser) find(dialog, JFileChooser.class, null);
    SwingUtilities.invokeAndWait(() -> {
      // Setting the file and approving it closes the chooser as if a user had picked that file.
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    waitUntilClosed(dialog);
  }

  @Test
  public void anUnreadableParametersFileStillLeavesTheWindowRunning() throws Exception {
    // main runs on its own daemon thread because it is expected not to return while its window is
    // open; two seconds later it must still be alive, even though the environment file is missing.
    Thread main = new Thread(() -> MainGUI.main(new String[] {
        new File(tmp.getRoot(), "missing.env").getPath(), "samples/herbivores.species" }));
    main.setDaemon(true);
    main.start();
    main.join(2000);
    assertTrue(main.isAlive());
    // Hides the frame that main opened so it does not outlive the test; the fixture's own frame is
    // left for close.
    SwingUtilities.invokeAndWait(() -> {
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++) {
        if (frames[i] != gui.mainFrame) {
          frames[i].setVisible(false);
        }
      }
    });
  }

  @Test
  public void zoomChangesTheScaleInTheTitle() throws Exception {
    click("Zoom In");
    // From the start, one Zoom In is expected to give 112%, and two Zoom Outs from there 87%.
    assertEquals("Simulation 112%", gui.mainFrame.getTitle());
    click("Zoom Out");
    click("Zoom Out");
    assertEquals("Simulation 87%", gui.mainFrame.getTitle());
  }

  @Test
  public void newSimulationFromFilesStepsAndShowsItsStatistics() throws Exception {
    waitUntilClosed(newSimulation(envFile(800, 600).getPath(), "OK"));
    assertEquals(new Dimension(800, 600), worldSize());

    for (int i = 0; i < 25; i++) {
      click("Step");
    }
    String stats = statistics();
    // With 25 steps and no births, every agent is expected to be 25 steps old.
    assertTrue(stats, stats.contains("Time step: 25") && stats.contains("Offspring: 0")
        && stats.contains("Average age: 25"));
  }

  @Test
  public void cancelOrAnUnreadableFileKeepsTheSimulation() throws Exception {
    waitUntilClosed(newSimulation(envFile(800, 600).getPath(), "OK"));

    // Cancel must leave the 800 by 600 world in place.
    waitUntilClosed(newSimulation(envFile(400, 400).getPath(), "Cancel"));
    assertEquals(new Dimension(800, 600), worldSize());

    JDialog dialog = newSimulation(new File(tmp.getRoot(), "missing.env").getPath(), "OK");
    // The missing file makes readSimulation show an error box over the still-open dialog; its
    // message must name the file, and the dialog hides only after that box is dismissed.
    JDialog error = waitForDialog(dialog);
    String message = ((JOptionPane) find(error, JOptionPane.class, null)).getMessage().toString();
    assertTrue(message, message.contains("missing.env"));
    clickLater((AbstractButton) find(error, AbstractButton.class, "OK"));
    waitUntilClosed(dialog);
    // A failed read yields null, and the earlier world must still be shown.
    assertEquals(new Dimension(800, 600), worldSize());
  }

  @Test
  public void aSavedPopulationLoadsBack() throws Exception {
    waitUntilClosed(newSimulation(envFile(800, 600).getPath(), "OK"));
    for (int i = 0; i < 25; i++) {
      click("Step");
    }
    File file = new File(tmp.getRoot(), "saved.pop");
    choose("Save Population", file);
    // The saved text is expected to open with the population count, two here.
    assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("Environment.numPopulations=2"));

    choose("Load Population", file);
    String stats = statistics();
    // Loading keeps the time step, but agents rebuilt from genotypes start again at age 0.
    assertTrue(stats, stats.contains("Time step: 25") && stats.contains("Average age: 0"));
  }

  @Test
  public void runMovesTheSimulationUntilPaused() throws Exception {
    waitUntilClosed(newSimulation(envFile(800, 600).getPath(), "OK"));
    // run does not return while the window shows, so it gets its own daemon thread, which close
    // ends by hiding the frame.
    Thread runner = new Thread(() -> gui.run());
    runner.setDaemon(true);
    runner.start();
    // The first label in the content pane is taken as the time display, which starts at 00.
    JLabel time = (JLabel) find(gui.mainFrame.getContentPane(), JLabel.class, null);

    click("Run");
    for (int tries = 0; tries < 200 && time.getText().equals("00"); tries++) {
      Thread.sleep(50);
    }
    assertNotEquals("00", time.getText());
    click("Pause");
    // The short wait lets a step already under way finish before sampling; after that the text
    // must not change for half a second.
    Thread.sleep(200);
    String paused = time.getText();
    Thread.sleep(500);
    assertEquals(paused, time.getText());
  }
}
