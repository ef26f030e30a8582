/*
 * Import column for one of the numbered category fields (1 to 5) of a course row. For the column
 * the CsvImportModel marks as pseudonym, validate rejects empty input, characters outside a fixed
 * set and, when the project wants unique pseudonyms, values already taken; other category columns
 * accept any text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class CategoryColumn3 extends ImportColumn<Course, DateRangeSettings> {

	private final int columnNumber;
	private final String columnTitle;
	private final CsvImportModel model;

	public CategoryColumn3(int columnNumber, String columnTitle, CsvImportModel model){
		if(columnNumber < 1 || columnNumber > 5){
			throw new IllegalArgumentException("n must be between 1 and 5");
		}
		this.columnNumber = columnNumber;
		this.columnTitle = columnTitle;
		this.model = model;
	}


	@Override
	public boolean isRequired(){
		// Only the pseudonym column must be assigned.
		return model.isPseudonymColumn(columnNumber);
	}

	@Override
	public String validate(String input, DateRangeSettings dest, List<DateRangeSettings> allSources) {
		// Pseudonyme als Ausnahme
		if(model.isPseudonymColumn(columnNumber)){
			Evaluation qp = Application.getDatabase();
			String pseudonymLabel = qp.getPseudonymCategoryName();
			String temp  = Stuff.checkNotEmpty(input, Messages.getString("tablemodelparticipantscategories.colname.freeval", new Object[]{pseudonymLabel}));
			if(temp != null){
				return temp;
			}
			// The pattern allows ASCII letters, digits, underscore, hyphen, umlauts and ß; empty
			// input was already rejected above.
			if(!input.matches("^[a-zA-Z_0-9-äöüßÄÖÜ]*$"))
			{
				return Messages.getString("tablemodelparticipantscategories.er.freeval.invalid.char", new Object[]{pseudonymLabel});
			}
			if(qp.getMode().isUniquePseudonyms()){
				// Compared without case against existing surveys and rows added earlier in this
				// import.
				if(model.pseudonymExists(input)){
					return Messages.getString("tablemodelparticipantscategories.er.freeval.not.unique", new Object[]{pseudonymLabel});
				}
			}
		}
		// Reached by every accepted value, which is cut to 200 characters.
		dest.setCategory(columnNumber, Stuff.truncate(input, getMaxLength(), true));
		return null;
	}

	@Override
	public String formatSource(Course source) {
		return source.getFreeAttribute(columnNumber);
	}

	@Override
	public String formatValue(DateRangeSettings model) {
		return model.getCategory(columnNumber);
	}

	@Override
	public String getTitle() {
		return columnTitle;
	}

	@Override
	protected int getMaxLength() {
		return 200;
	}


}
