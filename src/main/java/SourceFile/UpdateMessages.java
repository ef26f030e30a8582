/*
 * Passes the input stream and expected length on to BufferedDataReader and answers its
 * isTestUpdate question through the abstract isCheckEnabled, so a subclass only decides that one
 * flag; the static getMessage supplies the text shown after an update arrived.
 */
package SourceFile;

import java.io.InputStream;

/**
 * Reader of a program update that the server sends; whether it is a test update (kept under the
 * test key of {@link de.talvano.common.UpdateFile}) is decided by {@link #isCheckEnabled()}.
 */
public abstract class UpdateMessages extends BufferedDataReader {

    protected UpdateMessages(InputStream input, int expectedLength) {
        super(input, expectedLength);
    }

    /**
     * Whether the received update is a test update.
     */
    protected abstract boolean isCheckEnabled();

    @Override
    protected boolean isTestUpdate() {
        return isCheckEnabled();
    }

    /**
     * The message shown once an update was received: the program restarts to install it.
     */
    public static String getMessage() {
        return Messages.getString("filedbupdate.in.update.received");
    }
}
