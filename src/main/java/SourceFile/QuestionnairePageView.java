/*
 * Groups the questionnaire settings as tabs. They are a parameter view over the shared
 * PortalSettings instance and, when the PDF receipt feature is allowed, a receipt page. The tab
 * list is built once. reload runs the base reload and then calls ConfirmationPage.create for the
 * current database.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class QuestionnairePageView extends TabbedView {
    protected ArrayList<AbstractView> pages;

    @Override
    public List<? extends AbstractView> getTabs() {
        // The feature check runs only on the first call, so the tab count stays fixed after that.
        if (pages == null) {
            pages = new ArrayList<>();
            pages.add(new ParamSettingsView(PortalSettings.getInstance()));
            if (Initializer.isFeatureAllowed(Feature.PDF_RECEIPT))
                pages.add(new PdfReceiptPage());
        }
        return pages;
    }

    @Override
    public void reload() {
        super.reload();
        ConfirmationPage.create(Application.getCurrentDatabase());
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.questionnairepageview.bt");
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.questionnairepageview.ti");
    }

    @Override
    public String getIconName() {
        return "questionnaire";
    }

    @Override
    public String getTitleKey() {
        return "";
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.questionnairepageview.ti");
    }
}
