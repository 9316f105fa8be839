// Stand-in for the pipeline host's DevelopmentStatus: how far an algorithm's development has come.
package edu.jhu.ece.iacl.jist.pipeline;

public enum DevelopmentStatus { ALPHA, BETA, Release }
