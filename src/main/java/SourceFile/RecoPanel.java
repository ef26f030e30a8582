/*
 * Swing review panel for checking and correcting the recognition results stored in rec files. A
 * left column lists either the pending pages or all processed pages, tabs and a message pane
 * describe the selected page or question, and an AnnotatedPageView on the right shows the scan
 * with zoom controls. Selecting a list entry runs setFileIndex, which writes the previously shown
 * page back to its rec file before fetching the next one through recoFetcher; updateQuestionView
 * then refreshes tabs, zoom buttons, the action list with its keyboard hints, and the image, in
 * that order. Corrections arrive through the listener methods, change the page's RecoPageData and
 * pass through saveFileStatus, which moves the file between pendingFiles and problemFiles and
 * updates stage counts. startReco resets lists and zoom, creates the ModeSwitchTask that runLoader
 * and the list-mode toggles enqueue, and restores the list selection once it finishes.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;
import de.talvano.zensus.paper.RecoUserAction;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.DecideForOneQuestionnaire;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel um Erkennungsergebnisse nachzupruefen.
 */
public class RecoPanel implements PageEventListener, Toggleable, RecoPageData2
{
    final static Logger LOG = Logger.getLogger(RecoPanel.class.getName());

    static final Color ERROR_COLOR = Color.RED;
    static final Color HIGHLIGHT_COLOR = AnnotatedPageView.BLUE;
    static final Color BORDER_COLOR = AnnotatedPageView.WARNING_AMBER;
    /**
     * Splits an action text at its last colon, because the first group is greedy: "1-9: choose"
     * becomes "<b>1-9</b>: choose" in updateActions, and "a:b:c" becomes "<b>a:b</b>:c". A text
     * without a colon does not match, so replaceFirst leaves it unchanged.
     */
    private static final Pattern LABEL_SPLIT_PATTERN = Pattern.compile("^(?U)(.*)(:.*)$");

    public static final Integer NULL_KEY = null;

    /**
     * Codes handed to ReviewActionListener by the space and enter bindings; the digit keys pass 1
     * to 10, so these stay apart from them.
     */
    public static final Integer SPACE_ACTION = 11;
    public static final Integer ENTER_ACTION = 97;

    /**
     * Codes passed to ReviewActionListener by the S and V bindings in registerKeyBindings: plain S
     * passes KEYPAD_3, shifted S KEYPAD_4, plain V KEYPAD_2 and shifted V KEYPAD_0. No keypad key
     * is bound to these listeners.
     */
    public static final Integer KEYPAD_2 = KeyEvent.VK_NUMPAD2;
    public static final Integer KEYPAD_0 = KeyEvent.VK_NUMPAD0;
    public static final Integer KEYPAD_3 = KeyEvent.VK_NUMPAD3;
    public static final Integer KEYPAD_4 = KeyEvent.VK_NUMPAD4;

    /**
     * Read once when the class is loaded, since the field is static final; wrapLabel places it
     * above the hint text of both message panels.
     */
    private static final ImageIcon BRAND_ICON = Application.getConfig().getBrandIcon();
    
    final AnnotatedPageView pageView;

    private final ScrollablePanel mainPanel;
    private JToggleButton onlyErrorPagesButton;
    private JToggleButton allPagesButton;

    final List<File> recFiles = new ArrayList<File>(); // All pages that have been processed
    final List<File> pendingFiles = new ArrayList<File>(); // The pages we still need to check ("der Arbeitsvorrat")
    /**
     * updateButtonStates counts pendingFiles.size() minus problemFiles.size() as open problems, so
     * this list is kept as a subset of pendingFiles: updateFileStatus adds a file here only while
     * pendingFiles holds it, and startReco empties it.
     */
    final List<File> problemFiles = new ArrayList<File>(); // The pending pages that no longer need corrections

    final Map<ReviewTab, RecognizedPageView> componentsByTab = new HashMap<ReviewTab, RecognizedPageView>();

    // aktuelle Datei: index im filelist (-1 falls ungueltig - also keine Recdatei ausgewaehlt)
    protected int fileIndex = -1;

    /**
     * Position in the question list; -1 means the page itself is shown with no question chosen.
     * Set by setQuestionIndex and selectQuestionIndex, read by isOn, isLocked and the zoom
     * listeners.
     */
    protected int questionIndex;

    /**
     * Answer, digit or character slot targeted within the current question, or null when none is.
     * addQuestionActions switches between choose and set actions on it, getSheetId returns it, and
     * reloadFileLists and setQuestionIndex clear it.
     */
    Integer selectedAnswerIndex;

    // aktuelles recData
    protected AbstractRecognizedPage currentPage;

    /**
     * File of currentPage. loadCurrentPage leaves it untouched when fileIndex becomes -1, so code
     * that needs a loaded page also tests fileIndex or currentPage.
     */
    protected File currentFile;

    /**
     * Replaced by the longer constructor after the shorter one has run; zoomTo and loadImageFile
     * use whichever instance is stored here when they run.
     */
    protected DataMatrixPageRecognizer recoDataProvider = new DataMatrixPageRecognizer();
    /**
     * Stays null when the shorter constructor is used; loadImageFile and zoomTo then skip the
     * questionnaire step.
     */
    private DecideForOneQuestionnaire questionnaireDecider;

    protected JToggleButton zoomIncreaseButton;
    private JToggleButton zoomDecreaseButton;

    private JButton nextProblemButton;

    private JEditorPane messagePane;

    private final JLabel keyboardHintsLabel;

    private final JButton keyboardHintsButton;
    private final JPopupMenu keyboardPopup;
    private final JCheckBoxMenuItem showStandardActionsItem;
    /**
     * True unless the property "as.show.standard.actions" reads "true"; Boolean.valueOf gives
     * false for a missing property, so the default is true. The menu listener stores the negation
     * back. In updateActions a false value skips every action without keys, while true lists them
     * all.
     */
    private boolean hideStandardActions = !Boolean.valueOf(Config.getProperty("as.show.standard.actions"));
    private final JCheckBoxMenuItem showNumericKeysItem;
    /**
     * Same scheme as hideStandardActions for "as.show.digit.help": the menu item's state is stored
     * here and its negation written to the property. isComplete reports this value.
     */
    private boolean showDigitHelp = !Boolean.valueOf(Config.getProperty("as.show.digit.help"));
    private final JCheckBoxMenuItem startWithZeroItem;
    /**
     * Off unless "reco.mc.start.with.0" reads "true"; the menu listener stores the new value
     * unchanged, and updateKeyboardHints picks the hint texts from it.
     */
    boolean startWithZero = Boolean.valueOf(Config.getProperty("reco.mc.start.with.0"));

    JButton finishButton;

    // fuer unser tab-layout:
    protected ReviewTabs tabs;

    /**
     * The corners tab's panel, shown while the processed pages are listed; null without corners.
     */
    Component eckenFrame;

    /**
     * The tab change listener in createRecoPanel does its work only while this is true and sets it
     * false during that work, so tab switches it causes itself are not handled again. startReco
     * clears it while it selects the question tab and reloads the lists.
     */
    boolean ignoreStateChanges = true;

    protected FilteredList<File> pageList;

    JToggleButton ignorePageButton;
    private IgnoreToggleListener ignorePageListener;

    /**
     * Filled in display order by collectQuestions: each block is followed by its own questions and
     * then its child blocks. Holds RecoQuestionData and RecoQuestionBlockData objects, or a
     * question's numeric string on calibration pages; setLabel finds questions here with indexOf.
     */
    final List<Object> questionList = new ArrayList<Object>();

    protected ListSelectionListener listSelectionListener;

    /**
     * Handed to both recoDataProvider and questionnaireDecider in zoomTo, so both recognition
     * steps share one filter instance.
     */
    private final PageFilter recFilter = new PageIdFilter();

    JButton extraButton;

    /**
     * Created on the first TC or TCA click and reused by both buttons afterwards.
     */
    private ExportRecoTestcaseDialog testcaseDialog;
    final ExportHandler errorChecker;
    final RecoQuestionLabelProvider recoStateFactory;
    protected final boolean isCalibrationMode;
    /**
     * Created on the first createTask call and reused; each call gives it a new finished listener
     * and the live recFiles list.
     */
    private RecFileSortTask recLoadTask;

    private final NumberCorrectionDialog numberDialog;
    private final WildcardCorrectionDialog wildcardDialog;
    private final DateCorrectionDialog dateDialog;

    private final ProcessingStage inputFolder;
    private final List<ProcessingStage> excludedFolders;
    private final String finishMessageKey;
    /**
     * Suffix for action ids: each call of the private bindAction takes the next number, so ids run
     * "blubbEvt0", "blubbEvt1" and so on, even when a call only merges into an existing binding.
     */
    private int keyCounter;
    
    private JButton sendPageButton;
    private JButton sendAllPagesButton;
    private final JToggleButton zoomFullPageButton;
    private final JToggleButton zoomPageWidthButton;
    private final JToggleButton zoomHalfColumnButton;
    private final JToggleButton zoomColumnWidthButton;
    private final JToggleButton zoomQuestionWidthButton;
    private final JToggleButton zoomIdentityButton;
 
    
    /**
     * wird angezeigt wenn keine fehlerbelasteten bogen mehr vorhanden sind
     */
    private final ScrollablePanel noErrorsPanel;

    /**
     * Shown by refreshImage in place of the page view when no image file is found for the current
     * rec file; imageErrorLabel carries the file name.
     */
    private final ScrollablePanel imageErrorPanel;

    private final JLabel imageErrorLabel;

    /**
     * Created by startReco as a ModeSwitchTask; runLoader enqueues it, both from startReco and
     * from the two list-mode toggles.
     */
    private ActionTask loadTask;
    private final JPanel viewPanel;
    final ViewRegistry listener;

    /**
     * Rebuilt from scratch by each updateActions call; getUserActions hands out this same list, so
     * its holders see the next rebuild.
     */
    final List<RecoUserAction> userActions = new ArrayList<RecoUserAction>();

    /**
     * Fetches pages by rec file and keeps them cached; reloadFileLists clears the cache, so pages
     * are read again after each reload.
     */
    final CachingRecoDataFetcher recoFetcher = new NeedsCorrectionDeciderInitializer(this);

    /**
     * Zoom state of the view. updateZoomButtons may overwrite it with ID or BARCODE128, and
     * getCorrectionPoint and getBackupBottomRight choose a corner by its ordinal.
     */
    protected ZoomState currentZoom = ZoomState.ZOOMED_OUT;

    private AbstractAction doNothingAction = new NoOpAction(this);

    private AbstractAction nextPageAction = new NextQuestionAction(this);

    private AbstractAction previousPageAction = new PreviousQuestionAction(this);

    private AbstractAction nextProblemAction = new NextProblemAction(this);


    /**
     * Decides whether a page counts as an open problem for updateFileStatus. Null and ignored
     * pages never do; in calibration mode the page's needsCorrection flag decides, otherwise a
     * non-null page-level correction reason.
     */
    protected boolean needsAttention(AbstractRecognizedPage page)
    {
        if (page == null)
        {
            return false;
        }
        if (page.isIgnored())
        {
            return false;
        }
        if (isCalibrationMode)
        {
            return page.needsCorrection();
        }
        return page.getPageNeedsCorrectionReason() != null;
    }


    /**
     * Returns the files in the order the list shows them. An active filter wins and yields a new
     * list copied from the list model; otherwise the live pendingFiles or recFiles field itself is
     * returned, so changes by a caller reach the panel's lists.
     */
    List<File> getFilesToShow()
    {
        if (pageList.isFiltered())
        {
            List<File> files = new ArrayList<File>();
            ListModel<File> model = pageList.getModel();
            int size = model.getSize();
            for (int i = 0; i < size; i++)
            {
                files.add(model.getElementAt(i));
            }
            return files;
        }
        if (isOnlyErrorMode())
        {
            return pendingFiles;
        }
        return recFiles;
    }

    private final AbstractAction deleteAction = new PreviousListItemAction(this);
    private final AbstractAction escapeAction = new NextListItemAction(this);
    private final AbstractAction clearAction = new IgnorePageToggleAction(this);

    public RecoPanel(ViewRegistry viewRegistry,
                     ActionListener finishAction,
                     ExportHandler errorChecker,
                     RecoQuestionLabelProvider recoStateFactory,
                     JComponent extraPanel,
                     boolean calibrationMode,
                     @NonNls String finishMessageKey,
                     ProcessingStage inputFolder, List<ProcessingStage> excludedFolders,
                     DataMatrixPageRecognizer recoDataProvider,
                     DecideForOneQuestionnaire questionnaireDecider)
    {
        // The full setup runs first with the default recognizer and no questionnaire decider; the
        // given ones are stored only afterwards.
        this(viewRegistry, finishAction, errorChecker, recoStateFactory, extraPanel, calibrationMode, finishMessageKey, inputFolder, excludedFolders);
        this.recoDataProvider = recoDataProvider;
        this.questionnaireDecider = questionnaireDecider;
    }

    public RecoPanel(ViewRegistry viewRegistry,
                     ActionListener finishAction,
                     ExportHandler errorChecker,
                     RecoQuestionLabelProvider recoStateFactory,
                     JComponent extraPanel, boolean calibrationMode,
                     @NonNls String finishMessageKey,
                     ProcessingStage inputFolder, List<ProcessingStage> excludedFolders)
    {
        // These fields are set before reloadFileLists, which reads errorChecker, inputFolder and
        // excludedFolders.
        this.listener = viewRegistry;
        this.errorChecker = errorChecker;
        this.recoStateFactory = recoStateFactory;
        this.isCalibrationMode = calibrationMode;
        this.finishMessageKey = finishMessageKey;
        this.inputFolder = inputFolder;
        this.excludedFolders = excludedFolders;

        // Fills pendingFiles and recFiles before any component exists; the components built below
        // read these lists later.
        reloadFileLists();

        Color bc = Application.getConfig().getBackgroundColor();

        // Builds tabs, pageList, the zoom toggles, nextProblemButton, finishButton and the send
        // buttons; registerKeyBindings and updateButtonStates rely on all of them.
        JComponent filesPanel = createLeftPanel(finishAction, extraPanel);

        // isReadOnly and getAnnotationMode are overridable and are called while the object is
        // still being constructed, so an override must not depend on fields that a subclass sets
        // in its own constructor.
        this.pageView = new AnnotatedPageView(this, this, this, isReadOnly(), getAnnotationMode());

        // der Seitenanzeiger (rechts)
        viewPanel = new ScrollablePanel(new LC().hideMode(3).fill());
        viewPanel.setBackground(bc);

        this.keyboardHintsLabel = new JLabel(Messages.getString("reco.keyboarding.hints"), ImageLoader.loadIconSized("icon_keyboard", new Dimension(23, 15)), SwingConstants.LEFT);
        this.keyboardHintsLabel.setFont(UiConstants.SMALL_FONT);
        this.keyboardHintsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.keyboardHintsLabel.setBorder(new LineBorder(Application.getConfig().getBorderColor(), 1));

        this.keyboardPopup = new JPopupMenu();
        this.showStandardActionsItem = new JCheckBoxMenuItem(Messages.getString("reco.bt.keyboard.show.standard.actions"));
        this.showStandardActionsItem.setSelected(this.hideStandardActions);
        // The item's selected state is stored as hideStandardActions and its negation written to
        // the property; updateActions(false) then rebuilds the keyboard hints without touching the
        // message pane.
        this.showStandardActionsItem.addActionListener(e -> {
            this.hideStandardActions = this.showStandardActionsItem.isSelected();
            Config.setProperty("as.show.standard.actions", String.valueOf(!this.hideStandardActions), true);
            keyboardPopup.setVisible(false);
            updateActions(false);
        });
        this.keyboardPopup.add(showStandardActionsItem);

        this.showNumericKeysItem = new JCheckBoxMenuItem(Messages.getString("reco.bt.keyboard.show.numeric.keys"));
        this.showNumericKeysItem.setSelected(this.showDigitHelp);
        // Stores the digit-help setting, writes its negation to the property and repaints the page
        // view so the change shows at once.
        this.showNumericKeysItem.addActionListener(e -> {
            this.showDigitHelp = this.showNumericKeysItem.isSelected();
            Config.setProperty("as.show.digit.help", String.valueOf(!this.showDigitHelp), true);
            keyboardPopup.setVisible(false);
            this.pageView.getScrollPane().repaint();
        });
        this.keyboardPopup.add(showNumericKeysItem);

        this.startWithZeroItem = new JCheckBoxMenuItem(Messages.getString("reco.bt.keyboard.start.with.zero"));
        this.startWithZeroItem.setSelected(this.startWithZero);
        // updateKeyboardHints rewrites the texts of the two choose actions, and refreshSelection
        // rebuilds the hint label from them through updateQuestionView.
        this.startWithZeroItem.addActionListener(e -> {
            this.startWithZero = this.startWithZeroItem.isSelected();
            Config.setProperty("reco.mc.start.with.0", String.valueOf(this.startWithZero), true);
            keyboardPopup.setVisible(false);
            updateKeyboardHints();
            refreshSelection();
        });
        this.keyboardPopup.add(startWithZeroItem);

        this.keyboardHintsButton = ComponentFactory.createButton(Messages.getString("reco.bt.keyboard.hints"));
        this.keyboardHintsButton.setComponentPopupMenu(keyboardPopup);
        // A left click toggles the popup; setComponentPopupMenu above also opens it on the
        // platform's popup trigger.
        this.keyboardHintsButton.addActionListener(e -> {
            if(this.keyboardPopup.isVisible())
            {
                this.keyboardPopup.setVisible(false);
            }
            else
            {
                this.keyboardPopup.show(this.keyboardHintsButton, 0, 0);
            }
        });
        this.keyboardHintsButton.setToolTipText(Messages.getString("reco.tt.keyboard.hints"));

        CC fillLeft = new CC().alignX("left").split(2).growX();
        viewPanel.add(keyboardHintsLabel, fillLeft);
        viewPanel.add(keyboardHintsButton, new CC().alignX("right").shrinkX(1));

        // Shared by the six zoom-mode toggles: redraws the image with the mode now returned by
        // currentZoomMode and moves focus back to the page view.
        ActionListener zoomActionListener = e -> {
            refreshImage();
            setViewMode(ViewMode.MAIN);
        };

        this.zoomFullPageButton = ComponentFactory.createToggleButton("tb_zoom_fullpage",
                                                                 Messages.getString("reco.in.bt.tt.zoom.fullpage"), zoomActionListener, true);
        this.zoomPageWidthButton = ComponentFactory.createToggleButton("tb_zoom_fitwidth",
                                                                 Messages.getString("reco.in.bt.tt.zoom.pagewidth"), zoomActionListener, false);

        this.zoomColumnWidthButton = ComponentFactory.createToggleButton("tb_zoom_fitwidth",
                                                                    Messages.getString("reco.in.bt.tt.zoom.columnwidth"), zoomActionListener, false);
        this.zoomHalfColumnButton = ComponentFactory.createToggleButton("tb_zoom_50",
                                                                   Messages.getString("reco.in.bt.tt.zoom.halfcolumnwidth"),
                                                                   zoomActionListener, true);
        this.zoomQuestionWidthButton = ComponentFactory.createToggleButton("tb_zoom_answerwidth",
                                                                      Messages.getString("reco.in.bt.tt.zoom.questionwidth"), zoomActionListener, false);

        this.zoomIdentityButton = ComponentFactory.createToggleButton("tb_zoom_1_1",
                                                                 Messages.getString("reco.in.bt.tt.zoom.identity"), zoomActionListener, false);

        viewPanel.add(zoomFullPageButton);
        viewPanel.add(zoomPageWidthButton);
        viewPanel.add(zoomColumnWidthButton);
        viewPanel.add(zoomHalfColumnButton);
        viewPanel.add(zoomQuestionWidthButton);
        viewPanel.add(zoomIdentityButton);
        
        // Two exclusive groups: the zoomed-out modes (full page, page width) and the zoomed-in
        // modes (question, column, half column, 1:1). updateZoomButtons shows only the group
        // matching the zoom in/out toggle, and currentZoomMode reads only that group's selection.
        ComponentFactory.createButtonGroup(new AbstractButton[]{zoomFullPageButton, zoomPageWidthButton});
        ComponentFactory.createButtonGroup(new AbstractButton[]{zoomQuestionWidthButton, zoomColumnWidthButton, zoomHalfColumnButton, zoomIdentityButton});

        JScrollPane pageScroll = this.pageView.getScrollPane();

        viewPanel.add(pageScroll, new CC().newline().spanX().grow().push());
        pageScroll.addComponentListener(new ResizeRefreshAdapter(this));

        String finishButtonText;
        // The hint shown once all pages are resolved mentions the finish button only when
        // createLeftPanel adds one.
        if (finishAction != null)
        {
            finishButtonText = Messages.getString("reco.in.everything.error.free.with.finish.button");
        }
        else
        {
            finishButtonText = Messages.getString("reco.in.everything.error.free.without.finish.button");
        }
        JLabel allFixedHint = ComponentFactory.createLabel2(finishButtonText);
        this.noErrorsPanel = wrapLabel(allFixedHint);
        this.noErrorsPanel.setVisible(false);

        this.imageErrorLabel = ComponentFactory.createLabel();
        this.imageErrorPanel = wrapLabel(imageErrorLabel);
        this.imageErrorPanel.setVisible(false);

        // viewPanel, noErrorsPanel and imageErrorPanel share the centre; refreshImage switches
        // which of them is visible, while filesPanel stays docked on the left.
        mainPanel = new ScrollablePanel(new LC().hideMode(3));
        mainPanel.setBackground(bc);

        mainPanel.add(createSeparator(SwingConstants.VERTICAL), new CC().growY().pad(0, 0, 0, 0));
        mainPanel.add(this.viewPanel, new CC().grow().push().pad(0, 0, 0, 0));
        mainPanel.add(noErrorsPanel, new CC().grow().push().pad(0, 0, 0, 0));
        mainPanel.add(imageErrorPanel, new CC().grow().push().pad(0, 0, 0, 0));
        mainPanel.add(filesPanel, new CC().pad(0, 0, 0, 0).dockWest());

        // Needs mainPanel, pageView, pageList and tabs, which are all built above, so bindings
        // cannot be registered earlier.
        registerKeyBindings();
        
        // Each of the three correction dialogs writes its value through setOverride on submit;
        // submit and cancel both restore ALL_ANNOTATIONS, undoing the QUESTION_FRAME mode set when
        // setTextValue, setWildcard or setNumberValue opened the dialog.
        this.numberDialog = new NumberCorrectionDialog();
        this.numberDialog.setSubmitListener((SubmitListener3)() -> {
            setOverride(numberDialog.getQuestionId(), numberDialog.getEnteredValue());
            pageView.setAnnotationMode(AnnotationMode.ALL_ANNOTATIONS);
        });
        this.numberDialog.setCancelListener((CancelListener2)()-> pageView.setAnnotationMode(AnnotationMode.ALL_ANNOTATIONS));
        
        this.wildcardDialog = new WildcardCorrectionDialog();
        this.wildcardDialog.setSubmitListener((SubmitListener3)() -> {
            setOverride(wildcardDialog.getQuestionId(), wildcardDialog.getEnteredValue());
            pageView.setAnnotationMode(AnnotationMode.ALL_ANNOTATIONS);
        });
        this.wildcardDialog.setCancelListener((CancelListener2)()-> pageView.setAnnotationMode(AnnotationMode.ALL_ANNOTATIONS));
        
        this.dateDialog = new DateCorrectionDialog();
        this.dateDialog.setSubmitListener((SubmitListener3)() -> {
            setOverride(dateDialog.getQuestionId(), dateDialog.getEnteredDate());
            pageView.setAnnotationMode(AnnotationMode.ALL_ANNOTATIONS);
        });
        this.dateDialog.setCancelListener((CancelListener2)()-> pageView.setAnnotationMode(AnnotationMode.ALL_ANNOTATIONS));
    }

    /**
     * Hook for subclasses; returning CORNERS_AND_MARK_POS makes hasEckenFrame true, which adds the
     * corners and ID tabs instead of the combined invalid-corners tab.
     */
    protected AnnotationMode getAnnotationMode()
    {
        return AnnotationMode.ALL_ANNOTATIONS;
    }
    

    /**
     * setText changes the shared RecoUserAction constants themselves, so the new wording shows
     * wherever those actions are listed, not only in this panel.
     */
    private void updateKeyboardHints()
    {
        RecoUserAction.SC_CHOOSE_ANSWER.setText(Messages.getString(this.startWithZero ? "reco.in.keyboard.behavior.sc.select.startwithzero" : "reco.in.keyboard.behavior.sc.select"));
        RecoUserAction.MC_TOGGLE_ANSWER.setText(Messages.getString(this.startWithZero ? "reco.in.keyboard.behavior.mc.select.startwithzero" : "reco.in.keyboard.behavior.mc.select"));
    }

    /**
     * Answered true by the exam's panel; nothing asks it: the answer keys and their hints count
     * from 0 by the keyboard menu's choice alone ({@link #startWithZero}).
     */
    protected boolean isStartingWithZeroEnabled()
    {
        return startWithZero;
    }


    /**
     * Hook handed to AnnotatedPageView at construction; the base panel is editable.
     */
    protected boolean isReadOnly()
    {
        return false;
    }
    

    /**
     * Updates the zoom buttons after a change.
     */
    private void updateZoomButtons()
    {
        // First the basic state: with no page both zoom toggles end zoomed out and disabled; a
        // zoom other than question or zoomed out counts as zoomed in and stays enabled only for
        // PSEUDO_CORNER; a page without questions is forced out and disabled; otherwise the
        // toggles follow currentZoom and are enabled.
        boolean pageLoaded = true;
        boolean newEnable = false;
        boolean zoomOut;
        if (fileIndex != -1 && currentPage != null)
        {
            if (currentZoom != ZoomState.QUEST_ZOOM && currentZoom != ZoomState.ZOOMED_OUT)
            {
                zoomOut = false;
                newEnable = currentZoom == ZoomState.PSEUDO_CORNER;
            }
            else if (currentPage.getQuestionCount() == 0)
            {
                zoomOut = true;
            }
            else
            {
                zoomOut = currentZoom == ZoomState.ZOOMED_OUT;
                newEnable = true;
            }

            boolean hasCorners = currentPage.metaInformation.checkCornerPlausibility() && ! currentPage.hasNonCommittedTempCorners();
            boolean hasTempId = currentPage.bogenIdProblem();
            boolean hasBarcode = hasBarcode() && isRecognitionEnabled() && this.isPageRecognizable(currentPage);
            // Then the page's state can take over: with plausible, committed corners and no corner
            // zoom, a temporary ID forces ZoomState.ID and a recognizable barcode forces
            // BARCODE128, both zoomed in with the toggles disabled. Example: a zoomed-out page
            // with an ID problem and five questions first gets zoomOut true and enabled true, then
            // ends on ID, zoomed in and disabled. This method thus changes currentZoom, not just
            // the buttons.
            if (hasCorners && ! currentZoom.isCorner())
            {
                if (!hasTempId && currentZoom != ZoomState.ID)
                {
                    // newEnable ends true here only when the zoom is BARCODE128 but the page has
                    // no recognizable barcode.
                    if (hasBarcode || currentZoom == ZoomState.BARCODE128)
                    {
                        newEnable = !hasBarcode;
                        if (hasBarcode)
                        {
                            currentZoom = ZoomState.BARCODE128;
                            zoomOut = false;
                        }
                    }
                }
                else
                {
                    newEnable = !hasTempId;
                    if (hasTempId)
                    {
                        currentZoom = ZoomState.ID;
                        zoomOut = false;
                    }
                }
            }
            else
            {
                // Reached without usable corners, which disables the toggles, or in a corner zoom,
                // which keeps them enabled once the corners are usable.
                newEnable = hasCorners;
            }
        }
        else
        {
            pageLoaded = false;
            zoomOut = true;
        }

        // setSelected fires item events, and the item listeners from createRecoPanel reset the
        // question zoom, so the toggles are only touched when their state differs.
        if (zoomDecreaseButton.isSelected() != zoomOut)
        {
            zoomDecreaseButton.setSelected(zoomOut);
            zoomIncreaseButton.setSelected(!zoomOut);
        }

        zoomDecreaseButton.setEnabled(newEnable);
        zoomIncreaseButton.setEnabled(newEnable);


        LOG.log(Level.FINE, "fileIndex = " + fileIndex);

        // The zoomed-out mode buttons need a page; the zoomed-in ones are only hidden or shown
        // below.
        this.zoomFullPageButton.setEnabled(pageLoaded);
        this.zoomPageWidthButton.setEnabled(pageLoaded);
        
        boolean isZoomIn = this.zoomIncreaseButton.isSelected();
        
        this.zoomFullPageButton.setVisible(!isZoomIn);
        this.zoomPageWidthButton.setVisible(!isZoomIn);
        
        this.zoomHalfColumnButton.setVisible(isZoomIn);
        this.zoomColumnWidthButton.setVisible(isZoomIn);
        this.zoomQuestionWidthButton.setVisible(isZoomIn);
        this.zoomIdentityButton.setVisible(isZoomIn);
    }

    
    private ZoomMode currentZoomMode()
    {
        ZoomMode zoomMode;
        // Reads the mode from the group matching the zoom toggle; in the zoomed-in group 1:1 is
        // also the result when no button is selected.
        if (zoomDecreaseButton.isSelected())
        {
            if( zoomFullPageButton.isSelected() )
            {
                zoomMode = ZoomMode.ZOOM_FULL_PAGE;
            }
            else
            {
                zoomMode = ZoomMode.ZOOM_PAGE_WIDTH; 
            }
        }
        else // zoomIncrease is selected
        {
            if (zoomColumnWidthButton.isSelected()) zoomMode = ZoomMode.ZOOM_COLUMN_WIDTH;
            else if (zoomHalfColumnButton.isSelected()) zoomMode = ZoomMode.ZOOM_HALF_COLUMN_WIDTH;
            else if (zoomQuestionWidthButton.isSelected()) zoomMode = ZoomMode.ZOOM_QUESTION_WIDTH;
            else zoomMode = ZoomMode.ZOOM_IDENTITY;
        }
        return zoomMode;
    }


    private boolean isOnlyErrorMode()
    {
        return onlyErrorPagesButton.isSelected();
    }


    /**
     * All processed pages are listed unless only the pages needing correction are.
     */
    boolean isShowingRecFiles()
    {
        return !isOnlyErrorMode();
    }


    /**
     * Shares one ButtonGroup with onlyErrorPagesButton, so at most one of the two list modes is
     * selected at a time.
     */
    boolean isAllPagesMode()
    {
        return allPagesButton.isSelected();
    }


    /**
     * Returns a new array on each call: the key codes A to Z followed by three codes above VK_Z.
     * registerKeyBindings binds the letters directly and skips those three, passing them instead
     * to the character bindings at its end.
     */
    public static Integer[] getNumericKeyCodes()
    {
        Integer[] numericKeyCodes = new Integer[]{KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_D,
                                                  KeyEvent.VK_E, KeyEvent.VK_F, KeyEvent.VK_G, KeyEvent.VK_H,
                                                  KeyEvent.VK_I, KeyEvent.VK_J, KeyEvent.VK_K, KeyEvent.VK_L,
                                                  KeyEvent.VK_M, KeyEvent.VK_N, KeyEvent.VK_O, KeyEvent.VK_P,
                                                  KeyEvent.VK_Q, KeyEvent.VK_R, KeyEvent.VK_S, KeyEvent.VK_T,
                                                  KeyEvent.VK_U, KeyEvent.VK_V, KeyEvent.VK_W, KeyEvent.VK_X,
                                                  KeyEvent.VK_Y, KeyEvent.VK_Z, 196, 214, 220 };
        return numericKeyCodes;
    }


    protected void registerKeyBindings()
    {
        // Order matters: a stroke bound a second time is merged with its earlier action into a
        // CompositeAction under a new id, so later bindings add to earlier ones instead of
        // replacing them.
        String nextProblemEventId;

        bindAction(KeyEvent.VK_UP, previousPageAction);
        bindAction(KeyEvent.VK_DOWN, nextPageAction);
        // The returned id is reused for the plus keys, so the right arrow, keypad plus and plus
        // all run the same entry, plain or shifted.
        nextProblemEventId = bindAction(KeyEvent.VK_RIGHT, nextProblemAction);

        // plus key
        bindAction(KeyEvent.VK_ADD, nextProblemEventId);
        bindAction(KeyEvent.VK_PLUS, nextProblemEventId);
        
        bindAction(KeyEvent.VK_PAGE_UP, deleteAction);
        bindAction(KeyEvent.VK_PAGE_DOWN, this.escapeAction);

        // These S and V bindings are extended by the letter loop below: it binds S and V again
        // with listeners for VK_S and VK_V, so each of the four strokes ends up running a
        // CompositeAction of the keypad-code listener bound here and the letter listener.
        bindAction(KeyEvent.VK_S, 0, new ReviewActionListener(this, KEYPAD_3));
        bindAction(KeyEvent.VK_S, KeyEvent.SHIFT_DOWN_MASK, new ReviewActionListener(this, KEYPAD_4));

        bindAction(KeyEvent.VK_V, 0, new ReviewActionListener(this, KEYPAD_2));
        bindAction(KeyEvent.VK_V, KeyEvent.SHIFT_DOWN_MASK, new ReviewActionListener(this, KEYPAD_0));

        // toggle ignore the state of the current page
        bindAction(KeyEvent.VK_DELETE, bindAction(KeyEvent.VK_I, clearAction));

        // Top-row digit and keypad digit share one id, bound without modifiers only; the key 0
        // passes 10, so the keys 1 to 0 pass codes 1 to 10.
        bindAction(KeyEvent.VK_1, 0, bindAction(KeyEvent.VK_NUMPAD1, 0, new ReviewActionListener(this, 1)));
        bindAction(KeyEvent.VK_2, 0, bindAction(KeyEvent.VK_NUMPAD2, 0, new ReviewActionListener(this, 2)));
        bindAction(KeyEvent.VK_3, 0, bindAction(KeyEvent.VK_NUMPAD3, 0, new ReviewActionListener(this, 3)));
        bindAction(KeyEvent.VK_4, 0, bindAction(KeyEvent.VK_NUMPAD4, 0, new ReviewActionListener(this, 4)));
        bindAction(KeyEvent.VK_5, 0, bindAction(KeyEvent.VK_NUMPAD5, 0, new ReviewActionListener(this, 5)));
        bindAction(KeyEvent.VK_6, 0, bindAction(KeyEvent.VK_NUMPAD6, 0, new ReviewActionListener(this, 6)));
        bindAction(KeyEvent.VK_7, 0, bindAction(KeyEvent.VK_NUMPAD7, 0, new ReviewActionListener(this, 7)));
        bindAction(KeyEvent.VK_8, 0, bindAction(KeyEvent.VK_NUMPAD8, 0, new ReviewActionListener(this, 8)));
        bindAction(KeyEvent.VK_9, 0, bindAction(KeyEvent.VK_NUMPAD9, 0, new ReviewActionListener(this, 9)));
        bindAction(KeyEvent.VK_0, 0, bindAction(KeyEvent.VK_NUMPAD0, 0, new ReviewActionListener(this, 10)));

        bindAction(KeyEvent.VK_SPACE, 0, new ReviewActionListener(this, SPACE_ACTION));
        
        // Minus and keypad minus share one listener built without a code.
        bindAction(KeyEvent.VK_MINUS, 0, bindAction(KeyEvent.VK_SUBTRACT, 0, new ReviewActionListener(this)));
        bindAction(KeyEvent.VK_ENTER, 0, new ReviewActionListener(this, ENTER_ACTION));

        // Letters other than S and V are bound plain and shifted to a listener carrying their own
        // key code; the three codes above VK_Z fail the last test and are bound as typed
        // characters below.
        for (int keyCode : getNumericKeyCodes())
        {
            // S and V share one action for plain and shifted key
            if (keyCode == KeyEvent.VK_S)
            {
                ReviewActionListener keyListener = new ReviewActionListener(this, KeyEvent.VK_S);
                bindAction(KeyEvent.VK_S, 0, keyListener);
                bindAction(KeyEvent.VK_S, KeyEvent.SHIFT_DOWN_MASK, keyListener);
            }
            else if (keyCode == KeyEvent.VK_V)
            {
                ReviewActionListener keyListener = new ReviewActionListener(this, KeyEvent.VK_V);
                bindAction(KeyEvent.VK_V, 0, keyListener);
                bindAction(KeyEvent.VK_V, KeyEvent.SHIFT_DOWN_MASK, keyListener);
            }
            else if (keyCode <= KeyEvent.VK_Z)
            {
                bindAction(keyCode, new ReviewActionListener(this, keyCode));
            }
        }

        // bind combined umlauts
        bindAction(Character.valueOf('\u00c4'), KeyEvent.SHIFT_DOWN_MASK, bindAction(Character.valueOf('\u00e4'), 0,
                                                       new ReviewActionListener(this, 196)));
        // As in the call before, the lower-case character is bound as a typed stroke without
        // modifiers and its id reused for the upper-case character with Shift, so both run one
        // listener carrying the code from getNumericKeyCodes.
        bindAction(Character.valueOf('\u00d6'), KeyEvent.SHIFT_DOWN_MASK, bindAction(Character.valueOf('\u00f6'), 0,
                                                       new ReviewActionListener(this, 214)));
        bindAction(Character.valueOf('\u00dc'), KeyEvent.SHIFT_DOWN_MASK, bindAction(Character.valueOf('\u00fc'), 0,
                                                       new ReviewActionListener(this, 220)));

        // component-specific bindings

        List<JComponent> keyComponents = getKeyComponents();

        // Keys muted in the components from getKeyComponents: digits, keypad digits, minus, plus,
        // decimal and I.
        int[] bannedKeyCodes = new int[]{KeyEvent.VK_0, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7,
                                         KeyEvent.VK_8, KeyEvent.VK_9, KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3,
                                         KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9,
                                         KeyEvent.VK_SUBTRACT, KeyEvent.VK_MINUS, KeyEvent.VK_ADD, KeyEvent.VK_PLUS, KeyEvent.VK_DECIMAL, KeyEvent.VK_I};

        for (JComponent keyComponent : keyComponents)
        {
            String mutedKey = "doNothing";
            keyComponent.getActionMap().put(mutedKey, doNothingAction);
            for (int bannedKeyCode : bannedKeyCodes)
            {
                // Each key, plain and shifted, maps to doNothingAction in the component's focused
                // input map; Swing consults that map before the window-wide bindings on mainPanel.
                keyComponent.getInputMap().put(KeyStroke.getKeyStroke(bannedKeyCode, 0), mutedKey);
                keyComponent.getInputMap().put(KeyStroke.getKeyStroke(bannedKeyCode, KeyEvent.SHIFT_DOWN_MASK), mutedKey);
            }
        }

        // prevent parent action map from overriding child action maps

        ActionMap parent = pageView.getScrollPane().getActionMap().getParent();
        // The map is cleared in place, so any other component using the same parent map loses
        // those entries too.
        if (parent != null) parent.clear();
    }


    protected List<JComponent> getKeyComponents()
    {
        List<JComponent> keyComponents = new LinkedList<JComponent>();
        // getOrCreateComponent may build the ID tab's panel here; the result is cast to
        // ManualIdPanel, so the ID tab must supply that type. Subclasses add further components by
        // overriding this method.
        Component c = tabs.getOrCreateComponent(ReviewTab.ID);
        if (c != null)
        {
            keyComponents.add(((ManualIdPanel) c).getIdField());
        }
        return keyComponents;
    }


    String bindAction(final int keyCode, final AbstractAction action)
    {
        // Binds the plain stroke with a new id and the shifted stroke to that same id, so both run
        // one action-map entry; the id is returned for further strokes.
        String eventId = bindAction(keyCode, 0, action);
        bindAction(keyCode, KeyEvent.SHIFT_DOWN_MASK, eventId);
        return eventId;
    }


    void bindAction(final int keyCode, final String actionId)
    {
        // Only maps strokes to an existing id; nothing is added to any action map.
        bindAction(keyCode, 0, actionId);
        bindAction(keyCode, KeyEvent.SHIFT_DOWN_MASK, actionId);
    }


    String bindAction(@NotNull Integer keyCode, int mod, final AbstractAction action)
    {
        return bindAction(keyCode, null, mod, action);
    }


    String bindAction(@NotNull Character keyChar, int mod, final AbstractAction action)
    {
        return bindAction(null, keyChar, mod, action);
    }


    private String bindAction(Integer keyCode, Character keyChar, int mod, AbstractAction action)
    {
        // Exactly one of keyCode and keyChar must be set; both or neither throw
        // IllegalArgumentException.
        if ((keyCode == null && keyChar == null) || (keyCode != null && keyChar != null))
        {
            throw new IllegalArgumentException("specify exactly on of keyCode or charCode");
        }

        // Example: with keyCounter at 5 the id is "blubbEvt5" and the counter moves to 6.
        String eventId = "blubbEvt" + keyCounter;
        keyCounter++;

        // a key stroke that is already bound gets a composite action running both the old and the new action
        String eventKey = lookupAction(keyCode, keyChar, mod);
        AbstractAction replacedAction = action;
        if (eventKey != null)
        {
            // Only mainPanel's action map is consulted. If the old action already is a
            // CompositeAction, the new action is added to that same object, which also stays
            // stored under its old id, so every stroke still pointing at the old id runs the
            // addition as well.
            Action oldAction = mainPanel.getActionMap().get(eventKey);
            if (oldAction instanceof CompositeAction)
            {
                CompositeAction oldCompositeAction = (CompositeAction) oldAction;
                oldCompositeAction.addAction(action);
                replacedAction = oldCompositeAction;
            }
            else
            {
                CompositeAction newCompositeAction = new CompositeAction(oldAction, action);
                replacedAction = newCompositeAction;
            }
        }

        // we register this on several components because if a specific component has the focus
        // the parent component wouldn't know about our key binding

        pageView.getScrollPane().getActionMap().put(eventId, replacedAction);
        mainPanel.getActionMap().put(eventId, replacedAction);
        pageList.getActionMap().put(eventId, replacedAction);
        // the question page might not be created, so check for its existence first before adding a binding
        Component root = ReviewTab.FRAGEN.findComponent(this);
        if (root != null)
        {
            getAnswerList().getActionMap().put(eventId, replacedAction);
        }

        // The stroke in mainPanel's window-wide input map is pointed at the new id, replacing the
        // id that lookupAction found.
        if (keyCode != null)
        {
            bindAction(keyCode, mod, eventId);
        }
        else
        {
            bindAction(keyChar, mod, eventId);
        }
        return eventId;
    }


    void bindAction(@NotNull Integer keyCode, int mod, String eventId)
    {
        bindKeyStroke(keyCode, null, mod, eventId);
    }


    void bindAction(@NotNull Character keyChar, int mod, String eventId)
    {
        bindKeyStroke(null, keyChar, mod, eventId);
    }


    private void bindKeyStroke(Integer keyCode, Character keyChar, int mod, @NotNull String eventId)
    {
        // Uses mainPanel's WHEN_IN_FOCUSED_WINDOW map, so the stroke answers wherever focus is in
        // the window; put replaces any id the stroke had before.
        KeyStroke keyStroke = toKeyStroke(keyCode, keyChar, mod);
        mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, eventId);
    }


    @Nullable
    private String lookupAction(Integer keyCode, Character keyChar, int mod)
    {
        // Returns null when the stroke is not yet bound in mainPanel's window-wide map.
        KeyStroke keyStroke = toKeyStroke(keyCode, keyChar, mod);
        return (String) mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(keyStroke);
    }


    private KeyStroke toKeyStroke(Integer keyCode, Character keyChar, int mod)
    {
        if ((keyCode == null && keyChar == null) || (keyCode != null && keyChar != null))
        {
            throw new IllegalArgumentException("specify exactly on of keyCode or keyChar");
        }

        // A key code yields a key-pressed stroke and a character a key-typed stroke, as these
        // KeyStroke.getKeyStroke overloads define.
        return keyCode != null ? KeyStroke.getKeyStroke(keyCode.intValue(), mod) : KeyStroke.getKeyStroke(keyChar, mod);
    }


    /**
     * @return a new instance of the state decider
     */
    protected RecoStateDecider createStateDecider()
    {
        // Called anew for each export, testcase and recognition run, so each gets its own decider.
        return new AdaptiveRecoStateDecider();
    }


    /**
     * @return a new instance of the correction decider
     */
    protected NeedsCorrectionDecider createCorrectionDecider()
    {
        return NeedsCorrectionDecider.getNewInstance();
    }

    
    public void startReco()
    {
        // Cleared so that selecting the question tab below does not run the tab listener's zoom
        // reset.
        ignoreStateChanges = false;
        currentZoom = ZoomState.ZOOMED_OUT;
        
        tabs.selectPage(ReviewTab.FRAGEN);

        reloadFileLists();

        // Enabled when pending files exist; updateButtonStates reads this state to show the
        // all-resolved message only on the change from open problems to none.
        nextProblemButton.setEnabled(!pendingFiles.isEmpty());

        // Every pending file counts as open again until updateFileStatus moves it back into this
        // list.
        problemFiles.clear();

        // -1 keeps the next setFileIndex from saving a page left over from an earlier round.
        fileIndex = -1;

        // setSelected fires no action events, so the mode listener does not run; the loader is
        // started explicitly below.
        onlyErrorPagesButton.setSelected(true);

        loadTask = new ModeSwitchTask(this);
        // When the task is done, on the event queue: the previously shown file is reselected if
        // there is one, else the first entry, else the selection is cleared; then the question
        // tab, the zoomed-out state, no chosen question and a full refresh follow.
        loadTask.setFinishedListener(() -> {
            EventQueue.invokeLater(() -> {
                if (currentFile != null)
                {
                    pageList.setSelectedValue(currentFile, true);
                }
                else if (pageList.getModel().getSize() > 0)
                {
                    pageList.setSelectedIndex(0);
                }
                else
                {
                    pageList.clearSelection();
                }
                tabs.selectPage(ReviewTab.FRAGEN);

                currentZoom = ZoomState.ZOOMED_OUT;
                updateZoomButtons();
                selectQuestionIndex(-1);
                refreshSelection();
            });
        });

        runLoader();

        ignoreStateChanges = true;
    }


    public void runLoader()
    {
        // Enqueues the ModeSwitchTask stored by startReco; the list-mode toggles call this too.
        ActionRunner.enqueueAction(loadTask);
    }


    /**
     * Reloads the list of pending pages and the list of all processed pages.
     */
    private void reloadFileLists()
    {
        // The cache, the error checker's state and the answer selection belong to the old lists,
        // so they are reset first.
        recoFetcher.clearCache();
        errorChecker.cleanUp();
        selectedAnswerIndex = null;

        ScanDirectories scanDirectories = Application.getScanDirectories();

        pendingFiles.clear();

        File inputDir = scanDirectories.getDir(this.inputFolder);
        if (inputDir != null)
        {
            // Pending pages are the rec files in the input stage's directory; listFiles returns
            // null on an I/O error or a missing directory, which leaves the list empty.
            File[] inputFiles = inputDir.listFiles(RecFile.recFileFilter);

            if (inputFiles != null)
            {
                pendingFiles.addAll(Arrays.asList(inputFiles));
            }
        }

        recFiles.clear();

        // All processed pages come from every REC-kind stage except the excluded ones and
        // UPLOADED.
        for (ProcessingStage status : ProcessingStage.values())
        {
            boolean permanentlyExcluded = excludedFolders.contains(status);

            if (status.getType() == DirectoryKind.REC && !permanentlyExcluded &&
                status != ProcessingStage.UPLOADED)
            {
                File dir = scanDirectories.getDir(status);

                if (dir != null)
                {
                    File[] files = dir.listFiles(status.getFileFilter());
                    if( files != null )
                    {
                        recFiles.addAll(Arrays.asList(files));
                    }
                }
            }
        }

        sortFiles();
    }


    final void sortFiles()
    {
        // Both lists use one comparator, so entries keep the same relative order in either list
        // mode.
        Comparator<File> comparator = getFileComparator();
        recFiles.sort(comparator);
        pendingFiles.sort(comparator);
    }

    protected Comparator<File> getFileComparator()
    {
        // Subclasses override this to change the order that sortFiles applies.
        return Stuff.a;
    }


    protected void setFileIndex(int index)
    {
        // The bound comes from the same list that loadCurrentPage will read: the filtered model,
        // recFiles in all-pages mode, else pendingFiles. Example: with three pending files, index
        // 3 becomes -1. Only the upper bound is checked; -1 from a cleared selection passes
        // through and means no page.
        boolean outOfRange = pageList.isFiltered() ? index >= pageList.getModel().getSize() : index >= (isAllPagesMode() ? recFiles : pendingFiles).size();

        if (outOfRange)
        {
            index = -1; // sélection invalide => désélection
        }

        // The page still held is written back before fileIndex and currentPage are replaced; with
        // -1 nothing is loaded to save.
        if (fileIndex != -1)
        {
            saveCurrentPage();
        }

        this.fileIndex = index;
        // A newly selected page starts without a chosen question.
        selectQuestionIndex(-1);

        recoDataProvider.clearPresets();

        loadCurrentPage();

        if (fileIndex != -1)
        {
            pageList.ensureIndexIsVisible(index);
        }

        // Calibration mode shows the question tab for reco pages and the calibration tab for
        // calibration pages, loading the page into CalibrationPanel.
        if (isCalibrationMode && currentPage != null)
        {
            if (currentPage.isRecoPageData())
            {
                tabs.replacePage(ReviewTab.KALIBRIERUNG, ReviewTab.FRAGEN);
            }
            else if (currentPage.isCalibrationPage())
            {
                tabs.replacePage(ReviewTab.FRAGEN, ReviewTab.KALIBRIERUNG);
                CalibrationPanel panel = (CalibrationPanel) ReviewTab.KALIBRIERUNG.findPanel(this);
                panel.showPage(currentPage, currentFile);
                panel.getComponent().revalidate();
                panel.getComponent().repaint();
            }
        }

        // The corner toggles follow the new page whenever a corners tab exists.
        if (ReviewTab.ECKEN.findComponent(this) != null)
        {
            tabs.getCornerTab().refreshToggles();
        }
    }

    /**
     * Writes the current page back into its rec file.
     * No effect for calibration pages.
     */
    private void saveCurrentPage()
    {
        // Needs both a page and its file; calibration pages are never written. On an IOException
        // the error is reported through ErrorReporter and the caller carries on.
        if (currentPage != null && currentFile != null)
        {
            if (!currentPage.isCalibrationPage())
            {
                try
                {
                    LOG.log(Level.FINE, "saving page" + currentPage.getPage() + " | ID: " + currentPage.getId() + " ; " + currentFile.getAbsolutePath());
                    RecFile.writeRecoPage(currentFile, currentPage);
                }
                catch (IOException e1)
                {
                    ErrorReporter.report(Messages.getString("reco.er.could.not.save.reco.result.file",
                                                            currentFile.getAbsolutePath()), e1, false, null, this.getClass());
                }
            }
        }
    }


    void loadCurrentPage()
    {
        // With -1 only currentPage is cleared; currentFile keeps its value, which is why other
        // methods test fileIndex as well.
        if (fileIndex == -1)
        {
            currentPage = null;
        }
        else
        {
            currentFile = null;
            if (this.pageList.isFiltered())
            {
                currentFile = this.pageList.getModel().getElementAt(fileIndex);
            }
            else if (isAllPagesMode())
            {
                currentFile = recFiles.get(fileIndex);
            }
            else
            {
                currentFile = pendingFiles.get(fileIndex);
            }

            // fileIndex already holds this index, so the selection listener from createToolbar
            // sees no change and does not call setFileIndex again.
            pageList.setSelectedIndex(fileIndex);
            // Goes through the caching fetcher; a null result leaves currentPage null.
            currentPage = this.recoFetcher.fetchRecData(currentFile);

            updateIgnoreButton();
        }
    }

    /**
     * Erzeugt linkes Bedienpanel
     */
    private JComponent createLeftPanel(ActionListener finishAction, JComponent extraPanel)
    {
        // Stacks toolbar, tabs with zoom toggles, hint panel, the optional extra panel and the
        // finish button, separated by lines.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).insets("0", "0", "0", "0"), new AC().size("330:330"));

        panel.add(createToolbar(), new CC().growX().growY(33f).pad(0, 0, 0, 0));

        panel.add(createSeparator(SwingConstants.HORIZONTAL), new CC().growX());

        panel.add(createRecoPanel(), new CC().growX().growY(33f).pushY(70f).pad(0, 0, 0, 0));

        panel.add(createSeparator(SwingConstants.HORIZONTAL), new CC().growX());

        // das Panel mit den Hinweisen (sowie ggf. Buttons zum Testcase hinzufuegen)
        panel.add(createNextProblemPanel(), new CC().growX().growY(33f).pushY(50f).pad(0, 0, 0, 0));

        // wenn wir extras hinzufuegen wollen, haengen wir das hier dran
        if (extraPanel != null)
        {
            panel.add(createSeparator(SwingConstants.HORIZONTAL), new CC().growX());
            panel.add(extraPanel, new CC().pad(0, 0, 0, 0));
        }

        // Always created, even without a finish action, because updateButtonStates enables it and
        // sets its tool tip unconditionally.
        finishButton = new JButton(Messages.getString("generic.bt.finish"));

        if (finishAction != null)
        {
            panel.add(createSeparator(SwingConstants.HORIZONTAL), new CC().growX());
            panel.add(finishButton, new CC().growX().pad(0, 0, 0, 0));
            // The shown page is written back before the caller's finish action runs, so that
            // action finds the last corrections on disk.
            finishButton.addActionListener(e -> {
                if (currentPage != null)
                {
                    saveCurrentPage();
                }

                finishAction.actionPerformed(e);
            });
        }

        return panel;
    }


    private static JSeparator createSeparator(int orientation)
    {
        JSeparator separator = new JSeparator(orientation);
        separator.setForeground(Application.getConfig().getSeparatorColor());
        return separator;
    }


    /**
     * Erzeugt Panel mit Buttons und Hinweisen
     */
    private Component createNextProblemPanel()
    {
        ScrollablePanel p = new ScrollablePanel(new LC().fill().insets("5", "5", "5", "5"));

        // Built here because registerKeyBindings and updateButtonStates need it; its icon key
        // comes from the getToolbarIconKey hook.
        nextProblemButton = new JButton(Messages.getString("reco.bt.next.problem"), ImageLoader.loadIconSized(getToolbarIconKey(), SwingHelpers.TINY_ICON_SIZE));
        nextProblemButton.setHorizontalTextPosition(SwingConstants.LEFT);
        nextProblemButton.setIconTextGap(5);
        nextProblemButton.addActionListener(nextProblemAction);

        messagePane = new JTextPane();
        messagePane.setContentType("text/html");

        messagePane.setEditable(false);
        Font font = nextProblemButton.getFont();

        // Makes the HTML message body use the button's font, for example "body { font-family:
        // Dialog; font-size: 12pt; }".
        String rule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
        HTMLDocument htmlDoc = (HTMLDocument) messagePane.getDocument();
        htmlDoc.getStyleSheet().addRule(rule);

        JScrollPane messageScrollPane = ComponentFactory.createScrollPane(messagePane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        p.add(messageScrollPane, new CC().grow().push().spanX().minHeight("50").wrap());

        // The testcase buttons appear only when dialogs are suppressed.
        if (SwingHelpers.getSuppressDialogs())
        {
            addTestcaseButtons(p);
        }

        p.add(nextProblemButton, new CC().tag("right"));

        return p;
    }


    private void addTestcaseButtons(ScrollablePanel p)
    {
        // test button
        JCheckBox toggleCAndA = ComponentFactory.createCheckBox("cA", false);
        // These two boxes only pass their state to pageView's setShowCheckboxCalc and
        // setShowGrayRating.
        toggleCAndA.addItemListener(e -> pageView.setShowCheckboxCalc(toggleCAndA.isSelected()));

        JCheckBox checkboxCalc = ComponentFactory.createCheckBox("#", false);
        checkboxCalc.addItemListener(e -> pageView.setShowGrayRating(checkboxCalc.isSelected()));

        JButton testButton = new JButton("TC");
        if (DesktopIntegration.isMac())
        {
            testButton.putClientProperty("JButton.buttonType", "square");
            testButton.putClientProperty("JComponent.sizeVariant", "mini");
        }
        else
        {
            testButton.setBorder(new EmptyBorder(5, 5, 5, 5));
            testButton.setSize(testButton.getMinimumSize());
        }

        // TC exports the current page with its questionnaire, loaded by page id, and its image,
        // using a fresh state decider.
        testButton.addActionListener(e -> {
            if (currentPage == null || currentFile == null)
            {
                ComponentFactory.showErrorDialog("Nothing selected");
                return;
            }
            if (testcaseDialog == null) testcaseDialog = new ExportRecoTestcaseDialog();

            final AnswerDao questionnaire = AnswerDao.loadFromDB2(currentPage.getId());

            Vector<AbstractRecognizedPage> pages = new Vector<AbstractRecognizedPage>();
            pages.add(currentPage);
            testcaseDialog.setRecognizedPages(pages);

            Vector<AnswerDao> xmlFiles = new Vector<AnswerDao>();
            xmlFiles.add(questionnaire);
            testcaseDialog.setXmlFiles(xmlFiles);

            Vector<File> imageFiles = new Vector<File>();
            imageFiles.add(Application.getScanDirectories().findImageFor(currentFile));
            testcaseDialog.setImageFiles(imageFiles);

            testcaseDialog.setRecoStateDecider(createStateDecider());

            ActionRunner.execute(testcaseDialog);
        });

        JButton testAllButton = new JButton("TCA");
        if (DesktopIntegration.isMac())
        {
            testAllButton.putClientProperty("JButton.buttonType", "square");
            testAllButton.putClientProperty("JComponent.sizeVariant", "mini");
        }
        else
        {
            testAllButton.setBorder(new EmptyBorder(5, 5, 5, 5));
            testAllButton.setSize(testAllButton.getMinimumSize());
        }

        // TCA walks all of recFiles, not just the listed ones; a page too new to read or a missing
        // page aborts the whole export with a dialog, and only RecoPageData pages are included,
        // with questionnaire and image at matching positions.
        testAllButton.addActionListener(e -> {
            if (currentPage == null || currentFile == null)
            {
                ComponentFactory.showErrorDialog("Nothing selected");
                return;
            }

            if (testcaseDialog == null) testcaseDialog = new ExportRecoTestcaseDialog();

            Vector<AbstractRecognizedPage> pages = new Vector<AbstractRecognizedPage>();
            Vector<AnswerDao> xmlFiles = new Vector<AnswerDao>();
            Vector<File> imageFiles = new Vector<File>();

            for (File recFile : recFiles)
            {
                AbstractRecognizedPage recData;
                try
                {
                    recData = recoFetcher.fetchRecData(recFile);
                }
                catch (AbstractRecognizedPage.VersionException e1)
                {
                    ComponentFactory.showErrorDialog(Messages.getString("reco.er.rec.recodata.too.new"));
                    return;
                }

                if (recData == null)
                {
                    ComponentFactory.showErrorDialog("File has no .rec: " + recFile);
                    return;
                }

                if (recData.isRecoPageData()) // only added for reco mode
                {
                    final AnswerDao questionnaire = AnswerDao.loadFromDB2(recData.getId());

                    pages.add(recData);
                    xmlFiles.add(questionnaire);
                    imageFiles.add(Application.getScanDirectories().findImageFor(recFile));
                }
            }

            testcaseDialog.setRecognizedPages(pages);
            testcaseDialog.setXmlFiles(xmlFiles);
            testcaseDialog.setImageFiles(imageFiles);
            testcaseDialog.setRecoStateDecider(createStateDecider());

            ActionRunner.execute(testcaseDialog);
        });


        p.add(testButton, new CC().split(4));
        p.add(toggleCAndA);
        p.add(checkboxCalc);
        p.add(testAllButton);
        p.add(new JLabel(), new CC().growX());
    }


    protected void setQuestionIndex(int questionIndex, ZoomState zoom, boolean callUpdate)
    {
        // Changes the field and zoom only; the answer list's selection is not touched here, unlike
        // selectQuestionIndex.
        this.questionIndex = questionIndex;
        this.currentZoom = zoom;


        // Any targeted answer belongs to the previous question; resetAnswer clears
        // selectedAnswerIndex and the focus box and repaints without rebuilding the question view.
        resetAnswer(false);

        // Only positions above 0 are scrolled into view.
        if (questionIndex > 0)
        {
            // check im Falle der ungueltigen Seite, in der saemtliche Fragentabs verschwinden
            boolean hasQuestionList = ReviewTab.FRAGEN.findComponent(this) != null;

            if (hasQuestionList)
            {
                getAnswerList().ensureIndexIsVisible(questionIndex);
            }
        }

        // With callUpdate the tabs, zoom buttons, actions and image are all refreshed and the hint
        // label rebuilt; otherwise only the zoom buttons are, which may still change currentZoom.
        if (callUpdate)
        {
            updateQuestionView();
            updateActions(false);
        }
        else
        {
            updateZoomButtons();
        }

        LOG.log(Level.FINE, "questIndex " + questionIndex);
    }


    /** Same as {@link #setQuestionIndex(int, ZoomState, boolean)}. */
    void goToQuestion(int questionIndex, ZoomState zoom, boolean callUpdate)
    {
        setQuestionIndex(questionIndex, zoom, callUpdate);
    }


    /** Same as {@link #setQuestionIndex(int, ZoomState, boolean)}. */
    void showZoomed(int questionIndex, ZoomState zoom, boolean callUpdate)
    {
        setQuestionIndex(questionIndex, zoom, callUpdate);
    }


    /**
     * Erzeugt panel mit der Dateiliste
     */
    private Component createToolbar()
    {
        ScrollablePanel p = new ScrollablePanel(new LC().fill().insets("0", "5", "5", "5"));

        ignorePageButton = new JToggleButton(Messages.getString("reco.bt.ignore.page"), false);
        ignorePageButton.putClientProperty("JButton.buttonType", "square");

        // Kept in a field so updateIgnoreButton can detach it while setting the toggle from the
        // page.
        this.ignorePageListener = new IgnoreToggleListener(this);
        ignorePageButton.addItemListener(ignorePageListener);

        JComponent previewPanel = createExtraPanel();

        pageList = createFileList();
        pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Reacts only when the selected row differs from fileIndex, which also holds off the
        // selection change that loadCurrentPage makes itself; a cleared selection gives -1 and
        // unloads the page.
        this.listSelectionListener = (ListSelectionEvent event1) -> {
            int index1 = pageList.getSelectedIndex();
            if (fileIndex != index1)
            {
                setFileIndex(index1);
                // Reset question to "page intro (deselected)"
                setQuestionIndex(-1, ZoomState.ZOOMED_OUT, false);
                updateIgnoreButton();
                updateQuestionView();
            }
        };
        pageList.addListSelectionListener(listSelectionListener);
        pageList.setCellRenderer(new PageFileRenderer(this));

        pageList.addMouseListener(new MainViewMouseAdapter(this));

        JScrollPane pageListScroll = ComponentFactory.createScrollPane(pageList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        addViewToggles(p);
        
        SendFilesDialog sendDialog = new SendFilesDialog(true, true);

        // One export task serves both send buttons; each click reconfigures it fully before
        // enqueuing it.
        RecognitionFileExport task = new RecognitionFileExport();
        final String prefix = "recodiag";

        ImageIcon sendIcon = ImageLoader.loadIconSized("talvano_support", SwingHelpers.TOOLBAR_ICON_SIZE);
        sendPageButton = new JButton(sendIcon);
        // The send buttons are pinned to the icon size plus 8 by 6 pixels.
        Dimension preferredSize = new Dimension(sendIcon.getIconWidth() + 8, sendIcon.getIconHeight() + 6);
        sendPageButton.setSize(preferredSize);
        sendPageButton.setMinimumSize(preferredSize);
        sendPageButton.setMaximumSize(preferredSize);
        sendPageButton.setPreferredSize(preferredSize);
        sendPageButton.setToolTipText(Messages.getString("reco.tt.send.page.to.support"));
        sendPageButton.addActionListener(e -> {

            // Needs a loaded page; the questionnaire is added only when AnswerDao knows its id,
            // else null is exported in its place.
            if (currentPage == null || currentFile == null)
            {
                ComponentFactory.showErrorDialog(Messages.getString("reco.er.no.active.page"));
                return;
            }

            // Step 0: Create temporary dir
            final File tmp;
            try
            {
                tmp = TempFiles.createTempDir(prefix);
            }
            catch (IOException ex)
            {
                ComponentFactory.showErrorDialog(Messages.getString("generic.could.not.create.tempdir"));
                LOG.log(Level.SEVERE, "", ex);
                return;
            }

            final int questionnaireId = currentPage.getId();

            AnswerDao questionnaire = null;
            if (AnswerDao.exists(questionnaireId))
            {
                questionnaire = AnswerDao.loadFromDB2(questionnaireId);
            }

            // Step 1: Export current page.
            task.setPages(Arrays.asList(currentPage));
            task.setXmlData(questionnaire == null ? null : Arrays.asList(questionnaire));
            task.setSourceFiles(Arrays.asList(Application.getScanDirectories().findImageFor(currentFile)));
            task.setOutputDir(tmp);
            task.setFilePrefix(prefix);
            task.setStateDecider(createStateDecider());
            // After the export the temporary directory's content is offered in the send dialog; a
            // null listing from listFiles becomes an empty list.
            task.setFinishedListener(() -> {
                // Finished copying => Step 2: Let user send data to support.
                File[] exportedFiles = tmp.listFiles();
                if (exportedFiles == null)
                {
                    exportedFiles = new File[0];
                }

                sendDialog.setData(prefix, tmp, Arrays.asList(exportedFiles), prefix, Messages.getString("reco.sendfiles.info"));
                ActionRunner.execute(sendDialog);
            });
            ActionRunner.enqueueAction(task);
        });
        p.add(sendPageButton, new CC().tag("right").split(2));

        ImageIcon sendAllIcon = ImageLoader.loadIconSized("talvano_support_all", SwingHelpers.TOOLBAR_ICON_SIZE);
        sendAllPagesButton = new JButton(sendAllIcon);
        Dimension prefSizeAll = new Dimension(sendAllIcon.getIconWidth() + 8, sendAllIcon.getIconHeight() + 6);
        sendAllPagesButton.setSize(prefSizeAll);
        sendAllPagesButton.setMinimumSize(prefSizeAll);
        sendAllPagesButton.setMaximumSize(prefSizeAll);
        sendAllPagesButton.setPreferredSize(prefSizeAll);
        this.sendAllPagesButton.setToolTipText(Messages.getString("reco.tt.send.all.pages.to.support"));
        sendAllPagesButton.addActionListener(e -> {
            // recFiles is checked, not the list currently shown, so this exports every processed
            // page.
            if (recFiles.isEmpty() || this.recoFetcher == null)
            {
                ComponentFactory.showErrorDialog(Messages.getString("reco.er.no.pages.found"));
                return;
            }

            // Step 0: Create temporary dir
            final File tmp;
            try
            {
                tmp = TempFiles.createTempDir(prefix);
            }
            catch (IOException ex)
            {
                ComponentFactory.showErrorDialog(Messages.getString("generic.could.not.create.tempdir"));
                LOG.log(Level.SEVERE, "", ex);
                return;
            }

            Vector<AbstractRecognizedPage> pages = new Vector<>();
            Vector<AnswerDao> xmlFiles = new Vector<>();
            Vector<File> imageFiles = new Vector<>();

            // Rec files without image are skipped, but a page that cannot be fetched is still
            // added as null with a null questionnaire, so pages, xmlFiles and imageFiles keep
            // equal length and order.
            for (File recFile : recFiles)
            {
                File imageFile = Application.getScanDirectories().findImageFor(recFile);
                if (imageFile == null)
                {
                    continue;
                }

                AbstractRecognizedPage recData = recoFetcher.fetchRecData(recFile);

                AnswerDao questionnaire = null;
                if (recData != null)
                {
                    int questionnaireId = recData.getId();
                    if (AnswerDao.exists(questionnaireId))
                    {
                        questionnaire = AnswerDao.loadFromDB2(questionnaireId);
                    }
                }

                pages.add(recData);
                xmlFiles.add(questionnaire);
                imageFiles.add(imageFile);
            }

            // Step 1: Export all pages.
            task.setPages(pages);
            task.setXmlData(xmlFiles);
            task.setSourceFiles(imageFiles);
            task.setOutputDir(tmp);
            task.setFilePrefix(prefix);
            task.setStateDecider(createStateDecider());
            task.setFinishedListener(() -> {
                // Finished copying => Step 2: Let user send data to support.
                File[] exportedFiles = tmp.listFiles();
                if (exportedFiles == null)
                {
                    exportedFiles = new File[0];
                }

                sendDialog.setData(prefix, tmp, Arrays.asList(exportedFiles), prefix, Messages.getString("reco.sendfiles.all.info"));
                ActionRunner.execute(sendDialog);
            });
            ActionRunner.enqueueAction(task);
        });
        p.add(sendAllPagesButton, new CC().tag("right").wrap());

        if (previewPanel != null)
        {
            p.add(previewPanel, new CC().spanX().growX().growY(15f).pad(0, 0, 0, 0).wrap());
        }
        p.add(pageListScroll, new CC().grow().wrap().spanX());
        CC fillX = new CC().spanX().growX();
        p.add(ignorePageButton, fillX);
        for (JButton button : createExtraButtons())
        {
            fillX.split();
            p.add(button, new CC().wrap());
        }
        return p;
    }


    /**
     * To avoid changing the ignore state when switching to another page.
     */
    final void updateIgnoreButton()
    {
        // setSelected fires item events; detaching the listener for the duration keeps these
        // programmatic changes from reaching IgnoreToggleListener.
        ignorePageButton.removeItemListener(this.ignorePageListener);

        boolean buttonSelected = currentPage != null && currentPage.isIgnored();

        // No page or an empty page disables the toggle.
        ignorePageButton.setEnabled(currentPage != null && !currentPage.isEmptyPage());
        ignorePageButton.setSelected(buttonSelected);
        ignorePageButton.setToolTipText(buttonSelected ? Messages.getString("reco.unignore.curr.page") : Messages.getString("reco.ignore.curr.page"));

        ignorePageButton.addItemListener(this.ignorePageListener);
    }


    protected FilteredList<File> createFileList()
    {
        // Subclasses override this to supply their own list; the base list is built with a null
        // argument.
        return new FilteredList<File>(null);
    }


    protected List<JButton> createExtraButtons()
    {
        return new ArrayList<JButton>();
    }


    void onClose()
    {
    }


    protected Component createRecoPanel()
    {
        // Tabs depend on the annotation mode, barcode support and calibration mode; in calibration
        // mode the question tab is added here.
        tabs = new ReviewTabs(this, this);

        if (hasEckenFrame())
        {
            tabs.addPage(ReviewTab.ECKEN);
            // Created at once rather than on first display, and kept as eckenFrame.
            eckenFrame = tabs.getOrCreateComponent(ReviewTab.ECKEN);

            tabs.addPage(ReviewTab.ID);
        }
        else
        {
            tabs.addPage(ReviewTab.INVALID_ECKEN_ID);
        }

        if (hasBarcode())
        {
            tabs.addPage(ReviewTab.BARCODE);
        }

        if (isCalibrationMode)
        {
            tabs.addPage(ReviewTab.FRAGEN);
        }

        ChangeListener tabListener = e -> {
            // Runs only while ignoreStateChanges is true and blocks itself for its own duration.
            if (!ignoreStateChanges) return;
            ignoreStateChanges = false;

            // reset the loupe
            if (tabs.getCurrentPage() != ReviewTab.ECKEN)
            {
                // Leaving to any tab but corners resets the loupe to zoomed out; the corners tab
                // uses PSEUDO_CORNER and refreshes its toggles. questionIndex is kept in both
                // cases.
                setQuestionIndex(questionIndex, ZoomState.ZOOMED_OUT, true);
                refreshImage();
            }
            else
            {
                setQuestionIndex(questionIndex, ZoomState.PSEUDO_CORNER, true);

                refreshImage();
                tabs.getCornerTab().refreshToggles();
            }

            ignoreStateChanges = true;
        };
        tabs.addChangeListener(tabListener);

        ActionListener zoomListener = e -> {
            updateZoomButtons();
            refreshImage();
        };
        zoomIncreaseButton = ComponentFactory.createToggleButton("zoom_increase", Messages.getString("generic.zoom.increase.tt"), zoomListener, false);
        // Zooming in with no question chosen on a page that has questions keeps a corner zoom,
        // uses PSEUDO_CORNER on the calibration tab and otherwise keeps currentZoom; with a
        // question chosen or no questions nothing happens here.
        zoomIncreaseButton.addItemListener(e -> {
            if (zoomIncreaseButton.isSelected())
            {
                if (questionIndex == -1 && currentPage != null &&
                    currentPage.getQuestionCount() > 0)
                {
                    if (currentZoom.isCorner())
                    {
                        setQuestionIndex(questionIndex, currentZoom, true);
                    }
                    else if (tabs.getCurrentPage() == ReviewTab.KALIBRIERUNG)
                    {
                        setQuestionIndex(questionIndex, ZoomState.PSEUDO_CORNER, true);
                    }
                    else
                    {
                        setQuestionIndex(questionIndex, currentZoom, true);
                    }
                    refreshImage();
                }
            }
        });

        zoomDecreaseButton = ComponentFactory.createToggleButton("zoom_decrease", Messages.getString("generic.zoom.decrease.tt"), zoomListener, true);
        zoomDecreaseButton.addItemListener(e -> {
            // reset the loupe
            if (zoomDecreaseButton.isSelected())
            {
                // Selecting the zoomed-out toggle always returns to ZOOMED_OUT with the chosen
                // question kept, and refreshes the corner toggles on the corners tab.
                setQuestionIndex(questionIndex, ZoomState.ZOOMED_OUT, true);
                refreshImage();
                if (tabs.getCurrentPage() == ReviewTab.ECKEN)
                {
                    tabs.getCornerTab().refreshToggles();
                }
            }
        });

        // Makes the two toggles exclusive; the action listener on both then updates the buttons
        // and redraws the image after a click.
        ComponentFactory.createButtonGroup(new AbstractButton[]{zoomIncreaseButton, zoomDecreaseButton});

        ScrollablePanel p = new ScrollablePanel(new LC().fill().insets("5", "5", "5", "5"));
        p.add(tabs, new CC().grow());

        p.add(zoomDecreaseButton, new CC().flowY().split(2));
        p.add(zoomIncreaseButton);

        return p;
    }


    protected final boolean hasEckenFrame()
    {
        // Final and derived from the hook, so the tab set built in createRecoPanel and this test
        // always agree.
        return getAnnotationMode() == AnnotationMode.CORNERS_AND_MARK_POS;
    }


    protected JComponent createExtraPanel()
    {
        return null;
    }


    protected String getToolbarIconKey()
    {
        return "tb_right";
    }


    protected boolean loadImageFile()
    {
        ScanDirectories scanDirectories = Application.getScanDirectories();

        // Returns false without touching the recognizers when no image exists for currentFile.
        File imageFile = scanDirectories.findImageFor(this.currentFile);

        if (imageFile == null)
        {
            return false;
        }

        recoDataProvider.setImageFile(imageFile);

        if (questionnaireDecider != null)
        {
            questionnaireDecider.setImageFile(imageFile);
        }

        // The questionnaire from the XML directory is optional; without XML directory or file the
        // recognizer keeps whatever questionnaire it had.
        File xmlDir = scanDirectories.getXmlDir();

        if (xmlDir != null)
        {
            String xml = AnswerDao.readXmlFor(imageFile, xmlDir);
            if (xml != null)
            {
                AnswerDao recoTest = AnswerDao.fromXml(xml);
                recoDataProvider.setQuestionnaire(recoTest);
            }
        }

        return true;
    }


    private void addViewToggles(JPanel containerPanel)
    {
        this.onlyErrorPagesButton = new JToggleButton(ImageLoader.loadIconSized("but_reco_show_only_error_pages", SwingHelpers.BUTTON_SIZE));
        this.onlyErrorPagesButton.setDisabledIcon(ImageLoader.loadIconSized("but_reco_show_only_error_pages_disabled", SwingHelpers.BUTTON_SIZE.getSize()));

        this.allPagesButton = new JToggleButton(ImageLoader.loadIconSized("but_reco_show_all_pages", SwingHelpers.BUTTON_SIZE));
        this.allPagesButton.setDisabledIcon(ImageLoader.loadIconSized("but_reco_show_all_pages_disabled", SwingHelpers.BUTTON_SIZE));

        ButtonGroup group = new ButtonGroup();
        group.add(onlyErrorPagesButton);
        group.add(allPagesButton);

        // Both toggles reload through the same ModeSwitchTask.
        ActionListener listener = e -> {
            LOG.log(Level.FINE, "mode switched, showall=" + this.allPagesButton.isSelected() + "; onlyErr=" + onlyErrorPagesButton.isSelected());
            runLoader();
        };

        this.onlyErrorPagesButton.addActionListener(listener);
        this.allPagesButton.addActionListener(listener);

        this.onlyErrorPagesButton.setToolTipText(Messages.getString("reco.tt.show.only.errors"));
        this.allPagesButton.setToolTipText(Messages.getString("reco.tt.show.all.pages"));

        
        CC cc = new CC().split(2);
        
        // On macOS the pair is drawn as one segmented control without gap.
        if (DesktopIntegration.isMac())
        {
            cc.gapAfter("0");
            
            this.onlyErrorPagesButton.putClientProperty("JButton.buttonType", "segmented");
            this.allPagesButton.putClientProperty("JButton.buttonType", "segmented");
            
            this.onlyErrorPagesButton.putClientProperty("JButton.segmentPosition", "first");
            this.allPagesButton.putClientProperty("JButton.segmentPosition", "last");
        }
        
        containerPanel.add(this.onlyErrorPagesButton, cc);
        containerPanel.add(this.allPagesButton);
    }


    void refreshView(boolean updateQuestionList)
    {
        // Refreshes buttons and repaints without rebuilding; only updateQuestionList also reruns
        // updateQuestionView.
        updateButtonStates();
        pageView.getScrollPane().repaint();
        pageList.repaint();

        if (updateQuestionList)
        {
            updateQuestionView();
        }
    }


    public void refreshSelection()
    {
        updateButtonStates();

        if (fileIndex != -1 && currentFile != null)
        {
            // The listener is detached so that reselecting the current file does not run
            // setFileIndex, which would save and reload the page.
            pageList.removeListSelectionListener(listSelectionListener);
            pageList.setSelectedValue(currentFile, true);
            pageList.addListSelectionListener(listSelectionListener);
        }

        updateQuestionView();
    }


    protected void updateQuestionView()
    {
        // Order matters: updateZoomButtons may force currentZoom to ID or BARCODE128, and
        // refreshImage then reads currentZoom to pick the focus label; updateActions(true) also
        // rewrites the message pane.
        tabs.updateTabs();
        updateZoomButtons();
        updateActions(true);

        refreshImage();
        setViewMode(ViewMode.MAIN);
    }


    protected void setViewMode(ViewMode viewMode)
    {
        // A page with an ID problem always sends focus to the ID field, selecting its text so
        // typing replaces it, whatever viewMode asks for.
        if (currentPage != null && currentPage.bogenIdProblem())
        {
            // special handling for manual ID input
            Component c = tabs.getOrCreateComponent(ReviewTab.ID);
            if (c instanceof ManualIdPanel)
            {
                JTextField field = ((ManualIdPanel) c).getIdField();

                field.selectAll();
                field.requestFocusInWindow();
            }
        }
        else
        {
            switch (viewMode)
            {
                case MAIN:
                    pageView.requestPaneFocus();
                    break;
                default:
                    this.mainPanel.requestFocusInWindow();
                    break;
            }
        }
    }


    /**
     * Fuellt questionList mit den Fragen
     */
    void collectQuestions()
    {
        // Appends to questionList without clearing it. Questions-only mode limits the questions
        // taken and leaves out all blocks; otherwise the top-level blocks follow, each expanded
        // depth-first by addQuestionBlock.
        for (int i = 0; i < currentPage.getQuestionCount(Initializer.isQuestionsOnly()); i++)
        {
            addQuestion(currentPage.getQuestion(currentPage.getQuestionIdAt(i)));
        }
        if (!Initializer.isQuestionsOnly())
        {
            for (int i = 0; i < currentPage.getQuestionBlockCount(false); i++)
            {
                RecoQuestionBlockData q = currentPage.getQuestionBlockAt(i);
                addQuestionBlock(q);
            }
        }
    }


    private void addQuestion(RecoQuestionData question)
    {
        // Calibration pages list the question's numeric string, not the question object.
        if (currentPage.isCalibrationPage())
        {
            questionList.add(question.getNumStringValue());
        }
        else
        {
            questionList.add(question);
        }
    }


    private void addQuestionBlock(RecoQuestionBlockData block)
    {
        // A block comes before its own questions, which come before its child blocks.
        questionList.add(block);

        for (int i = 0; i < block.getQuestionCount(false); i++)
        {
            RecoQuestionData question = block.getQuestionAt(i);
            addQuestion(question);
        }
        for (int i = 0; i < block.getChildBlockCount(false); i++)
        {
            RecoQuestionBlockData child = block.getChildBlockAt(i);
            addQuestionBlock(child);
        }
    }


    protected RecognizedPageView createPageView()
    {
        // The base panel offers no page view; only subclasses that override this may call it.
        throw new UnsupportedOperationException();
    }


    protected boolean hasBarcode()
    {
        // With false, updateZoomButtons never forces BARCODE128 and createRecoPanel adds no
        // barcode tab.
        return false;
    }


    protected boolean isRecognitionEnabled()
    {
        return true;
    }


    public boolean isPageRecognizable(AbstractRecognizedPage page)
    {
        // The base panel treats no page as recognizable, so the barcode condition in
        // updateZoomButtons stays false.
        return false;
    }


    /**
     * Rebuilds the list of available user actions, the problem description and the keyboard hints.
     */
    private void updateActions(boolean updateText)
    {
        // The list is rebuilt on every call, so an action appears only if a branch below adds it
        // this time.
        userActions.clear();

        String err = "";

        if (fileIndex != -1 && currentPage != null)
        {
            // With a question selected the message lists that question's or block's correction
            // reasons; otherwise it shows the page-level reason.
            if (getSelectedQuestionIndex() >= 0)
            {
                Set<NeedsCorrectionReason> allReasons = null;
                boolean ignorable = false;

                Object currentRecord = getSelectedQuestionItem();

                RecoQuestionData rq = null;
                RecoQuestionBlockData primaryBlock = null;

                if (currentRecord instanceof RecoQuestionData)
                {
                    rq = (RecoQuestionData) currentRecord;
                    String qId = rq.getId();
                    allReasons = currentPage.getNeedsCorrectionReasons(qId);
                    ignorable = rq.ignoresNeedsCorrectionReasons();
                }
                else if (currentRecord instanceof RecoQuestionBlockData)
                {
                    primaryBlock = (RecoQuestionBlockData) currentRecord;
                    String qId = primaryBlock.getId();
                    allReasons = currentPage.getBlockNeedsCorrectionReasons(qId);
                    ignorable = primaryBlock.ignoresNeedsCorrectionReasons();
                }

                // Each reason becomes a list item; a reason is greyed when the question or block
                // already ignores reasons and the reason is ignorable, or, with
                // tolerantNumQBehaviour false, when it is a wildcard reason on a wildcard
                // question.
                if (allReasons != null && !allReasons.isEmpty())
                {
                    boolean tolerantNumQBehaviour = currentPage.isRecoPageData() && currentPage.getRecoPageData().getWildcardHandlingInReco();
                    // wir nutzen einen ul/li basierten layout für guten spacing.
                    final StringBuilder sb = new StringBuilder("<ul style=\"margin:0 0 0 10px\">");

                    for (NeedsCorrectionReason reason : allReasons)
                    {
                        sb.append("<li>");
                        if (ignorable && (reason.isIgnorable() || (!tolerantNumQBehaviour && reason.isIgnorableWildcardReason() && rq != null && rq.isWildcardQuestion())))
                        {
                            sb.append("<span style=\"color: #808080;\">");
                            sb.append(reason.getReason());
                            sb.append("</span>");
                        }
                        else
                        {
                            sb.append(reason.getReason());
                        }
                    }

                    sb.append("</ul>");
                    err = sb.toString();
                }

                // Correction actions are offered only on RecoPageData pages, and only for a
                // question or block item.
                if (currentPage.isRecoPageData())
                {
                    if (rq != null)
                    {
                        addQuestionActions(rq, allReasons);
                        userActions.add(RecoUserAction.NEXT_PREV_QUESTION);
                    }
                    else if (primaryBlock != null)
                    {
                        addBlockActions(primaryBlock, allReasons);
                        userActions.add(RecoUserAction.NEXT_PREV_QUESTION);
                    }
                }
            }
            else
            {
                // With no question chosen, moving between questions is offered only when the page
                // has no page-level reason.
                NeedsCorrectionReason pageReason = currentPage.getPageNeedsCorrectionReason();
                if (pageReason != null)
                {
                    err = pageReason.getReason();
                }
                else
                {
                    userActions.add(RecoUserAction.NEXT_PREV_QUESTION);
                }
            }
        }

        if (updateText)
        {
            // A blank message is set as a single non-breaking space.
            if (Stuff.isNullOrBlank(err, true))
            {
                messagePane.setText("&nbsp;");
            }
            else
            {
                messagePane.setText("<html>" + err + "</html>");
                messagePane.setCaretPosition(0);
            }
        }

        if (nextProblemButton.isEnabled())
        {
            userActions.add(RecoUserAction.NEXT_PROBLEM);
        }
        userActions.add(RecoUserAction.NEXT_PREV_PAGE);

        // Ignoring the page is offered only for reco pages with an enabled ignore toggle, and not
        // while the wildcard character actions are listed.
        if (currentPage != null && currentPage.isRecoPageData() && ignorePageButton.isEnabled()
            && !userActions.contains(RecoUserAction.WILDCARD_CHAR_SET))
        {
            userActions.add(RecoUserAction.IGNORE_PAGE);
        }

        // With dialogs suppressed, a repeated action or a key used by two actions is logged at
        // SEVERE and reported through an ErrorPopupTask; the list itself stays unchanged.
        if (SwingHelpers.getSuppressDialogs())
        {
            // Ensure actions and keys are unique
            Set<Integer> labels = new HashSet<Integer>();
            Set<RecoUserAction> userActions2 = new HashSet<RecoUserAction>();

            for (RecoUserAction userAction : userActions)
            {
                if (userActions2.contains(userAction))
                {
                    String message = "FIX ME - doppelt eingetragene Benutzeraktion \"" + userAction.getText() + "\"";
                    LOG.log(Level.SEVERE, message);

                    ActionRunner.enqueueAction(new ErrorPopupTask(message));
                }
                userActions2.add(userAction);

                for (Integer key : userAction.getKeys())
                {
                    if (labels.contains(key))
                    {
                        String message = "FIX ME - doppelt vergebene Taste f\u00fcr Benutzeraktion \"" + userAction.getText() + "\", Nr=" + key;
                        LOG.log(Level.SEVERE, message);

                        ActionRunner.enqueueAction(new ErrorPopupTask(message));
                    }
                    labels.add(key);
                }
            }
        }

        // hideActionText marks the first listed action, which gets no separator; three actions
        // give "A&nbsp;|&nbsp;B&nbsp;|&nbsp;C", each with its text before the last colon in bold.
        boolean hideActionText = true;
        StringBuilder sb = new StringBuilder();
        for (RecoUserAction ruc : userActions)
        {
            // While hideStandardActions is false, actions without keys are left out of the hint.
            if (!hideStandardActions && ruc.getKeys().isEmpty()) continue;

            if (!hideActionText)
            {
                sb.append("&nbsp;");
                sb.append("|");
                sb.append("&nbsp;");
            }
            else
            {
                hideActionText = false;
            }

            sb.append(LABEL_SPLIT_PATTERN.matcher(ruc.getText()).replaceFirst("<b>$1</b>$2"));
        }

        keyboardHintsLabel.setText("<html>" + sb + "</html>");
    }


    @Override
    public boolean isComplete()
    {
        // Reports the digit-help setting from the keyboard menu.
        return this.showDigitHelp;
    }


    @Override
    public List<RecoUserAction> getUserActions()
    {
        // Returns the live list, not a copy.
        return this.userActions;
    }


    protected void addBlockActions(RecoQuestionBlockData questionBlock, Set<NeedsCorrectionReason> allReasons)
    {
        // allReasons must not be null. Only the first reason in the set's iteration order decides
        // whether accepting the block is offered; any reason at all offers marking all numbers
        // invalid.
        boolean actuallyErroneous = !allReasons.isEmpty();

        if (actuallyErroneous)
        {
            NeedsCorrectionReason reason = allReasons.iterator().next();

            if (reason.isIgnorable() && !questionBlock.ignoresNeedsCorrectionReasons())
            {
                userActions.add(RecoUserAction.QB_ACCEPT);
            }

            userActions.add(RecoUserAction.QB_ALL_NUMBERS_INVALID);
        }
    }


    protected void addQuestionActions(RecoQuestionData question, Set<NeedsCorrectionReason> allReasons)
    {
        // allReasons must not be null; any entry marks the question as erroneous for the choices
        // below.
        boolean autoErroneous = !allReasons.isEmpty();
        QuestionType type = question.getType();

        switch (type)
        {
            case FREETEXT_QUESTION:
            {
                // Free text offers deselecting only when erroneous or when the text field is
                // marked; selecting is always offered.
                if (autoErroneous || question.getAnswer(0).getTextFieldState() == RecoState.MARKED)
                {
                    userActions.add(RecoUserAction.FREE_DESELECT);
                }
                userActions.add(RecoUserAction.FREE_SELECT);
            }
            break;
            case PERSON_SELECTION_QUESTION:
            {
                userActions.add(RecoUserAction.SC_CHOOSE_ANSWER);
                // The deselect action is offered only for the question whose id is "-2".
                if (question.getId().equals("-2"))
                {
                    List<Integer> markedAnswerIds = question.getMarkedCheckboxAnswerIds();
                    if (autoErroneous && question.needsCorrection() || !markedAnswerIds.isEmpty())
                    {
                        userActions.add(RecoUserAction.MINUS_DESELECT);
                    }
                }
            }
            break;
            case K_PRIM:
            case MULTI_SEL_QUESTION:
            case SINGLE_SEL_QUESTION:

                // && binds tighter than ||, so deselecting is offered when the question is
                // erroneous and needs correction, or whenever any checkbox is marked.
                if (autoErroneous && question.needsCorrection() || !question.getMarkedCheckboxAnswerIds().isEmpty())
                {
                    userActions.add(RecoUserAction.MINUS_DESELECT);
                }

                if (type == QuestionType.SINGLE_SEL_QUESTION)
                {
                    userActions.add(RecoUserAction.SC_CHOOSE_ANSWER);
                }
                else
                {
                    userActions.add(RecoUserAction.MC_TOGGLE_ANSWER);
                }

                // Single choice offers the refusal when erroneous or while -99 is not marked;
                // multiple choice always offers toggling it; K_PRIM gets no refusal action.
                if (question.hasRefuseAnswer())
                {
                    if (type == QuestionType.SINGLE_SEL_QUESTION)
                    {
                        // -99 is the refusal answer
                        if (autoErroneous && question.needsCorrection()
                            || !question.getMarkedCheckboxAnswerIds().contains(-99))
                        {
                            userActions.add(RecoUserAction.SC_CHOOSE_REFUSAL);
                        }
                    }
                    else if (type == QuestionType.MULTI_SEL_QUESTION)
                    {
                        userActions.add(RecoUserAction.MC_TOGGLE_REFUSAL);
                    }
                }


                if (question.hasOtherAnswer())
                {
                    if (type == QuestionType.SINGLE_SEL_QUESTION)
                    {
                        // A single-choice other answer is offered only while not marked; the
                        // second one also needs at least two other answers.
                        if (!question.getMarkedCheckboxAnswerIds().contains(question.getOtherAnswerId(0)))
                        {
                            userActions.add(RecoUserAction.SC_CHOOSE_OTHER);
                        }
                        if (question.getNumOtherAnswers() > 1 && !question.getMarkedCheckboxAnswerIds().contains(question.getOtherAnswerId(1)))
                        {
                            userActions.add(RecoUserAction.SC_CHOOSE_OTHER_SECOND);
                        }
                    }
                    else
                    {
                        userActions.add(RecoUserAction.MC_TOGGLE_OTHER);
                        if (question.getNumOtherAnswers() > 1)
                        {
                            userActions.add(RecoUserAction.MC_TOGGLE_OTHER_SECOND);
                        }
                    }
                }
                break;
            case WILDCARD_QUESTION:
            case NUM_RECO_QUESTION:
            case NUM_MATRIX_QUESTION:
            case RANKING_QUESTION:
            {
                boolean hasRefuseAnswer = question.hasRefuseAnswer();
                boolean hasSecondaryRefuseAnswer = question.hasSecondaryRefuseAnswer();

                // An erroneous question with a marked refusal gets refusal actions only: accepting
                // unless reasons are ignored, and a toggle for whichever refusal, primary or
                // secondary, is marked.
                if (autoErroneous && hasRefuseAnswer && question.isRefuseAnswerMarked())
                {
                    if (!question.ignoresNeedsCorrectionReasons())
                    {
                        userActions.add(RecoUserAction.NUM_REFUSAL_ACCEPT);
                    }

                    if (question.isPrimaryRefuseAnswerMarked())
                    {
                        userActions.add(RecoUserAction.NUM_REFUSAL_TOGGLE);
                    }
                    if (question.isSecondaryRefuseAnswerMarked())
                    {
                        userActions.add(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND);
                    }
                }
                else if (type == QuestionType.NUM_MATRIX_QUESTION)
                {
                    // Matrix numbers: refusal choices appear only while no digit is targeted.
                    // Without matrix they are plain choices; with matrix each refusal toggle is
                    // hidden while the other refusal is marked, so both cannot be set together.
                    if (autoErroneous && question.needsCorrection() || !question.getMarkedCheckboxAnswerIds().isEmpty())
                    {
                        userActions.add(RecoUserAction.MINUS_DESELECT);
                    }

                    if (hasRefuseAnswer && selectedAnswerIndex == null)
                    {
                        if (question.isNumQMatrixWithoutMatrix())
                        {
                            userActions.add(RecoUserAction.SC_CHOOSE_REFUSAL);
                            if (hasSecondaryRefuseAnswer)
                            {
                                userActions.add(RecoUserAction.SC_CHOOSE_REFUSAL_SECOND);
                            }
                        }
                        else
                        {
                            if (!question.isSecondaryRefuseAnswerMarked()) userActions.add(RecoUserAction.NUM_REFUSAL_TOGGLE);
                            if (hasSecondaryRefuseAnswer && !question.isPrimaryRefuseAnswerMarked()) userActions.add(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND);
                        }
                    }

                    // Without matrix a single choice is made, counting from 0 when the minimum
                    // bound is 0; with matrix a digit is first chosen and then set, unless a
                    // refusal is marked.
                    if (question.isNumQMatrixWithoutMatrix())
                    {
                        if (question.getNumberQuestionMinBound() == 0)
                        {
                            userActions.add(RecoUserAction.SC_CHOOSE_ANSWER_STARTING_WITH_0);
                        }
                        else
                        {
                            userActions.add(RecoUserAction.SC_CHOOSE_ANSWER);
                        }
                    }
                    else if (!(hasRefuseAnswer && question.isRefuseAnswerMarked()))
                    {
                        if (selectedAnswerIndex == null)
                        {
                            userActions.add(RecoUserAction.MATRIX_DIGIT_CHOOSE);
                        }
                        else
                        {
                            userActions.add(RecoUserAction.MATRIX_DIGIT_SET);
                        }
                    }
                }
                // everything except num matrix questions
                else
                {
                    // All other numeric types: a date is NUM_RECO with a valid date format, and a
                    // plain number is NUM_RECO that is not a date.
                    String format = question.getNumberQuestionFormat();
                    final boolean isFormattedWithoutMarks = question.hasInvalidMarkedDigitsOrChars();

                    final boolean numberHasBeenOverridden = question.getOverrideValue() != null;
                    boolean isRanking = type == QuestionType.RANKING_QUESTION;
                    boolean isWildcard = type == QuestionType.WILDCARD_QUESTION;
                    boolean isDate = type == QuestionType.NUM_RECO_QUESTION && DateUtils2.isValidDateFormat(format);
                    boolean isPlainNumber = !isDate && !isRanking && !isWildcard;

                    boolean isValid = false; // is there a valid number to save?
                    if (isPlainNumber)
                    {
                        Integer value = question.getNumRecoValue();

                        // A plain number can be accepted only if shouldPadDigits allows it and the
                        // value passes the format or bound checks below.
                        isValid = shouldPadDigits(autoErroneous, isFormattedWithoutMarks, format);
                        if (isValid)
                        {
                            if (format != null)
                            {
                                String stringValue = question.getNumStringValue();

                                // With a format, a non-empty string must match it or be paddable
                                // with zeros; an empty string stays valid.
                                if (!stringValue.isEmpty())
                                {
                                    RecoPageData recoPageData = this.currentPage.getRecoPageData();
                                    if (!Strings.matchesPattern(stringValue, format)
                                        && recoPageData.padDigitPartsWithZeros(question, format, stringValue, false) == null)
                                    {
                                        isValid = false;
                                    }
                                }
                            }
                            else
                            {
                                // Without a format the value must lie within the bounds, both
                                // unboxed and so required to be non-null. Example: bounds 1 and
                                // 120 with value 130 leave isValid false, so NUM_NUMBER_ACCEPT is
                                // not offered.
                                Integer min = question.getNumberQuestionMinBound();
                                Integer max = question.getNumberQuestionMaxBound();

                                if (value == null || value.intValue() < min.intValue() || value.intValue() > max.intValue())
                                {
                                    isValid = false;
                                }
                            }
                        }
                    }

                    // An override value already set replaces all other choices with the matching
                    // edit action.
                    if (numberHasBeenOverridden)
                    {
                        if (isDate)
                        {
                            userActions.add(RecoUserAction.DATE_OVERRIDE_EDIT);
                        }
                        else if (isWildcard)
                        {
                            userActions.add(RecoUserAction.WILDCARD_OVERRIDE_EDIT);
                        }
                        else
                        {
                            userActions.add(RecoUserAction.NUM_OVERRIDE_EDIT);
                        }
                    }
                    else if (selectedAnswerIndex == null && !isFormattedWithoutMarks)
                    {
                        // Reached with no target and no invalid marks: offers accepting a valid
                        // plain number, the refusal toggles and, unless a refusal is marked,
                        // choosing a digit plus the matching invalid action.
                        if (isPlainNumber && isValid)
                        {
                            userActions.add(RecoUserAction.NUM_NUMBER_ACCEPT);
                        }

                        if (hasRefuseAnswer)
                        {
                            if (!question.isSecondaryRefuseAnswerMarked()) userActions.add(RecoUserAction.NUM_REFUSAL_TOGGLE);
                            if (hasSecondaryRefuseAnswer && !question.isPrimaryRefuseAnswerMarked()) userActions.add(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND);
                        }

                        // no digit actions while a refusal is marked
                        if (!(hasRefuseAnswer && question.isRefuseAnswerMarked()))
                        {
                            if (isWildcard)
                            {
                                userActions.add(RecoUserAction.WILDCARD_DIGIT_CHAR_CHOOSE);
                            }
                            else
                            {
                                userActions.add(RecoUserAction.NUM_DIGIT_CHOOSE);
                            }
                            if (isDate)
                            {
                                userActions.add(RecoUserAction.DATE_INVALID);
                            }
                            else if (isRanking)
                            {
                                userActions.add(RecoUserAction.RANKING_INVALID);
                            }
                            else if (isWildcard)
                            {
                                userActions.add(RecoUserAction.WILDCARD_INVALID);
                            }
                            else
                            {
                                userActions.add(RecoUserAction.NUM_NUMBER_INVALID);
                            }
                        }
                    }
                    else
                    {
                        // Reached with a target or with invalid marks: digit-level actions follow.
                        Integer digitOrCharWithSelection = null;

                        if (isWildcard)
                        {
                            // either the targeted answer
                            if (selectedAnswerIndex != null)
                            {
                                digitOrCharWithSelection = selectedAnswerIndex;
                            }
                            else
                            {
                                // or the next digit or char needing correction
                                AbstractRecognizedPage page = question.getPage();
                                if (page.isRecoPageData())
                                {
                                    RecoAnswerData nextAnswer = page.getRecoPageData().getNextDigitOrCharNeedingCorrection(question);
                                    if (nextAnswer != null)
                                    {
                                        digitOrCharWithSelection = nextAnswer.getId();
                                    }
                                }
                            }
                        }

                        // Wildcard character actions are offered only when a target slot exists
                        // whose format position is not a checked one; every other case gets the
                        // digit actions.
                        boolean allDigitsEditable = isWildcard && digitOrCharWithSelection != null && !InputMaskFormatter.isAnswerChecked(format, digitOrCharWithSelection.intValue());
                        if (allDigitsEditable)
                        {
                            userActions.add(RecoUserAction.WILDCARD_CHAR_SET);
                            userActions.add(RecoUserAction.WILDCARD_CHAR_INVALID);
                            userActions.add(RecoUserAction.WILDCARD_CHAR_EMPTY);
                        }
                        else
                        {
                            userActions.add(RecoUserAction.NUM_DIGIT_SET);
                            userActions.add(RecoUserAction.NUM_DIGIT_INVALID);
                            userActions.add(RecoUserAction.NUM_DIGIT_EMPTY);
                        }

                        // Deselecting a digit is not offered while invalid marks exist.
                        if (!isFormattedWithoutMarks)
                        {
                            userActions.add(RecoUserAction.NUM_DIGIT_DESELECT);
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * A number may only be accepted as is if corrections are needed, no invalid marks exist
     * and the format is not a standalone pattern.
     */
    public static boolean shouldPadDigits(boolean hasReasons, boolean isFormattedWithoutMarks, String format)
    {
        // Used by addQuestionActions as the first gate for NUM_NUMBER_ACCEPT. Example: reasons
        // present, no invalid marks and a format that is not a standalone pattern give true;
        // dropping any one of these gives false.
        if (!hasReasons) return false;
        if (isFormattedWithoutMarks) return false;
        if (Strings.isStandalonePattern(format)) return false;

        return true;
    }


    final void updateButtonStates()
    {
        // Open problems are pending files not yet in problemFiles. Example: 5 pending and 5
        // resolved give 0, which enables finishing.
        boolean hasOpenProblems = pendingFiles.size() - problemFiles.size() > 0;
        if (hasOpenProblems)
        {
            nextProblemButton.setEnabled(true);
            finishButton.setToolTipText(Messages.getString("reco.tt.finish.problems.left"));
            finishButton.setEnabled(false);
        }
        else
        {
            // The resolved dialog shows only on the change from open problems to none, which the
            // still enabled next-problem button signals; later calls find it disabled.
            if (nextProblemButton.isEnabled())
            {
                showAllProblemsResolved();
            }

            // Alle Probleme wurden behoben
            finishButton.setEnabled(true);
            nextProblemButton.setEnabled(false);
            finishButton.setToolTipText(null);
        }

        // Also refreshes the ignore toggle and the send buttons from the current page and lists.
        updateIgnoreButton();

        sendPageButton.setEnabled(currentFile != null && currentPage != null);
        sendAllPagesButton.setEnabled(!recFiles.isEmpty());
    }


    private void showAllProblemsResolved()
    {
        // Without a finish message key no dialog is shown.
        if (finishMessageKey != null)
        {
            ComponentFactory.showTitledDialog(Messages.getString("reco.ti.all.problems.resolved"),
                                              HtmlTags.wrapHtml(finishMessageKey));
        }
    }


    protected String getDefaultFilterKey()
    {
        // Focus label used while zoomed out.
        return "ALL_SEL";
    }


    final void refreshImage()
    {
        // Without a loaded page the no-errors panel is shown instead of the view.
        if (fileIndex != -1 && currentFile != null && currentPage != null)
        {
            ScanDirectories scanDirectories = Application.getScanDirectories();

            File imageFile = scanDirectories.findImageFor(currentFile);
            if (imageFile == null)
            {
                noErrorsPanel.setVisible(false);
                viewPanel.setVisible(false);

                imageErrorLabel.setText(Messages.getString("reco.er.image.not.found", currentFile.getName()));
                imageErrorPanel.setVisible(true);

                return;
            }
            else if(!currentPage.coversImage(imageFile))
            {
                // When the page does not cover the found image a warning is shown and the method
                // returns at once, leaving panel visibility and focus as they were.
                ImageFileChangedDialog.showChangedWarning(imageFile);
                return;
            }

            String qId = null;
            String labelId;
            // Focus label: the default key when zoomed out, the zoom's own label for other
            // non-question zooms, the chosen question's id or "b" plus a block id for question
            // zoom (block 7 gives "b7"), and null otherwise. Only question zoom passes an id to
            // the page view.
            if (currentZoom == ZoomState.ZOOMED_OUT)
            {
                labelId = getDefaultFilterKey();
            }
            else if (currentZoom != ZoomState.QUEST_ZOOM)
            {
                labelId = currentZoom.getLabel();
            }
            else if (getSelectedQuestionIndex() != -1)
            {
                Object o = getSelectedQuestionItem();

                if (o instanceof RecoQuestionData)
                {
                    RecoQuestionData q = (RecoQuestionData) o;
                    qId = q.getId();
                }
                else if (o instanceof RecoQuestionBlockData)
                {
                    RecoQuestionBlockData block = (RecoQuestionBlockData) o;
                    qId = "b" + block.getId();
                }
                LOG.log(Level.FINE, "qId = " + qId);

                labelId = qId;
            }
            else labelId = qId;

            ZoomMode zoomMode = currentZoomMode();

            pageView.showPageImageWithZoom(imageFile, currentFile, currentPage, zoomMode, qId, true);

            noErrorsPanel.setVisible(false);

            imageErrorPanel.setVisible(false);

            viewPanel.setVisible(true);
            mainPanel.repaint();

            pageView.setFocusId(labelId);
        }
        else
        {
            imageErrorPanel.setVisible(false);
            viewPanel.setVisible(false);

            noErrorsPanel.setVisible(true);
        }
        // Runs after every branch except the two early returns; updateQuestionView calls
        // setViewMode(MAIN) afterwards.
        setViewMode(ViewMode.SCAN);
    }


    private static ScrollablePanel wrapLabel(JLabel allFixedHint)
    {
        // Centres the brand icon above the given label.
        ScrollablePanel noErrorsPanel = new ScrollablePanel(new LC().flowY().align("c", "c"));
        noErrorsPanel.add(new JLabel(BRAND_ICON), new CC().split(2).gapBottom("20"));
        noErrorsPanel.add(allFixedHint, new CC().maxWidth("300"));
        return noErrorsPanel;
    }


    @Override
    public void setCheckbox(String questionId, @Nullable final Integer answerId, boolean newValue)
    {
        // currentPage must be set; non-reco pages are ignored, as is question "-4" without an
        // answer.
        if (!currentPage.isRecoPageData()) return;

        if ("-4".equals(questionId) && answerId == null)
        {
            return;
        }

        // The stage is taken before the change so saveFileStatus can tell whether the page moved
        // to another stage.
        ProcessingStage status = ScanDirectories.stateOf(currentPage);
        RecoPageData recoData = currentPage.getRecoPageData();

        // Unchecking a checkbox that is still UNDECIDED only sets it EMPTY; every other change
        // goes through RecoPageData.correct.
        boolean undecided = !newValue && answerId != null && recoData.getQuestion(questionId).getAnswer(answerId).getCheckboxState() == RecoState.UNDECIDED;

        if (undecided)
        {
            recoData.getQuestion(questionId).getAnswer(answerId).setCheckboxState(RecoState.EMPTY);
        }
        else
        {
            recoData.correct(questionId, answerId);
        }

        saveFileStatus(status);

        refreshView(true);
    }


    void setFileSource(List<File> files, ProgressReporter2 progress)
    {
        ScanDirectories scanDirectories = Application.getScanDirectories();
        int size = files.size();
        int index = 0;
        RemainingTimeEstimator estimator = new RemainingTimeEstimator(size);
        for (File file : files)
        {
            // index++ passes the count before this file to fireProgress, while the message then
            // uses the raised count: with 4 files the first file reports progress 0 of 4 and the
            // text 1 of 4.
            progress.fireProgress(index++, size, "",
                                  Messages.getString("reco.pr.checking.needs.correction", index, size, estimator.estimateRemaining(index)));
            AbstractRecognizedPage page = recoFetcher.fetchRecData(file);
            // Files without a readable page are skipped.
            if (page == null)
            {
                continue;
            }
            errorChecker.exportPage(page, file, false);
            // A null previous stage updates only pendingFiles and problemFiles; stage counts are
            // left alone.
            updateFileStatus(scanDirectories, page, file, null);
        }
    }


    final void saveFileStatus(@Nullable ProcessingStage previousStage)
    {
        // Writes no rec file; only the lists and stage counts are updated, and a missing page
        // changes nothing.
        if (currentPage == null)
        {
            return;
        }
        updateFileStatus(Application.getScanDirectories(), currentPage, currentFile, previousStage);
    }


    final void updateFileStatus(ScanDirectories scanDirectories, AbstractRecognizedPage page, File file, @Nullable ProcessingStage previousStage)
    {
        boolean changed = false;
        // A resolved pending file joins problemFiles; a file needing attention leaves problemFiles
        // and joins pendingFiles if absent. Example: a pending page whose last reason was just
        // removed is added to problemFiles and changed becomes true.
        boolean needsCorrection = needsAttention(page);
        if (!needsCorrection && pendingFiles.contains(file) && !problemFiles.contains(file))
        {
            problemFiles.add(file);
            changed = true;
        }
        else if (needsCorrection)
        {
            changed = problemFiles.remove(file);
            if (!pendingFiles.contains(file))
            {
                pendingFiles.add(file);
                changed = true;
            }
        }
        // Stage counts are moved and the registry told only when a previous stage is known and
        // either a list changed or the stage differs.
        if (previousStage != null)
        {
            ProcessingStage newStage = ScanDirectories.stateOf(page);
            if (changed || !previousStage.equals(newStage))
            {
                scanDirectories.updateCounts(previousStage, newStage);
                listener.countsChanged();
            }
        }
    }


    @Override
    public void setCheckboxState2(String questionId, @Nullable final Integer answerId, @Nullable Boolean isSelect)
    {
        if (!currentPage.isRecoPageData()) return;

        RecoPageData recoData = currentPage.getRecoPageData();
        RecoQuestionData question = recoData.getQuestion(questionId);

        // A missing-value answer is a refusal: the answer selection is reset and toggleRefuse,
        // which saves and refreshes by itself, handles it.
        if (questionId != null && answerId != null && MissingValueCodes.isMissingValue(answerId.intValue()))
        {
            resetAnswer(false);

            toggleRefuse(questionId, answerId.intValue(), isSelect);

            return;
        }
        else
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);

            // An existing override reopens the matching dialog: date format, wildcard type, or the
            // number dialog otherwise.
            if (question.getOverrideValue() != null)
            {
                if (DateUtils2.isValidDateFormat(question.getNumberQuestionFormat()))
                {
                    setNumberValue(questionId);
                }
                else if (question.getType() == QuestionType.WILDCARD_QUESTION)
                {
                    setWildcard(questionId);
                }
                else
                {
                    setTextValue(questionId);
                }
            }
            else if (questionId != null && answerId == null)
            {
                // With a question but no answer the number question is accepted through
                // acceptNumQ.
                recoData.acceptNumQ(question, true);
            }
            else if (answerId != null && answerId <= question.getNumberRecoFieldCount())
            {
                // An answer within the field count becomes the target for the next digit key;
                // higher ids are ignored.
                selectedAnswerIndex = answerId;

                pageView.setFocusCheckbox(questionId, answerId);
            }

            saveFileStatus(status);
        }

        refreshView(true);
    }


    @Override
    public void setRankingCheckbox(String questionId, @Nullable final Integer sheetId, @Nullable Boolean isSelect)
    {
        if (!currentPage.isRecoPageData()) return;

        RecoQuestionData question = currentPage.getRecoPageData().getQuestion(questionId);

        // Sheet -99 is the refusal; any other sheet id is turned into the row and column of the
        // digit to focus.
        if (questionId != null && sheetId != null && sheetId.intValue() == -99)
        {
            resetDigit(false);
            toggleRefuse(questionId, sheetId.intValue(), isSelect);

            return;
        }
        else
        {
            if (sheetId != null && !Stuff.isEmptyText(questionId))
            {
                int optionCount = question.getAnswerIds().size() - (question.hasRefuseAnswer() ? 1 : 0);
                Integer maxRankingAnswerCount = question.getMaxRankingAnswerCount();
                // Without a configured maximum the count of options, refusal excluded, decides.
                if (maxRankingAnswerCount == null) maxRankingAnswerCount = optionCount;

                // more than 10 answers use two digit columns
                int colMax = maxRankingAnswerCount > 10 ? 2 : 1;
                // Rows are rounded half up: with 12 ranking answers colMax is 2, so sheet 5 gives
                // row (int)(2.5 + 0.5) = 3 and column 1, and sheet 4 gives row 2 and column 0;
                // with 10 or fewer answers colMax is 1 and sheet 3 gives row 3, column 0.
                int rows = (int) ((double) sheetId / colMax + 0.5);
                int cols = sheetId % colMax;

                selectedAnswerIndex = sheetId;

                pageView.setFocusDigit(questionId, rows, cols);
            }
        }

        refreshView(true);
    }


    void resetAnswer(boolean updateQuestionList)
    {
        setAnswer(null, null, updateQuestionList);
    }


    void setAnswer(String questionId, Integer sheetIndex, boolean updateQuestionList)
    {
        // An index past the real answers is ignored: limit counts answer ids minus primary and
        // secondary refusal. Example: six ids including one refusal give 5, so index 6 changes
        // nothing. A non-reco page or unknown question gives 0, which rejects every index above 0.
        if (sheetIndex != null)
        {
            int limit = 0;
            if (currentPage.isRecoPageData())
            {
                RecoQuestionData question = currentPage.getRecoPageData().getQuestion(questionId);
                if (question != null)
                    limit = question.getAnswerIds().size() - (question.hasRefuseAnswer() ? 1 : 0) - (question.hasSecondaryRefuseAnswer() ? 1 : 0);
            }

            if (sheetIndex > limit)
                return;
        }
        selectedAnswerIndex = sheetIndex;
        pageView.setFocusCheckbox(questionId, sheetIndex);
        refreshView(updateQuestionList);
    }


    void resetDigit(boolean updateQuestionList)
    {
        setDigitAnswer(null, null, updateQuestionList);
    }


    void setDigitAnswer(String questionId, Integer digitSheetIndex, boolean updateQuestionList)
    {
        // Does nothing on non-reco pages. digitSheetIndex is unboxed for row and column, so it
        // must be non-null whenever the question exists; rows follow the same rounding as
        // setRankingCheckbox.
        if (currentPage.isRecoPageData())
        {
            RecoQuestionData question = currentPage.getRecoPageData().getQuestion(questionId);
            selectedAnswerIndex = digitSheetIndex;

            if (question != null)
            {
                int optionCount = question.getAnswerIds().size() - (question.hasRefuseAnswer() ? 1 : 0);
                Integer maxRankingAnswerCount = question.getMaxRankingAnswerCount();
                if (maxRankingAnswerCount == null) maxRankingAnswerCount = optionCount;

                int colMax = maxRankingAnswerCount > 10 ? 2 : 1;
                int rows = (int) ((double) digitSheetIndex / colMax + 0.5);
                int cols = digitSheetIndex % colMax;
                pageView.setFocusDigit(questionId, rows, cols);
            }
            else
            {
                pageView.setFocusDigit(questionId, null, null);
            }

            refreshView(updateQuestionList);
        }
    }


    void setDigitEmpty(String questionId, Integer answerId, boolean updateQuestionList)
    {
        // Like setDigitAnswer, but focuses the answer's checkbox instead of a digit cell.
        if (currentPage.isRecoPageData())
        {
            RecoQuestionData question = currentPage.getRecoPageData().getQuestion(questionId);
            selectedAnswerIndex = answerId;

            if (question != null)
            {
                pageView.setFocusCheckbox(questionId, answerId);
            }
            else
            {
                pageView.setFocusCheckbox(questionId, null);
            }

            refreshView(updateQuestionList);
        }
    }


    void toggleRefuse(String questionId, int answerIndex, @Nullable Boolean isSelect)
    {
        if (currentPage.isRecoPageData())
        {
            // Stage taken before the switch so saveFileStatus can move counts if it changed.
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            currentPage.getRecoPageData().switchNumQRefuse(questionId, answerIndex, isSelect);
            saveFileStatus(status);

            refreshView(true);
        }
    }


    boolean acceptOverride(RecoQuestionData question, Integer prevNum)
    {
        if (currentPage.isRecoPageData())
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            // Returns false without saving or refreshing when RecoPageData does not settle the
            // override.
            boolean settled = currentPage.getRecoPageData().setNextOverrideValue(question, prevNum);
            if (!settled) return false;
            saveFileStatus(status);
            refreshView(true);

            return true;
        }
        return false;
    }


    boolean acceptOverride(RecoQuestionData question, Character c)
    {
        if (currentPage.isRecoPageData())
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            boolean settled = currentPage.getRecoPageData().setNextOverrideValue(question, c);
            if (!settled) return false;
            saveFileStatus(status);
            refreshView(true);
            return true;
        }
        return false;
    }


    void setOverride(String questionId, String newValue)
    {
        if (currentPage.isRecoPageData())
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            // Called by the dialogs' submit listeners with the entered value.
            currentPage.getRecoPageData().setOverrideValue(questionId, newValue);
            saveFileStatus(status);
            refreshView(true);
        }
    }


    void ignoreCorrections(RecoQuestionData question)
    {
        if (currentPage.isRecoPageData())
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            // The flag is set on the question itself; saveFileStatus may then move the file into
            // problemFiles.
            question.setIgnoresNeedsCorrectionReasons(true);
            saveFileStatus(status);
            refreshView(true);
        }
    }


    @Override
    public void resizeCorner(Point point)
    {
        // Moves the corner chosen by the current corner zoom in place, then clears that corner's
        // backup, so currentZoom must be a corner zoom here.
        DoublePoint correctTarget = getCorrectionPoint();
        correctTarget.setLocation(point);
        
        this.getBackupBottomRight().setNull();
        
        updateQuestionView();
        this.pageView.getScrollPane().repaint();
    }


    DoublePoint getCorrectionPoint()
    {
        DoublePoint tempImageTL;

        boolean rotated = this.currentPage.isRotated();
        // Cases 2 to 5 are ZoomState ordinals, so the mapping depends on the enum's declaration
        // order. A rotated page takes the diagonally opposite corner: top left and bottom right
        // swap, as do top right and bottom left. Any other ordinal throws IllegalStateException.
        switch (currentZoom.ordinal())
        {
            case 2:
                if (rotated) tempImageTL = currentPage.getTempImageBR(false);
                else tempImageTL = currentPage.getTempImageTL(false);
                break;
            case 3:
                if (rotated) tempImageTL = currentPage.getTempImageBL(false);
                else tempImageTL = currentPage.getTempImageTR(false);
                break;
            case 4:
                if (rotated) tempImageTL = currentPage.getTempImageTR(false);
                else tempImageTL = currentPage.getTempImageBL(false);
                break;
            case 5:
                if (rotated) tempImageTL = currentPage.getTempImageTL(false);
                else tempImageTL = currentPage.getTempImageBR(false);
                break;
            default:
                throw new IllegalStateException("should not happen, programming error");
        }
        return tempImageTL;
    }


    /**
     * Backup of the corner returned by {@link #getCorrectionPoint()}.
     */
    DoublePoint getBackupBottomRight()
    {
        DoublePoint backup;
        boolean rotated = this.currentPage.isRotated();
        // Uses the same ordinal mapping as getCorrectionPoint; the two must change together so a
        // corner and its backup stay paired.
        switch (currentZoom.ordinal())
        {
            case 2:
                if (rotated) backup = currentPage.getBackupBR();
                else backup = currentPage.getBackupTL();
                break;
            case 3:
                if (rotated) backup = currentPage.getBackupBL();
                else backup = currentPage.getBackupTR();
                break;
            case 4:
                if (rotated) backup = currentPage.getBackupTR();
                else backup = currentPage.getBackupBL();
                break;
            case 5:
                if (rotated) backup = currentPage.getBackupTL();
                else backup = currentPage.getBackupBR();
                break;
            default:
                throw new IllegalStateException("should not happen, programming error");
        }
    
        return backup;
    }
    
    @Override
    public void editTextField(String questionId)
    {
        if (currentPage.isRecoPageData())
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            // Both free-text corrections save the status and rebuild the view.
            currentPage.getRecoPageData().correctFree(questionId);
            saveFileStatus(status);
            refreshView(true);
        }
    }


    @Override
    public void setOtherAnswer(String questionId, int answerId)
    {
        if (currentPage.isRecoPageData())
        {
            ProcessingStage status = ScanDirectories.stateOf(currentPage);
            currentPage.getRecoPageData().correctFree(questionId, answerId);
            saveFileStatus(status);
            refreshView(true);
        }
    }


    @Override
    public boolean isOn()
    {
        // On only when a page is loaded and a question after the first position is chosen.
        return fileIndex != -1 && currentPage != null && questionIndex > 0;
    }


    @Override
    public boolean isLocked()
    {
        if (fileIndex == -1 || currentPage == null)
        {
            return false;
        }

        // No question chosen: true when the page has questions. Otherwise true until the last
        // position: with 4 questions and 2 blocks, indexes 0 to 4 give true and 5 gives false.
        return questionIndex < 0 ? currentPage.getQuestionCount() > 0 : questionIndex < (currentPage.getQuestionCount() + currentPage.getQuestionBlockCount(true) - 1);
    }


    @Override
    public boolean isVisible()
    {
        // Mirrors the next-problem button.
        return nextProblemButton.isEnabled();
    }


    @Override
    public void enable()
    {
        // These three run navigation actions directly with a null event: enable moves to the
        // previous question, lock to the next, show to the next problem.
        previousPageAction.actionPerformed(null);
    }


    @Override
    public void lock()
    {
        this.nextPageAction.actionPerformed(null);
    }


    @Override
    public void show()
    {
        this.nextProblemAction.actionPerformed(null);
    }


    @Override
    public void setNumberValue(String questionId)
    {
        if (this.currentPage.isRecoPageData())
        {
            // Loads the question into the date dialog and narrows annotations to the question
            // frame; the constructor's submit and cancel listeners restore ALL_ANNOTATIONS.
            this.dateDialog.loadQuestion(this.currentPage.getRecoPageData(), questionId);
            
            this.pageView.setAnnotationMode(AnnotationMode.QUESTION_FRAME);
            
            ActionRunner.execute(this.dateDialog);
        }
    }


    @Override
    public void setTextValue(String questionId)
    {
        if (this.currentPage.isRecoPageData())
        {
            // Opens the number dialog the same way.
            this.numberDialog.loadQuestion(this.currentPage.getRecoPageData(), questionId);
            
            this.pageView.setAnnotationMode(AnnotationMode.QUESTION_FRAME);
            
            ActionRunner.execute(this.numberDialog);
        }
    }


    @Override
    public void setWildcard(String questionId)
    {
        if (this.currentPage.isRecoPageData())
        {
            // Opens the wildcard dialog the same way.
            this.wildcardDialog.loadQuestion(this.currentPage.getRecoPageData(), questionId);
            
            this.pageView.setAnnotationMode(AnnotationMode.QUESTION_FRAME);
            
            ActionRunner.execute(this.wildcardDialog);
        }
    }


    @Override
    public void setLabel(@NonNls String label)
    {
        if (label == null)
        {
            return;
        }

        // Looks the label's question up in questionList; a label not found there leaves the view
        // unchanged, a match switches to question zoom.
        int index = this.questionList.indexOf(this.currentPage.getQuestion(label));

        if (index >= 0)
        {
            setQuestionIndex(index, ZoomState.QUEST_ZOOM, true);
            refreshImage();
        }
    }
    
    
    private JList<Object> getAnswerList()
    {
        return tabs.getQuestionTab().getQuestionList();
    }

    
    int getSelectedQuestionIndex()
    {
        // getOrCreateComponent may create the question tab's component; null means there is no
        // question tab, reported as -1.
        if (tabs.getOrCreateComponent(ReviewTab.FRAGEN) == null)
        {
            return -1;
        }
        return getAnswerList().getSelectedIndex();
    }


    boolean hasNextQuestion()
    {
        // Example: with 3 entries and index 2 selected there is no next; with nothing selected
        // (-1) any non-empty list has one.
        return getSelectedQuestionIndex() + 1 < getQuestionListSize();
    }


    boolean hasPreviousQuestion()
    {
        return getSelectedQuestionIndex() > 0;
    }


    int getQuestionListSize()
    {
        if (tabs.getOrCreateComponent(ReviewTab.FRAGEN) == null)
        {
            return 0;
        }
        return getAnswerList().getModel().getSize();
    }


    Object getSelectedQuestionItem()
    {
        return getQuestionItem(getSelectedQuestionIndex());
    }


    Object getQuestionItem(int index)
    {
        // Callers pass an index inside the list; updateActions and refreshImage check for -1
        // before calling through getSelectedQuestionItem. Without a question tab the result is
        // null.
        if (tabs.getOrCreateComponent(ReviewTab.FRAGEN) == null)
        {
            return null;
        }
        return getAnswerList().getModel().getElementAt(index);
    }


    private void selectQuestionIndex(int index)
    {
        if (tabs.getOrCreateComponent(ReviewTab.FRAGEN) == null)
        {
            return;
        }

        // Unlike setQuestionIndex this also moves the answer list's selection.
        this.questionIndex = index;
        getAnswerList().setSelectedIndex(index);
    }


    public JComponent getContentComponent()
    {
        return mainPanel;
    }


    public ActionTask createTask(ActionFinishedListener finishedListener)
    {
        // Writes back the shown page and unloads it before the files are sorted again.
        if (currentPage != null)
        {
            saveCurrentPage();
        }

        currentFile = null;
        currentPage = null;

        if (recLoadTask == null)
        {
            recLoadTask = new RecFileSortTask(this.recoFetcher);
        }

        recLoadTask.setFinishedListener(finishedListener);
        // Gets the live recFiles list, not a copy.
        recLoadTask.setFiles(recFiles);

        // No task is returned when there is no input directory.
        return Application.getScanDirectories().getDir(ProcessingStage.INPUT) != null ? recLoadTask : null;
    }


    @Override
    public Integer getSheetId()
    {
        return this.selectedAnswerIndex;
    }


    /**
     * Unclusters the first suitable page of the clustering sources, unless a page is already waiting for clustering.
     */
    void updateCluster()
    {
        ScanDirectories scanDirectories = Application.getScanDirectories();

        // got something already?
        if (scanDirectories.getCount(ProcessingStage.NEED_CLUSTER) > 0)
        {
            return;
        }

        try
        {
            // Nothing is unclustered while a page already waits in NEED_CLUSTER, or when any page
            // of the clustering sources is a forced single page.
            ScanBatch e = scanDirectories.loadBatch(ProcessingStage.getClusteringSources());

            if (RecFile.hasForcedSinglePage(e.getAllPages()))
            {
                return;
            }


            // currentPage must be set: a forced single page picks from the ready pages, any other
            // from the pages needing correction.
            List<ImgRecPair> needCorrection = currentPage.isForcedSinglePage() ? e.getReadyPages() : e.getNeedCorrectionPages();
            for (ImgRecPair pair : needCorrection)
            {
                AbstractRecognizedPage page = this.recoFetcher.fetchRecData(pair.getRecFile());

                // The shown page and null or ignored pages are passed over; the first remaining
                // page ends the loop whether or not it was clustered.
                if (currentPage.equals(page)) continue;

                if (page == null || page.isIgnored()) continue;

                // only the first remaining page is considered
                if (page.getIsClustered())
                {
                    // The stage is taken before the flag changes so updateFileStatus can move
                    // counts; a failed write is only logged, after the counts have already moved.
                    ProcessingStage stage = ScanDirectories.stateOf(page);
                    page.setIsClustered(false);

                    updateFileStatus(Application.getScanDirectories(), page, pair.getRecFile(), stage);

                    try
                    {
                        RecFile.writeRecoPage(pair.getRecFile(), page);
                    }
                    catch (IOException e1)
                    {
                        LOG.log(Level.SEVERE, "while ensuring unclustered page", e1);
                    }
                }
                break;
            }
        }
        catch (ImportException | DataException df1)
        {
            LOG.log(Level.SEVERE, "while ensuring unclustered page", df1);
        }
    }


    void zoomTo(int questionIndex, ZoomState pseudoCorner)
    {
        // The filter and the disabled density check apply to this run of recoDataProvider.
        recoDataProvider.setRecFilter(recFilter);
        // Dichte-Filter fuer Korrigieren-Ansicht ausschalten
        recoDataProvider.setDensityCheckEnabled(false);
        setQuestionIndex(questionIndex, pseudoCorner, true);

        // Stage before recognition, so the save listeners can compare it with the result.
        final ProcessingStage status = ScanDirectories.stateOf(currentPage);

        SaveFinishedListener2 saveBackListener = new SaveFinishedListener2(RecoPanel.this, recoDataProvider, status);

        // In calibration mode with a decider the run is chained: after recognition the decider is
        // configured, the question index reapplied, the file and recognized page handed over, and
        // the decider enqueued with its own save-back listeners. Otherwise recognition saves back
        // directly.
        if (isCalibrationMode && questionnaireDecider != null)
        {
            ActionFinishedListener finishedListener = () -> {
                SaveFinishedListener2 saveQuestListener = new SaveFinishedListener2(RecoPanel.this, questionnaireDecider, status);

                questionnaireDecider.setFinishedListener(saveQuestListener);
                questionnaireDecider.setErrorListener(saveQuestListener);
                questionnaireDecider.setRecoStateDecider(createStateDecider());
                questionnaireDecider.setNeedsCorrectionDecider(createCorrectionDecider());
                questionnaireDecider.setRecFilter(recFilter);

                setQuestionIndex(questionIndex, pseudoCorner, true);
                questionnaireDecider.setCurData(currentFile, recoDataProvider.getRecognizedPage());

                ActionRunner.enqueueAction(questionnaireDecider);
            };

            recoDataProvider.setFinishedListener(finishedListener);
        }
        else
        {
            recoDataProvider.setFinishedListener(saveBackListener);
        }

        // Errors from recognition always go to the save-back listener.
        recoDataProvider.setErrorListener(saveBackListener);

        ActionRunner.enqueueAction(recoDataProvider);
    }
}
