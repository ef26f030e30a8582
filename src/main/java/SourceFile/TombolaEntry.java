/*
 * Plain holder for one tombola web box text in one language.
 */
package SourceFile;

class TombolaEntry {
    int evalId;
    int webboxId;
    String lang;
    String title;
    String content;
}
