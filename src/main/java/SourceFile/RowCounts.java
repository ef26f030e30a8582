/*
 * Plain holder of three int counters, each starting at zero.
 */
package SourceFile;

class RowCounts {
    int firstCount;
    int secondCount;
    int thirdCount;
}
