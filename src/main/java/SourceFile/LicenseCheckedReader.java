package SourceFile;

import de.talvano.zensus.Initializer;

import java.io.InputStream;

/**
 * Reader, dessen Prüfung vom Testmodus des Initializers abhängt.
 */
public class LicenseCheckedReader extends UpdateMessages {

    public LicenseCheckedReader(InputStream inputStream, int mode) {
        super(inputStream, mode);
    }

    @Override
    protected boolean isCheckEnabled() {
        // The check runs only while the initializer is in test mode.
        return Initializer.isTestMode();
    }
}
