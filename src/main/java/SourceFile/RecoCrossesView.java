/*
 * Review step that shows the recognized marks of the verification scans, grouped by mark shape and
 * recognition state, one group at a time. A cursor selects the group: typeIndex points into
 * pageTypes and stateIndex into that shape's list in statesByType. At -1 the info card shows, at
 * typeIndex equal to the number of shapes the finish card shows, and otherwise the content card.
 * getPreTask resets the cursor and returns the loading task, whose finished listener rebuilds both
 * collections and calls refreshView. refreshView sets the description and enqueues the shared
 * ExtractCrossesAction. The back and next buttons page within the crosses model first and move the
 * cursor only when its pages run out.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.RecoState;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

import net.miginfocom.layout.CC;

public class RecoCrossesView extends HelpTextItem {
   public static final Logger logger = Logger.getLogger(RecoCrossesView.class.getName());
   /**
    * Holds and pages through the thumbnails of the current group. It is created in createContent,
    * so everything that uses it needs the content built first.
    */
   CrossesView crossesModel;
   /**
    * Shapes that have at least one selected state, in the order the loaded map yields them;
    * rebuilt by each load.
    */
   List<OType> pageTypes;
   /**
    * For each shape in pageTypes, its selected states in the fixed order MARKED, EMPTY, CORRECTED,
    * UNDECIDED; never an empty list.
    */
   Map<OType, List<RecoState>> statesByType;
   /**
    * Set when back steps into the previous state of the same shape, so ExtractCrossesAction opens
    * that state at its last page.
    */
   boolean rewindPending;
   /**
    * A single action instance is enqueued on every cursor change.
    */
   private ExtractCrossesAction extractAction;
   // -1 while the info card is shown
   int typeIndex;
   /**
    * Index into the current shape's state list; it is -1 together with typeIndex on the info card.
    */
   int stateIndex;
   private JSlider sizeSlider;
   private JPanel cards;
   private CardLayout cardLayout;
   private JLabel descriptionLabel;
   JButton backButton;
   private JButton nextButton;
   private JButton startReviewButton;
   private JButton skipReviewButton;
   CrossesPreviewStrip previewStrip;
   private JLabel maxFilesLabel;
   private String infoTitle;
   private String infoDescription;

   /**
    * A non-null title gives the start button an icon, and a non-null description is added to the
    * usage help button.
    */
   public RecoCrossesView(ViewRegistry owner, String title, String description) {
      this(owner);
      this.setInfoTitle(title);
      this.setInfoDescription(description);
   }

   public RecoCrossesView(ViewRegistry owner) {
      super(owner);
      this.extractAction = new ExtractCrossesAction(this);
      // Starting both at -1 makes the view open on the info card.
      this.typeIndex = -1;
      this.stateIndex = -1;
   }

   @Override
   protected String isShowErrorDialog() {
      return Messages.getString("klausrecocrossesview.ti", new Object[0]);
   }

   @Override
   protected JComponent createContent() {
      // The strip is created before the model because the model is handed the strip.
      this.previewStrip = new CrossesPreviewStrip(this);
      JLabel recognizingLabel = GuiFactory.createLabel();
      this.crossesModel = new CrossesView(this.previewStrip, recognizingLabel, this.owner);
      ScrollablePanel root = new ScrollablePanel();
      root.setBackground(Application.getConfig().getBackgroundColor());
      // Thumbnail size ranges from 15 to 70 and starts at 25. Resizing changes how many thumbnails
      // fit a page, so the back button is re-evaluated here the same way ExtractCrossesAction does
      // it.
      this.sizeSlider = new SizeSlider(this, 15, 70, 25);
      this.sizeSlider.addChangeListener((e) -> {
         this.crossesModel.setThumbnailSize(this.sizeSlider.getValue());
         if (this.typeIndex == 0 && this.stateIndex == 0) {
            this.backButton.setEnabled(this.crossesModel.hasPrevious());
         } else {
            this.backButton.setEnabled(true);
         }

         this.previewStrip.repaint();
      });
      this.backButton = GuiFactory.createButton(Messages.getString("recocrossesview.back", new Object[0]));
      // Paging back inside the model comes first. When the group's first page already shows, the
      // cursor moves to the previous state of the same shape, flagged to open at its last page, or
      // else to the last state of the previous shape. At the very first group it stays put. For
      // example, from shape 1 state 0, with shape 0 having three states, the cursor becomes shape
      // 0 state 2.
      this.backButton.addActionListener((ev) -> {
         if (!this.crossesModel.previousPage()) {
            if (this.stateIndex > 0) {
               --this.stateIndex;
               this.rewindPending = true;
            } else if (this.typeIndex > 0) {
               --this.typeIndex;
               this.stateIndex = this.statesByType.get(this.pageTypes.get(this.typeIndex)).size() - 1;
            }
         }

         this.refreshView();
      });
      this.nextButton = GuiFactory.createButton(Messages.getString("recocrossesview.next", new Object[0]));
      // Shared by the next button and the info card's start button; from the info card it jumps to
      // the first group. Otherwise, once the model has no next page, the cursor moves to the next
      // state, then the next shape. After the last group, if more files wait, the model is saved;
      // when that finishes, the cursor resets and the states reload. If no files wait, typeIndex
      // moves one past the last shape and the finish card shows. With two shapes, leaving shape
      // 1's last state with no files waiting sets typeIndex to 2.
      ActionListener handleNext = (ev) -> {
         boolean refresh = true;
         if (this.typeIndex != -1 && this.stateIndex != -1) {
            if (!this.crossesModel.nextPage()) {
               if (this.stateIndex < this.statesByType.get(this.pageTypes.get(this.typeIndex)).size() - 1) {
                  ++this.stateIndex;
               } else if (this.typeIndex < this.pageTypes.size() - 1) {
                  this.stateIndex = 0;
                  ++this.typeIndex;
               } else if (this.crossesModel.hasMoreFiles()) {
                  // The refresh waits, because the reload's finished listener refreshes the view
                  // once the lists are replaced.
                  refresh = false;
                  ActionTask save = this.crossesModel.getSaveAction();
                  save.addVolatileFinishedListener(() -> {
                     this.typeIndex = 0;
                     this.stateIndex = 0;
                     ActionRunner.enqueueAction(this.loadStates());
                  });
                  ActionRunner.enqueueAction(save);
               } else if (this.typeIndex == this.pageTypes.size() - 1) {
                  this.stateIndex = 0;
                  ++this.typeIndex;
               }
            }
         } else {
            this.typeIndex = 0;
            this.stateIndex = 0;
         }

         if (refresh) {
            this.refreshView();
         }

      };
      this.nextButton.addActionListener(handleNext);
      JButton saveButton = GuiFactory.createToolTipButton(Messages.getString("recocrossesview.intermediate.save", new Object[0]), (ImageIcon)null, Messages.getString("recocrossesview.tt.intermediate.save", new Object[0]));
      saveButton.addActionListener((ev) -> {
         // The intermediate save runs the model's refresh action and redraws the view once it
         // finishes.
         ActionTask refresh = this.crossesModel.getRefreshAction();
         refresh.addVolatileFinishedListener(this::refreshView);
         ActionRunner.enqueueAction(refresh);
      });
      this.descriptionLabel = GuiFactory.createLabel3("");
      // The description and usage button share the first row, and hideMode(3) lets the recognizing
      // label take no space while hidden. Back, next, a growing spacer, the strip, the size
      // caption and the slider then share one six-cell row above the thumbnails.
      root.add(this.descriptionLabel, (new CC()).spanX().growX().split(2));
      root.add(this.createUsageButton(), (new CC()).alignX("right"));
      root.add(recognizingLabel, (new CC()).spanX().hideMode(3));
      root.add(this.backButton, (new CC()).spanX().split(6).alignX("left"));
      root.add(this.nextButton);
      root.add(new JLabel(), (new CC()).growX());
      root.add(this.previewStrip, (new CC()).gapAfter("unrel").alignX("center").growX().pushX());
      root.add(GuiFactory.createLabel2(Messages.getString("klausrecocrossesview.size", new Object[0])), (new CC()).gapBefore("unrel").gapAfter("rel"));
      // The high shrink weight makes the slider give up width before the strip does, down to
      // SizeSlider's 100-pixel minimum.
      root.add(this.sizeSlider, (new CC()).shrinkX(1000.0F).wrap());
      root.add(this.crossesModel.getComponent(), (new CC()).grow().push().spanX());
      // The info card explains the review, can show a notice that not all files were loaded, and
      // offers to start or skip the review.
      ScrollablePanel info = new ScrollablePanel();
      SwingHelpers.addHeading(info, Messages.getString("klausrecocrossesview.ti.infocard", new Object[0]));
      info.add(GuiFactory.createLabel3(Messages.getString("klausrecocrossesview.infocard.description", new Object[0])), (new CC()).wrap().gapY("para", "para"));
      this.maxFilesLabel = GuiFactory.createLabel3("");
      // Stays hidden until loadStates finds more files waiting.
      info.add(this.maxFilesLabel, (new CC()).hideMode(3).wrap());
      this.startReviewButton = this.createStartReviewButton();
      // The start button uses the next handler, which takes the cursor from -1 to the first group.
      this.startReviewButton.addActionListener(handleNext);
      info.add(this.startReviewButton, (new CC()).alignX("center").wrap());
      // Skipping is confirmed in a dialog; once it finishes, both the view and the owner's buttons
      // are brought up to date.
      ParameterizedAction skipAction = this.crossesModel.createSkipTask();
      skipAction.setFinishedListener(() -> {
         this.refreshView();
         this.owner.refresh3();
      });
      ConfirmDialog skipDialog = new ConfirmDialog(skipAction, Messages.getString("klausrecocrossesview.skip.review", new Object[0]), Messages.getString("klausrecocrossesview.ti.skip.review", new Object[0]));
      this.skipReviewButton = GuiFactory.createDialogButton(skipDialog.getActionText(), skipDialog.getActionText(), null, skipDialog);
      info.add(this.skipReviewButton, (new CC()).alignX("center"));
      ScrollablePanel finished = new ScrollablePanel();
      finished.setBackground(Application.getConfig().getBackgroundColor());
      JLabel descriptionLabel = GuiFactory.createLabel3(Messages.getString("klausrecocrossesview.description.finished", new Object[0]));
      descriptionLabel.setSize(this.descriptionLabel.getSize());
      finished.add(descriptionLabel, (new CC()).spanX().growX());
      JButton finishedBackButton = GuiFactory.createButton(Messages.getString("recocrossesview.back", new Object[0]));
      // Leaving the finish card moves typeIndex from one past the end back to the last shape, at
      // its last state.
      finishedBackButton.addActionListener((ev) -> {
         --this.typeIndex;
         this.stateIndex = this.statesByType.get(this.pageTypes.get(this.typeIndex)).size() - 1;
         this.refreshView();
      });
      finished.add(finishedBackButton);
      // Both shortcuts are registered on the content card and on each listed child, so the key
      // works wherever focus is inside the card. The finish card gets its own binding for its back
      // button.
      this.bindShortcut(33, this.backButton, root, this.backButton, this.nextButton, this.crossesModel.getComponent(), this.sizeSlider);
      this.bindShortcut(34, this.nextButton, root, this.backButton, this.nextButton, this.crossesModel.getComponent(), this.sizeSlider);
      this.bindShortcut(33, finishedBackButton, finished, finishedBackButton);
      this.cardLayout = new CardLayout();
      this.cards = new JPanel(this.cardLayout);
      this.cards.add(root, "content");
      this.cards.add(info, "info");
      this.cards.add(finished, "finish");
      // The info card shows until the first refreshView picks another.
      this.cardLayout.show(this.cards, "info");
      return this.cards;
   }

   public IconButton createStartReviewButton() {
      IconButton startReviewButton;
      // Without an info title the plain button style is used; with one, the button carries a 40 by
      // 28 start icon.
      if (this.getInfoTitle() == null) {
         startReviewButton = GuiFactory.createButton2(Messages.getString("klausrecocrossesview.start.review", new Object[0]));
      } else {
         ImageIcon icon = ImageLoader.loadIconSized("start_control_normal", new Dimension(40, 28));
         startReviewButton = GuiFactory.createButton(Messages.getString("klausrecocrossesview.start.review", new Object[0]), icon);
      }

      return startReviewButton;
   }

   public JButton createUsageButton() {
      JButton usageButton;
      // A set info description is passed to the help button in addition to the usage text.
      if (this.getInfoDescription() == null) {
         usageButton = SwingHelpers.createDefaultHelpButton(Messages.getString("klausrecocrossesview.description.usage.ti", new Object[0]), Messages.getString("klausrecocrossesview.description.usage", new Object[0]));
      } else {
         usageButton = SwingHelpers.createHelpButton(Messages.getString("klausrecocrossesview.description.usage.ti", new Object[0]), Messages.getString("klausrecocrossesview.description.usage", new Object[0]), this.getInfoDescription());
      }

      return usageButton;
   }

   public String getInfoTitle() {
      return this.infoTitle;
   }

   public void setInfoTitle(String infoTitle) {
      this.infoTitle = infoTitle;
   }

   public String getInfoDescription() {
      return this.infoDescription;
   }

   public void setInfoDescription(String infoDescription) {
      this.infoDescription = infoDescription;
   }

   protected void bindShortcut(int keyEvent, JButton buttonToPress, JComponent root, JComponent... children) {
      // The action-map key is derived from the key code, so binding the same code on a component
      // again replaces the earlier binding there.
      String key = "ccEvt" + keyEvent;
      ShortcutAction action = new ShortcutAction(this, buttonToPress);
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyEvent, 0);
      root.getActionMap().put(key, action);

      for (JComponent child : children) {
         child.getActionMap().put(key, action);
         child.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, key);
         // Registering under all three conditions makes the key fire when the component has focus,
         // contains the focused component, or merely sits in the focused window.
         child.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
         child.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
      }

      root.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, key);
      root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
      root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
   }

   private void refreshView() {
      // The cursor picks the card: -1 for info, one past the last shape for finish, anything else
      // for content.
      if (this.typeIndex == -1) {
         this.cardLayout.show(this.cards, "info");
         // Both info buttons are enabled only while at least one scan waits in crosses
         // verification.
         boolean done = Application.getScanDirectories().getCount(ProcessingStage.CROSSES_VERIFICATION) > 0;
         this.startReviewButton.setEnabled(done);
         this.skipReviewButton.setEnabled(done);
      } else if (this.typeIndex == this.pageTypes.size()) {
         this.cardLayout.show(this.cards, "finish");
      } else {
         this.cardLayout.show(this.cards, "content");
         OType currentType = this.pageTypes.get(this.typeIndex);
         RecoState state = this.statesByType.get(currentType).get(this.stateIndex);
         // Each state has its own explanation; the colour arguments fill the message's colour
         // placeholders in the order given.
         if (state == RecoState.MARKED) {
            this.descriptionLabel.setText(HtmlTags.wrapHtml(Messages.getString("klausrecocrossesview.description.crossed", SwingHelpers.toHex(AnnotatedPageView.RED), SwingHelpers.toHex(AnnotatedPageView.WARNING_AMBER))));
         } else if (state == RecoState.CORRECTED) {
            this.descriptionLabel.setText(HtmlTags.wrapHtml(Messages.getString("klausrecocrossesview.description.corrected", SwingHelpers.toHex(AnnotatedPageView.RED), SwingHelpers.toHex(AnnotatedPageView.BLUE), SwingHelpers.toHex(AnnotatedPageView.WARNING_AMBER))));
         } else if (state == RecoState.EMPTY) {
            this.descriptionLabel.setText(HtmlTags.wrapHtml(Messages.getString("klausrecocrossesview.description.empty", SwingHelpers.toHex(AnnotatedPageView.RED), SwingHelpers.toHex(AnnotatedPageView.BLUE))));
         } else {
            // Only the four states requested in loadStates can reach this point; any other is
            // rejected.
            if (state != RecoState.UNDECIDED) {
               throw new IllegalStateException("Bad state for RecoCrossesView: " + state.getDisplayName());
            }

            this.descriptionLabel.setText(HtmlTags.wrapHtml(Messages.getString("klausrecocrossesview.description.undecided", SwingHelpers.toHex(AnnotatedPageView.BLUE), SwingHelpers.toHex(AnnotatedPageView.WARNING_AMBER))));
         }

         // Thumbnails are loaded as a queued action after the description is set.
         ActionRunner.enqueueAction(this.extractAction);
      }
   }

   @Override
   public String getFinishError() {
      return Messages.getString("klausrecocrossesview.ti", new Object[0]);
   }

   @Override
   public String getTitleKey() {
      return Messages.getString("klausrecocrossesview.ti", new Object[0]);
   }

   @Override
   public String getIconName() {
      return "markers";
   }

   @Override
   public String getAction() {
      return Messages.getString("klausrecocrossesview.tt", new Object[0]);
   }

   @Override
   public void refresh() {
      throw new UnsupportedOperationException();
   }

   @Override
   public ActionTask getPreTask() {
      // Resetting the cursor here makes every visit start on the info card; the returned load task
      // is left to the caller to run.
      super.refresh();
      this.typeIndex = -1;
      this.stateIndex = -1;
      return this.loadStates();
   }

   private ActionTask loadStates() {
      this.maxFilesLabel.setVisible(false);
      // This order fixes the order of states within each shape, and so the order of the preview
      // strip.
      RecoState[] states = new RecoState[]{RecoState.MARKED, RecoState.EMPTY, RecoState.CORRECTED, RecoState.UNDECIDED};
      ActionTask load = this.crossesModel.beginLoad(Application.getScanDirectories().getDir(ProcessingStage.CROSSES_VERIFICATION), OType.DEFAULT_TYPES, states);
      load.setFinishedListener(() -> {
         // The notice appears only on the info card and only when the model reports more files
         // than it loaded; it shows CrossesView.instanceCount.
         if (this.typeIndex == -1 && this.stateIndex == -1 && this.crossesModel.hasMoreFiles()) {
            this.maxFilesLabel.setText(HtmlTags.wrapHtml(Messages.getString("klausrecocrossesview.maxfiles.description", new Object[]{CrossesView.instanceCount})));
            this.maxFilesLabel.setVisible(true);
            this.repaint();
         }

         Map<?, ?> types = this.crossesModel.getSelectedStates();
         // Fresh collections are built on each load. Shapes with no selected state are left out,
         // so index 0 exists for every shape in pageTypes.
         this.pageTypes = new ArrayList<>();
         this.statesByType = new HashMap<>();

         for (Map.Entry<?, ?> entry : types.entrySet()) {
            List<RecoState> list = new ArrayList<>();

            for (RecoState state : states) {
               // Each shape's value maps a state to whether that state is selected.
               if ((Boolean)((Map<?, ?>)entry.getValue()).get(state)) {
                  list.add(state);
               }
            }

            if (!list.isEmpty()) {
               this.pageTypes.add((OType)entry.getKey());
               this.statesByType.put((OType)entry.getKey(), list);
            }
         }

         this.refreshView();
      });
      return load;
   }

   @Override
   public void reload() {
      throw new UnsupportedOperationException();
   }

   @Override
   public ActionTask createAction() {
      return this.crossesModel.getSaveAction();
   }

   @Override
   public String[] getLines() {
      // The line shows how many scans still wait in crosses verification.
      return new String[]{Messages.getString("recocrossesview.numleft.lb", new Object[]{this.getCrossesLeft()})};
   }

   private int getCrossesLeft() {
      return Application.getScanDirectories().getCount(ProcessingStage.CROSSES_VERIFICATION);
   }

   public static BufferedImage previewImage(OType type, RecoState state) {
      OType oType;
      // Maps a shape and state to the icon drawn for them: EMPTY gives the plain shape, MARKED the
      // crossed one and CORRECTED the filled one, so BIG_CIRCLE with CORRECTED yields
      // FILLED_BIG_CIRCLE. CIRCLE and custom shapes use the circle icons, while UNDECIDED and
      // unlisted shapes get OType.EMPTY.
      if (type != OType.CIRCLE && !type.isCustom()) {
         if (type == OType.BIG_CIRCLE) {
            switch (state) {
               case EMPTY:
                  oType = OType.BIG_CIRCLE;
                  break;
               case MARKED:
                  oType = OType.CROSSED_BIG_CIRCLE;
                  break;
               case CORRECTED:
                  oType = OType.FILLED_BIG_CIRCLE;
                  break;
               default:
                  oType = OType.EMPTY;
            }
         } else if (type == OType.HUGE_CIRCLE) {
            switch (state) {
               case EMPTY:
                  oType = OType.HUGE_CIRCLE;
                  break;
               case MARKED:
                  oType = OType.CROSSED_HUGE_CIRCLE;
                  break;
               case CORRECTED:
                  oType = OType.FILLED_HUGE_CIRCLE;
                  break;
               default:
                  oType = OType.EMPTY;
            }
         } else if (type == OType.RECTANGLE) {
            switch (state) {
               case EMPTY:
                  oType = OType.RECTANGLE;
                  break;
               case MARKED:
                  oType = OType.CROSSED_RECTANGLE;
                  break;
               case CORRECTED:
                  oType = OType.FILLED_RECTANGLE;
                  break;
               default:
                  oType = OType.EMPTY;
            }
         } else if (type == OType.PENTAGON) {
            switch (state) {
               case EMPTY:
                  oType = OType.PENTAGON;
                  break;
               case MARKED:
                  oType = OType.CROSSED_PENTAGON;
                  break;
               case CORRECTED:
                  oType = OType.FILLED_PENTAGON;
                  break;
               default:
                  oType = OType.EMPTY;
            }
         } else {
            oType = OType.EMPTY;
         }
      } else {
         switch (state) {
            case EMPTY:
               oType = OType.CIRCLE;
               break;
            case MARKED:
               oType = OType.CROSSED_CIRCLE;
               break;
            case CORRECTED:
               oType = OType.FILLED_CIRCLE;
               break;
            default:
               oType = OType.EMPTY;
         }
      }

      return UnitConverter.renderIcon(oType);
   }

   @Override
   public boolean isEnabled() {
      // The step is disabled whenever hasPdfFormFirstParticipant holds. Otherwise it needs
      // analysed scans, some pages in crosses verification or one of the other three stages in the
      // first list, and none in ID_INVALID, DIGIT_VERIFICATION, CHAR_VERIFICATION or NEED_CLUSTER.
      if (KlausApplication.hasPdfFormFirstParticipant()) {
         return false;
      } else {
         ScanDirectories scanDirectories = Application.getScanDirectories();
         return scanDirectories.isAnalysed() && scanDirectories.sumCounts(ProcessingStage.CROSSES_VERIFICATION, ProcessingStage.NEED_CORRECTION, ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED) > 0 && scanDirectories.sumCounts(ProcessingStage.ID_INVALID, ProcessingStage.DIGIT_VERIFICATION, ProcessingStage.CHAR_VERIFICATION, ProcessingStage.NEED_CLUSTER) == 0;
      }
   }
}
