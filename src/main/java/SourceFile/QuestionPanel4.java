/*
 * Base panel for one question's result view: a bordered wrapper holds the question text and a
 * metadata table on the left and the subclass's content beside them, with an optional right column
 * for a header and footer. The constructor only stores values; build lays everything out once,
 * calling createContent, createTable, createHeader and createFooter in that order. The table model
 * is created on first use and shared by createTable, refreshTable and getRows. clear and refresh
 * switch the wrapper border between a thick highlight and the normal border, so they, like
 * getContentSize, need build to have run.
 */
package SourceFile;

import com.lowagie.text.Font;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public abstract class QuestionPanel4 extends JPanel implements QuestionView {

    protected final Question2 survey;
    protected final ResultAggregator settings;
    private int preferredWidth;
    private int minWidth;
    /**
     * Guards build so that a second call returns at once and nothing is added twice.
     */
    private boolean built = false;
    private JComponent content;
    /**
     * Written only by onEvent in this class.
     */
    protected StatisticsModel selector;
    private JPanel wrapper;
    private JComponent header;
    private JComponent footer;
    private JComponent table;
    /**
     * The ColumnTable inside the component from createTable; refreshTable writes into it, so
     * createTable must run first.
     */
    private ColumnTable grid;
    /**
     * Cached table model; getTableModel creates it on first use.
     */
    protected SurveyResultData data;

    protected QuestionPanel4(Question2 survey, ResultAggregator settings, int preferredWidth, int minWidth) {
        super(new MigLayout(new LC().minWidth(minWidth + "").height("250")
                .fill()));
        this.survey = survey;
        this.settings = settings;
        this.preferredWidth = preferredWidth;
        this.minWidth = minWidth;
        setOpaque(false);
    }

    public void build(){
        if (built){
            return;
        }
        built = true;

        // main panel
        content = createContent();
        // Adds the content's current width, which is 0 if it has not been sized yet; in that case
        // a preferred width of 400 gives 411 for the question HTML.
        int width = preferredWidth + (int)Math.round(getContentSize().getWidth()) + 11;
        // Three columns, wrapping after the third: the first two are left aligned, and the third
        // is right aligned and takes the extra width, inside 11-pixel insets.
        wrapper = new JPanel(new MigLayout(new LC().wrapAfter(3).fill().insetsAll("11"),
                new AC()
                        .align("left").gap()
                        .align("left").gap()
                        .align("right").gap()
                        .grow()));

        // header with specific question information
        JLabel label = new JLabel(HtmlTags.wrapHtml(survey.toHtml(width)));
        // question metadata
        table = createTable(preferredWidth + 11, getColumnLayout(), false);

        wrapper.setOpaque(true);
        wrapper.setBackground(ChartStyles.colorOf("question.bg"));
        wrapper.setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("question.border"), 1));
        content.setBorder(new EmptyBorder(0, 5, 11, 0));

        JPanel leftPanel = new ScrollablePanel(new LC());
        leftPanel.setBackground(ChartStyles.colorOf("question.bg"));
        leftPanel.add(label, new CC().growX().pushX().alignX("left").wrap());
        leftPanel.add(table, new CC().growX().alignX("left").pushX());
        wrapper.add(leftPanel, new CC().grow().pushX());
        // spanX lets the content take the rest of the row, with the same minimum width as the
        // panel and the same 250 height as the constructor's layout.
        wrapper.add(content, new CC().growX().pushX().spanX().minWidth(String.valueOf(minWidth)).height(String.valueOf(250)));
        add(wrapper, new CC().grow().pushX());

        // createFooter runs even when createHeader returns null; in that case neither component is
        // added.
        header = createHeader();
        footer = createFooter();
        if (header != null) {
            JPanel rightPanel = new ScrollablePanel(new LC().fill().insetsAll("0").width(getWidthConstraint()));
            rightPanel.add(header, new CC().alignX("center").wrap());
            if (hasFooter()) {
                // The footer height comes from the low-quality Divergence size, the same quality
                // createFooter uses for its icon.
                Dimension size = Divergence.getSize(Quality.LOW);
                rightPanel.add(footer, new CC().alignX("center").height("" + size.getHeight()));
            }
            rightPanel.setOpaque(false);
            add(rightPanel, new CC());
        }
    }

    @NotNull
    protected String getWidthConstraint() {
        // In MigLayout, a trailing "!" fixes the column at exactly 52 pixels for minimum,
        // preferred and maximum width.
        return "52!";
    }

    protected boolean hasFooter() {
        return true;
    }

    protected JComponent createFooter() {
        Quality q = Quality.LOW;

        JLabel footer = new JLabel();
        footer.setIcon(Divergence.NULL.getIcon(q));
        return footer;
    }

    protected JComponent createHeader() {
        JPanel header = new JPanel();
        header.setOpaque(false);
        return header;
    }

    protected abstract JComponent createContent();

    protected void refreshTable() {
        // Rebuilds the whole table with RESET_WITH_FILTER, drops its first row, takes the headers
        // from the settings' table, and resizes columns after setting the data so the widths fit
        // the new content.
        String[][] body = withoutFirstRow(getTableModel()
                .buildTable(getColumnLayout(), ResetMode2.RESET_WITH_FILTER, true, 0));
        String[] headers = settings.getTable(survey).toRow(getColumnLayout());
        grid.setData(body, headers, getColumnLayout());
        grid.resizeColumns(survey.isRangeType(), getColumnLayout(), preferredWidth);
    }

    protected JComponent createTable(int width, ColumnMode columnLayout, boolean reset) {
        // build passes false, which gives RESET; RESET_WITH_FILTER is used only when true is
        // passed.
        ResetMode2 resetMode = reset ? ResetMode2.RESET_WITH_FILTER : ResetMode2.RESET;
        grid = ColumnTable.createTable(
                getTableModel().buildTable(columnLayout,
                        resetMode, true, 0), survey, settings.getTable(survey), columnLayout, width);
        JScrollPane scrollPane = SwingHelpers.createScrollPane(grid, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Lets wheel scrolling move on to outer containers once the table cannot scroll further.
        scrollPane.addMouseWheelListener(new WheelForwarder(this, scrollPane));
        // The scroll pane is 250 high inside a holder that is 270 high, leaving 20 pixels below
        // it.
        scrollPane.setPreferredSize(new Dimension(width, 250));
        JComponent component = new JPanel();
        component.setLayout(new BoxLayout(component, BoxLayout.Y_AXIS));
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        component.add(scrollPane);
        component.setPreferredSize(new Dimension(width, 270));
        grid.setShowHorizontalLines(false);
        grid.setShowVerticalLines(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        grid.setBackground(ChartStyles.colorOf("question.bg"));
        scrollPane.getViewport().setBackground(ChartStyles.colorOf("question.bg"));
        component.setBackground(ChartStyles.colorOf("question.bg"));
        return component;
    }

    @NotNull
    private String[][] withoutFirstRow(String[][] source) {
        // The result has one row fewer and as many columns as the source's first row; for example
        // a 5x3 source gives a 4x3 target with target[i] taken from source[i+1]. The source needs
        // at least one row.
        String[][] target = new String[source.length - 1][source[0].length];
        for (int i = 0; i < target.length; i++) {
            for (int j = 0; j < target[i].length; j++) {
                String value = "";
                // For non-range questions a null in column 1 becomes an empty string; every other
                // cell is copied as it is, nulls included.
                if (!survey.isRangeType() && j == 1){
                    if (source[i + 1][j]!=null){
                        value = source[i+1][j];
                    }
                } else {
                    value = source[i + 1][j];
                }
                target[i][j] = value;
            }
        }
        return target;
    }

    /**
     * Markup is turned into HTML with rules first, and that HTML is then converted to Swing text.
     */
    public static String normalizeText(String source) {
        String md = MarkupFormatter.toHtmlWithRules(source, false);
        return MarkupFormatter.toSwingText(md);
    }

    public boolean isSupported() {
        return true;
    }

    protected Question2 getSurvey() {
        return survey;
    }

    protected ResultAggregator getSettings() {
        return settings;
    }

    @Override
    public JComponent asComponent() {
        return this;
    }

    public Dimension getContentSize() {
        // Reads the size of the component from createContent, so build must have run.
        return content.getSize();
    }

    public Dimension getDefaultSize() {
        return new Dimension(400, 200);
    }

    public void paintTo(Graphics2D g) {
        paintContent(g, getContentSize());
    }

    public abstract void paintContent(Graphics2D g, Dimension contentSize);

    @Override
    public void onEvent(StatisticsModel data) {
        this.selector = data;
    }

    @Override
    public void updateVisibility(boolean[] visibility) {
        // The visibility array is not used; whether the panel shows depends only on whether the
        // question is hidden.
        setVisible(!survey.isHidden());
    }

    @Override
    public void clear() {
        wrapper.setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("question.highlight.border"), 2));
    }

    @Override
    public void refresh() {
        wrapper.setBorder(BorderFactory.createLineBorder(ChartStyles.colorOf("question.border"), 1));
    }

    public Dimension getIconSize(Quality q) {
        // Without a display the header has never been laid out, so a fixed PValue size stands in
        // for the header's real on-screen size.
        if (GraphicsEnvironment.isHeadless()){
            return PValue.iconSize(q);
        } else {
            return header.getSize();
        }
    }

    public Dimension getLegendSize(Quality q) {
        return Divergence.getSize(q);
    }

    public abstract void paintLegend(Graphics2D g2d, Quality q);

    protected static void paintLabelIcon(Graphics2D g2d, Rectangle dst, JLabel label) {
        Icon icon = label.getIcon();
        if (icon == null){
            return;
        }
        // The icon is painted at its natural size into an ARGB image, which is then drawn scaled
        // into dst; for example, a 16x16 icon with a 32x32 dst comes out twice as large. A null
        // dst draws it at natural size at the origin.
        BufferedImage tmp = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = tmp.createGraphics();
        icon.paintIcon(label, g2, 0, 0);
        g2.dispose();
        if (dst == null){
            dst = new Rectangle(0, 0, icon.getIconWidth(), icon.getIconHeight());
        }
        g2d.drawImage(tmp, dst.x, dst.y, dst.width, dst.height, null);
    }

    public float getScale() {
        return 4.5f;
    }

    public ColumnMode getColumnLayout() {
        return ColumnMode.ONE_COLUMN;
    }

    public SurveyResultData getTableModel() {
        if (data == null) {
            // The model is built once from the settings, the question and its answers, and later
            // calls return that same instance.
            data = SurveyResultData.create(settings, survey, survey.getAnswers());
        }
        return data;
    }

    public String[][] getRows() {
        // Unlike refreshTable, this uses ResetMode2.NONE and the false flag, and keeps the first
        // row.
        return getTableModel().buildTable(getColumnLayout(), ResetMode2.NONE, false, 0);
    }

    public boolean isInteractive(){
        return true;
    }

    public static FontSpec getDefaultFont() {
        return FontSpec.of(12.0f, Font.NORMAL);
    }

    @Override
    public SurveyItem2 getQuestion() {
        return survey;
    }
}
