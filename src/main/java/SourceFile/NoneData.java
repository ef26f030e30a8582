/*
 * A catalog entry whose name and display name are both "Kein".
 */
package SourceFile;

class NoneData extends CatalogEntry {
	@Override
	public String getName() {
		return "Kein";
	}

	@Override
	public String getDisplayName() {
		return "Kein";
	}
}
