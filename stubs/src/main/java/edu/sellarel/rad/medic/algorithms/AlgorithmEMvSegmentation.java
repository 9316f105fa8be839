// Stand-in for the type of the project's EMv variant of its EM tissue classification (a research algorithm
// that cannot be had here): the dialog runs that variant as an AlgorithmEMSegmentation and only tests for
// this type, so it is a bare type.
package edu.sellarel.rad.medic.algorithms;

import gov.nih.mipav.model.algorithms.AlgorithmBase;

public abstract class AlgorithmEMvSegmentation extends AlgorithmBase { }
