/*
 * Keeps local temp files per key, loading them lazily through the subclass's loadEntry and
 * reloading when the file has vanished or an optional comparison key differs. getFile is the
 * central path: getDimension builds on it, and remove and purge delete the files again. Entries
 * unused for longer than getMaxAgeHours are dropped by purge, which the static clearAll runs for
 * every instance with a full clear. In restricted mode file deletion is deferred through a pending
 * list that purge empties later.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileCache<K, C> {

	private static final Logger LOGGER = Logger.getLogger(FileCache.class.getName());

	/**
	 * Globale Liste aller Cache-Instanzen, um diese leeren zu können.
	 */
	private static final List<FileCache<?, ?>> INSTANCES = new ArrayList<>();

	/**
	 * Updated by getFile on each non-null lookup.
	 */
	private final CacheStatistics stats = new CacheStatistics();

	/**
	 * Every instance registers itself so clearAll can reach it, and the static list keeps each
	 * instance it was given.
	 */
	protected FileCache() {
		INSTANCES.add(this);
	}

	/**
	 * Purges every registered cache completely; files queued in restricted mode by that purge are
	 * deleted in the same call, since the full clear ignores the five-minute wait.
	 */
	public static synchronized void clearAll() {
		for (FileCache<?, ?> cache : INSTANCES) {
			cache.purge(true);
		}
	}

	/**
	 * Erzeugt den Cache-Eintrag zum Schlüssel.
	 *
	 * @param baseKey   Schlüssel des Eintrags
	 * @return     Der Cache-Eintrag inkl. Datei oder null.
	 */
	@Nullable
	protected abstract CacheEntry loadEntry(Object baseKey);

	/**
	 * Files whose deletion was deferred in restricted mode; purge deletes each once it is older
	 * than five minutes, or at once on a full clear.
	 */
	private final List<PendingFileDeletion> pendingDeletions = new ArrayList<>();

	/**
	 * Cache für aufbewahrte Dateien.
	 */
	private final Map<K, CacheEntry> entries = new ConcurrentHashMap<>();

	/**
	 * Erzeugt eine temporäre Datei für den Cache.
	 */
	protected File createTempFile(K key, String type, String extension) throws IOException {
		// Only the extension shapes the temp file here; key and type are parameters for overriding
		// methods.
		return TempFiles.createTempFile("tmp", extension);
	}

	/**
	 * Liefert die gecachte Datei zum Schlüssel. Fehlt sie oder weicht der Vergleichsschlüssel ab,
	 * wird der Eintrag neu geladen.
	 * 
	 * @param baseKey Schlüssel des Eintrags
	 * @return File oder <code>null</code>
	 */
	@Nullable
	public final File getFile(K baseKey, @Nullable C cacheKey) {
		// A null key gives null without changing the statistics.
		if (baseKey == null) {
			return null;
		}
		// An entry is usable only if its file still exists on disk, so a file deleted elsewhere
		// forces a reload.
		boolean hasEntry = entries.get(baseKey) != null && entries.get(baseKey).file.exists();
		boolean checkCache = cacheKey != null;
		// hit is true when the entry must be (re)loaded: no usable entry, or a comparison key that
		// differs from the stored one; a null cacheKey accepts any stored entry. Example: stored
		// key "v1", request "v2" reloads; request null is served from the cache.
		boolean hit = !hasEntry || (checkCache && !cacheKey.equals(entries.get(baseKey).key));
		if (!hit) {
			stats.hitCount++;
		} else {

			// A missing entry counts as a miss; a stale one is removed first, deleting or queuing
			// its file, and counts as a replacement.
			if (entries.get(baseKey) == null) {
				stats.missCount++;
			} else {
				remove(baseKey);
				stats.replaceCount++;
			}

			// loadEntry may return null, in which case no entry is stored and the method returns
			// null.
			CacheEntry blobEntry = loadEntry(baseKey);
			if (blobEntry != null) {

				// Another thread may have stored an entry for the key meanwhile; if its file
				// differs, the freshly loaded file is deleted and the existing entry kept.
				synchronized (entries) {
					if (entries.get(baseKey) != null
							&& !entries.get(baseKey).file.equals(blobEntry.file)) {
						TempFiles.deleteTempFile(blobEntry.file);
					} else {
						entries.put(baseKey, blobEntry);
					}
				}
			}
		}

		// Read again because the entry may have come from another thread.
		CacheEntry blobEntry = entries.get(baseKey);

		if (blobEntry != null && blobEntry.file == null) {
			return null;
		} else if (blobEntry == null) {
			return null;
		}

		// The access time is what purge compares against the maximum age.
		blobEntry.lastAccess = System.currentTimeMillis();
		return blobEntry.file;
	}

	/**
	 * Caches a copy of the given file
	 */
	final void putFile(K key, File tempFile, String string) {

		// A copy is cached so the entry owns its file apart from the caller's; if copying fails
		// nothing is stored. The entry has a null comparison key, so the first getFile with a
		// non-null key reloads it, and until getFile touches it its access time is zero and any
		// purge treats it as expired.
		File copy;
		try {
			copy = TempFiles.createTempFile("tmp", FileSelector.getFileExtension(tempFile));
			Stuff.copyFile(tempFile, copy);
			entries.put(key, new CacheEntry(this, copy, string, null));
		} catch (IOException e) {
			LOGGER.log(Level.FINE, "could not copy file to new tmp-file - file not added");
		}
	}

	/**
	 * Measures an image file once and stores the size in its entry; files that are not images give
	 * null.
	 */
	public final Dimension getDimension(@NotNull K url, C key) {

		CacheEntry blobEntry = entries.get(url);

		// getFile may have replaced a stale entry, so the entry is read again after it.
		if (blobEntry == null || blobEntry.dimension == null) {
			getFile(url, key);
			blobEntry = entries.get(url);
			// Only image MIME types are measured, so a non-image goes through getFile again on
			// every call.
			if (blobEntry != null && MimeTypes.getImageMimeType(blobEntry.file) != null) {
				ImageIcon icon = new ImageIcon(blobEntry.file.getPath());
				Dimension dimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
				blobEntry.dimension = dimension;
			}
		}
		if (blobEntry != null) {
			return blobEntry.dimension;
		}

		return null;
	}

	/**
	 * The entry leaves the map at once in either mode; only the file deletion may be deferred.
	 */
	public void remove(K baseKey) {

		CacheEntry blobEntry = entries.get(baseKey);
		if (blobEntry == null) {
			return;
		}
		if (blobEntry.file != null) {

			// im eingeschränkten Modus wird die Datei erst später gelöscht
			if (Initializer.isRestricted()) {
				synchronized (pendingDeletions) {
					pendingDeletions.add(new PendingFileDeletion(blobEntry.file));
				}
			} else {
				TempFiles.deleteTempFile(blobEntry.file);
			}
		}
		entries.remove(baseKey);
	}

	protected abstract int getMaxAgeHours();

	private void purge(boolean clearAll) {
		long now = System.currentTimeMillis();
		// Milliseconds, despite the name: for example 24 hours gives 86,400,000.
		long maxAgeHours = 3600000L * getMaxAgeHours();
		// Cache leeren, alte Dateien löschen
		for (Map.Entry<K, CacheEntry> entry : entries.entrySet()) {
			// Removing while iterating is allowed because the ConcurrentHashMap iterator is weakly
			// consistent.
			if (clearAll || (now - entry.getValue().lastAccess) > maxAgeHours) {
				remove(entry.getKey());
			}
		}

		// vorgemerkte Dateien werden nach 5 Minuten gelöscht
		long purgeAllBufferTimeMillis = 5 * 60 * 1000;
		synchronized (pendingDeletions) {
			Iterator<PendingFileDeletion> iterator = pendingDeletions.iterator();
			while (iterator.hasNext()) {
				PendingFileDeletion pending = iterator.next();
				// deletedAt is the time the file was queued, so the wait runs from the queuing
				// time.
				if (clearAll || (now - pending.deletedAt) > purgeAllBufferTimeMillis) {
					TempFiles.deleteTempFile(pending.file);
					iterator.remove();
				}
			}
		}
	}
}
