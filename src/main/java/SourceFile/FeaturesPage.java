/*
 * Perspective for switching features on and off system-wide, with one SystemFeaturesPage view and
 * its description reused as the title.
 */
package SourceFile;

public class FeaturesPage
extends ViewPerspective {
    @Override
    protected AbstractView[][] getViewGroups() {
        // Builds a new view on every call; nothing is cached.
        return new AbstractView[][]{{new SystemFeaturesPage()}};
    }

    @Override
    public String getKey() {
        return "mp_features";
    }

    @Override
    public String getShortTitle() {
        return "Features";
    }

    @Override
    public String getDescription() {
        return "Systemweit Features ein- und ausschalten";
    }

    @Override
    public String getTitle() {
        return this.getDescription();
    }
}
