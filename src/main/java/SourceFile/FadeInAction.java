package SourceFile;

/**
 * Fades in all currently-selected elements in the questionnaire pane.
 *
 */
public class FadeInAction extends FadeAction {

    /**
     * @param channel      The channel to fade in.
     * @param qcp          The source questionnaire pane.
     */
    public FadeInAction(final QuestionnaireChannel channel, final ElementController<QuestionCatalogPanel> qcp) {
        super(true, channel, qcp);
    }

}
