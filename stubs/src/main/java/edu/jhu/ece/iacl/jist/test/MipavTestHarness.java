// Stand-in for the pipeline host's MipavTestHarness: the command line of every pipeline algorithm.
package edu.jhu.ece.iacl.jist.test;

import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingApplication;
import edu.jhu.ece.iacl.jist.pipeline.parameter.ParamModel;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Sets an algorithm's inputs from "-name value" arguments (name: the input's label with every
 * character but letters and digits removed, matched ignoring case), runs it, and hands on its
 * outputs into "-outdir DIR" (default: the current directory): volumes as DIR/name.txt, other
 * values printed as "label = value". No arguments, -help, an unknown name or a missing mandatory
 * input print the inputs and exit with status 1.
 */
public class MipavTestHarness {
    private final String[] args;

    public MipavTestHarness(String[] args) { this.args = args; }

    public void invoke(ProcessingApplication app) {
        ProcessingAlgorithm alg = app.getAlgorithm();
        if (args.length == 0) usage(alg, null);
        File outdir = new File(".");
        for (int i = 0; i < args.length; i++) {
            String name = args[i].startsWith("-") ? args[i].substring(1) : null;
            if ("help".equalsIgnoreCase(name)) usage(alg, null);
            if (name == null || i + 1 == args.length) usage(alg, "expected -name value at " + args[i]);
            String value = args[++i];
            if (name.equalsIgnoreCase("outdir")) {
                outdir = new File(value);
                continue;
            }
            ParamModel p = find(alg, name);
            if (p == null) usage(alg, "unknown input -" + name);
            try {
                p.setValueFromString(value);
            } catch (RuntimeException e) {
                usage(alg, "bad value for -" + name + ": " + e.getMessage());
            }
        }
        for (ParamModel p : alg.getInput().getChildren())
            if (p.isMandatory() && p.isEmpty()) usage(alg, "missing mandatory input -" + p.getCommandLineName());
        outdir.mkdirs();
        alg.setOutputDirectory(outdir);
        app.run();
        try {
            alg.getOutput().writeOutput(outdir);
        } catch (IOException e) {
            System.err.println("cannot write the outputs: " + e.getMessage());
            System.exit(1);
        }
    }

    private static ParamModel find(ProcessingAlgorithm alg, String name) {
        for (ParamModel p : alg.getInput().getChildren())
            if (p.getCommandLineName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Prints the message (if any) and each input's name, type and default, then exits with status 1. */
    private static void usage(ProcessingAlgorithm alg, String message) {
        if (message != null) System.err.println(message);
        System.out.println("Inputs of " + alg.getClass().getName() + " (-outdir DIR sets the output folder):");
        for (ParamModel p : alg.getInput().getChildren())
            System.out.printf("  -%-30s %-20s default: %s%s%n", p.getCommandLineName(), p.getTypeName(),
                    p.getValueText().isEmpty() ? "none" : p.getValueText(), p.isMandatory() ? "" : "  (optional)");
        System.exit(1);
    }

    /** Runs the ProcessingAlgorithm class named first with the arguments that follow. */
    public static void main(String[] args) throws ReflectiveOperationException {
        if (args.length == 0 || args[0].startsWith("-")) {
            System.out.println("usage: MipavTestHarness ALGORITHM_CLASS [-input value ...] [-outdir DIR]");
            System.exit(1);
        }
        ProcessingAlgorithm alg = (ProcessingAlgorithm) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        new MipavTestHarness(Arrays.copyOfRange(args, 1, args.length)).invoke(new ProcessingApplication(alg));
    }
}
