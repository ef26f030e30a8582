/*
 * Converts JSON string values to BarcodeType constants for the jsonbeans library. Reading goes
 * through parseBarcodeType, while writing always throws UnsupportedOperationException, so this
 * serializer only supports deserialization.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializer;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.zensus.model.BarcodeType;

class BarcodeTypeSerializer implements JsonSerializer<BarcodeType> {

    public void unsupportedWrite(Json json, BarcodeType object, Class knownType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each constant is checked first by its enum name and then by its database id, in declaration
     * order, and the first match wins. Only when no constant matches is the string handed to
     * BarcodeType.findByName.
     */
    @SuppressWarnings("rawtypes")
    public BarcodeType parseBarcodeType(Json json, JsonValue jsonData, Class type) {
        String name = jsonData.asString();

        // match by enum name or database id first
        for (BarcodeType bt : BarcodeType.values()) {
            if (bt.name().equals(name)) {
                return bt;
            }
            if (bt.getDbId().equals(name)) {
                return bt;
            }
        }
        return BarcodeType.findByName(name);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public BarcodeType read(Json json, JsonValue jsonData, Class type) {
        return parseBarcodeType(json, jsonData, type);
    }
    
    @Override
    public void write(Json json, BarcodeType object, Class knownType) {
        unsupportedWrite(json, object, knownType);
    }
}
