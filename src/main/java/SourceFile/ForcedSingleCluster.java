/*
 * Wraps one page as a cluster with a blank name that always reports IS_COMPLETE and complete,
 * without the id and duplicate checks of CompleteCluster.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Überspringt einfach alle automatischen Prüfungen.
 */
public class ForcedSingleCluster extends Cluster {

	public ForcedSingleCluster(@NotNull ImgRecPair p) {
		super(List.of(p));
	}

	@Override
	public String getName() {
		return " ";
	}

	@Override
	public ClusterState getState() {
		return ClusterState.IS_COMPLETE;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public String toString() {
		return "forcedSingle";
	}

}
