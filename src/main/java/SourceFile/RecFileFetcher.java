/*
 * Reads a recognised page from a rec file for RecoDataFetcher callers, returning null when reading
 * fails.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoDataFetcher;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.logging.Level;

class RecFileFetcher implements RecoDataFetcher {
    @Override
    public AbstractRecognizedPage fetchRecData(File file) {
        // InvalidClassException is a subclass of IOException, so it has to be caught before the
        // multi-catch that follows.
        try {
            return RecFile.readRecoPage(file);
        } catch (InvalidClassException e) {
            VerifyView.LOG.log(Level.SEVERE, "Incompatible rec file: " + file);
            ErrorReporter.handle(Messages.getString("reco.er.incompatible.rec", file), null, false, null, getClass());
        } catch (ClassNotFoundException | IOException e) {
            VerifyView.LOG.log(Level.SEVERE, "", e);
            ErrorReporter.handle(
                    Messages.getString("reco.er.could.not.load.rec", file, e.getMessage()), null, false, null,
                    getClass());
        }
        // Reached only after an error was logged and reported without stopping, so callers must
        // handle null.
        return null;
    }
}
