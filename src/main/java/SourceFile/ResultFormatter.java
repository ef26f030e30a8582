/*
 * Formats a course for logAnswers through AuditLog.describeAnswer.
 */
package SourceFile;

class ResultFormatter implements Formatter
{
    @Override
    public String format(Object element) {
        return AuditLog.describeAnswer((Course) element);
    }
}
