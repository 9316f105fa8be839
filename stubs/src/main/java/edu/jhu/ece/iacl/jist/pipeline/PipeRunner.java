// Plain stand-in for the pipeline host's pipe engine: runs the modules a pipe file lists through the harness.
package edu.jhu.ece.iacl.jist.pipeline;

import edu.jhu.ece.iacl.jist.test.MipavTestHarness;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class PipeRunner {
    /**
     * Each non-blank line of the pipe file is a module: a ProcessingAlgorithm (or ProcessingApplication)
     * class name, then its harness arguments. The modules run in order, each with -outdir dir.
     */
    public void invoke(File pipeFile, File dir) throws Exception {
        for (String line : Files.readAllLines(pipeFile.toPath())) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            Object module = Class.forName(words[0]).getDeclaredConstructor().newInstance();
            ProcessingApplication app = module instanceof ProcessingApplication ? (ProcessingApplication) module
                    : new ProcessingApplication((ProcessingAlgorithm) module);
            String[] args = Arrays.copyOfRange(words, 1, words.length + 2);
            args[args.length - 2] = "-outdir";
            args[args.length - 1] = dir.getPath();
            new MipavTestHarness(args).invoke(app);
        }
    }
}
