/*
 * Sends one mail per user in items, with subject and body placeholders filled from that user. A
 * user without an email, or whose address can't be turned into an InternetAddress, is recorded
 * through addFailure and skipped. After the loop throwIfFailed runs before clearMessage; setItems
 * must be called before execute.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import lombok.SneakyThrows;

public class UserEmailTask extends MailAction {
    private List<User> items;

    @Override
    @SneakyThrows
    public void execute() {
        sendMail();

        int length = items.size();
        int i = 0;

        for (User item : items) {
            // Progress uses the count before the increment: with 4 users the values are 0, 25, 50
            // and 75.
            fireProgress((int) (i++ * 1.0 / length * 100), getName(), item.getUserName());

            if (!Stuff.isNotEmpty(item.getEmail())) {
                addFailure(item.getFullName(), item.getEmail());
                continue;
            }

            putAddressName(item.getEmail(), item.getFullName());

            InternetAddress iAdr = SettingSupport.toInternetAddress(
                    item.getEmail(), item.getFullName());

            if (iAdr == null) {
                // Unlike a missing address, this failure is recorded under the user name rather
                // than the full name.
                addFailure(item.getUserName(), item.getEmail());
                continue;
            }

            mailer.setToAddresses(iAdr);

            try {
                // The common attachments are added for each user, since every user gets a separate
                // message.
                mailer.addAttachments(attachments);
            } catch (MessagingException e) {
                throw new DataException("Could not attach files", e);
            }

            mailer.setText(SettingSupport.fillUser(item, body));
            mailer.setSubject(SettingSupport.fillUser(item, subject));
            
            sendOne();
        }
        
        throwIfFailed();
        clearMessage();
    }
    
    @Override
    public String getName() {
        return Messages.getString("emaildialog.user.title");
    }
    
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * 
     * @param value
     *            Benutzer, an die die Mail versandt wird.
     */
    public void setItems(List<User> value) {
        items = value;
    }
}
