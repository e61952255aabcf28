/*
 * Asks, in a modal dialog, for an environment file and a list of species files and turns them into
 * an Environment. createNewSimulation clears the last result, shows the dialog and blocks until it
 * is hidden. OK builds the environment through readSimulation before hiding, while Cancel only
 * hides, so the caller sees whatever the environment field holds at that point. The Browse and Add
 * buttons only write paths into the text field and area, which readSimulation parses later.
 */
package proj1.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import proj1.Environment;
import proj1.Parameters;

/**
 * A modal dialog that asks for an environment parameter file and one or more species parameter
 * files, and makes a new Environment from them.
 */
public class SimulationDialog extends JDialog {

  private JTextField envField = new JTextField(30);
  private JTextArea speciesArea = new JTextArea(4, 30); // one file per line
  /**
   * Result of the last OK; stays null after Cancel, closing the window, or a read failure.
   */
  private Environment environment = null;

  public SimulationDialog(JFrame owner) {
    // The true flag makes the dialog modal, which is what lets createNewSimulation block in
    // setVisible until a button hides it.
    super(owner, "New Simulation", true);

    JButton envButton = new JButton("Browse...");
    envButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showOpenDialog(SimulationDialog.this) == JFileChooser.APPROVE_OPTION) {
          envField.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
      }
    });
    JButton speciesButton = new JButton("Add...");
    speciesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(true);
        if (fileChooser.showOpenDialog(SimulationDialog.this) == JFileChooser.APPROVE_OPTION) {
          File[] files = fileChooser.getSelectedFiles();
          for (int i = 0; i < files.length; i++) {
            // Each chosen file is appended as its own line, so repeated Add presses accumulate; a
            // duplicate line would be loaded as a separate species.
            speciesArea.append(files[i].getAbsolutePath() + "\n");
          }
        }
      }
    });
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Built before hiding, because hiding releases the blocked setVisible in
        // createNewSimulation, which then returns this field.
        environment = readSimulation();
        setVisible(false);
      }
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        setVisible(false);
      }
    });

    JPanel envPanel = new JPanel(new BorderLayout());
    envPanel.add(new JLabel("Environment file (empty for the defaults):"), BorderLayout.NORTH);
    envPanel.add(envField, BorderLayout.CENTER);
    envPanel.add(envButton, BorderLayout.EAST);

    JPanel speciesPanel = new JPanel(new BorderLayout());
    speciesPanel.add(new JLabel("Species files, one per line:"), BorderLayout.NORTH);
    speciesPanel.add(new JScrollPane(speciesArea), BorderLayout.CENTER);
    speciesPanel.add(speciesButton, BorderLayout.EAST);

    JPanel filePanel = new JPanel(new BorderLayout());
    filePanel.add(envPanel, BorderLayout.NORTH);
    filePanel.add(speciesPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(filePanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    pack();
  }

  /**
   * Shows the dialog and returns the new Environment, or null when cancelled or when a file can't
   * be read.
   */
  public Environment createNewSimulation() {
    // Cleared each time so a result from an earlier OK is not returned after a later Cancel.
    environment = null;
    setLocationRelativeTo(getOwner());
    setVisible(true);
    return environment;
  }

  private Environment readSimulation() {
    try {
      Parameters envParams = new Parameters();
      String envFile = envField.getText().trim();
      // An empty field leaves envParams with no entries, so every environment lookup falls back to
      // its default.
      if (envFile.length() > 0) {
        load(envParams, envFile);
      }
      List speciesParams = new ArrayList();
      String[] speciesFiles = speciesArea.getText().split("\n");
      for (int i = 0; i < speciesFiles.length; i++) {
        // Blank lines, such as the empty tail left by the newline that Add writes, are skipped;
        // each other line is trimmed and loaded into its own Parameters, in text order. For
        // "a\n\nb\n", split gives [a, "", b] and two species are read.
        if (speciesFiles[i].trim().length() > 0) {
          Parameters params = new Parameters();
          load(params, speciesFiles[i].trim());
          speciesParams.add(params);
        }
      }
      return new Environment(envParams,
          (Parameters[]) speciesParams.toArray(new Parameters[speciesParams.size()]));
    } catch (IOException ioe) {
      // A file that fails to open or read aborts the whole build; the message shows the exception
      // text, and null is returned just as for Cancel.
      JOptionPane.showMessageDialog(this, "Cannot read " + ioe.getMessage(), "New Simulation",
          JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }

  private void load(Parameters params, String fileName) throws IOException {
    InputStream in = new BufferedInputStream(new FileInputStream(fileName));
    try {
      params.load(in);
    } finally {
      // Closing in finally releases the file even when loading it fails.
      in.close();
    }
  }
}
