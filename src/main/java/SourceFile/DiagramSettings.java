/*
 * Holds one chart's settings: a question id, a chart type and an optional list of color specs. It
 * converts them to and from JSON objects and JSON array strings. The question is kept only as its
 * id and is looked up from the database on each getQuestion call. Colors come from the explicit
 * list when it has entries; otherwise getColor interpolates a gradient from a dark to a light blue
 * over the series count.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramSettings implements Serializable {
    /**
     * Endpoints of the fallback gradient: series 0 gets the dark color and series count-1 gets the
     * light one.
     */
    private static final Color DARK_COLOR = new Color(0, 85, 121);
    private static final Color LIGHT_COLOR = new Color(218, 235, 247);

    @Nullable
    private Integer questionId;
    @Nullable
    private ChartType2 type;
    @Nullable
    private List<String> colors;

    public DiagramSettings(Integer questionId, ChartType2 type, List<String> colors) {
        this.questionId = questionId;
        this.type = type;
        this.colors = colors;
    }

    @Nullable
    public Frage getQuestion() {
        if (questionId == null) {
            return null;
        }
        // A loaded question without a record id is treated as not found and reported as null.
        Frage question = Frage.loadFromDB2(questionId);
        return question.getRecordId() == null ? null : question;
    }

    public void setQuestion(@Nullable Frage question) {
        if (question == null) {
            questionId = null;
        } else {
            questionId = question.getRecordId();
        }
    }

    @Nullable
    public ChartType2 getType() {
        return type;
    }

    public void setType(@Nullable ChartType2 type) {
        this.type = type;
    }

    /**
     * Because getColorSpec reuses the last entry for large indexes, the gradient is used only when
     * the list is null or empty.
     */
    public Color getColor(int index, int count) {
        String colorSpec = getColorSpec(index);
        if (colorSpec != null) {
            return Stuff.parseColor(colorSpec);
        }
        return interpolate(index, count, DARK_COLOR, LIGHT_COLOR);
    }

    /**
     * Indexes past the list reuse the last color; an empty list yields null.
     */
    @Nullable
    public String getColorSpec(int index) {
        if (colors == null || colors.isEmpty()) {
            return null;
        }
        if (index < colors.size()) {
            return colors.get(index);
        }
        return colors.get(colors.size() - 1);
    }

    public int getColorCount() {
        return colors == null ? 0 : colors.size();
    }

    public void setColors(@Nullable List<String> colors) {
        this.colors = colors;
    }

    /**
     * Null fields are left out of the object, and fromJson reads a missing question id or color
     * list back as null.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        if (questionId != null) {
            result.put("question_id", questionId);
        }
        if (type != null) {
            result.put("diagram_type", type.getDbId());
        }
        if (colors != null) {
            result.put("colors", colors);
        }

        return result;
    }

    public static String toJsonArray(List<DiagramSettings> settings) {
        return StreamEx.of(settings).map(DiagramSettings::toJson).toListAndThen(JSONArray::new).toString();
    }

    public static DiagramSettings fromJson(JSONObject json) {
        Integer questionId = null;
        // The key is checked first because getInt throws on a missing key; a non-numeric value
        // still makes it throw.
        if (json.has("question_id")) {
            questionId = json.getInt("question_id");
        }
        String jsonType = json.optString("diagram_type");
        ChartType2 type = null;
        if( jsonType != null) {
            type = ChartType2.findByDbId(jsonType);
        }
        JSONArray jsonColors = json.optJSONArray("colors");
        List<String> colors = null;
        if (jsonColors != null) {
            colors = IntStreamEx.range(jsonColors.length()).mapToObj(jsonColors::getString).toList();
        }
        return new DiagramSettings(questionId, type, colors);
    }

    public static List<DiagramSettings> fromJsonArray(String array) {
        JSONArray jsonArray = new JSONArray(array);
        return IntStreamEx.range(jsonArray.length()).mapToObj(jsonArray::getJSONObject).map(DiagramSettings::fromJson).toImmutableList();
    }

    @NotNull
    private static Color interpolate(int index, int count, Color dark, Color light) {
        // With one series there is nothing to blend, and count 1 would divide by zero below;
        // indexes at or past count also get the dark color.
        if (count <= 1 || index >= count) {
            return dark;
        }
        float rd = dark.getRed();
        float gd = dark.getGreen();
        float bd = dark.getBlue();
        float rl = light.getRed();
        float gl = light.getGreen();
        float bl = light.getBlue();
        // Example for count 3 and index 1: alpha is 0.5, so red 0+0.5*218 rounds to 109, green
        // 85+0.5*150 to 160, and blue 121+0.5*126 to 184.
        float alpha = index / ((float)count - 1);
        float r = alpha * (rl - rd);
        float g = alpha * (gl - gd);
        float b = alpha * (bl - bd);
        // Caps each channel at 255 before the values reach the Color constructor.
        int lr = Math.min(255, Math.round(rd + r));
        int lg = Math.min(255, Math.round(gd + g));
        int lb = Math.min(255, Math.round(bd + b));
        return new Color(lr, lg, lb);
    }
}
