/*
 * Builds a main-screen page as a header docked on top of content supplied by a sub-class, using
 * MigLayout. rebuild() clears the panel, calls createHeader() and then createContent(), and then
 * refreshes the summary widget through updateLabels(). createHeader() stores the spacer panel and
 * the icon width that setSizeForWidth() later uses. It also keeps the summary widget that
 * refresh(), updateState() and updateLabels() poll. Several interface methods return fixed
 * defaults for sub-classes to override.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.ButtonUI;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

/**
 * {@inheritDoc}
 * <p> Base class for a page of the main screen. It shows a header with a back button, the page icon, the title
 * and an optional status widget above the content supplied by the sub-class.
 */
public abstract class AbstractTilePanel extends JPanel implements MainScreenPage
{
	private static final Logger              LOG       = Logger.getLogger(AbstractTilePanel.class.getName());
	/**
	 * Bounding box for the header icon. Icons larger than 70 by 40 are shrunk to fit, and smaller
	 * ones keep their size.
	 */
	private static final Dimension TILE_SIZE = new Dimension(70, 40);
	/**
	 * Set by createHeader only when the menu provider is not NONE. Otherwise it stays null, which
	 * updateLabels checks for.
	 */
	private ActivatableView summaryWidget;
	private boolean	built;
	/**
	 * Each createHeader call creates a new spacer. setSizeForWidth dereferences it, so it must not
	 * run before the first header is built.
	 */
	private JPanel spacerPanel;
	/**
	 * Preferred width of the header icon label. createHeader captures it and setSizeForWidth
	 * subtracts it.
	 */
	private int iconWidth;

	/**
	 * {@inheritDoc}
	 * <p> Defaults to the class name.
	 */
	@Override
	public String getHeading() {
		return this.getClass().getName();
	}

	/**
	 * Description of subclass.
	 * @return the description
	 */
	@Override
	abstract public String getShortTitle();

	/**
	 * {@inheritDoc}
	 * <p> Removes everything and builds header and content again.
	 */
	@Override
	public void rebuild()
	{
		removeAll();
		// Zero insets let the header and the content reach the panel's edges.
		setLayout(new MigLayout(new LC().insetsAll("0")));
		add(createHeader(), new CC().dockNorth());
		JComponent component = createContent();
		// A null content falls back to an empty label, which takes the growing cell instead.
		if (component == null) {
			LOG.log(Level.SEVERE, "Programming error: " + getClass() + ".createPerspective() returns null.");
			add(GuiFactory.createLabel(), new CC().grow().push());
		}
		else {
			component.setBackground(Application.getConfig().getTitleColor());
			add(component, new CC().grow().push());
		}

		// Without a menu provider there is no summary widget to update.
		if (Application.getMenuProvider()!=ToolbarPosition.NONE) {
			updateLabels();
		}
		// The children were replaced, so the panel is invalidated, laid out and repainted
		// immediately.
		invalidate();
		doLayout();
		validate();
		repaint();
		built = true;
	}

	/**
	 * @return The content for this sub-page. If null is returned, an error is logged and an empty label is shown instead.
	 */
	protected abstract JComponent createContent();

	/**
	 * {@inheritDoc}
	 * <p> Updates the labels of the header.
	 */
	@Override
	public void refresh()
	{
		updateLabels();
	}
	@Override
	public void reload() {
	}



	@Override
	public ActionTask		createAction()
	{
		return null;
	}

	@Override
	public void onSelectionChanged()
	{
		// Selecting the page calls reload. reload is empty here, so a sub-class decides what a
		// selection does.
		reload();
	}

	protected void setSizeForWidth(int width) {
		// Reserves the icon width plus 70 pixels for the other header parts. For example, width
		// 500 with a 40 pixel icon gives a 390 by 20 spacer, and any width below 110 gives 0.
		int minus = iconWidth + 70;
		int preferredWidth = Math.max(0, width-minus);
		Dimension dimension = new Dimension(preferredWidth, 20);
		spacerPanel.setMinimumSize(dimension);
		spacerPanel.setPreferredSize(dimension);
		spacerPanel.setMaximumSize(dimension);
	}

	protected JComponent createHeader()
	{
		ToolbarTheme theme = Application.getConfig();
		JPanel header = new JPanel();
		header.setLayout(new MigLayout(new LC().fillX().insets("5", "5", "5", "5")));
		header.setOpaque(false);
		JButton backButton = theme.createBackButton();
		// The back button returns to the default perspective.
		backButton.addActionListener(e -> Application.openDefaultPerspective(false));
		header.setBackground(theme.getHighlightColor());
		header.setOpaque(true);
		header.add(backButton, new CC().gapAfter("5"));
		spacerPanel = new JPanel();
		spacerPanel.setOpaque(false);
		// Runs before the icon is loaded, so iconWidth still holds the previous build's value (0
		// on the first build). With width 0 the spacer is 0 wide in either case.
		setSizeForWidth(0);
		header.add(spacerPanel);

		JLabel titleLabel = GuiFactory.createLabel(getTitle(), UiConstants.TITLE_BOLD_FONT );
		titleLabel.setForeground(theme.getFooterColor());
		// The icon name is getKey() plus "_normal". Pages that keep the default key therefore
		// share one icon.
		ImageIcon icon = ImageLoader.loadIconSized(getKey()+"_normal", TILE_SIZE);
		int finalWidth = icon.getIconWidth();
		int finalHeight = icon.getIconHeight();
		// Only oversized icons are rescaled. The fit scale is applied to both sides and truncated
		// to whole pixels.
		if ((finalWidth> TILE_SIZE.width) || (finalHeight> TILE_SIZE.height)) {
			Dimension size = new Dimension(finalWidth, finalHeight);
			double scale = SwingHelpers.getFitScale(size, TILE_SIZE);
			finalWidth = (int) (scale*finalWidth);
			finalHeight = (int) (scale*finalHeight);
			Image image = icon.getImage();
			// BufferedImages are scaled with Stuff.scaleImage, and other images use AWT smooth
			// scaling.
			if (image instanceof BufferedImage) {
				 icon = new ImageIcon(Stuff.scaleImage((BufferedImage)image, finalWidth, finalHeight));
			}
			else {
				icon = new ImageIcon(image.getScaledInstance(finalWidth, finalHeight, Image.SCALE_SMOOTH));
			}
		}
		JLabel iconLabel = new JLabel(icon);

		// remember the icon width, it is used when sizing the spacer
		this.iconWidth = iconLabel.getPreferredSize().width;
		header.add(iconLabel);


		// The title may shrink by 30 and is capped at 570 pixels. The empty growing label after it
		// takes the free width and pushes the status widget and footer to the right.
		header.add(titleLabel, new CC().shrinkX(30).maxWidth("570"));
		header.add(new JLabel(), new CC().growX().pushX());

		ToolbarPosition menuProvider = Application.getMenuProvider();
		if (menuProvider!=ToolbarPosition.NONE) {
			summaryWidget = createSummaryWidget();
			// With CREATE_DONT_DISPLAY the widget is still created and kept for updates, but it is
			// not added to the header.
			if ((summaryWidget !=null) && (menuProvider != ToolbarPosition.CREATE_DONT_DISPLAY)) {
				header.add(summaryWidget.createComponent(), new CC().shrinkX(50));
			}
		}

		// only added if a sub-class supplies one
		if (createFooter()!=null) {
			header.add(createFooter());
		}

		return header;
	}

	protected ActivatableView createSummaryWidget() {
		return Application.getNavigationModel();
	}

	@Nullable
	protected JComponent createFooter()
	{
		return null;
	}

	public String		getDescription2()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String		getKey()
	{
		return "mp_spezial";
	}

	@Override
	public void updateLabels() {
		// Checks both for a missing widget and for a menu provider that was switched to NONE after
		// the header was built.
		if ((summaryWidget!=null) && (Application.getMenuProvider()!=ToolbarPosition.NONE)) {
			summaryWidget.updateIfActive();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public String getSubtitle()
	{
		return getDescription2();
	}

	@Override
	public void dispose()
	{
		// Rebuilds the page, then resets the sidebar holder's text to the short title if a holder
		// exists.
		rebuild();
		TextFieldHolder titleCl = getSidebar();
		if (titleCl != null) {
			titleCl.setText(getShortTitle());
		}
	}

	@Override
	public void updateState()
	{
		updateLabels();
	}

	public ImageButton createButton(ButtonUI ui) {
		// The button and the link both take getKey() and getShortTitle(), so they show the same
		// icon key and title for a page.
		return new ImageButton(getKey(), getShortTitle(), ui, 3);
	}
	public IconTextButton createLink() {
		return new IconTextButton(getKey(), getShortTitle());
	}
}
