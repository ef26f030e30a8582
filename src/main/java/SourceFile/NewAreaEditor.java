/*
 * Extends the user and password panel with an option to also create a same-named area, plus up to
 * two further permission checkboxes. init creates the boxes, buildContent places them depending on
 * the project and edition, and setEditingInProgress enables them. The selection state of the boxes
 * drives the isLoginEditable, isNameEditable and isAreaEditable overrides, which validate relies
 * on. init must run before rebuild, because rebuild calls setEditingInProgress, and that method
 * dereferences createSameNamedBox and knownTypeBox.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

public class NewAreaEditor extends
        NewUserPasswordPanel
{

    private ListenedCheckBox createSameNamedBox;
    private ListenedCheckBox knownTypeBox;
    private ListenedCheckBox tokenMailBox;

    public NewAreaEditor ()
    {
        super (false);
        init ();
        rebuild ();
    }

    @Override
    protected void buildContent (JPanel content)
    {
        super.buildContent (content);
        // Outside the default project the extra boxes are added only when Initializer.isQuestorPro
        // holds; otherwise only the inherited content is laid out.
        if (!Application.isDefaultProject () && !Initializer.isQuestorPro ())
            return;
        content.add (createSameNamedBox, new CC().spanX (2).alignX ("left"));
        if (Application.isDefaultProject () || Application.getProject ().isHidden ())
            content.add (knownTypeBox, new CC().spanX (2).gapBefore ("20").alignX ("left"));

        // tokenMailBox stays null unless init found the default project with the token mail log
        // feature allowed.
        if (tokenMailBox != null)
            content.add (tokenMailBox, new CC().spanX (2).gapBefore ("20").alignX ("left"));
    }

    @Override
    public void init ()
    {
        super.init ();
        createSameNamedBox = GuiFactory
                .createOptionBox ("Gleichnamigen Teilbereich anlegen und zuordnen");
        // The box starts selected only while another area still fits within the instance limit;
        // setEditingInProgress repeats this check.
        createSameNamedBox.setSelected(Area2.isWithinInstanceLimit());
        // Toggling the box re-runs setEditingInProgress, so knownTypeBox and tokenMailBox follow
        // the new isLoginEditable value.
        createSameNamedBox.addActionListener(event -> setEditingInProgress (true));
        knownTypeBox = GuiFactory
                .createOptionBox (Stuff.wrapText(
                        "Dieser Teilbereich darf die Befragtenart \""
                                + ParticipantType.KNOWN_SUPERTYPE.getDisplayText () + "\" verwenden.",
                        80, true),
                        this);
        if (Application.isDefaultProject () &&  Initializer.isFeatureAllowed (Feature.TOKEN_MAIL_LOG))
        {
            tokenMailBox = GuiFactory
                    .createOptionBox(
                            "Dieser Teilbereich darf die Funktion \"" + Messages.getString("areaeditor.tokenmaillogging") + "\" verwenden.",
                            this);
        }
    }

    @Override
    public void rebuild ()
    {
        super.rebuild ();
        setEditingInProgress (true);
    }

    @Override
    public void setEditingInProgress (boolean editingInProgress)
    {
        super.setEditingInProgress (editingInProgress);
        createSameNamedBox.setEnabled (editingInProgress);
        createSameNamedBox.setToolTipText (null);
        // The limit check overrides editingInProgress: at the limit the box is disabled and
        // unselected and shows the limit message as its tooltip, which also makes isLoginEditable
        // false.
        if (!Area2.isWithinInstanceLimit())
        {
            createSameNamedBox.setEnabled (false);
            createSameNamedBox.setSelected (false);
            String msg = CreateAreaDialog.getLimitMessage ();
            createSameNamedBox.setToolTipText (msg);
        }
        // knownTypeBox needs the same-named-area box to be selected and the project to be either
        // the default one or hidden.
        knownTypeBox.setEnabled(editingInProgress && isLoginEditable() && (Application.isDefaultProject () || Application.getProject().isHidden()));
        if (tokenMailBox != null)
            tokenMailBox.setEnabled (editingInProgress && isLoginEditable ());
    }

    @Override
    public boolean isLoginEditable ()
    {
        return createSameNamedBox.isSelected ();
    }

    @Override
    public boolean isNameEditable ()
    {
        // Because isEnabled is required, a box that is selected but disabled counts as false, for
        // example after the same-named box has been unchecked.
        return knownTypeBox.isEnabled() && knownTypeBox.isSelected ();
    }

    @Override
    public boolean isAreaEditable ()
    {
        return tokenMailBox != null && tokenMailBox.isEnabled () && tokenMailBox.isSelected ();
    }

    @Override
    public String validate (@NotNull List<Area2> areaChooser)
    {
        // Outside the default project an empty area list is accepted only when the same-named area
        // box is selected.
        if (!Application.isDefaultProject () && areaChooser.isEmpty() && !isLoginEditable())
            return Messages.getString ("usereditor.er.noareachosen");
        String result = super.validate (areaChooser);
        if (result != null)
            return result;
        // With the box selected, the username text is looked up as an area name, and a match
        // rejects the input.
        if (isLoginEditable () && Area2.findByName (getUsernameText ()) != null)
            return "Ein Teilbereich mit diesem Namen existiert bereits.";
        return null;
    }
}
