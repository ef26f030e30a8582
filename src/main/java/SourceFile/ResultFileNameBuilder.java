/*
 * A FileNameBuilder whose result names are filled through fillParticipantDetails; the person
 * argument is not used.
 */
package SourceFile;

public class ResultFileNameBuilder extends FileNameBuilder {
    public ResultFileNameBuilder(String pathPattern) {
        super(pathPattern);
    }

    @Override
    String renderFileName(Course course, Person person, String nStr) {
        return SettingSupport.fillParticipantDetails(course, nStr, true);
    }
}
