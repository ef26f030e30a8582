package SourceFile;

/**
 * Read-only editor of a date question: the fields of {@link DateQuestionEditor}, which stay
 * locked because neither the full-admin nor the help-user flag is given to unlock them (see
 * {@link DateQuestionEditor#loadQuestion(DateQuestion2)}).
 */
public class DateQuestionReadOnlyEditor extends DateQuestionEditor {

    /**
     * @param ownListener use the editor's own listener
     * @param fullWidth   ignored: the date fields use the normal width
     */
    public DateQuestionReadOnlyEditor(boolean ownListener, boolean fullWidth) {
        super(ownListener, false, false, false);
    }
}
