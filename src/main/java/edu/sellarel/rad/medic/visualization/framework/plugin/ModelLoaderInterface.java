package edu.sellarel.rad.medic.visualization.framework.plugin;

import edu.sellarel.rad.medic.visualization.framework.MedicDrawable;
import edu.sellarel.rad.medic.visualization.framework.loaders.IncompatibleFormatException;
import edu.sellarel.rad.medic.visualization.ui.ProgressBarDialog;

import java.io.IOException;

/**
 * A plug-in that reads a model from a file (or builds one) and hands it on as a drawable.
 */
public interface ModelLoaderInterface
{
	public MedicDrawable Load( String fname, ProgressBarDialog progress ) throws IOException, IncompatibleFormatException;

	public MedicDrawable Load();

	public String getLoaderFileExtension();

	public String getLoaderFileDescription();

	public String getLoaderMaxFileVersion();

	public String getLoaderMinFileVersion();

	public String getLoaderName();

	public boolean isFileLoader();

	public boolean isMIPAVRequired();
}
