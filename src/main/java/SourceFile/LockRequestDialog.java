/*
 * Shows who holds the lock on an area and lets the user send them a written request to release it.
 * setLock must be called first, because resetState reads lockArea. Sending starts a
 * LockRequestPoller on its own thread, which updates the status labels and finally calls
 * resetState; pressing the button again stops the poller and cancels the request. The dialog
 * closes only through its OK button, which stays disabled while a request is pending. In
 * suppress-dialogs mode an extra checkbox makes validateInput delete the area's locks on close.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LockRequestDialog
  extends ZensusDialog
{
  /**
   * Package-visible fields are read or written by LockRequestPoller and LockRequestTextListener.
   */
  TextArea messageArea;
  ActionButton requestButton;
  private JLabel lockStateLabel;
  private JLabel messageLabel;
  JLabel pollStatusLabel;
  private LockRequestPoller poller;
  Area2 lockArea;
  /**
   * True when the area is the root area; it only changes which message texts are shown.
   */
  boolean globalArea;
  private User lockSession;
  private String introText;
  private ListenedCheckBox unlockCheckBox;
  
  public LockRequestDialog()
  {
    this(null);
  }
  
  public LockRequestDialog(String introText1)
  {
    super(Messages.getString("requestlockdialog.ti", new Object[0]));
    this.introText = introText1;
  }
  
  public String createTitle()
  {
    return Messages.getString("requestlockdialog.ti", new Object[0]);
  }
  
  public boolean validateInput()
  {
    if (isUnlockRequested()) {
      LockDao.deleteAreaLocks(this.lockArea);
    }
    return true;
  }
  
  public boolean isCancelable()
  {
    return false;
  }
  
  public String getOkText()
  {
    return Messages.getString("generic.close", new Object[0]);
  }
  
  public boolean isScrollable()
  {
    return false;
  }
  
  public JComponent createContent()
  {
    // A single column fixed at 500 pixels.
    ScrollablePanel content = new ScrollablePanel(new LC().wrapAfter(1), new AC().size("500!"));
    if (this.introText != null)
    {
      // The intro text gets 100 extra pixels of height. In suppress-dialogs mode another 30 are
      // added for the unlock checkbox.
      setMinimumSize(new Dimension(550, 450));
      setPreferredSize(new Dimension(550, SwingHelpers.getSuppressDialogs() ? 480 : 450));
      
      content.add(GuiFactory.createLabel3(Stuff.wrapText(this.introText, 70, false)));
    }
    else
    {
      setMinimumSize(new Dimension(550, 350));
      setPreferredSize(new Dimension(550, SwingHelpers.getSuppressDialogs() ? 380 : 350));
    }
    JLabel sentToLabel = GuiFactory.createLabel3(HtmlTags.wrapBold(Messages.getString("requestlockdialog.requestsentto", new Object[0])));
    
    content.add(sentToLabel, new CC().split(2));
    this.lockStateLabel = GuiFactory.createLabel();
    content.add(this.lockStateLabel);
    
    GuiFactory.addRow(content, HtmlTags.wrapBold(Messages.getString("requestlockdialog.message", new Object[0])));
    
    this.messageArea = GuiFactory.createTextArea(8, 50, 400, null);
    
    // Keeps the request button enabled only while the message is not empty.
    this.messageArea.getDocument().addDocumentListener(new LockRequestTextListener(this));
    
    content.add(this.messageArea, new CC().grow());
    
    this.requestButton = GuiFactory.createButton(Messages.getString("requestlockdialog.bt.request", new Object[0]));
    
    this.requestButton.addActionListener(e ->
    {
      // A null poller means no request is running, so the button sends one; otherwise it cancels
      // the running request.
      if (this.poller == null)
      {
        String text = this.messageArea.getText();
        // Blank or whitespace-only messages are refused before anything is sent.
        if (Stuff.isBlank(text, true))
        {
          GuiFactory.showErrorDialog(Messages.getString("requestlockdialog.er.messagemustnotbeempty", new Object[0]));
          return;
        }
        try
        {
          // On a LockException nothing below runs, so the dialog stays in its not-sent state.
          LockDao.requestLock(this.lockSession, Initializer.getClientId(), this.lockArea.getNumber().intValue(), 5, text);
          
          showStatus(Messages.getString("requestlockdialog.notconfirmedyet", new Object[0]));
          this.pollStatusLabel.setText(null);
          this.pollStatusLabel.setVisible(true);
          // The poller is created and the UI switched to "cancel" before the thread starts; OK
          // stays disabled until resetState.
          this.poller = new LockRequestPoller(this);
          this.requestButton.setText(Messages.getString("requestlockdialog.bt.cancelrequest", new Object[0]));
          this.messageArea.setEditable(false);
          this.okButton.setEnabled(false);
          new Thread(this.poller).start();
        }
        catch (LockException le) {}
      }
      else
      {
        // Stopping first marks the poller as cancelled, so a lock that disappears is not reported
        // as denied.
        this.poller.stop();
        LockDao.lockAreaOfClient(this.lockSession, Initializer.getClientId(), this.lockArea.getNumber());
        showStatus(Messages.getString("requestlockdialog.requestcancelled", new Object[0]));
        this.messageArea.setEditable(true);
        this.requestButton.setEnabled(true);
        // resetState also clears poller, so the next click sends a new request.
        resetState();
      }
    });
    content.add(this.requestButton);
    

    JLabel stateLabel = GuiFactory.createLabel3(HtmlTags.wrapBold(Messages.getString("requestlockdialog.currentstate", new Object[0])));
    
    content.add(stateLabel, new CC().gapY("unrel", ""));
    this.messageLabel = GuiFactory.createLabel();
    content.add(this.messageLabel);
    
    this.pollStatusLabel = GuiFactory.createLabel();
    content.add(this.pollStatusLabel);
    


    if (SwingHelpers.getSuppressDialogs())
    {
      this.unlockCheckBox = GuiFactory.createOptionBox("Loginsperre aufheben");
      
      this.unlockCheckBox.addActionListener(e ->
      {
        // Ticking allows closing at once; unticking restores the normal state through resetState.
        if (this.unlockCheckBox.isSelected()) {
          this.okButton.setEnabled(true);
        } else {
          resetState();
        }
      });
      this.unlockCheckBox.setSelected(false);
      content.add(this.unlockCheckBox, new CC().newline());
    }
    
    return content;
  }
  
  public void onShow()
  {
    showStatus(Messages.getString("requestlockdialog.norequestsentyet", new Object[0]));
    this.messageArea.setEditable(true);
    // Enabled only if the message area already holds text.
    this.requestButton.setEnabled(!this.messageArea.getText().isEmpty());
    resetState();
  }
  
  /**
   * Returns to the idle state: OK enabled, poller cleared, poll label hidden. Also runs from the
   * poller thread when polling ends. If the area has no owner any more, the request button is
   * disabled and the message says the area is no longer locked.
   */
  protected void resetState()
  {
    this.okButton.setEnabled(true);
    
    User owner = this.lockArea.getOwner();
    if (owner != null)
    {
      this.lockStateLabel.setText(owner.getShortInfo());
    }
    else
    {
      this.lockStateLabel.setText(null);
      this.requestButton.setEnabled(false);
      if (this.globalArea) {
        this.messageLabel.setText(Messages.getString("requestlockdialog.globalareanotlockedanymore", new Object[0]));
      } else {
        this.messageLabel.setText(Messages.getString("requestlockdialog.areanotlockedanymore", new Object[0]));
      }
    }
    this.requestButton.setText(Messages.getString("requestlockdialog.bt.request", new Object[0]));
    
    this.poller = null;
    this.pollStatusLabel.setVisible(false);
    repaint();
  }
  
  void showStatus(String message)
  {
    // Wraps at 80 characters and repacks so the dialog fits the new text.
    this.messageLabel.setText(Stuff.wrapText(message, 80, true));
    pack();
  }
  
  public void setLock(Area2 area2, User lockSession2)
  {
    this.lockArea = area2;
    this.globalArea = area2.equals(Area2.getRoot());
    this.lockSession = lockSession2;
  }
  
  /**
   * Always false unless suppress-dialogs mode created the checkbox.
   */
  public boolean isUnlockRequested()
  {
    return (this.unlockCheckBox != null) && (this.unlockCheckBox.isSelected());
  }
}
