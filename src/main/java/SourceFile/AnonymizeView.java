/*
 * Drives a text-typing step whose content is one wrapper panel holding a typing panel and a choice
 * page, with only one of them visible at a time. showTyping and showChoices flip the visibility.
 * Each reloads the panel being hidden, refreshes the one being shown and records the mode in
 * typingActive, which reload uses to decide which side to reset. createContent must run before
 * refresh, reload, showTyping or showChoices, because those methods dereference the panels it
 * builds.
 */
package SourceFile;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * Text-typing step switching between a choice page and a typing panel inside one wrapper. The
 * recognition page binds it to its button like its other steps, so it is a {@link HelpTextItem};
 * the step is always open and its button shows the step's tooltip text.
 */
public class AnonymizeView extends HelpTextItem {
    private DirectTranscribePanel typeTextPanel;
    private TypingPage choiceView;
    /**
     * True while the typing panel is the visible side. showTyping sets it, while showChoices and
     * the typing branch of reload clear it.
     */
    private boolean typingActive;
    private MigPanel wrapperPanel;

    @Override
    public String[] getLines() {
        return new String[]{getAction()};
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getFinishError() {
        return Messages.getString("recoanonymizeview.ti");
    }

    @Override
    protected JComponent createContent() {
        if (wrapperPanel == null) {
            // hideMode(3) keeps invisible components out of the layout, so the hidden panel leaves
            // no gap and the visible one fills the wrapper.
            wrapperPanel = new MigPanel(new LC().hideMode(3).insetsAll("0"));
            wrapperPanel.setBackground(Application.getConfig().getBackgroundColor());
            typeTextPanel = createTypingPanel();
            // The same instance goes into both constructor arguments; ChoiceView keeps the first
            // and hands the second to its superclass.
            choiceView = new ChoiceView(this, this);
            wrapperPanel.add(typeTextPanel, new CC().grow().push());
            // The step opens on the choice page: the typing panel is added but starts hidden.
            typeTextPanel.setVisible(false);
            wrapperPanel.add(choiceView, new CC().grow().push());
        }

        return wrapperPanel;
    }

    @NotNull
    DirectTranscribePanel createTypingPanel() {
        // this::showChoices becomes the panel's finish listener, returning to the choice page. The
        // action listener refreshes the whole application through Application.refreshAll.
        return new TypingView(this, this::showChoices, event -> Application.refreshAll());
    }

    @Override
    public void refresh() {
        // Shows and refreshes the choice page whatever typingActive holds; neither the flag nor
        // the typing panel's visibility is touched here.
        choiceView.setVisible(true);
        choiceView.refresh();
    }

    @Override
    public void reload() {
        Application.getDatabase().checkEditable();
        // In typing mode, only the typing panel is hidden and reset, and the mode falls back to
        // choices. Otherwise, only the choice page is reloaded.
        if (typingActive) {
            typeTextPanel.setVisible(false);
            typeTextPanel.reload();
            typingActive = false;
        } else {
            choiceView.reload();
        }
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("recoanonymizeview.ti");
    }

    @Override
    public String getIconName() {
        return "type_texts";
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("recoanonymizeview.ti");
    }

    @Override
    public String getAction() {
        return Messages.getString("recoanonymizeview.tt");
    }

    public void showTyping() {
        choiceView.setVisible(false);
        choiceView.reload();
        typeTextPanel.refresh();
        typeTextPanel.setVisible(true);
        typingActive = true;
    }

    public void showChoices() {
        typeTextPanel.setVisible(false);
        typeTextPanel.reload();
        choiceView.refresh();
        choiceView.setVisible(true);
        typingActive = false;
    }

}
