// Stand-in for the pipeline host's AlgorithmRuntimeException: an algorithm failed while running.
package edu.jhu.ece.iacl.jist.pipeline;

public class AlgorithmRuntimeException extends RuntimeException {
    public AlgorithmRuntimeException(String message) { super(message); }
}
