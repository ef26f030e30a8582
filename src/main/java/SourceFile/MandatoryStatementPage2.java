/*
 * Groups the project's mandatory statement pages as tabs. An imprint comes first when the per-area
 * imprint feature is allowed, followed by the privacy policy and the accessibility statement.
 * Every label method returns the same fixed title.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class MandatoryStatementPage2 extends TabbedView {
    private List<AbstractView> pages;

    @Override
    public synchronized List<? extends AbstractView> getTabs() {
        // The list is built once under the method's lock, so concurrent first calls share one
        // list. The feature check is not repeated later, so the view keeps two or three tabs.
        if (pages == null) {
            pages = new ArrayList<>();

            if (Initializer.isFeatureAllowed(Feature.IMPRESSUM_PER_AREA_PROJECT)) {
                pages.add(new ProjectImprint());
            }
            pages.add(new ProjectPrivacyPolicy());
            pages.add(new ProjectAccessibilityStatement());
        }
        return pages;
    }

    @Override
    protected String isShowErrorDialog() {
        return "Pflichtangaben";
    }

    @Override
    public String getFinishError() {
        return "Pflichtangaben";
    }

    @Override
    public String getTitleKey() {
        return "Pflichtangaben";
    }

    @Override
    public String getAction() {
        return "Pflichtangaben";
    }

    @Override
    public String getIconName() {
        return "mandatory_statement";
    }
}
