/*
 * Supplies one fixed look for the toolbar: colours, message keys for icons and help, and a
 * ready-made back button. Most colours come from UiConstants, and the ToolbarTheme defaults build
 * on them, so panel, bar and info backgrounds all resolve to LIGHT_SKY and headers draw OFF_WHITE
 * on DARK_SLATE. Icon key methods return names that callers load themselves. The logo, header and
 * execute methods load their icons here at fixed sizes.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jetbrains.annotations.NonNls;

public class KlausToolbarTheme implements ToolbarTheme {

  public static final Color BORDER_COLOR = new Color(114, 157, 190);
  /**
   * The same RGB values as UiConstants.PALE_SKY.
   */
  public static final Color BACKGROUND_COLOR = new Color(218, 235, 247);

  @Override
  public String getHelpKey() {
    return "klaus_hilfe";
  }

  @Override
  public Color getBackgroundColor() {
    return BACKGROUND_COLOR;
  }

  @Override
  public Color getHighlightColor() {
    // This theme defines no highlight colour, so callers get null.
    return null;
  }

  @Override
  public Color getTitleColor() {
    // The title takes the default dialog background, not a UiConstants colour.
    return AbstractDialog.defaultBackground();
  }

  @Override
  public ImageIcon getLogoIcon() {
    return ImageLoader.loadIconSized("klaus-icon", SwingHelpers.ICON_SIZE);
  }

  @Override
  public @NonNls String getQuestionTypeIconKey(QuestionType3 type) {
    // Any question type not listed below, and null, falls through to a null key, so callers must
    // handle a missing icon.
    if (type == QuestionType3.FREETEXT) {
      return "tree_free_text_question";
    } else if (type == QuestionType3.IMAGE) {
      return "fragetyp_image_klaus";
    } else if (type == QuestionType3.MCHOICE) {
      return "tree_multiple_choice_question";
    } else if (type == QuestionType3.EXPLANATION) {
      return "fragetyp_explanation_klaus";
    } else if (type == QuestionType3.SUB_HEADING) {
      return "fragetyp_heading_klaus";
    }
    return null;
  }

  @Override
  public @NonNls String getQuestionBlockIconKey() {
    return "fragetyp_questionblock_klaus";
  }

  @Override
  public @NonNls String getNewElementIconKey(QuestionType2 elementType) {
    if (elementType == QuestionType2.SCALED) {
      return "tb_new_scaled_klaus";
    } else if (elementType == QuestionType2.NUMBER) {
      return "tb_new_number_klaus";
    } else if (elementType == QuestionType2.FREETEXT) {
      return "tb_new_freetext_question";
    } else if (elementType == QuestionType2.QUESTION_CATALOG) {
      return "tb_new_catalog_klaus";
    } else if (elementType == QuestionType2.MCHOICE) {
      return "tb_new_multiple_choice_question";
    } else if (elementType == QuestionType2.SUB_HEADING) {
      return "tb_new_heading_klaus";
    } else if (elementType == QuestionType2.EXPLANATION) {
      return "tb_new_explanation_klaus";
    } else if (elementType == QuestionType2.IMAGE) {
      return "tb_new_image_klaus";
    } else if (elementType == QuestionType2.QUESTION_BLOCK) {
      return "tb_new_questionblock_klaus";
    } else if (elementType == QuestionType2.VIGNETTE) {
      return "tb_new_vignette";
    } else if (elementType == QuestionType2.EXAMPART) {
      return "tb_new_exam_part";
    }
    // Reached for any element type not listed above, and for null.
    return null;
  }

  @Override
  public String getImportKey() {
    return "tb_import_questions_from_klaus_data";
  }

  @Override
  public String getExportKey() {
    // Null replaces the interface default, so getExportLabel also yields null for this theme.
    return null;
  }

  @Override
  public ImageIcon getHeaderIcon() {
    return ImageLoader.loadIconSized("klaus", new Dimension(66, 60));
  }

  @Override
  public ImageIcon getExecuteIcon() {
    return ImageLoader.loadIconSized("execute", new Dimension(40, 26));
  }

  @Override
  public Color getFooterColor() {
    return UiConstants.DARK_SLATE;
  }

  @Override
  public JButton createBackButton() {
    String key="back_main";

    // The normal and focus images are both loaded at 50x30. The focus image serves as both the
    // pressed icon and the rollover icon.
    ImageIcon iconImage = ImageLoader.loadIconSized(key + "_normal", new Dimension(50, 30));
    JButton button = new JButton();
    button.setIcon(iconImage);
    ImageIcon pressedIcon = ImageLoader.loadIconSized(key+"_focus", new Dimension(50, 30));
    button.setPressedIcon(pressedIcon);
    button.setRolloverIcon(pressedIcon);
    // With no opaque fill, no background and no painted border, only the icon is visible.
    button.setOpaque(false);
    button.setBackground(null);
    button.setBorderPainted(false);
    button.setToolTipText(Messages.getString("klausmain.tt.back.to.main"));
    // All four sizes are pinned to the loaded icon's dimensions so that layouts can neither
    // stretch nor shrink the button.
    button.setPreferredSize(new Dimension(iconImage.getIconWidth(), iconImage.getIconHeight()));
    button.setSize(new Dimension(iconImage.getIconWidth(), iconImage.getIconHeight()));
    button.setMaximumSize(new Dimension(iconImage.getIconWidth(), iconImage.getIconHeight()));
    button.setMinimumSize(new Dimension(iconImage.getIconWidth(), iconImage.getIconHeight()));
    // The button is not focusable, so clicking it leaves keyboard focus where it was.
    button.setFocusable(false);
    button.addMouseListener(new HoverCursorListener(this, button));
    return button;
  }


  @Override
  public String getDemoVersionText() {
    return Messages.getString("klausmain.in.demo.version");
  }

  @Override
  public @NonNls String getExamTreeKey() {
    return "tree_exam";
  }

  @Override
  public Color getPanelColor() {
    return UiConstants.LIGHT_SKY;
  }

  @Override
  public Color getAccentColor() {
    return UiConstants.DARK_SLATE;
  }

  @Override
  public Color getBorderColor() {
    return UiConstants.OFF_WHITE;
  }

  @Override
  public Color getSecondaryColor() {
    return UiConstants.DARK_SLATE;
  }

  @Override
  public Color getTertiaryColor() {
    return UiConstants.DARK_SLATE;
  }
}
