/*
 * Tab group for portal settings that keeps the custom font view and the CSS layout view from both
 * being active. buildTabs creates the two toggles, passing itself, and the main settings panel,
 * and stores them in fields. refresh, reload and the toggles' callbacks use those fields, so
 * buildTabs must run first. refresh applies the panel, warns once about a missing base URL, then
 * enables or disables each of the two views from the stored configuration, and finally offers a
 * layout restore.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.util.ArrayList;
import java.util.List;

public class OnlineSettingsPageWithFonts extends CachedTabGroup {





    @Override
    public String getShortTitle() {
        return Messages.getString("questorpro.portalpersp.bt", new Object[0]);
    }

    @Override
    public String getDescription() {
        return Messages.getString("questorpro.portalpersp.tt", new Object[0]);
    }

    @Override
    public String getTitle() {
        return Messages.getString("questorpro.portalpersp.tt", new Object[0]);
    }

    @Override
    public String getKey() {
        return "mp_online-einstellungen";
    }

    @Override
    public void refresh() {
        super.refresh();
        mainSettingsPanel.applyAll();
        String hintKey = "portalurl.unset.hint";
        // The global value acts as a shown-once flag: after the first pass it is true, so later
        // refreshes skip the base URL check even if the URL is still empty.
        Object val = Main.getGlobalValue(hintKey);
        if (val == null) {
            // Only one issue can be added here; when the URL is set the list stays empty and no
            // dialog appears.
            List<String> issues=new ArrayList<>(2);
            // warn once if the base URL is not configured:

            if (Stuff.isEmpty(PortalUrls.getBaseUrl())) {
                issues.add("Basis-URL ist nicht konfiguriert.\nDie Basis-URL muss gesetzt werden, damit die Online-Funktionen verfügbar sind.\nDie Einstellung finden Sie unter Websiteoptionen -> Basis-URL der Befragungswebsite\n");
            }
            showMissingConfigWarning(issues);
            Main.setGlobalValue(hintKey, true);
        }
        final WebStylesQuestor webStyles = WebStylesQuestor.getInstance();
        // Custom colours in any published evaluation of the root area disable the CSS layout view,
        // using the same message CustomFontToggle uses.
        if (webStyles.isCustomColorsUsed(Area2.getRoot().getPublishedEvaluations())) {
            disableView(cssLayoutToggle, getFallbackView(), "Eigene Schrift und Farben sind gewählt");
        } else {
            enableView(cssLayoutToggle);
        }

        // The two checks are independent, so both views can end up disabled, for example with
        // custom colours and a web CSS set at once.
        if (OnlineSettings.hasWebCss() || OnlineSettings.isWebHeadDefault()) {
            disableView(customFontToggle, getFallbackView(), "Schrift und Farben sind Teil der CSS-Konfigation in der Sicht \"Layout\"");
        } else {
            enableView(customFontToggle);
        }

        LayoutBackup.offerRestore(Area2.getRoot().getPublishedEvaluations());
    }

    public void showMissingConfigWarning(List<String> issues) {
        // An empty list shows nothing; otherwise the issues are joined with line breaks into one
        // error dialog.
        if(issues.isEmpty()) {
            return;
        }
        SwingHelpers.showErrorDialog("Fehlende Konfigurationen", String.join("\n", issues));
    }

    @Override
    public void reload() {
        super.reload();
        // The main panel is cleared after the group's own reload, which needs buildTabs to have
        // set mainSettingsPanel.
        mainSettingsPanel.clearAll();
    }

    private GlobalScopeTypes mainSettingsPanel;

    @Override
    protected List<? extends AbstractView[]> buildTabs(ParticipantType participantType) {
        customFontToggle = new CustomFontToggle(this);
        cssLayoutToggle = new CssLayoutToggle(this);

        List<AbstractView[]> sections = new ArrayList<>();
        sections.add(new AbstractView[]{new PortalOptionsPage()});
        sections.add(new AbstractView[]{new FaviconSettingsPage()});
        sections.add(new AbstractView[]{new LegalNoticeSection()});
        sections.add(new AbstractView[]{new SpecificationsPage()});
        sections.add(new AbstractView[]{customFontToggle});
        sections.add(new AbstractView[]{new CustomPortalPage()});
        sections.add(new AbstractView[]{cssLayoutToggle});
        sections.add(new AbstractView[]{new AltWebDocumentGroup()});
        sections.add(new AbstractView[]{new MailServerSettingsPage()});
        // Each buildTabs call replaces the panel, so refresh and reload act on the latest one.
        mainSettingsPanel = new GlobalScopeTypes();
        sections.add(new AbstractView[]{mainSettingsPanel});

        if (Initializer.isFeatureAllowed(Feature.QUESTOR_API)) {
            sections.add(new AbstractView[]{new ApiAccessEditor()});
            sections.add(new AbstractView[]{new SystemApiAccessPanel()});
        }
        return sections;
    }

    /**
     * Package-private because CustomFontToggle and CssLayoutToggle each disable or enable the
     * other through these fields.
     */
    FontToggleBase customFontToggle;
    CoordinateLayoutPanel cssLayoutToggle;
}
