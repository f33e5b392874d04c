/*
 * Gson uses this adapter for Object-typed values once FACTORY is registered on its builder. read
 * walks the token stream recursively, turning arrays into Lists, objects into LinkedTreeMaps, and
 * other tokens into String, Long or Double, Boolean or null. write hands each value to the Gson
 * adapter for its runtime class.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for untyped values (Object): like Gson's own, but a number without a fraction or
 * exponent that fits a long becomes a Long, and any other number a Double.
 */
public class NumberTypeAdapter extends TypeAdapter<Object> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Other types get null, so Gson asks its remaining factories for them.
            return type.getRawType() == Object.class ? (TypeAdapter<T>) new NumberTypeAdapter(gson) : null;
        }
    };

    private final Gson gson;

    private NumberTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    // Each element is read by a recursive call, so nested arrays and objects
                    // become nested Lists and Maps.
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // Keeps keys in the order read; a repeated name overwrites the earlier value.
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // The literal text of the number, for example "12" becomes Long 12, "12.0" becomes
                // Double 12.0, "1e3" becomes Double 1000.0, and "9223372036854775808" overflows
                // long and becomes a Double.
                String number = in.nextString();
                if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                    try {
                        return Long.parseLong(number);
                    } catch (NumberFormatException e) {
                        // Too large for a long: read as a Double below.
                    }
                }
                return Double.parseDouble(number);
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached only for tokens that cannot start a value, such as END_DOCUMENT.
                throw new IllegalStateException("Unexpected token " + in.peek());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // For a plain Object instance, the factory returns this adapter again. The check below
        // then writes {} instead of recursing without end.
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(value.getClass());
        if (adapter instanceof NumberTypeAdapter) {
            out.beginObject();
            out.endObject();
            return;
        }
        // Strings, Maps, Lists and other types use Gson's own adapter for their class.
        adapter.write(out, value);
    }
}
