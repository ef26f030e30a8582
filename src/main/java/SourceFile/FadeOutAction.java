package SourceFile;

/**
 * Fades out all currently-selected elements in the questionnaire pane.
 *
 */
public class FadeOutAction extends FadeAction {

    /**
     * @param channel      The channel to fade out.
     * @param qcp          The source questionnaire pane.
     */
    public FadeOutAction(final QuestionnaireChannel channel, final ElementController<QuestionCatalogPanel> qcp) {
        super(false, channel, qcp);
    }

}
