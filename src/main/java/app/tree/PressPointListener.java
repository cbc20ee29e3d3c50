/*
 * Records where each mouse press lands by writing its x and y into the press point of the shared
 * position object.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressPointListener extends MouseAdapter
{
  final MousePosition position;

  PressPointListener(MousePosition $position)
  {
    position = $position;
  }

  @Override
  public void mousePressed(MouseEvent $event)
  {
    position.pressPoint.x = $event.getX();
    position.pressPoint.y = $event.getY();
  }
}
