/*
 * Lists a questionnaire's questions as one-group views, built once on the first update. Matrix
 * questions get a view plus a select button. Clicking the button passes the question to the
 * registered QuestionSelectListener. Other non-free-text questions get a full-width view without a
 * button. As a GroupSelectionListener, the page hides a matrix question's row while the current
 * filter contains it and shows it again when it is removed. Questions marked hidden are never
 * shown.
 */
package SourceFile;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Seite zur Auswahl einer Frage.
 */
public class QuestionChooserPage extends QuestionPanel2 implements GroupSelectionListener, DisplayController {
    
    /**
     * buttons and renderersByChoice share the same keys: every matrix question that got a row.
     * renderers holds only views without a button.
     */
    private HashMap<Question2, JButton> buttons = new HashMap<Question2, JButton>();
    /**
     * Package-private because QuestionButtonListener reads it directly when a button is clicked.
     */
    QuestionSelectListener questionListener;
    private ViewFactory2 renderer = OneGroupFactory.getInstance();
    /**
     * Set after the first build. Rows always reflect the questionnaire passed to the first update.
     */
    private boolean initialized;
    private HashMap<Question2, QuestionView> renderersByChoice = new HashMap<Question2, QuestionView>();
    private ArrayList<QuestionView> renderers = new ArrayList<QuestionView>();
    
    
    public QuestionChooserPage(MainWindow2 owner) {
        super(owner, new GridBagLayout());
    }
    
    private void initOnce(Questionnaire2 items) {
        if(!initialized) {
            buildQuestions(items);
            initialized = true;
        }
    }
    
    /**
     * One constraints object is changed between adds. This works because GridBagLayout stores a
     * clone, including the insets, on each add.
     */
    private void buildQuestions(Questionnaire2 items) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        for(Iterator iter = items.getItemIterator(); iter.hasNext();) {
            SurveyItem2 item = (SurveyItem2) iter.next();
            // Free-text items get no row at all.
            if(item.isFreeText()) {
                continue;
            }
            QuestionView view = renderer.createView(item, items);
            JComponent component = view.asComponent();
            // A matrix item is cast to Question2 and given two cells. Its view takes the
            // stretchable first column (weightx 1, right inset 5). The button ends the row, keeps
            // its natural size and has an 11-pixel right margin.
            if(item.isMatrix()) {
                Question2 choice = (Question2) item;
                constraints.gridwidth = 1;
                constraints.weightx = 1;
                constraints.insets.right = 5;
                add(component, constraints);
                
                JButton button = WidgetFactory.getInstance().
                        createIconButton("auswählen", ImageLoader.loadIconSized("dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
                button.setRolloverEnabled(true);
                button.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
                button.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
                button.setHorizontalTextPosition(SwingConstants.LEADING);
                button.setBackground(Color.WHITE);
                button.addActionListener(new QuestionButtonListener(this, choice));
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.fill = GridBagConstraints.NONE;
                constraints.weightx = 0;
                constraints.insets.right = 11;
                add(button, constraints);
                buttons.put(choice, button);
                renderersByChoice.put(choice, view);
                // Restores fill and the right inset for the next row. gridwidth was already set
                // back to REMAINDER for the button.
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.insets.right = 0;
            } else {
                // Non-matrix views span the whole row and are kept separately, so update can hide
                // them by their own hidden flag.
                renderers.add(view);
                add(component, constraints);
            }
        }
    }

    /**
     * Builds the rows if needed, applies the current filter document when there is one, and then
     * hides any buttonless view whose question is hidden.
     */
    public void update(final ViewNavigator nav) {
        initOnce(nav.getQuestionList());
        if(nav.getDocument() != null) {
            onChange(nav.getDocument());
        }        
        // Ausgeblendete Fragen ohne Auswahlknopf verbergen
        for (QuestionView r : renderers) {
            r.asComponent().setVisible(!r.getQuestion().isHidden());
        }
    }

    @Override
    public String getTitle() {
        return "Bitte w\u00e4hlen Sie eine Frage";
    }

    /**
     * Enables a button only if its question's type is in types. Disabled buttons show the tooltip,
     * and enabled ones have their tooltip cleared. A null types array matches nothing, so every
     * button is disabled.
     */
    public void setAnswerEnabled(QuestionType4[] types, String tooltip) {
        for (Question2 question : buttons.keySet()) {
            boolean contains = ArrayUtils.contains(types, question.getType());
            JButton button = buttons.get(question);
            button.setEnabled(contains);
            button.setToolTipText(contains ? null : tooltip);
        }
    }
    
    public void setQuestionListener(QuestionSelectListener listener) {
        this.questionListener = listener;
    }

    @Override
    public void applyOptions(DisplayOptions options) {
        for (QuestionView view : renderersByChoice.values()) {
            if(view instanceof DisplayController) {
                ((DisplayController) view).applyOptions(options);
            }
        }
    }

    @Override
    public boolean isSupported(String selectedLabel) {
        return true;
    }

    @Override
    public void onChange(QuestionnaireFilter items) {
        if(!initialized || items == null) {
            return;
        }
        for (Question2 question : renderersByChoice.keySet()) {
            QuestionView view = renderersByChoice.get(question);
            boolean visible = !items.containsQuestion(question) && !view.getQuestion().isHidden();
            view.asComponent().setVisible(visible);                        
            JButton button = buttons.get(question);
            button.setVisible(visible);
                        
            if(view instanceof OneGroupView) {
                items.addListener((OneGroupView)view);
            }
            items.addListener(this);
        }
    }
    
    @Override
    public void onQuestionUpdated(QuestionnaireFilter items, Question2 question) {
        // Forwards the update only to matrix views that are GroupSelectionListeners.
        renderersByChoice.values().stream().filter(o -> o instanceof GroupSelectionListener).map(o -> ((GroupSelectionListener)o)).forEach(g -> g.onQuestionUpdated(items, question));
    }

    @Override
    public void onEditableChanged(QuestionnaireFilter items, boolean enabled) {}

    /**
     * A question added to the filter has its row hidden. One removed from the filter is shown
     * again, unless it is hidden.
     */
    @Override
    public void onQuestionAdded(QuestionnaireFilter items, Question2 question) {
        setQuestionVisible(question, false);
    }

    @Override
    public void onQuestionRemoved(QuestionnaireFilter items, Question2 question) {
        setQuestionVisible(question, true);
    }
    
    /**
     * Visibility is ANDed with the hidden flag, so a hidden question never shows. Questions
     * without a row, such as non-matrix or free-text ones, have no map entry and are skipped.
     */
    private void setQuestionVisible(Question2 question, boolean visible) {
        visible &= !question.isHidden();
        QuestionView view = renderersByChoice.get(question);
        if(view != null) {
            view.asComponent().setVisible(visible);
        }
        
        JButton button = buttons.get(question);
        if(button != null) {
            button.setVisible(visible);
        }
    }
}
