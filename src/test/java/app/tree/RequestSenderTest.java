/*
 * Checks that a RequestSender dialog answers JOptionPane.CLOSED_OPTION when its window gets a
 * closing event, and that the window is disposed afterwards.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class RequestSenderTest {
	// SqlConnection asks for a table through RequestSender; closing the window (EditorFrameCloseListener) means no choice.
	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void closingTheWindowAnswersClosedAndDisposesIt() throws Exception {
		// One-element arrays let the code run on the event thread hand the sender and its answer
		// back to the test thread.
		RequestSender[] sender = new RequestSender[1];
		int[] answer = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			sender[0] = new RequestSender("table", new JLabel("choose"), null);
			// Started before showDialog, this one-shot timer sends the closing event while the
			// dialog is waiting for an answer.
			Timer close = new Timer(200, e -> RequestSender.getFrame(sender[0]).dispatchEvent(
					new WindowEvent(RequestSender.getFrame(sender[0]), WindowEvent.WINDOW_CLOSING)));
			close.setRepeats(false);
			close.start();
			answer[0] = sender[0].showDialog();
		});
		assertEquals(JOptionPane.CLOSED_OPTION, answer[0]);
		assertFalse(RequestSender.getFrame(sender[0]).isDisplayable());
	}
}
