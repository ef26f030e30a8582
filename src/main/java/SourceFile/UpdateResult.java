/*
 * Job result holding a state and a text. getMessage serializes the whole object to JSON, and
 * describeLog reads it back through the public no-argument constructor.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.OutputType;

public class UpdateResult extends MailJobResult {
    JobState state;
    String text;

    public UpdateResult() {
    }

    UpdateResult(String run, JobState state) {
        this.text = run;
        this.state = state;
    }

    @Override
    public JobState getReport() {
        return state;
    }

    @Override
    public String getMessage() {
        return new Json(OutputType.json).toJson(this);
    }

    public String getText() {
        return text;
    }
}
