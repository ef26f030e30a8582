/*
 * Defines two modes, NORMAL and IMS.
 */
package SourceFile;

public enum ParamMode2 {
    NORMAL,
    IMS
}
