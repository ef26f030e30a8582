/*
 * Five statistic kinds; the constants carry no data or behavior here.
 */
package SourceFile;

public enum StatType
{
	MEAN, STDDEV, REF_MEAN, REF_STDDEV, BOTTOM_RIGHT
}
