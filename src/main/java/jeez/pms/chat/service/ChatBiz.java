package jeez.pms.chat.service;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jeez.pms.common.ServiceHelper;

/**
 * Calls of the chat (超级对讲) methods of the PMS web service. A list or array value (member ids)
 * is sent as its items joined by ','; the replies of these methods are JSON
 * ({IsSuccess, ErrorMessage, ...}) in the result text.
 */
public class ChatBiz {

    public static SoapObject Invoke(String method, Map<String, ?> params, Context context) throws Exception {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            values.put(e.getKey(), flatten(e.getValue()));
        }
        return ServiceHelper.Invoke(method, values, context);
    }

    /** The parameters are the keys of a JSON object; returns the reply text, or null when there is none. */
    public static String CallWebService(Context context, String method, String jsonParams) throws Exception {
        JSONObject json = new JSONObject(jsonParams);
        Map<String, Object> params = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.get(key));
        }
        SoapObject result = Invoke(method, params, context);
        if (result == null || result.getPropertyCount() == 0) {
            return null;
        }
        return result.getProperty(0).toString();
    }

    private static Object flatten(Object value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (sb.length() > 0) sb.append(',');
                sb.append(item);
            }
            return sb.toString();
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            for (int i = 0; i < arr.length(); i++) {
                if (i > 0) sb.append(',');
                sb.append(arr.opt(i));
            }
            return sb.toString();
        }
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) sb.append(',');
                sb.append(Array.get(value, i));
            }
            return sb.toString();
        }
        return value;
    }
}
