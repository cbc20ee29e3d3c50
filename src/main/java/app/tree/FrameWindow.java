/*
 * Wraps a Swing frame that shows a DataTablePanel for one element. The models given to the panel
 * start with just the constructor's model, keyed by its scope. show builds and registers the frame
 * on the workspace's WindowStack. dismiss or cancel reports a result code to the optional callback
 * and pops that stack. Package-level static helpers expose the private state and actions to other
 * classes, such as the close listener.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FrameWindow
{
    private final Workspace context;
    private final ScoreEvaluator2 model;
    private       Map<NodeGroup, ScoreEvaluator2> models;
    private final Node element;
    private final Callback listener;
    /**
     * Captured from element.toString() at construction and kept separately from the frame's own
     * title.
     */
    private final String title;
    private boolean done;
    private JFrame frame;

    FrameWindow(Workspace context, ScoreEvaluator2 model, Node element, Callback listener)
    {
        this.context = context;
        this.model = model;
        this.models = new HashMap<>();
        models.put(model.getScope(), model);
        this.element = element;
        this.listener = listener;
        this.title = element.toString();
    }

    public void show(GraphicsConfiguration configuration)
    {
        frame = TextUtil.createFrame(element.toString(), configuration);

        // The default close is turned off so that closing goes only through
        // SessionDialogCloseListener, which can choose between dismissing and cancelling.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new SessionDialogCloseListener(this));

        DataTablePanel panel = new DataTablePanel(context, models, element);
        frame.getContentPane().add(panel);
        frame.pack();

        // Must be balanced by the pop in dismiss or cancel, or the frame stays on the workspace's
        // stack.
        WindowStack.push(context, frame);
    }

    private boolean isDone()
    {
        return this.done;
    }

    private void dismiss()
    {
        if (listener != null) {
            listener.onResult(JOptionPane.OK_OPTION);
        }
        WindowStack.pop(this.context);
    }

    private void cancel()
    {
        if (listener != null) {
            // Cancellation reports code 1, while dismiss reports JOptionPane.OK_OPTION; the stack
            // is popped in both cases.
            listener.onResult(1);
        }
        WindowStack.pop(this.context);
    }

    static boolean isDoneOf(FrameWindow window)
    {
        return window.isDone();
    }

    static void cancelOf(FrameWindow window)
    {
        window.cancel();
    }

    static String getTitle(FrameWindow window)
    {
        return window.title;
    }

    static JFrame getFrame(FrameWindow window)
    {
        return window.frame;
    }

    static void dismissOf(FrameWindow window)
    {
        window.dismiss();
    }
}
