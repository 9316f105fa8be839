/*
 * Runs a saved pipeline file outside the GUI and records how it was run on one shared instance,
 * where the rest of the program can read the screenshot, video, pipe file and output directory
 * settings. main parses the command-line flags and calls run. run configures the instance, makes a
 * working folder beside the pipe, and sends console output to files there unless show is set. It
 * then invokes the pipe and restores the console.
 */
package edu.jhu.cs.cisst.vent;

import edu.jhu.ece.iacl.jist.io.FileReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.PipeRunner;
import edu.jhu.ece.iacl.jist.utility.FileUtil;

import java.io.File;
import java.io.PrintStream;

public class PipeVentilator extends PipeRunner {

  protected boolean captureScreenshot = false;
  protected boolean captureVideo = false;
  protected File pipeFile = null;
  /**
   * Created on first use by getInstance; each call to run overwrites its settings, so values
   * persist from one run to the next.
   */
  protected static PipeVentilator ventilator = null;
  protected static boolean isVenting = false;
  protected File outputDirectory = null;

  protected File screenshotFile;
  protected File videoFile;

  public File getPipeFile() {
    return pipeFile;
  }

  public File getOutputDirectory() {
    return outputDirectory;
  }

  public static PipeVentilator getInstance() {
    if (ventilator == null) {
      ventilator = new PipeVentilator();
    }
    return ventilator;
  }

  /**
   * True as soon as getInstance has created the instance, whether or not a pipe is running now.
   */
  public static boolean isVenting() {
    return ventilator != null;
  }

  public static void main(String[] args) {
    File pipeFile = null;
    boolean show = false;
    boolean screenshot = false;
    boolean video = false;
    // Flags are case-insensitive, and every other argument replaces pipeFile, so "-video a.pipe
    // b.pipe" runs only b.pipe, with video capture on.
    for (String arg : args) {
      if (arg.equalsIgnoreCase("-screenshot")) {
        screenshot = true;
      } else if (arg.equalsIgnoreCase("-video")) {
        video = true;
      } else if (arg.equalsIgnoreCase("-show")) {
        show = true;
      } else {
        pipeFile = new File(arg);
      }
    }
    // With no pipe file argument nothing runs and the JVM is not explicitly exited; a failed pipe
    // exits with status 1.
    if (pipeFile != null) {
      // The output directory passed here is the folder that holds the pipe file.
      System.exit(run(pipeFile, pipeFile.getParentFile(), show, screenshot, video) ? 0 : 1);
    }
  }

  /**
   * This runs the pipe non gui mode
   * 
   * @param pipeFile
   * @param outputDirectory
   * @param show
   * @param captureScreenshot
   * @param captureVideo
   * @return false if the pipe failed (its error is printed)
   */
  public static boolean run(File pipeFile, File outputDirectory, boolean show, boolean captureScreenshot, boolean captureVideo) {
    PipeVentilator pR = PipeVentilator.getInstance();
    pR.setCaptureScreenshot(captureScreenshot);
    pR.setCaptureVideo(captureVideo);
    pR.setPipeFile(pipeFile);
    pR.setOutputDirectory(outputDirectory);
    String pipeName = FileReaderWriter.getFileName(pipeFile);
    // For a pipe in /data, this is the subfolder of /data named by getFileName, and debug.out and
    // debug.err are written inside it.
    File dirName = new File(pipeFile.getParentFile(), pipeName + File.separator);
    if (!dirName.exists()) {
      dirName.mkdir();
    }
    File outputOutName = new File(dirName, "debug.out");
    File outputErrName = new File(dirName, "debug.err");
    PrintStream[] ps = null;
    if (!show) {
      // With show on, ps stays null, which is why the finally block checks show before looping
      // over it.
      ps = FileUtil.redirect(outputOutName, outputErrName);
    }
    try {
      // invoke is given the per-pipe folder, while outputDirectory is only stored for the getters.
      pR.invoke(pipeFile, dirName);
      return true;
    } catch (Exception e) {
      e.printStackTrace();

      // Flushes so the stack trace is written before the streams are closed and the console is
      // restored.
      System.err.flush();
      System.out.flush();
      return false;
    } finally {
      if (!show) {
        for (final PrintStream pr : ps) {
          pr.flush();
          pr.close();
        }
        FileUtil.restoreRedirect();
      }
    }
  }

  public boolean isCaptureScreenshot() {
    return captureScreenshot;
  }

  public boolean isCaptureVideo() {
    return captureVideo;
  }

  public void setCaptureScreenshot(boolean captureScreenshot) {
    this.captureScreenshot = captureScreenshot;
  }

  public void setCaptureVideo(boolean captureVideo) {
    this.captureVideo = captureVideo;
  }

  public void setPipeFile(File pipeFile) {
    this.pipeFile = pipeFile;
  }

  public File getScreenshotFile() {
    return screenshotFile;
  }

  public void setScreenshotFile(File screenshotFile) {
    this.screenshotFile = screenshotFile;
  }

  public File getVideoFile() {
    return videoFile;
  }

  public void setVideoFile(File videoFile) {
    this.videoFile = videoFile;
  }

  public void setOutputDirectory(File outputDirectory) {
    this.outputDirectory = outputDirectory;
  }

}
