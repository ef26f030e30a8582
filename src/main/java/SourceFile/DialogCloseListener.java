package SourceFile;

/**
 * Closing the validation dialog either way resets the validator's validating flag and restores
 * focus.
 */
class DialogCloseListener implements CancelListener2, SubmitListener3 {
   final TextFieldValidator owner;

   DialogCloseListener(TextFieldValidator owner) {
      this.owner = owner;
   }

   @Override
   public void canceled() {
      this.owner.resetState();
   }

   @Override
   public void submitted() {
      this.owner.resetState();
   }
}
