/*
 * Forwards mouse presses to ConfigReader.dispatch, passing the owner's resolved target, the event
 * and a callback that calls ExitHandler.handlePress on the owner.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressListener extends MouseAdapter {
	final ExitHandler owner;
	@Override public void mousePressed(MouseEvent event) {
		ConfigReader.dispatch(ExitHandler.resolveTarget(owner), event, () -> ExitHandler.handlePress(owner));
	}

	private PressListener(ExitHandler owner) {
		this.owner = owner;
	}

	PressListener(ExitHandler exitHandler, ExitOnCloseListener eocl) {
		this(exitHandler);
	}
}
