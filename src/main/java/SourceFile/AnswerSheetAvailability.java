package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Contains the possible location of answer sheets.
 */
public enum AnswerSheetAvailability implements DbEnum {
    /**
     * The answer sheet is only included in the answer sheet.
     */
    AVAILABLE_ON_ANSWER_SHEET("answer", Messages.getString("createsplit.type.answer")),
    /**
     * The answer sheet is only included in the question sheet.
     */
    AVAILABLE_ON_QUESTION_SHEET("quest", Messages.getString("createsplit.type.quest")),
    /**
     * The answer sheet is included in both, the question and the answer sheet.
     */
    AVAILABLE_ON_BOTH("questanswer", Messages.getString("createsplit.type.questanswer"));

    private final String dbId;
    private final String displayName;


    AnswerSheetAvailability(final String dbId, final String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }


    @Override
    public String toString() {
        return getDisplayName();
    }

    @NotNull
    @Override
    public String getDbId() {
        return this.dbId;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return this.displayName;
    }
}
