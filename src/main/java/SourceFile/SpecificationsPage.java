/*
 * Defaults tab in which each child view edits the defaults of one parameter group. The list is
 * built once, with the portal settings view always present and the PDF receipt settings view only
 * when that feature is allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class SpecificationsPage extends DefaultsTab
{
    private ArrayList<AbstractView> pages;

    @Override
    protected AbstractView createChild(ParamGroup2 group)
    {
        return new ParameterDefaultsView(group);
    }

    @Override
    public List<? extends AbstractView> getTabs()
    {
        // Cached, so a later change to the allowed features does not alter the list.
        if (pages == null)
        {
            pages = new ArrayList<>();

            pages.add(createChild(PortalSettings.getInstance()));

            if (Initializer.isFeatureAllowed(Feature.PDF_RECEIPT))
            {
                pages.add(createChild(PdfReceiptSettings.getInstance()));
            }

        }
        return pages;
    }

    @Override
    protected String isShowErrorDialog()
    {
        return "Vorgaben für neue Befragungen anpassen";
    }

    @Override
    public String getIconName()
    {
        return "specifications";
    }
}
