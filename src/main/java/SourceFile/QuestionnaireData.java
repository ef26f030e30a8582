package SourceFile;

import de.talvano.common.Language;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.sql.Timestamp;

/**
 * Contains the fields making up a questionnaire.
 */
public class QuestionnaireData implements Serializable {

    /**
     * The id stays null until a row has been inserted or loaded.
     */
    Integer id;

    Course course;
    Participant participant;

    /**
     * A soft reference, so the cached text can be dropped under memory pressure and must be
     * rebuilt from the stored data.
     */
    transient SoftReference<String> cachedText;
    String xml;
    Timestamp lastModified;

    QuestionnaireMode type;
    Course genericSurvey;
    Language language;
    Integer calibrationId;
    /**
     * The print time in epoch milliseconds, or null if the questionnaire has not been printed.
     */
    Long printDate;
    int pageCount;

    /**
     * Not accessible to client.
     */
    QuestionnaireData() {
    }

    /**
     * Creates new empty data container.
     *
     * @param eval the evaluation
     * @param par  the participant
     * @param lang the language
     * @param xml  the questionnaire XML
     * @param type the questionnaire type
     */
    public QuestionnaireData(Course eval, Participant par, Language lang, String xml, QuestionnaireMode type) {
        this.course = eval;
        this.participant = par;
        this.language = lang;
        this.xml = xml;
        this.type = type;
    }

    public QuestionnaireMode getType() {
        return type;
    }

}
