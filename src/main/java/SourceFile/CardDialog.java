/*
 * Dialog that asks one randomly chosen question from a card stack and reports whether the answer
 * was valid. createContent puts every question card into a CardLayout and shows one. onShow draws
 * and resets a fresh card on the first showing or after a valid answer, and otherwise keeps the
 * card that failed. validateInput asks the current card for an error message, shows it if there is
 * one, and stores the outcome in valid, which isConfirmed returns.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.LC;

public class CardDialog extends ZensusDialog
{
	private String title;
	private String subtitle ;
	private QuestionBase currentPage;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private QuestionBase[] pages;
	private boolean firstShow = true;
	private boolean valid;

	public CardDialog(String ti,String su)
	{
		super(su);
		// The second constructor argument becomes the title, and the first becomes the label shown
		// above the cards.
		title=su;
		subtitle=ti;
	}
	@Override
	public String createTitle()
	{
		return this.title;
	}

	@Override
	public boolean validateInput()
	{
		String message=currentPage.validate();
		if (message!=null) GuiFactory.showErrorDialog(message);
		valid=message==null;
		return valid;
	}

	@Override
	public JComponent createContent()
	{
		cardLayout =new CardLayout();
		ScrollablePanel panel=new ScrollablePanel(new LC().fill().wrapAfter(1));
		cardPanel=new JPanel(cardLayout);
		pages= QuestionBase.createAll();
		for (QuestionBase card: pages)
		{
			cardPanel.add(card.getPanel(), card.getKind());
		}

		currentPage = QuestionBase.pickRandom(pages);
		cardLayout.show(cardPanel, currentPage.getKind());

		panel.add(GuiFactory.createLabel3(subtitle));
		panel.add(cardPanel);
		return panel;
	}

	@Override
	public void onShow()
	{
		if (firstShow||valid) 
		{
			currentPage=QuestionBase.pickRandom(pages);
			currentPage.reset();
		}
		this.cardLayout.show(cardPanel, currentPage.getKind());
		firstShow=false;
		this.pack();
	}
	
	
	public boolean isConfirmed() 
	{
		return valid;
	}
}
