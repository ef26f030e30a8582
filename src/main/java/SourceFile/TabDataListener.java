package SourceFile;

/**
 * Wird benachrichtigt, wenn sich die Daten eines Tabs geändert haben.
 */
public interface TabDataListener {
	
	/**
	 * Die Datenmenge hat sich in einem anderen Tab geändert und soll deshalb erneut angewandt und geladen werden. 
	 */
	public void tabDataChanged();

}
