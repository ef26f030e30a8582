/*
 * Supplies the window theme: fixed colors, icons loaded by key through ImageLoader, and icon keys
 * for question types. Highlight, title and background color all resolve to
 * AbstractDialog.backgroundColor through a chain of calls, so changing getBackgroundColor changes
 * all three unless a subclass overrides a link in that chain. Both icon-key methods compare the
 * type against each listed constant in turn and return null for any type they do not list.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class QuestorProTheme implements ToolbarTheme {
	/**
	 * Public shared colors; DARK_BLUE is also the value that getFooterColor returns.
	 */
	public static final Color DARK_BLUE = new Color(45, 77, 107);
	public static final Color LIGHT_BLUE = new Color(191, 214, 236);

	public ImageIcon getLogoIcon() {
		// The logo is loaded at SwingHelpers.ICON_SIZE and the execute icon at TOOLBAR_ICON_SIZE,
		// while the header icon is loaded without a size.
		return ImageLoader.loadIconSized("qp5_favicon", SwingHelpers.ICON_SIZE);
	}

	public Color getBackgroundColor() {
		return AbstractDialog.backgroundColor;
	}

	public ImageIcon getHeaderIcon() {
		return ImageLoader.loadIcon("Kurzlogo");
	}

	public ImageIcon getExecuteIcon() {
		return ImageLoader.loadIconSized("read_data", SwingHelpers.TOOLBAR_ICON_SIZE);
	}

	/**
	 * Delegates through getTitleColor to getBackgroundColor, so the highlight color equals the
	 * dialog background color.
	 */
	public Color getHighlightColor() {
		return this.getTitleColor();
	}

	public Color getFooterColor() {
		return DARK_BLUE;
	}

	public JButton createBackButton() {
		return new BackToMainButton("back_main");
	}

	public String getDemoVersionText() {
		return "Demoversion";
	}

	public String getHelpKey() {
		return "questorpro_hilfe";
	}

	public Color getTitleColor() {
		return this.getBackgroundColor();
	}

	/**
	 * A null type matches none of the constants and so returns null, the same as any type not
	 * listed.
	 */
	public String getQuestionTypeIconKey(QuestionType3 type) {
		if (type == QuestionType3.FREETEXT) {
			return "tb_open_question";
		} else if (type == QuestionType3.IMAGE) {
			return "tb_picture";
		} else if (type == QuestionType3.MCHOICE) {
			return "tb_multiple_choice";
		} else if (type == QuestionType3.NUMBER) {
			return "tb_number_question";
		} else if (type == QuestionType3.SCALED) {
			return "tb_scaled_question";
		} else if (type == QuestionType3.EXPLANATION) {
			return "tb_explanation";
		} else if (type == QuestionType3.SUB_HEADING) {
			return "tb_subheading";
		} else if (type == QuestionType3.RANKING) {
			return "tb_ranking";
		} else if (type == QuestionType3.DATE) {
			return "tb_date";
		} else {
			return type == QuestionType3.WILDCARD ? "tb_placeholder" : null;
		}
	}

	public String getQuestionBlockIconKey() {
		return "tb_questionblock";
	}

	/**
	 * Maps nineteen QuestionType2 constants to keys, most of them prefixed tb_new_; any type not
	 * listed, and null, yields null.
	 */
	public String getNewElementIconKey(QuestionType2 type) {
		if (type == QuestionType2.SCALED) {
			return "tb_new_scaled_question";
		} else if (type == QuestionType2.POLARITY_PROFILE) {
			return "tb_new_polarity_profile";
		} else if (type == QuestionType2.NUMBER) {
			return "tb_new_number_question";
		} else if (type == QuestionType2.WILDCARD) {
			return "tb_new_placeholder";
		} else if (type == QuestionType2.DATE) {
			return "tb_new_date";
		} else if (type == QuestionType2.FREETEXT) {
			return "tb_new_open_question";
		} else if (type == QuestionType2.FORMULA) {
			return "tb_new_formula";
		} else if (type == QuestionType2.GEO) {
			return "tb_new_locating";
		} else if (type == QuestionType2.IMAGE_QUESTION) {
			return "tb_new_picture_question";
		} else if (type == QuestionType2.PERSON_CODE) {
			return "tb_new_personcode";
		} else if (type == QuestionType2.MCHOICE) {
			return "tb_new_multiple_choice";
		} else if (type == QuestionType2.SUB_HEADING) {
			return "tb_new_subheading";
		} else if (type == QuestionType2.EXPLANATION) {
			return "tb_new_explanation";
		} else if (type == QuestionType2.IMAGE) {
			return "tb_new_picture";
		} else if (type == QuestionType2.QUESTION_BLOCK) {
			return "tb_new_questionblock";
		} else if (type == QuestionType2.INDICATOR) {
			return "tb_new_indicator";
		} else if (type == QuestionType2.QUESTION_CATALOG) {
			// QUESTION_CATALOG is mapped to the generic create key rather than to a tb_new_ key.
			return "tb_create_new";
		} else if (type == QuestionType2.RANKING) {
			return "tb_new_ranking";
		} else {
			// BATTERY reuses the multiple-choice key with a battery suffix appended.
			return type == QuestionType2.BATTERY ? "tb_new_multiple_choice_battery" : null;
		}
	}

	public String getExamTreeKey() {
		return "catalog_icon_questorpro";
	}

	public Color getPanelColor() {
		return UiConstants.PALE_SKY;
	}

	public Color getAccentColor() {
		return UiConstants.LINK_BLUE;
	}

	public Color getBorderColor() {
		return UiConstants.PURE_WHITE;
	}

	public Color getSecondaryColor() {
		return UiConstants.TEAL_DARK;
	}

	public Color getTertiaryColor() {
		// Unlike the other colors, this one is a new Color object on each call, so callers must
		// compare it with equals rather than ==.
		return new Color(0, 130, 186);
	}
}
