/*
 * Mail settings panel with QuestionItemFactory fields. Applying selects every field and stores the
 * current user; the passed MailSetting is not used.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class ToolsPage extends MailSettingsPanel2
{

    @NotNull
    @Override
    protected MailSettingsFieldList createFieldFactory()
    {
        return new QuestionItemFactory();
    }

    @Override
    public void applyTo(MailSetting mailSetting)
    {
        forEachField(field -> field.setSelected(true));
        getUser().store();
    }

	
}
