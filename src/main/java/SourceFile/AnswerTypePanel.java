/*
 * Builds a two-column form for choosing which kinds of handwritten answers to transcribe. It holds
 * an 'Alle' box and one box per type, a chooser that narrows counting to one course, and a text
 * field bound to a portal setting. Every box change runs refresh, which syncs the boxes to the
 * 'Alle' state, recounts images and matching answers, and lets the owning TypingPage update its
 * controls. getFilter turns the ticked boxes into a QuestionTypeFlags value. Three boxes exist
 * only when the Initializer edition check passes, and every use of them checks for null.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

public class AnswerTypePanel extends ScrollablePanel
{
    private JLabel countImagesLabel;
    private JLabel countSelectedLabel;
    private JLabel poolLabel;
    private AllEntriesFilter codeChooser;
    private ListenedCheckBox allBox;
    private ListenedCheckBox personCodeBox;
    private ListenedCheckBox barcodeBox;
    private ListenedCheckBox freeTextBox;
    private ListenedCheckBox otherBox;
    private ListenedCheckBox placeholderBox;
    private ListenedCheckBox uploadBox;
    private GenericTextField textField;

    final TypingPage owner;

    AnswerTypePanel(TypingPage view)
    {
       // The first column holds right-aligned labels that do not grow; the second holds
       // left-aligned fields and takes all extra width. hideMode 3 lets hidden components take no
       // space.
       super(new LC().wrapAfter(2)
                     .hideMode(3),
             new AC().grow(0)
                     .align("right")
                     .gap()
                     .grow(100)
                     .align("left"));

       this.owner = view;
       this.setBackground(Application.getConfig()
                                     .getBackgroundColor());
       poolLabel = GuiFactory.createLabel2(Course.getTermName());

       codeChooser = new AllEntriesFilter();
       // Choosing an entry saves it at once as a portal setting of the current database.
       codeChooser.addActionListener(e -> PortalSettings.setAnonymizerVa((Course) codeChooser.getValue(),
                                                                         Application.getDatabase()));

       ScrollablePanel p3 = new ScrollablePanel();
       // Each edit writes the field text straight to the anonymVaInfo setting.
       textField = GuiFactory.createSizedField(50,
                                               150,
                                               () -> PortalSettings.anonymVaInfo.setValue(Application.getDatabase(),
                                                                                          textField.getText()));

       p3.add(textField);
       p3.add(SwingHelpers.createDefaultHelpButton(PortalSettings.anonymVaInfo.getLabel(),
                                                   PortalSettings.anonymVaInfo.getTooltip()));

       // One listener is shared by all type boxes, so any tick change recounts.
       ActionListener listener = e -> refresh();

       personCodeBox = GuiFactory.createOptionBox("Personenkodefragen");
       personCodeBox.addActionListener(listener);

       // These three boxes stay null unless the edition check passes.
       if (Initializer.isQuestorPro())
       {
          barcodeBox = GuiFactory.createOptionBox("Barcodefragen");
          barcodeBox.addActionListener(listener);
          placeholderBox = GuiFactory.createOptionBox("Platzhalterfragen");
          placeholderBox.addActionListener(listener);
          uploadBox = GuiFactory.createOptionBox("Hochlademöglichkeiten");
          uploadBox.addActionListener(listener);
       }

       freeTextBox = GuiFactory.createOptionBox("Freitextfragen");
       freeTextBox.addActionListener(listener);
       otherBox = GuiFactory.createOptionBox("Sonstiges-Antworten");
       otherBox.addActionListener(listener);
       // 'Alle' starts ticked, so after the refresh at the end of the constructor the per-type
       // boxes are ticked and disabled.
       allBox = GuiFactory.createOptionBox("Alle");
       allBox.setSelected(true);
       allBox.addActionListener(listener);
       countSelectedLabel = GuiFactory.createLabel2("");
       countImagesLabel = GuiFactory.createLabel2("");

       add(GuiFactory.createLabel2("Anzahl der vorhandenen Bilder"), new CC().gapTop("unrel"));
       add(countImagesLabel, new CC().gapTop("unrel"));
       add(poolLabel);
       add(codeChooser);
       add(GuiFactory.createLabel2("Art"));
       boolean pcAllowed = Initializer.isFeatureAllowed(Feature.PERSON_CODE);
       // The cell count must match the cells that follow: 'Alle', the person-code box when
       // allowed, and either the barcode box or an empty filler label. This keeps the row's shape,
       // giving 3 cells when person codes are allowed and 2 otherwise.
       add(allBox, new CC().split(pcAllowed ? 3
                                                   : 2));

       if (pcAllowed)
       {
          add(personCodeBox);
       }
       else
       {
          // Without the feature the box is never shown and stays unticked, so getFilter never sets
          // PERSON_CODE.
          personCodeBox.setSelected(false);
       }

       if (barcodeBox != null)
       {
          add(barcodeBox);
       }
       else
       {
          add(GuiFactory.createLabel());
       }

       // skip(1) leaves the label column empty. The split grows by one for each optional
       // placeholder and upload box, giving 4 cells when both exist.
       add(freeTextBox, new CC().split(2 + (placeholderBox != null ? 1
                                                                         : 0) + (uploadBox != null ? 1
                                                                                                         : 0))
                                        .skip(1));
       add(otherBox);

       if (placeholderBox != null)
       {
          add(placeholderBox);
       }

       if (uploadBox != null)
       {
          add(uploadBox);
       }

       add(GuiFactory.createLabel2(PortalSettings.anonymVaInfo.getLabel()));
       add(p3, new CC().sizeGroupX("textfield"));
       add(GuiFactory.createLabel2("Anzahl der gewählten Bilder"));
       add(countSelectedLabel);

       refresh();
    }

    public void refresh()
    {
       codeChooser.refresh();

       // While 'Alle' is ticked, every existing box is ticked (person code only when the feature
       // is allowed) and disabled. Unticking 'Alle' re-enables the boxes but keeps their ticks.
       boolean state = allBox.isSelected();
       if (state)
       {
          personCodeBox.setSelected(Initializer.isFeatureAllowed(Feature.PERSON_CODE));

          if (barcodeBox != null)
          {
             barcodeBox.setSelected(true);
          }

          freeTextBox.setSelected(true);
          otherBox.setSelected(true);

          if (placeholderBox != null)
          {
             placeholderBox.setSelected(true);
          }

          if (uploadBox != null)
          {
             uploadBox.setSelected(true);
          }
       }

       personCodeBox.setEnabled(!state);

       if (barcodeBox != null)
       {
          barcodeBox.setEnabled(!state);
       }

       freeTextBox.setEnabled(!state);
       otherBox.setEnabled(!state);

       if (placeholderBox != null)
       {
          placeholderBox.setEnabled(!state);
       }

       if (uploadBox != null)
       {
          uploadBox.setEnabled(!state);
       }

       Evaluation rev = Application.getDatabase();
       // reserved is the count with flag true minus the count with flag false. For example, 10 and
       // 7 give 3 and the suffix ' (3 Handschrifttexte ...)'. Exactly 1 uses the singular text,
       // and 0 or less adds nothing.
       int count = ImageComment.countForEvaluationFlag(rev,
                                                       true);
       int reserved = count - ImageComment.countForEvaluationFlag(rev,
                                                                  false);
       countImagesLabel.setText(String.valueOf(count));

       String suffix = "";
       if (reserved > 0)
       {
          if (reserved == 1)
          {
             suffix = " (" + "Ein Handschrifttext wird im Moment bearbeitet" + ")";
          }
          else
          {
             suffix = " (" + reserved + " " + "Handschrifttexte werden im Moment bearbeitet" + ")";
          }
       }

       countSelectedLabel.setText(countMatching() + suffix);

       textField.setText(PortalSettings.anonymVaInfo.getValue(rev));

       // The panels are built inside TypingPage.createContent before its start button exists, so
       // updateControls runs only once the owner reports initialized.
       if (owner.initialized)
       {
          owner.updateControls();
       }
    }

    /**
     * Boxes that were never created count as unticked. 'Alle' itself is not passed, because while
     * it is ticked refresh has already ticked every available box.
     */
    public QuestionTypeFlags getFilter()
    {
       return QuestionTypeFlags.fromSelection(freeTextBox.isSelected(),
                                              personCodeBox.isSelected(),
                                              barcodeBox != null && barcodeBox.isSelected(),
                                              otherBox.isSelected(),
                                              placeholderBox != null && placeholderBox.isSelected(),
                                              uploadBox != null && uploadBox.isSelected());
    }

    public int countMatching()
    {
       // -1 is always replaced by one of the two counts below.
       int result = -1;

       Evaluation rev = Application.getDatabase();
       Course co = ((Course) codeChooser.getValue());

       boolean answerAll = allBox.isSelected();

       boolean answerPersonCode = personCodeBox.isSelected();
       boolean answerBarcode = (barcodeBox != null ? barcodeBox.isSelected()
                                                         : false);

       boolean answerText = freeTextBox.isSelected();
       boolean answerOther = otherBox.isSelected();

       boolean answerPlaceholder = (placeholderBox != null ? placeholderBox.isSelected()
                                                                 : false);

       boolean answerUpload = (uploadBox != null ? uploadBox.isSelected()
                                                         : false);

       if (co == null)
       {
          // Here 'other' comes before 'text', unlike in fromSelection. With no course chosen the
          // count covers the whole current database; otherwise it covers only the chosen course.
          result = ImageComment.countForEvaluation(rev,
                                                   answerAll,
                                                   answerPersonCode,
                                                   answerBarcode,
                                                   answerOther,
                                                   answerText,
                                                   answerPlaceholder,
                                                   answerUpload,
                                                   false);
       }
       else
       {
          result = ImageComment.countForEvent(co,
                                              answerAll,
                                              answerPersonCode,
                                              answerBarcode,
                                              answerOther,
                                              answerText,
                                              answerPlaceholder,
                                              answerUpload,
                                              false);
       }

       return result;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
       // Enables or disables each direct child; the panel's own enabled state is left unchanged.
       StreamEx.of(getComponents())
               .forEach(t -> t.setEnabled(enabled));
    }
}
