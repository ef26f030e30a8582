/*
 * A fixed 480x320 splash window built on AbstractProgressFrame. A logo image fills the background,
 * and layered above it at absolute MigLayout positions sit the licensee or demo label, the release
 * version, a grey status line and a thin progress bar. buildUi runs in the constructor and must
 * finish before setStatusText, which writes into the label that buildUi creates. Text lines are
 * shortened with an ellipsis to fit the logo's width minus the margins.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/******************************************************************************
*                                                                             *
*                         S P L A S H   S C R E E N                           *
*                                                                             *
******************************************************************************/

public class SplashScreen extends AbstractProgressFrame
{
private static final Dimension windowSize = new Dimension(480, 320);

private JLabel statusLabel;

/***************************************/

public SplashScreen(String logo)
	{
	super(logo);

	buildUi();
	setStatusText(Messages.getString("main.pr.starting"));
	}

///////////////////////////////// component layout

private void buildUi()
	{
	// noGrid combined with pos constraints places every child at absolute coordinates, which lets
	// the text overlap the logo.
	JPanel panel = new JPanel(new MigLayout(new LC().noGrid()));
	setContentPane(panel);

	ImageIcon logoIcon = IconLoader.loadIconSized(title,SwingHelpers.LARGE_DIALOG_SIZE);
	JLabel releaseLabel = new JLabel(logoIcon);
	// The logo is added first, and each later overlay is moved to z-order 0 so it paints on top of
	// the logo.
	panel.add(releaseLabel,new CC().pos("0","0"));
	addMessage(panel,logoIcon.getIconWidth(),UiConstants.PLAIN_FONT_12);

	addStatusLabel(panel,UiConstants.BODY_BOLD_FONT);
	addProgressBar(panel);

	panel.repaint();
	}

/***************************************/

@Override
@NotNull
Border frameBorder()
	{
	return (BorderFactory.createLineBorder(new Color(0,136,192), 2));
	}

/***************************************/

private void addProgressBar(JPanel panel)
	{
	// The bar sits at y = 250, inside the 320-pixel content height.
	panel.add(progressBar,new CC().pos("0",String.valueOf(250)));
	panel.setComponentZOrder(progressBar,0);
	}

/***************************************/

private void addStatusLabel(JPanel comp, Font font)
	{
	statusLabel = new JLabel();
	statusLabel.setFont(font);
	statusLabel.setForeground(Color.GRAY);

	int x = 22;
	// Bottom-aligned; for a 12-point font, y = 320 - 22 - 12 - 2 = 284.
	int y = contentSize().height - 22 - font.getSize() - 2;

	// The width is capped at 345 - 22 - 20 = 303 pixels, so a long status does not run across the
	// whole window.
	statusLabel.setMaximumSize(new Dimension(345 - x - 20, 25));
	comp.add(statusLabel,new CC().pos(String.valueOf(x),String.valueOf(y)));
	comp.setComponentZOrder(statusLabel,0);
	}

/***************************************/

private void addMessage(JPanel comp, int logoWidth, Font font)
	{
	int leftIndent = 23;
	int currentY = 20;
	// Margins are kept on both sides; for a 480-pixel logo the text may be 480 - 23 - 22 = 435
	// pixels wide.
	int textWidth = logoWidth - leftIndent - 22;

	AffineTransform transform = new AffineTransform();
	FontRenderContext frc = new FontRenderContext(transform, true, true);

	int height = addLabel(comp,buildLeftText(textWidth,font,frc),font,leftIndent,currentY);
	// The second line moves down by 1.5 font sizes only when the first line was shown, e.g. 20 +
	// 18 = 38 for a 12-point font. Otherwise it takes the first line's place.
	if (height > 0) {currentY += 1.5 * font.getSize();}

	addLabel(comp,buildRightText(textWidth,font,frc),font,leftIndent,currentY);
	}

/***************************************/

private int addLabel(JPanel comp, String text, Font font, int x, int y)
	{
	if (Stuff.isEmpty(text,true)) return 0;

	JLabel label = new JLabel(text);
	label.setFont(font);
	label.setForeground(Color.DARK_GRAY);
	comp.add(label,new CC().pos(String.valueOf(x),String.valueOf(y)));
	comp.setComponentZOrder(label,0);
	return label.getPreferredSize().width;
	}

///////////////////////////////// text building

private String buildLeftText(int width, Font font, FontRenderContext context)
	{
	String text = "";

	// Without an active licence the left line stays empty, and addLabel skips it.
	if (Initializer.isLicenceActive())
		{
		String textToProcess;
		if (!Initializer.isDemoLicence())
			{textToProcess = Initializer.getLicence().getLicensee();}
		else
			{textToProcess = getDemoLabel();}

		text = truncate(textToProcess,width,"\u2026",font,context);
		}

	return (text);
	}

/***************************************/

private String buildRightText(int width, Font font, FontRenderContext context)
	{
	return (truncate(Initializer.getReleaseVersion(),width,"\u2026",font,context));
	}

///////////////////////////////// protected methods

@Override
@NotNull
protected JProgressBar createProgressBar()
	{
	Dimension size = new Dimension(contentSize().width-2, 7);
	JProgressBar progressBar = new SplashProgressBar(this);
	progressBar.setPreferredSize(size);
	progressBar.setMaximumSize(size);
	progressBar.setBorderPainted(false);
	progressBar.setStringPainted(true);
	progressBar.setForeground(UiConstants.STEEL_BLUE);
	progressBar.setValue(0);
	return (progressBar);
	}

/***************************************/

@Override
protected Dimension contentSize()
	{
	return (windowSize);
	}

///////////////////////////////// setter

@Override
protected void setStatusText(String text)
	{
	statusLabel.setText(text);
	}

///////////////////////////////// helper

private String truncate(String text, int size, String ellipsis, Font font, FontRenderContext frc)
	{
	// Text that fits is returned unchanged. Otherwise characters are dropped from the end one at a
	// time, with the ellipsis appended, until the width is below size. If even one character plus
	// the ellipsis is too wide, an empty string results.
	Rectangle2D bounds = font.getStringBounds(text,frc);
	if ((int)bounds.getWidth() < size) {return (text);}

	for (int i = text.length(); i > 0; i--) {
		text = text.substring(0,i) + ellipsis;
		bounds = font.getStringBounds(text,frc);
		if ((int)bounds.getWidth() < size) {return (text);}
		}

	return ("");
	}
}
