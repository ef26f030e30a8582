/*
 * Six result states, running from SEVERE_FAILURE to ANALYSED.
 */
package SourceFile;

public enum ResultStatus
{
	SEVERE_FAILURE,
	IGNORE,
	ID_INVALID,
	ID_NOT_THIS_PROJECT,
	CALIBRATE,
	ANALYSED
}
