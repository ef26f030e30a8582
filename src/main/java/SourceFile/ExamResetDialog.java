/*
 * Lets the user choose one way to reset the current exam through a group of radio buttons, shows a
 * warning text that grows with the choice, and turns that choice into a ResetExamAction mode.
 * createContent builds the buttons and the question cards once. doAction then enables each button
 * from the exam model, the lock and the online phase, and draws a random QuestionBase card that
 * must be validated before a reset. buildWarningText reruns on every radio click; it both builds
 * the text and switches the card panel. The "klaus.dont_ask_obnoxious" flag drops that card, and
 * validateInput writes the checkbox state back into it.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.CardLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ExamResetDialog
  extends ActionDialog
{
  private ResetExamAction resetJob;
  private JRadioButton noResetButton;
  private JRadioButton deleteResultsButton;
  private JRadioButton deletePermutationsButton;
  private JRadioButton invalidateButton;
  private JRadioButton deleteParticipantsButton;
  private JRadioButton unlinkButton;
  private TextAreaPanel2 warningView;
  private QuestionBase[] resetOptions;
  /**
   * Card the user must answer before a reset. It is null while the opt-out box is ticked, which
   * makes getErrorMessage skip validation and buildWarningText leave the card panel unchanged.
   */
  private QuestionBase selectedOption;
  private JPanel cardPanel;
  private CardLayout cardLayout;
  /**
   * Package-visible so ExamResetMouseListener can make it visible.
   */
  ListenedCheckBox dontAskCheckBox;
  private ActionButton unlockButton;
  /**
   * Both are set by doAction from the variant patterns. hasParticipantNames also brings up the
   * card for the results and permutations options, and hasSpecialNames adds an extra permutation
   * warning.
   */
  private boolean hasParticipantNames;
  private boolean hasSpecialNames;
  
  public ExamResetDialog()
  {
    super(Messages.getString("klausreset.ti.reset.exam", new Object[0]));
  }
  
  public String getErrorMessage()
  {
    String error = null;
    // Mirrors the condition buildWarningText uses to show the card. It requires a choice other
    // than "do not reset", plus either participant names or an invalidate, delete-participants or
    // unlink choice, so only a visible card is validated. A null from validate() means the answer
    // is accepted.
    if ((this.selectedOption != null) && (!this.noResetButton.isSelected()) && ((this.hasParticipantNames) || (this.invalidateButton.isSelected()) || (this.deleteParticipantsButton.isSelected()) || (this.unlinkButton.isSelected())))
    {
      error = this.selectedOption.validate();
      if (error != null) {
        return error;
      }
    }
    return error;
  }
  
  /**
   * The job object is created once and reused; each call only changes its mode.
   */
  public ActionTask getAction()
  {
    if (this.noResetButton.isSelected()) {
      return null;
    }
    if (this.resetJob == null) {
      this.resetJob = new ResetExamAction();
    }
    // Online mode widens results deletion: with deleteResults selected and
    // KlausApplication.isOnlineMode() true, the mode is RESULTS_XML_AND_PARTICIPANTS instead of
    // ONLY_RESULTS.
    if (this.deleteResultsButton.isSelected()) {
      if (isLockedOnline()) {
        this.resetJob.setMode(ExamResetMode.RESULTS_XML_AND_PARTICIPANTS);
      } else {
        this.resetJob.setMode(ExamResetMode.ONLY_RESULTS);
      }
    } else if (this.deletePermutationsButton.isSelected()) {
      this.resetJob.setMode(ExamResetMode.ONLY_PERMUTATIONS);
    } else if (this.invalidateButton.isSelected()) {
      // Invalidation also removes participants when two-sheet printing is on without online mode,
      // or when online mode is on; otherwise it removes only results and XML.
      if ((isOnlinePortalOnly()) || (isLockedOnline())) {
        this.resetJob.setMode(ExamResetMode.RESULTS_XML_AND_PARTICIPANTS);
      } else {
        this.resetJob.setMode(ExamResetMode.RESULTS_AND_XML);
      }
    } else if (this.deleteParticipantsButton.isSelected()) {
      this.resetJob.setMode(ExamResetMode.RESULTS_XML_AND_PARTICIPANTS);
    } else if (this.unlinkButton.isSelected()) {
      this.resetJob.setMode(ExamResetMode.UNLINK_ONLINE_EXAM);
    }
    // Even with a mode set, no task is returned when KlausApplication.resetOnlineExam() answers
    // false.
    if (!KlausApplication.resetOnlineExam()) {
      return null;
    }
    return this.resetJob;
  }
  
  public String getName()
  {
    return Messages.getString("klausreset.ti.reset.exam", new Object[0]);
  }
  
  public void doAction()
  {
    FragenkatalogQuestionCatalog examModel = KlausApplication.getExamModel();
    
    // Unlocked means the reset function is not locked at all, or the perspective was unlocked. The
    // unlock button calls doAction again after a successful unlock, so these flags are recomputed.
    boolean unlocked = (!KlausApplication.isResetFunctionLocked()) || (KlausApplication.isPerspectiveUnlocked());
    
    boolean oralParticipations = examModel.hasOralParticipations();
    
    // Participants can only be deleted when there are some and two-sheet printing is off, which is
    // what isNotOnline checks.
    boolean canPrint = !KlausApplication.getParticipants().isEmpty() && (isNotOnline());
    
    boolean withSecret = examModel.isWithSecret();
    
    boolean formVersions = KlausApplication.hasFormVersions();
    
    boolean hasVariants = examModel.hasVariants();
    

    // examState stays null outside online mode. For deleting participants null counts like NEW,
    // and it leaves the unlink button disabled.
    ExamPhase examState = null;
    if (KlausMain.isOnline()) {
      examState = KlausApplication.getExamState();
    }
    this.deletePermutationsButton.setEnabled((unlocked) && (formVersions) && (hasVariants) && (!oralParticipations));
    
    this.deleteResultsButton.setEnabled((unlocked) && (withSecret));
    
    this.invalidateButton.setEnabled((unlocked) && (oralParticipations));
    

    // Example: unlocked, three participants, no two-sheet print and phase NEW enables the button;
    // phase LINKED disables it.
    boolean deletable = (unlocked) && (canPrint) && ((examState == null) || (examState == ExamPhase.NEW));
    
    this.deleteParticipantsButton.setEnabled(deletable);
    // Every call starts at "do not reset" with the blank card.
    this.noResetButton.setSelected(true);
    this.cardLayout.show(this.cardPanel, "BLANK");
    // A fresh random card is drawn and reset on each call. When the opt-out flag is stored, the
    // box starts ticked and visible and the card is dropped.
    this.selectedOption = QuestionBase.pickRandom(this.resetOptions);
    this.selectedOption.reset();
    boolean obnoxious = Config.getBoolean("klaus.dont_ask_obnoxious");
    this.dontAskCheckBox.setSelected(obnoxious);
    this.dontAskCheckBox.setVisible(obnoxious);
    if (obnoxious) {
      this.selectedOption = null;
    }
    this.hasParticipantNames = false;
    this.hasSpecialNames = false;
    // Looks at variant patterns only until the first one that is "Fred" (sets both flags) or
    // non-empty (sets participant names only). Example: patterns "", "A", "Fred" set
    // hasParticipantNames but not hasSpecialNames, because the loop stops at "A".
    if (hasVariants)
    {
      PermutationManager pManager = new PermutationManager(examModel);
      for (int i = 0; i < examModel.getVariantCount(); i++)
      {
        String loginName = pManager.getPattern(i);
        if (Messages.equalsCollated("Fred", loginName))
        {
          this.hasSpecialNames = true;
          this.hasParticipantNames = true;
          break;
        }
        if (!Messages.equalsCollated("", loginName))
        {
          this.hasParticipantNames = true;
          break;
        }
      }
    }
    // Must run after the flags above, since buildWarningText reads them to choose the card and the
    // variant warning.
    this.warningView.getTextArea().setText(buildWarningText());
    
    this.unlockButton.setVisible(!unlocked);
    this.unlockButton.setEnabled(!unlocked);
    
    // Unlink works only for a LINKED online exam. In EDITING the tooltip explains why it is
    // disabled; in every other phase the tooltip is cleared.
    this.unlinkButton.setEnabled(examState == ExamPhase.LINKED);
    String tooltip = examState == ExamPhase.EDITING ? "Sie müssen Ihre Änderungen erst an den Prüfungsserver übertragen" : null;
    
    this.unlinkButton.setToolTipText(tooltip);
  }
  
  /**
   * True for two-sheet printing without online mode.
   */
  private boolean isOnlinePortalOnly()
  {
    return (KlausApplication.isTwoSheetPrint()) && (!KlausApplication.isOnlineMode());
  }
  
  private boolean isLockedOnline()
  {
    return KlausApplication.isOnlineMode();
  }
  
  private boolean isNotOnline()
  {
    return !KlausApplication.isTwoSheetPrint();
  }
  
  /**
   * All buttons share one group and one listener, so choosing one deselects the rest and rebuilds
   * the warning.
   */
  private JRadioButton createRadioButton(ButtonGroup group, ActionListener listener, String key)
  {
    JRadioButton button = new JRadioButton(Messages.getString(key, new Object[0]));
    button.setOpaque(false);
    button.addActionListener(listener);
    group.add(button);
    return button;
  }
  
  public String getActionText()
  {
    return getName();
  }
  
  public JComponent createContent()
  {
    // Each option keeps its own panel, added further down under its getKind name.
    this.resetOptions = QuestionBase.createAll();
    

    ButtonGroup bg = new ButtonGroup();
    
    // The lambda reads warningView on each call, so it may only fire after warningView is assigned
    // below.
    ActionListener listener = e -> this.warningView.getTextArea().setText(buildWarningText());
    


    this.noResetButton = createRadioButton(bg, listener, "klausreset.rb.do.not.reset");
    this.deleteResultsButton = createRadioButton(bg, listener, "klausreset.rb.only.delete.results");
    this.deletePermutationsButton = createRadioButton(bg, listener, "klausreset.rb.delete.permutations");
    this.invalidateButton = createRadioButton(bg, listener, "klausreset.rb.invalidate.questionnaires");
    // Only the label depends on the online portal feature; the button is created either way, so
    // the isSelected calls elsewhere always find an object.
    if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
      this.deleteParticipantsButton = createRadioButton(bg, listener, "klausreset.rb.delete.participants");
    } else {
      this.deleteParticipantsButton = createRadioButton(bg, listener, "klausreset.rb.delete.participants.online");
    }
    this.unlinkButton = createRadioButton(bg, listener, "klausreset.rb.unlink.online.exam");
    



    // buildWarningText touches cardLayout only when selectedOption is non-null. cardLayout is
    // first assigned below, so these two calls depend on no option being chosen yet.
    String text = buildWarningText();
    this.warningView = new TextAreaPanel2(text, false);
    
    this.noResetButton.setSelected(true);
    listener.actionPerformed(null);
    
    this.cardLayout = new CardLayout();
    this.cardPanel = new JPanel(this.cardLayout);
    
    this.unlockButton = new ActionButton(Messages.getString("klausreset.bt.unlock", new Object[0]));
    this.unlockButton.addActionListener(e ->
    {
      // After a successful unlock the dialog re-reads every state by calling doAction.
      if (KlausApplication.unlockPerspectiveWithMessage("")) {
        doAction();
      }
    });
    ScrollablePanel rigth = new ScrollablePanel(new LC().fill().wrapAfter(1));
    SwingHelpers.addHeading(rigth, Messages.getString("klausreset.what.would.you.like.to.do", new Object[0]));
    rigth.add(this.noResetButton);
    rigth.add(this.deleteResultsButton);
    // With the online portal feature, the permutation and invalidate buttons stay out of the
    // layout and unlink is added instead. Permutations are also left out when they are hidden.
    if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
    {
      if (!KlausMain.isPermutationsHidden()) {
        rigth.add(this.deletePermutationsButton);
      }
      rigth.add(this.invalidateButton);
    }
    rigth.add(this.deleteParticipantsButton);
    
    if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
      rigth.add(this.unlinkButton);
    }
    
    JLabel blankLabel = new JLabel();
    
    // The listener gets blankLabel so it reacts only while a question card, not the blank card, is
    // showing.
    SwingHelpers.addHeading(rigth, Messages.getString("klausreset.in.note", new Object[0])).addMouseListener(new ExamResetMouseListener(this, blankLabel));
    JScrollPane scrollPane1 = this.warningView.getScrollPane();
    scrollPane1.setBorder(null);
    rigth.add(scrollPane1, new CC().minWidth("500").minHeight("90").growX().pushX());
    
    // Card names must match the names buildWarningText passes to show: "BLANK" and each option's
    // getKind.
    this.cardPanel.add("BLANK", blankLabel);
    for (QuestionBase card : this.resetOptions)
    {
      ScrollablePanel card1 = card.getPanel();
      this.cardPanel.add(card.getKind(), card1);
    }
    this.dontAskCheckBox = GuiFactory.createOptionBox(Messages.getString("klausreset.i.do.not.want.to.resolve.problems", new Object[0]));
    
    // Ticking drops the card. Unticking draws a new random card and rebuilds the text, which shows
    // the card if the current choice needs it.
    this.dontAskCheckBox.addActionListener(e ->
    {
      if (this.dontAskCheckBox.isSelected())
      {
        this.selectedOption = null;
        this.cardLayout.show(this.cardPanel, "BLANK");
      }
      else
      {
        this.selectedOption = QuestionBase.pickRandom(this.resetOptions);
        this.warningView.getTextArea().setText(buildWarningText());
      }
    });
    rigth.add(this.cardPanel, new CC().grow().pushX());
    rigth.add(this.unlockButton);
    rigth.add(this.dontAskCheckBox);
    
    // The box reflects the stored flag; doAction applies it again on every call.
    boolean obnoxious = Config.getBoolean("klaus.dont_ask_obnoxious");
    this.dontAskCheckBox.setSelected(obnoxious);
    this.dontAskCheckBox.setVisible(obnoxious);
    
    return rigth;
  }
  
  private String buildWarningText()
  {
    // While locked, only the lock message is returned and the card panel is not switched.
    if ((KlausApplication.isResetFunctionLocked()) && (!KlausApplication.isPerspectiveUnlocked())) {
      return Messages.getString("klausreset.er.resetting.locked", new Object[0]);
    }
    String result = Messages.getString("klausreset.warning", new Object[0]);
    
    // Invalidating and deleting participants both reset the XML. The extra XML warning is left out
    // under the online portal feature.
    boolean resetXML = (this.invalidateButton.isSelected()) || (this.deleteParticipantsButton.isSelected());
    if ((resetXML) && (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))) {
      result = result + Messages.getString("klausreset.warning.invalidatexml", new Object[0]);
    }
    if (this.selectedOption != null)
    {
      String optionName = "BLANK";
      // "Do not reset" always shows the blank card.
      if ((!this.noResetButton.isSelected()) && ((resetXML) || (this.hasParticipantNames) || (this.unlinkButton.isSelected()))) {
        optionName = this.selectedOption.getKind();
      }
      this.cardLayout.show(this.cardPanel, optionName);
    }
    if (this.deletePermutationsButton.isSelected())
    {
      result = result + Messages.getString("klausreset.warning.resetvariants", new Object[0]);
      if (this.hasSpecialNames) {
        result = result + Messages.getString("klausreset.warning.resetfredvariants", new Object[0]);
      }
    }
    // Example: deleting participants without the portal feature yields warning + invalidatexml +
    // deleteresults + deleteparticipants, in that order.
    if ((this.deleteResultsButton.isSelected()) || (this.invalidateButton.isSelected()) || (this.deleteParticipantsButton.isSelected())) {
      result = result + Messages.getString("klausreset.warning.deleteresults", new Object[0]);
    }
    if (this.deleteParticipantsButton.isSelected()) {
      result = result + Messages.getString("klausreset.warning.deleteparticipants", new Object[0]);
    }
    if (this.unlinkButton.isSelected()) {
      result = result + Messages.getString("klausreset.warning.unlink.online.exam", new Object[0]);
    }
    return result;
  }
  
  public boolean validateInput()
  {
    boolean result = super.validateInput();
    // Confirming "do not reset" closes the dialog through cancel() and reports false, so nothing
    // is submitted.
    if ((result) && (this.noResetButton.isSelected()))
    {
      cancel();
      result = false;
    }
    // The opt-out flag is saved on every confirm, whatever the result.
    Config.setBoolean("klaus.dont_ask_obnoxious", this.dontAskCheckBox.isSelected());
    
    return result;
  }
}
