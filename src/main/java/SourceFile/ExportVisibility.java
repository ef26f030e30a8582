package SourceFile;

/**
 * Whether a raw data export shows the participants' identifiers.
 */
public enum ExportVisibility {
	/** always shown */
	ALWAYS,
	/** shown when the export is consolidated per participant */
	MAYBE,
	/** never shown */
	NEVER
}
