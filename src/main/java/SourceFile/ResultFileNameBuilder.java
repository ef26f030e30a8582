package SourceFile;

public class ResultFileNameBuilder extends FileNameBuilder {
    public ResultFileNameBuilder(String pathPattern) {
        super(pathPattern);
    }

    @Override
    String renderFileName(Course course, Person person, String nStr) {
        // Ignores the person; only the course fills the participant details.
        return PlaceholderFiller2.fillParticipantDetails(course, nStr, true);
    }
}
