package edu.sellarel.rad.medic.visualization.structures;

import edu.sellarel.rad.medic.visualization.framework.Disposable;

/**
 * One float value per vertex, filled in order with addDataPoint.
 */
public class ScalarFloatData implements Disposable
{
    private float[] data;
    private int insertCounter = 0;

    public ScalarFloatData(int size)
    {
        data = new float[size];
    }

    /** Stores the next value; values beyond the allocated size are dropped. */
    public void addDataPoint(float value)
    {
        if (insertCounter < data.length)
        {
            data[insertCounter++] = value;
        }
    }

    public float getDataPoint(int index)
    {
        return data[index];
    }

    /** Returns the allocated number of values. */
    public int capacity()
    {
        return data.length;
    }

    public void dispose()
    {
        data = new float[0];
        insertCounter = 0;
    }
}
