package edu.sellarel.rad.medic.visualization.framework;

/**
 * OpenGL capabilities shared by the drawables. The owner of the GL context sets them once it has
 * queried its extensions; until then vertex buffer objects are taken as unsupported.
 */
public class OpenGLHelper
{
	private static boolean vboSupported = false;

	public static boolean isVBOSupported()
	{
		return vboSupported;
	}

	public static void setVBOSupported(final boolean supported)
	{
		vboSupported = supported;
	}
}
