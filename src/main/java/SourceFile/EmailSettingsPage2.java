/*
 * Settings perspective under the key np_email that shows the mail settings page and the e-mail
 * template view side by side in a single view group.
 */
package SourceFile;

/**
 * Eine Perspektive, welche die Sub-Sektionen zur Einstellung und Vorlage von E-Mails präsentiert. 
 */
public class EmailSettingsPage2 extends EmailSettingsPerspective
{
   @Override
   public String getKey ()
   {
      return "np_email";
   }

   @Override
   public String getShortTitle()
   {
      return "E-Mail";
   }

   @Override
   protected AbstractView[][] getViewGroups()
   {
      // A new array with fresh view instances is built on every call.
      return new AbstractView[][] { { new MailSettingsPage2(), new EmailTemplateView()} };
   }

   @Override
   public String getDescription()
   {
      return "E-Mail-Einstellungen und -Vorlagen";
   }

   @Override
   public String getTitle()
   {
      return "E-Mail-Einstellungen und -Vorlagen";
   }
}
