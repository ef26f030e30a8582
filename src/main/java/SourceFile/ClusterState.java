/*
 * Labels each cluster's kind and completeness; UNCLUSTERED_PAGES marks pages outside any cluster.
 */
package SourceFile;

public enum ClusterState {
	NOT_COMPLETE, AUTO_COMPLETED, IS_COMPLETE, IGNORED, UNCLUSTERED_PAGES, COVERSHEET, MISSING_COVERSHEET;
}
