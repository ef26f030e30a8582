/*
 * Builds and refreshes the overview page. It has three parts stacked full width in a three-column
 * MigLayout with no insets or gaps. The first is a header with course, lecturer and record count.
 * The second is a "Wussten Sie schon?" tips section with up to three hint panels and a button for
 * more. The third is an actions block with compare, filter and all-actions buttons. The
 * constructor creates the actions and then the components. update(ViewNavigator) fills the header
 * from the navigator's question list and the tips from its view state. Several parts use
 * hideMode(3), so hidden parts collapse and leave no gap.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Übersichtsseite mit Veranstaltungsdaten, Hinweisen und den wichtigsten Aktionen.
 */
public class OverviewPage extends QuestionPanel2 {

    /**
     * Value labels for the header. Each one is created together with the page, so fillHeader and
     * updateCount can set text at any time after construction.
     */
    private JLabel courseLabel = WidgetFactory.getInstance().createPlainLabel();
    private JLabel countLabel = WidgetFactory.getInstance().createPlainLabel();
    private JLabel lecturerLabel = WidgetFactory.getInstance().createPlainLabel();
    /**
     * There are three tip slots. The length is the maximum number of statements requested and
     * shown. The "more" button appears only when the collector has at least length + 1 (four).
     */
    private HintPanel[] tips = new HintPanel[3];

    private Action compareAction;
    private Action filterAction;
    private Action allActionsAction;
    private Action moreStatementsAction;
    /**
     * Captions and tips containers are kept as fields because fillHeader and updateTipsList change
     * their text or visibility after layout.
     */
    private JLabel courseCaption;
    private JLabel lecturerCaption;
    private JPanel tipsTitle;
    private ScrollablePanel tipsPanel;
    private JButton nextButton;
    private JLabel countCaption;

    public OverviewPage(MainWindow2 owner) {
        super(owner, new MigLayout(new LC().insetsAll("0").gridGap("0", "0").wrapAfter(3)));
        // The actions must exist before buildLayout, because the buttons are created from them
        // there and would otherwise get null.
        createActions();
        buildLayout();
    }

    /**
     * Each action gets a display name and a mnemonic key code. For example, 'A' is 65, which
     * equals KeyEvent.VK_A.
     */
    private void createActions() {
        compareAction = new CompareAction(this, "Im Vergleich");
        compareAction.putValue(Action.MNEMONIC_KEY, (int) 'V');

        filterAction = new FilterAction(this, "Filtern");
        filterAction.putValue(Action.MNEMONIC_KEY, (int) 'F');
        
        allActionsAction = new AllActionsAction(this, "alle Aktionen");
        allActionsAction.putValue(Action.MNEMONIC_KEY, (int) 'A');
        
        moreStatementsAction = new MoreStatementsAction(this, "mehr Aussagen");
        moreStatementsAction.putValue(Action.MNEMONIC_KEY, (int) 'M'); 
    }

    /**
     * The order of the add calls sets the vertical order: header, tips, "Aktionen" heading, action
     * buttons, then a filler.
     */
    private void buildLayout() {
        
        // Dokumenten-Informationen
        addHeader();
        addTipsSection();

        // MigLayout's gap takes left, right, top, bottom, so the heading gets only a 5-pixel gap
        // below. spanX makes it take the whole row.
        add(WidgetFactory.getInstance().createHeadingPanel("Aktionen"), new CC().growX().gap("0", "0", "0", "5").spanX());
        
        addActionButtons();

        // An empty label that grows and pushes vertically, so spare height collects at the bottom
        // instead of spreading the sections apart.
        add(new JLabel(), new CC().growY().pushY());
    }

    private void addTipsSection() {
        tipsTitle = WidgetFactory.getInstance().createHeadingPanel("Wussten Sie schon?");//$NON-NLS-1$

        // With hideMode(3), a hidden component takes no space and its gaps are dropped. This lets
        // the whole tips section vanish when it has nothing to show.
        add(tipsTitle, new CC().growX().spanX().hideMode(3));

        // Two columns. Each hint is added with newline, so it sits alone in column 0 of its own
        // row. The next button then follows in column 1 of the last hint's row. With three tips,
        // the hints fill rows 0 to 2 and the button sits beside the third one, aligned to the
        // bottom.
        tipsPanel = new ScrollablePanel(new LC().wrapAfter(2).fill().hideMode(3));
        tipsPanel.setOpaque(false);
        for(int i = 0; i < tips.length; i++) {
            HintPanel item = new HintPanel();
            tips[i] = item;
            tipsPanel.add(tips[i], new CC().growX().pushX().newline());
        }
        
        // This button uses moreStatementsAction. updateTipsList ties its visibility and the
        // action's enabled state to whether more statements exist than slots.
        nextButton = WidgetFactory.getInstance().createActionButton(moreStatementsAction);
        nextButton.setIcon(ImageLoader.loadIconSized("dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
        nextButton.setRolloverEnabled(true);
        nextButton.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        nextButton.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        nextButton.setBackground(Color.WHITE);
        // With LEADING text position, the label sits before the arrow icon.
        nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
        
        tipsPanel.add(nextButton, new CC().alignY("bottom"));
        
        // gapBottom("18") leaves 18 pixels between the tips section and the "Aktionen" heading.
        add(tipsPanel, new CC().growX().pushX().spanX().gapBottom("18").hideMode(3));
    }

    /**
     * Three-column grid. Row 1 holds the compare button and its text block. Row 2 starts with the
     * filter button (forced by newline), then its text block, then the all-actions link in the
     * third column.
     */
    private void addActionButtons() {
        ScrollablePanel actions = new ScrollablePanel(new LC().wrapAfter(3));
        actions.setOpaque(false);

        JButton compareButton = WidgetFactory.getInstance().createActionButton(compareAction);
        compareButton.setIcon(ImageLoader.loadIcon("dd_histogramm"));
        compareButton.setHorizontalTextPosition(SwingConstants.CENTER);
        compareButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        compareButton.setBackground(Color.WHITE);
        // Both large buttons are in size group "buttons", so they are given the same size. The
        // compare button also asks for a minimum width of 140.
        actions.add(compareButton, new CC().sizeGroup("buttons").minWidth("140"));
        JLabel compareTitle = WidgetFactory.getInstance().createWrappedLabel("Im Vergleich", 500);
        JLabel compareDescription = WidgetFactory.getInstance().createPlainLabel();
        String compareDescriptionText = "<html><div width='400px'>"
        + "<p>Hier k\u00f6nnen Sie sehen, wie jede Frage beantwortet wurde. Falls vorhanden, wird auch der Wert der Vergleichsgruppe angezeigt.</p>"
        + "</div></html>";
        compareDescription.setText(compareDescriptionText);
        ScrollablePanel compareSubpanel = new ScrollablePanel(new LC().wrapAfter(1).insetsAll("0"));
        compareSubpanel.setOpaque(false);
        compareSubpanel.add(compareTitle);
        compareSubpanel.add(compareDescription);
        // The compare text block is top-aligned and grows vertically. Unlike the filter entry, it
        // does not push horizontally, so the filter entry's pushX decides how column 1 absorbs
        // extra width.
        actions.add(compareSubpanel, new CC().alignY("top").growY());
        
        JButton filterButton = WidgetFactory.getInstance().createActionButton(filterAction);
        filterButton.setIcon(ImageLoader.loadIcon("dd_stapelhistogramm"));
        filterButton.setHorizontalTextPosition(SwingConstants.CENTER);
        filterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        filterButton.setBackground(Color.WHITE);
        actions.add(filterButton, new CC().sizeGroup("buttons").newline());
        JLabel filterTitle = WidgetFactory.getInstance().createWrappedLabel("Filtern", 500);
        JLabel filterDescription = WidgetFactory.getInstance().createPlainLabel();
        String filterDescriptionText = "<html><div width='400px'>"
        + "<p>Hier k\u00f6nnen Sie das Antwortverhalten bestimmter Gruppen untersuchen.</p>" 
        + "<p><strong>Beispiel:</strong> <em>\"Wie haben die Nebenfach-Studierenden die Veranstaltung bewertet?\"</em></p>"
        + "</div></html>";
        filterDescription.setText(filterDescriptionText);
        addHelpEntry(actions, filterTitle, filterDescription);
        
        JButton allActionsButton = WidgetFactory.getInstance().createActionButton(allActionsAction);
        allActionsButton.setIcon(ImageLoader.loadIconSized("dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
        allActionsButton.setRolloverEnabled(true);
        allActionsButton.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        allActionsButton.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        allActionsButton.setHorizontalTextPosition(SwingConstants.LEADING);
        allActionsButton.setBackground(Color.WHITE);
        actions.add(allActionsButton);

        add(actions, new CC().growX().spanX());
    }

    /**
     * Puts the heading above the description in a one-column panel without insets. The panel is
     * top-aligned, grows in both directions and pushes horizontally, so this column takes spare
     * width.
     */
    private void addHelpEntry(ScrollablePanel actions, JLabel heading, JLabel description) {
        ScrollablePanel subpanel = new ScrollablePanel(new LC().wrapAfter(1).insetsAll("0"));
        subpanel.setOpaque(false);
        subpanel.add(heading);
        subpanel.add(description);
        actions.add(subpanel, new CC().alignY("top").growX().growY().pushX());
    }

    /**
     * Three columns: a right-aligned caption, its value, and the logo. The logo spans three rows
     * in the third column, beside the course, lecturer and record-count rows.
     */
    private void addHeader() {
        ScrollablePanel headerPanel = new ScrollablePanel(new LC().wrapAfter(3).hideMode(3));
        headerPanel.setOpaque(true);
        // The panel is opaque with the "status.bg" color from ChartStyles. The logo label below
        // uses the same color, so it blends into the header.
        headerPanel.setBackground(ChartStyles.colorOf("status.bg"));
        
        courseCaption = WidgetFactory.getInstance().createLabel();
        courseCaption.setText("Veranstaltung:");
        headerPanel.add(courseCaption, new CC().alignX("right"));
        // Only the course value grows and pushes horizontally, so it gets the header's spare
        // width.
        headerPanel.add(courseLabel, new CC().growX().pushX());
        JLabel logo = new JLabel(ImageLoader.loadIcon("dd_textlogo"));
        logo.setOpaque(true);
        logo.setBackground(ChartStyles.colorOf("status.bg"));
        headerPanel.add(logo, new CC().spanY(3));
        
        lecturerCaption = WidgetFactory.getInstance().createLabel();
        lecturerCaption.setText("Lehrperson:");
        headerPanel.add(lecturerCaption, new CC().alignX("right").alignY("top"));
        headerPanel.add(lecturerLabel, new CC().alignY("top"));
        
        countCaption = WidgetFactory.getInstance().createLabel();
        countCaption.setText("Anzahl Datens\u00e4tze:");
        headerPanel.add(countCaption, new CC().alignX("right").alignY("top"));
        headerPanel.add(countLabel, new CC().alignY("top"));

        add(headerPanel, new CC().growX().pushX().spanX());
    }

    /**
     * Aktualisiert die Datensatz-Informationen.
     */
    private void fillHeader(Questionnaire2 items) {
        // Builds the course text from the title, with the subtitle in parentheses when it is not
        // empty. For example, title "Statistik" and subtitle "Gruppe B" give "Statistik (Gruppe
        // B)".
        StringBuilder titleSpec = new StringBuilder(items.getTitle());
        String subtitle = items.getSubtitle();
        if (!Stuff.isEmpty(subtitle)) {
            titleSpec.append(" (").append(subtitle).append(")");
        }

        courseLabel.setText(titleSpec.toString());
        // The lecturer text is only replaced when the questionnaire is not a course. A blank
        // footnote shows "(unbekannt)". For a course the label keeps its old text, but it is
        // hidden below.
        if (!items.isCourse()) {
            String footnote = items.getFootnote();
            if (Stuff.isBlank(footnote, true)) {
                footnote = "(unbekannt)";
            }
            lecturerLabel.setText(footnote);
        }

        // The caption word comes from getTermWord, asked with true when getSequence() is above 1.
        // A colon is appended.
        courseCaption.setText(items.getTermWord(items.getSequence() > 1) + ":");
        lecturerCaption.setVisible(!items.isCourse());
        lecturerLabel.setVisible(!items.isCourse());
        updateCount(items);
        // Text and visibility changes affect sizes, so the layout is validated again.
        validate();
    }

    private void updateCount(Questionnaire2 filteredItems) {
        // The label starts with the evaluator's record count. A breakdown is appended only for
        // questionnaires whose label is "NONE", ignoring case.
        countLabel.setText("" + filteredItems.getEvaluator().recordCount());

        if (filteredItems.getLabel().equalsIgnoreCase("NONE")) {
            int online = filteredItems.getHighCount();
            int unverified = filteredItems.getTotal();
            int paper = filteredItems.getLowCount();
            // Only positive counts are listed, joined by ", ". For example, online 12, unverified
            // 0 and paper 5 give "(Online: 12, Papier: 5)", so a count of 17 reads "17 (Online:
            // 12, Papier: 5)".
            StringBuilder breakdown = new StringBuilder();
            breakdown.append("(");
            if (online > 0) {
                breakdown.append("Online: ").append(online);
            }
            if (unverified > 0) {
                if (online > 0) {
                    breakdown.append(", ");
                }
                breakdown.append("Online unv.: ").append(unverified);
            }
            if (paper > 0) {
                if (online > 0 || unverified > 0) {
                    breakdown.append(", ");
                }
                breakdown.append("Papier: ").append(paper);
            }
            breakdown.append(")");
            String text = breakdown.toString();
            // If all three counts are zero, the text is just "()", with length 2, and nothing is
            // appended.
            if (text.length() > 2) {
                countLabel.setText(countLabel.getText() + " " + text);
            }
        }
    }

    /**
     * The header comes from the navigator's question list and the tips from its view state. Call
     * this again after either one changes.
     */
    public void update(final ViewNavigator nav) {
        fillHeader(nav.getQuestionList());
        updateTips(nav.getViewState());
    }

    @Override
    public String getTitle() {
        return "\u00dcbersicht";
    }
    
    /**
     * When statements are not auto-computed, the first slot is forced visible with a
     * PendingStatement, replacing any statement placed there by updateTipsList. updateTipsList
     * already keeps the section visible in that case.
     */
    private void updateTips(StatementCollector collector) {
        updateTipsList(collector);
        if(!collector.isAutoComputed()) {
            tips[0].setVisible(true);
            tips[0].setItem(new PendingStatement(), owner);
        }
    }

    /**
     * Requests at most tips.length (3) top statements and returns them. Slots beyond the list are
     * hidden. For example, two statements fill slots 0 and 1 and hide slot 2. The list is also
     * returned to the caller.
     */
    public List<Statement2> updateTipsList(StatementCollector collector) {
        List<Statement2> result = collector.getTopStatements(tips.length);
        for(int i = 0; i < tips.length; i++) {
            HintPanel tip = tips[i];
            if(i >= result.size()) {
                tip.setVisible(false);
            } else {
                tip.setVisible(true);
                Statement2 stmt = result.get(i);
                tip.setItem(stmt, owner);
            }
        }
        // The more button and its action are active only when the collector has at least four
        // statements, that is, more than the three slots can show.
        nextButton.setVisible(collector.hasAtLeast(tips.length + 1));
        moreStatementsAction.setEnabled(collector.hasAtLeast(tips.length + 1));
        // The whole tips section stays visible if any statement was returned or statements are not
        // auto-computed. Otherwise the title and panel collapse through hideMode(3).
        boolean visible = !result.isEmpty() || !collector.isAutoComputed();
        tipsTitle.setVisible(visible);
        tipsPanel.setVisible(visible);
        return result;
    }

    @Override
    public boolean isCollapsible() {
		return true;
	}

}
