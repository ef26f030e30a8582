/*
 * Copies a key picked in the dialog's key combo into its name field, skipping the placeholder
 * entry and any events fired while the dialog refills the combo.
 */
package SourceFile;

/**
 * Listener on changes of the key combo.
 */
class CategoryKeyListener implements ValueChangeListener
{
        final CategoryEditDialog dialog;

        CategoryKeyListener(CategoryEditDialog dialog)
        {
                this.dialog = dialog;
        }

        @Override
        public void valueChanged()
        {
                if (this.dialog.ready && !"aus vorhandenen Schlüsseln wählen....".equals(this.dialog.keyCombo.getSelectedItem().toString()))
                {
                        this.dialog.nameField.setText(this.dialog.keyCombo.getSelectedItem().toString());
                }
        }
}
