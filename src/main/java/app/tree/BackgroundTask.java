package app.tree;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

/**
 * Runs a task of a window off the event thread. The window is told that it is busy (false) when the task begins
 * and free (true) when it ends; a failure of the task is reported under the window's title.
 */
class BackgroundTask extends SwingWorker<Void, Void> {
    private final String title;
    private final Consumer<Boolean> visible;
    private final ThrowingAction task;

    BackgroundTask(String title, Consumer<Boolean> visible, ThrowingAction task) {
        this.title = title;
        this.visible = visible;
        this.task = task;
        // The window is marked busy as soon as the task is built, before it runs, so the window
        // cannot be used while the task waits.
        visible.accept(false);
    }

    @Override
    protected Void doInBackground() throws Exception {
        this.task.run();
        return null;
    }

    @Override
    protected void done() {
        try {
            // get rethrows a failure of the task wrapped in an exception; its cause is what gets
            // reported when there is one.
            this.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            DialogReporter.reportError(this.title, e.getCause() == null ? e : e.getCause());
        } finally {
            // Runs on every outcome, so the window is freed even after a failure or an interrupt.
            this.visible.accept(true);
        }
    }
}
