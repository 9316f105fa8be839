package edu.sellarel.rad.medic.visualization.framework;

/**
 * A rendering property handed to a drawable: a name (e.g. "Edges") and its value as text.
 */
public class DrawParam
{
	private final String m_Name;
	private final String m_Value;

	public DrawParam(final String name, final String value)
	{
		m_Name = name;
		m_Value = value;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getValue()
	{
		return m_Value;
	}
}
