// Stand-in for the pipeline host's ParamPointFloat: a 3-D point parameter.
package edu.jhu.ece.iacl.jist.pipeline.parameter;

import javax.vecmath.Point3f;

public class ParamPointFloat extends ParamModel {
    private Point3f value;

    public ParamPointFloat(String label, Point3f value) {
        super(label);
        this.value = value;
    }

    public Point3f getValue() { return value; }

    public String getValueText() { return value.x + "," + value.y + "," + value.z; }

    /** "x,y,z". */
    public void setValueFromString(String text) {
        String[] p = text.split(",");
        if (p.length != 3) throw new IllegalArgumentException(getLabel() + ": expected x,y,z, not " + text);
        value = new Point3f(Float.parseFloat(p[0].trim()), Float.parseFloat(p[1].trim()), Float.parseFloat(p[2].trim()));
    }
}
