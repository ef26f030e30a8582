/*
 * Startup window that offers a new exam, opening an existing one, or reopening a recent file from
 * a list. Each choice stores a result code, disposes the frame and wakes threads waiting on the
 * frame's monitor; callers then query isNewExam, isOpenExisting, isOpenSelectedExam or
 * isOpenBackupExam. The recent list is built from the last opened files, with a backup file put
 * first when the most recent file no longer exists. examFiles stays index-aligned with the list,
 * so a selection maps back to a path. Escape and the close button are routed elsewhere, and a
 * mouse gesture handled by ExpertModeListener sets expertMode.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class StartupFrame extends JFrame {
    /**
     * -1 means no choice yet; 0 opens the selected list entry, 1 creates a new exam and 2 opens an
     * existing one.
     */
    private int result = -1;
    JList<String> examList;
    /**
     * Paths in display order: index i of examList names element i of examFiles.
     */
    private Vector<String> examFiles;
    /**
     * Read from config only when the most recent file is missing; otherwise it stays null.
     */
    private String backupFile;
    private boolean hasLastExam = false;
    private boolean hasBackup = false;
    boolean expertMode;

	private static final Dimension frameSize = new Dimension(740, 400);
    /**
     * Zero size lets the MigLayout grid, not the content, decide how large the logo and the list
     * get.
     */
    private static final Dimension minSize = new Dimension(0, 0);

    private static final CC buttonConstraints = new CC().push().grow().pad(-3, -3, 6, 6);
    private static final CC columnConstraints = new CC().spanX(2).grow().push();

    private JPanel listPanel;

    public StartupFrame() {
        super();
        // The size is set before clampToScreen and centerWindow so both work on the final frame
        // size.
        setSize(frameSize);
        setMinimumSize(frameSize);
        setUndecorated(false);
        SwingHelpers.clampToScreen(this);
        SwingHelpers.centerWindow(this);
        // Falls back to a built-in icon name when getIconName returns null.
        setIconImage(ImageLoader.loadImageSized(
                getIconName() != null ? getIconName() : "blubblogo", SwingHelpers.SMALL_ICON_SIZE));
        setTitle(UiConstants.APP_TITLE);
        getContentPane().setBackground(KlausToolbarTheme.BACKGROUND_COLOR);

        buildContent();
        installEscapeKey();

        // The frame is not disposed on close; StartupWindowListener handles the close instead, so
        // closing the window sets no result.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new StartupWindowListener(this));

        addMouseListener(new ExpertModeListener(this));
    }

    private void buildContent() {
        setBackground(Application.getConfig().getBackgroundColor());
        // Six columns in size group v share one width and wrap after six cells, and there are two
        // growing rows. The first row holds the logo over columns 0-1, skips 2-3 and puts the list
        // in 4-5; the second row holds the three button bands, two columns each.
        setLayout(new MigLayout(new LC().insets("10", "20", "20", "20").wrapAfter(6),
                new AC().fill().grow().sizeGroup("v").gap("0").fill().grow().sizeGroup("v").gap("0").
                        fill().grow().sizeGroup("v").gap("0").fill().grow().sizeGroup("v").gap("0").
                        fill().grow().sizeGroup("v").gap("0").
                        fill().grow().sizeGroup("v").gap("20"),
                new AC().fill().grow(20).shrink(10).gap("0").fill().grow(20).shrink(10).gap("20")));

        add(createLogoLabel(), new CC().skip(0).spanX(2).grow().pad(10, 0, -20, 0));

        listPanel = new JPanel(new BorderLayout());
        listPanel.setBackground(KlausToolbarTheme.BACKGROUND_COLOR);
        if (Initializer.isDemoLicence()) {
            listPanel.add(createDemoLabel(), BorderLayout.NORTH);
        }
        // createExamList must run before the last-exam button is enabled below, because it sets
        // hasLastExam.
        listPanel.add(createExamList(), BorderLayout.SOUTH);
        setZeroSize(listPanel);
        add(listPanel, new CC().skip(2).spanX(2).grow().pad(10, 10, -4, 0).wrap());

        BandPanel newExamPanel = createNewExamPanel(KlausToolbarTheme.BACKGROUND_COLOR);
        // Buttons map to result 1 for new, 2 for open existing and 0 for the selected list entry.
        ToggleFontItem newExamButton = createActionButton("start_new_exam", Messages.getString("klaustartup.new.exam"), 1);
        newExamButton.setToolTipText(Messages.getString("klaustartup.tt.create.new"));
        newExamButton.setEnabled(isNewExamEnabled());
        newExamPanel.add(newExamButton, buttonConstraints);

        BandPanel openExamPanel = createOpenExamPanel(KlausToolbarTheme.BACKGROUND_COLOR);
        ToggleFontItem openExamButton = createActionButton("start_open_existing_exam", Messages.getString("klaustartup.open.existing"), 2);
        openExamButton.setToolTipText(Messages.getString("klaustartup.tt.open.existing"));
        openExamPanel.add(openExamButton, buttonConstraints);

        BandPanel lastExamPanel = createLastExamPanel(KlausToolbarTheme.BACKGROUND_COLOR);
        ToggleFontItem lastExamButton = createActionButton("start_open_last_exam", Messages.getString("klaustartup.open.last"), 0);
        lastExamButton.setToolTipText(Messages.getString("klaustartup.tt.open.last"));
        lastExamButton.setEnabled(hasLastExam);
        lastExamPanel.add(lastExamButton, buttonConstraints);

        add(newExamPanel, columnConstraints);
        add(openExamPanel, columnConstraints);
        add(lastExamPanel, columnConstraints);
    }

    /**
     * The three band factories differ only in their left/right insets: 30/10 here, 20/20 for open
     * and 10/30 for last, which shifts the outer buttons toward the centre.
     */
    private BandPanel createNewExamPanel(Color backgroundColor) {
		BandPanel bandPanel = new BandPanel(this, new MigLayout(new LC().insets("5", "30", "5", "10").wrapAfter(1),
                new AC(),
				new AC().fill().grow().sizeGroup("h").gap("20")));
        bandPanel.setBackground(backgroundColor);
        bandPanel.setOpaque(true);
        return bandPanel;
    }

    private BandPanel createLastExamPanel(Color backgroundColor) {
		BandPanel bandPanel = new BandPanel(this, new MigLayout(new LC().insets("5", "10", "5", "30").wrapAfter(1),
                new AC(),
				new AC().fill().grow().sizeGroup("h").gap("20")));
        bandPanel.setBackground(backgroundColor);
        bandPanel.setOpaque(true);
        return bandPanel;
    }

    private BandPanel createOpenExamPanel(Color backgroundColor) {
		BandPanel bandPanel = new BandPanel(this, new MigLayout(new LC().insets("5", "20", "5", "20").wrapAfter(1),
                new AC(),
				new AC().fill().grow().sizeGroup("h").gap("20")));
        bandPanel.setBackground(backgroundColor);
        bandPanel.setOpaque(true);
        return bandPanel;
    }

    /**
     * Each button closes the frame with its fixed result code.
     */
    private ToggleFontItem createActionButton(String id, String labelText, final int buttonResult) {
        ToggleFontItem button = new ToggleFontItem(id, labelText, 3);
        button.addActionListener(event -> closeWithResult(buttonResult));
        return button;
    }

    private JLabel createLogoLabel() {
        JLabel logoLabel = new LogoLabel(getLogoName());
        logoLabel.setVerticalAlignment(SwingConstants.TOP);
        logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        logoLabel.setOpaque(false);
        setZeroSize(logoLabel);
        return logoLabel;
    }

    private JLabel createDemoLabel() {
        JLabel demoLabel = GuiFactory.createLabel();
        demoLabel.setText(Messages.getString("main.demoversion"));
        demoLabel.setFont(getTitleFont());
        demoLabel.setForeground(getDemoColor());
        demoLabel.setVerticalAlignment(SwingConstants.TOP);
        demoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        return demoLabel;
    }

    private static void setZeroSize(JComponent component) {
        component.setPreferredSize(minSize);
        component.setMinimumSize(minSize);
    }

    /**
     * The hooks below may be overridden to change enabling, sizes, fonts and colours.
     */
    protected boolean isNewExamEnabled() {
        return true;
    }

    protected int getListCellHeight() {
        return 28;
    }

    protected int getRendererColumns() {
        return 2;
    }

    protected java.awt.Rectangle getListBounds() {
        return new java.awt.Rectangle(163, 371, 226, 79);
    }

    protected Font getTitleFont() {
        return UiConstants.SUBHEADING_FONT;
    }

    protected Color getDemoColor() {
        return KlausToolbarTheme.BORDER_COLOR;
    }

    private void installEscapeKey() {
        // Bound in the root pane for WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child has
        // focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(UiConstants.KEY_ESCAPE, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE",
                new EscapeAction(this));
    }

    /**
     * The result is stored before notifyAll so that a waiting thread sees it when woken; the
     * synchronized block is needed because notifyAll requires the monitor.
     */
    protected void closeWithResult(int result) {
        this.result = result;
        dispose();
        synchronized (this) {
            notifyAll();
        }
    }

    public boolean isNewExam() {
        return result == 1;
    }

    /**
     * Both backup checks need a selection, since elementAt(-1) throws. A null backupFile never
     * equals a path, so without a backup, result 0 means the selected recent file.
     */
    public boolean isOpenSelectedExam() {
        return result == 0 && !getSelectedFile().equals(backupFile);
    }

    public boolean isOpenBackupExam() {
        return result == 0 && getSelectedFile().equals(backupFile);
    }

    /**
     * @return - the selected file
     */
    public String getSelectedFile() {
        return examFiles.elementAt(examList.getSelectedIndex());
    }

    public boolean isOpenExisting() {
        return result == 2;
    }

    public boolean hasResult() {
        return result >= 0;
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    @NonNls
    String getLogoName() {
        // Online mode uses its own logo; otherwise English selects one logo and every other
        // language the remaining one.
        if (KlausMain.isOnline()) {
            return "klaus-startseite-online";
        } else {
            return "en".equals(Language.getDefaultLanguage().getTwoLetterCode()) ? "edgar-logo" : "Klaus5-papier-Logo";
        }

    }

    @NonNls
    String getIconName() {
        return "klaus-icon";
    }

    private JList createExamList() {
        // At most getMaxRecentFiles entries, which is four here.
        examFiles = Initializer.getLastOpenFiles(getMaxRecentFiles());

        String lastElement = null;
        if (!examFiles.isEmpty()) lastElement = examFiles.firstElement();
		// Only the first entry counts as the last exam, and only if its file still exists.
		hasLastExam = lastElement != null && Stuff.fileExists(new File(lastElement));

		hasBackup = false;
        // The backup is offered only when the last exam is gone; it is inserted at index 0 so it
        // becomes the default selection.
        if (!hasLastExam) {
            backupFile = Config.getValue("last.backup.file");
			hasBackup = backupFile != null && Stuff.fileExists(new File(backupFile));
            if (hasBackup) examFiles.insertElementAt(backupFile, 0);
        }
        Vector names = new Vector();
        for (String file : examFiles) {
            String e = "";
            // Recent files show only their name; the backup shows a message built from its path
            // and its modification date.
            if (!file.equals(backupFile)) {
                e = new File(file).getName();
            } else if (hasBackup) {
                String date = " (" + Stuff.formatDate(new Date(new File(backupFile).lastModified())) + ")";
                e = Messages.getString("filestartup.backup.file", file, date);
            }
            // Labels are cut to 40 characters, so a 55-character name keeps its first 40.
            if (e.length() > 40) e = e.substring(0, 40);
            names.addElement(e);
        }
        java.awt.Rectangle r = getListBounds();
        int h = getListCellHeight();
        examList = new JList<String>(names);
        examList.setCellRenderer(new ExamListRenderer(getRendererColumns(), KlausToolbarTheme.BACKGROUND_COLOR));
        examList.setFixedCellHeight(h);
        examList.setBounds(r);
        examList.setForeground(getListForeground());
        examList.setBackground(getListBackground());
        examList.setSelectionForeground(getSelectionForeground());
        examList.setSelectionBackground(getSelectionBackground());
        examList.setOpaque(false);
        // Single selection keeps exactly one index for getSelectedFile and the double-click
        // listener.
        examList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first entry is preselected, so the last-exam button opens it unless the user selects
        // another.
        if (!examFiles.isEmpty()) {
            examList.setSelectedIndex(0);
        }
        examList.addMouseListener(new ListDoubleClickListener(this));
        examList.setOpaque(false);
        return examList;
    }

    public int getMaxRecentFiles() {
        return 4;
    }

    protected Color getBaseTextColor() {
        return UiConstants.DARK_SLATE;
    }

    protected Color getListForeground() {
        return getBaseTextColor();
    }

    protected Color getListBackground() {
        return new Color(245, 250, 255);
    }

    protected Color getSelectionForeground() {
        return Color.WHITE;
    }

    protected Color getSelectionBackground() {
        // The selection uses the list foreground as its background with white text, inverting the
        // normal colours.
        return getListForeground();
    }
}
