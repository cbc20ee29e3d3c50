package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

     class ExitOnCloseListener extends WindowAdapter {
     	final ExitHandler owner;
     	/*
     	 * by attaching this listener to a Window,
     	 * the runtime is shut down when the Window
     	 * is closing.
     	 */
     	ExitOnCloseListener(ExitHandler help) {
     		owner = help;	
     	}
        @Override
        public void windowClosing(WindowEvent e) {
            // Exits with status 0 on every close request; System.exit does not return.
            System.exit(0);
        }
    }
