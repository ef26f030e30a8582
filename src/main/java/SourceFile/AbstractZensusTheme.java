/*
 * Supplies the shared colours, icons and icon keys of a toolbar theme, which subclasses inherit.
 * Colours come from three fixed RGB constants, the "gui.background" setting and the dialog default
 * background. Question types are mapped to string keys that name icons rather than to loaded
 * icons. Only the logo and execute icons are loaded here, each at a fixed size.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public abstract class AbstractZensusTheme implements ToolbarTheme {

    /**
     * BLUE_COLOR is returned for the footer, accent, secondary and tertiary colours, and
     * LIGHT_COLOR for panels.
     */
    public static final Color DARK_COLOR = new Color(45, 77, 107);
    public static final Color BLUE_COLOR = new Color(0, 130, 186);
    public static final Color LIGHT_COLOR = new Color(191, 214, 236);

    @Override
    public String getHelpKey() {
        return "tb_help";
    }

    @Override
    public Color getBackgroundColor() {
        // Parses the configured background setting, with white passed to the parser as its
        // fallback colour.
        return SwingHelpers.parseColor(Config.getSetting("gui.background"), Color.WHITE);
    }

    @Override
    public Color getHighlightColor() {
        // Highlight and title colour are the same value, so overriding getTitleColor also changes
        // the highlight.
        return getTitleColor();
    }

    @Override
    public Color getTitleColor() {
        return AbstractDialog.defaultBackground();
    }

    @Override
    public ImageIcon getLogoIcon() {
        // The logo uses the general icon size, while the execute icon below uses the toolbar icon
        // size.
        return ImageLoader.loadIconSized("Zensus7_Logo", SwingHelpers.ICON_SIZE);
    }

    @Override
    public String getQuestionTypeIconKey(QuestionType3 st) {
        // Compares the type by identity against nine constants; any other value, including null,
        // falls through to a null key, so the caller gets no icon key.
        if (st == QuestionType3.FREETEXT) {
            return "tb_open_question";
        } else if (st == QuestionType3.IMAGE) {
            return "tb_picture";
        } else if (st == QuestionType3.MCHOICE) {
            return "tb_multiple_choice";
        } else if (st == QuestionType3.NUMBER) {
            return "tb_number_question";
        } else if (st == QuestionType3.SCALED) {
            return "tb_scaled_question";
        } else if (st == QuestionType3.EXPLANATION) {
            return "tb_explanation";
        } else if (st == QuestionType3.SUB_HEADING) {
            return "tb_subheading";
        } else if (st == QuestionType3.RANKING) {
            return "tb_ranking";
        } else if (st == QuestionType3.DATE) {
            return "tb_date";
        }

        return null;
    }

    @Override
    public String getQuestionBlockIconKey() {
        return "tb_questionblock";
    }

    @Override
    public String getNewElementIconKey(QuestionType2 st) {
        // Same scheme for new elements, covering fifteen types; QUESTION_CATALOG maps to the
        // generic creation key, and unmatched types yield null.
        if (st == QuestionType2.SCALED) {
            return "tb_new_scaled_question";
        } else if (st == QuestionType2.POLARITY_PROFILE) {
            return "tb_new_polarity_profile";
        } else if (st == QuestionType2.NUMBER) {
            return "tb_new_number_question";
        } else if (st == QuestionType2.DATE) {
            return "tb_new_date";
        } else if (st == QuestionType2.FREETEXT) {
            return "tb_new_open_question";
        } else if (st == QuestionType2.PERSON_CODE) {
            return "tb_new_personcode";
        } else if (st == QuestionType2.MCHOICE) {
            return "tb_new_multiple_choice";
        } else if (st == QuestionType2.SUB_HEADING) {
            return "tb_new_subheading";
        } else if (st == QuestionType2.EXPLANATION) {
            return "tb_new_explanation";
        } else if (st == QuestionType2.IMAGE) {
            return "tb_new_picture";
        } else if (st == QuestionType2.QUESTION_BLOCK) {
            return "tb_new_questionblock";
        } else if (st == QuestionType2.INDICATOR) {
            return "tb_new_indicator";
        } else if (st == QuestionType2.QUESTION_CATALOG) {
            return "tb_create_new";
        } else if (st == QuestionType2.RANKING) {
            return "tb_new_ranking";
        } else if (st == QuestionType2.BATTERY) {
            return "tb_new_multiple_choice_battery";
        }
        return null;
    }

    @Override
    public ImageIcon getExecuteIcon() {
        return ImageLoader.loadIconSized("read_data", SwingHelpers.TOOLBAR_ICON_SIZE);
    }

    @Override
    public Color getFooterColor() {
        return BLUE_COLOR;
    }

    @Override
    public JButton createBackButton() {
        // A new button is created on every call, so each caller gets its own instance.
        return new BackToMainButton("back_main");
    }

    @Override
    public String getDemoVersionText() {
        return "Demoversion";
    }

    @Override
    public String getExamTreeKey() {
        return "tb_questionnaire";
    }

    @Override
    public Color getPanelColor() {
        return LIGHT_COLOR;
    }

    @Override
    public Color getAccentColor() {
        return BLUE_COLOR;
    }

    @Override
    public Color getBorderColor() {
        // Borders stay white whatever background colour is configured.
        return Color.WHITE;
    }

    @Override
    public Color getSecondaryColor() {
        return BLUE_COLOR;
    }

    @Override
    public Color getTertiaryColor() {
        return BLUE_COLOR;
    }

}
