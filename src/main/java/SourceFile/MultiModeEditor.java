/*
 * Edits shared settings of several selected items at once. getComponent builds the widgets lazily,
 * and setItems and refresh use them, so it has to run first. setItems merges each property across
 * the items into one value, or null when they disagree, loads the widgets and shows only the rows
 * for the kinds present. refresh writes back only the properties whose control is not left at "no
 * change", then calls Application.refreshAll. The updating flag is false while widgets are built
 * or loaded, so that the interval unit listener leaves the step size alone during those phases.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MultiModeEditor implements SelectionListener2, AnswerListPanel {

  /**
   * Marker entry for "keep each item's own value"; presetBox checks compare against it by
   * reference.
   */
  public static final String NO_CHANGES_TEXT = Messages.getString("multidmodeleditor.no.changes");
  private static final CC FULL_WIDTH_CC = new CC().growX().pushX();
  private List<? extends Item<?>> questions;
  private MigPanel panel;
  private JLabel questionLabel;
  private JLabel pointsLabel;
  private JLabel answerLayoutLabel;
  private JLabel kprimLabel;
  private JLabel freeTextQuestionsLabel;
  private JLabel answerFieldLabel;
  private JLabel answerRowsLabel;
  private JLabel markingPlacementLabel;
  private JLabel answerCodingLabel;
  private JLabel gradedPointsLabel;
  private JLabel intervalLabel;
  private DefaultValueComboBox<TextAlignment> topicBox;
  private DefaultValueComboBox<McQuestionLayout> layoutSelector;
  private DefaultValueComboBox<McQuestionLayout> kprimSelector;
  private TriStateCheckBox triStateBox;
  private ListenedCheckBox timeLimitCheckbox;
  private SpinnerField timeSpinner;
  private FontComboBox presetBox;
  private SpinnerField lengthSpinner;
  private FontComboBox labelPlacementBox;
  private ListenedCheckBox intervalCheckbox;
  private SpinnerField intervalSpinner;
  private FontComboBox intervalUnitBox;
  private JButton answerCodingButton;
  /**
   * Read only by the intervalUnitBox listener; getComponent and setItems turn it off for their
   * duration.
   */
  private boolean updating = true;

  @Override
  public JComponent getComponent() {
    // The widgets are built only once; later calls return the same panel.
    if (panel == null) {
      updating = false;
      layoutSelector = ComponentFactory.createSelector(McQuestionLayout.class, null);
      layoutSelector.setItemList(McQuestionLayout.getAvailable());
      layoutSelector.setShowNoChange(true);
      kprimSelector = ComponentFactory.createSelector(McQuestionLayout.class, null);
      kprimSelector.setItemList(McQuestionLayout.getKprimLayouts());
      kprimSelector.setShowNoChange(true);
      labelPlacementBox = ComponentFactory.createActionBox((ValueChangeListener) null);
      labelPlacementBox.setItemArray(LayoutMode2.values());
      lengthSpinner = ComponentFactory.createNumberSpinner(FreeTextEditor.DEFAULT_ROWS, (int) AnswerSpace.NONE.getLines(), FreeTextEditor.MAX_ROWS, null);
      // Keeps presetBox pointing at the AnswerSpace that matches the spinner's line count.
      lengthSpinner.addChangeListener(theE -> presetBox.setSelectedItem(AnswerSpace.fromLines(lengthSpinner.getLong())));
      timeLimitCheckbox = ComponentFactory.createOptionBox(NO_CHANGES_TEXT);
      // Ticked means "keep each item's points", which disables the points spinner.
      timeLimitCheckbox.addActionListener(theE -> {
        timeSpinner.setEnabled(!timeLimitCheckbox.isSelected());
      });
      intervalCheckbox = ComponentFactory.createOptionBox(NO_CHANGES_TEXT);
      intervalCheckbox.addActionListener(theE -> {
        intervalSpinner.setEnabled(!intervalCheckbox.isSelected());
        intervalUnitBox.setEnabled(!intervalCheckbox.isSelected());
      });
      // A single StepSnapListener instance is attached to both spinners, so they share one
      // lastValue to snap back to.
      StepSnapListener snapListener = new StepSnapListener(1.0);
      // Range 0 to 150 points, with the step taken from the default rounding.
      timeSpinner = ComponentFactory.createNumberSpinner(1.0, 0.0, 150.0, KlausApplication.getDefaultRounding().getValue(), null);
      timeSpinner.addChangeListener(snapListener);
      intervalSpinner = ComponentFactory.createNumberSpinner(1.0, 0.0, 150.0, KlausApplication.getDefaultRounding().getValue(), null);
      intervalSpinner.addChangeListener(snapListener);
      intervalUnitBox = ComponentFactory.createActionBox((ValueChangeListener) null);
      // Choosing a unit makes it the spinner's step size, but only outside getComponent and
      // setItems, which set the step themselves.
      intervalUnitBox.addActionListener(theE -> {
        if (updating) {
          Object selectedItem = intervalUnitBox.getSelectedItem();
          if (selectedItem instanceof ExamCourse) {
            intervalSpinner.setStepSize(((ExamCourse) selectedItem).getValue());
          }
        }
      });
      // Starts with the units compatible with ExamCourse.ONE; onItemChecked replaces the list
      // later.
      intervalUnitBox.setItemArray(ExamCourse.ONE.getCompatibleIntervals().toArray());
      intervalUnitBox.setSelectedItem(ExamCourse.ONE);
      // The box is constructed with NO_CHANGES_TEXT as an entry, which setItems selects when row
      // counts differ.
      presetBox = new FontComboBox(new Object[]{NO_CHANGES_TEXT});
      presetBox.setItemArray(AnswerSpace.values());
      // "No change" disables the row spinner; a fixed preset copies its line count into it;
      // FLEXIBLE keeps the current count but lifts anything below 1 to DEFAULT_ROWS, so a spinner
      // at 0 becomes DEFAULT_ROWS.
      presetBox.addItemListener(theE -> {
        if (presetBox.getSelectedItem() == NO_CHANGES_TEXT) {
          lengthSpinner.setEnabled(false);
        } else {
          lengthSpinner.setEnabled(true);
          AnswerSpace space = (AnswerSpace) presetBox.getSelectedItem();
          if (AnswerSpace.FLEXIBLE != space) {
            long selLen = space.getLines();
            lengthSpinner.setValue(selLen);

          } else {
            if (lengthSpinner.getInt() < 1) {
              lengthSpinner.setValue(FreeTextEditor.DEFAULT_ROWS);
            }

          }
        }
        // The placement box is usable only while a concrete preset is chosen.
        if (NO_CHANGES_TEXT == presetBox.getSelectedItem()) {

          labelPlacementBox.setEnabled(false);
          labelPlacementBox.setToolTipText(Messages.getString("klausfreetexteditor.err.placement.beside.only.on.no.rows"));
        } else {
          labelPlacementBox.setEnabled(true);
          labelPlacementBox.setToolTipText(null);
        }

      });
      topicBox = ComponentFactory.createEnumSelector((ValueChangeListener) null);
      topicBox.setShowNoChange(true);
      triStateBox = new TriStateCheckBox();
      questionLabel = ComponentFactory.createLabel3(Messages.getString("klausmultieditor.la.mcquestion"));
      pointsLabel = ComponentFactory.createLabel3(Messages.getString("klausmultieditor.la.points"));
      answerLayoutLabel = ComponentFactory.createLabel3(Messages.getString("klausmultieditor.la.answerlayout"));
      kprimLabel = ComponentFactory.createLabel3(Messages.getString("klausmultieditor.la.answerlayout.kprim"));
      freeTextQuestionsLabel = ComponentFactory.createLabel3(Messages.getString("klausmultieditor.la.ftquestions"));
      gradedPointsLabel = ComponentFactory.createLabel3(Messages.getString("klausmultieditor.la.points"));
      intervalLabel = ComponentFactory.createLabel3(Messages.getString("exameditor.points.interval"));
      answerFieldLabel = ComponentFactory.createLabel3(Messages.getString("examfreetexteditor.answerfield"));
      answerRowsLabel = ComponentFactory.createLabel3(Messages.getString("examfreetexteditor.answerfield.rows"));
      markingPlacementLabel = ComponentFactory.createLabel3(Messages.getString("examfreetexteditor.markingplacment"));
      answerCodingLabel = ComponentFactory.createLabel3(Messages.getString("exammceditor.answercoding"));
      answerCodingButton = ComponentFactory.createButton(Messages.getString("exammceditor.answercoding"), Messages.getString("exammceditor.he.answercoding"));

      // wrapAfter(2) gives label and field pairs per row, and hideMode(3) makes hidden components
      // take no space, so the setVisible calls in setItems collapse whole rows.
      panel = new MigPanel(new LC().wrapAfter(2).hideMode(3));
      // Without the online portal feature, the topic, layout, Kprim, answer coding, preset and
      // placement rows are added; otherwise free text shows only the rows spinner.
      boolean classic = !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
      if (classic) {
        panel.add(ComponentFactory.createLabel3(Messages.getString("multidmodeleditor.la.general")), new CC().spanX());
        ComponentFactory.addRow(panel, Messages.getString("exameditor.choosealignment"));
        panel.add(topicBox, FULL_WIDTH_CC);
      }
      panel.add(questionLabel, new CC().spanX().gapTop("unrel"));
      if (classic) {
        panel.add(answerLayoutLabel);
        panel.add(layoutSelector, FULL_WIDTH_CC);
        panel.add(kprimLabel);
        panel.add(kprimSelector, FULL_WIDTH_CC);
        panel.add(answerCodingLabel);
        // split(2) puts the tri-state box and the coding button into one cell.
        panel.add(triStateBox, new CC().split(2));
        panel.add(answerCodingButton);
      }

      panel.add(pointsLabel);
      panel.add(timeLimitCheckbox, new CC().split(2));
      panel.add(timeSpinner.getSpinner(), new CC().minWidth("70"));

      panel.add(freeTextQuestionsLabel, new CC().spanX().gapTop("unrel"));

      if (classic) {
        panel.add(answerFieldLabel);
        // split(3) puts the preset box, the rows label and the spinner into one cell, so the
        // placement label starts the next row.
        panel.add(presetBox, new CC().growX().pushX().split(3));
        panel.add(answerRowsLabel);
        panel.add(lengthSpinner.getSpinner());
        panel.add(markingPlacementLabel);
        panel.add(labelPlacementBox, FULL_WIDTH_CC);
      } else {
        panel.add(answerRowsLabel);
        panel.add(lengthSpinner.getSpinner(), FULL_WIDTH_CC);
      }

      panel.add(gradedPointsLabel);
      panel.add(intervalCheckbox, new CC().split(2));
      panel.add(intervalSpinner.getSpinner(), new CC().minWidth("70"));
      panel.add(intervalLabel);
      panel.add(intervalUnitBox, new CC().growX());
      updating = true;
    }
    return panel;
  }

  @Override
  public <T extends Item<T>> void setItems(List<T> theItems) {
    // Keeps the unit listener from changing the interval step while widgets are loaded below.
    updating = false;
    questions = theItems;
    // Bit flags for the kinds seen: 1 = plain MC, 2 = Kprim-style MC (isKPrim true),
    // 4 = free text.
    int updateMode = 0;
    // Merge rule for these values: null after the loop means the items disagree or none of that
    // kind was seen, which is shown as "no change".
    McQuestionLayout mcLayout = null;
    McQuestionLayout kprimLayout = null;
    Integer mcPoints = null;
    Integer freeTextPoints = null;
    ExamCourse interval = null;
    Long charAmount = null;
    LayoutMode2 placementMode = null;
    TextAlignment topic = null;
    AnswerState printable = null;
    // A separate flag is needed because null already marks a conflicting topic.
    boolean topicLoaded = false;
    for (Item<?> item : theItems) {
      if (item.isQuestion()) {
        AbstractQuestion<?> element = item.asQuestion();
        // Topic is merged across questions and explanations alike: the first item sets it and any
        // different value clears it.
        if (!topicLoaded) {
          topic = element.getTypeInfo();
          topicLoaded = true;
        } else {
          if (topic != element.getTypeInfo()) {
            topic = null;
          }
        }
        if (element.isRoot()) {
          MultipleChoiceQuestion mc = element.self();
          if (mc.isKPrim()) {
            // Plain and Kprim questions share mcPoints, and the first of either kind seeds it; for
            // example plain 2000 and Kprim 2000 keep 2000, while a further 3000 clears it.
            if ((updateMode & 2) == 0) {
              kprimLayout = mc.getDisplayOptions();
              updateMode |= 2;
              if ((updateMode & 1) == 0) {
                mcPoints = element.getMaxAnswers();
              } else {
                if (mcPoints != null && !mcPoints.equals(mc.getMaxAnswers())) {
                  mcPoints = null;
                }
              }
            } else {
              // Layouts are compared by reference.
              if (kprimLayout != mc.self().getDisplayOptions()) {
                kprimLayout = null;
              }
              if (mcPoints != null && !mcPoints.equals(mc.getMaxAnswers())) {
                mcPoints = null;
              }
            }
          } else {
            if ((updateMode & 1) == 0) {

              mcLayout = mc.getDisplayOptions();
              if ((updateMode & 2) == 0) {
                mcPoints = element.getMaxAnswers();
              } else {
                if (mcPoints != null && !mcPoints.equals(mc.getMaxAnswers())) {
                  mcPoints = null;
                }
              }
              updateMode |= 1;
            } else {
              if (mcLayout != mc.getDisplayOptions()) {
                mcLayout = null;
              }
              if (mcPoints != null && !mcPoints.equals(mc.getMaxAnswers())) {
                mcPoints = null;
              }
            }
          }
          // The first MC question sets TRUE or FALSE, and any disagreement turns it into NEUTRAL,
          // which later items cannot change back.
          if (printable == null) {
            if (mc.isPrintable()) {
              printable = AnswerState.TRUE;
            } else {
              printable = AnswerState.FALSE;
            }
          } else {
            if ((printable == AnswerState.TRUE && !mc.isPrintable())
                    || (printable == AnswerState.FALSE && mc.isPrintable())) {
              printable = AnswerState.NEUTRAL;
            }
          }
        } else if (element.isInputQuestion()) {

          FreeTextQuestion iq = element.asFreeText();
          // The first free text question seeds all four values, and each later one clears any
          // value it disagrees with.
          if ((updateMode & 4) == 0) {
            charAmount = iq.getMaxLength();
            placementMode = iq.getTextStyle();
            freeTextPoints = iq.getMaxAnswers();
            interval = iq.getScoring();
            updateMode |= 4;
          } else {
            if (charAmount != null && charAmount != iq.getMaxLength()) {
              charAmount = null;
            }
            if (placementMode != iq.getTextStyle()) {
              placementMode = null;
            }
            if (freeTextPoints != null && !freeTextPoints.equals(iq.getMaxAnswers())) {
              freeTextPoints = null;
            }
            if (interval != iq.getScoring()) {
              interval = null;
            }
          }
        }

      } else {
        // Explanations only take part in the topic merge.
        if (item.isExplanation()) {
          ExplanationElement explItem = item.asExplanation();
          if (!topicLoaded) {
            topic = explItem.getImageSetting();
            topicLoaded = true;
          } else {
            if (topic != explItem.getImageSetting()) {
              topic = null;
            }
          }
        }
      }
    }
    layoutSelector.setValues(null, mcLayout);
    kprimSelector.setValues(null, kprimLayout);
    topicBox.setValues(null, topic);
    // With matching points, the no-change box is hidden and unticked and the spinner is enabled;
    // with mixed points, the box is shown ticked and the spinner is zeroed and disabled.
    if (mcPoints != null) {
      timeLimitCheckbox.setVisible(false);
      timeLimitCheckbox.setSelected(false);
      // Points are stored in thousandths; 2500 shows as 2.5 in the spinner.
      timeSpinner.setValue(mcPoints / 1000.0);
      timeSpinner.setEnabled(true);
    } else {
      timeLimitCheckbox.setVisible(true);
      timeLimitCheckbox.setSelected(true);
      timeSpinner.setValue(0);
      timeSpinner.setEnabled(false);
    }

    // The neutral state is offered only when the items disagree; if no MC question was seen,
    // printable stays null and the box keeps its state.
    triStateBox.setNeutralEnabled(printable == AnswerState.NEUTRAL);
    if (printable != null) {
      triStateBox.setState(printable.toState());
    }

    // Mixed or absent lengths select the no-change entry; when that changes the selection, the
    // presetBox listener disables the rows spinner and the placement box.
    if (charAmount == null) {
      presetBox.setSelectedItem(NO_CHANGES_TEXT);

    } else {
      // For example, a length of 5 selects AnswerSpace.fromLines(5) and puts 5 into the spinner.
      presetBox.setSelectedItem(AnswerSpace.fromLines(charAmount));

      lengthSpinner.setValue(charAmount);
    }
    if (placementMode == null) {
      // With mixed placements, BELOW is shown.
      labelPlacementBox.setSelectedItem(LayoutMode2.BELOW);
    } else {
      labelPlacementBox.setSelectedItem(placementMode);
    }
    // Interval controls are editable only when both points and unit agree; otherwise the no-change
    // box is shown ticked.
    boolean noIntervals = freeTextPoints == null || interval == null;
    intervalCheckbox.setVisible(noIntervals);
    intervalCheckbox.setSelected(noIntervals);
    if (freeTextPoints != null) {

      intervalSpinner.setValue(freeTextPoints / 1000.0);
      if (interval == null) {
        // noIntervals is already fixed here, so this only picks the unit shown; the loop keeps
        // overwriting, so the last unit in valuesFor order whose thousandths divide the points
        // wins.
        for (ExamCourse i : ExamCourse.valuesFor(KlausMain.isImsProduct() ? ParamMode2.IMS : ParamMode2.NORMAL)) {
          if (((freeTextPoints) % i.getThousandths()) == 0) {
            interval = i;
          }
        }
      }
    } else {
      intervalSpinner.setValue(0);
    }
    if (interval != null) {
      // updating is false here, so the unit listener does nothing and the step has to be set
      // directly.
      intervalUnitBox.setSelectedItem(interval);
      intervalSpinner.setStepSize(interval.getValue());
    } else {
      intervalUnitBox.setSelectedItem(ExamCourse.ONE);
    }
    intervalSpinner.setEnabled(!noIntervals);
    intervalUnitBox.setEnabled(!noIntervals);

    // Decodes the kind flags collected in updateMode.
    boolean containsKprim = (updateMode & 2) == 2;
    boolean containsMC = (updateMode & 1) == 1;
    boolean containsFreeText = (updateMode & 4) == 4;
    questionLabel.setVisible(containsMC || containsKprim);
    answerLayoutLabel.setVisible(containsMC);
    layoutSelector.setVisible(containsMC);
    triStateBox.setVisible(containsMC || containsKprim);
    answerCodingLabel.setVisible(containsMC || containsKprim);
    answerCodingButton.setVisible(containsMC || containsKprim);
    pointsLabel.setVisible(containsMC || containsKprim);
    // Keeps the hidden state set above, so the box shows only for mixed points with MC questions
    // present.
    timeLimitCheckbox.setVisible(timeLimitCheckbox.isVisible() && (containsMC || containsKprim));
    timeSpinner.setVisible(containsMC || containsKprim);
    kprimLabel.setVisible(containsKprim);
    kprimSelector.setVisible(containsKprim);
    freeTextQuestionsLabel.setVisible(containsFreeText);
    answerFieldLabel.setVisible(containsFreeText);
    presetBox.setVisible(containsFreeText);
    answerRowsLabel.setVisible(containsFreeText);
    lengthSpinner.setVisible(containsFreeText);
    markingPlacementLabel.setVisible(containsFreeText);
    labelPlacementBox.setVisible(containsFreeText);
    gradedPointsLabel.setVisible(containsFreeText);
    // As for the points box, the interval box shows only when intervals were mixed and free text
    // is present.
    intervalCheckbox.setVisible(intervalCheckbox.isVisible() && containsFreeText);
    intervalSpinner.setVisible(containsFreeText);
    intervalLabel.setVisible(containsFreeText);
    intervalUnitBox.setVisible(containsFreeText);

    // These calls run last, so they replace the enabled states set earlier for lengthSpinner and
    // labelPlacementBox; the points and interval controls are not in this list.
    boolean enabled = !KlausApplication.getExamModel().isPrinted();
    triStateBox.setEnabled(enabled);
    topicBox.setEnabled(enabled);
    layoutSelector.setEnabled(enabled);
    kprimSelector.setEnabled(enabled);
    presetBox.setEnabled(enabled);
    lengthSpinner.setEnabled(enabled);
    labelPlacementBox.setEnabled(enabled);
    String tooltip = !enabled ? Messages.getString("questioncatalog.er.cannoteditprinted") : null;
    triStateBox.setToolTipText(tooltip);
    topicBox.setToolTipText(tooltip);
    layoutSelector.setToolTipText(tooltip);
    kprimSelector.setToolTipText(tooltip);
    presetBox.setToolTipText(tooltip);
    lengthSpinner.setToolTipText(tooltip);
    labelPlacementBox.setToolTipText(tooltip);

    updating = true;
  }

  @Override
  public void reset() {
    questions = null;
  }

  @Override
  public void refresh() {
    // Does nothing before setItems or after reset.
    if (questions == null) {
      return;
    }
    for (Item<?> block : questions) {
      if (block.isQuestion()) {
        AbstractQuestion<?> element = block.asQuestion();
        // Each property is written only when its control is not at "no change".
        if (!topicBox.isNoChangeSelected()) {
          element.setTypeInfo(topicBox.getValue());
        }
        if (element.isRoot()) {
          MultipleChoiceQuestion mc = element.self();
          // The plain layout goes only to non-Kprim questions and the Kprim layout only to Kprim
          // ones.
          if (!layoutSelector.isNoChangeSelected() && !mc.isKPrim()) {

            mc.setDisplayOptions(layoutSelector.getValue());
          } else {
            if (!kprimSelector.isNoChangeSelected() && mc.isKPrim()) {
              mc.setDisplayOptions(kprimSelector.getValue());
            }
          }
          // NEUTRAL leaves each question's own print setting.
          AnswerState printable = AnswerState.fromState(triStateBox.getState());
          if (printable == AnswerState.FALSE) {
            mc.setPrintable(false);
          } else if (printable == AnswerState.TRUE) {
            mc.setPrintable(true);
          }

          // Unticked means the spinner's point value, for example 2.5, applies to every MC
          // question.
          if (!timeLimitCheckbox.isSelected()) {
            mc.setWeight(timeSpinner.getDouble());
          }
        } else if (element.isInputQuestion()) {
          FreeTextQuestion iq = element.asFreeText();

          if (presetBox.getSelectedItem() != NO_CHANGES_TEXT) {
            iq.setMaxLength(lengthSpinner.getInt());
          }

          // Runs after the row count is written, so the -1 check sees the new max length.
          if (labelPlacementBox.getSelectedItem() != NO_CHANGES_TEXT && iq.getMaxLength() == -1) {
            iq.setTextStyle((LayoutMode2) labelPlacementBox.getSelectedItem());
          }

          // Points and unit are written together, only when the keep box is unticked.
          if (!intervalCheckbox.isSelected()) {
            iq.setWeight(intervalSpinner.getDouble());
            iq.setScoring((ExamCourse) intervalUnitBox.getSelectedItem());
          }
        }
      } else {
        if (block.isExplanation() && !topicBox.isNoChangeSelected()) {
          block.asExplanation().setImageSetting(topicBox.getValue());
        }
      }
    }
    // Runs once, after all items are updated.
    Application.refreshAll();

  }

  @Override
  public void onItemChecked(ExamCourse theInterval, boolean theUserMode) {
    // A newly checked interval becomes the points spinner's step and replaces the list of units
    // offered.
    timeSpinner.setStepSize(theInterval.getValue());
    intervalUnitBox.setItems(theInterval.getCompatibleIntervals());
  }

}
