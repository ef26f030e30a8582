/*
 * Wizard step in which each question and its answer fields are placed on the rendered PDF pages.
 * It builds a question table, an answer editor and an answer-type editor, and wires this package's
 * listener classes to them. It switches between a default view (table, answer list and arc tool)
 * and an answer-type view (type form, help and rectangle tool). The listeners call back into the
 * package-private fields and methods here, so createPageComponent must set those fields before any
 * event fires. The geometry helpers convert between page units, whose y grows upward from the
 * bottom, and image pixels, whose y grows downward from the top.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class QuestionPositionPage extends WizardPage
{
  private static final Logger LOGGER = Logger.getLogger(QuestionPositionPage.class.getName());
  
  /**
   * Holds the answers of the selected question; the listener classes read it and drive it.
   */
  AnswerEditor answerListController;
  /**
   * Question table holding questions and page breaks in the order that initPage builds.
   */
  PageBreakListEditor answerTable;
  AnswerTypeEditor typeEditor;
  PageSettingsPanel pageSpinner;
  private JComponent answerListPanel;
  private JComponent answerTablePanel;
  private JComponent typeEditorPanel;
  /**
   * The mouse tools are swapped by showDefaultView and the two answer-type views, and each holds a
   * reference back to this page.
   */
  private AbstractMouseHandler defaultTool = new ArcSelectionTool(this);
  private AbstractMouseHandler rectangleTool = new RectangleSelectionTool(this);
  private JComponent helpPanel;
  /**
   * Stays null unless SwingHelpers.getSuppressDialogs() was true when the component was built;
   * getAction checks for null before reading it.
   */
  private SpinnerField thresholdField;
  
  @Override
  public String getTitle()
  {
    return "Schritt 3 von 3: Fragepositionen festlegen";
  }
  
  /**
   * Builds the three editors and their panels, registers the listeners, stacks the panels in a
   * single column 385 wide, and opens in the default view.
   */
  @Override
  protected JComponent createPageComponent()
  {
    ValueChangeListener viewListener = createViewTypeListener();
    this.pageSpinner =
      new PageSettingsPanel(data.pdfFile.getNumPages(), viewListener);
    
    FinishedListener answerListener = createAnswerListener();
    FinishedListener confirmListener = createAnswerConfirmListener();
    ActionTask newTypeAction = createNewTypeAction();
    ActionTask editTypeAction = createEditTypeAction();
    this.answerListController =
      new AnswerEditor(a4Width, a4Height, newTypeAction, editTypeAction, data);
    // Selection, change and editor events from the answer editor reach the page view through
    // SelectionChangeListener5, AnswerConfirmListener and AnswerCaptureAction.
    this.answerListController.addSelectionListener(createSelectionListener());
    this.answerListController.addChangeListener(confirmListener);
    this.answerListController.addEditorListener(createCaptureAction());
    
    this.answerTable = new PageBreakListEditor(a4Width, a4Height, data);
    // Selection, finish and adjust events from the table go to AnswerSelectionListener2,
    // AnswerRefreshAdapter and AnswerRenderAction.
    this.answerTable.addSelectionListener(createAnswerSelectionListener());
    this.answerTable.addFinishedListener(answerListener);
    this.answerTable.addAdjustListener(createRenderAction());
    
    this.typeEditor = new AnswerTypeEditor(a4Width, a4Height, new ResetDefaultViewAction(this),
      pageGeometry, data);
    this.answerTablePanel = this.answerTable.createPanel();
    this.answerListPanel = this.answerListController.createPanel();
    this.typeEditorPanel = this.typeEditor.buildForm();
    this.helpPanel = this.typeEditor.buildHelpPanel();
    // hideMode(3) gives hidden panels no space, so the view switches below collapse whichever
    // panels are unused.
    ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).hideMode(3).width("385!"));
    if (SwingHelpers.getSuppressDialogs())
    {
      // The spinner's value becomes data.renderThreshold when getAction runs.
      this.thresholdField = GuiFactory.createNumberSpinner(220, 100, 255, null);
      
      panel.add(GuiFactory.createLabel2("Schwellwert weiß"), new CC().split(2));
      panel.add(this.thresholdField.getSpinner());
    }
    
    panel.add(this.pageSpinner, new CC().growX().pushX());
    panel.add(this.answerTablePanel, new CC().grow().push());
    panel.add(this.answerListPanel, new CC().growX().pushX());
    panel.add(this.typeEditorPanel, new CC().growX().pushX());
    panel.add(this.helpPanel, new CC().grow().push());
    // Hides the type form and the help panel so that the page first shows the default view.
    showDefaultView();
    return panel;
  }
  
  @NotNull
  private ListSelectionListener createSelectionListener()
  {
    return new SelectionChangeListener5(this);
  }
  
  @NotNull
  private FinishedListener createAnswerListener() {
    return new AnswerRefreshAdapter(this);
  }
  
  /**
   * Makes the answer editor's current answer the page view's highlighted element and repaints;
   * both SelectionChangeListener5 and AnswerRefreshAdapter rely on this.
   */
  void updateSelectedElement() {
    AnswerItem selected = this.answerListController.createLeftModel();
    pageGeometry.setSelectedElement(selected);
    pageGeometry.repaint();
  }
  
  @NotNull
  private ListSelectionListener createAnswerSelectionListener() {
    return new AnswerSelectionListener2(this);
  }
  
  @NotNull
  private FinishedListener createAnswerConfirmListener() {
    return new AnswerConfirmListener(this);
  }
  
  @NotNull
  private AdjustListener createRenderAction() {
    return new AnswerRenderAction(this);
  }
  
  @NotNull
  private AnswerEditorListener createCaptureAction() {
    return new AnswerCaptureAction(this);
  }
  
  @NotNull
  private ActionTask createEditTypeAction() {
    return new ShowEditAnswerTypeAction(this);
  }
  
  @NotNull
  private ActionTask createNewTypeAction() {
    return new ShowNewAnswerTypeAction(this);
  }
  
  @NotNull
  private ValueChangeListener createViewTypeListener() {
    return new ViewTypeChangeListener(this);
  }
  
  /**
   * Switches to the answer-type view: only the type form and the help panel stay visible, the page
   * view gets the new-type mode and the rectangle tool, and the type editor opens on the current
   * answer and the spinner's page.
   */
  void showNewAnswerType()
  {
    this.pageSpinner.setVisible(false);
    this.answerTablePanel.setVisible(false);
    this.answerListPanel.setVisible(false);
    this.typeEditorPanel.setVisible(true);
    this.helpPanel.setVisible(true);
    AnswerTypeMode mode = AnswerTypeMode.NEW_ANSWER_TYPE;
    pageGeometry.setMode(mode);
    pageGeometry.setMouseHandler(this.rectangleTool);
    this.typeEditor.open(this.answerListController.createLeftModel(), mode, this.pageSpinner.getSelectedPage());
  }
  
  /**
   * Performs the same switch as showNewAnswerType, but in edit mode.
   */
  void showEditAnswerType()
  {
    this.pageSpinner.setVisible(false);
    this.answerTablePanel.setVisible(false);
    this.answerListPanel.setVisible(false);
    this.typeEditorPanel.setVisible(true);
    this.helpPanel.setVisible(true);
    AnswerTypeMode mode = AnswerTypeMode.EDIT_ANSWER_TYPE;
    pageGeometry.setMode(mode);
    pageGeometry.setMouseHandler(this.rectangleTool);
    this.typeEditor.open(this.answerListController.createLeftModel(), mode, this.pageSpinner.getSelectedPage());
  }
  
  /**
   * Opens the answer-type editor for the question, on its selected answer or else its first one.
   */
  void openQuestion(QuestionListItem question)
  {
    List<AnswerItem> elements = question.getAllElements();
    // A question without answers leaves the view unchanged.
    if (elements.isEmpty()) {
      return;
    }
    // The current answer is kept if it belongs to this question; otherwise the first answer
    // becomes current, so the type editor opens on this question.
    if (!elements.contains(this.answerListController.createLeftModel())) {
      this.answerListController.setSelectedAnswer(elements.get(0));
    }
    showEditAnswerType();
  }
  
  /**
   * Restores the default panels, mode and arc tool, then calls createWidthModel on the answer
   * editor; ResetDefaultViewAction runs this before it applies its edits.
   */
  void showDefaultView()
  {
    this.pageSpinner.setVisible(true);
    this.answerTablePanel.setVisible(true);
    this.answerListPanel.setVisible(true);
    this.typeEditorPanel.setVisible(false);
    this.helpPanel.setVisible(false);
    pageGeometry.setMode(AnswerTypeMode.DEFAULT);
    pageGeometry.setMouseHandler(this.defaultTool);
    this.answerListController.createWidthModel();
  }
  
  /**
   * Keeps the selected question in sight after the zoom changed.
   */
  @Override
  void refreshView()
  {
    scrollToSelection();
  }
  
  /**
   * Scrolls the viewport so that the selected question's bounds come into view, and does nothing
   * without a scroll pane or a selection.
   */
  void scrollToSelection()
  {
    if (super.scrollPane == null) {
      return;
    }
    BoundsHolder selected = this.answerTable.getSelectedItem();
    if (selected == null) {
      return;
    }
    DoubleRectangle rectangle = selected.getBounds();
    double x = rectangle.x;
    double y = rectangle.y;
    double w = rectangle.w;
    double h = rectangle.h;
    double zoom = pageGeometry.getZoom();
    // Because unit y is the box's lower edge and grows upward, this value is the box's upper
    // screen edge. For example, with scaledPageHeight 800, y 100, h 50 and zoom 1, the box spans
    // screen rows 650 to 700, and this holds 650.
    double screenBottom = (PdfPreview.scaledPageHeight - y - h) * zoom;
    // The first two points are the box's lower-left and upper-right screen corners, widened by one
    // unit. The target puts the view's corner five units above and left of the box's upper-left
    // corner.
    scrollIfOutside(toPoint(x * zoom - 1.0D, (PdfPreview.scaledPageHeight - y) * zoom + 1.0D),
      toPoint((x + w) * zoom + 1.0D, screenBottom - 1.0D),
      toPoint(x * zoom - 5.0D, screenBottom - 5.D));
  }
  
  /**
   * Moves the view only when either corner falls outside the visible rectangle, so a fully visible
   * box never scrolls.
   */
  private void scrollIfOutside(Point topLeft, Point bottomRight, Point target)
  {
    JViewport viewport = super.scrollPane.getViewport();
    if (!viewport.getViewRect().contains(topLeft) || !viewport.getViewRect().contains(bottomRight)) {
      viewport.setViewPosition(target);
    }
  }
  
  /**
   * Converts unit coordinates to pixels, rounds them and clamps negatives to 0, so the view
   * position never lies left of or above the origin.
   */
  private Point toPoint(double x, double y) {
    return new Point(Math.max(0, Math.round(UnitConverter.unitsToPixels((float)x))),
      Math.max(0, Math.round(UnitConverter.unitsToPixels((float)y))));
  }
  
  /**
   * Refreshes the page count, focuses the page view and calls createWidthModel on the table before
   * the conditional height step.
   */
  @Override
  public void onEnter()
  {
    super.onEnter();
    this.pageSpinner.setPageCount(data.pdfFile.getNumPages());
    pageGeometry.requestFocusInWindow();
    this.answerTable.createWidthModel();
    // The && short-circuits. The table's createHeightModel runs only when there are no questions
    // or the sole key is "BUILTIN:". The answer editor's createHeightModel runs only if the
    // table's call returned true.
    if (((data.questionsByKey == null) ||
      ((data.questionsByKey.size() == 1) &&
      (data.questionsByKey.get("BUILTIN:") != null))) &&
      this.answerTable.createHeightModel())
    {
      this.answerListController.createHeightModel();
    }
  }
  
  /**
   * Hands data.pages to the base page as the map of questions keyed by page.
   */
  @Override
  protected Map<Integer, QuestionListItem> getAnswersByPage() {
    return data.pages;
  }
  
  /**
   * Rebuilds the table: it inserts the page breaks, sorted by index, into the list of questions at
   * their own indexes.
   */
  @Override
  protected void initPage()
  {
    this.answerTable.clearAll();
    
    List sorted = new ArrayList();
    sorted.addAll(data.items);
    Collections.sort(sorted, new AnswerOrderComparator(this));
    List entries = new LinkedList(data.pages.values());
    // Ascending order keeps earlier insertions from shifting later ones. With questions [A, B] and
    // breaks at 0 and 2, the list goes from [P0, A, B] to [P0, A, P2, B]. An index beyond the
    // list's current size makes LinkedList.add throw IndexOutOfBoundsException.
    for (Object i : sorted)
    {
      PageBreak pageBreak = (PageBreak)i;
      entries.add(pageBreak.getIndex(), pageBreak);
    }
    this.answerTable.addItems(entries);
    
    this.answerListController.createUpperModel();
  }
  
  /**
   * Returns a message while the table still reports movable questions, and null otherwise.
   */
  @Override
  public String getErrorMessage2() {
    if (this.answerTable.hasMovableQuestions()) {
      return "Es wurden noch nicht alle Fragen bearbeitet";
    }
    return null;
  }
  
  /**
   * Copies the threshold spinner into data.renderThreshold when that spinner exists, then returns
   * the PDF export task.
   */
  @Override
  public ActionTask getAction() {
    if (this.thresholdField != null) {
      data.renderThreshold = this.thresholdField.getInt();
    }
    return new ExportPdfTask(data, data.store,
      data.language, false, null, true);
  }
  
  /**
   * Expects a java.awt.Cursor type constant. RectangleSelectionTool passes its handle region codes
   * here directly, so those codes must be valid cursor types, or the Cursor constructor throws
   * IllegalArgumentException.
   */
  protected void setCursorType(int cursorType)
  {
    pageGeometry.setCursor(new Cursor(cursorType));
  }
  
  /**
   * Renders the page image once and re-centres every primary answer on it, then refits the
   * question's bounds and repaints.
   */
  void layoutAnswers(QuestionListItem item) {
    BufferedImage image = pageGeometry.createImage2();
    for (AnswerItem e : item.getPrimaryElements()) {
      centerElement(e, image);
    }
    item.recomputeBounds();
    pageGeometry.repaint();
  }
  
  /**
   * Searches for ink inside the answer's box, grown by 5 pixels on each side. When ink is found,
   * it moves the box so that its centre sits on the ink's centre and keeps its width and height.
   */
  void centerElement(AnswerItem e, BufferedImage image) {
    DoubleRectangle rectangle = e.getBounds();
    // Unit y is the box's lower edge, so the pixel top is pageHeight minus the pixel y and the
    // pixel height, less the 5-pixel margin.
    Rectangle r = new Rectangle(
      (int)(UnitConverter.unitsToPixels((float)rectangle.x) - 5.0F),
      (int)(PdfPreview.pageHeight - UnitConverter.unitsToPixels((float)rectangle.y) -
        UnitConverter.unitsToPixels((float)rectangle.h) - 5.0F),
      (int)(UnitConverter.unitsToPixels((float)rectangle.w) + 10.0F),
      (int)(UnitConverter.unitsToPixels((float)rectangle.h) + 10.0F));
    
    Rectangle rectangle2 = findContentBounds(r, image);
    // When no dark pixel is found, left and top stay at Integer.MAX_VALUE, so width and height
    // turn negative and the answer stays put. A mark one pixel wide gives width 0 and is skipped
    // as well.
    if ((rectangle2.width <= 0) || (rectangle2.height <= 0)) {
      return;
    }
    
    float centerX = rectangle2.x + rectangle2.width / 2.0F;
    float centerY = rectangle2.y + rectangle2.height / 2.0F;
    
    // Converts the ink centre back to units and flips y back, then subtracts half the box size so
    // that the box's centre lands on the ink centre.
    e.setBounds(new DoubleRectangle(
      UnitConverter.pixelsToUnits(centerX) - rectangle.w / 2.0D,
      UnitConverter.pixelsToUnits(PdfPreview.pageHeight - centerY) - rectangle.h / 2.0D,
      rectangle.w, rectangle.h));
  }
  
  /**
   * Shrinks the drawn selection to the ink inside it plus a margin, and reports the new size in
   * units to the type editor. It leaves the selection alone when no ink is found or the ink bounds
   * do not lie within it.
   */
  protected void fitSelectionToContent() {
    Rectangle rectangle = pageGeometry.getSelection();
    Rectangle r = findContentBounds(rectangle, pageGeometry.createImage2());
    if ((r.width <= 0) || (r.height <= 0) || (r.x < rectangle.x) || (r.y < rectangle.y) ||
      (r.x + r.width > rectangle.x + rectangle.width) || (r.y + r.height > rectangle.y + rectangle.height)) {
      return;
    }
    
    // Adds a 2-pixel margin on every side of the ink box.
    r.x -= 2;
    r.width += 4;
    r.y -= 2;
    r.height += 4;
    pageGeometry.setSelection(r);
    this.typeEditor.setPageSize(UnitConverter.pixelsToUnits(r.width), UnitConverter.pixelsToUnits(r.height));
  }
  
  // Bounding box of the pixels inside the given area whose average RGB value is below 210.
  protected Rectangle findContentBounds(Rectangle rectangle, BufferedImage image) {
    // These start values let any dark pixel win the min and max. If no dark pixel is found they
    // remain, and the result has negative width and height.
    int left = 2147483647;
    int right = 0;
    int top = 2147483647;
    int bottom = 0;
    
    // getSubimage throws RasterFormatException if the area reaches outside the image, so callers
    // must pass an area that lies within the page image.
    BufferedImage subimage = image.getSubimage(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    
    for (int x = 0; x < rectangle.width; x++) {
      boolean foundX = false;
      for (int y = 0; y < rectangle.height; y++) {
        int rgb = subimage.getRGB(x, y);
        int sum = 0;
        // Sums the low three bytes (blue, green and red) of the packed ARGB value and ignores
        // alpha. For example, 0xFF808080 gives 128 three times, which averages 128 and counts as
        // ink.
        for (int i = 0; i < 3; i++) {
          sum += (rgb & 0xFF);
          rgb >>= 8;
        }
        if (sum / 3 < 210) {
          foundX = true;
          top = Math.min(top, y + rectangle.y);
          bottom = Math.max(bottom, y + rectangle.y);
        }
      }
      if (foundX) {
        left = Math.min(left, x + rectangle.x);
        right = Math.max(right, x + rectangle.x);
      }
    }
    // Width and height are right minus left and bottom minus top, so a single dark column or row
    // gives 0.
    return new Rectangle(left, top, right - left, bottom - top);
  }
  
  /**
   * Sets the page view's pixel selection and reports its size, converted to units, to the type
   * editor.
   */
  void setSelection(Rectangle rectangle) {
    float width = UnitConverter.pixelsToUnits((float)rectangle.getWidth());
    float height = UnitConverter.pixelsToUnits((float)rectangle.getHeight());
    pageGeometry.setSelection(rectangle);
    this.typeEditor.setPageSize(width, height);
  }
  
  /**
   * Moves the selected question with its answers by the given offsets.
   */
  protected void moveSelectedQuestion(DoubleRectangle rectangle) {
    // Once the table has placed the rectangle, the table, the answer editor's models and the page
    // view are updated so all three show the new position.
    this.answerTable.placeRectangle(rectangle);
    this.answerTable.refresh();
    this.answerListController.syncModels();
    pageGeometry.repaint();
  }
  
  /**
   * Moves the answer editor's current answer, then recomputes the selected question's bounds
   * because one of its answers moved, and refreshes the table, the editor models and the view.
   */
  protected void moveSelectedField(DoubleRectangle rectangle) {
    QuestionListItem item = this.answerTable.getSelectedItem();
    this.answerListController.moveAnswer(rectangle);
    item.recomputeBounds();
    this.answerTable.refresh();
    this.answerListController.syncModels();
    pageGeometry.repaint();
  }
  
  /** Same as {@link #moveSelectedQuestion(DoubleRectangle)}. */
  void translateQuestion(DoubleRectangle rectangle) {
    moveSelectedQuestion(rectangle);
  }
  
  /** Same as {@link #moveSelectedField(DoubleRectangle)}. */
  void translateAnswer(DoubleRectangle rectangle) {
    moveSelectedField(rectangle);
  }
  
  /** Same as {@link #setSelection(Rectangle)}. */
  void updateBounds(Rectangle rectangle) {
    setSelection(rectangle);
  }
  
  /**
   * Returns the text of each KeyBehavior constant in declaration order.
   */
  @Override
  protected List<String> getKeyboardHints() {
    List names = new ArrayList(KeyBehavior.values().length);
    for (KeyBehavior answerKeyBehavior : KeyBehavior.values()) {
      names.add(answerKeyBehavior.getText());
    }
    return names;
  }
  
  /**
   * Returns two toolbar entries: a toggle keyed "visible_invisible", and an arrange button whose
   * popup acts on the selected question and reports back through AnswerRefreshListener2.
   */
  @Override
  protected List<FormField> createToolbarActions() {
    List actions = new ArrayList();
    
    actions.add(new ToggleOptionComponent(this, "visible_invisible",
      Messages.getString("userqs.tb.inactiveinvisible", new Object[0])));
    
    IconButton arrangeButton = GuiFactory.createIconButton(
      ImageLoader.loadIconSized("zeilen_spalten_anordnen", SwingHelpers.SMALL_ICON_SIZE),
      Messages.getString("userqs.tb.arrange.btn", new Object[0]));
    
    RefreshListener refreshListener = new AnswerRefreshListener2(this);
    arrangeButton.addActionListener(new ShowAnswerMenuListener(this, refreshListener, arrangeButton));
    
    IconButton2 button2 = new IconButton2(arrangeButton);
    actions.add(button2);
    return actions;
  }
}
