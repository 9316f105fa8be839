// Stand-in for the pipeline host's ParamSurface: a surface parameter, read from and written to VTK files.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import edu.jhu.ece.iacl.jist.io.SurfaceReaderWriter;
import edu.jhu.ece.iacl.jist.structures.geom.EmbeddedSurface;

import java.io.File;
import java.io.IOException;

public class ParamSurface extends ParamModel {
    private EmbeddedSurface value;

    public ParamSurface(String label) { super(label); }

    public EmbeddedSurface getValue() { return value; }
    public EmbeddedSurface getSurface() { return value; }
    public void setValue(EmbeddedSurface value) { this.value = value; }

    public String getValueText() { return value == null ? "" : value.getName(); }

    /** The path of a VTK surface file. */
    public void setValueFromString(String text) { value = SurfaceReaderWriter.getInstance().read(new File(text)); }

    /** Writes the surface to dir/<surface name>.vtk (the parameter's name when the surface has none). */
    public void writeOutput(File dir) throws IOException {
        if (value == null) return;
        if (value.getName() == null || value.getName().isEmpty()) value.setName(getCommandLineName());
        File f = SurfaceReaderWriter.getInstance().write(value, dir);
        System.out.println(getLabel() + " = " + f.getPath());
    }
}
