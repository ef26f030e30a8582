/*
 * Formats text like PlainCsvEscaper after SettingSupport.fillSurvey has processed it with the
 * course given at construction.
 */
package SourceFile;

public class CourseCsvEscaper extends PlainCsvEscaper
{

    private Course course;

    public CourseCsvEscaper(Course course)
    {
        super();
        this.course = course;
    }

    @Override
    public String format(String initialText, boolean normalize)
    {
        return super.format(SettingSupport.fillSurvey(course, initialText), normalize);
    }

}
