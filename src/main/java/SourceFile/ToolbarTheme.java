package SourceFile;

import java.awt.Color;
import java.awt.Font;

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

  /*
   * Other names under which callers ask for the keys, icons and colours above.
   */

  default @NonNls String getIconName(QuestionType3 type) {
    return getQuestionTypeIconKey(type);
  }

  default @NonNls String getQuestionBlockIconName() {
    return getQuestionBlockIconKey();
  }

  default @NonNls String getIconName(QuestionType2 type) {
    return getNewElementIconKey(type);
  }

  default @NonNls String getIconFor(QuestionType2 type) {
    return getNewElementIconKey(type);
  }

  default @NonNls String getTypeLabel(QuestionType2 type) {
    return getNewElementIconKey(type);
  }

  default String getImportLabel() {
    return getImportKey();
  }

  default String getExportLabel() {
    return getExportKey();
  }

  default String getButtonPrefix() {
    return getPreviewKey();
  }

  default ImageIcon getLogo() {
    return getLogoIcon();
  }

  default ImageIcon getBrandIcon() {
    return getHeaderIcon();
  }

  default String getDemoText() {
    return getDemoVersionText();
  }

  default Color getBackground() {
    return getBackgroundColor();
  }

  default Color getPanelBackground() {
    return getPanelColor();
  }

  /**
   * The colour of running actions, the same tertiary colour the application gives ActionRunner
   * at start.
   */
  default Color getActionColor() {
    return getTertiaryColor();
  }

  /**
   * The icon key of help buttons, under the names that preference fields, help buttons and usage
   * buttons ask for it.
   */
  default @NonNls String getSettings() {
    return getHelpButtonKey();
  }

  default @NonNls String getHelpIcon() {
    return getHelpButtonKey();
  }

  default @NonNls String getAnchor() {
    return getHelpButtonKey();
  }

  default @NonNls String getUsageIconName() {
    return getHelpButtonKey();
  }

  default @NonNls String getCatalogIconName() {
    return getExamTreeKey();
  }

  default ImageIcon getImportIcon() {
    return ImageLoader.loadIconSized(getImportKey(), SwingHelpers.TOOLBAR_ICON_SIZE);
  }

  default Font getButtonFont() {
    return UiConstants.BODY_FONT;
  }

  /**
   * Text of enabled buttons.
   */
  default Color getPrimaryColor() {
    return getAccentColor();
  }

  /**
   * Light backgrounds: panel bars, side bars and their buttons, info messages and filter tooltips.
   */
  default Color getBarBackground() {
    return getPanelColor();
  }

  default Color getSidebarColor() {
    return getPanelColor();
  }

  default Color getButtonColor() {
    return getPanelColor();
  }

  default Color getInfoBackground() {
    return getPanelColor();
  }

  default Color getFilterSettings() {
    return getPanelColor();
  }

  default Color getInfoBorderColor() {
    return getAccentColor();
  }

  /**
   * Headers show the light border colour on the dark secondary colour; separators use the
   * secondary colour too.
   */
  default Color getHeaderBackground() {
    return getSecondaryColor();
  }

  default Color getHeaderForeground() {
    return getBorderColor();
  }

  default Color getSeparatorColor() {
    return getSecondaryColor();
  }

  /**
   * The fill of tree nodes in their plain state.
   */
  default Color getDefaultColor() {
    return getBackgroundColor();
  }
}
