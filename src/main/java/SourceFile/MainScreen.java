/*
 * Builds the main screen: a header with project details and two dialog buttons, then an
 * eight-column grid of tile buttons in four rows. With a model, the buttons come from the model's
 * perspective lists and each click opens its perspective. actionButtons keeps those buttons so
 * that updateButtonStates can enable, hide and retitle them from each perspective's subtitle.
 * Without a model, a fixed sample layout is built from resource names, and its buttons do nothing.
 * rebuild clears and rebuilds everything and runs from the constructor and from dispose; refresh
 * queues the model's actions, and updateLabels fills the header.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ButtonUI;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class MainScreen extends JPanel implements MainScreenContent {
  private static final Logger LOG = Logger.getLogger(MainScreen.class.getName());
  private static final Dimension EMPTY_SIZE = new Dimension(0, 0);
  /**
   * Shared by every button cell: push and grow let the zero-size buttons fill their cell.
   */
  private static final CC buttonConstraints = new CC().push().grow().pad(-3, -3, 6, 6);
  /**
   * Each badge label and group panel spans two of the eight columns, so four of them fill a row.
   */
  private static final CC wideConstraints = new CC().spanX(2).grow().push();
  /**
   * Group buttons get no border and a darker shadow; the colored UI draws a steel blue border with
   * a lighter shadow.
   */
  private static final ButtonUI plainButtonUi = new ShadowButtonUI(null, 6, 160);
  private static final ButtonUI coloredButtonUi = new ShadowButtonUI(UiConstants.STEEL_BLUE, 6, 100);
  protected final MainWindow model;
  private JLabel projectLabel;
  private JLabel typeLabel;
  private JLabel mappingLabel;
  private JLabel languageLabel;
  private JLabel userLabel;
  private HashMap<AbstractTilePanel, ImageButton> actionButtons = new HashMap<>();

  public MainScreen(MainWindow model) {
    this.model = model;
    rebuild();
  }

  private void buildLayout() {
    setBackground(Application.getTheme().getBackgroundColor());
    // Eight equal columns (size group v, 20 px gaps), wrapping after eight cells. Row 0 is fixed
    // at 140 px and holds the header, the status tile and the logo. Row 1 holds the badge labels,
    // row 2 the group panels and row 3 the extra buttons. Rows 2 and 3 share spare height at 30 to
    // 10.
    setLayout(new MigLayout(
        new LC()
            .insets("20", "20", "40", "0")
            .wrapAfter(8),
        new AC().
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20").
            fill().grow().sizeGroup("v").
            gap("20")
        ,
        new AC().
            align("bottom").size("140:140:140").gap("15").
            align("bottom").grow(0).shrink(0).gap("0").
            fill().grow(30.0f).shrink(30.0f).gap("20").
            fill().grow(10.0f).shrink(10.0f).gap("30")
    ));
    // The header takes columns 0 to 3 of row 0.
    add(createHeader(), new CC().spanX(4).grow());

    if (model != null) {
      List<AbstractTilePanel> mainPerspectives = model.getMainPerspectives();
      // Index 0 is the status tile; 1-3, 4-6, 7-9 and 10-12 fill the four groups; null entries
      // become empty cells.
      if (mainPerspectives.size() != 13) {
        throw new IllegalStateException("This MainScreen needs exactly 13 main perspectives: first the status perspective, then 4 groups of 3 each. You can put null in the list to generate an empty space.");
      }
      List<AbstractTilePanel> subordPerspectives = new ArrayList<>();
      subordPerspectives.addAll(model.getSubordPerspectives());
      subordPerspectives.addAll(model.getSpecialPerspectives());
      // Subordinate and special perspectives share row 3, one per column, hence at most eight.
      if (subordPerspectives.size() > 8) {
        throw new IllegalStateException("This MainScreen can only handle a maximum of 8 subord perspectives");
      }

      // The status tile takes column 4 of row 0.
      addPerspectiveButtons(this, coloredButtonUi, mainPerspectives, 0, 1);
      addLogo();

      add(createPerspectiveLabel(QuestorProTheme.DARK_BLUE, 1), wideConstraints);
      add(createPerspectiveLabel(UiConstants.STEEL_BLUE, 2), wideConstraints);
      add(createPerspectiveLabel(UiConstants.STEEL_BLUE, 3), wideConstraints);
      add(createPerspectiveLabel(QuestorProTheme.LIGHT_BLUE, 4), wideConstraints);

      JPanel needsNothing = createGroupPanel(QuestorProTheme.DARK_BLUE);
      addPerspectiveButtons(needsNothing, plainButtonUi, mainPerspectives, 1, 3);
      add(needsNothing, wideConstraints);

      JPanel paper = createGroupPanel(UiConstants.STEEL_BLUE);
      // Without the feature, the group still gets its buttons, only with a tooltip saying these
      // functions are inactive.
      if (!Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
        paper.setToolTipText("Diese Funktionen sind inaktiv. Sie k\u00f6nnen das Feature \"Befragungung auf Papier\" kostenpflichtig freischalten lassen.");
      }
      addPerspectiveButtons(paper, plainButtonUi, mainPerspectives, 4, 3);
      add(paper, wideConstraints);

      JPanel online = createGroupPanel(UiConstants.STEEL_BLUE);
      if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
        online.setToolTipText("Diese Funktionen sind inaktiv. Sie k\u00f6nnen das Feature \"Befragung im Online-Portal\" kostenpflichtig freischalten lassen.");
      }
      addPerspectiveButtons(online, plainButtonUi, mainPerspectives, 7, 3);
      add(online, wideConstraints);

      JPanel needsEverything = createGroupPanel(QuestorProTheme.LIGHT_BLUE);
      addPerspectiveButtons(needsEverything, plainButtonUi, mainPerspectives, 10, 3);
      add(needsEverything, wideConstraints);

      addPerspectiveButtons(this, coloredButtonUi, subordPerspectives, 0, subordPerspectives.size());
    }
    else {
      // No model: a sample layout on the same grid, whose buttons have no listener and are not in
      // actionButtons.
      addButtons(this, coloredButtonUi,
          "Status", "Rücklauf"
      );

      addLogo();

      add(createPerspectiveLabel(QuestorProTheme.DARK_BLUE, 1), wideConstraints);
      add(createPerspectiveLabel(UiConstants.STEEL_BLUE, 2), wideConstraints);
      add(createPerspectiveLabel(UiConstants.STEEL_BLUE, 3), wideConstraints);
      add(createPerspectiveLabel(UiConstants.HOVER_COLOR, 4), wideConstraints);

      JPanel befragung = createGroupPanel(QuestorProTheme.DARK_BLUE);
      addButtons(befragung, plainButtonUi,
          "mp_befragte", "Befragte",
          "mp_katalogdesigner", "Fragen",
          "mp_wellen", "Wellen"
      );
      add(befragung, wideConstraints);

      JPanel phase1 = createGroupPanel(UiConstants.STEEL_BLUE);
      addButtons(phase1, plainButtonUi,
          "mp_drucken", "Drucken",
          "mp_scanverarbeitung", "Erfassen"
      );
      // The empty label takes the third slot, so this group also has three equal rows.
      phase1.add(new JLabel(""));
      add(phase1, wideConstraints);

      JPanel phase2 = createGroupPanel(UiConstants.STEEL_BLUE);
      addButtons(phase2, plainButtonUi,
          "Voransicht/Einstellungen", "Voransicht/Einstellungen",
          "mp_veroeffentlichen", "Veröffentlichen",
          "np_auswertungslogin", "Datenabruf"
      );
      add(phase2, wideConstraints);

      JPanel phase3 = createGroupPanel(UiConstants.HOVER_COLOR);
      addButtons(phase3, plainButtonUi,
          "mp_auswertungen", "Allgemeine Auswertungen",
          "mp_export", "Export",
          "mp_rohdaten", "Rohdaten"
      );
      add(phase3, wideConstraints);
      // These five buttons fill the first five columns of row 3.
      addButtons(this, coloredButtonUi,
          "np_help", "Hilfe",
          "np_serverjobs", "Aufgaben",
          "np_email", "E-Mail",
          "Reserve 1", "Reserve 1",
          "Reserve 2", "Reserve 2"
      );
    }
  }

  /**
   * Adds num entries starting at offset; each range must stay inside the list, or get throws.
   */
  private void addPerspectiveButtons(JPanel buttonHolder, ButtonUI coloredButtonUi, List<AbstractTilePanel> perspectiveList, int offset, int num) {
    for (int i = 0; i < num; i++) {
      AbstractTilePanel per = perspectiveList.get(offset + i);
      if (per == null) {
        // The zero-size placeholder keeps the cell occupied, so later tiles stay in their columns.
        JLabel button = new JLabel();
        applyFixedSize(button);
        buttonHolder.add(button, buttonConstraints);
      }
      else {
        ImageButton button = per.createButton(coloredButtonUi);
        button.setToolTipText(per.getDescription());
        button.addActionListener(al -> {
          model.openPerspective(per, false, null);
        });
        buttonHolder.add(button, buttonConstraints);
        // Registered so that updateButtonStates can change it; a perspective listed twice keeps
        // only its last button.
        actionButtons.put(per, button);
      }
    }
  }

  private void addLogo() {
    JLabel logo = new LogoLabel("QP5_Logo_Wort_Bild_Marke");
    logo.setVerticalAlignment(SwingConstants.CENTER);
    logo.setHorizontalAlignment(SwingConstants.RIGHT);
    logo.setOpaque(false);
    applyFixedSize(logo);
    // skip(1) leaves column 5 empty, and spanX(2) gives the logo columns 6 and 7.
    add(logo, new CC().skip(1).spanX(2).grow().pad(0,-20,0,10));
  }

  /**
   * Zero preferred and minimum size let MigLayout's grow constraints alone set the size, as
   * ImageButton and LogoLabel get by overriding.
   */
  private static void applyFixedSize(JComponent panel) {
    panel.setPreferredSize(EMPTY_SIZE);
    panel.setMinimumSize(EMPTY_SIZE);
  }

  private Component createHeader() {
    // Two cells per row: the label column and the button column side by side.
    JPanel header = new JPanel(new MigLayout(new LC().insetsAll("5").gridGapX("5").wrapAfter(2).alignY("center"), new AC().align("left").grow().fill().gap("0").size("50")));
    header.setBackground(Color.WHITE);
    header.setBorder(new LineBorder(UiConstants.HOVER_COLOR, 1));
    header.setOpaque(true);
    applyFixedSize(header);
    JPanel headerLabels = new JPanel(new MigLayout(new LC().wrapAfter(1)));
    headerLabels.setOpaque(false);
    projectLabel = ComponentFactory.createLabel();
    CC cc = new CC().maxWidth("100%");
    headerLabels.add(projectLabel, cc);

    // languageLabel is created only with this feature; updateLabels tests the same feature before
    // writing to it.
    boolean canUse18n = Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
    typeLabel = ComponentFactory.createLabel();
    headerLabels.add(typeLabel, cc);
    mappingLabel = ComponentFactory.createLabel();
    headerLabels.add(mappingLabel, cc);
    if (canUse18n) {
      languageLabel = ComponentFactory.createLabel();
      headerLabels.add(languageLabel, cc);
    }
    userLabel = ComponentFactory.createLabel();
    // The unrelated gap sets the user line apart from the project details above it.
    headerLabels.add(userLabel, new CC().maxWidth("100%").gapTop("unrel"));

    JPanel headerButtons = new JPanel(new MigLayout(new LC().wrapAfter(1)));
    headerButtons.setOpaque(false);
    headerButtons.add(new DialogButton(new ProjectSettingsDialog(), "project_settings"));

    CloseProjectDialog closeProjectDialog = new CloseProjectDialog();
    // Closing reads the current user first, hides the main frame, then initializes and starts a
    // new StartApplication with that user.
    closeProjectDialog.setSubmitListener((SubmitListener3) () -> {
      User user = Application.getUser();
      Application.hideMainFrame();
      StartApplication application = new StartApplication();
      application.initialize();
      application.start(user);
    });
    headerButtons.add(new DialogButton(closeProjectDialog, "close_project"));

    // The labels stop 60 px short of the header's width, leaving room for the button column.
    header.add(headerLabels, new CC().maxWidth("100%-60"));
    header.add(headerButtons);
    return header;
  }

  @Override
  public void refresh() {
    if (model != null) {
      // Each task from registerApplication is queued on ActionRunner; button states are updated
      // afterwards, even without a model.
      for (ActionTask action : model.registerApplication()) {
        LOG.log(Level.FINE, "Starting main screen activate action: " + action.getName());
        ActionRunner.enqueueAction(action);
      }
    }
    updateButtonStates();
  }

  @Override
  public void updateLabels() {
    // Sample values for the layout that has no model.
    if (model == null) {
      projectLabel.setText("<html><b>TestLayout");
      userLabel.setText("tester, Umfragen");
      typeLabel.setText(SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES.toString());
      mappingLabel.setText(ParticipantType.KNOWN_INVISIBLE_MAPPING.getDisplayText());
      languageLabel.setText("Einsprachig, Deutsch");
    } else {
      Evaluation project = Application.getDatabase();
      projectLabel.setText(HtmlUtils.wrapHtml(HtmlUtils.wrapBold(project.getName())));
      userLabel.setText(Application.getUser().getLoginName() + ", " + project.getFolder().getName());
      typeLabel.setText(project.getProjectMode().toString());
      mappingLabel.setText(project.getParticipantType().getDisplayText());
      if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
        List<Language> languages = project.getLanguages();
        // One language shows as "Einsprachig, <name>"; any other count, including none, joins the
        // display names with commas.
        if (languages.size() == 1) {
          languageLabel.setText("Einsprachig, " + languages.get(0).getDisplayName());
        } else {
          languageLabel.setText(Stuff.join(languages, ", ", l -> ((Language) l).getDisplayName()));
        }
      }
    }
  }

  @Override
  public void init() {
  }

  @Override
  public Component getView() {
    return this;
  }

  /**
   * Recreates the perspectives and layout wholly.
   */
  @Override
  public void rebuild() {
    // removeAll comes first so buildLayout starts from an empty panel; button states are applied
    // only once the new buttons exist.
    removeAll();
    buildLayout();
    updateButtonStates();
  }

  private void updateButtonStates() {
    for (Map.Entry<AbstractTilePanel, ImageButton> entry : actionButtons.entrySet()) {
      ImageButton button = entry.getValue();
      AbstractTilePanel key = entry.getKey();
      String subtitle = key.getSubtitle();
      // Null subtitle: enabled, with the description as tooltip. The marker subtitle: disabled and
      // hidden. Any other text: disabled but shown, with the subtitle as tooltip.
      button.setEnabled(subtitle == null);
      button.setVisible(!Objects.equals(subtitle, "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER"));
      if (subtitle == null || subtitle.equals("DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER")) {
        button.setToolTipText(key.getDescription());
      } else {
        button.setToolTipText(subtitle);
      }
    }
  }

  @Override
  public void dispose() {
    // Disposing rebuilds the screen instead of tearing it down.
    rebuild();
  }


  @Override
  public String getSubtitle() {
    return null;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  private JComponent createPerspectiveLabel(Color color, int number) {
    // Badge with the image main_col_<number> at 32x32; at the fixed 50 px height its circle is 60
    // px wide.
    JLabel label = new ColorBadgeLabel(color, "main_col_" + number, new Dimension(32, 32));
    label.setOpaque(false);
    int height = 50;
    label.setPreferredSize(new Dimension(1000, height));
    label.setMaximumSize(new Dimension(1000, height));
    label.setMinimumSize(new Dimension(40, height));
    String title;
    // Numbers 1-4 name the four groups; any other number leaves the label without a tooltip.
    switch (number) {
      case 1: title = "Vorbereitung der Befragung"; break;
      case 2: title = "Papier-Erhebung"; break;
      case 3: title = "Online-Erhebung"; break;
      case 4: title = "Analyse nach der Befragung"; break;
      default: title = null; break;
    }
    label.setToolTipText(title);
    return label;
  }

  private JPanel createGroupPanel(Color color) {
    // One button per row: three rows of equal height (size group h), 20 px gaps between them and
    // 20 px side insets.
    JPanel panel = new JPanel(new MigLayout(
        new LC()
            .insets("5", "20", "0", "20")
            .wrapAfter(1),
        new AC(),
        new AC().
            fill().grow().sizeGroup("h").
            gap("20").
            fill().grow().sizeGroup("h").
            gap("20").
            fill().grow().sizeGroup("h").
            gap("20")
    ));
    panel.setBackground(color);
    panel.setOpaque(true);
    return panel;
  }

  private void addButtons(JPanel panel, ButtonUI coloredButtonUi, String... labelsAndText) {
    // Reads pairs of resource name and label, so the array needs an even length; a null name adds
    // an empty cell.
    for (int i = 0; i < labelsAndText.length; i += 2) {
      if (labelsAndText[i] == null) {
        panel.add(new JLabel(), buttonConstraints);
      } else {
        panel.add(new ImageButton(labelsAndText[i], labelsAndText[i + 1], coloredButtonUi, SwingConstants.BOTTOM), buttonConstraints);
      }
    }
  }

}
