/*
 * Keyed store that turns a MailTemplateKey into a new MailTemplate carrying the key's evaluation
 * and name, with its load state set to NOT_LOADED; load does nothing here.
 */
package SourceFile;

/**
 * Creates not yet loaded mail templates for their keys.
 */
class MailSettingLinkFactory implements KeyedStore {
    @Override
    public KeyedEntity get(Object key) {
        return createLink((MailTemplateKey) key);
    }

    public MailTemplate createLink(MailTemplateKey key) {
        MailTemplate template = new MailTemplate();
        template.template.setTarget(key.evaluation);
        template.template.setName(key.name);
        template.loadState = LoadState.NOT_LOADED;
        return template;
    }

    @Override
    public void load(KeyedEntityStore repository) {
    }
}
