/*
 * Extends the mail template editor with a checkbox that marks a template as shared system-wide.
 * init creates the checkbox before the base init runs, and initComponents clears it. applyValue
 * enables or disables it from the loaded template, and each change writes the resulting template
 * type into the built template before the base class handles the change.
 */
package SourceFile;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class EmailTemplateSharingPanel
		extends EmailTemplateEditor
{
	/*
	 * Fields
	 */

	ListenedCheckBox shareCheckBox;

	/*
	 * Methods
	 */

	@Override
	protected void buildContent( JPanel pane )
	{
		pane.add( GuiFactory.createLabel2( "Freigeben" ) );
		pane.add( shareCheckBox,
					new CC().split( 2 ).growX() );
		shareCheckBox.addActionListener( e -> valueChanged() );
		pane.add( GuiFactory.createButton( "Systemweit verfügbar machen",
											"Wenn Sie diese E-Mail-Vorlage systemweit freigeben, bedeutet das, dass sie in allen "
												+ "Teilbereichen und Evaluationen verfügbar ist. Das gilt auch für bereits bestehende."
												+ "\nBetreuerinnen und Betreuer können diese verwenden, aber nicht verändern. Falls Sie "
												+ "diese E-Mail-Vorlage für eine Evaluation individuell anpassen möchten, müssen Sie "
												+ "diese kopieren und können dann die Kopie bearbeiten. Das heißt, Ihre E-Mail-Vorlage "
												+ "bleibt in jedem Fall systemweit genau so erhalten, wie Sie sie hier in der Koordination "
												+ "angelegt haben.\n\nBitte beachten Sie, dass die E-Mail-Vorlage für Betreuerinnen und "
												+ "Betreuer nach der Freigabe erst beim nächsten Start des Programms zu sehen ist. Sollten "
												+ "sie also gerade in einer Evaluation arbeiten, müssen sie Zensus einmal schließen und wieder öffnen. " ),
												new CC().tag( "right" ) );
		super.buildContent( pane );
	}

	@Override
	public void valueChanged()
	{
		buildTemplate().setType( stopTimer() );
		super.valueChanged();
	}

	@Override
	protected TemplateType stopTimer()
	{
		// A disabled checkbox means the template cannot be shared, so its type is PREDEFINED
		// whatever the checkbox shows; otherwise the checkbox picks SHARED or NORMAL.
		if ( !shareCheckBox.isEnabled() )
		{
			return TemplateType.PREDEFINED;
		}
		return shareCheckBox.isSelected() ? TemplateType.SHARED : TemplateType.NORMAL;
	}

	@Override
	public void initComponents()
	{
		shareCheckBox.setSelected( false );
		super.initComponents();
	}

	@Override
	public void init()
	{
		// The checkbox is created here, before the base init; buildContent and initComponents use
		// it and would fail on a null field.
		shareCheckBox = GuiFactory.createOptionBox( "Systemweit verfügbar machen" );
		super.init();
	}

	@Override
	public void applyValue( MailTemplate template )
	{
		// Archive templates get a disabled checkbox and an explanatory tooltip; for others the
		// tooltip is cleared.
		boolean isShareable = !MailTemplate.isArchiveTemplate( template.getDefinition() );
		shareCheckBox.setEnabled( isShareable );
		shareCheckBox.setToolTipText( isShareable ? null
								: "Diese E-Mail-Vorlage ist nur für die Koordination gedacht und kann daher nicht freigegeben werden." );
		shareCheckBox.setSelected( template.getType() == TemplateType.SHARED ? true : false );
		super.applyValue( template );
	}

}
