package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

/**
 * Superclass of {@link FadeInAction} and {@link FadeOutAction}.
 *
 */
abstract class FadeAction extends IconButton2 {

    /**
     * @param fadingIn     <code>false</code> for fading out; <code>true</code> for fading in.
     * @param channel      The channel to fade in or out.
     * @param qcp          The source questionnaire pane.
     */
    FadeAction(final boolean fadingIn, final QuestionnaireChannel channel, final ElementController<QuestionCatalogPanel> qcp) {
        // The toolbar icon and label are both chosen by the fade direction.
        super(fadingIn ? "tb_fade_in" : "tb_fade_out", fadingIn ? "einblenden" : "ausblenden");
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Items that are not fadable are skipped without notice.
                for (Item<?> item : qcp.getSelectedItems())
                    if (item.isFadable()) {
                        if (fadingIn) {
                            item.enableChannel(channel);
                        } else {
                            item.disableChannel(channel);
                        }
                    }
                qcp.getTree().repaint();
                qcp.setEnabledState(true);
            }
        });
        setValidator(new ReportApplicabilityChecker() {
            public String reasonNotApplicableFor(Collection<? extends Item<?>> checkedList) {
                if ((checkedList == null) || checkedList.isEmpty())
                    return "Keine Elemente gewählt.";
                // Only the first item that has a catalog is checked for a lock message; later
                // items are not checked.
                for (Item<?> i : checkedList) {
                    if (i.getCatalog() == null)
                        continue;
                    String reason = i.getCatalog().getLockMessage();
                    if (reason != null)
                        return reason;
                    break;
                }
                // Enabled when at least one fadable item would actually change state for this
                // channel.
                for (Item<?> i : checkedList)
                    // Flag found that any selected item is either:
                    //  - if fading in, not enabled for this channel
                    //  - if fading out, enabled for this channel
                    // and thus fadable.
                    if (i.isFadable() && (fadingIn != i.getChannels().contains(channel)))
                        return null;
                return "Keine Elemente gewählt, die " + (fadingIn ? "ein" : "aus") + "geblendet werden können.";
            }
        });
    }

}
