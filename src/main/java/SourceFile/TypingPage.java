/*
 * Builds and drives the page that starts transcription of handwritten answers, either directly in
 * this application or distributed through the online portal. createContent builds the controls
 * once: one AnswerTypePanel per mode, the mode radios and the start button. Only when the online
 * portal feature is allowed does it also build the password, URL and short-link controls and the
 * option boxes, whose states are stored as portal settings of the current database. refresh loads
 * the stored flags and picks the mode from whether a password is set. updateControls then shows
 * the controls of that mode and sets the start button's text and enabled state. A stored password
 * switches the start button from setting a password to clearing it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class TypingPage extends AbstractView
{
    /**
     * Read once in the constructor. Every online-only control is created and shown only when this
     * is true, and stays null otherwise.
     */
    private boolean onlineMode;

    /**
     * One form per mode. Only one is visible at a time, and the start button takes its filter from
     * the panel of the chosen mode.
     */
    private AnswerTypePanel directPanel;
    private AnswerTypePanel distributedPanel;

    private RadioOption directRadio;
    private RadioOption distributedRadio;

    private IconButton startButton;

    private GenericTextField passwordField;

    /**
     * Package-visible so that OpenButton can read the URL to open.
     */
    GenericTextField urlField;
    private ListenedCheckBox statusBox;
    private ListenedCheckBox showQuestionTypeBox;
    private ListenedCheckBox nameBox;
    private ListenedCheckBox inputReleaseBox;
    private ListenedCheckBox deleteOfferBox;
    private ListenedCheckBox keepImageBox;
    private ListenedCheckBox eyeButtonBox;
    private ScrollablePanel panel;

    private JLabel passwordLabel;

    private JLabel urlLabel;

    private ShortlinkEditDialog shortLinkDialog;

    private Button openButton;

    private IconButton shortLinkButton;

    /**
     * May be null, as for DistributedOnlyTypingPage; then the start button always takes the
     * distributed branch.
     */
    private AnonymizeView owner;

    public TypingPage(AnonymizeView owner)
    {
       super();
       this.owner = owner;
       onlineMode = Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
    }

    @Override
    protected String isShowErrorDialog()
    {
       return "Abtippen";
    }

    @Override
    protected JComponent createContent()
    {
       // The content is built once, and later calls return the same panel.
       if (panel != null)
       {
          return panel;
       }

       // Both panels are created before startButton. Their constructors call refresh, which
       // reaches updateControls only once this page is initialized.
       directPanel = new AnswerTypePanel(this);
       distributedPanel = new AnswerTypePanel(this);

       directRadio = GuiFactory.createOptionField("Direktes Abtippen");

       ItemListener listener = e -> updateControls();

       directRadio.addItemListener(listener);
       distributedRadio = GuiFactory.createOptionField("Verteiltes Abtippen");
       distributedRadio.addItemListener(listener);

       // Grouping makes the two radios exclusive.
       GuiFactory.createButtonGroup(directRadio, distributedRadio);

       String buttonText;

       if (onlineMode)
       {
          buttonText = "Abtippen starten/aktivieren";
       }
       else
       {
          buttonText = "Abtippen starten";
       }

       startButton = GuiFactory.createIconButton(buttonText, "tb_start_typing");
       startButton.addActionListener(e -> {
          // Direct mode saves the direct panel's filter and hands over to the owner's typing view;
          // every other case is distributed mode.
          if ((owner != null) && (directRadio.isSelected()))
          {
             QuestionTypeFlags filter = directPanel.getFilter();
             PortalSettings.setAnonymMode(filter, Application.getDatabase());
             owner.showTyping();
          }
          else
          {
             // The filter is saved before any password prompt, so it stays saved even if the
             // prompt is cancelled.
             QuestionTypeFlags filter = distributedPanel.getFilter();
             PortalSettings.setAnonymMode(filter, Application.getDatabase());
             Evaluation result = Application.getDatabase();
             // With no password yet, a password is asked for, stored, shown and turned into the
             // URL. With a password, the else branch clears it to an empty string and releases the
             // evaluation's images.
             if (!PortalSettings.hasAnonymPass(result))
             {
                String pw = null;

                // ask until a valid password is entered or the dialog is cancelled
                while (pw == null)
                {
                   // The dialog returns null on cancel, which the else branch below handles.
                   pw = JOptionPane.showInputDialog(this,
                                                    "Neues Passwort festlegen:");
                   if (pw != null)
                   {
                      // An entry that Stuff.isEmpty reports as empty (with true) is rejected, and
                      // the loop asks again.
                      if (Stuff.isEmpty(pw, true))
                      {
                         GuiFactory.showTitledDialog("Ungültiges Passwort",
                                                     "Das von Ihnen gewählte Passwort"
                                                           + " ist zu kurz. Das Passwort"
                                                           + " muss mindestens 1 Zeichen"
                                                           + " lang sein und darf nur aus"
                                                           + " den folgenden Zeichen bestehen:\n"
                                                           + "a-z A-Z 0-9 $ % & / ( ) - _ ? . ; :");
                         pw = null;
                      }
                      else if (!pw.matches("[a-zA-Z0-9"
                            + "!$%&/()\\-_"
                            + "?,.;:]*"))
                      {
                         GuiFactory.showTitledDialog("Ungültiges Passwort",
                                                     "Im gewählten Passwort befinden sich ungültige Zeichen."
                                                           + " Das Passwort"
                                                           + " muss mindestens 1 Zeichen"
                                                           + " lang sein und darf nur aus"
                                                           + " den folgenden Zeichen bestehen:\n"
                                                           + "a-z A-Z 0-9 $ % & / ( ) - _ ? . ; :");
                         pw = null;
                      }
                   }
                   else
                   {
                      // Cancel leaves without storing a password and without running
                      // updateControls.
                      return;
                   }
                }

                PortalSettings.anonymPass.setPassword(result, pw);
                passwordField.setText(pw);
                // The URL is derived from the evaluation id, the same way updateControls derives
                // it.
                String url = Anonymizer.anonymize(result.getId());
                this.urlField.setText(url);
             }
             else
             {
                PortalSettings.anonymPass.setPassword(result, "");

                ImageComment.releaseForEvaluation(result);
             }

             // Applies the new mode lock and start button text, then revalidates the layout for
             // the changed visibility.
             updateControls();
             revalidate();
          }
       });

       if (onlineMode)
       {
          passwordLabel = GuiFactory.createLabel2("Passwort");
          passwordField = GuiFactory.createSizedField(50, 150);
          passwordField.setEditable(false);
          urlLabel = GuiFactory.createLabel2("URL");
          urlField = GuiFactory.createSizedField(50, 150);
          urlField.setEditable(false);
          openButton = new OpenButton(this, "Öffnen", ButtonStyle.NONE);
          // The listener reads shortLinkDialog only when clicked, so the dialog can be created on
          // the next line.
          shortLinkButton = GuiFactory.createButton(Messages.getString("shortlink.edit.bt"));
          shortLinkButton.addActionListener(e -> shortLinkDialog.setVisible(true));
          shortLinkDialog = new ShortlinkEditDialog(ShortlinkMode.ANONYMIZE);
          // A submitted short link runs updateControls, which refreshes the shown URL and the
          // buttons.
          shortLinkDialog.setSubmitListener(this::updateControls);
          statusBox = GuiFactory.createOptionBox();
          // Each option box writes its flag to the current database on every click; refresh reads
          // the same flags back into the boxes.
          statusBox.addActionListener(e -> PortalSettings.anonymShowChooser.setFlag((TextStore) Application.getDatabase(),
                                                                                    statusBox.isSelected()));
          showQuestionTypeBox = GuiFactory.createOptionBox("Fragetyp und -text anzeigen");
          showQuestionTypeBox.setToolTipText(PortalSettings.anonymShowQuestion.getTooltip());
          showQuestionTypeBox.addActionListener(e -> PortalSettings.anonymShowQuestion.setFlag((TextStore)
                Application.getDatabase(),
                showQuestionTypeBox.isSelected()));
          inputReleaseBox = GuiFactory.createOptionBox("Eingaben müssen freigegeben werden");
          inputReleaseBox.setToolTipText(PortalSettings.anonymQuarantine.getTooltip());
          inputReleaseBox.addActionListener(e -> PortalSettings.anonymQuarantine.setFlag((TextStore)
                Application.getDatabase(),
                inputReleaseBox.isSelected()));
          deleteOfferBox = GuiFactory.createOptionBox("'Löschen' anbieten");
          deleteOfferBox.setToolTipText(PortalSettings.anonymDelete.getTooltip());
          deleteOfferBox.addActionListener(e -> PortalSettings.anonymDelete.setFlag((TextStore)
                Application.getDatabase(),
                deleteOfferBox.isSelected()));
          keepImageBox = GuiFactory.createOptionBox("'Als Bild behalten' anbieten");
          keepImageBox.setToolTipText(PortalSettings.anonymKeep.getTooltip());
          keepImageBox.addActionListener(e -> PortalSettings.anonymKeep.setFlag((TextStore)
                Application.getDatabase(),
                keepImageBox.isSelected()));
          eyeButtonBox = GuiFactory.createOptionBox("'Auge'-Knopf für ganze Seite anzeigen");
          eyeButtonBox.setToolTipText(PortalSettings.anonymEye.getTooltip());
          eyeButtonBox.addActionListener(e -> PortalSettings.anonymEye.setFlag((TextStore)
                Application.getDatabase(),
                eyeButtonBox.isSelected()));

          // The name option exists only in the current mapping mode; elsewhere nameBox stays null,
          // and every use checks for that.
          if (Participant.isMappingModeCurrent())
          {
             nameBox = GuiFactory.createOptionBox("Name/Pseudonym der Teilnehmenden anzeigen");
             nameBox.setToolTipText(PortalSettings.anonymShowName.getTooltip());
             nameBox.addActionListener(e -> PortalSettings.anonymShowName.setFlag((TextStore)
                   Application.getDatabase(),
                   nameBox.isSelected()));
          }
       }

       // Same two-column layout as AnswerTypePanel: right-aligned labels and growing, left-aligned
       // fields.
       panel = new ScrollablePanel(new LC().wrapAfter(2)
                                           .hideMode(3),
                                   new AC().grow(0)
                                           .align("right")
                                           .gap()
                                           .grow(100)
                                           .align("left"));

       Color colour = Application.getConfig()
                                 .getBackgroundColor();
       panel.setBackground(colour);

       // Distributed-only pages show no radios and preselect distributed mode; online pages show
       // both radios in one row.
       if (isDistributedOnly())
       {
          directPanel.setVisible(false);
          distributedPanel.setVisible(true);
          distributedRadio.setSelected(true);
       }
       else if (onlineMode)
       {
          panel.add(directRadio, new CC().alignX("left")
                                         .split(2)
                                         .spanX());
          panel.add(distributedRadio);
       }
       else
       {
          // Offline only direct typing is offered, so only its options are shown.
          distributedPanel.setVisible(false);
       }

       // Both panels are always added; with hideMode 3 the hidden one takes no space.
       panel.add(directPanel, new CC().spanX()
                                      .alignX("left"));
       panel.add(distributedPanel, new CC().spanX()
                                           .alignX("left"));

       if (onlineMode)
       {
          panel.add(passwordLabel);
          panel.add(passwordField, new CC().gapTop("unrel")
                                           .sizeGroupX("textfield"));
          panel.add(urlLabel);
          panel.add(urlField, new CC().growX()
                                      .split(3)
                                      .sizeGroupX("textfield"));
          panel.add(openButton);
          panel.add(shortLinkButton);
          // skip(1) leaves the label column empty, so each option box sits under the fields.
          panel.add(statusBox, new CC().spanX()
                                       .skip(1));
          panel.add(showQuestionTypeBox, new CC().spanX()
                                                 .skip(1));
          panel.add(inputReleaseBox, new CC().spanX()
                                             .skip(1));
          panel.add(deleteOfferBox, new CC().spanX()
                                            .skip(1));
          panel.add(keepImageBox, new CC().spanX()
                                          .skip(1));
          panel.add(eyeButtonBox, new CC().spanX()
                                          .skip(1));

          if (nameBox != null)
          {
             panel.add(nameBox, new CC().spanX()
                                        .skip(1));
          }
       }

       panel.add(startButton, new CC().spanX()
                                      .alignX("left")
                                      .gapTop("2*unrel"));

       SwingHelpers.applyToggleBackground(panel, colour);

       return panel;
    }

    protected boolean isDistributedOnly()
    {
       return false;
    }

    void updateControls()
    {
       // Both stay false offline, so offline the start button depends only on the direct panel's
       // count.
       boolean distMode = false;
       boolean password = false;

       if (onlineMode)
       {
          // These texts include the course term name and are set again on every update.
          statusBox.setText(Messages.getString("anonymizestatusview.showvachooser",
                                               Course.getTermName()));
          statusBox.setToolTipText(Messages.getString(PortalSettings.anonymShowChooser.getTooltip(),
                                                      Course.getTermName()));
          // Distributed-only pages are always in distributed mode, whatever the radio says.
          distMode = isDistributedOnly() || distributedRadio.isSelected();

          if (distMode)
          {
             distributedPanel.setVisible(true);
             directPanel.setVisible(false);
          }
          else
          {
             distributedPanel.setVisible(false);
             directPanel.setVisible(true);
          }

          // Every online-only control is shown only in distributed mode.
          passwordLabel.setVisible(distMode);
          passwordField.setVisible(distMode);
          urlLabel.setVisible(distMode);
          urlField.setVisible(distMode);
          openButton.setVisible(distMode);
          shortLinkButton.setVisible(distMode);
          statusBox.setVisible(distMode);
          showQuestionTypeBox.setVisible(distMode);
          inputReleaseBox.setVisible(distMode);
          deleteOfferBox.setVisible(distMode);
          keepImageBox.setVisible(distMode);
          eyeButtonBox.setVisible(distMode);

          if (nameBox != null)
          {
             nameBox.setVisible(distMode);
          }

          Evaluation evaluation = Application.getDatabase();

          if (distMode)
          {
             // A password that Stuff.isEmpty reports as empty (with true) counts as not set, and
             // the fields then show placeholder texts instead.
             String pw = PortalSettings.anonymPass.getPassword(evaluation);
             password = !Stuff.isEmpty(pw, true);
             passwordField.setText(password ? pw
                                            : "<nicht gesetzt>");
             String url = Anonymizer.anonymize(evaluation.getId());

             if (password)
             {
                // The short-link dialog receives the URL only while a password is set.
                shortLinkDialog.setPendingText(url);
                urlField.setText(url);
             }
             else
             {
                urlField.setText("<nicht aktiv>");
             }

             // While a password is set, the URL buttons work and the mode radios and option boxes
             // are locked, so those settings cannot change while it stays set. statusBox is not
             // locked.
             openButton.setEnabled(password);
             shortLinkButton.setEnabled(password);
             directRadio.setEnabled(!password);
             distributedRadio.setEnabled(!password);
             showQuestionTypeBox.setEnabled(!password);
             inputReleaseBox.setEnabled(!password);
             deleteOfferBox.setEnabled(!password);
             keepImageBox.setEnabled(!password);
             eyeButtonBox.setEnabled(!password);

             if (nameBox != null)
             {
                nameBox.setEnabled(!password);
             }
          }
       }
       if (distMode)
       {
          // With a password the start button clears it, so the button is always enabled and the
          // type filter is locked. Without one, the button needs at least one matching image, so a
          // count of 0 disables it.
          if (password)
          {
             startButton.setEnabled(true);
             distributedPanel.setEnabled(false);
             startButton.setText("Verteiltes Abtippen deaktivieren");
          }
          else
          {
             startButton.setEnabled(distMode && (distributedPanel.countMatching() > 0));
             distributedPanel.setEnabled(true);
             startButton.setText("Verteiltes Abtippen aktivieren");
          }
       }
       else
       {
          // Direct mode needs at least one image matching the direct panel's filter.
          startButton.setEnabled(directPanel.countMatching() > 0);
          startButton.setText("Abtippen starten");
       }
    }

    @Override
    public String getFinishError()
    {
       return "Verteilt";
    }

    @Override
    public String getTitleKey()
    {
       return "Abtippen";
    }

    @Override
    public String getIconName()
    {
       return "distributed_anonymize";
    }

    @Override
    public String getAction()
    {
       return "Abtippen der hochgeladenen handschriftlichen Freitextantworten";
    }

    @Override
    public void reload()
    {
    }

    @Override
    public void refresh()
    {
       // Builds the view on first use, before any control is read.
       if (!this.initialized)
       {
          initView();
       }

       Application.getDatabase()
                  .checkEditable();
       Evaluation eval = Application.getDatabase();

       if (onlineMode)
       {
          statusBox.setSelected(PortalSettings.anonymShowChooser.getFlag((TextStore) eval));
          showQuestionTypeBox.setSelected(PortalSettings.anonymShowQuestion.getFlag((TextStore) eval));
          inputReleaseBox.setSelected(PortalSettings.anonymQuarantine.getFlag((TextStore) eval));
          deleteOfferBox.setSelected(PortalSettings.anonymDelete.getFlag((TextStore) eval));
          keepImageBox.setSelected(PortalSettings.anonymKeep.getFlag((TextStore) eval));
          eyeButtonBox.setSelected(PortalSettings.anonymEye.getFlag((TextStore) eval));
       }

       if (nameBox != null)
       {
          nameBox.setSelected(PortalSettings.anonymShowName.getFlag((TextStore) eval));
       }

       // A stored password selects distributed mode, but only online. Offline the direct radio is
       // always selected, so a password with onlineMode false still gives direct mode.
       boolean dist = PortalSettings.hasAnonymPass(eval);
       directRadio.setSelected(!dist || !onlineMode);
       distributedRadio.setSelected(dist && onlineMode);

       // The radio and flag states are set before updateControls, which reads them.
       updateControls();
    }
}
