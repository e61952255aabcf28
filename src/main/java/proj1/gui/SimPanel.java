/*
 * Draws a Simulation onto a scrollable panel at a scale set by an integer zoom level, where scale
 * = level / 8, so level 8 is 100%. Changing the zoom resizes the panel and revalidates its parent
 * so the scroll pane can adjust. paint clears the panel to white, then draws fixed objects and
 * vehicles as circles scaled by that value, then a border. Motor dots, body outlines and sensor
 * field-of-view lines appear only at scale 1 or more.
 */
package proj1.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.JPanel;

import proj1.simulator.FixedObject;
import proj1.simulator.SensorGroup;
import proj1.simulator.Simulation;
import proj1.simulator.Vehicle;
import proj1.simulator.physics.Vector2d;

/**
 * A panel for viewing a simulator.
 */
public class SimPanel extends JPanel {

  // the simulator to draw
  private Simulation sim = null;

  // scale and zoom level
  private float scale = 1;
  private int zoomLevel = 8;

  // colour mapping
  private HashMap colorMap = new HashMap();

  /**
   * Sets the simulator for this panel.
   */
  public void setSimulation(Simulation sim) {
    this.sim = sim;
    // A new simulation always starts at zoom level 8, that is, scale 1.
    zoomLevel = 8;
    setZoom(zoomLevel);
  }

  public void zoomIn() {
    zoomLevel++;
    setZoom(zoomLevel);
  }

  public void zoomOut() {
    // The lowest level is 1 (scale 0.125). zoomIn has no upper bound.
    zoomLevel = Math.max(1, zoomLevel - 1);
    setZoom(zoomLevel);
  }

  private void setZoom(int zoomLevel) {
    setScale(zoomLevel / 8.0f);
  }

  /**
   * Gets the scale for this panel
   */
  public float getScale() {
    return scale;
  }

  /**
   * Sets the scale for this panel.
   */
  private void setScale(float scale) {
    this.scale = scale;

    if (sim != null) {
      // The size follows the scaled simulation, and the parent is revalidated so the scroll pane
      // sees the new size. getParent is called only once a simulation is set.
      setSize((int) (scale * sim.getWidth()), (int) (scale * sim.getHeight()));
      invalidate();
      getParent().validate();
    }

    repaint();
  }

  /**
   * Gets the preferred size.
   */
  public Dimension getPreferredSize() {
    if (sim != null) {
      return new Dimension((int) (scale * sim.getWidth()), (int) (scale * sim.getHeight()));
    } else {
      // With no simulation, the panel asks for 512 by 512.
      return new Dimension(512, 512);
    }
  }

  /**
   * Gets the AWT colour for a simulator colour, caching the result.
   */
  private Color getAWTColor(proj1.simulator.Color color) {
    // Each AWT Color is cached under the simulator colour object, so it is built from getRGB only
    // the first time that key is seen.
    Color awtcolor = (Color) colorMap.get(color);
    if (awtcolor == null) {
      awtcolor = new Color(color.getRGB());
      colorMap.put(color, awtcolor);
    }
    return awtcolor;
  }

  /**
   * Paints this panel.
   */
  public void paint(Graphics g) {
    g.setColor(Color.WHITE);
    Dimension size = getSize();
    g.fillRect(0, 0, size.width, size.height);

    if (sim == null) {
      return;
    }

    // reused vector for motor positions
    Vector2d v = new Vector2d();

    // draw fixed objects
    for (int i = 0; i < sim.getNumFixedObjects(); i++) {
      final FixedObject obj = sim.getFixedObject(i);
      final Vector2d pos = obj.getPosition();
      final float radius = obj.getRadius();
      final int x = (int) (scale * (pos.x - radius));
      final int y = (int) (scale * (pos.y - radius));
      final int w = (int) (scale * (2 * radius));
      final int h = (int) (scale * (2 * radius));
      g.setColor(getAWTColor(obj.getColor()));
      g.fillOval(x, y, w, h);
    }

    // draw vehicles
    for (int i = 0; i < sim.getNumVehicles(); i++) {

      Vehicle veh = sim.getVehicle(i);
      Vector2d pos = veh.getPosition();
      float radius = veh.getRadius();
      float angle = veh.getAngle();

      // draw motor sides
      if (scale >= 1) {
        g.setColor(Color.black);
        final Vehicle.Motor[] motors = new Vehicle.Motor[] { veh.getMotor(0), veh.getMotor(1) };
        for (int j = 0; j < motors.length; j++) {
          Vehicle.Motor motor = motors[j];
          // Passes the shared vector v to getPosition and keeps the vector it returns. Each motor
          // dot has half the vehicle's radius.
          v = motor.getPosition(v);
          int mx = (int) (scale * v.x);
          int my = (int) (scale * v.y);
          int r = (int) (scale * radius / 2);
          g.fillOval(mx - r, my - r, 2 * r, 2 * r);
        }
      }

      // draw body
      int x = (int) (scale * (pos.x - radius));
      int y = (int) (scale * (pos.y - radius));
      int w = (int) (scale * (2 * radius));
      int h = (int) (scale * (2 * radius));
      g.setColor(getAWTColor(veh.getColor()));
      g.fillOval(x, y, w, h);
      if (scale >= 1) {
        g.setColor(Color.black);
        g.drawOval(x, y, w, h);

        // draw lines indicating sensor ranges
        SensorGroup[] sensorGroups = veh.getSensorGroups();
        for (int j = 0; j < sensorGroups.length; j++) {
          SensorGroup sensorGroup = sensorGroups[j];
          final float sensorAngle = angle + sensorGroup.getAngle();
          final float fov = sensorGroup.getFieldOfView();
          x = (int) (scale * pos.x);
          y = (int) (scale * pos.y);
          // Draws two lines from the body centre, at half the field of view on each side of the
          // sensor's heading, each as long as the scaled radius. For example, a heading of 0 and a
          // field of view of 1 radian give lines at -0.5 and +0.5.
          drawAngle(g, x, y, sensorAngle - 0.5 * fov, radius * scale);
          drawAngle(g, x, y, sensorAngle + 0.5 * fov, radius * scale);
        }
      }
    }

    // draw border
    int width = (int) (scale * sim.getWidth());
    int height = (int) (scale * sim.getHeight());
    g.setColor(Color.black);
    // Drawn one pixel short in each direction so the outline falls inside the scaled area.
    g.drawRect(0, 0, width - 1, height - 1);
  }

  private void drawAngle(Graphics g, int x, int y, double angle, float radius) {
    // The angle is in radians. AWT's y axis points down, so positive angles turn clockwise on
    // screen.
    g.drawLine(x, y, (int) (x + radius * Math.cos(angle)), (int) (y + radius * Math.sin(angle)));
  }
}
