/*
 * Binds an AWT action to a reflective call of a no-argument method declared on the target's own
 * class, so any button or menu item can name the method it triggers.
 */
package proj1.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An action listener that calls a named method, taking no arguments, of its target.
 */
public class ActionAdapter implements ActionListener {

  private Object target = null;
  private Method method = null;

  public ActionAdapter(Object target, String methodName) {
    this.target = target;
    try {
      // getDeclaredMethod finds only methods declared on the exact class, not inherited ones; an
      // unknown name fails here, at construction, rather than on the first click.
      method = target.getClass().getDeclaredMethod(methodName, new Class[0]);
    } catch (NoSuchMethodException nsme) {
      throw new RuntimeException(nsme);
    }
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      method.invoke(target, new Object[0]);
    } catch (IllegalAccessException iae) {
      throw new RuntimeException(iae);
    } catch (InvocationTargetException ite) {
      // Rethrows the invoked method's own exception rather than the reflection wrapper.
      throw new RuntimeException(ite.getCause());
    }
  }
}
