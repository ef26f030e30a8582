package SourceFile;

import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.io.File;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one cut-out answer image with its page, size data and review filter state.
 */
public class TextAnswer implements Serializable {
    /**
     * The id of the stored imagecomment row; null for an answer not yet stored.
     */
    Integer id;
    Integer answerId;
    Integer pageNo;
    Integer rawDataId;
    Integer scale;
    String transcription;
    Integer width;
    Integer height;
    Integer dpi;
    Dimension dimension;

    Course event;
    Person person;
    Frage question;
    String mimeType;
    Long transcribeStarted;
    Filter2 state;
    Boolean clearance;
    File file;

    TextAnswer() {
    }

    /**
     * Width, height and dpi are primitive here though stored boxed; every new answer starts with
     * filter NEW. The text, where given, is the answer's transcription.
     */
    public TextAnswer(Frage question, Integer answerId, String mimeType, Person person, Course course, @NotNull File file, Integer pageNo, int width, int height, int dpi, String text) {
        this.question = question;
        this.answerId = answerId;
        this.pageNo = pageNo;
        this.transcription = text;
        this.person = person;
        this.event = course;
        this.file = file;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.mimeType = mimeType;
        this.state = Filter2.NEW;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getDpi() {
        return dpi;
    }

    /**
     * The stored size values, each null when the size is not known yet.
     */
    public Integer widthOrNull() {
        return width;
    }

    public Integer heightOrNull() {
        return height;
    }

    public Integer dpiOrNull() {
        return dpi;
    }

    /**
     * @return the number of the answer of the question that this image belongs to
     */
    public Integer getAnswerNumber() {
        return answerId;
    }

    public Frage getQuestion() {
        return question;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    /**
     * Throws if no person is attached.
     */
    public PersonData getPersonData(){
        return person.getData();
    }

    public PersonData getPerson() {
        return getPersonData();
    }
}
