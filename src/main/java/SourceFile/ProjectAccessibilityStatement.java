/*
 * Binds the mandatory statement page to the current project's accessibility statement: every
 * getter and setter reads or writes one value in the AccessibilityStatement store for
 * Application.getProject() and the given language. Title, content and external URL map to the
 * store's answer text, extra text and question text. The same-for-all choice is kept in the answer
 * flag and the own-or-external choice in the question flag, which isCoordinated reads back. The
 * public link is the portal's accessibility address for the current evaluation.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

/**
 * Accessibility statement page of the current project. Unlike
 * {@link AccessibilityStatementSection} it offers the coordination's statement as a choice; the
 * values are stored on the project's area.
 */
public class ProjectAccessibilityStatement extends MandatoryStatementPage {

    /**
     * Looked up once when the page is created and used for every read and write below.
     */
    private final AccessibilityStatement statement = AccessibilityStatement.getInstance();

    @Override
    Evaluation getHtmlErrorMessage() {
        return Evaluation.getCurrent();
    }

    @Override
    protected String getPageName() {
        return "Barrierefreiheit";
    }

    @Override
    boolean hasInheritOption() {
        return true;
    }

    @Override
    boolean isUrlEnabled() {
        return true;
    }

    @Override
    boolean showExternalLink() {
        return true;
    }

    @Override
    String getTooltip(Language language) {
        // No tooltip is given in any language.
        return null;
    }

    @Override
    protected String getUrlText(Language language) {
        // The address is built for the given language and the current evaluation's key, then
        // turned into text.
        return Stuff.toText(PortalUrls.ACCESSIBILITY.getUrl(
                language, Evaluation.getCurrent().getKey()));
    }

    @Override
    String getTitleValue(Language language) {
        return statement.getAnswerText(Application.getProject(), language);
    }

    @Override
    String getContentValue(Language language) {
        return statement.getExtraText(Application.getProject(), language);
    }

    @Override
    boolean isCoordinated() {
        // The project's own statement; without it the coordination's statement applies.
        return statement.isQuestionEnabled(Application.getProject());
    }

    @Override
    void setTitleValue(Language language, String value) {
        statement.setAnswerText(Application.getProject(), language, value);
    }

    @Override
    void setContentValue(Language language, String value) {
        statement.setExtraText(Application.getProject(), language, value);
    }

    @Override
    void clearUrl() {
        // Clears the URL only for the current evaluation's languages.
        for (Language language : Evaluation.getCurrent().getLanguages()) {
            statement.setQuestionText(Application.getProject(), language, null);
        }
    }

    @Override
    boolean isSameForAll() {
        return statement.getAnswerFlag(Application.getProject());
    }

    @Override
    void setSameForAll(boolean customised) {
        // Stored as the answer flag, which isSameForAll reads back.
        statement.setAnswerFlag(Application.getProject(), customised);
    }

    @Override
    @NotNull
    String getFirstRadioText() {
        return "Eigene Erkl\u00e4rung zur Barrierefreiheit verwenden";
    }

    @Override
    @NotNull
    String getThirdRadioText() {
        return "Erkl\u00e4rung zur Barrierefreiheit auf externer Seite";
    }

    @Override
    String getUrlValue(Language language) {
        return statement.getQuestionText(Application.getProject(), language);
    }

    @Override
    void setUrlValue(Language language, String value) {
        statement.setQuestionText(Application.getProject(), language, value);
    }

    @Override
    void setExternalEnabled(boolean customFlag) {
        // Own content or an external link both replace the coordination's statement.
        statement.setQuestionFlag(Application.getProject(), customFlag);
    }
}
