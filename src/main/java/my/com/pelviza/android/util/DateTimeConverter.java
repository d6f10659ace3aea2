/*
 * Gson adapter that writes a Joda DateTime as the string from its toString and reads one back by
 * passing the JSON string to the DateTime constructor, so both directions use the same ISO text
 * form.
 */
package my.com.pelviza.android.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class DateTimeConverter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(date.toString());
    }

    @Override
    public DateTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        return new DateTime(jsonElement.getAsString());
    }
}
