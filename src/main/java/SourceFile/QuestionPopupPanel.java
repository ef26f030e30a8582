/*
 * The header and content area for the current questionnaire page. It holds a title, back and start
 * buttons, an info box, the page's HTML subtitle with clickable explanation links, one answer
 * panel for each question in the open filter, and a group selection area. It listens to the
 * navigator for documents opening and closing and for page changes, and to the open filter for
 * question changes; each event rebuilds the question rows and the add-question button state.
 * setSession must be called first, because the page and question handlers read the navigator.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class QuestionPopupPanel extends ScrollablePanel implements NavigationListener, QuestionnaireFilterListener {

  /**
   * Created on the first explanation and reused after that. The helper listeners reach it through
   * this field.
   */
  PopupDialog explanationDialog;
  private ViewNavigator navigator;
  private JLabel titleLabel;
  private JLabel infoLabel;
  private JButton addQuestionButton;
  private JPanel infoPanel;
  private JEditorPane editorPane;
  private JPanel contentPanel;
  private ScrollablePanel wrapperPanel;
  private JPanel groupPanel;
  /**
   * Package-visible so the action and listener helpers can reach its glass pane and its question
   * selection.
   */
  MainWindow2 mainWindow;

  /**
   * True while the current page is a question group; the add button can only be visible then.
   */
  private boolean groupSelected = false;

  /**
   * Maps each question of the open filter to the answer panel shown for it in contentPanel. Its
   * size also decides whether the subtitle editor is shown.
   */
  private HashMap<Question2, AbstractQuestionPanel> questionRows = new HashMap<>();

  private Action addQuestionAction;
  /**
   * Last mouse-press point in the editor pane, in editor coordinates, written by
   * PressPointTracker.
   */
  Point pressPoint;

  /**
   * Shared constraint for the answer panels and the wrapper: each takes half the width and at
   * least 200 pixels of height.
   */
  private CC answerConstraints = new CC().grow().push().width("50%").minHeight("200px");

  public QuestionPopupPanel(MainWindow2 mainWindow) {
    // hideMode(3) leaves hidden children out of the layout entirely, so the info, content and
    // group areas collapse while they are invisible.
    super(new LC().fill().gridGap("0", "0").hideMode(3));
    this.mainWindow = mainWindow;
    setOpaque(true);
    setBackground(ChartStyles.colorOf("status.bg"));

    final JButton backButton = WidgetFactory.getInstance().createIconButton("zurück", ImageLoader.loadIconSized(
        "dd_pfeil_zurueck", SwingHelpers.TINY_ICON_SIZE));
    backButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e){
        mainWindow.setWaiting(false);
      }
    });

    backButton.setMultiClickThreshhold(100);
    backButton.setRolloverEnabled(true);
    backButton.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_zurueck_filled", SwingHelpers.TINY_ICON_SIZE));
    backButton.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_zurueck_filled", SwingHelpers.TINY_ICON_SIZE));
    backButton.setToolTipText("Einen Schritt zurückgehen");
    backButton.setBackground(Color.WHITE);
    // split(3) puts the back button, the start button and the title in one cell; the title's wrap
    // ends that row.
    add(backButton, new CC().split(3));

    // Kolben
    JButton openButton = WidgetFactory.getInstance().createIconButton("zum Anfang", ImageLoader.loadIcon(
        "dd_kolben_start"));
    openButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e){
        mainWindow.setWaiting(true);
      }
    });
    openButton.setBackground(Color.WHITE);
    openButton.setHorizontalTextPosition(SwingConstants.LEADING);
    openButton.setToolTipText("Zum Anfangsbildschirm zurückgehen");
    openButton.setRolloverIcon(ImageLoader.loadIcon("dd_kolben_start_filled"));
    openButton.setPressedIcon(ImageLoader.loadIcon("dd_kolben_start_filled"));
    openButton.setRolloverEnabled(true);
    add(openButton, new CC().gapAfter("2*unrel"));

    titleLabel = WidgetFactory.getInstance().createLabel();
    titleLabel.setForeground(ChartStyles.colorOf("status.screencaption.fg"));
    Font titleFont = titleLabel.getFont().deriveFont(Font.BOLD);
    // The title is bold at one and a half times the label's default size; for example, a 12-point
    // font becomes 18 points.
    Font bigTitleFont = titleFont.deriveFont(titleFont.getSize2D() * 1.5f);
    titleLabel.setFont(bigTitleFont);

    add(titleLabel, new CC().wrap());

    infoPanel = new ScrollablePanel(new LC().insetsAll("0").gridGap("0", "0").hideMode(2));
    infoPanel.setOpaque(true);
    infoPanel.setBackground(ChartStyles.colorOf("key.bg"));
    infoPanel.setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("key.border"), 1));
    infoLabel = WidgetFactory.getInstance().createPlainLabel();
    // Stays hidden until pageChanged finds a page view whose text it can show.
    infoPanel.setVisible(false);
    infoPanel.add(infoLabel);
    add(infoPanel, new CC().growX().pushX().spanX());

    contentPanel = new ScrollablePanel(new LC());
    contentPanel.setOpaque(false);
    // Stays hidden until a subtitle is shown or a question row is added.
    contentPanel.setVisible(false);
    add(contentPanel, new CC().growX().pushX().spanX().gapTop("rel"));

    groupPanel = new ScrollablePanel(new LC().insetsAll("0").gridGap("0", "0").hideMode(2));
    groupPanel.setOpaque(false);
    groupPanel.setVisible(false);
    add(groupPanel, new CC().growX().newline().spanX().gapTop("rel"));

    // Must run after contentPanel exists, because initEditor adds the editor pane to it.
    initEditor();

  }

  /**
   * Binds the panel to a navigator. It removes every question row from an earlier session, replays
   * documentOpened for a document that is already open, and then listens for later navigation
   * events.
   */
  public void setSession(ViewNavigator navigator) {
    this.navigator = navigator;
    for (Map.Entry<Question2, AbstractQuestionPanel> q : questionRows.entrySet()) {
      AbstractQuestionPanel p = q.getValue();
      contentPanel.remove(p);
    }
    questionRows.clear();
    if (navigator.getDocument() != null) {
      documentOpened(navigator.getDocument());
    }
    navigator.addListener(this);
    validate();
  }

  /**
   * Builds the read-only HTML subtitle pane and the add-question button. The button starts
   * disabled and hidden, and only gets its action in documentOpened.
   */
  private void initEditor() {
    editorPane = new AntialiasedEditorPane2(this, "text/html", "");

    editorPane.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activated links count, not hover enter or exit events. The link's description
        // becomes the explanation topic.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          showExplanation(e.getDescription());
        }
      }
    });
    // A link is activated by a click, and the click follows the press, so pressPoint is already
    // set when showExplanation runs.
    editorPane.addMouseListener(new PressPointTracker(this));
    editorPane.setOpaque(false);
    editorPane.setEditable(false);
    contentPanel.add(editorPane, new CC().grow().push().wrap());

    addQuestionButton = WidgetFactory.getInstance().createIconButton("Frage hinzufügen", ImageLoader.loadIconSized(
        "dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
    addQuestionButton.setHorizontalTextPosition(SwingConstants.LEADING);
    addQuestionButton.setEnabled(false);
    addQuestionButton.setVisible(false);
  }

  /**
   * Opens the explanation dialog for a link topic near the click and covers the main window with
   * its glass pane. It also sets up closing: a click on the glass pane closes the dialog, and
   * closing the dialog hides the glass pane and removes both listeners.
   */
  protected void showExplanation(String topic) {
    Point p = null;
    Container parent = getTopLevelAncestor();
    if (parent instanceof Window) {
      // The press point is used only inside a window. It is converted in place to screen
      // coordinates, so pressPoint itself changes, and then shifted 10 pixels right and down. For
      // example, a press at (40, 20) in an editor whose origin is at screen (300, 200) places the
      // dialog at (350, 230).
      p = pressPoint;
      SwingUtilities.convertPointToScreen(p, editorPane);
      p.translate(10, 10);
    }
    if (explanationDialog == null) {
      explanationDialog = new PopupDialog(parent);
    }
    explanationDialog.showTopic(topic);
    // The dialog is packed before it is positioned, so it already has its final size when placed.
    explanationDialog.pack();
    if (p != null) {
      explanationDialog.setLocation(p);
    }
    else {
      // When there is no window ancestor, the dialog is centered on the editor pane instead.
      explanationDialog.setLocationRelativeTo(editorPane);
    }
    // While the dialog is open, the glass pane catches clicks anywhere on the main window.
    mainWindow.getGlassPane().setVisible(true);
    PopupClickCloser clickCloser = new PopupClickCloser(this);
    mainWindow.getGlassPane().addMouseListener(clickCloser);
    explanationDialog.addWindowListener(new PopupWindowCloser(this, clickCloser));
    explanationDialog.setVisible(true);
  }

  @Override
  public void documentOpened(final QuestionnaireFilter filter) {
    // The callback adds the chosen question to this filter and then calls hideQuestion(null) on
    // the main window.
    QuestionSelectListener listener = new QuestionSelectListener() {
      @Override
      public void questionSelected(Question2 question) {
        filter.addQuestion(question);
        mainWindow.hideQuestion(null);
      }
    };
    addQuestionAction = new AddQuestionAction(this, "Frage hinzufügen", filter, listener);
    // setAction copies the action's name and enabled state onto the button. The action carries no
    // icon, so the icons are set again afterwards.
    addQuestionButton.setAction(addQuestionAction);
    addQuestionButton.setIcon(ImageLoader.loadIconSized("dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
    addQuestionButton.setRolloverEnabled(true);
    addQuestionButton.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
    addQuestionButton.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));

    // Questions already in the filter get their rows by replaying onQuestionAdded. The panel
    // starts listening only after that, so later additions arrive as events.
    Iterator<Question2> it = filter.questionIterator();
    while (it.hasNext()) {
      Question2 q = it.next();
      onQuestionAdded(filter, q);
    }
    filter.addListener(this);
    validate();
  }

  @Override
  public void documentClosed(QuestionnaireFilter qf) {
    // Each question's row is removed through the same path as a single removal, which also updates
    // the button and the content visibility.
    for (Iterator<Question2> it = qf.questionIterator(); it.hasNext(); ) {
      onQuestionRemoved(qf, it.next());
    }
    // Reset so that a later document starts with the button hidden and no group selected.
    addQuestionAction = null;
    groupSelected = false;
    addQuestionButton.setEnabled(false);
    addQuestionButton.setVisible(false);
    validate();
  }

  @Override
  public void pageChanged(QuestionPanel2 page, QuestionPanel2 prevPage, boolean screencaptureMode) {
    titleLabel.setText(page.getTitle());
    // The add button is visible only on group pages, and only while it is enabled.
    groupSelected = page instanceof QuestionGroupPanel;
    addQuestionButton.setVisible(groupSelected && addQuestionButton.isEnabled());
    String text = page.getSubtitle();
    editorPane.setText("<html><div with='300px'>" + text + "</div></html>");

    Document doc = editorPane.getDocument();
    if (doc instanceof HTMLDocument) {
      Font f = WidgetFactory.getInstance().createPlainLabel().getFont();

      StyleSheet ss = ((HTMLDocument) doc).getStyleSheet();
      // The rules are added on every page change, so the subtitle HTML uses the plain label font
      // and the link colour from the chart styles.
      ss.addRule("body {font-family: " + f.getFamily() + "; font-size: " + f.getSize() + ";}");
      ss.addRule("a {color: " + Stuff.colorToHtmlCode(ChartStyles.colorOf("link.text")) + "}");
    }

    // The subtitle is shown only when Stuff.isNullOrBlank rejects it and fewer than two question
    // rows exist. For example, one row with subtitle text shows it, while two rows hide it.
    boolean showEditor = !Stuff.isNullOrBlank(text, true) && (questionRows.size() < 2);

    editorPane.setVisible(showEditor);
    // Showing the editor makes the content area visible. Hiding the editor leaves the content area
    // alone, because it may still hold question rows.
    if (showEditor) {
      contentPanel.setVisible(true);
    }

    // The info box appears only when the navigator has a page view, and it shows that view's text.
    if (navigator.getPageView() != null) {
      infoLabel.setText("<html><div width='600px'>" + navigator.getPageView().getText() + "</div></html>");
      infoPanel.setVisible(true);
    }
    else {
      infoPanel.setVisible(false);
    }

    // The group selection is rebuilt from scratch for each page that has a filter. Group pages
    // also receive that panel's selection events.
    if (page instanceof HasFilter && ((HasFilter) page).getFilter() != null) {
      HasFilter hf = (HasFilter) page;
      groupPanel.removeAll();
      GroupSelectionPanel panel = GroupSelectionPanel.create(hf.getFilter());
      if (page instanceof QuestionGroupPanel) {
        panel.setListener((QuestionGroupPanel) page);
      }
      groupPanel.add(panel, new CC().growX().pushX());
      groupPanel.validate();
      groupPanel.setVisible(true);
    }
    else {
      groupPanel.removeAll();
      groupPanel.setVisible(false);
    }

    validate();
    // Runs after validate because it reads the editor's new visibility to decide where the editor
    // and the add button go.
    updateEditorLayout();
  }

  @Override
  public void onQuestionUpdated(QuestionnaireFilter filter, Question2 question) {}

  @Override
  public void onQuestionAdded(QuestionnaireFilter filter, Question2 question) {

    // Group-flexible filters get a hint panel for each question; every other grouping type gets an
    // any-or-all panel. Both take their results from the navigator's evaluator.
    ResultAggregator results = navigator.getQuestionList().getEvaluator();
    AbstractQuestionPanel questionPanel;
    if (filter.getGroupingType() == GroupingType.GROUPS_FLEXIBLE) {
      questionPanel = new GroupsHintPanel(filter, question, results);
    }
    else {
      questionPanel = new AnyOrAllQuestion(filter, question, results);
    }

    questionRows.put(question, questionPanel);
    // Adding is allowed while the filter is editable and below its question limit. For example, 2
    // of 3 questions enables the button, and 3 of 3 disables it.
    addQuestionButton.setEnabled(filter.isEditable() && filter.getQuestionCount() < filter.getMaxQuestions());
    addQuestionButton.setVisible(groupSelected && addQuestionButton.isEnabled());
    // The layout is updated before the row is added, so the wrapper, when it is used, is moved
    // ahead of the new row.
    updateEditorLayout();
    contentPanel.add(questionPanel, answerConstraints);
    contentPanel.setVisible(true);
    validate();
  }

  @Override
  public void onQuestionRemoved(QuestionnaireFilter filter, Question2 question) {
    // A question without a row is skipped, but the button and the content visibility are still
    // recomputed.
    AbstractQuestionPanel qp = questionRows.get(question);
    if (qp != null) {
      qp.registerListener(filter);
      contentPanel.remove(qp);
      questionRows.remove(question);
    }
    addQuestionButton.setEnabled(filter.getQuestionCount() < filter.getMaxQuestions());
    addQuestionButton.setVisible(groupSelected && addQuestionButton.isEnabled());
    // The content area hides once the last row is gone, even if the subtitle editor was visible.
    contentPanel.setVisible(!questionRows.isEmpty());
    updateEditorLayout();
    validate();

  }

  @Override
  public void onEditableChanged(QuestionnaireFilter filter, boolean editable) {
    addQuestionButton.setEnabled(filter.isEditable() && filter.getQuestionCount() < filter.getMaxQuestions());
    addQuestionButton.setVisible(groupSelected && addQuestionButton.isEnabled());
    updateEditorLayout();
  }

  /**
   * Places the subtitle editor either directly in contentPanel or, together with the add button,
   * in a two-column wrapper. The wrapper is used only while the button is enabled, fewer than two
   * rows exist and the editor is visible. Otherwise the wrapper is removed and the editor goes
   * back to the top of contentPanel.
   */
  private void updateEditorLayout() {
    if (!addQuestionButton.isEnabled() || questionRows.size() >= 2 || !editorPane.isVisible()) {
      if (wrapperPanel != null) {
        contentPanel.remove(wrapperPanel);
        if (editorPane.getParent() == wrapperPanel) {
          // Index 0 puts the editor back ahead of every question row.
          contentPanel.add(editorPane, new CC().grow().push().wrap(), 0);
        }
      }
      return;
    }

    if (wrapperPanel == null) {
      // wrapAfter(2) makes a two-column grid: the editor spans the first row, and skip(1) puts the
      // button in the second column of the next row.
      wrapperPanel = new ScrollablePanel(new LC().insetsAll("0").wrapAfter(2));
    }

    // Adding a component that already has a parent moves it, so the wrapper goes to the end of
    // contentPanel and the editor moves out of contentPanel into the wrapper.
    contentPanel.add(wrapperPanel, answerConstraints);
    wrapperPanel.add(editorPane, new CC().grow().spanX());
    QuestionnaireFilter filter = navigator.getDocument();
    // The button is added only when the navigator's open document is editable and below its
    // question limit.
    if (filter != null && filter.isEditable() && filter.getQuestionCount() < filter.getMaxQuestions()) {
      wrapperPanel.add(addQuestionButton, new CC().skip(1));
    }
    else {
      wrapperPanel.remove(addQuestionButton);
    }
  }
}
