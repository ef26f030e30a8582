package SourceFile;

import java.io.Serializable;

/**
 * One config of the mail setting evaluation: the template name and evaluation it is bound to,
 * together with a key, a description and the template type.
 */
public class MailSettingConfig implements Serializable {
    MailTemplateKey binding = new MailTemplateKey();
    String key;
    String description;
    /* stores the type */
    private TemplateType type;
    MailSettingConfig() {
    }

    public MailSettingConfig(String template, String description, String key, Evaluation evaluation) {
        this(template, description, key, evaluation, TemplateType.PREDEFINED);
    }

    /**
     * Stores the configuration of a link to a mail template.
     * @param type the type of the template
     */
    public MailSettingConfig(String template, String description, String key, Evaluation evaluation, TemplateType type) {
        // The template name and evaluation together form the binding key.
        this.binding.name = template;
        this.binding.evaluation = evaluation;
        this.description = description;
        this.key = key;
        this.type = type;
    }

    public String getName() {
        return binding.name;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public EvaluationInfo getTarget() {
        return binding.evaluation.getInfo();
    }


    public void setName(String template) {
        this.binding.name = template;
    }

    void setTarget(Evaluation evaluation) {
        this.binding.evaluation = evaluation;
    }

    public MailSettingConfig withTarget(String name, Evaluation target) {
        // A retargeted copy is always NORMAL, whatever this config's type.
        return new MailSettingConfig(name, description, key, target, TemplateType.NORMAL);
    }

    public TemplateType getType() {
        // Older serialized data may lack a type, so null reads as NORMAL.
        if (type == null)
            type = TemplateType.NORMAL;
        return type;
    }

    public void setType(TemplateType type) {
        this.type = type;
    }
}
