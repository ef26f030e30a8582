/*
 * Page-break choices for showing exam tasks, each pairing a PageBreakMode2 option with a short
 * label and a longer description. fromKey() and fromOption() map a stored id back to a constant,
 * and buildHtmlDescription() lists every choice as HTML help text.
 */
package SourceFile;

enum PageBreakMode
{
	ONE_BY_ONE(PageBreakMode2.ONE_BY_ONE_KLOPS, "Eine Aufgabe (Vignette oder Frage) pro Seite.", "Jede Aufgabe wird auf einer eigenen Seite dargestellt (Vignetten bleiben zusammen)."),
	ALL_AT_ONCE(PageBreakMode2.ALL_AT_ONCE, "Keine Umbrüche, alle Aufgaben auf einmal anzeigen", "Alle Aufgaben werden auf einer Seite dargestellt."),
	TOPLEVEL_BLOCKWISE(PageBreakMode2.TOPLEVEL_BLOCKWISE, "Nach jedem Prüfungsteil eine neue Seite anfangen", "Alle Aufgaben eines Prüfungsteils erscheinen auf einer Seite.");
	
	private PageBreakMode2	key;
	private String					shortLabel;
	private String					description;
	
	
	PageBreakMode(PageBreakMode2 key, String shortLabel, String description)
	{
		this.key = key;
		this.shortLabel = shortLabel;
		this.description = description;
	}
	
	public static PageBreakMode fromKey(String key)
	{
		for (PageBreakMode e : values()) {
			// Ids are compared by collation rather than by plain equals.
			if (Messages.equalsCollated(e.key.getDbId(), key)) {
				return e;
			}
		}
		
		// Any key that matches no constant falls back to one page per exam part.
		return TOPLEVEL_BLOCKWISE;
	}
	
	public static PageBreakMode fromOption(PageBreakMode2 option)
	{
		return fromKey(option.getDbId());
	}
	
	public static String buildHtmlDescription()
	{
		StringBuilder buf = new StringBuilder();
		
		// One paragraph per constant in declaration order: the label in bold, a line break, then
		// the description.
		for (PageBreakMode e : values()) {
			buf.append("<p>");
			buf.append("<b>").append(e.shortLabel).append(":").append("</b>").append("<br/>").append(e.description);
			buf.append("</p>");
		}
		
		return HtmlTags.wrapHtml(buf.toString());
	}
	
	
	public String getKey()
	{
		return key.getDbId();
	}
	
	
	/**
	 * Combo boxes and lists that use toString show this short label.
	 */
	@Override public String toString()
	{
		return shortLabel;
	}
}
