/*
 * Extends the area editor with a checkbox tied to the area's hidden flag, labelled as permission
 * to use the known participant supertype. In the default project with the token mail log feature
 * allowed, it also creates a token mail box. init builds the boxes and wires the parent selector
 * so the box mirrors the selected parent, loadArea decides whether the box may be edited, and
 * applyFields writes the box back to the area's hidden flag.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

/**
 *  Editor for subareas.
 */
public class TokenMailAreaEditor extends AreaEditor
{

    private ListenedCheckBox knownTypeBox;

    @Override
    public void applyFields (Area2 area, Area2 origin)
    {
        super.applyFields (area, origin);
        // Outside the default project and hidden projects, the area's hidden flag is left as the
        // base editor set it.
        if (!Application.isDefaultProject () && !Application.getProject ().isHidden())
            return;
        area.setHidden(knownTypeBox.isSelected());
    }

    @Override
    protected void buildContent (JPanel content)
    {
        super.buildContent (content);

        if (Application.isDefaultProject () || Application.getProject ().isHidden())
            content.add (knownTypeBox, new CC().spanX (2).alignX ("left"));

        // This class assigns the inherited tokenMailBox only when the default project has the
        // feature, so it can be null here.
        if (Application.isDefaultProject () && tokenMailBox != null)
            content.add (tokenMailBox, new CC().spanX (2).alignX ("left"));
    }

    @Override
    public void init ()
    {
        super.init ();
        knownTypeBox = GuiFactory.createOptionBox (
            "Dieser Teilbereich darf die Befragtenart \""
            + ParticipantType.KNOWN_SUPERTYPE.getDisplayText () + "\" verwenden.",
            this);
        if (Application.isDefaultProject ())
        {
            if (Initializer.isFeatureAllowed (Feature.TOKEN_MAIL_LOG))
            {
                tokenMailBox = new CheckBox(
                                "Dieser Teilbereich darf die Funktion \""
                                        + Messages.getString(
                                                "areaeditor.tokenmaillogging")
                                        + "\" verwenden.",
                                this);
                // Choosing another parent refreshes the token mail box from that parent through
                // updateTokenMail.
                if (parentSelector != null)
                    parentSelector.addActionListener (event ->
                    {
                        if (getSelectedParent () != null)
                            updateTokenMail (getSelectedParent ());
                    });
            }


            // When the root is the selected parent, toggling the box changes the root's hidden
            // flag immediately, not only when the area is applied.
            knownTypeBox.addActionListener (event ->
            {
                if (!Area2.getRoot ().equals (getSelectedParent ()))
                    return;
                Area2.getRoot ().setHidden(knownTypeBox.isSelected());
            });
        }

        // With a parent selector, the box follows each selection. Without one, the components are
        // initialised directly and the box is preset once from the current parent.
        if (this.parentSelector != null)
            this.parentSelector.addActionListener (event ->
                {
                    if (getSelectedParent () != null)
                        knownTypeBox.setSelected (getSelectedParent ().isHidden());
                });
        else
        {
            initComponents ();
            if (getSelectedParent () != null)
              knownTypeBox.setSelected (getSelectedParent ().isHidden());
        }
    }

    @Override
    public void setEditingInProgress (boolean editingInProgress)
    {
        super.setEditingInProgress (editingInProgress);
        // The box keeps the enabled state that loadArea gave it and is additionally turned off
        // while not editing. Once it has been disabled this way, only another loadArea can enable
        // it again.
        knownTypeBox.setEnabled(editingInProgress && knownTypeBox.isEnabled ());
    }

    @Override
    public void loadArea (Area2 area)
    {
        // Change notifications stay off while the box state is updated, as in loadArea itself.
        super.loadArea (area);
        setEnabledFlag (false);
        knownTypeBox.setSelected (area.isHidden ());
        boolean enable;
        // When the project is the root, the box is always editable. Otherwise the project's own
        // area is locked, with a tooltip naming the global coordination, and a subarea is editable
        // only while its parent is hidden. For example, loading the project area in a non-root
        // project sets enable to false.
        if (Application.getProject ().equals (Area2.getRoot ()))
        {
            enable = true;
            knownTypeBox.setToolTipText (null);
        }
        else if (!(enable = !area.equals (Application.getProject ())))
            knownTypeBox.setToolTipText ("Für diesen Teilbereich darf dieser Wert nur von der Globalkoordination geändert werden.");
        else if (!(enable = area.getParent ().isHidden ()))
            knownTypeBox.setToolTipText ("Sie dürfen diesen Wert für diesen Teilbereich nicht ändern, da der übergeordnete Teilbereich die Befragtenart \""
                    + ParticipantType.KNOWN_SUPERTYPE.getDisplayText () + "\" nicht verwenden darf.");
        else
            knownTypeBox.setToolTipText (null);

        knownTypeBox.setEnabled (enable);
        setEnabledFlag (true);
    }

    @Override
    public void applyValue (Area2 item)
    {
        // Applying a value reloads the whole area, including the enabled state of the box.
        loadArea (item);
    }

}
