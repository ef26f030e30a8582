/*
 * Levels of status messages; ErrorHistoryDialog keeps only ERROR ones.
 */
package SourceFile;

public enum MessageKind
{
    INFO,
    TOOLTIP,
    TOOLTIP_OFF,
    ERROR
}
