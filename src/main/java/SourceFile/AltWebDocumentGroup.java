/*
 * Supplies a different tab set than its parent: a read-only page, the font settings panel and the
 * creatable-documents panel.
 */
package SourceFile;

import java.util.List;

public class AltWebDocumentGroup extends WebDocumentGroup
{
    @Override
    public void populate(List<AbstractView> items)
    {
        items.add(new ReadOnlyPage());
		items.add(new FontSettingsPanel());
		items.add(new CreatableDocumentsPanel());
    }


}
