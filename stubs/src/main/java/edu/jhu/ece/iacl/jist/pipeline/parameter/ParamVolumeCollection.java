// Stand-in for the pipeline host's ParamVolumeCollection: a list of volumes.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import edu.jhu.ece.iacl.jist.io.ImageDataReaderWriter;
import edu.jhu.ece.iacl.jist.pipeline.AlgorithmRuntimeException;
import edu.jhu.ece.iacl.jist.pipeline.ProcessingAlgorithm;
import edu.jhu.ece.iacl.jist.structures.image.ImageData;
import edu.jhu.ece.iacl.jist.structures.image.VoxelType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParamVolumeCollection extends ParamModel {
    private final List<ImageData> images = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private boolean loadAndSaveOnValidate = true;

    public ParamVolumeCollection(String label) { this(label, null, -1, -1, -1, -1); }

    /** The voxel type (null: any) and the sizes (-1: any) the volumes are meant to have. */
    public ParamVolumeCollection(String label, VoxelType type, int rows, int cols, int slices, int components) {
        super(label);
    }

    public void add(ImageData image) { images.add(image); }
    public List<ImageData> getValue() { return images; }

    /** The files the volumes were given as (inputs) or written to (outputs). */
    public List<File> getFileList() { return files; }

    /** Whether the host reads inputs and writes outputs itself; the harness writes what the list holds. */
    public void setLoadAndSaveOnValidate(boolean flag) { loadAndSaveOnValidate = flag; }

    public boolean isEmpty() { return images.isEmpty() && files.isEmpty(); }

    public String getValueText() {
        List<String> names = new ArrayList<>();
        for (ImageData img : images) names.add(img.getName());
        return String.join(",", names);
    }

    /** Comma-separated paths of volume files. */
    public void setValueFromString(String text) {
        images.clear();
        files.clear();
        for (String p : text.split(",")) {
            File f = new File(p.trim());
            files.add(f);
            images.add(ImageDataReaderWriter.getInstance().read(f));
        }
    }

    /** Writes the volumes held now into the algorithm's output directory and lets go of them. */
    public void writeAndFreeNow(ProcessingAlgorithm alg) {
        try {
            for (ImageData img : images) files.add(ImageDataReaderWriter.getInstance().write(img, alg.getOutputDirectory()));
        } catch (IOException e) {
            throw new AlgorithmRuntimeException("cannot write " + getLabel() + ": " + e.getMessage());
        }
        images.clear();
    }

    /** Writes each volume to dir/<image name>.txt; prints every file written, writeAndFreeNow's too. */
    public void writeOutput(File dir) throws IOException {
        List<String> paths = new ArrayList<>();
        for (ImageData img : images) files.add(ImageDataReaderWriter.getInstance().write(img, dir));
        for (File f : files) paths.add(f.getPath());
        System.out.println(getLabel() + " = " + String.join(",", paths));
    }
}
