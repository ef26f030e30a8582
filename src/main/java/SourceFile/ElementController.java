package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.CardLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

/**
 * Controller to show and edit tree elements.
 */
public abstract class ElementController<T extends CatalogPerspective> implements ViewCallbacks
{
    private final static Logger LOG = Logger.getLogger(ElementController.class.getName());

    /**
     * Panel shown when no editor is active.
     */
    private final MigPanel editorPanel = new MigPanel( new LC ( ).insetsAll ( "0" ).fill ( ) );

    /**
     * Tree view of this controller.
     */
    protected BaseTree treePanel;

    protected MigPanel mainPanel;

    /**
     * Scroll pane containing the tree.
     */
    JScrollPane scrollPane;

    /**
     * The owner.
     */
    T owner;

    /**
     * Layout to show / hide / store editor information.
     */
    private CardLayout cardLayout = new CardLayout ( );

    /**
     * Aggregate panel containing the single editor panels.
     */
    private JPanel cardPanel = new JPanel ( );

    /**
     * Editors per item class.
     */
    HashMap < Class <? extends Item >, AbstractBlockEditor > editors = new HashMap < > ( );

    /**
     * The toggle button, for its maintenance.
     */
    protected AbstractButton toggleButton;

    /**
     * Currently active editor.
     */
    AbstractBlockEditor<?> currentEditor;

    /**
     * UI built flag.
     */
    protected boolean built;

    /**
     * Optional dialog.
     */
    private AbstractDialog dialog;

    /**
     * Optional indicator that the ui should be wide.
     */
    protected boolean wide;

    /**
     * Protected constructor.
     *
     * @param context of the ui
     */
    protected  ElementController (  T context )
    {
        // Delegates with wide set to false, so this path always runs initialize and builds the
        // main panel right away.
        this( context, false );
    }

    /**
     * Constructor for subclasses that call {@link #initialize} themselves.
     */
    protected ElementController ( )
    {
    }

    /**
     * Protected constructor.
     *
     * @param context of elements
     * @param wide indicator that the ui should be wide
     */
    protected  ElementController  ( T context, boolean wide )
    {
        // Subclasses using the no-argument constructor must call initialize themselves; until then
        // owner and mainPanel stay null and buildUI fails on mainPanel.
        initialize( context, wide );
    }

    /**
     * Internal initialization routine.
     *
     * @param context of elements
     * @param wide indicator that the ui should be wide
     */
    protected void initialize( T context, boolean wide )
    {
        this.owner = context;
        this.wide = wide;
        // The main panel is capped at its parent's height, so the split pane cannot grow past the
        // window and the tree scrolls inside its own scroll pane.
        mainPanel = new MigPanel( new LC ( ).insetsAll ( "0" ).fill ( ).maxHeight ( "parent.height") );
    }

    /**
     * Creates the ui for the editor type.
     */
    public void buildUI ( )
    {
        // buildUI runs at most once; a second call would add a second split pane and register a
        // second tree selection listener.
        if ( built )
        {
            return;
        }

        // create a layout and populate it
        cardPanel.setLayout ( cardLayout );

        // get the tree
        JComponent intermediate = getTree ( );

        // Without a tree the content provider's component takes its place, and only the void and
        // multi editor cards are built, not the per-type editor cards.
        if ( intermediate == null )
        {
            AbstractCatalogView provider = getContentProvider ( );

            if ( provider != null )
            {
                intermediate = provider.createComponent ( );
            }

            if ( intermediate == null )
            {
                // Thrown when neither a tree nor a provider component exists, because the scroll
                // pane below needs a view.
                throw new IllegalArgumentException ( "No content specified" );
            }

            buildEditors ( false );
        }
        else
        {
            // build editors for this component
            buildEditors ( true );
        }

        // add the jtree
        scrollPane = ComponentFactory.createScrollPane ( );
        // A one-pixel line on the right edge only separates the tree from the editor side.
        scrollPane.setBorder ( new MatteBorder ( 0, 0, 0, 1, Application.getConfig ( ).getBorderColor ( ) ) );
        scrollPane.setViewportView ( intermediate );

        // create a split between the tree and the editors
        MigPanel left = new MigPanel ( new LC ( ).insetsAll ( "0" ).fill ( ) );
        left.add ( scrollPane, new CC ( ).grow ( ).push ( ).minWidth ( "150" ) );

        // The width of a vertical scroll bar is taken from a throwaway scroll pane, so the editor
        // column keeps room for a scroll bar beyond its preferred width, for example pref+15 when
        // the bar is 15 pixels wide.
        int shift = ComponentFactory.createScrollPane ( ).getVerticalScrollBar ( ).getPreferredSize ( ).width;

        MigPanel cp = new MigPanel ( new LC ( ).insetsAll ( "0" ).fill ( ) );
        cp.add ( cardPanel, new CC ( ).grow ( ).push ( ).alignY ( "top" ).minWidth ( "pref+" + shift ) );

        JSplitPane pane = new JSplitPane ( JSplitPane.HORIZONTAL_SPLIT, left, cp );
        // A resize weight of 1.0 gives all extra width to the tree side, so the editor column
        // stays at its own width when the window grows.
        pane.setResizeWeight ( 1.0 );

        mainPanel.add ( pane, new CC ( ).grow ( ).push ( ) );

        // The listener is added only after the editor cards exist, because selection events call
        // showCard and look up editors.
        addSelectionListener ( );

        // The flag is set last, so if an earlier step throws, the next call tries the whole build
        // again.
        built = true;
    }

    /**
     * May be overridden to provide a dedicated content view instead of the tree.
     *
     * @return the content provider, null by default
     */
    public AbstractCatalogView getContentProvider ( )
    {
        return null;
    }

    /**
     * @return logical name for this item
     */
    public @NonNls abstract String getCardName ( );

    /**
     * To override.
     *
     * @return title for this editor
     */
    public abstract String getTitle ( );

    /**
     * By default, title is shown. Override to suppress.
     *
     * @return true / false indicator that a title should be shown
     */
    public boolean hasTitle ( )
    {
        return true;
    }

    /**
     * Optional method to provide an editor for multiple items to edit.
     *
     * @return editor for multiple items, if implemented.
     */
    public AnswerListPanel getMultiEditor ( )
    {
        return null;
    }

    /**
     * To override.
     *
     * @return name of icon to display
     */
    public abstract @NonNls String getIconName ( );

    /**
     * @param normal boolean indicating whether a normal or focus icon is to be displayed
     * @return my icon
     */
    public ImageIcon getIcon ( boolean normal )
    {
        String name = getIconName ( );

        if ( name == null )
        {
            return null;
        }

        if ( ! normal )
        {
            // Icon names are expected to have _normal and _focus variants; the suffix picks one,
            // and the base name alone is never loaded.
            name += "_focus";
        }
        else
        {
            name += "_normal";
        }

        return IconLoader.loadIconSized ( name, SwingHelpers.TOOLBAR_ICON_SIZE );
    }

    /**
     * The block of the selected element, or null, see {@link #getSelectedValue()}.
     */
    public QuestionBlock < ? > getSelectedBlock ( )
    {
        return getSelectedValue ( );
    }

    /**
     * @return context of the currently selected element, or null
     */
    protected QuestionBlock < ? > getSelectedValue ( )
    {
        BaseTree treeView = getTreeView ( );

        if ( treeView == null )
        {
            return null;
        }

        DefaultMutableTreeNode selNode = treeView.getSelectedNode ( );

        if ( selNode == null )
        {
            return null;
        }

        Object object = selNode.getUserObject ( );

        // Tree nodes whose user object is not an Item count as no selection.
        if ( object instanceof Item )
        {
            Item object2 = ( Item < ? > ) object;
            return object2.getBlockContext ( );
        }
        else
        {
            return null;
        }
    }

    /**
     * @return true if one selected parent is available, false otherwise
     */
    boolean hasSelection ( )
    {
        return getSelectedValue ( ) != null;
    }

    /**
     * Definition list of elements whose change can influence enabled states.
     *
     * @return array of elements (currently toolbar actions) whose state depends on the view state.
     */
    public FormField [ ] getChangeListeners ( )
    {
        // Null means no toolbar actions depend on this view, and setEnabledState then only updates
        // the owner.
        return null;
    }

    /**
     * @return the tree of the tree view, or null if there is no tree view
     */
    public JTree getTree ( )
    {
        if ( getTreeView ( ) == null )
        {
            return null;
        }
        return getTreeView ( ).getTree ( );
    }

    /**
     * @param cardPanel the panel with the card layout aggregating all editors
     *
     * @return toggle button to show this editor
     */
    public AbstractButton getToggleButton ( JPanel cardPanel )
    {
        // The button is created once and cached, so the cardPanel passed on later calls is
        // ignored.
        if ( toggleButton == null )
        {
            // An icon is used only when the _normal variant loads; otherwise a plain text toggle
            // button is made.
            if ( getIcon ( true ) != null )
            {
                toggleButton = new IconToggleButton ( getIconName ( ), getTitle ( ) );
            }
            else
            {
                toggleButton = new JToggleButton ( getTitle ( ) );
            }

            toggleButton.setToolTipText ( getTitle ( ) );
            toggleButton.setMargin ( new Insets ( 2, 2, 2, 2 ) );
            toggleButton.addActionListener ( createButtonListener ( cardPanel ) );
        }

        return toggleButton;
    }

    /**
     * Called when this view is shown as a whole.
     */
    public void onShow ( )
    {
    }

    /**
     * @param cardPanel to show editor panel on
     *
     * @return listener to add to the button to show a single editor
     */
    protected ActionListener createButtonListener ( JPanel cardPanel )
    {
        return new EditorButtonListener ( this, cardPanel );
    }

    /**
     * Called when the button is pushed.
     *
     * @param cardPanel the panel with the card layout aggregating all editors
     */
    public void showEditor ( JPanel cardPanel )
    {
        // A dialog-hosted controller is not shown as a card, so the shared card panel is left as
        // it is.
        if ( dialog == null )
        {
            ( ( CardLayout ) cardPanel.getLayout ( ) ).show ( cardPanel, getCardName ( ) );
        }

        // The owner is deactivated before this controller takes over as the current and override
        // view.
        owner.onDeactivate ( );

        activate ( true );

        if ( toggleButton != null )
        {
            // The check avoids firing selection change events when the button is already selected.
            if ( ! toggleButton.isSelected ( ) )
            {
                toggleButton.setSelected ( true );
            }
        }

        // Hidden items are included here, so a hidden selected element can still be revealed.
        List < ? extends Item > list = collectSelectedItems ( true );

        if ( list != null && ! list.isEmpty ( ) )
        {
            // get the first item
            Item item = list.get ( 0 );

            // trigger editor reloads, if available
            if ( currentEditor != null )
            {
                currentEditor.reload ( );
            }

            // select the first item to be shown
            selectAndReveal ( item, item.getContainer ( ) );
        }
        else
        {
            // With nothing selected, the tree selection is cleared and the empty card is shown.
            selectAndReveal ( ( Item ) null, null );

            showCard ( "void editor" );
        }

        if ( getTree ( ) != null )
        {
            getTree ( ).requestFocusInWindow ( );
        }
        else if ( getContentProvider ( ) != null )
        {
            // A new component is created here only to request focus; the same method is called
            // again in other places.
            getContentProvider ( ).createComponent ( ).requestFocusInWindow ( );
        }

        if ( dialog != null )
        {
            dialog.setVisible ( true );
        }
    }

    /**
     * Selects the given item and scrolls the tree so that the selection is visible.
     *
     * @param item to be selected
     * @param container shown container
     */
    public void selectAndReveal (  Item < ? > item, QuestionBlock < ? > container )
    {
        // select the element
        selectItem ( item, container, false );

        // reveal the selection
        if ( getTree ( ) != null )
        {
            TreePath vis = getTree ( ).getSelectionPath ( );

            if ( vis != null )
            {
                Rectangle rect = getTree ( ).getPathBounds ( vis );

                if ( rect != null )
                {
                    // The rectangle is stretched down by half the visible height, so scrolling
                    // leaves the selected row roughly mid-view instead of at the edge.
                    rect.height = rect.height / 2 + getTree ( ).getVisibleRect ( ).height / 2;
                    getTree ( ).scrollRectToVisible ( rect );
                }
            }
        }
    }

    /**
     * Selects the given entry in the tree view or, if there is none, in the content provider.
     *
     * @param item to be selected
     * @param container shown container
     * @param requestFocus flag passed on to the tree view
     */
    public void selectItem ( Item < ? > item, QuestionBlock < ? > container, boolean requestFocus )
    {
        if ( getTreeView ( ) != null )
        {
            getTreeView ( ).selectElement ( item, container, requestFocus );
        }
        else if ( getContentProvider ( ) != null )
        {
            getContentProvider ( ).insertInto ( item, container );

            // The provider path has no tree selection listener, so enabled states are updated here
            // instead.
            enable ( );
        }
    }

    /**
     * Activates this editor and redirects the callbacks.
     * <p>
     * If true, this editor will become the applications override view.
     * </p>
     *
     * @param active true if this dialog should activate, false otherwise
     */
    public void activate ( boolean active )
    {
        List < ? > current = null;
        // The previous override view hands over its selection so that the newly activated view can
        // start on the same element.
        ElementController view = owner.getOverrideView ( );

        // get currently selected elements
        if ( active && view != null )
        {
            current = view.getSelectedItems ( );

            // The old view is deactivated before this one registers, so only one override view
            // stays active.
            view.activate ( false );
         }

        if ( ! active )
        {
            // Deactivating only clears the old view; nothing is registered or selected.
            return;
        }

        if ( dialog == null )
        {
            // A controller shown in a dialog never becomes the override view, but it still becomes
            // the current view.
            owner.setOverrideView ( this );
        }

        owner.setCurrentView( this );

        // select an item to start with
        Item item = null;

        if ( current != null && ! current.isEmpty ( ) )
        {
            item =  ( Item ) current.get ( 0 );
         }

        // if this item provides an item, select this item
        Item newItem = getInitialItem ( item );

        if ( newItem != null )
        {
            item = newItem;
        }

        if ( item != null )
        {
            selectAndReveal ( item, item.getContainer ( ) );
        }
    }

    /**
     * Callback for this editor to overwrite the selected item.
     * <p>
     * This method is called after initial selection of the
     * editor and may be used to select the initial item to display.
     * </p>
     *
     * @param item that is currently selected to be displayed, is null if nothing is selected
     *
     * @return an alternate item, the default is to keep the provided one.
     */
    protected Item < ? > getInitialItem ( Item < ? > item )
    {
        // Null means the incoming item is kept; it does not clear the selection.
        return null;
    }

    /**
     * Resets this editor.
     */
    public abstract void reset ( );

    /**
     * Scrolls the ui to the top.
     */
    protected void scrollToTop ( )
    {
        // Requires buildUI to have run, because scrollPane is null before then.
        scrollPane.getViewport ( ).setViewPosition ( new Point ( 0, 0 ) );
    }

    /**
     * Computes the index of an element in its parent frame.
     *
     * @param parentFrame frame to insert into
     * @param element element after which to insert
     * @param v controller providing the tree view and item type
     *
     * @return the insert index
     */
    protected static int getInsertIndex ( final QuestionBlock < ? > parentFrame, Item < ? > element, ElementController v )
    {
        // index after the element
        int index = parentFrame.indexOfElementIn ( element, v.getItemType ( ) ) + 1;

        // if the frame itself is expanded, insert as its first element
        if ( parentFrame == element )
        {
            // When the element is the frame itself and its node is expanded, insertion goes at the
            // top of that frame instead of after it.
            TreeNode [ ] nodes = v.getTreeView ( ).getNodePath ( parentFrame, parentFrame.getContainer ( ) );

            if ( nodes != null && v.getTreeView ( ).getTree ( ).isExpanded ( new TreePath ( nodes ) ) )
            {
                index = 0;
            }
        }

        return index;
    }

    /**
     * Resolves the context for the given element; a collapsed frame resolves to its container.
     *
     * @param element to resolve
     * @param v controller providing the tree view
     *
     * @return the resolved context
     */
    protected static QuestionBlock < ? > resolveNode ( Item < ? > element, ElementController v )
    {
        // A block whose context is itself is a frame; if its node is collapsed, the frame's
        // container is used so that work happens at the level the user sees.
        QuestionBlock < ? > parent = element.getBlockContext ( );

        if ( parent == element )
        {
            TreeNode [ ] nodes = v.getTreeView ( ).getNodePath ( parent, parent.getContainer ( ) );

            // A frame without a container resolves to itself, even when it is collapsed.
            if ( nodes != null && ! v.getTreeView ( ).getTree ( ).isExpanded ( new TreePath ( nodes ) ) && parent.getContainer ( ) != null )
            {
                parent = parent.getContainer ( );
            }
        }

        return parent;
    }

    /**
     * Adds to the tree listener chain.
     */
    void addSelectionListener(  )
    {
        if ( getTree ( ) == null )
        {
            return;
        }

        getTree ( ).addTreeSelectionListener ( new SelectionChangeListener3 ( this ) );
    }

    /**
     * @param path to be resolved
     *
     * @return the user object associated with the node
     */
    Object getUserObject2 ( TreePath path )
    {
        // Assumes every tree node is a DefaultMutableTreeNode; any other node type throws a
        // ClassCastException.
        return ( ( DefaultMutableTreeNode ) path.getLastPathComponent ( ) ).getUserObject ( );
    }

    /**
     * Selects the given elements.
     *
     * @param list of items to edit
     */
    < S extends Item < S > > void setSelection ( List < S > list )
    {
        // Enabled state is updated before the list is filtered, so toolbar actions always see the
        // raw tree selection.
        enable ( );

        // remove null and root elements from the selection
        for ( Iterator < S > iter = list.iterator ( ); iter.hasNext ( ); )
        {
            Item item = iter.next ( );

            // Null entries and root elements are removed in place, so the caller's list is
            // modified. Root nodes such as DAnswerRangeCatalogNode are the fixed elements, which
            // BaseTree.getSelectedElements leaves out too (Item.isRoot means multiple choice).
            if ( item != null && ! item.isFixed ( ) )
            {
                continue;
            }

            iter.remove ( );
        }

        // nothing left to edit
        if ( list.size ( ) == 0 )
        {
            // The current editor is dropped without a refresh; only showEditorFor refreshes the
            // previous editor before switching.
            showCard ( "void editor" );

            currentEditor = null;

            return;
        }

        // The guard keeps the string building for the depth logging off the normal path.
        if ( LOG.isLoggable ( Level.FINE ) )
        {
            for ( Item item  : list )
            {
                LOG.log ( Level.FINE, "depthIndex of element: " + item.getDepthIndex ( ) );
                LOG.log ( Level.FINE, "minDepthIndex of element: " + item.getMinDepthIndex ( ) );
                LOG.log ( Level.FINE, "maxDepthIndex of element: " + item.getMaxDepthIndex ( ) );
            }
        }

        showEditorFor ( list );
    }

    /**
     * Enables the toolbar actions and the owner for this controller.
     */
    public final void enable ( )
    {
        setEnabledState ( true );
     }

    /**
     * Sets whether the current displayed view is modifiable.
     *
     * @param state true will allow editing, false otherwise
     */
    public final void setEnabledState ( boolean state )
    {
        // Only the disabled case is logged.
        if ( !state )
        {
            LOG.log ( Level.FINE, "Not enabled." );
        }

        FormField [ ] actions = getChangeListeners ( );

        if ( actions != null )
        {
            List < ? extends Item<?> > current = getSelectedItems ( );

            for ( FormField l  : actions )
            {
                if ( state )
                {
                    // When enabling, each action computes its own state from the visible
                    // selection; when disabling, all actions are turned off regardless of the
                    // selection.
                    l.updateEnabledState ( current );
                }
                else
                {
                  l.setEnabled2 ( false );
                }
            }
        }

        // The owner's active flag always follows the state, even when there are no toolbar
        // actions.
        owner.setActive ( state );
    }

    /**
     * @return my tree view
     */
    public BaseTree getTreeView ( )
    {
        return treePanel;
    }

    /**
     * Removes the followers of the created element and selects it in its container.
     *
     * @param dialog that created the element
     */
    protected <S extends Item<?>> void removeItem( NewQuestionDialog<S> dialog )
    {
        // get created question
        Item item = dialog.getCreatedQuestion();

        if ( item == null )
        {
            return;
        }

        // The created element becomes current before its followers are removed.
        setCurrentItem(item, null);

        // follower handling
        if ( item.isBattery ( ) )
        {
            Overlay model = item.getBattery ( );

            // remove every follower
            for ( AbstractQuestion follower : model.getFollowers ( ) )
            {
                model.removeFollower( follower );
            }

            // the surrounding must be selected
            getTreeView ( ).selectElement ( item, item.getContainer ( ), false );
        }
    }

    /**
     * Current item to work with.
     *
     * @param item to work with
     * @param item2 second item, may be null
     */
    public abstract void setCurrentItem(Item<?> item, Item<?> item2);

    /**
     * Shows the card with the given name.
     *
     * @param card name of the card
     */
    protected void showCard ( String card )
    {
        // Showing an unknown card name does nothing in CardLayout, so a type without an editor
        // keeps the previous card.
        cardLayout.show ( cardPanel, card );
    }

    /**
     * Creates the editor cards.
     *
     * @param forTree true if editors for the tree items are to be created
     */
    void buildEditors( boolean forTree )
    {
        // create editors for possible edited values
        if ( forTree )
        {
            // Editors are created only for types that support this controller's item type; types
            // without an editor get no card.
            for ( QuestionType2 type : getEditorTypes ( ) )
            {
                if ( type.isAvailableFor ( getItemType ( ) ) )
                {
                    AbstractBlockEditor editor  = createEditor ( type.getElementClass ( ), true );

                    if ( editor != null )
                    {
                        registerEditor ( editor );

                        editors.put (type.getElementClass ( ), editor);
                    }
                }
            }

            // add the editor panels as cards
            for ( QuestionType2 type : getEditorTypes ( ) )
            {
                AbstractBlockEditor editor = editors.get ( type.getElementClass ( ) );

                if ( editor != null )
                {
                    // Cards are keyed by Class.toString, the same key that showEditorFor uses, so
                    // both must stay in step.
                    cardPanel.add ( editor.getPanel ( ), type.getElementClass ( ).toString ( ) );
                }
            }
        }

        editorPanel.setBackground ( Application.getConfig ( ).getBackgroundColor ( ) );
        // The void editor panel shows a single empty label that fills the area.
        editorPanel.add ( ComponentFactory.createLabel ( ), new CC ( ).grow ( ).push ( ) );

        cardPanel.setBackground ( Application.getConfig ( ).getBackgroundColor ( ) );

        // The void editor card is always added, in both the tree and the provider case, because
        // many paths fall back to it.
        cardPanel.add ( editorPanel, "void editor" );

        if ( getMultiEditor ( ) != null )
        {
            // getMultiEditor is called twice; an override that returns a new panel each time would
            // register a different panel from the one later filled by showEditorFor.
            cardPanel.add ( getMultiEditor ( ).getComponent ( ), "multi editor" );
        }

        showCard ( "void editor" );
    }

    /**
     * Optional editor registration method listening on editor changes.
     * <p>
     * By default simply registers for coordinated enabled state updates but
     * may be used to update further state data for the editor.
     * </p>
     *
     * @param editor to be registered
     */
    protected void registerEditor( AbstractBlockEditor editor)
    {
        // update editor list on edit
        editor.addListener ( new EditorDataListener ( this, editor ) );
    }

    /**
     * Returns the set of supported editors for this handler.
     *
     * @return set of editors to create by default
     */
    protected QuestionType2  [ ] getEditorTypes ( )
    {
        return QuestionType2.valuesFor ( getItemType ( ) );
    }

    /**
     * Called when the currently selected node or node set has changed.
     * <p>
     * Shows the editor for a single element, the multi editor for several
     * elements or the void editor otherwise.
     * </p>
     *
     * @param list of selected elements at the frame level
     */
    @SuppressWarnings ( "unchecked" )
    public < S extends Item < S > > void showEditorFor ( List < S > list )
    {
        // The outgoing editor refreshes before the switch, so its pending field values are taken
        // over.
        releaseEditor ( );

        AbstractBlockEditor editor = null;

        AnswerListPanel multi = getMultiEditor ( );

        if ( multi != null )
        {
            // The multi editor refreshes on every selection change, not only when it is shown.
            multi.refresh ( );
        }

        // get selected row
        if ( list.size ( ) == 1 )
        {
            if ( multi != null )
            {
                multi.reset ( );
            }

            // get selected item
            Item < ? > q = list.get ( 0 );

            // get required editor
            editor = editors.get ( q.getClass ( ) );

            // show editor if available
            if (  editor != null )
            {
                // set the item to edit, hence fill the fields
                editor.setItem ( q );

                // show specified card
                showCard ( q.getClass ( ).toString ( ) );
            }
        }
        else if ( list.size ( ) > 1 && multi != null )
        {
            multi.setItems ( list );

            showCard ( "multi editor" );
        }
        else
        {
            // hide all editors
            showCard ( "void editor" );
        }

        // currentEditor becomes null for multi-selections and for types without an editor.
        currentEditor = editor;
    }

    /**
     * @return editor for the given element class, not yet visible
     */
    < R extends Item < R >, S extends Class < R > > AbstractBlockEditor < ? > createEditor ( S clazz, boolean card )
    {
        AbstractBlockEditor dd =  AbstractBlockEditor.createEditor ( clazz, card, false );

        // Editors start invisible; they appear through their card being shown.
        dd.setVisibleFlag ( false );

        return  dd;
    }

    /**
     * Creates the window panel for this controller.
     *
     * @return the main panel
     */
    public ChoicePanel createWindow()
    {
        String title = getTitle ( );

        // A wide window and controllers that suppress their title get no title.
        if ( wide || ! hasTitle ( ) )
        {
            title = null;
        }

        JComponent comp = null;

        if ( getContentProvider ( ) != null )
        {
            comp = getContentProvider ( ).createComponent ( );
        }
        else
        {
            comp = mainPanel;
        }

        if ( wide )
        {
            // The wide window is given a fixed 800 by 600 size, and its constructor takes its
            // arguments in a different order.
            return new ChoicePanel ( title, comp, new FormPanel ( isReadOnly ( ), true, getChangeListeners ( ) ), getBorder ( ), 800, 600 );
        }
        else
        {
            return new ChoicePanel ( title, comp, getBorder ( ), new FormPanel ( isReadOnly ( ), true, getChangeListeners ( ) ) );
        }
    }

    /**
     * @return list of elements edited by this view
     */
    public List < ? extends Item<?> > getSelectedItems ( )
    {
        return collectSelectedItems ( false );
    }

    /**
     * @return list of elements edited by this view
     */
    protected List < ? extends Item<?> > collectSelectedItems ( boolean all )
    {
        return collectTreeSelection( getTree(), all );
    }

    /**
     * @param tree for this result
     *
     * @return list of elements edited by this view
     */
    protected static List < ? extends Item<?> > collectTreeSelection ( JTree tree, boolean all )
    {
        List < ItemPath > selectedNodes = collectSelectedNodes(tree, all);
        List < Item <?> > items = new ArrayList<>(selectedNodes.size());
        for (ItemPath holder : selectedNodes)
        {
            items.add(holder.getItem());
        }
        return items;
    }

    /**
     * @return list of elements edited by this view
     */
    protected List < ItemPath> getTreeSelection ( )
    {
        return getSelectedNodes ( getTree ( ) );
    }

    /**
     * @param tree to read from
     *
     * @return list of elements edited by this view
     */
    public static List < ItemPath> getSelectedNodes ( JTree tree )
    {
        return collectSelectedNodes ( tree, false );
    }

    /**
     * @param all if the hidden elements should be taken into account
     * @param tree to read from
     *
     * @return list of elements edited by this view
     */
    public static List < ItemPath> collectSelectedNodes ( JTree tree, boolean all )
    {
        Vector < ItemPath > set = new Vector < > ( ) ;

        if ( tree == null )
        {
            return set;
        }

        int [ ] rows = tree.getSelectionRows ( );

        if ( rows == null )
        {
            return set;
        }

        TreePath [ ] selectedPath = new TreePath [ rows.length ];
        // Rows are sorted so that the returned list follows the top-to-bottom display order, not
        // the order of selection.
        Arrays.sort ( rows );

        for ( int i = 0; i < rows.length; i++ )
        {
            selectedPath [ i ] = tree.getPathForRow ( rows [ i ] );
        }

        // selectedPath is always a new array and never null; rows that have disappeared give null
        // paths instead.
        if ( selectedPath == null )
        {
            return set;
        }

        for ( TreePath element : selectedPath )
        {
            Item<?> item = BaseTree.elementOf( element );

            // A null path or element here would throw on isVisible. Hidden means not visible
            // (Item.visible); MultipleChoiceQuestion.isHidden has another sense (any score set),
            // and so has ExplanationElement.isVisible (an explanation for the tutors).
            if ( all ||  item.isVisible ( ) || item.isExplanation ( ) )
            {
                set.add ( new ItemPath ( item,  element ) );
            }
        }

        return set;
    }

    /**
     * Refreshes the current editor before it is switched off.
     */
    protected void releaseEditor ( )
    {
        if ( currentEditor != null )
        {
            currentEditor.refresh ( );
        }
    }

    /**
     * @return currently displayed editor
     */
    public AbstractBlockEditor< ? > getCurrentEditor ( )
    {
        return currentEditor;
    }

    /**
     * Updates the actual content provider and returns the hint of the current editor.
     *
     * @return hint of the current editor, or null if there is no editor
     */
    public final String getEditedValue ( )
    {
        // The provider refreshes first, then the editor is refreshed before its hint is read, so
        // the hint reflects the current input.
        if ( getContentProvider ( ) != null )
        {
            getContentProvider ( ).onRefresh ( );
        }

        AbstractBlockEditor < ? > editor  = getCurrentEditor ( );

        if ( editor == null )
        {
            return null;
        }

        editor.refresh ( );

        return editor.getHint ( );
    }

    /**
     * Sets state of the button  of this block.
     *
     * @param state true to enable the button, false to disable it
     */
    public void setButtonEnabled ( boolean state )
    {
        if ( toggleButton == null )
        {
            return;
        }

        toggleButton.setEnabled ( state );
    }

    /**
     * @param all to show or hide
     * @param element to edit
     */
    public abstract void setEditable ( Item<?> element, boolean all ) ;

    /**
     * Optional method to provide data sources.
     *
     * @return null by default
     */
    public List<ValueAccessor<Collection<? extends Item<?>>>> getDataSources ( )
    {
        return null;
    }

    /**
     * May be overridden to provide a default border for the given panel.
     *
     * @return null by default
     */
    public Border getBorder ( )
    {
        return null;
    }

    /**
     * Whether the editor allows modification operations.
     *
     * @return false by default
     */
    public boolean isReadOnly ( )
    {
        return false;
    }

    @Override
    public void reload ( )
    {
        releaseEditor ( );

        AnswerListPanel multi = getMultiEditor ( );

        if ( multi != null )
        {
            multi.refresh ( );
        }
    }

    @Override
    public ActionTask createAction ( )
    {
        return null;
    }

    @Override
    public void onSelectionChanged ( )
    {
        reload ( );
    }

    @Override
    public void refresh ( )
    {
    }

    /**
     * @return the item type represented by this element controller
     */
    public abstract int getItemType ( );

    /**
     * Reloads the current editor, if any.
     */
    public void refreshEditor ( )
    {
        if ( currentEditor != null )
        {
            currentEditor.reload ( );
        }
    }

    /**
     * Indicator that the selected (visible) elements only refer to 1 type.
     *
     * @return null if no elements are currently selected, the selection type otherwise
     *
     * @throws NonUniformTypeException if selected types are not homogeneous
     */
    protected Survey getCommonType ( ) throws NonUniformTypeException
    {
        Survey type = null;

        // Hidden selected items are counted too; an empty selection returns null.
        for ( Item<?> element : collectSelectedItems ( true ) )
        {
            Survey other = element.getCatalog ( );

            if ( type == null )
            {
                type = other;
            }
            else if ( !other.equals ( type ) )
            {
                throw new NonUniformTypeException ( );
            }
        }

        return type;
    }

    /**
     * @return true if a wide ui is desired, false otherwise
     */
    public boolean isWide ( )
    {
        return wide;
    }

    /**
     * Creates the dialog for this controller.
     */
    public void showDialog ( )
    {
        // create a suitable panel
        ChoicePanel panel = createWindow ( );

        // create the dialog content
        dialog = new AbstractDialogImpl(this, panel);
    }

    /**
     * @return suitable help topic, if desired
     */
    public ElementRemover getHelpTopic ( )
    {
        return null;
    }

    /**
     * Return the preferred gap for this controller type.
     *
     * @return preferred gap (default 10) to use
     */
    public int getPreferredGap ( )
    {
        return 10;
    }

    /**
     * @param asDialog true to show the value in an error dialog, false to show it as a tooltip notification
     *
     * @return true if the value could be shown, false if no value was
     *         available.
     */
    public boolean copyValue ( boolean asDialog )
    {
        // A null hint means there is nothing to show, and the enabled state is left unchanged.
        String s = getEditedValue ( );

        if ( s == null )
        {
            return false;
        }

        if ( asDialog )
        {
            ComponentFactory.showErrorDialog ( s );
        }
        else
        {
            MessageBus.dispatch ( new StatusMessage ( MessageKind.TOOLTIP, s ) );
        }

        // After a hint is shown, the view is disabled until the next enable, for example on a
        // selection change or a valid edit.
        setEnabledState ( false );

        return true;
    }
}
