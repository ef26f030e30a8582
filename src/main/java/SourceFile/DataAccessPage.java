/*
 * Assembles the web data access page from a fixed sequence of settings views, each placed in its
 * own single-view group, and appends the API account views only when the API feature is allowed.
 * The getters supply its labels and the key under which it is identified.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class DataAccessPage extends ViewPerspective {
    @Override
    public String getShortTitle() {
        return "Datenzugriff";
    }

    @Override
    public String getDescription() {
        return "Konten und Einstellungen für Portal-Konten und API";
    }

    @Override
    public String getTitle() {
        return "Datenzugriff über das Web konfigurieren";
    }

    @Override
    public String getKey() {
        return "mp_datenzugriff";
    }

    @Override
    protected AbstractView[][] getViewGroups() {
        List<AbstractView[]> viewGroups = new ArrayList<>();

        viewGroups.add(asViewArray(new ShortLinkPanel()));
        viewGroups.add(asViewArray(new ViewSeparator()));

        viewGroups.add(asViewArray(new PortalAccountsPage()));
        viewGroups.add(asViewArray(new DetailEvaluationSettings2()));
        viewGroups.add(asViewArray(new DetailSummarySettings()));
        viewGroups.add(asViewArray(new RawDataSettings()));
        viewGroups.add(asViewArray(new DestilleDataSettings()));

        // The API block adds three groups, starting with its own separator, so that separator
        // never appears without the API views.
        if (Initializer.isFeatureAllowed(Feature.QUESTOR_API)) {
            viewGroups.add(asViewArray(new ViewSeparator()));
            viewGroups.add(asViewArray(new ApiAccountsPage()));
            viewGroups.add(asViewArray(new ApiAccessPanel()));
        }

        return toViewGroups(viewGroups);
    }
}
