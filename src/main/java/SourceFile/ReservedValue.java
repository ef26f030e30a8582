package SourceFile;

/** Liefert die vom System für Zwischenrechnungen an Validierungsregeln übergebenen Daten
 */
public enum ReservedValue
{
	/**
	 * The value 0 is only the starting value; according to the text, occurrences in error texts
	 * are replaced by the current number.
	 */
	SUMNUMQ("Die Summe der Antworten aller Zahlenwertfragen. "
			+ "Formatierte Zahlenwertfragen werden nur dann berücksichtigt, wenn es genau eine Zifferngruppe gibt. "
			+ "Vorkommnisse von SUMNUMQ werden in Fehlertexten durch den aktuellen Zahlenwert ersetzt.", 0),

	/**
	 * Gives formulas a constant for true.
	 */
	OK("Boolescher Wert für \"wahr\"", true);

	private String text;
	private Object value;

	ReservedValue(String text, Object value)
	{
		this.text = text;
		this.value = value;
	}

	/** Liefert den Text, der dem Wert zugeordnet ist
	 *
	 * @return den Text, der dem Wert zugeordnet ist
	 */
	public String getText()
	{
		return text;
	}

	/** Liefert den Wert
	 *
	 * @return den Wert
	 */
	public Object getValue()
	{
		return value;
	}
}
