/*
 * Gson deserializer that accepts either a JSON boolean or a number for a Boolean field. A number
 * gives true only when its int value is 1, so 1 gives true while 0 or 2 give false. Strings such
 * as "true", arrays and objects give false, as does a number whose conversion throws.
 */
package uk.co.selbevel.lebistrotpierre.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
    public Boolean deserialize(JsonElement json,
                               Type typeOfT,
                               JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonPrimitive()) {
            if (json.getAsJsonPrimitive().isNumber()) {
                try {
                    return json.getAsInt() == 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (json.getAsJsonPrimitive().isBoolean()) {
                return json.getAsBoolean();
            }
        }
        return false;
    }
}
