/*
 * Deletes the stored data of one layer for a selection of survey participations, which are taken
 * from the inherited value field. execute joins their ids into IN lists and removes matching rows
 * from rawdatastate, rawdata and kommentar for that layer. It then invalidates the summed data of
 * the current project and layer, all on one connection. The participations' in-memory answers for
 * the layer are set to null only when no SQLException occurred. checkPlausibilized, reached
 * through check, rejects an empty selection or one without plausibilized data.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class DiscardPlausibilityTask extends ParameterizedAction {
	
	private static final Logger LOGGER = Logger.getLogger(DiscardPlausibilityTask.class.getName());
	private final DataSourceType layer;

	
	public DiscardPlausibilityTask(DataSourceType layer){
		super();
		this.layer = layer;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute() {	

		Connection connection = null;
		SQLException caught = null;
		try {			
			connection = Initializer.getDbmsConfig().connect(DiscardPlausibilityTask.class);
			final Collection<SurveyParticipation> survey = (Collection<SurveyParticipation>) value;
			// Ids are joined with commas and inserted into each IN clause; for example, ids 3, 7
			// and 12 give "3,7,12".
			String rawids = StreamEx.of(survey)
								.map(sd -> sd.getId())
								.joining(",");

			try(PreparedStatement deleteRawdatastate = connection.prepareStatement("DELETE FROM rawdatastate WHERE layer=? AND rawid IN ("+ rawids +")"); 							
					PreparedStatement deleteRawdata = connection.prepareStatement("DELETE FROM rawdata WHERE layer=? AND id IN ("+ rawids +")"); 
					PreparedStatement deleteComments = connection.prepareStatement("DELETE FROM kommentar WHERE layer=? AND rawdataid IN ("+ rawids +")")) 
			{
				// The layer column is matched by the layer's weight, in all three statements.
				deleteRawdatastate.setInt(1, layer.getWeight());
				deleteRawdatastate.executeUpdate();
				
				deleteRawdata.setInt(1, layer.getWeight());
				deleteRawdata.executeUpdate();
				
				deleteComments.setInt(1, layer.getWeight());
				deleteComments.executeUpdate();
			}
			
			// Runs after the three statements have been closed, on the same connection.
			SumDataStore.invalidate(connection, Application.getDatabase().getProject(), layer);
		} catch (SQLException e) {
			// Kept so that releaseConnection sees the failure and the finally block skips clearing
			// answers; the return below still runs the finally block.
			caught = e;
			LOGGER.log(Level.SEVERE, "while caching sumdata", e);
			return;
		}
		finally {
			Initializer.getDbmsConfig().releaseConnection(connection, caught);
			if(caught == null){
				for (SurveyParticipation sData : (List<SurveyParticipation>)value) {
					sData.setAnswers(layer, null);
				}			
			}
		}			
	}




	@Override
	public String getName() {
		return "Plausibilisierung verwerfen";
	}

	@Override
	public String getImageIconName() {
		return "tb_discard_plausibility_check";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.INDETERM;
	}

	@Override
	public String getDescription() {
		return "Plausibilisierte Daten verwerfen";
	}

	public String checkPlausibilized(List<SurveyParticipation> selectedRawData) {
		if(selectedRawData == null || selectedRawData.isEmpty()){
			return "Nichts ausgewählt";
		}
		// One participation containing a PLAUSI source is enough. A null result means the action
		// may run; otherwise the text explains why not, worded for one or for several selected
		// items.
		final Optional<SurveyParticipation> testRawData = StreamEx.of(selectedRawData).findAny(sd -> sd.containsSource(DataSourceType.PLAUSI));
		if(testRawData.isEmpty())
			if(selectedRawData.size() == 1)
				return "Die gewählten Rohdaten wurden gar nicht plausibilisiert.";
			else
				return "Keine der gewählten Rohdaten wurden plausibilisiert.";
		else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String check(Object v) {
		return checkPlausibilized((List<SurveyParticipation>) v);
	}
}
