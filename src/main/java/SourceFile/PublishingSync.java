/*
 * Offers one static step that saves the open project's database and does nothing when no database
 * is open; the class cannot be instantiated.
 */
package SourceFile;

/**
 * Brings the publishing state of the open project in line after the app tabs were refreshed: the
 * open project is stored, the way the settings actions store it.
 */
final class PublishingSync {

	private PublishingSync() {
	}

	/**
	 * Stores the open project; without an open project there is nothing to store.
	 */
	static void sync() {
		if (Application.hasDatabase()) {
			Application.getDatabase().save();
		}
	}
}
