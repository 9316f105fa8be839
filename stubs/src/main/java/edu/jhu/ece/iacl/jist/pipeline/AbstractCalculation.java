// Stand-in for the pipeline host's AbstractCalculation: a piece of work that reports its progress.
package edu.jhu.ece.iacl.jist.pipeline;

/** Holds the label and unit counts of a calculation; a CalculationMonitor that observes it prints them. */
public abstract class AbstractCalculation {
    private String label = "";
    private int totalUnits, completedUnits;
    CalculationMonitor monitor;

    public void setLabel(String label) {
        this.label = label;
        if (monitor != null) monitor.update(this);
    }
    public String getLabel() { return label; }
    public void setTotalUnits(int units) { totalUnits = units; }
    public void setCompletedUnits(int units) { completedUnits = units; }
    public void markCompleted() { completedUnits = totalUnits; }
}
