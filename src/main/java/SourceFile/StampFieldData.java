/*
 * Holds a stamp field's values in protected fields and contains no logic: an id, the owning
 * questionnaire, the field name, the position, the size, the text and the font size.
 */
package SourceFile;

/**
 * Plain field holder of a questionnaire's stamp field (QuestionnaireStampField and its
 * persister); positions and sizes are in tenths of a unit.
 */
public class StampFieldData {

    /**
     * Null until set from outside; neither constructor assigns it.
     */
    protected Integer id;
    protected String fieldName;
    protected AnswerDao questionnaire;
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected String textValue;
    /**
     * Boxed so that a NULL font size column can be stored.
     */
    protected Integer fontSize;

    public StampFieldData() {
    }

    public StampFieldData(AnswerDao questionnaire, String fieldName, int posX, int posY, int width, int height, String textValue, int fontSize) {
        this.questionnaire = questionnaire;
        this.fieldName = fieldName;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.textValue = textValue;
        // The int is boxed here, so this constructor never stores null; only direct field access
        // can.
        this.fontSize = fontSize;
    }
}
