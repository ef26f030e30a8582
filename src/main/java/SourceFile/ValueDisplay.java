/*
 * Enum of three display choices, each carrying a label for the user interface and an id for the
 * database; showsGraph and showsTable turn the chosen constant into the two flags a caller needs.
 */
package SourceFile;

/**
 * Where a value of the indicator profile is shown as a number: not at all, in the graph, or in the
 * graph and in the table below it. dbId is the value stored in the database.
 */
public enum ValueDisplay implements DbEnum {
	NONE("Nicht anzeigen", "none"),
	GRAPH("In der Grafik", "graph"),
	GRAPH_TABLE("In Grafik und Tabelle", "graph_table");

	private final String label;
	private final String dbId;

	ValueDisplay(String label, String dbId) {
		this.label = label;
		this.dbId = dbId;
	}

	public boolean showsGraph() {
		// GRAPH and GRAPH_TABLE both draw the graph, so only NONE leaves it out.
		return this != NONE;
	}

	public boolean showsTable() {
		return this == GRAPH_TABLE;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return label;
	}
}
