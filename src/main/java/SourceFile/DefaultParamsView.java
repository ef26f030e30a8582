package SourceFile;

import java.util.List;

/**
 * Zeigt die Parameter mit den Vorgaben (Defaulteinstellungen) für einen Bereich.
 */
class DefaultParamsView extends ParameterDefaultsView {

    public DefaultParamsView(PageScope scope, List<PageDescriptor> pages) {
        // Passes null as the first argument and turns the page list into the section array the
        // parent expects; an empty list gives an empty array.
        super(null, scope.getAdjective() + " Vorgaben", "Vorgaben für " + scope.getDescription(), pages.toArray(new SettingsSection[pages.size()]));
    }

    @Override
    protected String getClassKey() {
        // Fixed key for this view class, independent of the scope passed in.
        return "KoordDefaultWebMessagesDbParamsView";
    }
}
