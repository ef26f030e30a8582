/*
 * Row of the sample table, each field filled from SampleData on creation.
 */
package SourceFile;

public class SampleEntry {
    String name = SampleData.text();
    String description = SampleData.text();
    boolean active = SampleData.flag();
    int delay = SampleData.number(5000);

    SampleEntry() {}
}
