/*
 * View that creates text inputs and checks their content against the formats registered for each
 * input: BBCode markup, HTML through a per-field HtmlValidator, and URLs. Typing triggers
 * revalidate, which posts errors to MessageBus, while validateField, called by validateAll for
 * each field, shows a dialog instead. The last failing field is kept as the pending error text and
 * focus target until that same field passes. The validating flag is set when a dialog opens and
 * cleared by resetState, and validateField does nothing while it is set.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.EnumSet;
import java.util.HashMap;

import javax.swing.JFrame;

public abstract class TextFieldValidator extends AbstractView {
   /**
    * Every registered field has an entry here, and the format lookups dereference it, so only
    * registered fields may be checked.
    */
   private HashMap<TextInput, EnumSet<ContentFormat>> formats = new HashMap();
   /**
    * Field titles, used in error texts; their key set is what validateAll walks.
    */
   private HashMap<TextInput, String> messages = new HashMap();
   /**
    * Holds entries only for fields registered with HTML.
    */
   private HashMap<TextInput, HtmlValidator> htmlCheckers = new HashMap();
   /**
    * "Title: detail" of the pending failure, or null when none is pending.
    */
   private String errorText;
   private TextInput focusTarget;
   private boolean validating;

   protected abstract void markValid(TextInput var1);

   @Override
   public String getErrorMessage() {
      // Runs the full validation, which may open dialogs, and returns the pending text only when
      // an error remains.
      return this.validateAll() ? this.errorText : null;
   }

   /** Validates every registered field and returns whether an error remains. */
   public boolean validateAll() {
      // Walks fields in HashMap order rather than creation order, and a field's success clears
      // only its own pending error.
      for (TextInput field : this.messages.keySet()) {
         this.validateField(field);
      }
      return this.errorText != null;
   }

   public TextArea createTextArea(String title, int rows, int columns,
         EnumSet<ContentFormat> formats) {
      TextArea textArea = GuiFactory.createTextArea(rows, columns, null);
      this.register(textArea, title, formats);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      return textArea;
   }

   public TextArea createFormattedTextArea(String title, int rows, int columns) {
      // Accepts HTML and BBCode, so both checks apply, BBCode first.
      return this.createTextArea(title, rows, columns, EnumSet.of(ContentFormat.HTML, ContentFormat.BBCODE));
   }

   public TextArea createDefaultTextArea(String title) {
      return this.createFormattedTextArea(title, 0, 0);
   }

   public GenericTextField createTextField(String title, int columns, EnumSet<ContentFormat> formats) {
      GenericTextField textField = GuiFactory.createSizedField(columns);
      this.register(textField, title, formats);
      return textField;
   }

   public GenericTextField createFormattedTextField(String title, int columns) {
      return this.createTextField(title, columns, EnumSet.of(ContentFormat.HTML, ContentFormat.BBCODE));
   }

   public GenericTextField createUrlTextField(String title, int columns) {
      return this.createTextField(title, columns, EnumSet.of(ContentFormat.URL));
   }

   public ExpandableTextPanel createNumberField(String title, Integer rows, Integer columns) {
      ExpandableTextPanel field = new ExpandableTextPanel(UiConstants.MONOSPACED_FONT, null, rows, columns);
      // Registered with HTML only, so only the HTML check runs for it.
      this.register(field.getTextField(), title, EnumSet.of(ContentFormat.HTML));
      return field;
   }

   public ExpandableTextPanel createSimpleField(String title) {
      return this.createNumberField(title, null, null);
   }

   /**
    * Registering a field again replaces its formats, title and listener.
    */
   private void register(TextInput field, String name,
         EnumSet<ContentFormat> contentFormats) {
      this.formats.put(field, contentFormats);
      if (contentFormats.contains(ContentFormat.HTML)) {
         HtmlValidator validator = new HtmlValidator();
         this.htmlCheckers.put(field, validator);
      }
      this.messages.put(field, name);
      field.setListener(new FieldChangeListener(this, field));
   }

   /**
    * Subclasses return true to skip the HTML check for a field.
    */
   protected boolean hasCustomError(TextInput textInput) {
      return false;
   }

   public void revalidate(TextInput content) {
      // The live check tests BBCode and then HTML, but not URLs; a failure sets the pending error
      // and posts to the message bus.
      if (this.hasInvalidBbcode(content)) {
         String formatMessage = this.getFormatErrorTitle();
         this.setPending(content, formatMessage);
         this.showError(content, formatMessage);
      } else if (this.hasInvalidHtml(content)) {
         String htmlMessage = this.getHtmlErrorMessage();
         this.setPending(content, htmlMessage);
         this.showError(content, htmlMessage);
      } else {
         this.markValid(content);
         this.clearPending(content);
      }
   }

   public void validateField(TextInput content) {
      if (this.validating) {
         return;
      }

      // A disabled GenericTextField counts as valid without any check.
      if (content instanceof GenericTextField genericField && !genericField.isEnabled()) {
         this.markValid(content);
         this.clearPending(content);
         return;
      }

      // Dialog texts begin with "Title:" and a line break.
      String fieldName = this.messages.get(content).concat(":\n");
      if (this.hasInvalidBbcode(content)) {
         String formatTitle = this.getFormatErrorTitle();
         this.setPending(content, formatTitle);
         String formatMsg = fieldName.concat(Messages.getString("formatcode.err.message"));
         this.showDialog(this.getFormatErrorTitle(), formatMsg);
      } else if (this.hasInvalidHtml(content)) {
         HtmlValidator checker = this.htmlCheckers.get(content);

         String htmlTitle = this.getHtmlErrorMessage();
         this.setPending(content, htmlTitle);
         String htmlMsg = checker.getLastError();
         String usePlain  = Messages.getString("questorpro.customlayout.save.override");
         htmlMsg = fieldName.concat(htmlMsg).concat("\n\n").concat(usePlain);
         boolean confirmed = SwingHelpers.showConfirmDialog(this.getHtmlErrorMessage(), htmlMsg);
         // Confirming accepts the HTML as it is; otherwise the error stays pending, and in both
         // cases resetState runs here, because this confirmation does not go through
         // DialogCloseListener.
         if (confirmed) {
            this.markValid(content);
            this.clearPending(content);
         }

         this.resetState();
      } else if (this.isInvalidUrl(content)) {
         String urlTitle = this.getUrlErrorTitle();
         this.setPending(content, urlTitle);
         String urlMsg = Messages.getString("questorpro.customurl.er.invalidurl.message");
         this.showDialog(this.getUrlErrorTitle(), urlMsg);
      } else {
         this.markValid(content);
         this.clearPending(content);
      }
   }

   private void showError(TextInput field, String detail) {
      // The bus message separates with " :", unlike the ": " in the pending text.
      String error = this.messages.get(field).concat(" :").concat(detail);
      MessageBus.error(error);
   }

   private void setPending(TextInput field, String detail) {
      this.focusTarget = field;
      this.errorText = this.messages.get(field).concat(": ").concat(detail);
   }

   private void focusField() {
      if (this.focusTarget != null) {
         this.focusTarget.grabFocus();
      }
   }

   private void clearPending(TextInput field) {
      // Clears only when this field is the pending one, so another field's error survives.
      if (this.focusTarget != null && this.focusTarget.equals(field)) {
         this.focusTarget = null;
         this.errorText = null;
      }
   }

   private boolean isInvalidUrl(TextInput text) {
      EnumSet<ContentFormat> fmt = this.formats.get(text);
      // Only fields registered with URL are checked; any other field passes.
      return !fmt.contains(ContentFormat.URL)
         ? false : !Stuff.isValidUrl(text.getText());
   }

   private String getUrlErrorTitle() {
      return Messages.getString("questorpro.customurl.er.invalidurl.title");
   }

   private boolean hasInvalidHtml(TextInput content) {
      // The text is preprocessed first, and it is invalid when the validator returns at least one
      // problem.
      return this.hasHtmlFormat(content) && !this.hasCustomError(content)
            ? this.htmlCheckers.get(content)
                  .validate(this.preprocess(content.getText())).size() > 0
            : false;
   }

   private boolean hasInvalidBbcode(TextInput content) {
      return !this.hasBbcodeFormat(content)
         ? false : !MarkupValidator.isValid(content.getText());
   }

   /**
    * Subclass hook applied before the HTML check; the default passes the text unchanged.
    */
   protected String preprocess(String html) {
      return html;
   }

   private boolean hasHtmlFormat(TextInput content) {
      EnumSet<ContentFormat> fmt = this.formats.get(content);
      return fmt.contains(ContentFormat.HTML);
   }

   private boolean hasBbcodeFormat(TextInput content) {
      EnumSet<ContentFormat> fmt = this.formats.get(content);
      return fmt.contains(ContentFormat.BBCODE);
   }

   private String getFormatErrorTitle() {
      return Messages.getString("formatcode.err.title");
   }

   private String getHtmlErrorMessage() {
      return Messages.getString("questorpro.customlayout.er.invalidhtml");
   }

   private void showDialog(String title, String message) {
      // Set before the dialog shows, so validateField calls made meanwhile return at once until
      // DialogCloseListener resets it.
      this.validating = true;
      JFrame frame = AppFrame.getFrame();
      MessageDialog dialog = SwingHelpers.createFrameDialog(
         title, message, true, frame
      );
      DialogCloseListener closeListener = new DialogCloseListener(this);
      dialog.addSubmitListener(closeListener);
      dialog.addCancelListener(closeListener);
      dialog.setVisible(true);
   }

   void resetState() {
      this.validating = false;
      // After resetting, focus moves to the pending field, if any.
      this.focusField();
   }
}
