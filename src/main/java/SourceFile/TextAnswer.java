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
    Integer answerId;
    Integer pageNo;
    Integer rawDataId;
    Integer scale;
    String text;
    Integer width;
    Integer height;
    Integer dpi;
    Dimension size;

    Course course;
    Person person;
    Frage question;
    String mimeType;
    Long timestamp;
    Filter2 filter;
    Boolean flag;
    File file;

    TextAnswer() {
    }

    /**
     * Width, height and dpi are primitive here though stored boxed; every new answer starts with
     * filter NEW.
     */
    public TextAnswer(Frage question, Integer pageNo, String text, Person person, Course course, @NotNull File file, Integer scale, int height, int dpi, int width, String mimeType) {
        this.question = question;
        this.pageNo = pageNo;
        this.text = text;
        this.person = person;
        this.course = course;
        this.file = file;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.mimeType = mimeType;
        this.filter = Filter2.NEW;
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
}
