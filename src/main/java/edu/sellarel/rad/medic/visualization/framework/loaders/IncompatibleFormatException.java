package edu.sellarel.rad.medic.visualization.framework.loaders;

/**
 * Thrown by a model loader when a file is not in a format it can read.
 */
public class IncompatibleFormatException extends Exception
{
}
