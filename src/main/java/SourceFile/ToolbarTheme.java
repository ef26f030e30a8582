package SourceFile;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jetbrains.annotations.NonNls;

/**
 * Supplies icons, icon keys, help keys and colours for a toolbar; implementations may return null
 * where they have nothing to show.
 */
public interface ToolbarTheme {

  ImageIcon getLogoIcon();

  ImageIcon getHeaderIcon();

  Color getBackgroundColor();

  Color getTitleColor();

  Color getHighlightColor();

  @NonNls
  String getHelpKey();

  /**
   * Default icon and help keys; an implementation overrides them to use its own keys.
   */
  default @NonNls String getHelpButtonKey() {
    return "tb_help";
  }

  @NonNls
  String getQuestionTypeIconKey(QuestionType3 type);

  @NonNls
  String getQuestionBlockIconKey();

  @NonNls
  String getNewElementIconKey(QuestionType2 type);

  default String getImportKey() {
    return "tb_import";
  }

  default String getExportKey() {
    return "tb_export";
  }

  ImageIcon getExecuteIcon();

  JButton createBackButton();

  Color getFooterColor();

  String getDemoVersionText();

  default String getPreviewKey() {
    return "tb_preview_questionaire";
  }


  @NonNls
  String getExamTreeKey();


  Color getPanelColor();

  Color getAccentColor();

  Color getBorderColor();

  Color getSecondaryColor();

  Color getTertiaryColor();
}
