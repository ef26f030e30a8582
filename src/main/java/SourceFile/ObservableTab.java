package SourceFile;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Tab, der mit dem Editorfenster für ein bestimmtes Objekt verbunden ist.
 *
 * @param <T> Objekte, auf denen Refresh und Commit angewandt werden.
 */
public abstract class ObservableTab <T> {
	
	/**
	 * Listeners are notified in the order they were added; there is no removal.
	 */
	private final List<TabDataListener> listeners = new LinkedList<>();
	
	public abstract JComponent getComponent();
	
	/**
	 * Überträgt die Eingaben des Tabs in das übergebene Objekt.
	 */
	public abstract void setData(@Nullable T data);
	
	public abstract void refresh();
	
	public abstract String getTabName();
	
	public abstract String getTooltip();
	
	/**
	 * Default null means the tab contributes no status text.
	 */
	public String getStatusText() {
		return null;
	}
	
	/**
	 * Does nothing when the tab has no component yet.
	 */
	public void setBackground(Color color) {
		JComponent comp = getComponent();
		if(comp != null) {
			comp.setBackground(color);
		}
	}
	
	/**
	 * Sollte vom Tab gerufen werden, wenn sich seine Daten geändert haben.
	 */
	protected void fireDataChanged() {
		for(TabDataListener l: listeners) {
			l.tabDataChanged();
		}
	}
	
	/**
	 * Fügt einen Listener hinzu, der bei Datenänderungen benachrichtigt wird.
	 */
	public void addListener(TabDataListener tabDataListener) {
		listeners.add(tabDataListener);
	}

}
