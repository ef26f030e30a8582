package SourceFile;

/**
 * Each change of the field's value runs the owner's live revalidation for that field.
 */
class FieldChangeListener implements ValueChangeListener {
   final TextFieldValidator owner;
   final TextInput field;

   FieldChangeListener(TextFieldValidator owner, TextInput field) {
      this.owner = owner;
      this.field = field;
   }

   @Override
   public void valueChanged() {
      this.owner.revalidate(this.field);
   }
}
