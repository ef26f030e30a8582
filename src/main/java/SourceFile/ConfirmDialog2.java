/*
 * Confirmation dialog that runs a parameterized action on the selected value only after a randomly
 * chosen question card is answered correctly. createContent stacks all question cards in a
 * CardLayout below a message panel. doAction rebuilds the message for the current value and shows
 * the current card. getErrorMessage keeps the dialog open while the card reports an error.
 * getAction passes the value to the action and returns the action itself as the task. Name,
 * description, applicability and value checks all come straight from the action.
 */
package SourceFile;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Zeigt an, dass eine einzelne Aktion mit einem beliebigen Parameter durchgeführt werden kann.
 */
public class ConfirmDialog2<T> extends DataDialog<T>
{
	//Das ist das Objekt, das als Task zurückgegeben wird.
	protected ParameterizedAction<T> source;
	private String title;
	private String message;
	private QuestionBase currentPage;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private Formatter helpMode;
	private JPanel messagePanel;
	private QuestionBase[] pages;
	private boolean firstShow = true;

	public ConfirmDialog2(ParameterizedAction<T> op,String message,String title)
	{
		this(op,message,title,Formatter.DEFAULT);
	}
	
	public ConfirmDialog2(ParameterizedAction<T> op,String message,String title,Formatter comp)
	{
		super("Sicherheitsabfrage");
		this.source=op;
		this.title=title;
		this.message=message;
		this.helpMode=comp;
	}
	
	protected void setMessage(String message)
	{
		this.message=message;
	}
	
	@Override
	public ActionTask getAction()
	{
		source.apply(value);
		// Setting firstShow again makes the next doAction draw and reset a new card, so an
		// answered card is not shown a second time.
		firstShow = true;
		return source;
	}
	
	@Override
	public String getActionText()
	{
		return title;
	}

	@Override
	public JComponent createContent()
	{
		JPanel panel=new JPanel(new BorderLayout(5,5));
		//Kartenstapel mit Bestätigungsfragen
		cardLayout =new CardLayout();
		cardPanel=new JPanel(cardLayout);
		pages= QuestionBase.createAll();
		for (QuestionBase card: pages)
		{
			cardPanel.add(card.getPanel(), card.getKind());
		}

		currentPage = QuestionBase.pickRandom(pages);
		cardLayout.show(cardPanel, currentPage.getKind());

		messagePanel=new JPanel();
		panel.add(messagePanel, BorderLayout.NORTH);
		panel.add(cardPanel,BorderLayout.CENTER);
		return panel;
	}

	@Override
	public String check(T value)
	{
		return source.check(value);
	}

	@Override
	public String getDescription()
	{
		return source.getDescription();
	}

	@Override
	public String getDetails()
	{
		return source.getTitle();
	}

	@Override
	public String getName()
	{
		return source.getName();
	}

	@Override
	public String getErrorMessage()
	{
		// Null means the current card is answered correctly; any text blocks submission and is
		// shown as the error.
		return currentPage.validate();
	}

	@Override
	public void doAction()
	{
		if (firstShow) 
		{
			// A new card is drawn and cleared only while firstShow is set, which is at the start
			// and after getAction; otherwise the previous card and its input stay as they were.
			currentPage=QuestionBase.pickRandom(pages);
			currentPage.reset();
		}
		//Meldung muss je nach ausgewählten Daten neu erzeugt werden
		messagePanel.removeAll();
		messagePanel.add(ConfirmDialog.buildMessageComponent(value,message,this.helpMode));
		this.cardLayout.show(cardPanel, currentPage.getKind());
		firstShow=false;
		this.pack();
	}


	@Override
	public String getNotApplicableMessage()
	{
		return this.source.getNotApplicableReason();
	}

	/**
	 * Whether the dialog was closed with OK on valid input; the flag that
	 * {@link #validateInput()} sets and {@link #cancel()} clears.
	 */
	public boolean isConfirmed()
	{
		return isAccepted();
	}
}
