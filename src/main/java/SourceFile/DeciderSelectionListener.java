/*
 * Writes the id of the selected combo box item into a setting, under the default language at index
 * 0. It does this whenever the selection changes while the owning RecoTypePanel has change
 * notification turned on.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.Map;

public class DeciderSelectionListener<T extends Identifiable> implements ValueChangeListener
{
    private Setting2         storage;

    private EmptyAwareComboBox<T> selector;

    final RecoTypePanel owner;

    DeciderSelectionListener(RecoTypePanel owner, Setting2 storage)
    {
        this.owner = owner;
        this.storage = storage;
    }

    @Override
    public void valueChanged()
    {
        if (owner.notifyChanges)
        {
            Map<Language, String> newValues = new HashMap<>();
            newValues.put(Language.getDefaultLanguage(), selector.getSelectedValue().getDbId());
            storage.setStringValues(Application.getDatabase(), 0, newValues);
        }
    }

    /**
     * This must be set before the first change event, because valueChanged dereferences the
     * selector.
     */
    public void setSelector(EmptyAwareComboBox<T> selector)
    {
        this.selector = selector;
    }

}
