/*
 * Builds the Swing window for the simulator: a menu bar, a SimPanel inside a scroll pane, and a
 * four-label status bar. main calls init, can load an Environment and a population from two
 * arguments, then runs run() on the main thread. That loop steps the environment while the running
 * flag is set and the frame is visible. Menu actions run on the Swing event thread and change the
 * flag through setRunning. Saving, loading and stepping in run() all lock the environment object,
 * so a save or load never overlaps a step. Closing the frame ends the loop, and windowClosed then
 * exits the process.
 */
package proj1.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.zip.GZIPInputStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import proj1.DataDecoder;
import proj1.DataEncoder;
import proj1.Environment;
import proj1.Parameters;

/**
 * A simple main class for running the simulator.
 */
public class MainGUI implements Runnable {

  // the simulation
  private Environment environment = null;

  // main frame
  JFrame mainFrame = null;

  // menus
  private JMenu fileMenu = null;
  private JMenuItem newSimulationMenuItem = null;
  private JMenuItem savePopulationMenuItem = null;
  private JMenuItem loadPopulationMenuItem = null;
  private JMenuItem quitMenuItem = null;

  private JMenu controlsMenu = null;
  private JMenuItem runMenuItem = null;
  private JMenuItem pauseMenuItem = null;
  private JMenuItem stepMenuItem = null;

  private JMenu viewMenu = null;
  private JMenuItem zoomInMenuItem = null;
  private JMenuItem zoomOutMenuItem = null;
  private JCheckBoxMenuItem renderMenuItem = null;
  private JMenuItem statsMenuItem = null;

  // components
  private SimPanel simPanel = null;
  private JScrollPane scrollPane = null;
  private JLabel timeStepLabel = null;
  private JLabel speedLabel = null;
  private JLabel offspringLabel = null;
  private JLabel fitnessLabel = null;

  // parameters
  private float speed = 0;
  /**
   * Written on the event thread by the menu actions and read by the run loop on the main thread,
   * so it is volatile so the loop sees each change.
   */
  private volatile boolean running = false;
  private boolean render = true;

  public void init() {

    // make main frame and add listener
    mainFrame = new JFrame("Simulation");

    // Quit reaches the same code by sending WINDOW_CLOSING. Disposing the frame in windowClosing
    // makes isVisible false, which ends run(). The dispose also leads to windowClosed, which waits
    // 100 ms and then calls System.exit.
    mainFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        mainFrame.dispose();
        setRunning(false);
      }

      public void windowClosed(WindowEvent we) {
        setRunning(false);
        try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
        System.exit(0);
      }
    });

    // make a main menu
    initMainMenu();

    // make panels and buttons
    simPanel = new SimPanel();
    scrollPane = new JScrollPane(simPanel);
    timeStepLabel = new JLabel("00");
    speedLabel = new JLabel("x1");
    offspringLabel = new JLabel("0 offspring");
    fitnessLabel = new JLabel("0.0");

    // make a status bar
    JPanel labelPanel = new JPanel(new GridLayout(1, 4));
    labelPanel.add(timeStepLabel);
    labelPanel.add(speedLabel);
    labelPanel.add(offspringLabel);
    labelPanel.add(fitnessLabel);

    // add everything
    mainFrame.getContentPane().setLayout(new BorderLayout());
    mainFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);
    mainFrame.getContentPane().add(labelPanel, BorderLayout.SOUTH);

    // ready to run!
    setRunning(false);

    // go
    showTitle();
    mainFrame.pack();
    mainFrame.show();
  }

  /**
   * Run and Step are enabled only while paused, and Pause only while running. It uses the menu
   * items, so it must not be called before initMainMenu has built them, as init does.
   */
  final void setRunning(boolean running) {
    this.running = running;
    runMenuItem.setEnabled(!running);
    pauseMenuItem.setEnabled(running);
    stepMenuItem.setEnabled(!running);
  }

  private void showTitle() {
    // A scale of 1.25 gives the title "Simulation 125%".
    int zoom = (int) (simPanel.getScale() * 100);
    mainFrame.setTitle("Simulation " + zoom + "%");
  }

  protected void zoomIn() {
    simPanel.zoomIn();
    showTitle();
  }

  protected void zoomOut() {
    simPanel.zoomOut();
    showTitle();
  }

  protected void step() {
    // Does nothing until a simulation exists. The Step item is enabled only while paused.
    if (environment != null) {
      environment.step();
      repaint();
    }
  }

  private SimulationDialog simDialog = null;

  protected void newSim() {
    // Pauses before the dialog opens. The dialog is made once and reused. If it returns null, the
    // current environment and panel are kept.
    setRunning(false);

    if (simDialog == null) {
      simDialog = new SimulationDialog(mainFrame);
    }

    Environment environment = simDialog.createNewSimulation();
    if (environment != null) {
      this.environment = environment;
      simPanel.setSimulation(environment.getSimulation());
    }
  }

  protected void savePop() {
    if (environment == null) {
      return;
    }

    // make a file chooser dialog
    JFileChooser fileChooser = new JFileChooser();
    if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      try {
        // If encoding fails with an IOException, the partly written file is deleted and the
        // message is shown in an error dialog.
        Writer out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)));
        DataEncoder encoder = new DataEncoder(out);
        try {
          // run() steps the simulation holding the same lock
          synchronized (environment) {
            environment.encodePopulationGenotypes(encoder);
          }
        } finally {
          encoder.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
        file.delete();
        JOptionPane.showMessageDialog(mainFrame, ioe.getMessage(), "Save Population",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  protected void loadPop() {
    if (environment == null) {
      return;
    }

    // make a file chooser dialog
    JFileChooser fileChooser = new JFileChooser();
    if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      loadPopulation(file.getAbsolutePath());
    }
  }

  private void loadPopulation(String fileName) {
    try {
      Reader in = null;
      // A name ending in ".gz" is read through gzip decompression. Any other name is read as plain
      // text.
      if (!fileName.endsWith(".gz")) {
        in = new InputStreamReader(new BufferedInputStream(new FileInputStream(fileName)));
      } else {
        in = new InputStreamReader(new GZIPInputStream(new BufferedInputStream(new FileInputStream(
            fileName))));
      }
      DataDecoder decoder = new DataDecoder(in);
      try {
        synchronized (environment) {
          environment.decodePopulationGenotypes(decoder);
        }
      } finally {
        decoder.close();
      }
    } catch (Exception e) {
      // a file that is not a population throws a RuntimeException
      e.printStackTrace();
    }
    // Runs whether the load worked or not. A failure is only printed to the error stream, and no
    // dialog is shown.
    simPanel.repaint();
  }

  protected void changeRender() {
    render = !render;
    // Sets the checkbox to match the flag. While the flag is false, repaint skips the panel and
    // updates the labels only every 250 steps.
    renderMenuItem.setState(render);
  }

  protected void viewStats() {
    if (environment == null) {
      return;
    }

    JOptionPane.showMessageDialog(mainFrame, "Time step: "
        + environment.getSimulation().getTimeStep() + "\nOffspring: "
        + environment.getOffspringCount() + "\nAverage fitness: "
        + environment.getAverageFitness() + "\nAverage age: "
        + environment.getAverageAge(), "Statistics", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Formats a number of seconds as hh:mm:ss.
   */
  private String toTime(int time) {

    // Example: 3725 seconds gives hours 1, minutes 2 and seconds 5, so "01:02:05". Hours never
    // wrap, so 360000 seconds gives "100:00:00".
    int mins = (time / 60) % 60;
    int hours = time / 3600;
    int secs = time % 60;

    StringBuffer buffer = new StringBuffer();
    if (hours < 10) {
      buffer.append('0');
    }
    buffer.append(hours);
    buffer.append(':');
    if (mins < 10) {
      buffer.append('0');
    }
    buffer.append(mins);
    buffer.append(':');
    if (secs < 10) {
      buffer.append('0');
    }
    buffer.append(secs);
    return buffer.toString();
  }

  /**
   * Formats the speed with at most two decimals, so 1.234 becomes "  x1.23".
   */
  private MessageFormat speedFormat = new MessageFormat("  x{0,number,#.##}");

  private void repaint() {
    if (render && !isMinimised()) {
      simPanel.repaint();
    }

    if (environment != null) {
      int timestep = environment.getSimulation().getTimeStep();
      // The labels refresh every 25 steps while the panel is drawn and every 250 steps otherwise.
      // The label takes timestep / 25 as seconds, so with rendering on it updates once per
      // simulated second.
      int update = (render && !isMinimised()) ? 25 : 250;

      if (timestep % update == 0) {
        timeStepLabel.setText(toTime(timestep / 25));
        timeStepLabel.repaint();
        speedLabel.setText(speedFormat.format(new Object[] { new Float(speed) }));
        speedLabel.repaint();
        offspringLabel.setText(environment.getOffspringCount() + " offspring");
        offspringLabel.repaint();
        fitnessLabel.setText(String.valueOf(environment.getAverageFitness()));
        fitnessLabel.repaint();
      }
    }
  }

  private boolean isMinimised() {
    // The frame is minimised when the ICONIFIED bit is set in its extended state.
    if ((mainFrame.getExtendedState() & Frame.ICONIFIED) != 0) {
      return true;
    }
    return false;
  }

  public void run() {
    long start = System.currentTimeMillis();
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    // Ends once the frame is disposed. While paused or with no environment, it sleeps 100 ms per
    // pass.
    while (mainFrame.isVisible()) {
      if (running && environment != null) {
        synchronized (environment) {
          environment.step();
        }
        repaint();
        // Every 100 steps are 4 simulated seconds (4000 ms at 25 steps per second). So speed is
        // simulated time over real time. If 100 steps take 2000 ms, speed is 2.
        if (environment.getSimulation().getTimeStep() % 100 == 0) {
          speed = 4000.0f / (System.currentTimeMillis() - start);
          start = System.currentTimeMillis();
        }
      } else {
        // saves cpu resources
        try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
      }
    }
  }

  private void initMainMenu() {
    // file menu
    fileMenu = new JMenu("File");
    newSimulationMenuItem = new JMenuItem("New Simulation");
    // setAccel pairs each key with the platform's menu shortcut modifier.
    setAccel(newSimulationMenuItem, KeyEvent.VK_N);
    newSimulationMenuItem.addActionListener(new ActionAdapter(this, "newSim"));
    savePopulationMenuItem = new JMenuItem("Save Population");
    setAccel(savePopulationMenuItem, KeyEvent.VK_S);
    savePopulationMenuItem.addActionListener(new ActionAdapter(this, "savePop"));
    loadPopulationMenuItem = new JMenuItem("Load Population");
    setAccel(loadPopulationMenuItem, KeyEvent.VK_L);
    loadPopulationMenuItem.addActionListener(new ActionAdapter(this, "loadPop"));
    quitMenuItem = new JMenuItem("Quit");
    setAccel(quitMenuItem, KeyEvent.VK_Q);
    quitMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        setRunning(false);
        // Sending WINDOW_CLOSING makes Quit close the window the same way as the window's close
        // button.
        mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
      }
    });
    fileMenu.add(newSimulationMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(savePopulationMenuItem);
    fileMenu.add(loadPopulationMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(quitMenuItem);

    // control menu
    controlsMenu = new JMenu("Controls");
    runMenuItem = new JMenuItem("Run");
    setAccel(runMenuItem, KeyEvent.VK_R);
    runMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        setRunning(true);
      }
    });
    pauseMenuItem = new JMenuItem("Pause");
    setAccel(pauseMenuItem, KeyEvent.VK_PERIOD);
    pauseMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        setRunning(false);
      }
    });
    stepMenuItem = new JMenuItem("Step");
    setAccel(stepMenuItem, KeyEvent.VK_COMMA);
    stepMenuItem.addActionListener(new ActionAdapter(this, "step"));
    controlsMenu.add(runMenuItem);
    controlsMenu.add(pauseMenuItem);
    controlsMenu.add(stepMenuItem);

    // view menu
    viewMenu = new JMenu("View");
    zoomInMenuItem = new JMenuItem("Zoom In");
    setAccel(zoomInMenuItem, KeyEvent.VK_I);
    zoomInMenuItem.addActionListener(new ActionAdapter(this, "zoomIn"));
    zoomOutMenuItem = new JMenuItem("Zoom Out");
    setAccel(zoomOutMenuItem, KeyEvent.VK_O);
    zoomOutMenuItem.addActionListener(new ActionAdapter(this, "zoomOut"));
    renderMenuItem = new JCheckBoxMenuItem("Render");
    // The item toggles its own check state when clicked, and changeRender then sets the state
    // again from the render flag.
    renderMenuItem.addActionListener(new ActionAdapter(this, "changeRender"));
    renderMenuItem.setState(render);
    statsMenuItem = new JMenuItem("Statistics");
    statsMenuItem.addActionListener(new ActionAdapter(this, "viewStats"));
    viewMenu.add(zoomInMenuItem);
    viewMenu.add(zoomOutMenuItem);
    viewMenu.addSeparator();
    viewMenu.add(renderMenuItem);
    viewMenu.addSeparator();
    viewMenu.add(statsMenuItem);

    // add to main bar
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(controlsMenu);
    menuBar.add(viewMenu);
    mainFrame.setJMenuBar(menuBar);
  }

  private void setAccel(JMenuItem item, int keyCode) {
    item.setAccelerator(KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask()));
  }

  /**
   * Reads simulation parameters from the file and builds an Environment with an empty
   * extra-parameters array. On an IOException it only prints the error, so environment stays null.
   */
  private void loadEnv(String fileName) {
    try {
      Parameters params = new Parameters();
      InputStream in = new BufferedInputStream(new FileInputStream(fileName));
      try {
        params.load(in);
      } finally {
        in.close();
      }
      environment = new Environment(params, new Parameters[] {});
      simPanel.setSimulation(environment.getSimulation());
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public static void main(String[] args) {

    // use the screen menu bar on OS X
    try {
      // Set before any Swing component is made. A Throwable here, such as a security refusal, is
      // ignored.
      System.setProperty("apple.laf.useScreenMenuBar", "true");
    } catch (Throwable e) {
    }

    // make a gui
    MainGUI mainGUI = new MainGUI();
    mainGUI.init();
    // Exactly two arguments are taken as a parameter file and then a population file. Any other
    // count starts with no simulation.
    if (args.length == 2) {
      mainGUI.loadEnv(args[0]);
      // If loadEnv failed, the environment is still null and there is nothing to load into.
      if (mainGUI.environment != null) {
        mainGUI.loadPopulation(args[1]);
      }
    }

    // run sim
    mainGUI.run();
  }
}
