/*
 * Background action that tests every user account against the empty password and shows the
 * matching accounts in a dialog. execute walks User.getAll() and reports progress for each
 * account. It collects the users whose checkPassword accepts an empty string. It then builds
 * either a plain no-match message or an HTML bullet list and shows it in a titled dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

class EmptyPasswordCheckTask extends ActionTask {
   @Override
   public void execute() {
      final List<User> users = User.getAll();
      final List<User> emptyUsers = new ArrayList<>();
      final int allCount = users.size();
      int count = 0;

      for (final User user : users) {
         // count++ passes the value before the increment, so with 3 users the progress calls
         // report 0/3, 1/3 and 2/3.
         this.fireProgress(count++, allCount, "Finde Konten mit leerem Passwort",
               "Prüfe " + user.getPasswordHashValue());
         if (user.checkPassword("")) {
            emptyUsers.add(user);
         }
      }

      final StringBuilder message = new StringBuilder();
      if (emptyUsers.isEmpty()) {
         message.append("Keine Konten mit leerem Passwort gefunden");
      } else {
         // The HTML wrapping is used only in the list case so the dialog can render the ul items;
         // the no-match message stays plain text.
         message.append("<html>");
         message.append("Folgende Konten haben ein leeres Passwort:");
         message.append("<ul>");

         for (final User u : emptyUsers) {
            message.append("<li>");
            final String fullName = u.getFullName();
            // A non-blank full name is shown as "Full Name (login)"; a blank or missing name falls
            // back to the login alone.
            if (!Stuff.isBlank(fullName, true)) {
               message.append(fullName);
               message.append(" (");
               message.append(u.getLoginName());
               message.append(")");
            } else {
               message.append(u.getLoginName());
            }

            message.append("</li>");
         }

         message.append("</ul>");
         message.append("</html>");
      }

      GuiFactory.showTitledDialog("Ergebnis", message.toString());
   }

   @Override
   public String getName() {
      return "Konten mit leerem Passwort fnden";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.SINGLE;
   }
}
