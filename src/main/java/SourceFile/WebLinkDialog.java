/*
 * Lets the user pick a web document and builds an HTML link to it. createContent builds the panel
 * once, and onShow reloads the document list and shows an empty-state label instead when it has no
 * rows. validateInput refuses to close while the portal base URL is blank, and getLinkHtml turns
 * the selected document into an anchor tag.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dient dem Einfügen eines Links auf ein Web-Dokument.
 *
 */
public class WebLinkDialog extends ZensusDialog {

    /**
     * Built on the first createContent call and returned again on later calls.
     */
    private JPanel panel;
    private ClickHandlerPanel docList;
    private JLabel emptyLabel;

    @Override
    public String createTitle() {
        return "Link zu einem Web-Dokument einfügen";
    }

    @Override
    public boolean validateInput() {
        // Pending cell edits end before the URL check, even when validation then fails.
        docList.stopEditing();
        if (Stuff.isBlank(PortalUrls.getBaseUrl(), true)) {
            GuiFactory.showErrorDialog(Messages.getString("portaloptions.portalurl.notconfigured.title"),
                    Messages.getString("portaloptions.portalurl.notconfigured.hint"));
            return false;
        }
        return true;
    }

    /**
     * Returns an empty string when nothing is selected. The link text is the title in the
     * canonical language, or the base path if the title is blank, with double quotes removed. The
     * href is the IMG_DOC URL for the document's area and URL-encoded base path. When that URL
     * begins with the base URL, the prefix is stripped, so only the part after the base URL
     * remains.
     */
    public String getLinkHtml() {
        DocumentEntry doc = (DocumentEntry) docList.getSelection();
        if (doc == null) {
            return ""; //$NON-NLS-1$
        }
        String key = doc.getBasePath();
        String name = doc.getTitle(Language.CANONICAL_LANGUAGE);

        if (Stuff.isBlank(name, true)) {
            name = key;
        }
        name = Stuff.replace(name, "\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String url = PortalUrls.IMG_DOC.buildUrl(null, doc.getArea().getNumber(), StringParam.urlEncode(key));
        if (!Stuff.isEmpty(url)) {
            String baseUrl = PortalUrls.getBaseUrl();
            if (url.startsWith(baseUrl)) {
                url = url.substring(baseUrl.length());
            }
        }
        return String.format("<a href=\"%s\" target=\"_blank\">%s</a>", url, name); //$NON-NLS-1$
    }

    @Override
    public JComponent createContent() {
        if (panel == null) {
            panel = new ScrollablePanel(new LC().fill().hideMode(3));
            emptyLabel = GuiFactory.createLabel2("<html><p>Es sind keine Dokumente vorhanden.</p><p>In der Sicht \"Web-Dokumente\" können Sie neue Dokumente hinzufügen.</p></html>");
            emptyLabel.setVisible(false);
            panel.add(emptyLabel, new CC().dockNorth());
            // The callback handed to the list submits the dialog.
            docList = new ClickHandlerPanel(() -> submit());
            docList.initView();
            panel.add(docList, new CC().dockEast().push().grow());
        }
        return panel;

    }

    @Override
    public void onShow() {
        docList.reload2();
        boolean empty = docList.getRowCount2() == 0;
        emptyLabel.setVisible(empty);
        docList.setVisible(!empty);
        // Packing after the visibility swap resizes the dialog to whichever component is now
        // shown.
        pack();
    }
}
