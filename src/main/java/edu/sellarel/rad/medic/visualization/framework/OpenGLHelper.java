package edu.sellarel.rad.medic.visualization.framework;

/**
 * OpenGL capabilities shared by the drawables. Nothing here owns a GL context to query its
 * extensions, so vertex buffer objects are taken as unsupported.
 */
public class OpenGLHelper
{
	public static boolean isVBOSupported()
	{
		return false;
	}
}
