/*
 * Wraps a single page as a cluster with the fixed name Deckblatt and the COVERSHEET state,
 * complete by the inherited default.
 */
package SourceFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class CoverSheetCluster extends Cluster {

	CoverSheetCluster(@NotNull ImgRecPair p) {
		super(Collections.singletonList(p));
	}

	@Override
	public String getName() {
		return "Deckblatt";
	}

	@Override
	public String toString() {
		return "coverSheet";
	}

	@Override
	public ClusterState getState() {
		return ClusterState.COVERSHEET;
	}
}
