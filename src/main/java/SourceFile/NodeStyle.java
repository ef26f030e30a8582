/*
 * Collects the decoration of one tree cell: a fill color that starts at the configured default,
 * optional highlight, warning, error, info and overlay colors, and an optional overlay icon. Each
 * constructor inspects one element kind and sets colors from its flags. A channel index above -1
 * also loads the faded icon when that channel is blocked for the element. Fields left null mean
 * that decoration is absent.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Custom colors for decorating a JTree cell.
 * 
 */
class NodeStyle {
  /**
   * Initialized before any constructor body runs, so every style starts with the configured
   * default fill, and only some flags replace it with green.
   */
  Color fillColor = Application.getConfig().getDefaultColor();
  Color overlayColor;
  Color highlightColor;
  Color warningColor;
  Color errorColor;
  Color infoColor;
  ImageIcon overlayIcon;

  public NodeStyle() {
    // empty
  }

  public NodeStyle(AbstractQuestion<?> q, int channelIndex) {
    if (q.isLocked()) {
      setFillColor();
    } 
    if (q.isRequired()) {
      setHighlightColor();
    }
    if (q.isFiltered()) {
      setWarningColor();
    }
    if (q.isImportant()) {
      setErrorColor();
    }
    setFadedOverlayIcon(q, channelIndex);
  }

  private void setFadedOverlayIcon(Item<?> q, int channelIndex) {
    // Example: with index -1 nothing is loaded. With index 2 the icon is loaded only if isBlocked
    // reports channel 2 as blocked among the element's channels.
    if (channelIndex > -1 && QuestionnaireChannel.isBlocked(q.getChannels(), channelIndex)) {
      overlayIcon = IconLoader.loadIconSized("tb_overlay_faded_out", new Dimension(24, 24));
    }
  }

  public NodeStyle(Overlay overlay, int channelIndex) {
    // Locked, required and important come from the first question only, and only when there is
    // one. The warning color is set if any question of the overlay is filtered.
    MultipleChoiceQuestion source = overlay.getFirstQuestion();
    if (source != null) {
      if (source.isLocked()) {
        setFillColor();
      } 
      if (source.isRequired()) {
        setHighlightColor();
      }
      if (source.isImportant()) {
        setErrorColor();
      }
    }
    for (MultipleChoiceQuestion q : overlay.getItems()) {
      if (q.isFiltered()) {
        setWarningColor();
      }
    }
    if (overlay.isFlattened()) {
      setInfoColor();
    }
    if (overlay.hasOverlayMark()) {
      setOverlayColor();
    }
    setFadedOverlayIcon(overlay, channelIndex);
  }

  /**
   * Answer ranges keep only the default fill and no other decoration.
   */
  public NodeStyle(DAnswerRange range) {
  }

  private void setHighlightColor() {
    highlightColor = UiConstants.ORANGE_BRIGHT;
  }

  public NodeStyle(SubHeadingQuestion subHeadingQuestion, int channelIndex) {
    if (subHeadingQuestion.isShowHeading()) {
      setFillColor();
    }
    if (subHeadingQuestion.isImportant()) {
      setErrorColor();
    }
    setFadedOverlayIcon(subHeadingQuestion, channelIndex);
  }

  public NodeStyle(Stamp stamp, int channelIndex) {
    if (stamp.isFilled()) {
      setFillColor();
    }
    if (stamp.isImportant()) {
      setErrorColor();
    }
    setFadedOverlayIcon(stamp, channelIndex);
  }

  public NodeStyle(PageBreakItem breakItem) {
    if (breakItem.isImportant()) {
      setErrorColor();
    }
  }

  public NodeStyle(DistanceItem distanceItem) {
    if (distanceItem.isImportant()) {
      setErrorColor();
    }
  }

  /**
   * Constructor for question block.
   * 
   * @param block
   *          question block
   * @param channelIndex
   *          channel index, or -1
   */
  public NodeStyle(QuestionBlock<?> block, int channelIndex) {
    // Only question blocks get filter, protection, importance, overlay-mark and channel
    // decoration; the flattened and column checks below apply to every block.
    if (block.isQuestionBlock()) {
      QuestionBlock2 cat = block.asQuestionBlock();
      if (cat.hasFilterQuestions()) {
        setWarningColor();
      } 
      if (cat.isProtected()) {
        setFillColor();
      } 
      if (cat.isImportant()) {
        setErrorColor();
      } 
      if (cat.hasOverlayMark()) {
        setOverlayColor();
      } 
      setFadedOverlayIcon(block, channelIndex);
    } 
    if (block.isFlattened()) {
      setInfoColor();
    }
    // Any column layout other than Grid.ONE sets the error color, so that color may come from
    // importance, from the layout, or from both.
    if (block.getColumns() != Grid.ONE) {
      setErrorColor();
    }
  }

  private void setInfoColor() {
    infoColor = UiConstants.DARK_GREY;
  }

  void setErrorColor() {
    errorColor = UiConstants.GOLD;
  }

  public NodeStyle(ExplanationElement explanationElement, int channelIndex) {
    if (explanationElement.isVisible()) {
      setFillColor();
    }
    if (explanationElement.isImportant()) {
      setErrorColor();
    }
    setFadedOverlayIcon(explanationElement, channelIndex);
  }

  void setExclamationIcon() {
    overlayIcon = IconLoader
        .loadIconSized("exclamationmark", new Dimension(8, 16));
  }

  private void setWarningColor() {
    warningColor = UiConstants.PURPLE;
  }

  private void setFillColor() {
    fillColor = UiConstants.GREEN;
  }

  private void setOverlayColor() {
    overlayColor = UiConstants.ERROR_RED;
  }

  /**
   * null when neither the faded nor the exclamation icon was set.
   */
  final Image getOverlayImage() {
    return overlayIcon != null ? overlayIcon.getImage() : null;
  }

}
