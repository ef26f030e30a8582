/*
 * Holds one import error or warning: a line number that may be null, its message and the offending
 * content, all set through of.
 */
package SourceFile;

class ImportIssue {

    Integer line;
    String message;

    String content;


    static ImportIssue of(Integer line, String message, String content) {
        ImportIssue result = new ImportIssue();
        result.line = line;
        result.content = content;
        result.message = message;
        return result;
    }

}
