/*
 * Holds the result of the update job as a state and a text. getMessage serialises the whole object
 * to JSON, which ReleaseUpdateTask.describeLog reads back.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.OutputType;

public class UpdatePayload extends MailJobResult {

JobState state;
String text;

/**
 * Public no-argument constructor used when the Json library rebuilds the object from a log.
 */
public UpdatePayload() {
	super();
}

UpdatePayload(String msg, JobState state) {
	this.text = msg;
	this.state = state;
}

@Override
public JobState getReport() {
	return state;
}

@Override
public String getMessage() {
	return new Json(OutputType.json).toJson( this );
}

public String getText() {
	return text;
}
}
