/*
 * Builds the "Weitere Aktionen" page: a grid of five entries, each with an icon button, a title
 * and an HTML description, where each button fires its own action against the page's owner window.
 * Every entry is added in the same order: button, title, description, empty filler. GridBagLayout
 * places components relative to the previous one, so that order decides which row and column each
 * lands in. An optional listener can be registered so that leaving this page closes the open
 * document.
 */
package SourceFile;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel zur Auswahl der nächsten Aktion.
 */
public class MoreActionsPage extends QuestionPanel2 {

    /**
     * Builds the whole layout here. Each action keeps a reference to this page and reads owner
     * only when clicked, so the buttons reach the window's current state.
     */
    public MoreActionsPage(MainWindow2 owner) {
        super(owner, new GridBagLayout());
        
        // These constraints are reused for all five buttons. GridBagLayout stores a clone on each
        // add, so one object can serve every entry.
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonConstraints.gridwidth = 1;
        // A button spans two rows, so its title and its description stack to the right of it in
        // the following column.
        buttonConstraints.gridheight = 2;
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.insets = new Insets(5, 11, 5, 11);

        // The description fills the rest of the row below the title. Its weightx of 1 makes that
        // column take all spare width.
        GridBagConstraints descriptionConstraints = new GridBagConstraints();
        descriptionConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        descriptionConstraints.gridwidth = GridBagConstraints.REMAINDER;
        descriptionConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The bottom inset is copied from the buttons (5), so a description ends with the same
        // spacing as the button beside it.
        descriptionConstraints.insets = new Insets(0, 11, buttonConstraints.insets.bottom, 11);
        descriptionConstraints.weightx = 1;
        
        GridBagConstraints headingConstraints = new GridBagConstraints();
        headingConstraints.anchor = GridBagConstraints.LINE_START;
        headingConstraints.gridwidth = GridBagConstraints.REMAINDER;
        headingConstraints.fill = GridBagConstraints.HORIZONTAL;
        headingConstraints.insets = new Insets(0, 0, 5, 0);
        headingConstraints.weightx = 1;        
        // Each entry ends with an empty label on these constraints. Every filler has weighty 1, so
        // spare height is split evenly after each of the five entries instead of stretching the
        // buttons.
        GridBagConstraints fillerConstraints = new GridBagConstraints();
        fillerConstraints.fill = GridBagConstraints.BOTH;
        fillerConstraints.weighty = 1;
        fillerConstraints.gridwidth = GridBagConstraints.REMAINDER;

        // The page heading spans the full width with no side insets and only 5 pixels below.
        add(WidgetFactory.getInstance().createHeadingPanel("Was m\u00f6chten Sie tun?"), headingConstraints);
        
        // From here on the heading constraints serve the entry titles. The top inset matches the
        // buttons' top inset of 5, so a title lines up with its button's upper edge, and 11-pixel
        // side margins match the buttons. A new Insets object is assigned rather than the old one
        // being changed, so the page heading keeps its own spacing.
        headingConstraints.insets = new Insets(buttonConstraints.insets.top, 11, 5, 11);
        
        Action compareAction = new CompareActionItem(this, "Im Vergleich");
        // The mnemonic is the key code stored as an Integer. For example, (int) 'V' is 86, which
        // equals KeyEvent.VK_V because capital letters share their key codes, so Alt+V triggers
        // this entry.
        compareAction.putValue(Action.MNEMONIC_KEY, (int) 'V');        
        JButton compareButton = WidgetFactory.getInstance().createActionButton(compareAction);
        compareButton.setIcon(ImageLoader.loadIcon("dd_histogramm"));
        // Centered horizontal text with bottom vertical text puts the label under the icon.
        compareButton.setHorizontalTextPosition(SwingConstants.CENTER);
        compareButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        compareButton.setBackground(Color.WHITE);
        add(compareButton, buttonConstraints);
        // The title is passed with 500 to createWrappedLabel. The description below is limited to
        // 400 pixels by its HTML div, so long text wraps inside the label.
        add(WidgetFactory.getInstance().createWrappedLabel("Im Vergleich", 500), headingConstraints);
        String compareDescriptionText = "<p>Hier k\u00f6nnen Sie sehen, wie jede Frage beantwortet wurde. Falls vorhanden, wird auch der Wert der Vergleichsgruppe angezeigt.</p>";
        JLabel compareDescription = WidgetFactory.getInstance().createPlainLabel();
        compareDescription.setText("<html><div width='400px'>" + compareDescriptionText + "</div></html>");
        add(compareDescription, descriptionConstraints);
        // This filler closes the entry's rows and takes a share of the extra vertical space.
        add(new JLabel(), fillerConstraints);
        
        Action filterAction = new FilterActionItem(this, "Filtern");
        filterAction.putValue(Action.MNEMONIC_KEY, (int) 'F');        
        JButton filterButton = WidgetFactory.getInstance().createActionButton(filterAction);
        filterButton.setIcon(ImageLoader.loadIcon("dd_stapelhistogramm"));
        filterButton.setHorizontalTextPosition(SwingConstants.CENTER);
        filterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        filterButton.setBackground(Color.WHITE);
        add(filterButton, buttonConstraints);
        add(WidgetFactory.getInstance().createWrappedLabel("Filtern", 500), headingConstraints);
        // The two paragraphs are concatenated into one HTML fragment. The wrapping div is added
        // when the text is set below.
        String filterDescriptionText = "<p>Hier k\u00f6nnen Sie das Antwortverhalten bestimmter Gruppen untersuchen.</p>" 
            + "<p><strong>Beispiel:</strong> <em>\"Wie haben die Nebenfach-Studierenden die Veranstaltung bewertet?\"</em></p>";
        JLabel filterDescription = WidgetFactory.getInstance().createPlainLabel();
        filterDescription.setText("<html><div width='400px'>" + filterDescriptionText + "</div></html>");
        add(filterDescription, descriptionConstraints);
        add(new JLabel(), fillerConstraints);
        
        Action twoGroupsAction = new TwoGroupsAction(this, "2 Gruppen im Vergleich");
        twoGroupsAction.putValue(Action.MNEMONIC_KEY, (int) 'G');
        JButton twoGroupsButton = WidgetFactory.getInstance().createActionButton(twoGroupsAction);
        twoGroupsButton.setIcon(ImageLoader.loadIcon("dd_nebeneinanderhistogramm"));
        twoGroupsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        twoGroupsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        twoGroupsButton.setBackground(Color.WHITE);
        add(twoGroupsButton, buttonConstraints);
        add(WidgetFactory.getInstance().createWrappedLabel("2 Gruppen im Vergleich", 500), headingConstraints);
        String twoGroupsDescriptionText = "<p>Hier k\u00f6nnen Sie zwei Gruppen von Frageb\u00f6gen einander gegen\u00fcberstellen.</p>" 
            + "<p><strong>Beispiel:</strong> <em>\"Bei welchen Fragen weicht das Antwortverhalten der Lehramt-Studierenden deutlich von dem der Diplom-Studierenden ab?\"</em></p>";
        JLabel twoGroupsDescription = WidgetFactory.getInstance().createPlainLabel();
        twoGroupsDescription.setText("<html><div width='400px'>" + twoGroupsDescriptionText + "</div></html>");
        add(twoGroupsDescription, descriptionConstraints);
        add(new JLabel(), fillerConstraints);

        Action correlationAction = new CorrelationAction(this, "Korrelationen");
        correlationAction.putValue(Action.MNEMONIC_KEY, (int) 'K');        
        JButton correlationButton = WidgetFactory.getInstance().createActionButton(correlationAction);
        correlationButton.setIcon(ImageLoader.loadIcon("dd_streudiagramm"));
        correlationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        correlationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        correlationButton.setBackground(Color.WHITE);
        add(correlationButton, buttonConstraints);
        add(WidgetFactory.getInstance().createWrappedLabel("Korrelationen", 500), headingConstraints);
        String correlationDescriptionText = "<p>Hier k\u00f6nnen Sie untersuchen, inwiefern zwischen zwei Fragen eine \"je mehr, desto mehr/weniger\"-Beziehung besteht.</p>" 
            + "<p><strong>Beispiel:</strong> <em>\"Je gr\u00f6\u00dfer die Zufriedenheit mit den \u00dcbungsaufgaben, desto gr\u00f6\u00dfer ist der Eindruck, etwas gelernt zu haben - stimmt das?\"</em>";
        JLabel correlationDescription = WidgetFactory.getInstance().createPlainLabel();
        correlationDescription.setText("<html><div width='400px'>" + correlationDescriptionText + "</div></html>");
        add(correlationDescription, descriptionConstraints);
        add(new JLabel(), fillerConstraints);
        
        // This is the last entry. Its filler after the description also takes spare height at the
        // bottom of the page.
        Action crosstabAction = new CrosstabAction(this, "Kreuztabellen");
        crosstabAction.putValue(Action.MNEMONIC_KEY, (int) 'T');
        JButton crosstabButton = WidgetFactory.getInstance().createActionButton(crosstabAction);
        crosstabButton.setIcon(ImageLoader.loadIcon("dd_kreuztabelle"));
        crosstabButton.setHorizontalTextPosition(SwingConstants.CENTER);
        crosstabButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        crosstabButton.setBackground(Color.WHITE);
        add(crosstabButton, buttonConstraints);
        add(WidgetFactory.getInstance().createWrappedLabel("Kreuztabellen", 500), headingConstraints);
        String crosstabDescriptionText = "<p>Hier k\u00f6nnen Sie untersuchen, ob es auff\u00e4llige Antwortkombinationen bei zwei gegebenen Fragen gibt.</p>" 
            + "<p><strong>Beispiel:</strong> <em>\"H\u00f6ren auff\u00e4llig viele Bachelor-Studierende diese Veranstaltung zum zweiten Mal?\"</em></p>";
        JLabel crosstabDescription = WidgetFactory.getInstance().createPlainLabel();
        crosstabDescription.setText("<html><div width='400px'>" + crosstabDescriptionText + "</div></html>");
        add(crosstabDescription, descriptionConstraints);
        add(new JLabel(), fillerConstraints);
    }
    
    /**
     * Registriert einen Listener, der beim Verlassen dieser Seite das Dokument schließt.
     */
    public void addMoreActionsListener(final ViewNavigator nav) {
        // Each call registers another listener with the navigator, so call it once per navigator.
        // The listener closes the document whenever navigation leaves this page.
        nav.addListener(new MoreActionsListener(this, nav));
    }

    @Override
    public String getTitle() {
        return "Weitere Aktionen";
    }
}
