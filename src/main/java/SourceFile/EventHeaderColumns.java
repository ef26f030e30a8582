/*
 * Supplies four course identification columns for each exported row: number, name, type and
 * category. The values come from the course a participation belongs to, or directly from a given
 * course, and each passes through translateOrEmpty with translation on. It writes no syntax lines
 * and has no question description. It reports producesColumn as false, while getNote hands back
 * the variable name.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class EventHeaderColumns extends MultiValueColumn {

    EventHeaderColumns( TextFormatter dataFormatter, String prefix ) {

        super( dataFormatter, "","", prefix );

    }

    @Override
    protected void writeSyntaxLine( LineBuffer buf ) {

    }

    @Override
    public List<String> getHeaders() {

        return List.of( "Veranstaltung-Nr.","Veranstaltung-Name","Veranstaltung-Typ","Veranstaltung-Kategorie" );

    }

    @Override
    public List<String> collectValues(SurveyParticipation part, DataSourceType mode, ModelHolder answerObject ) {

        Course aCourse = part.getSurvey();
        return List.of(
                translateOrEmpty( aCourse.getKvvId(), true ),
                translateOrEmpty( aCourse.getName15(), true ),
                translateOrEmpty( aCourse.getType().getName(), true ),
                translateOrEmpty( aCourse.getCategory().getName(), true ));

    }

    @Override
    public  List<String> collectValuesByName(Map<String, SurveyParticipation> parts, DataSourceType mode, ModelHolder answerObject ) {

        // Looks up the participation keyed by prefix plus suffix first; if there is none, it falls
        // back to the entry stored under the shared common key.
        SurveyParticipation responseRecord = parts.get(this.prefix + this.suffix);
        if (responseRecord != null) {
            return this.collectValues(responseRecord, mode, answerObject);
        } else {
            responseRecord = parts.get("*+%common");
            if (responseRecord != null) {
                return this.collectValues(responseRecord, mode, answerObject);
            } else {
                // With neither entry present, a null variable name yields no values at all, and
                // any other name yields a single empty value.
                return getVariableName() == null
                        ? Collections.emptyList() : List.of("");
            }
        }
    }

    @Override
    public List<String> collectCourseValues(BaseEvalData voteCountProvider, Course aCourse, ModelHolder answerObject ) {

        // Gives the same four values as collectValues, read from the given course rather than from
        // a participation; the vote count provider is not consulted.
        return List.of(
                translateOrEmpty( aCourse.getKvvId(), true ),
                translateOrEmpty( aCourse.getName15(), true ),
                translateOrEmpty( aCourse.getType().getName(), true ),
                translateOrEmpty( aCourse.getCategory().getName(), true ));


    }

    @Override
    public String resolveValue(BaseEvalData voteCountProvider, Course answer, ModelHolder answerObject ) {

        return super.resolveValue(voteCountProvider,answer,answerObject);

    }

    @Override
    protected String describeQuestion() {

        return null;
    }

    @Override
    protected void writeSyntaxWithLabels( LineBuffer buf, List<String> suffix ) {

    }

    @Override
    protected String getNote() {

        return getVariableName();
    }

    @Override
    protected boolean producesColumn() {

        return false;
    }
}
