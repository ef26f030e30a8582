/*
 * Mail settings panel with an extra button for sending a test mail. A click writes the fields into
 * the current setting, which saves it if anything changed. It then runs the test-mail dialog when
 * the setting is complete, or lists the validation errors otherwise.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public abstract class TestMailConfigPanel extends MailSettingsPanel {


  @Override
  protected void buildContent(JPanel panel) {


    super.buildContent(panel);

    JButton button = ComponentFactory.createButton("Test-E-Mail senden", ImageLoader.loadIconSized("tb_send_testmail", SwingHelpers.TINY_ICON_SIZE));
    button.addActionListener(el -> {
      applyTo(stopTimer());
      if(stopTimer().isComplete()) {
        ActionRunner.execute(createTestMailDialog());
      } else {
        showValidationErrors();
      }
    });
    // skip() leaves the label column empty, so the button sits under the content fields.
    panel.add(button, new CC().skip().wrap());
  }

  /**
   * Can be overridden so subclasses supply a different dialog.
   */
  protected ActionDialog createTestMailDialog() {
    return new TestEmailDialog();
  }
}
