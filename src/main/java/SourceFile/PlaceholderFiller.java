/*
 * PDF document base whose text passes through replacePlaceholders before the inherited formatting.
 * The static method can also be used alone; the setters here only forward to base-class setters
 * under other names, and subclasses override isOnline to keep pseudonym fields.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

public class PlaceholderFiller extends BasePdfDocument {

    @Override
    protected String formatText(String text) {
        // Placeholders are replaced first so the base formatting sees the final text.
        return super.formatText(replacePlaceholders(text, paperDefinition, participant, isOnline()));
    }

    /**
     * Applies replacements in a fixed order: survey fields, then the conditional "pseudonym" block
     * resolved by whether the participant type supports groups, then "pseudonymqr" blanked without
     * groups. With a participant its group fields are filled; without one, a printed document
     * blanks every pseudonym field key, while online text keeps them.
     */
    public static String replacePlaceholders(String text, Course exam, Participant klausurXmlFile2, boolean online) {
        Evaluation project = exam.getEvaluation();
        boolean groupsInUse = project.getParticipantType().supportsGroups();
        text = SettingSupport.fillSurveyFields(exam, klausurXmlFile2, text);
        text = Stuff.replaceConditionalBlock(text, "pseudonym", groupsInUse);
        if (!groupsInUse)
            text = Stuff.replacePlaceholder(text, "pseudonymqr", "");
        if (klausurXmlFile2 != null)
            text = SettingSupport.fillGroups(klausurXmlFile2, project, text);
        else if (!online)
            for (String field : SettingSupport.pseudonymFieldKeysAll(project, true))
                text = Stuff.replacePlaceholder(text, field, "");
        return text;
    }

    /** Same as {@link #setSettings(LayoutItem)}. */
    public void setLayoutItem(LayoutItem layoutItem) {
        setSettings(layoutItem);
    }

    /** Same as {@link #setSettings(LayoutItem)}. */
    public void setLayout(LayoutItem layoutItem) {
        setSettings(layoutItem);
    }

    /** Same as {@link #setOutputMode(OutputMode)}. */
    public void setPreviewMode(OutputMode mode) {
        setOutputMode(mode);
    }

    /** The fields stamped onto every page, see {@link #setElements(List)}. */
    public void setExtraFields(List<PdfStamperTask> fields) {
        setElements(fields);
    }

    /**
     * Whether the text is shown online, where the pseudonym fields stay; a printed document
     * clears them.
     */
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    @Override
    protected boolean isPrintable() {
        return false;
    }

    @Override
    int getFontSize() {
        return Byte.MAX_VALUE;
    }
}
