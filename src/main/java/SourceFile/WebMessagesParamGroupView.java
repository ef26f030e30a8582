package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Settings view for the portal texts of one page scope. Its header holds a check box that writes
 * key-name visibility into the left context, a language button for area and global scopes when
 * translation is allowed, and a warning with a manual reset button that follow the owning page's
 * resetFailed flag. The table model and editor are created lazily, and the owning page drives
 * updateCorner, createSubViewPanel and setFallbackVisible across all its groups.
 */
class WebMessagesParamGroupView extends ParamSettingsView {
    private ListenedCheckBox checkbox;
    private PageScope kind;
    private JLabel warningLabel;
    private Button manualResetButton;
    final WebMessagesPortalPage owner;

    @SuppressWarnings("unchecked")
    public WebMessagesParamGroupView(WebMessagesPortalPage dialog, PageScope scope_, List sections,
                                     Evaluation keyNames, Evaluation sourceKeySet) {
        // The scope title fills both title arguments; the sections are copied into a ParamGroup2
        // array, so an element of any other type throws ArrayStoreException.
        super(null, keyNames, sourceKeySet, null, scope_.getTitle(),
                scope_.getTitle(), null, (ParamGroup2[]) sections.toArray(new ParamGroup2[0]));
        this.owner = dialog;
        this.kind = scope_;

    }

    @Override
    protected JComponent createHeader(Color backgroundColor) {
        // Each click writes the new state into the left context at once.
        checkbox = GuiFactory.createOptionBox("Schlüsselnamen im Portal anzeigen");
        checkbox.setForeground(Color.white);
        checkbox.addActionListener(e -> {
            boolean selected = checkbox.isSelected();
            leftContext.resolve().setKeyNamesVisible(selected);
        });

        // With hide mode 3, hidden components take no space, so the warning row disappears while
        // no reset has failed.
        ScrollablePanel panel = new ScrollablePanel(new LC().insetsAll("0").hideMode(3));
        panel.setBackground(UiConstants.STEEL_BLUE);
        panel.add(checkbox);

        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            // Language editing is offered only for the area and global scopes.
            if (kind == PageScope.AREA || kind == PageScope.GLOBAL) {
                // The empty growing label pushes the language button to the right edge.
                panel.add(new JLabel(), new CC().growX().pushX());

                LanguageSelectionDialog modal = new LanguageSelectionDialog();
                // A submitted selection is written into the left context and saved at once.
                modal.setSubmitListener(() -> {
                    leftContext.resolve().setLanguages(modal.getSelectedLanguages());
                    leftContext.resolve().save();
                });
                IconButton editLanguages = GuiFactory.createButton(Messages.getString("webmessages.bt.area.available.langs"));
                editLanguages.addActionListener(e -> {
                    // The dialog is preset from the right context's available languages each time
                    // it opens, while the result goes to the left context.
                    modal.setSelectedLanguages(rightContext.resolve().getAvailableLanguages());
                    ActionRunner.execute(modal);
                });
                panel.add(editLanguages);
            }
        }

        warningLabel = new JLabel("Die Portaltexte konnten nicht automatisch zurückgesetzt werden.");
        warningLabel.setForeground(Color.white);
        // The initial visibility comes from the page's flag when the header is built; later
        // changes arrive through setFallbackVisible.
        warningLabel.setVisible(owner.resetFailed);
        manualResetButton = new ManualResetButton(this, "manuell zurücksetzen", ButtonStyle.NONE);
        manualResetButton.setVisible(owner.resetFailed);
        // The warning starts a new row that is split with the button, so both share that row.
        panel.add(warningLabel, new CC().spanX().split(2).newline());
        panel.add(manualResetButton);

        return panel;
    }

    @Override
    protected DataDialog<List<Setting2>> createBulkAction() {
        // Global and area scopes get no bulk action.
        if (kind == PageScope.GLOBAL || kind == PageScope.AREA) {
            return null;
        } else {
            return new StandardSpecificationsTab();
        }
    }

    @Override
    protected String getClassKey() {
        return "WebMessagesDbParamGroupView";
    }



    @Override
    public DbParamsTableModel getTableModel() {
        if (tableModel == null) {
            // Created once with both contexts, and the same model is returned on every later call.
            tableModel = new WebMessagesDbParamList(leftContext, rightContext);
        }
        return tableModel;
    }

    @Override
    public AbstractModelEditor<Setting2> getTitle() {
        if (paramModel == null) {
            paramModel = new HideWebMessageTextAction();
        }
        return paramModel;
    }

    public void updateCorner() {
        // Needs the header to have been built, since the check box is created only in
        // createHeader.
        boolean selected = checkbox.isSelected();
        leftContext.resolve().setKeyNamesVisible(selected);
    }

    public void setFallbackVisible(boolean visible) {
        // A view not shown yet has no header; it shows the page's state when it is built.
        if (warningLabel == null) {
            return;
        }
        warningLabel.setVisible(visible);
        manualResetButton.setVisible(visible);
    }

    public void createSubViewPanel() {
        // Turns key names off in the left context without changing the check box.
        leftContext.resolve().setKeyNamesVisible(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbstractDataTableModel onLeave() {
        return getTableModel();
    }

}
