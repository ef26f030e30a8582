/*
 * Declares one operation that loads an AbstractRecognizedPage from a given file.
 */
package de.talvano.zensus.paper;

import java.io.File;

public interface RecoDataFetcher {
	AbstractRecognizedPage fetchRecData(File f);
}
