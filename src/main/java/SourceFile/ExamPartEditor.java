/*
 * Edits one part of an exam: heading, intro and outro texts, a meta-question flag, a minimum point
 * score and three scoring-scheme choices (single, multi and kprim). load fills the fields from an
 * ExamPart and its exam's default schemes and decides whether the meta check box may be ticked.
 * save writes the fields back and clears the scoring settings when the part is meta. getFormatHint
 * validates the form, and both load and the check box listener keep the points and scheme fields
 * disabled while meta is selected. The two scoring help buttons share one ScoringClickListener,
 * which reads the combo boxes through package-visible fields.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Dimension;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

public class ExamPartEditor extends QbEditor
{
    /**
     * This field is package-visible so ScoringClickListener can read the chosen scheme; the same
     * holds for multiScores and both help buttons.
     */
    DefaultValueComboBox<ScoringScheme> singleScores;
    DefaultValueComboBox<ScoringScheme> multiScores;
    private DefaultValueComboBox<ScoringScheme> kprimScores;
    IconButton multiHelpButton;
    IconButton singleHelpButton;
    private NumberField minimumPointsField;
    private ListenedCheckBox metaCheckBox;

    public ExamPartEditor(boolean turnedIntoNewQuestion,
            boolean turnedIntoNewVersion,
            boolean stayInEditing, boolean turnedIntoNewAnswerVersion)
    {
        super(turnedIntoNewQuestion, turnedIntoNewVersion, stayInEditing,
                turnedIntoNewAnswerVersion);
    }

    @Override
    protected ImageIcon getIcon()
    {
        return QuestionType2.EXAMPART.getIcon();
    }

    @Override
    public String getTypeName()
    {
        return QuestionType2.EXAMPART.getLabel();
    }

    public ExamPart newPart()
    {
        ExamPart examPart=new ExamPart(heading.getText());
        examPart.setIntroText(intro.getText());
        examPart.setOutroText(outro.getText());
        return examPart;
    }

    public void load(ExamPart part)
    {
        // The explicit super call bypasses this class's setItem, which calls load, and the cast
        // selects the Item overload.
        super.setItem((Item)part);
        disableChanges();

        heading.setText(part.getHeading());
        intro.setText(part.getIntro());
        outro.setText(part.getOutro());
        // Each box receives the available schemes, the exam-wide scheme and the value stored on
        // the part. As save shows, the part keeps its single, multi and kprim choices in its text
        // type, question text type and explanation type properties.
        singleScores.setChoices(
                ScoringScheme.getSingleChoice(),
                part.getExam().getAnswerChoiceScheme(),
                part.getTextType());
        multiScores.setChoices(
                ScoringScheme.getMultiChoice(),
                part.getExam().getMultiAnswerChoiceScheme(),
                part.getQuestionTextType());
        ScoringScheme kprimScheme=part.getExam().getKprimScheme();
        // An exam without its own kprim scheme falls back to its multi-choice scheme, which
        // matches the multi-choice list that this box offers.
        if(kprimScheme==null)
        {
            kprimScheme=part.getExam().getMultiAnswerChoiceScheme();
        }
        kprimScores.setChoices(ScoringScheme.getMultiChoice(), kprimScheme,
                part.getExplanationType());
        minimumPointsField.setText(part.getFormattedNumber());

        boolean metaQuestion=part.isMetaQuestion();
        metaCheckBox.setSelected(metaQuestion);
        String toolTip=null;
        boolean enabled=true;
        // For a part that is not yet meta, the box may only be ticked when it has fewer than five
        // meta questions and every element is root or text-only. For example, with 5 meta
        // questions the box is disabled with the maximum tooltip; with 2 meta questions and one
        // element that is neither, it is disabled with the only-meta tooltip. A part that is
        // already meta keeps the box enabled with no tooltip.
        if(!metaQuestion)
        {
            // when turning this part into meta these conditions must apply
            int metaParts=part.countMetaQuestions();
            if(metaParts<5)
            {
                for (Item element : part.getElements())
                {
                    if(!(element.isRoot() || element.isTextOnly()))
                    {
                        enabled=false;
                        toolTip=Messages.getString(
                                "exampartquestionblockeditor.tt.only.meta",
                                new Object[]{ });
                        break;
                    }
                }
            }
            else
            {
                enabled=false;
                toolTip=Messages.getString(
                        "exampartquestionblockeditor.tt.max.5.metaquestions");
            }
        }
        metaCheckBox.setToolTipText(toolTip);
        metaCheckBox.setEnabled(enabled);
        // Here the points and scheme fields follow the stored flag; after loading, the check box
        // listener keeps them in step with the ticked state.
        minimumPointsField.setEnabled(!metaQuestion);
        singleScores.setEnabled(!metaQuestion);
        multiScores.setEnabled(!metaQuestion);
        kprimScores.setEnabled(!metaQuestion);

        // The preview header shows the intro text, and the footer is set to empty.
        KlausurView.setPreviewHeader(intro.getText());
        KlausurView.setPreviewFooter("");
        enableChanges();
    }

    public void save(ExamPart part)
    {
        part.setName(heading.getText());
        part.setLocalizedName(part.getLanguage(), heading.getText());
        part.setIntroText(intro.getText());
        part.setOutroText(outro.getText());

        boolean metaQuestion=metaCheckBox.isSelected();

        part.setMetaQuestion(metaQuestion, true);
        // A meta part stores no single or multi scheme and no minimum number, while its
        // explanation type (the kprim choice) is left as it was.
        if(metaQuestion)
        {
            part.setTextType(null);
            part.setQuestionTextType(null);
            part.setNumber(null, true);
        }
        else
        {
            part.setTextType(singleScores.getSelectedValue());
            part.setQuestionTextType(multiScores.getSelectedValue());
            part.setExplanationType(kprimScores.getSelectedValue());
            Integer number;
            Double minPoints=minimumPointsField.getDouble();
            if(minPoints==null)
            {
                number=null;
            }
            else
            {
                // Minimum points are stored as a rounded integer in hundredths: 12.5 becomes 1250,
                // and 3.456 becomes round(345.6) = 346. An empty field stores null.
                number=(int)Math.round(minPoints*100);
            }
            part.setNumber(number, true);
        }

        bindValue(part, part.getParent());
    }

    @Override
    public void createFields()
    {
        super.createFields();
        minimumPointsField=new NumberField(true, 20, listener);
        singleScores=GuiFactory.createSchemeComboBox(
                ScoringScheme.getSingleChoice(), listener);
        // Both the multi and the kprim boxes list the multi-choice schemes.
        multiScores=GuiFactory.createSchemeComboBox(
                ScoringScheme.getMultiChoice(), listener);
        kprimScores=GuiFactory.createSchemeComboBox(
                ScoringScheme.getMultiChoice(), listener);

        singleHelpButton=GuiFactory.createIconButton(
                IconLoader.loadIconSized("tb_scoring_rules_normal", //$NON-NLS-1$
                        SwingHelpers.TINY_ICON_SIZE),
                new Dimension(24, 24),
                Messages.getString(
                        "klauscatalogeditor.edit.scoring"));
        multiHelpButton=GuiFactory.createIconButton(
                IconLoader.loadIconSized("tb_scoring_rules_normal", //$NON-NLS-1$
                        SwingHelpers.TINY_ICON_SIZE),
                new Dimension(24, 24),
                Messages.getString(
                        "klauscatalogeditor.edit.scoring"));
        // One listener serves both help buttons and tells them apart by the event source.
        ScoringClickListener scoringClickListener=
                new ScoringClickListener(this);
        singleHelpButton.addMouseListener(scoringClickListener);
        multiHelpButton.addMouseListener(scoringClickListener);
        metaCheckBox=new ListenedCheckBox(this);
        metaCheckBox.addActionListener(e -> {
            // Events that arrive while changesEnabled is false are ignored; during loading, load
            // sets the enabled states itself.
            if(!changesEnabled)
            {
                return;
            }

            boolean enabled=!metaCheckBox.isSelected();

            minimumPointsField.setEnabled(enabled);
            singleScores.setEnabled(enabled);
            multiScores.setEnabled(enabled);
            kprimScores.setEnabled(enabled);
        });
    }

    @Override
    public String getFormatHint()
    {
        // The checks run in order and the first message wins: a second meta part in the exam, then
        // the superclass hint, then the minimum points. A meta part skips the last two checks
        // entirely.
        boolean metaQuestion=metaCheckBox.isSelected();
        // only one meta question is allowed per exam
        if(metaQuestion && item!=null &&
                ((ExamPart)item).getExam()!=null)
        {
            // Any other part of the exam that is already flagged meta blocks this one; the
            // reference comparison excludes the part being edited.
            for(Item element : ((ExamPart)item).getExam().getElements())
            {
                ExamPart part=element.getExamPart();
                if(part!=null && part!=item && part.isMetaQuestion())
                {
                    return Messages.getString(
                            "exampartquestionblockeditor.only.one.meta.part");
                }
            }
        }

        if(metaQuestion)
        {
            return null;
        }
        String formatHint=super.getFormatHint();
        if(formatHint!=null)
        {
            return formatHint;
        }

        Double minPoints=minimumPointsField.getDouble();
        // An empty field (null) is accepted, and only a NaN value is rejected.
        if(minPoints==null)
        {
            return null;
        }
        if(minPoints.isNaN())
        {
            return Messages.getString(
                    "exampartquestionblockeditor.minimum.points.invalid");
        }
        return null;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        // The typed minimum points are committed after the inherited refresh.
        minimumPointsField.commitValue();
    }

    @Override
    protected void addFields(MigPanel panel)
    {
        super.addFields(panel);
        panel.add(GuiFactory.createLabel2(
                Messages.getString("klausqbeditor.la.intro")),
                new CC().alignY("top"));
        intro.addFields(panel);
        panel.add(GuiFactory.createLabel2(
                Messages.getString("klausqbeditor.la.outro")),
                new CC().alignY("top"));
        outro.addFields(panel);
        // A new part shows only heading, intro and outro. The meta, points and scheme rows appear
        // only when an existing part is edited, and the meta row additionally requires the
        // KLAUS_META_QUESTIONS feature.
        if(!creating)
        {
            if(Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS))
            {
                addWrappedLabel(panel, Messages.getString(
                        "exampartquestionblockeditor.la.meta"));
                panel.add(metaCheckBox, new CC().growX().split(2));
                panel.add(GuiFactory.createButton(
                        Messages.getString(
                                "exampartquestionblockeditor.la.meta"),
                        Messages.getString("exampartquestionblockeditor.he.meta")));
            }
            GuiFactory.addRow(panel, Messages.getString(
                    "exampartquestionblockeditor.la.minimum.points"));
            panel.add(minimumPointsField, new CC().growX().split(2));
            panel.add(GuiFactory.createButton(
                    Messages.getString(
                            "exampartquestionblockeditor.la.minimum.points"),
                    Messages.getString("exampartquestionblockeditor.he.minimum.points")));
            GuiFactory.addRow(panel,
                    Messages.getString("klausoptionsdialog.bt.scoring.scheme.single"));
            // split(3) keeps the combo, the scoring-rules button and the help button on one row,
            // while the kprim row below has only its combo.
            panel.add(singleScores, new CC().split(3).growX().minWidth("10"));
            panel.add(singleHelpButton);
            panel.add(GuiFactory.createHelpButton(
                    "klausoptionsdialog.title.help.scoring.scheme.single",
                    false));
            addWrappedLabel(panel,
                    Messages.getString("klausoptionsdialog.bt.scoring.scheme.multi"));
            panel.add(multiScores, new CC().split(3).growX().minWidth("10"));
            panel.add(multiHelpButton);
            panel.add(GuiFactory.createHelpButton(
                    "klausoptionsdialog.title.help.scoring.scheme.multi",
                    true));
            addWrappedLabel(panel,
                    Messages.getString("klausoptionsdialog.bt.scoring.scheme.kprim"));
            panel.add(kprimScores, new CC().alignY("center").growX().minWidth("10"));

        }
    }

    @Override
    public void showItem(Item item)
    {
        save((ExamPart)item);
    }

    @Override
    public void setItem(Item item)
    {
        load((ExamPart)item);
    }

    @Override
    public Item getDefaultItem()
    {
        return newPart();
    }
}
