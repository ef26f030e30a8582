/*
 * Shows one text item either as a first-level heading, a second-level heading or plain wrapped
 * text; the constructor picks the form from the item's level. As a question view it ignores model
 * events, clear and refresh. Only its visibility follows the item's hidden flag.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Stellt Überschriften der ersten oder zweiten Ordnung bzw. sonstigen Text dar.
 *
 */
public class HeadingPanel extends ScrollablePanel implements QuestionView {

  TextLevel level;
  TextItem item;

  public HeadingPanel(TextItem text) {
    super(new LC().fill().insetsAll("0").gridGap("0", "0"));
    this.item = text;
    setOpaque(false);
    level = text.getLevel();
    // First-level headings get the factory's heading panel. Second-level headings get a wrapped
    // label with gaps on the left, right and top. Every other level gets a plain label holding
    // HTML-wrapped text, with side gaps only.
    if (level == TextLevel.FIRST_LEVEL_HEADING) {
      add(WidgetFactory.getInstance().createHeadingPanel(text.getWrappedText(0)), new CC().growX());
    }
    else if (level == TextLevel.SECOND_LEVEL_HEADING) {
      add(WidgetFactory.getInstance().createWrappedLabel(text.getWrappedText(0), 700), new CC().gap("11", "11", "11", "0").growX());
    }
    else {
      JLabel label = WidgetFactory.getInstance().createPlainLabel();
      label.setText(HtmlTags.wrapHtml(text.getWrappedText(600)));
      add(label, new CC().gap("11", "11", "0", "0").growX());
    }
  }

  @Override
  public JComponent asComponent() {
    return this;
  }

  @Override
  public void onEvent(StatisticsModel model) {
  }

  @Override
  public void clear() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void updateVisibility(boolean[] showSignificance) {
    // The significance flags are ignored here; only the item's own hidden flag can hide a heading.
    setVisible(!item.isHidden());
  }

  @Override
  public SurveyItem2 getQuestion() {
    return item;
  }
}
