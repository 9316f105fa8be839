package edu.sellarel.rad.medic.visualization.framework;

/**
 * Something that holds resources to be freed when it is no longer used.
 */
public interface Disposable
{
	public void dispose();
}
