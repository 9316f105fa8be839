package edu.sellarel.rad.medic.visualization.structures;

import java.awt.Color;

/**
 * Maps values from min to max onto a colour ramp running from blue (min) through cyan, green and
 * yellow to red (max). Values outside the range take the colour of the nearer end.
 */
public class LookUpTable
{
    private final float min;
    private final float max;

    public LookUpTable(float min, float max)
    {
        this.min = min;
        this.max = max;
    }

    public Color getColor(float value)
    {
        float t = (max > min) ? (value - min) / (max - min) : 0f;
        t = Math.max(0f, Math.min(1f, t));
        // Hue 2/3 is blue and hue 0 is red.
        return Color.getHSBColor((1f - t) * 2f / 3f, 1f, 1f);
    }
}
