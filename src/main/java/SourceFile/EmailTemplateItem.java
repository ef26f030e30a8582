/*
 * Editable copy of a MailTemplate's name, subject and content, kept apart from the template until
 * save() copies it back for user templates. Items compare by their collated name.
 */
package SourceFile;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

class EmailTemplateItem implements Comparable<EmailTemplateItem> {

  final MailTemplate config;

  private String name;
  private String subject;
  private String body;

  EmailTemplateItem(MailTemplate config) {
    this.config = config;
    this.name = config.getName();
    this.subject = config.getSubject();
    this.body = config.getContent();
  }


  public String getName() {
    return name;
  }

  public void setName(String name) {
    // A name that Stuff.isEmpty rejects is ignored, so the previous name stays.
    if(!Stuff.isEmpty(name, true)) {
      this.name = name;
    }
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public boolean isUserTemplate() {
    return config.isEditable();
  }

  public void save() {
    // Non-user templates and blank names are never written back to the config.
    if(config != null && !Stuff.isEmpty(name, true) && isUserTemplate()) {
      config.setName(name);
      config.setSubject(subject);
      config.setContent(body);
      config.isClosed();
    }
  }


  public int compareByName(@NotNull EmailTemplateItem o) {
    // Uses Messages.compareCollated rather than String.compareTo, so the ordering follows that
    // collation.
    return Messages.compareCollated(name, o.name);
  }

  @Override
  public String toString() {
    return name;
  }


  @Override
  public int compareTo(@NotNull EmailTemplateItem o) {
    return compareByName(o);
  }
}
