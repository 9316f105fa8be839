// Stand-in for the image viewer's algorithm base class: subclasses compute in runAlgorithm(); run()
// calls it and then tells the listeners; startMethod runs the same on a thread of its own.
package gov.nih.mipav.model.algorithms;

import gov.nih.mipav.model.structures.ModelImage;

import java.util.ArrayList;
import java.util.List;

public abstract class AlgorithmBase implements Runnable {

    /** Image the algorithm reads. */
    protected ModelImage srcImage;

    /** Image the algorithm writes, when it writes a single one. */
    protected ModelImage destImage;

    private boolean completed = false;

    private Thread thread;

    private final List<AlgorithmInterface> listeners = new ArrayList<AlgorithmInterface>();

    public AlgorithmBase() { }

    public AlgorithmBase(ModelImage destImage, ModelImage srcImage) {
        this.destImage = destImage;
        this.srcImage = srcImage;
    }

    /** The computation itself; calls setCompleted(true) when it succeeds. */
    public abstract void runAlgorithm();

    /** Runs the algorithm in the calling thread, then tells the listeners. */
    public void run() {
        runAlgorithm();
        notifyListeners(this);
    }

    /**
     * Runs the algorithm on a new thread with the given priority.
     *
     * @return  false if this algorithm is already running on a thread
     */
    public synchronized boolean startMethod(int priority) {
        if ((thread != null) && thread.isAlive()) {
            return false;
        }
        thread = new Thread(this, getClass().getSimpleName());
        thread.setPriority(priority);
        thread.start();
        return true;
    }

    public void addListener(AlgorithmInterface listener) {
        listeners.add(listener);
    }

    protected void notifyListeners(AlgorithmBase algorithm) {
        for (AlgorithmInterface listener : new ArrayList<AlgorithmInterface>(listeners)) {
            listener.algorithmPerformed(algorithm);
        }
    }

    protected void fireProgressStateChanged(int value) { }

    protected void fireProgressStateChanged(String imageName, String status) { }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Drops the references to the source and destination; the images themselves are left alone. */
    public void finalize() {
        srcImage = null;
        destImage = null;
        listeners.clear();
    }
}
