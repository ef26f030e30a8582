package SourceFile;

/**
 * Predefined column for the name of a wave.
 */
public class SurveyNameColumn extends TableColumn2 {

    private boolean editable;
    final CoursesTable model;

    /**
     * Creates a column representing the name of a wave.
     * @param model
     *              model displaying the wave
     * @param editable
     *              whether the name can be edited
     */
    public SurveyNameColumn(CoursesTable model, boolean editable) {
        this.model = model;
        this.editable= editable;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelsurvey.colname.name");
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        return model.getCourse(row).getName();
    }

    /**
     * Returns an error text if another course already has this name, or null if the name is
     * acceptable.
     */
    protected String validateName(int row, String newValue) {
        Course otherCourse = model.getCourse(row);
        if (Course.existsByNameExcluding(otherCourse, newValue)) {
            return "Es existiert bereits eine " + Course.getTermName() + " mit diesem Namen.";
        }
        return null;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * Set the values of the currently editable row
     * @param s
     *              the new displayable name of the element
     */
    protected void applyName(String s, int row) {
        Course currentCourse = model.getCourse(row);
        currentCourse.setName(s);
    }

    /**
     * The validation message is shown as the tooltip for the proposed value.
     */
    @Override
    protected String getTooltip(int row, Object newValue) {
        return validateName(row, (String) newValue);
    }

    @Override
    protected void setRowValue(Object s, int row){
        applyName((String)s, row);
    }
}
