// Stand-in for the IOC / XLink platform's storage: the in-memory data of the IocGateway stand-in.
package standin.ioc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named collections of JSON objects. The data file is one JSON object: each key holding an array is a
 * collection (e.g. {@code "users": [{...}]}), any other key a single value read with {@link #value}.
 * Objects returned are the stored ones: changing them changes the data.
 */
public class IocStore {
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, JsonElement> values = new HashMap<>();

    static IocStore load(File dataFile) throws IOException {
        IocStore s = new IocStore();
        if (dataFile == null) return s;
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> list = s.all(e.getKey());
                for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject());
            } else {
                s.values.put(e.getKey(), e.getValue());
            }
        }
        return s;
    }

    /** The live list of a collection (created empty when absent). */
    public synchronized List<JsonObject> all(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    /** Objects whose {@code field} equals {@code value} (compared as strings). */
    public synchronized List<JsonObject> where(String collection, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(collection)) if (matches(o, field, value)) out.add(o);
        return out;
    }

    public synchronized JsonObject first(String collection, String field, Object value) {
        List<JsonObject> l = where(collection, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds {@code o}; gives it an {@code id} one above the highest numeric id when it has none. */
    public synchronized JsonObject insert(String collection, JsonObject o) {
        if (!o.has("id")) {
            long max = 0;
            for (JsonObject x : all(collection)) {
                try {
                    max = Math.max(max, x.get("id").getAsLong());
                } catch (RuntimeException ignored) {
                }
            }
            o.addProperty("id", max + 1);
        }
        all(collection).add(o);
        return o;
    }

    /** Removes the objects whose {@code field} equals {@code value}; returns how many. */
    public synchronized int delete(String collection, String field, Object value) {
        List<JsonObject> l = all(collection);
        int before = l.size();
        l.removeIf(o -> matches(o, field, value));
        return before - l.size();
    }

    public synchronized JsonElement value(String key) {
        return values.get(key);
    }

    public synchronized void setValue(String key, JsonElement v) {
        values.put(key, v);
    }

    private static boolean matches(JsonObject o, String field, Object value) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return value == null;
        return value != null && (e.isJsonPrimitive() ? e.getAsString() : e.toString()).equals(String.valueOf(value));
    }
}
