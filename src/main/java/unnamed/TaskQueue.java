package unnamed;

import java.util.Vector;

/**
 * Implementation of a queue of tasks waiting
 * to be executed.
 */
public final class TaskQueue implements Runnable {

    /**
     * Keeps the worker loop running.
     * Never set to false at present.
     */
    private volatile boolean running = true;

    /**
     * The vector of tasks to be executed.
     */
    private final Vector tasks = new Vector();

    /**
     * Constructor.
     */
    public TaskQueue() {
        // Each TaskQueue starts its own worker thread, and the loop has no exit, so the thread
        // lives as long as the application.
        new Thread(this).start();
    }


    /**
     * The method used to insert new task to be executed.
     *
     * @param task the task to be executed.
     */
    public void enqueue(Runnable task) {
        // The task is added before notify, so a woken worker finds it in the vector. notify must
        // be called while holding this object's monitor.
        tasks.addElement(task);
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * The run method.
     * This is the method executed by the thread.
     */
    public void run() {
        while (running) {
            // A task stays at index 0 while it runs and is removed only afterwards, so isIdle
            // stays false until it finishes. An exception from a task is swallowed and does not
            // stop the loop.
            while (tasks.size() > 0) {
                // get the task from the vector
                // and execute
                try {
                    ((Runnable) tasks.firstElement()).run();
                } catch (Exception e) {
                }
                // remove the task from the vector
                tasks.removeElementAt(0);
            }

            // all tasks executed; a task enqueued since the vector was seen empty is not waited
            // for, as its notify may have come before the wait
            synchronized (this) {
                try {
                    if (tasks.isEmpty()) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Method to check the state of the thread.
     *
     * @return true if it's currently not executing tasks.
     */
    public boolean isIdle() {
        // True only when no task is waiting or running.
        return tasks.size() == 0;
    }
}
