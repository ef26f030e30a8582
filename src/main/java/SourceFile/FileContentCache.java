/*
 * Loads a cache entry for a key. It runs the subclass's query, writes the binary "value" column
 * into a temp file that takes its extension from the row's mime type, and wraps the file with the
 * mime type and, unless usesTimestamps returns false, the lastmodified time. A missing row or a
 * write failure is logged and gives null. The query is closed when loading ends, but the temp file
 * stays with the entry.
 */
package SourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FileContentCache<K> extends FileCache<K, Timestamp> {
    private static final Logger LOGGER = Logger.getLogger(FileContentCache.class.getName());

    @Override
    @SuppressWarnings("unchecked")
    protected CacheEntry loadEntry(Object baseKey) {
        // The cache hands in the keys it was asked for, which are of type K.
        K key = (K) baseKey;
        File tempFile = null;
        try (AbstractQuery query = createStatement(key)) {
            ResultSetWrapper resultSet = query.executeQuery();

            // Only the first row is used.
            if (!resultSet.next()) {
                LOGGER.log(Level.SEVERE, "not in db: " + key);
                return null;
            }

            try {
                String mimetype = resultSet.getString("mimetype");
                String extension = '.' + MimeTypes.getExtensionForMimeType(mimetype);
                Timestamp lastModified = null;
                if (usesTimestamps()) {
                    lastModified = resultSet.getTimestamp("lastmodified");
                }
                // The file is created before writing so that it can be removed if the write fails.
                tempFile = createTempFile(key, mimetype, extension);
                try (FileOutputStream out = new FileOutputStream(tempFile, false)) {
                    resultSet.writeBinaryTo("value", out);
                }

                return new CacheEntry(this, tempFile, mimetype, lastModified);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "while fetching: " + key, e);
                // Removes the partly written file so that a failed fetch leaves nothing behind.
                TempFiles.deleteTempFile(tempFile);
                return null;
            }
        }
    }

    /**
     * Subclasses whose query has no lastmodified column override this to return false, and the
     * entry then has a null timestamp.
     */
    protected boolean usesTimestamps() {
        return true;
    }

    protected abstract AbstractQuery createStatement(K key);

}
