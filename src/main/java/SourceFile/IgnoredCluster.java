/*
 * Holds pages that Cluster.create found all ignored; it has a blank name, reports the IGNORED
 * state and answers true to isIgnored2.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IgnoredCluster extends Cluster {

	IgnoredCluster(@NotNull List<ImgRecPair> pages) {
		super(pages);
	}

	@Override
	public String getName() {
		return " ";
	}

	@Override
	public boolean isIgnored2() {
		return true;
	}

	@Override
	public String toString() {
		return "ignored";
	}

	@Override
	public ClusterState getState() {
		return ClusterState.IGNORED;
	}

}
