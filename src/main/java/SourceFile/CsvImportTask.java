/*
 * Reads delimited text from a file or an in-memory string and hands each non-blank, non-comment
 * line to the subclass's processLine. Unless previewOnly is set, it then passes every collected
 * row to importRow. execute drives the whole run: it clears the shared result collections,
 * optionally gives the first line to onHeaderLine, and joins physical lines into one record when
 * isMultiLineRecord returns true. Progress is reported in two phases, reading and importing.
 * Subclasses supply parsing, import and progress texts. The setters must be called before execute,
 * and setFile or setText must supply the input; a non-null file takes precedence over text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CsvImportTask<T> extends ActionTask {

    private static final Logger LOGGER = Logger.getLogger(CsvImportTask.class.getName());

    protected File file;
    /**
     * Used only while file is null.
     */
    private String text;
    /**
     * Filled by processLine through the list passed to it; rowsByKey is only cleared here, never
     * filled.
     */
    protected Vector<T> rows = new Vector<T>();
    protected Map<String,List<T>> rowsByKey = new LinkedHashMap<String,List<T>>();
    protected Vector<String> errorLines = new Vector<String>();
    protected Vector<String> errorMessages = new Vector<String>();
    protected boolean previewOnly;
    private char separator =';';
    private char quoteChar = '"';
    private TextEncoding charset = TextEncoding.UTF_8;
    private boolean hasHeaderLine;
    private boolean skipComments = true;
    private String commentPrefix = "#";

    public Vector<T> getRows() {
        return rows;
    }

    public Vector<String> getErrorLines() {
        return errorLines;
    }

    public Vector<String> getErrorMessages(){
        return errorMessages;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPreviewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    /**
     * A file is decoded with the configured charset; otherwise the text string is wrapped. With
     * neither set, text is null and the StringReader cannot be built.
     */
    BufferedReader openReader() throws FileNotFoundException {
        if(file != null){
            return Stuff.newBufferedReader(file,charset.getCharset());
        }else{
            return new BufferedReader(new StringReader(text));
        }
    }

    /**
     * For a file this is a byte count, for text a char count; the reading progress compares its
     * running byte estimate against this total.
     */
    private long contentLength(){
        if(file != null){
            return file.length();
        }else{
            return text.length();
        }
    }

    @Override
    public void execute() throws DataException {
        rows.clear();
        rowsByKey.clear();
        errorLines.clear();
        errorMessages.clear();
        // Upper bound of the reading phase on the progress scale. A preview spreads reading over
        // 0..99, while a full import reads up to 50 and leaves 51..95 for importing rows.
        int aPart = previewOnly ? 99 : 50;
        long length = contentLength();
        try (BufferedReader br = openReader()) {
            String line = br.readLine();
            int lineCount = 1;
            long bytesReaded = 0;
            String bytesInfo = describeByteProgress(bytesReaded, length);
            fireProgress(bytesReaded,length,0,aPart,bytesInfo,bytesInfo);
            if(hasHeaderLine && line != null){
                // The header counts toward progress as its default-charset bytes plus one for the
                // line break, and lineCount becomes 2 so the first data line is numbered 2.
                bytesReaded += line.getBytes().length + 1;
                onHeaderLine(line);
                line = br.readLine();
                lineCount++;
            }
            int unfinishedRows = 0;
            while (line != null) {
                // Progress is only an estimate: getBytes uses the platform default charset and +1
                // assumes a one-character line end, so CRLF files or other charsets make the
                // counter drift from the real length.
                bytesReaded +=  line.getBytes().length + 1;
                bytesInfo = describeByteProgress(bytesReaded, length);
                fireProgress(bytesReaded,length,0, aPart, bytesInfo, bytesInfo);
                checkCanceled();
                if(isMultiLineRecord()) {
                    //we have to check if we have an overflow here
                    //because we may have some user input data with line feeds between them in these cases
                    if(Stuff.splitCsvLine(line,separator, quoteChar) == null){
                        if(unfinishedRows > 100){
                            throw new DetailedException("Zeile "+(lineCount-unfinishedRows)+
                                    ": unvollständige Zeile, Texttrennzeichen nicht geschlossen.");
                        }
                        //we need to read even more lines
                        bytesReaded -= line.getBytes().length + 1;
                        // The next physical line is appended with a line feed, and the loop
                        // re-checks the joined record instead of processing it.
                        line = line+"\n"+br.readLine();
                        lineCount++;
                        unfinishedRows++;
                        continue;
                    }else{
                        // A record that splits cleanly resets the join counter, so the 100-line
                        // limit applies per record.
                        unfinishedRows = 0;
                    }
                }
                // Skipped lines are still counted, so the lineNumber given to processLine stays
                // the physical number of the record's last line.
                if(!Stuff.isEmpty(line, true) && !isComment(line)){
                    processLine(line,lineCount,rows,errorLines);
                }
                line = br.readLine();
                lineCount++;
            }
            // lineCount is one past the last line read at this point.
            LOGGER.log(Level.FINE, lineCount + " lines read");
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING,"Read error:"+ex.getMessage());
            throw new ImportException(Messages.getString("importcvs.err.could.not.read.file") + ex.getMessage());
        }
        int size = rows.size();
        LOGGER.log(Level.FINE, size + " lines read.");
        LOGGER.log(Level.FINE, errorLines.size() + " lines with errors.");
        int bleft = 95;
        if (!previewOnly) {
            // The import phase runs from aPart+1 (51) up to bleft (95).
            fireProgress(0,size,aPart + 1,bleft,getProgressTitle(),"Bereite Daten vor");
            onStart();
            int current = 0;
            for (T row : rows) {
                fireProgress(current, size,aPart+1, bleft, getProgressTitle(),describeRowProgress(current, size));
                checkCanceled();
                importRow(row);
                current++;
            }
            // reportProgress does nothing here; subclasses can override it to cover the remaining
            // 96..100.
            reportProgress(96, 100, getProgressTitle(),"Bereite Daten nach");
        }
        // Sent after a preview as well as after a full import.
        MessageBus.info(Messages.getString("importcvs.it.successfull.read"));
    }

    /**
     * Returns whether a data item may span several lines because of line feeds inside quoted fields.
     */
    public boolean isMultiLineRecord(){
        // Default is false, so quoted line feeds are not joined unless a subclass overrides this.
        return false;
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    protected void onStart(){

    }

    protected void reportProgress(int startProgress, int endProgress, String title, String description){}

    protected void onHeaderLine(String line){

    }

    protected char getSeparator() {
        return separator;
    }

    protected char getQuoteChar() {
        return quoteChar;
    }

    protected abstract String getProgressTitle();

    protected abstract String describeRowProgress(int currentRow, int rowCount);

    protected abstract String describeByteProgress(long bytesRead, long contentLength);

    protected abstract void processLine(String line, int lineNumber, List<T> rows, List<String> errorLines);

    protected abstract void importRow(T row);

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public void setCharset(TextEncoding charset) {
        this.charset = charset;
    }

    public void setHasHeaderLine(boolean hasHeaderLine){
        this.hasHeaderLine = hasHeaderLine;
    }

    public void setSkipComments(boolean skipComments) {
        this.skipComments = skipComments;
    }

    private boolean isComment(String line){
        // commentPrefix is fixed to "#"; only skipComments can be changed.
        return skipComments && line.startsWith(commentPrefix);
    }

    /**
     * Truncation messages are collected in errorMessages, separate from errorLines, and an
     * identical message is stored only once.
     */
    protected void addTruncatedLineError(String line, String maxNum, String maxAllowed) {
        String errorMsg = Messages.getString("importcvs.it.line.truncated", line,maxNum,maxAllowed);
        if(!errorMessages.contains(errorMsg)) {
            errorMessages.add(errorMsg);
        }
    }

    public String getHint(){
        return null;
    }

    public Map<String, List<T>> getRowsByKey() {
        return rowsByKey;
    }
}
