/*
 * Formats a GradeRow as its text; null becomes an empty string, and any other object becomes its
 * toString().
 */
package SourceFile;

class GradeRowFormatter implements Formatter {
    public String format(Object object) {
        if (!(object instanceof GradeRow)) {
            return object == null ? "" : object.toString();
        }
        return ((GradeRow) object).getText();
    }
}
