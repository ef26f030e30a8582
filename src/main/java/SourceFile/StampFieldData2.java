/*
 * Holds the values of one stampfield row. They are filled by StampField.fillFromRow, or by the
 * full constructor before an insert. StampField and StampFieldFactory read and write the protected
 * fields directly.
 */
package SourceFile;

public class StampFieldData2 {

    /**
     * Stays null until createStub assigns it; the full constructor leaves it unset.
     */
    protected Integer id;
    protected String fieldName;
    protected Evaluation evaluation;
    protected boolean active;
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected String textValue;
    /**
     * An Integer, so a NULL column survives loading; the full constructor boxes an int, so new
     * data always carries a value.
     */
    protected Integer fontSize;
    protected StampFieldTarget target;

    public StampFieldData2() {
    }

    public StampFieldData2(Evaluation eval, String fieldName, StampFieldTarget target, boolean active, int posX, int posY, int width, int height, String textValue, int fontSize) {
        this.evaluation = eval;
        this.fieldName = fieldName;
        this.target = target;
        this.active = active;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.textValue = textValue;
        this.fontSize = fontSize;
    }

}
