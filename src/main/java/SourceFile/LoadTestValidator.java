/*
 * Validates a load-test run by rebuilding answer tallies from per-client result dumps and
 * comparing them with what the database stores for each course and question. execute loads
 * checker.properties from the result directory, stops when the evaluation has no votes, and hands
 * a DefaultResultCollector to validateResults. validateResults calls readResults once per node and
 * thread dump; each call fills shared maps keyed by course, question and person with free-text
 * entries, per-answer counts and per-rank counts, and also collects submitted tokens and
 * durations. It then walks every collected question, records each mismatch against stored comments
 * or votes in the collector, and ends with duration statistics. Progress runs through 0–50 while
 * reading and 51–100 while checking.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * A runnable task: setResultDir must be called before execute, and getOutput returns the collected
 * messages afterwards.
 */
public class LoadTestValidator extends ActionTask{
    /**
     * Directory holding checker.properties and the results.<node>.<thread> dumps. If it is still
     * null when execute runs, File(null, name) resolves each name against the working directory.
     */
    private String resultDir = null;
    /**
     * Assigned by execute only after the properties and vote checks pass; getOutput reads its
     * messages.
     */
    private DefaultResultCollector checker;

    @SneakyThrows
    public static void validateResults(Properties props, ResultCollector res, ProgressReporter2 pl, String dir) {
        pl.fireProgress(1, "Lese Konfiguration", "Lese Konfiguration");

        int anznode    = Integer.parseInt(props.getProperty("numclients"));
        int anzthreads = Integer.parseInt(props.getProperty("numthreads"));
        // Every node runs every thread, so 3 clients with 4 threads give 12 dumps, read from
        // results.0.0 through results.2.3.
        int anztask = anznode*anzthreads;

        //fragen-->va map
        Map<Course,List<Frage>> fragen = new HashMap<Course,List<Frage>>();


        //komms
        Map<Course,Map<Frage,Map<Person,List<CommentEntry>>>> komms = new HashMap<Course,Map<Frage,Map<Person,List<CommentEntry>>>>();

        //einartantworten
        Map<Course,Map<Frage,Map<Person,Map<String,Integer>>>> eina = new HashMap<Course,Map<Frage,Map<Person,Map<String,Integer>>>>();
        // Rank counters for ranking questions: an answer id string maps to an array whose slot r-1
        // counts how often that answer got rank r.
        Map<Course,Map<Frage,Map<Person,Map<String,Integer[]>>>> ranking = new HashMap<Course,Map<Frage,Map<Person,Map<String,Integer[]>>>>();

        //dauern pro antwort
        List<Integer> dauern = new ArrayList<>();

        //abgegebene tokens
        List<String> tokens = new ArrayList<>();

        //lese
        String title = "Lese Lastlauf-Ergebnisse";
        // Each file gets an equal slice of the 0–50 band; with 12 files a slice is about 4.17, so
        // the third file (done_tasks 2) reports between 8.33 and 12.5, which readResults truncates
        // to 8 and 12.
        float each = 50f / (float) anztask;
        int done_tasks=0;
        for (int i = 0; i < anznode; i++) {
            for (int z = 0; z< anzthreads; z++) {

                String msg = "Lese Ergebnis " + (done_tasks + 1) + " von " + anztask;
                pl.fireProgress(done_tasks, anztask, 0, 50, title, msg);

                // Both indices are zero based and match the loop bounds.
                File f = new File(dir,"results."+i+"."+z);
                // try-with-resources closes each reader even when parsing throws; any exception
                // aborts the whole validation.
                try (BufferedReader r = Stuff.openReader(f)) {
                    // Every file writes into the same maps, so counts for one course, question and
                    // person add up across clients and threads.
                    readResults(fragen, komms, eina, ranking, tokens, dauern, r, res, pl, each * done_tasks, each * (done_tasks + 1), title, msg, f.length());
                }
                done_tasks++;
            }
        }

        // Sums the list sizes of all courses, so a question collected under two courses counts
        // twice, matching the loops below.
        final int numquestions = StreamEx.ofValues(fragen).mapToInt(List::size).sum();

        int done_questions = 0;
        // The mode is read once for the vote counts and the comment lookups. The raw-data cleanup
        // and the summary label ask Initializer again.
        boolean is_klops = Initializer.isKlops();
        // eval supplies the stored vote counts for the ranking and per-answer comparisons.
        final BaseEvalData eval = BaseEvalData.create(is_klops);
        for (Entry<Course,List<Frage>> ed : fragen.entrySet()) {

            Course va = ed.getKey();

            res.log("looking at va "+va.getName15());

            if (Initializer.isKlops()) {

                //rohdaten nicht abgegebener bögen löschen

                Collection<Participant> participants = Participant.getAll(va.getEvaluation());

                // A participant whose pseudonym text appears in no token line has its raw votes
                // deleted and its pending usage cleared before this course's questions are
                // checked.
                for (Participant rs : participants) {

                    String token = rs.getPseudonymText();
                    if (!tokens.contains(token)) {
                        res.log("clearing rawdata for token: "+token);
                        Collection<Integer> raws = VoteRepository.findRawIdsByParticipant(rs);
                        for (int r : raws) {
                            VoteRepository.deleteVote(r);
                        }
                        rs.getPseudonym().clearPendingUsage(va, va.getEvaluation());
                    }


                }
            }




            // Questions come in the order first seen in the dumps for this course; courses come
            // from a HashMap, so their order is not fixed.
            for (Frage f : ed.getValue()) {

                res.log("looking at frage "+f.getRecordId());

                String loopmsg = "Prüfe Frage " + done_questions + "/" + numquestions;
                // The message shows the count before the post-increment; progress maps
                // done_questions onto the 51–100 band.
                pl.fireProgress(done_questions++, numquestions, 51,100, loopmsg, loopmsg);

                //die freitextfragen prüfen

                if (f.isFreetext() || f.isWildcard() || (f.isMcChoice() && f.hasOther() )) {

                    // computeNestedMap inserts empty maps when nothing was collected, so a
                    // question without dump comments yields an empty map, not null.
                    Map<Person,List<CommentEntry>> personenantworten = computeNestedMap(computeNestedMap(komms, va), f);


                    // True when the database holds any comment for this question in this course;
                    // in Klops mode image comments count as well when no plain comment exists.
                    boolean laurahat = !Comment.loadForQuestionEvaluations(f, List.of(va), false, DataSourceType.DEFAULT).isEmpty();

                    if (!laurahat && is_klops ) {
                    	laurahat = !ImageComment.findForQuestion(f, List.of(va), false).isEmpty();
                    }

                    // Presence must agree both ways: database comments without dump entries fail,
                    // and dump entries without database comments fail.
                    res.check("laura and db-comments do not match for question f="+f.getRecordId(), laurahat == !personenantworten.isEmpty());

                    for (Entry<Person, List<CommentEntry>> ea : personenantworten.entrySet() ) {

                        Person p = ea.getKey();

                        List<CommentEntry> antworten = ea.getValue();

                        //db
                        List<CommentEntry> vars = new ArrayList<>();

                        // Stored comments are wrapped as CommentEntry with their order as answer
                        // id, so they can be filtered by id like the dump entries.
                        for (Comment curtmp : Comment.loadForPerson(va, p, f, false, DataSourceType.DEFAULT) ) {
                            vars.add(new CommentEntry(curtmp.getText(), va, p, f, curtmp.getOrder()));
                        }

                        if (is_klops) {
                        	// Klops keeps typed free text as image comments, the text in the transcription.
                        	for (ImageComment commkom : ImageComment.findForPersonAndEvent(va, p, f, false) ) {
                        		vars.add(new CommentEntry(commkom.getTranscription(), va, p, f, commkom.getAnswerId()));
                        	}
                        }

                        res.log("anz laura "+antworten.size()+", anz db "+vars.size());

                        // Free text and wildcard questions compare only id 0, the id under which
                        // wildcard texts are stored; multiple choice with other fields compares
                        // the ids that follow the regular answers.
                        List<Integer> answerIds = new ArrayList<>();
                        if (f.isFreetext() || f.isWildcard()) {

                            answerIds.add(0);

                        } else {

                            // With 4 answers and 2 other fields the ids are 5 and 6.
                            int anzeintrage = f.getAnswerCount();
                            for (int i = 0; i < f.getOtherCount(); i++) {
                                answerIds.add(anzeintrage + i + 1);
                            }

                        }
                        for (int id : answerIds) {

                            List<String> lauratext = new ArrayList<>();
                            for (CommentEntry curval : antworten) {
                                if (curval.getAnswerId()==id) {
                                    lauratext.add(curval.getText());
                                }
                            }

                            List<String> dbtex = new ArrayList<>();
                            for (CommentEntry curvar : vars) {
                                if (curvar.getAnswerId()==id) {
                                    dbtex.add(curvar.getText());
                                }
                            }

                            res.log("anz laura "+lauratext.size()+", anz db "+dbtex.size());


                            // The counts must match per answer id; the two containment loops then
                            // require every text to appear on the other side. Containment ignores
                            // how often a text repeats, so multiplicity rests on this size check.
                            res.checkEquals("lauranum != dbnum for freetext question "+f.getRecordId()+" ("+f+"), antwort: "+id
                                    ,lauratext.size()
                                    ,dbtex.size()
                                    );


                            for (String curval : dbtex) {
                            	res.check("dbkommentar not from laura: "+curval
                            			, lauratext.contains(curval) );
                            }
                            for (String curval : lauratext) {
                            	res.check("laurakommentar not in db: "+curval
                            			, dbtex.contains(curval) );
                            }

                        }
                    }
                }

                if (f.isRanking()) {

                    // Per person, each entry maps an answer id from the dump to its rank counters.
                    for (Entry<Person, Map<String, Integer[]>> ea : computeNestedMap(computeNestedMap(ranking, va), f)
                            .entrySet()) {

                        Map<String, Integer[]> vs = ea.getValue();

                        int anzopts = f.getAnswerCount();
                        for (Entry<String, Integer[]> eb : vs.entrySet()) {
                            Integer[] data = eb.getValue();
                            String key = eb.getKey();

                            // Dump answer ids are one based while the vote keys use a zero-based
                            // index: answer "2" with 3 options asks for keys 1:1, 1:2 and 1:3.
                            int ind = Integer.parseInt(key)-1;


                            //alle möglichen ranks erstellen
                            List<String> keys = new ArrayList<String>();
                            for (int c=1; c<=anzopts; c++) {
                                keys.add(ind+":"+c);
                            }


                            // votesFor is asked for the whole key list; its i-th element is
                            // compared with the dump count for rank i+1.
                            Person p = ea.getKey();

                            //hole passendeda zeugs
                            Vector<Integer> vec = eval.votesFor(
                                    va,
                                    p,
                                    keys,
                                    f);

                            //print
                            for (int i=0; i<anzopts; i++ ) {

                                // data was sized from getAnswerCount in readResults, the same
                                // bound this loop uses.
                                res.checkEquals(String.format("lauraposcount != dbposcount for question %d, antwort:%s, pos:%d",f.getRecordId(), key, i)
                                        ,data[i]
                                        ,vec.get(i));

                                res.log(String.format("laura=%d; db=%d; v=%d; p=%d; f=%d; a=%s; pos=%d", data[i], vec.get(i), va.getIdChecked(), p.getId(), f.getRecordId(), key, i));
                            }
                        }
                    }

                } else {
                    //alles andere

                    if (!f.isFreetext()) {
                        // Covers every non-free-text, non-ranking question: wildcard answers
                        // counted by their text, choice and scale ids, slider values, numbers,
                        // dates and -99 markers.
                        for (Entry<Person, Map<String, Integer>> ea : computeNestedMap(computeNestedMap(eina, va), f)
                                .entrySet()) {

                            Map<String, Integer> vs = ea.getValue();
                            // keys fixes an order, and each value in vec is found by the position
                            // of its key in this list.
                            List<String> keys = new ArrayList<>(vs.keySet());

                            //bei mc-fragen sind vs=["0","1"]. in der db ist evtl other dann 1d-qid.
                            //deswegen kanonisiere und gib table zurück
                            List<String> dbkeys = keys;
                            if (f.isMcChoice()) {
                                // Only the lookup keys change; vs is still read with the dump
                                // keys, and messages show them.
                                dbkeys = f.toInternalCanonical(keys);
                            }

                            //hole passendeda zeugs
                            Person p = ea.getKey();
                            Vector<Integer> vec = eval.votesFor(
                                    va,
                                    p,
                                    dbkeys,
                                    f);

                            //print
                            for (String key : keys) {

                                Integer i = vs.get(key);
                                // keys.indexOf scans the list; it depends on votesFor returning
                                // one value per requested key in the same order.
                                int n = vec.get(keys.indexOf(key));

                                //bei laura sind die optione werte(keys) 1,2,3,4
                                //bei der db sind dbkeys: 1d-qid
                                //in result werden des aber wieder 1,2,3,4
                                res.checkEquals("lauranum != dbnum for question "+f.getRecordId()+" ("+f+"), antwort: "+key,i, n);

                                res.log("laura="+i+"; db="+n+"; v="+va.getIdChecked()+"; p="+p.getId()+"; f="+f.getRecordId()+"; a="+key);
                            }
                        }
                    }
                }
            }
        }

        // The summary line is added only when res reports no failed check.
        if (res.isValid()) {
        	res.append("Insgesamt: Daten alle korrekt erfasst.");
        }


        //dauern

        Vector<Integer> w = new Vector<Integer>();
        // Each duration gets weight 1, so the weighted mean and deviation equal the plain ones
        // over dauern.
        for (int i = 0; i < dauern.size(); i++) {
        	w.add(1);
        }

        // Sorting in place puts durations in ascending order, which the longest and shortest
        // listings read by index.
        Collections.sort(dauern);

        {
            //stat
            DecimalFormat fmt = new DecimalFormat("0.00");

            if (Initializer.isKlops()) {
            	res.append("\nGeprüfte Bögen: "+dauern.size());
            } else {
            	res.append("\nAbgegebene Bögen: "+dauern.size());
            }
            
            res.append("\nZeit pro Bogen (in millisec):");
            res.append("Mittelwert: "+fmt.format(  StatisticsKt.weightedMean(dauern, w)));
            res.append("Standardabw.: "+fmt.format( StatisticsKt.weightedStdDev(dauern, w)));

            res.append("Median: "+fmt.format( StatisticsKt.weightedMedianRankAlt(dauern, w)));
            res.append("1. Quartil: "+fmt.format( StatisticsKt.weightedLowerQuartileRankAlt(dauern, w)));
            res.append("3. Quartil: "+fmt.format( StatisticsKt.weightedUpperQuartileRankAlt(dauern, w)));

            StringBuffer sb = new StringBuffer();

            sb.append("\nLängste Zeiten: ");
            // Walks from the end: with 20 durations i runs 1 to 15 and prints indices 19 down to
            // 5, the 15 largest; with 3 durations it prints indices 2 and 1.
            for (int i = 1; i < Math.min(16, dauern.size()); i++) {
                if (i > 1) sb.append(", ");
                sb.append(dauern.get(dauern.size() - i));
            }
            res.append(sb.toString());

            sb = new StringBuffer();
            sb.append("Kürzeste Zeiten: ");
            // With 20 durations i runs 0 to 14, giving the 15 smallest; with 3 durations it prints
            // indices 0 and 1, and with one or none it prints nothing.
            for (int i = 0; i < Math.min(15, dauern.size()-1); i++) {
                if (i > 0) sb.append(", ");
                sb.append(dauern.get(i));
            }
            res.append(sb.toString());
        }

    }


    /** parse results from result dump 
     * @throws IOException */
    private static void readResults(final Map<Course,List<Frage>> fragen, final Map<Course,Map<Frage,Map<Person,List<CommentEntry>>>> komms, final Map<Course,Map<Frage,Map<Person,Map<String,Integer>>>> eina, final Map<Course,Map<Frage,Map<Person,Map<String,Integer[]>>>> ranking, final List<String> tokens, final List<Integer> dauern, final BufferedReader inreader, final ResultCollector res, final ProgressReporter2 pl, final float pStart, final float pEnd, final String title, final String msg, final long size) throws IOException {

        // State carried across lines: the current course, the lecturer and tutor that answers are
        // attributed to, and whether a lecturer or tutor selection is expected. A va or
        // singlevaineval line resets it, and every f_ line depends on it, so question lines must
        // follow a course line.
        Course va = null;
        Frage f = null;
        boolean wahltd = false;
        boolean wahldoz = false;
        // Preset only when the course has exactly one additional lecturer; otherwise an f_-2 line
        // supplies it.
        Person td = null;
        Person d = null;

        // Cache local to one dump, so repeated singlevaineval lines with the same id load the
        // evaluation only once.
        final Map<String, Course> coursesByEvalId = new HashMap<>();

        // Start the reading
        long done = 0;
        // Each branch advances cur itself; branches that read ahead leave the next unprocessed
        // line in cur.
        String cur = inreader.readLine();
        while (cur != null) {
            // Approximates the file position for progress: the line's bytes in the platform
            // charset plus one for the stripped line break.
            final int linelen = cur.getBytes().length+1;

            done+=linelen;

            if (pl != null) {
                // The byte offset is mapped into this file's slice; pStart and pEnd are truncated
                // to whole percent.
                pl.fireProgress(done, size, (int) pStart, (int) pEnd, title, msg);
            }



            if (cur.trim().isEmpty()) {
                cur = inreader.readLine();
                continue;
            }
            res.log("Lese: "+cur);

            // Splitting at the first comma keeps commas inside the value; a line without a comma
            // leaves value null.
            final String[] linesplit = cur.split(",", 2);
            String id = linesplit[0];
            String value = null;
            if (linesplit.length == 2)
                value = linesplit[1];

            // Collected across all dumps and used later to decide whose raw data is removed.
            if (id.equals("token")) {
                tokens.add(value);
                cur = inreader.readLine();
            } else if (id.equals("duration")) {
                // Durations are appended in reading order and sorted only after all files are
                // parsed.
                int sec = Integer.parseInt(value);
                dauern.add(sec);
                cur = inreader.readLine();
            } else if (id.equals("va")) {

                // Answers belong to this course until the next va or singlevaineval line.
                va = Course.loadFromDB2(Integer.valueOf(value));
                res.log("new va "+va.getName15());
                td = null;
                // A tutor selection is expected only when the course has additional lecturers and
                // questions.
                wahltd = va.hasAdditionalLecturers() && va.hasQuestions();
                wahldoz = ParallelModes.isDozSelectMode(va);
                d = va.getLecturer();

                final List<Person> tds = va.getAdditionalLecturers();
                if (tds.size() == 1 && wahltd) {
                    td = tds.get(0);
                }
                cur = inreader.readLine();

            } else if (id.equals("singlevaineval")) {
                //results also das, was von den eval-ressourcen als vas kommt.

                va = coursesByEvalId.computeIfAbsent(value, vak -> Evaluation.loadFromDB2(Integer.parseInt(vak)).getSingleVeranstaltung());
                res.log("single va "+va);
                res.check("va is null", va != null);

                td = null;
                wahltd = va.hasAdditionalLecturers() && va.hasQuestions();
                wahldoz = ParallelModes.isDozSelectMode(va);


                d = va.getLecturer();

                final List<Person> tds = va.getAdditionalLecturers();
                if (tds.size() == 1 && wahltd) {
                    td = tds.get(0);
                }
                cur = inreader.readLine();

            } else if (id.startsWith("f_")) {
                // Records a failed check when no course line has been seen yet.
                res.check("va is null", va != null);

                // Negative ids are control lines and must be handled before findQuestion, whose
                // pattern accepts only digits after f_.
                if (id.startsWith("f_-3")) {
                	
                	res.check("Dozentselection found but no dozent needed", wahldoz);
                	
                    // The chosen lecturer replaces the course lecturer for all following answers;
                    // an id outside the course's lecturers stops parsing with
                    // IllegalStateException.
                    d = Person.getById(Integer.parseInt(value));
                    
                    
                    if (!va.getAllLecturers().contains(d)) {
                    	throw new IllegalStateException("bad dozent: "+d.getDisplayName());	
                    }
                    
                    
                    res.log("dozent set: "+d.getDisplayName());
                    cur = inreader.readLine();
                } else if (id.startsWith("f_-5")) {
                	// Only records whether the course is set up for iterating lecturer selection;
                	// no parser state changes.
                	res.check("iterating-doz-select question found but Veranstaltung is not configured for iterating-doz-select"
                			, ParallelModes.isParallelActive(va) && !va.getAdditionalLecturers().isEmpty() && ParallelModes.getParallelMode(va).equals(ParallelMode.ITERATE_DOZ) && va.isIteratingSelection());
                	cur = inreader.readLine();
                } else if (id.startsWith("f_-2")) {
                	res.check("Tutorselection found but no tutur needed", wahltd);
                    // The chosen tutor must be an additional lecturer of the course, otherwise
                    // parsing stops; it is used for tutor questions until the next course line.
                    td = Person.getById(Integer.parseInt(value));
                    if (!va.getAdditionalLecturers().contains(td)) {
                    	throw new IllegalStateException("bad tutor: "+td.getDisplayName());	
                    }
                    res.log("tutor set: "+td.getDisplayName());
                    cur = inreader.readLine();

                } else {

                    // Keys look like f_<question>, optionally followed by +<person> and _<answer>:
                    // f_12+34_5_text gives question 12, person 34 and answer 5.
                    f = findQuestion(id);
                    res.log("Found question id " + f.getRecordId()+", type "+f.getType());

                    // The question is registered even when unanswered, so the checking phase still
                    // visits it.
                    List<Frage> vafs = fragen.computeIfAbsent(va, (k) -> new ArrayList<>(30));
                    if (!vafs.contains(f)) vafs.add(f);

                    // wenn die frage in berchnung=null steht
                    if ("--not answered--".equals(value)) {
                        cur = inreader.readLine();
                        continue;
                    }

                    // Resolved only after the not-answered check, so only lines that carry an
                    // answer look up a person.
                    Person p = findPerson(id, f, va, td, d);

                    if (!f.isNumber() && !f.isDate()) {
                    	// Wildcard answers end up in both maps: values starting with x become
                    	// free-text entries with id 0, others are counted by their text, and both
                    	// comparisons in validateResults run for wildcard questions.
                    	if (f.isWildcard()) {
                    		
                    		res.log("Platzhalterfrage: " + f.getLabel(Language.CANONICAL_LANGUAGE));

                    		//löschen zeichen 'x' entfernen
                    		if (value.startsWith("x")) {
                    			
                    			value = value.substring(1);
                    			
                    			komms
                    				.computeIfAbsent(va, (k)-> new HashMap<>())
                    				.computeIfAbsent(f, (k)-> new HashMap<>())
                    				.computeIfAbsent(p, (k)-> new ArrayList<>(50))
                    				.add(new CommentEntry(value, va, p, f, 0));
                    			
                    		} else {
                        		//bei platzhaltern ist der value der antworttext

                     		   eina
                               		.computeIfAbsent(va, (k)-> new HashMap<>())
                               		.computeIfAbsent(f, (k)-> new HashMap<>())
                               		.computeIfAbsent(p, (k)-> new HashMap<>())
                               		.compute(value, (k, v)-> v==null ? 1 : v+1);
                    		}
                    			              
                    		
                    		
                            //bei platzhaltern ist der value der antworttext
                           res.log("Antwort: " + value);
                    		cur = inreader.readLine();
                    	} else if (f.isFreetext() || f.isMcChoice() && id.endsWith("_text")) {

                    		//freiitext
                            final Integer partid = parseAnswerId(id);

                            // Java precedence reads the condition as free text, or multiple choice
                            // with a key ending in _text. The text follows the key line: lines up
                            // to one that trims to a single dot are joined without separators, the
                            // dot line is consumed, and end of file stops the loop with the text
                            // read so far.
                            StringBuilder text = new StringBuilder();

                            //enthält den text
                            String textLine = inreader.readLine();
                            //ankerstring
                            while (textLine != null && !textLine.trim().equals(".")) {
                                text.append(textLine);
                                textLine = inreader.readLine();
                            }

                            res.log("Freitext: " + f.getLabel(Language.CANONICAL_LANGUAGE));

                            komms
                            	.computeIfAbsent(va, (k)-> new HashMap<>())
                            	.computeIfAbsent(f, (k)-> new HashMap<>())
                            	.computeIfAbsent(p, (k)-> new ArrayList<>(50))
                            	.add(new CommentEntry(text.toString(), va, p, f, partid));

                            res.log("Antwort: " + text);
                            cur = inreader.readLine();

                        } else {
                            // Multiple choice and non-slider scales count answer ids, either one
                            // id from the value or one boolean line per answer slot.
                            if (f.isMcChoice() || (f.isScaled() && !f.usesSlider())) {
                            	//mc und skala nicht rating sondern zahl

                                boolean cureof = false;

                                Map<String,Integer> eintab = eina
                                		.computeIfAbsent(va, (k) -> new HashMap<>())
                                		.computeIfAbsent(f, (k) -> new HashMap<>())
                                		.computeIfAbsent(p, (k) -> new HashMap<>());

                                List<Integer> dovote = new ArrayList<>();

                                // When isSingleChoice is false the value itself is the chosen id:
                                // a value of 3 counts one vote for answer 3.
                                if (!isSingleChoice(f)) {
                                    //zeile hat immer value
                                    dovote.add(Integer.parseInt(value));

                                } else {

                                    // One slot per answer plus one for the refuse option; slots
                                    // left at -1 are dropped afterwards.
                                    int anz = f.getAnswerCount();
                                    if (f.hasRefuse()) anz++;

                                    Integer [] data = new Integer[anz];

                                    //leeren
                                    for (int i = 0; i < data.length; i++) {
                                        data[i] = -1;
                                    }

                                    // Consumes consecutive f_<question>_ lines as slots, reading
                                    // the next line only while a slot remains. With three slots
                                    // and lines f_10_1,true f_10_2,false f_10_3,true the votes are
                                    // 1 and 3.
                                    for (int i = 0; i < data.length; i++) {
                                        //data[0] bekommt die erste id (von abstein) etc.etc

                                        if (Boolean.parseBoolean(value)) {
                                            // Boolean.parseBoolean accepts only "true", ignoring
                                            // case; anything else leaves the slot empty.
                                            data[i] = parseAnswerId(id);
                                        }

                                        if (i < data.length - 1) {
                                            //hole daten aus der nächsten zeile
                                            cur = inreader.readLine();
                                            // A line for another key ends the group early: it
                                            // stays in cur and cureof keeps it from being
                                            // overwritten, so the outer loop parses it next. At
                                            // end of file cur is null and the outer loop stops.
                                            if (cur !=null && cur.startsWith("f_" + f.getRecordId() + "_")) {
                                                res.log("Lese multiselect: " + cur);
                                                final String[] parts = cur.split(",", 2);
                                                id = parts[0];
                                                value = parts[1];

                                            } else {
                                                // zeilen ausgegangen
                                                cureof = true;
                                                break; // Abbrechen verhindert exception
                                            }
                                        }
                                    }

                                    for (Integer aId : data) {
                                        if (aId != -1) dovote.add(aId);
                                    }

                                }

                                // sollte eigentlich -1 nicht enthalten.

                                //bringing data into table form.


                                //doVote enthält die ids der gevoteten antworten
                                for (Integer ind : dovote) {
                                    // Counts are keyed by the answer id as a string, the form
                                    // later passed to votesFor.
                                    Integer i = eintab.computeIfAbsent(String.valueOf(ind), (k)-> 0);
                                    res.log("putting "+(i+1)+" for "+ind+" in f "+f.getRecordId());
                                    eintab.put(String.valueOf(ind), i+1);
                                }

                                // Reads ahead only when the group reached its last slot or the
                                // value was a single id; otherwise cur already holds the next
                                // line.
                                if (!cureof) {
                                    cur = inreader.readLine();
                                }
                            } else if (f.usesSlider()) {

                                res.log("Sliderfrage: " + f.getLabel(Language.CANONICAL_LANGUAGE));

                                final Map<String, Integer> eintabe = eina
                                		.computeIfAbsent(va, (k)->new HashMap<>())
                                		.computeIfAbsent(f, (k)-> new HashMap<>())
                                		.computeIfAbsent(p, (k)-> new HashMap<>());

                                String val = null;

                                // -99 stays as written as the unrated marker; other values are
                                // parsed as double and the key is the text from
                                // Stuff.formatNumber, not the raw value.
                                if (value.equals("-99")) {
                                    //nicht bewertet
                                    val = "-99";
                                } else {
                                    val = Stuff.formatNumber(Double.parseDouble(value));
                                }
                                

                                Integer ii = eintabe.computeIfAbsent(val , (k)-> 0);
                                eintabe.put(val, ii+1);
                                

                                cur = inreader.readLine();
                                
                            } else if (f.isRanking()) {

                                // For ranking questions -99 is counted in the per-answer map, not
                                // in the rank counters.
                                if (value.equals("-99")) {

                                    String val = "-99";

                                    Map<String, Integer> eintabe = eina
                                    		.computeIfAbsent(va, (k)-> new HashMap<>())
                                    		.computeIfAbsent(f, (k)-> new HashMap<>())
                                    		.computeIfAbsent(p, (k)-> new HashMap<>());

                                    Integer oldval = eintabe.computeIfAbsent(val, (k)-> 0);
                                    eintabe.put(val, oldval+1);

                                } else {

                                    final Integer atId = parseAnswerId(id);
                                    final Integer rank = Stuff.parseInteger(value);

                                    // Only positive ranks are counted: rank 2 for answer 3 with
                                    // four options adds one to slot 1 of the array stored under
                                    // "3".
                                    if (rank > 0) {

                                        //für jeden eintrag ein map ans int array
                                        Map<String, Integer[]> rankCounts = ranking
                                    		.computeIfAbsent(va, (k)-> new HashMap<>())
                                    		.computeIfAbsent(f, (k)-> new HashMap<>())
                                    		.computeIfAbsent(p, (k)-> new HashMap<>());

                                        final int optionCount = f.getAnswerCount();

                                        //für alle pos ein zähler
                                        Integer[] data = rankCounts.computeIfAbsent(String.valueOf(atId), (k)-> {
                                            // One zero counter per option, so valid ranks run from
                                            // 1 to getAnswerCount.
                                            Integer[] ret = new Integer[optionCount];
                                            Arrays.fill(ret, 0);
                                            return ret;
                                        });


                                        Integer inc = data[rank - 1];
                                        data[rank - 1] = inc + 1;
                                        
                                        res.log("putting "+rank+" for "+atId+" in f "+f.getRecordId());

                                        rankCounts.put(String.valueOf(atId), data);
                                    }
                                }
                                cur = inreader.readLine();
                            } else {
                                // Any other question type reaching this branch stops parsing.
                                throw new IllegalStateException("unhandled line in results: " + cur);
                            }

                        }
                    } else {

                        // Non-number answers other than -99 are zero-padded to eight digits, so
                        // 1234567 becomes 01234567; numbers and -99 go through Integer.toString,
                        // so +5 and 007 become 5 and 7.
                        String aval = value;

                    	int ival = Integer.parseInt(value);
                    	
                    	if (!f.isNumber() && ival != -99) {
                    		//einziehen mit leading 0
                    		aval = String.format("%08d", ival);
                    	} else {
                    		aval = String.valueOf(ival);
                    	}

                        Map<String, Integer> eintabab = eina
                        		.computeIfAbsent(va , (k)-> new HashMap<>())
                        		.computeIfAbsent(f, (k)-> new HashMap<>())
                        		.computeIfAbsent(p, (k)-> new HashMap<>());


                        Integer oldvalab = eintabab.computeIfAbsent(aval, (k)-> 0);

                        eintabab.put(aval, oldvalab+1);

                        cur = inreader.readLine();
                    }
                }
            } else {
                // Unknown keys stop parsing; execute wraps the exception.
                throw new IllegalStateException("unhandled line in results: " + cur);
            }
        }

    }

    /**
     * True for multi-select questions and for questions with one answer and neither other nor
     * refuse option; readResults expects one boolean line per answer slot for these.
     */
    private static boolean isSingleChoice(final Frage qs) {
        return qs.isMultiSelect() || (!qs.hasOther() && !qs.hasRefuse() && qs.getAnswerCount() == 1);
    }

    /**
     * Tutor questions go to the current tutor, which is null until one is preset or selected;
     * lecturer questions in parallel mode with additional lecturers take the person from the key,
     * f_12+34 giving 34; everything else goes to the current lecturer.
     */
    private static Person findPerson(final String id, final Frage f, final Course va, final Person td, final Person d) {
        if (f.isTutor()) {
            return td;
        } else if (f.isOwnedByLecturer() && ParallelModes.isParallelActive(va) && !va.getAdditionalLecturers().isEmpty()) {
        	return Person.getById(parsePersonId(id));
        }

        return d;
    }


    /**
     * Takes the number after the question and optional +person part, allowing a minus sign:
     * f_12_5_text gives 5 and f_12+34_-1 gives -1. On no match replaceFirst returns the whole key,
     * and a null from parseInteger makes requireNonNull throw NullPointerException naming the key.
     */
    private static Integer parseAnswerId(final String key) {
        return Objects.requireNonNull(Stuff.parseInteger(key.replaceFirst("^f_\\d+(?>\\+\\d+)?_(-?\\d+).*$", "$1")), "invalid question specification on key: "+key);
    }

    /**
     * Needs +<person> right after the question id: f_12+34_5 yields 34.
     */
    private static Integer parsePersonId(final String key) {
        return Objects.requireNonNull(Stuff.parseInteger(key.replaceFirst("^f_\\d+\\+(\\d+).*$", "$1")), "could not find person id in key: "+key);
    }

    /**
     * Takes the digits after f_: f_12+34_5 yields 12.
     */
    private static Integer parseQuestionId(final String key) {
        return Objects.requireNonNull(Stuff.parseInteger(key.replaceFirst("^f_(\\d+).*$", "$1")), "invalid question specification on key: "+key);
    }

    private static Frage findQuestion(final String key) {
        return Frage.loadFromDB2(parseQuestionId(key));
    }

    /**
     * Returns the inner map for key, inserting an empty HashMap first when absent, so callers
     * never get null but leave empty entries behind.
     */
    @NotNull
    private static <K,L,V> Map<L,V> computeNestedMap(final Map<K,Map<L,V>> map, final K key) {
        return map.computeIfAbsent(key, (k)-> new HashMap<>());
    }
    
    
	/**
	 * Validates the evaluation named by evalid in checker.properties from resultDir, passing this
	 * task as the progress reporter to validateResults.
	 */
	@Override
	public void execute() throws DetailedException {

		Properties props = new Properties();
		File f = new File(resultDir,"checker.properties");
		
		// Any failure, including the dialog-backed "no votes" case, is logged and wrapped into
		// DetailedException. checker stays null if it fails before line 778, and getOutput then
		// returns "".
		try(FileInputStream ins = new FileInputStream(f)){
            props.load(ins);

            String evaid = props.getProperty("evalid");
            if (evaid == null) {
            	throw new ImportException("Kein Projekt definiert");
            }
            
            Evaluation eval = Evaluation.loadFromDB2(Integer.parseInt(evaid));
            eval.reload();
            
    		if (!eval.hasVotes()) {
    			final String msg = "Es liegen keine Bewertungen vor. Der Testlauf wurde möglicherweise nicht korrekt ausgeführt.";
    			// The dialog is shown in addition to the exception, which is wrapped like any
    			// other failure.
    			ComponentFactory.showTitledDialog("Fehler", msg);
    			throw new ImportException("Es liegen keine Bewertungen vor.");
    		}
            
            // Assigned before validateResults starts, so getOutput also returns the messages of a
            // run that failed midway.
            checker = new DefaultResultCollector();
           validateResults(props, checker, this, resultDir);
           
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Problem beim Lastlauf validieren", e);
			throw new DetailedException("Problem beim Lastlauf validieren", e);
		}	
	}

	/**
	 * Returns an empty string when no run has created a collector yet.
	 */
	public String getOutput() {
		if (checker != null)
			return checker.getMessages();
		else 
			return "";
	}
	
	@Override
	public String getName() {
		return "Lastlauf validieren";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
	
	/**
	 * Must be set before execute; checker.properties and every dump file are looked up in this
	 * directory.
	 */
	public void setResultDir(String resultDir) {
		this.resultDir = resultDir;
	}

	public static final Logger logger = Logger.getLogger(LoadTestValidator.class.getName());

}
