/*
 * Two picking units: the day alone, or down to the minute.
 */
package SourceFile;

/**
 * Die feinste Einheit, die ein {@link DayPickerDialog} wählen lässt: nur den Tag oder auch Stunde
 * und Minute.
 */
public enum PickerUnit {
	DAY,
	MINUTE
}
