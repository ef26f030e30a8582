/*
 * One image preprocessing stage that reads an input path, writes an output path and has a name for
 * progress text.
 */
package SourceFile;

public interface ScanPreprocessStep {

    void processFile(String inputFile, String outputFile) throws DataException;

    String getStepName();
}
