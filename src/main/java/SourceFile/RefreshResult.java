/*
 * Holds the outcome of a refresh job. getReport returns the status, getMessage serializes the
 * whole object as JSON, and getMessage2 returns the plain message.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.OutputType;

public class RefreshResult extends MailJobResult {

    JobState status;
    String message;

    public RefreshResult() {
    }

    RefreshResult(String message, JobState status) {
        this.message = message;
        this.status = status;
    }

    @Override
    public JobState getReport() {
        return status;
    }

    @Override
    public String getMessage() {
        Json json = new Json(OutputType.json);

        return json.toJson(this);
    }

    public String getMessage2() {
        return message;
    }
}
