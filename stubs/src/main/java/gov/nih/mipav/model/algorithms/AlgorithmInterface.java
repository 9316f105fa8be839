// Stand-in for the image viewer's algorithm listener interface: told when an algorithm's run() ends.
package gov.nih.mipav.model.algorithms;

/** Implemented by whatever waits for an algorithm (dialogs, mostly). */
public interface AlgorithmInterface {

    /** Called once the algorithm's run() has finished, completed or not. */
    void algorithmPerformed(AlgorithmBase algorithm);
}
