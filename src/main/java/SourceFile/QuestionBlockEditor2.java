/*
 * Swing editor for a question block that builds the form rows and copies a QuestionBlock2 into the
 * widgets with loadFrom. It writes the widgets back with saveTo or into a new block with
 * createBlock, and getFormatHint checks the entries. createFields must run before addFields,
 * loadFrom, resetFields and setReadOnly, because those read the widgets it creates. loadFrom and
 * resetFields wrap their widget updates between disableChanges and enableChanges. The repeat scope
 * combo, the name display combo and the tri-state exercise box lock one another through listeners
 * and updateFieldStates. The inherited item field holds the block being edited, and the validation
 * checks read it.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class QuestionBlockEditor2 extends AbstractBlockEditor
{
    private final static Logger logger = Logger.getLogger(QuestionBlockEditor2.class.getName());
    private TextArea headingField;
    private TextArea iterationHeadingField;
    private ListenedCheckBox showHeadingCheckBox;
    /**
     * Tri-state box; loadFrom sets NEUTRAL when both values of the block's exercise pair are true.
     */
    private TriStateCheckBox exerciseCheckBox;
    private EmptyAwareComboBox<RepeatScope> repeatTypeCombo;
    private EmptyAwareComboBox<NameDisplayMode> nameDisplayCombo;
    private TextChangeArea validationRuleArea;
    private JScrollPane validationScroll;
    private TextArea textAfterRepeatField;
    private JScrollPane textAfterRepeatScroll;
    @NonNls
    private JLabel headingIdLabel;
    private JScrollPane headingScroll;
    private JScrollPane iterationHeadingScroll;
    
    public QuestionBlockEditor2(boolean bCreating,boolean bLocked,boolean bFullWidth,boolean popOut)
    {
        super(bCreating,bLocked,bFullWidth,popOut);
    }
    
    
    @Override
    protected void addFields(MigPanel panel)
    {
        super.addFields(panel);
        // The database id row needs both the suppress-dialogs mode, which is the only case where
        // createFields builds headingIdLabel, and an existing block.
        if ((SwingHelpers.getSuppressDialogs()) && (!creating))
        {
            GuiFactory.addRow(panel,"Heading-DB-ID");
            panel.add(headingIdLabel);
        }
	
	    GuiFactory.addRow(panel,Messages.getString("qbeditor.heading"));
        panel.add(headingScroll,new CC().grow().push());

        // In full-width mode the show-heading, exercise and repeat rows are left out, but the
        // heading rows below are still added.
        if (!isFullWidth())
        {
            GuiFactory.addRow(panel,Messages.getString("qbeditor.showheadingonquestionnaire"));
            panel.add(showHeadingCheckBox);
            if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
            {
	            GuiFactory.addRow(panel,"Übung");
	            panel.add(exerciseCheckBox);
            }
            
            // typeVisible is passed as the readonly argument, so it uses the same "true means
            // editable" sense as updateFieldStates.
            addRepeatingControls(panel, repeatTypeCombo, nameDisplayCombo, iterationHeadingField, textAfterRepeatField, typeVisible);
        }
	
	    addHeadingControls(panel, nameDisplayCombo, iterationHeadingScroll, textAfterRepeatScroll);
        // The validation rule row appears only for existing blocks and when an Initializer check
        // passes.
        if (!creating && Initializer.isQuestorPro())
        {
	        GuiFactory.addRow(panel,"Gültigkeitsregel", buildValidationHelp());
	        panel.add(validationScroll,new CC().split(2).grow().push());
        }
    }
    
    /**
     * Builds the help page from message parts in a fixed order: intro, a table of reserved values,
     * further parts, the error and warn rows, closing parts, then wraps it all as HTML.
     */
    @NotNull
    private static String buildValidationHelp()
    {
        String html = Messages.getString("qbeditor.he.validation.part1");
        StringBuilder builder =new StringBuilder();
        builder.append(HtmlTags.wrapH3("Variablen und Konstanten"));
        builder.append("<table>");
        // One table row per ReservedValue, filled from a message template with the constant's name
        // and its text.
        for (ReservedValue value : ReservedValue.values())
        {
            builder.append(Messages.getString("qbeditor.he.validation.variable",value.name(),value.getText()));
        }
        html+=builder.toString();
        html += Messages.getString("qbeditor.he.validation.part2");
        html += Messages.getString("qbeditor.he.validation.part3");
        // The error and warn rows are fixed text appended inside the same table, so they must come
        // before the closing table tag.
        html += "<tr><td><b>error(\"Text\")</b></td><td>Erzeugt eine Fehlermeldung und lässt die Bedingung fehlschlagen.</td></tr>" +
                "<tr><td><b>warn(\"Text\")</b></td><td>Erzeugt eine Fehlermeldung und lässt die Bedingung fehlschlagen. Im Unterschied zu error() können Befragte in einem Online-Fragebogen durch nochmaliges Bestätigen von \"weiter\" bzw. \"Fragebogen absenden\" mit denselben Eingaben diese Fehlermeldung übergehen. So können auch ungültige Werte abgegeben werden.</td></tr>";
        html += "</table>";
        html += Messages.getString("qbeditor.he.validation.uservariables");
        html += Messages.getString("qbeditor.he.validation.comments");
        html += Messages.getString("qbeditor.he.validation.part4");
    
        return HtmlTags.wrapHtml(html);
    }
    
    protected static void addRepeatingControls(MigPanel panel, EmptyAwareComboBox<RepeatScope> repeatType, EmptyAwareComboBox<NameDisplayMode> nameDisplay, TextArea iterationHeading, TextArea textAfterRepeat, boolean readonly)
    {
        // Without this feature flag neither the repeat row nor the listeners are added, so
        // updateFieldStates then runs only when called directly.
        if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
        {
            GuiFactory.addRow(panel,Messages.getString("qbeditor.targetlayer"));
            panel.add(repeatType,new CC().split(2).growX().sizeGroupX("iterbox"));
            String tt = "<html>Wenn Sie hier wählen, dass der Block wiederholend pro Lehrperson angezeigt wird, "+
                    "so erscheint der Block auf dem Fragebogen für jede Lehrperson der Veranstaltung einmal. "+
                    "In der Überschrift des Blocks muss dann mindestens eine der folgenden Ersetzungsvariablen stehen, "+
                    "damit die Ausfüllenden die Blöcke richtig zuordnen können: "+
                    "<ul>"+SettingSupport.buildHtml(SettingSupport.personKeysOnly())+"</ul></html>";
            panel.add(GuiFactory.createButton(Messages.getString("qbeditor.targetlayer"),tt));
            
            // One listener is shared by both combos, so changing either re-runs updateFieldStates;
            // readonly is captured by value here, so later changes to the caller's flag do not
            // reach this listener.
            ActionListener tal = e -> updateFieldStates(repeatType, nameDisplay, iterationHeading,textAfterRepeat,readonly);
            repeatType.addActionListener(tal);
            nameDisplay.addActionListener(tal);
        }
    }
	
	protected static void addHeadingControls(MigPanel panel, EmptyAwareComboBox<NameDisplayMode> nameDisplay, JScrollPane iterationHeadingPane, JScrollPane textAfterRepeatPane)
	{
		// Adds the name display row and both heading-text rows only under the same feature flag as
		// the repeat row.
		if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
		{
			GuiFactory.addRow(panel,"Anzeigeort für Lehrp.-Namen");
			// The same size group as the repeat combo gives both combos equal width.
			panel.add(nameDisplay,new CC().split(2).growX().sizeGroupX("iterbox"));
			// The help text builds its item titles from the enum's toString, so they match the
			// entries shown in the combo.
			panel.add(GuiFactory.createButton("Anzeigeort für die Namen der Lehrenden", "<html>Wenn der Frageblock wiederholend pro Lehrperson angezeigt wird, "+
					"muss der Name der betreffenden Person in der Nähe der Frage erscheinen. " +
					"Dafür gibt es zwei Möglichkeiten:" +
					"<ul>" +
					"<li><b>"+NameDisplayMode.SHOW_NAME_IN_HEADING+":</b> In der Überschrift des Blocks. "+
					"In diesem Fall wird die oben angegebene Überschrift benutzt, "+
					"die dann eine Variable für den Namen enthalten muss.</li>" +
					"<li><b>"+NameDisplayMode.SHOW_NAME_AFTER_QUESTION+":</b> In diesem Fall wird das Fragensuffix verwendet, "+
					"das für den Fragenkatalog definiert wurde. "+
					"Um dieses Suffix zu ändern, wählen Sie bitte im Baum das oberste Element.</li>" +
					"</ul>" +
					"</html>"));
			
			GuiFactory.addRow(panel,"Überschrift ohne Variablen",
			   "<html>Dieser Text wird bei wiederholenden Lehrendenblöcken überall dort als Überschrift verwendet, "+
				   "wo die Variablen der iterierenden Überschrift nicht sinnvoll belegt werden können.<br>Dies ist z.B. in aggregierten Auswertungen der Fall "+
				   "oder, wenn der Frageblock im Fragebogen einer Veranstaltung benutzt wird, die keine iterierenden Frageblöcke verwendet.</html>");
			panel.add(iterationHeadingPane,new CC().grow().push());

			GuiFactory.addRow(panel,"Text nach den sich wiederholenden Lehrendenblöcken",
				"<html>Dieser Text wird als Überschrift nach wiederholenden Lehrendenblöcken angezeigt. "+
					"Hiermit können Sie das Ende der wiederholenden Blöcke kennzeichnen. "+
					"Die Überschrift wird nur dann angezeigt, wenn es tatsächlich mehrere Blöcke gab, also z.B. nicht, wenn nur eine Lehrperson zugeordnet ist oder alle Lehrenden gemeinsam ausgewertet wurden.</html>");
			panel.add(textAfterRepeatPane,new CC().grow().push());
		}
	}
	
	/** Enables the repeat-related fields only for blocks that repeat per teacher. */
	protected static void updateFieldStates(EmptyAwareComboBox<RepeatScope> repeatType,
													EmptyAwareComboBox<NameDisplayMode> nameDisplay,
											  TextArea iterationHeading,
											  TextArea textAfterRepeat,
											  boolean readonly)
	{
		// Here, readonly is true when the fields may be edited, the same sense setReadOnly passes
		// to setEditable; repeating is true for any repeat scope other than VERANSTALTUNG.
		boolean repeating = repeatType.getSelectedValue() != RepeatScope.VERANSTALTUNG;
		// Needs a selected name mode, because isAfterQuestion is called on the selection; v1 true
		// means the name goes after the question, which locks the iteration heading.
		boolean v1 = nameDisplay.getSelectedValue().isAfterQuestion();
		// Example: scope DOZENT, SHOW_NAME_IN_HEADING, readonly true gives an editable iteration
		// heading, an enabled name combo and an editable text-after-repeat field; with scope
		// VERANSTALTUNG all three are locked.
		iterationHeading.setEditable(readonly && repeating && !v1);
		// This tooltip depends only on repeating and v1, not on readonly.
		if (!repeating || v1)
			iterationHeading.setToolTipText("Diese Überschrift kann nur gesetzt werden, wenn der Block als wiederholend markiert ist.");
		else
			iterationHeading.setToolTipText(null);
		nameDisplay.setEnabled(readonly && repeating);
		if (readonly && repeating)
		{
			textAfterRepeat.setEditable(true);
			textAfterRepeat.setToolTipText(null);
		}
		else
		{
			textAfterRepeat.setEditable(false);
			textAfterRepeat.setToolTipText("Dies kann nur gesetzt werden wenn der Block als wiederholend markiert ist");
		}
	}

	@Override
	public void createFields()
	{
		super.createFields();
		
		// Widgets are created in a fixed order because the listeners below refer to each other's
		// fields.
		exerciseCheckBox = new TriStateCheckBox(listener);
		// Only SELECTED disables the repeat combo; NEUTRAL and DESELECTED enable it.
		exerciseCheckBox.addItemListener(ie -> repeatTypeCombo.setEnabled(exerciseCheckBox.getState()!=CheckState.SELECTED));
		
		showHeadingCheckBox = GuiFactory.createOptionBox(listener, false);
		
		headingField = GuiFactory.createTextArea(3, 20,30000, listener);
        headingScroll = GuiFactory.createScrollPane(headingField);

        iterationHeadingField = GuiFactory.createTextArea(3, 20,30000, listener);
        iterationHeadingScroll = GuiFactory.createScrollPane(iterationHeadingField);
    
        textAfterRepeatField = GuiFactory.createTextArea(3, 20, listener);
		textAfterRepeatScroll = GuiFactory.createScrollPane(textAfterRepeatField);
		
		// In any other mode the label stays null, which addFields and loadFrom rely on.
		if (SwingHelpers.getSuppressDialogs())
			headingIdLabel = GuiFactory.createLabel3("");
		
		repeatTypeCombo = new EmptyAwareComboBox<>(listener,null,null);
		repeatTypeCombo.setItemArray(RepeatScope.values(),false);
		// Together with the listener at the exercise box, this cross-locks the two: the exercise
		// box is enabled only while the scope is VERANSTALTUNG.
		repeatTypeCombo.addItemListener(ie -> exerciseCheckBox.setEnabled(repeatTypeCombo.getSelectedValue()==RepeatScope.VERANSTALTUNG));
		
		nameDisplayCombo = new EmptyAwareComboBox<>(listener,null,null);
		nameDisplayCombo.setItemArray(NameDisplayMode.values(),false);
		
		// The rule area gets this editor so it can read the current item when its text changes.
		validationRuleArea = new RuleTextArea(this, 3, 20, listener);
        validationScroll = GuiFactory.createScrollPane(validationRuleArea);
	}
	
	public void loadFrom(QuestionBlock2 quest)
	{
		// Calls the superclass setItem directly, because this class's setItem override calls
		// loadFrom and would recurse.
		super.setItem(quest);
		disableChanges();
		headingField.setText(quest.getHeading());
		showHeadingCheckBox.setSelected(quest.isShowHeading());
		
		repeatTypeCombo.setSelectedItem(quest.getRepeatScope());
		// Text after repeat is loaded only for DOZENT scope; any other scope shows an empty field.
		if (quest.getRepeatScope()==RepeatScope.DOZENT)
			textAfterRepeatField.setText(quest.getTextAfterRepeat());
		else
			textAfterRepeatField.setText(null);
		
		// The stored boolean becomes a combo entry: true selects SHOW_NAME_AFTER_QUESTION, false
		// selects SHOW_NAME_IN_HEADING.
		nameDisplayCombo.setSelectedItem(NameDisplayMode.fromFlag(quest.isNameAfterQuestion()));
		iterationHeadingField.setText(quest.getIterationHeading());
		
		if (headingIdLabel!=null)
		{
			Integer db_id = quest.getDbId();
			headingIdLabel.setText(String.valueOf(db_id));
		}
    
        validationRuleArea.setText(quest.getValidationRule());
		
		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
		{
			Pair<Boolean,Boolean> val = quest.getExerciseState();
			
			CheckState state;
			// Mapping of the pair: (true, true) gives NEUTRAL, (true, false) gives SELECTED, and a
			// false left value gives DESELECTED.
			if (val.getLeft() && val.getRight())
			{
				state = CheckState.NEUTRAL;
			}
			else if (val.getLeft())
			{
				state = CheckState.SELECTED;
			}
			else
			{
				state = CheckState.DESELECTED;
			}
			
			exerciseCheckBox.setState(state);
			// Unlike the exercise box's item listener, NEUTRAL also disables the repeat combo
			// here.
			repeatTypeCombo.setEnabled(isReadOnly() && state==CheckState.DESELECTED);
			
			boolean enabled = isReadOnly() && repeatTypeCombo.getSelectedValue()==RepeatScope.VERANSTALTUNG;
			// The person-coded check runs only when the box would otherwise be enabled.
			boolean pcq =( enabled && quest!=null && quest.anyMatch(Item::isPersonCoded));
			exerciseCheckBox.setToolTipText(null);
			// Three reasons are checked in order and the first match disables the box and sets its
			// tooltip: an exercise parent block, a person-coded item, or a question used by an
			// active indicator.
			if (isReadOnly() && state==CheckState.SELECTED && quest.anyParentMatches(q->q.isQuestionBlock() && q.asQuestionBlock().isExercise()))
			{
				enabled = false;
				exerciseCheckBox.setToolTipText("Diese Markierung darf nicht entfernt werden, da einer der übergeordneten Frageblöcke als \"Übung\" markiert ist.");
			}
			else if (pcq)
			{
				enabled = false;
				exerciseCheckBox.setToolTipText("Der Frageblock enthält eine Personenkodefrage und kann deshalb nicht als \"Übung\" markiert werden.");
			}
			else if (quest!=null && StreamEx.of(quest.getCatalog().getIndicators())
					.filter(q -> !q.isInactive())
					.anyMatch(d -> StreamEx.of(d.getQuestions())
							.anyMatch(q -> (q.anyParentMatches(i->i.equals(quest))))))
			{
				enabled = false;
				exerciseCheckBox.setToolTipText("Der Frageblock enthält mindestens eine Frage, die in einem Indikator enthalten ist, weshalb er nicht als \"Übung\" markiert werden kann.");
			}
			exerciseCheckBox.setEnabled(enabled);
		}
		
		// Runs after showHeadingCheckBox has been set, since the lock depends on its selection.
		updateHeaderCheckBox();
		enableChanges();
	}

	@Override
	public String getFormatHint()
	{
		if (isFullWidth())
		{
			// Compares "field not blank" with "stored heading not empty"; the message is returned
			// whenever exactly one is true, e.g. stored "A" with a blank field.
			boolean changedHeading = !Stuff.isBlank(headingField.getText(), true)!=!Stuff.isEmpty((((QuestionBlock2) item).getHeading()));
			if (changedHeading)
			{
				return "Sie dürfen die Überschrift nicht entfernen.";
			}

		}
		
		// For DOZENT scope with the name in the heading, the heading must be shown and must
		// contain a person variable; the name-after-question mode skips both checks.
		if (repeatTypeCombo.getSelectedValue()==RepeatScope.DOZENT)
		{
			if (!nameDisplayCombo.getSelectedValue().isAfterQuestion())
			{
				if (!showHeadingCheckBox.isSelected())
				{
					return "Bei wiederholenden Blöcken muss der Name der Lehrperson entweder in der Überschrift oder als Fragensuffix angezeigt werden.\n" +
							"Bitte aktivieren Sie das Fragensuffix, die Anzeige der Überschrift im Bogen, oder schalten Sie eine andere Art der Wiederholung an.";
				}
				if (!hasVariables(headingField.getText()))
				{
					return "Bei wiederholenden Blöcken muss der Name der Lehrperson in der Überschrift stehen.\n" +
							"Setzen Sie z.B. $$nachname$$ für den Nachnamen ein.\n" +
							"Alternativ können Sie das Fragensuffix aktivieren, dann wird der Name der Lehrperson dort angezeigt.";
				}
			}
			
			// The exercise and nesting checks run only while the editor is visible.
			if (isVisible())
			{
				if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN) && exerciseCheckBox.getState() != CheckState.DESELECTED)
					return "Dieser Frageblock ist als \"Übung\" markiert und darf deshalb nicht zusätzlich wiederholend sein.";

				// Conflicts are looked for first among descendants, then among the parent blocks.
				String conflict = findExerciseConflict((QuestionBlock2) item);
				if (conflict != null) return conflict;

				conflict = findRepeatConflictAbove((QuestionBlock2) item);
				if (conflict != null) return conflict;
			}
		} 
		else
		{
			// In this mode a non-repeating block may have no variables at all in its heading.
			if (Initializer.isUnizensusMode() && !Stuff.isEmpty(Stuff.findVariables(headingField.getText(),"",List.of())))
				return "Ohne Wiederholung sind in der Überschrift keine Variablen erlaubt.";
		}
			
		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
		{
			// A block under an exercise parent may not be left DESELECTED.
			if (isVisible() && item!=null && exerciseCheckBox.getState()==CheckState.DESELECTED && ((QuestionBlock2) item).anyParentMatches(q -> (q.isQuestionBlock() && q.asQuestionBlock().isExercise())))
				return "Diese Markierung darf nicht entfernt werden, da einer der übergeordneten Frageblöcke als \"Übung\" markiert ist.";
			
		}
		
		String val = validationRuleArea.getText();
		
		// With no item there is no variable map, so the validation rule goes unchecked and no hint
		// is returned.
		if (item == null)
			return null;
		
		else
		{
			// The rule is validated against the variables of the block's own variable scope; any
			// earlier message wins over this result.
			var vars = ((QuestionBlock2)item).getVariableMap(((QuestionBlock2)item).getVariableScope());
			ValidityRuleValidator validator = new ValidityRuleValidator(val, vars);
			return validator.validate();
		}
	}
	
	/**
	 * Depth-first over the children; each child block is tested for exercise and DOZENT before its
	 * own children, and the first message found is returned. Example: this block, then child block
	 * B, then question Q marked as exercise returns the question message.
	 */
	private String findExerciseConflict(QuestionBlock2 block)
	{
		if (block==null)
			return null;
		
		for (Item fb : block.getChildren())
		{
			if (fb.isQuestionBlock())
			{
				QuestionBlock2 b = fb.asQuestionBlock();
				if (b.isExercise())
				{
					return "Dieser Block darf nicht wiederholend sein, da ein Frageblock unterhalb dieses Blockes als \"Übung\" markiert ist.";
				}
				else if (b.getRepeatScope() == RepeatScope.DOZENT)
				{
					return "Dieser Block darf nicht wiederholend sein, da ein Frageblock unterhalb dieses Blockes als wiederholend markiert ist.";
				}
				
				String qq = findExerciseConflict(b);
				if (qq!=null)
					return qq;
			}
			else if (fb.isQuestion() && fb.asQuestion().isExercise())
			{
				return "Dieser Block darf nicht wiederholend sein, da eine Frage unterhalb dieses Blockes als \"Übung\" markiert ist.";
			}
			else if (fb.isExplanation() && fb.asExplanation().isExercise())
			{
				return "Dieser Block darf nicht wiederholend sein, da eine Erläuterung unterhalb dieses Blockes als \"Übung\" markiert ist.";
			}
			else if (fb.isSubHeading() && fb.getSubHeadingInfo().isExercise())
			{
				return "Dieser Block darf nicht wiederholend sein, da eine Zwischenüberschrift unterhalb dieses Blockes als \"Übung\" markiert ist.";
			}
		}
		
		return null;
	}
	
	/**
	 * Walks up through parents while they are question blocks and stops at the first parent that
	 * is not, returning null there.
	 */
	private String findRepeatConflictAbove(QuestionBlock2 block)
	{
		if (block!=null && block.getParent()!=null)
		{
			if (block.getParent().isQuestionBlock())
			{
				QuestionBlock2 b = block.getParent().asQuestionBlock();
				if (b.getRepeatScope() == RepeatScope.DOZENT)
				{
					return "Dieser Block darf nicht wiederholend sein, da ein Frageblock oberhalb dieses Blockes als wiederholend markiert ist.";
				}
				
				return findRepeatConflictAbove(b);
			}
		}
		return null;
	}
	
	/**
	 * True when the text contains any of the person keys, the same keys listed in the repeat help
	 * text.
	 */
	static boolean hasVariables(String text)
	{
		return SettingSupport.containsAny(text, SettingSupport.personKeysOnly());
	}

	@Override
	public JComponent getComponent()
	{
		return headingField;
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.QUESTION_BLOCK.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.QUESTION_BLOCK.getLabel();
	}
	
	/**
	 * Builds a fresh block from the current widget values; unlike saveTo it stores the exercise
	 * flag only as SELECTED or not, so NEUTRAL becomes false.
	 */
	public QuestionBlock2 createBlock()
	{
		String questBlockText = headingField.getText();
        QuestionBlock2 block = new QuestionBlock2(language,questBlockText,false,false,repeatTypeCombo.getSelectedValue(),nameDisplayCombo.getSelectedValue().isAfterQuestion(),showHeadingCheckBox.isSelected(), Grid.ONE);
		block.setIterationHeading(iterationHeadingField.getText());
		block.setTextAfterRepeat(textAfterRepeatField.getText(),true);
		block.setValidationRule(validationRuleArea.getText());
		
		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
			block.setExercise(exerciseCheckBox.getState()==CheckState.SELECTED, true, true);
		
		return block;
	}

	@Override
	public void resetFields()
	{
		// The repeat scope combo is not reset and keeps its current selection.
		disableChanges();
		
		headingField.setText(null);
		
		iterationHeadingField.setText(null);
		textAfterRepeatField.setText(null);
		nameDisplayCombo.setSelectedItem(NameDisplayMode.SHOW_NAME_IN_HEADING);
		showHeadingCheckBox.setSelected(false);

		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
		{
			exerciseCheckBox.setNeutralEnabled(false);
			exerciseCheckBox.setState(CheckState.DESELECTED);
		}
		
		validationRuleArea.setText(null);
		
		// Re-applies the lock rules after the name mode has been reset to the heading option.
		updateFieldStates(repeatTypeCombo, nameDisplayCombo, iterationHeadingField,textAfterRepeatField,typeVisible);
		
		enableChanges();
	}
	
	public void saveTo(QuestionBlock2 questBlock)
	{
		String questionText = headingField.getText();
		questBlock.setHeading(questionText);

		// The display heading is set only when the text is not blank and the show box is checked;
		// otherwise it is cleared with null.
		boolean addedHeader = !Stuff.isBlank(questionText, true) && (showHeadingCheckBox.isSelected());
		if (addedHeader)
		{
			questBlock.setDisplayHeading(language, questionText);
		}
		else
		{

			questBlock.setDisplayHeading(language, null);
		}
		
		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN))
		{
			CheckState tri = exerciseCheckBox.getState();
			// NEUTRAL leaves the block's existing exercise state unchanged, so a mixed state
			// survives a save.
			if (tri!=CheckState.NEUTRAL)
				questBlock.setExercise(tri==CheckState.SELECTED, true, true);
		}
		
		questBlock.setRepeatScope((RepeatScope) repeatTypeCombo.getSelectedItem());
		
		questBlock.setIterationHeading(iterationHeadingField.getText());
        questBlock.setTextAfterRepeat(textAfterRepeatField.getText(),true);
		questBlock.setNameAfterQuestion(nameDisplayCombo.getSelectedValue().isAfterQuestion());
		setTextForAllLanguages(questBlock, validationRuleArea.getText());
		bindValue(questBlock, questBlock.getParent());
        // Fires the change on the root only after all setters have run.
        questBlock.getRoot().fireChanged();
        updateHeaderCheckBox();
	}
	
	/** Sets the rule for the current language and copies it to languages without a rule, unless it contains warn/error calls. */
	private void setTextForAllLanguages(QuestionBlock2 b, String text)
	{
		// Example: rule "x > 0" set for the current language also fills other languages whose rule
		// is empty, while a language with its own rule keeps it; a rule calling warn or error
		// stays in the current language only.
		b.setValidationRuleFor(language, text);
		if (CodePlanExpression.containsWarnOrErrorCall(text))
			return;
		for (Language lang : b.getLanguages())
		{
			if (Stuff.isEmpty(b.getValidationRuleFor(lang)))
				b.setValidationRuleFor(lang, text);
		}
	}

	@Override
	public void setReadOnly(boolean val)
	{
		super.setReadOnly(val);

		// Here val true means editable, as in updateFieldStates.
		headingField.setEditable(val);
		
		showHeadingCheckBox.setEnabled(val);
		exerciseCheckBox.setEnabled(val);
		repeatTypeCombo.setEnabled(val);
		
		if (iterationHeadingField!=null)
		{
			// updateFieldStates at the end sets the iteration heading's editable state again, so
			// its rule decides the final value.
			boolean iterEnable = val && repeatTypeCombo!=null && item!=null && RepeatScope.VERANSTALTUNG !=repeatTypeCombo.getSelectedItem();
			iterationHeadingField.setEditable(iterEnable);
		}
		
		if (validationRuleArea!=null)
		{
			// The rule is editable only when the block has neither page breaks nor nested blocks,
			// and the tooltip names the reason that applies.
			boolean editable = val && item!=null && !((QuestionBlock2)item).containsPageBreak() && !((QuestionBlock2)item).containsBlocks();
			validationRuleArea.setEditable(editable);
			if (item!=null && ((QuestionBlock2)item).containsPageBreak())
				validationRuleArea.setToolTipText("Ein Block, der Seitenumbrüche enthält, kann keine Gültigkeitsregel besitzen.");
			else if (item!=null && ((QuestionBlock2)item).containsBlocks())
				validationRuleArea.setToolTipText("Ein Block, der weitere Blöcke enthält, kann keine Gültigkeitsregel besitzen.");
			else
				validationRuleArea.setToolTipText(null);
		}
		
		updateFieldStates(repeatTypeCombo, nameDisplayCombo, iterationHeadingField, textAfterRepeatField,typeVisible);
	}

    private void updateHeaderCheckBox()
    {
        boolean locked = false;
        // With no item or a hidden editor, locked stays false and the tooltip is left as it was.
        if (!(item == null || !isVisible()))
        {
            // Locked only while the heading is shown and the block says a heading is required, so
            // the user cannot hide it.
            locked = (showHeadingCheckBox.isSelected()) && ((QuestionBlock2)item).isHeadingRequired();
            if (locked)
                showHeadingCheckBox.setToolTipText(Messages.getString("catalogeditor.tt.showheader", Messages.getString("catalogeditor.online.shownote")));
            else
                showHeadingCheckBox.setToolTipText(null);            
        }
        showHeadingCheckBox.setEnabled(!locked);
    }

    @Override
	public void refresh()
	{
		// Commits pending text in each area; the text-after-repeat field is committed only when
		// its row exists under the feature flag.
		headingField.commitText();
		iterationHeadingField.commitText();
		validationRuleArea.commitText();
		if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN))
			textAfterRepeatField.commitText();
	}

	@Override
	public void saveItem(Item item)
	{
		// The cast fails for any item that is not a QuestionBlock2.
		saveTo((QuestionBlock2)item);
	}

	@Override
	public void setItem(Item item)
	{
		loadFrom((QuestionBlock2)item);
	}

	@Override
	public Item getDefaultItem()
	{		
		// The default item is built from whatever the fields currently hold.
		return createBlock();
	}
}
