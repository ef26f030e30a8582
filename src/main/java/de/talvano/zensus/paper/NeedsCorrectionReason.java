package de.talvano.zensus.paper;

import java.io.Serializable;

/**
 * Reason why a page, question or block needs correction; implementations are serialized together
 * with the page data.
 */
public interface NeedsCorrectionReason extends Serializable {
	/**
	 * Muss tatsächlich korrigiert werden? Oder ist das ohne Korrektur ok?
	 */
	public boolean isIgnorable();

	/**
	 * Ist diese Instanz ein ignorierbarer Platzhalter-Grund? Standardmäßig nicht.
	 */
	public default boolean isIgnorableWildcardReason() {
		return false;
	}
	
	
	/**
	 * Liefert einen kurzen (deutschen) Text, welcher diesen Grund beschreibt, dass hier eine Korrektur nötig ist
	 */
	public String getReason();
}
