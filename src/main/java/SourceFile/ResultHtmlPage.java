package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed view with one settings tab per result kind, teacher details and then lecturer profile,
 * plus a PDF receipt tab when that is available. The tabs are built on the first getTabs call and
 * reused after that.
 */
public class ResultHtmlPage extends TabbedView {

    private ArrayList<AbstractView> items;

    @Override
    public String getFinishError() {
        return "Ergebnisse, HTML";
    }

    @Override
    public List<? extends AbstractView> getTabs() {
        // PDF receipt availability is checked only on this first build, so a later change neither
        // adds nor removes the tab.
        if (items == null) {
            items = new ArrayList<>();
            List<ParamGroup2> resultKinds = getResultKinds();
            for (ParamGroup2 kind : resultKinds) {
                items.add(new ParamSettingsView(kind));
            }
            if (PdfReceiptPage.isPdfReceiptAvailable())
                items.add(new PdfReceiptPage());
        }

        return items;
    }

    /**
     * Returns a new list on each call; its order sets the tab order.
     */
    public static List<ParamGroup2> getResultKinds() {
        List<ParamGroup2> resultKinds = new ArrayList<>();
        resultKinds.add(TeacherDetailsPage.getInstance());
        resultKinds.add(LecturerProfile.getInstance());
        return resultKinds;
    }

    @Override
    protected String isShowErrorDialog() {
        return "Aussehen der HTML-Ergebnisse im Portal";
    }

    @Override
    public String getTitleKey() {
        return "Anpassen";
    }

    @Override
    public String getAction() {
        // The action label is the same text as isShowErrorDialog.
        return isShowErrorDialog();
    }

    @Override
    public String getIconName() {
        return "results";
    }

}
