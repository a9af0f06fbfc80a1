/*
 * Overrides the picker's reload to fetch stock-count schemes through an async task and pass them
 * to setItems, so load() is bypassed. Both server replies arrive as Gson JsonElements, and
 * objects() cuts them down to their JSON objects. text() and number() read fields defensively.
 * Picking a scheme fetches its lines and shows them in a dialog rather than a new screen.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.DownloadWhCheckAsync;
import jeez.pms.asynctask.DownloadWhCheckSchemaAsync;
import jeez.pms.common.MyEventListener;

/**
 * Stock counts: each scheme and warehouse (GetWHCheckScheme); a tap lists its lines with book and
 * counted quantities (GetWHCheck).
 */
public class WhCheckListActivity extends ListPickerActivity<JsonObject> {

    @Override
    protected String title() {
        return "盘点列表";
    }

    @Override
    protected List<JsonObject> load() {
        // The overridden reload below gets its items without calling this.
        return null;
    }

    @Override
    protected void reload() {
        loading(cxt, "正在加载...");
        DownloadWhCheckSchemaAsync task = new DownloadWhCheckSchemaAsync(cxt);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                // The OK payload is read as the JSON array of schemes.
                setItems(objects((JsonElement) e));
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                alert(String.valueOf(e));
                // On failure the error is shown and setItems is still called, with null.
                setItems(null);
            }
        });
        task.execute();
    }

    /**
     * Keeps only the object elements of a JSON array. Null, a non-array or an array of primitives
     * all give an empty list; [{…}, 3, null] gives one object.
     */
    private static List<JsonObject> objects(JsonElement json) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (json != null && json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).isJsonObject()) list.add(array.get(i).getAsJsonObject());
            }
        }
        return list;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // A missing field and JSON null both read as an empty string, and other primitives come
        // back as their string form.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String name) {
        try {
            // Non-integer text becomes 0: "12" gives 12, while "" and "12.0" both give 0, so a bad
            // ID is sent as 0 instead of throwing.
            return Integer.parseInt(text(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected String label(JsonObject item) {
        // Scheme name above warehouse name; the dialog title joins them with a space instead.
        return text(item, "WHCheckSchemeName") + "\n" + text(item, "WarehouseName");
    }

    @Override
    protected void onPicked(final JsonObject item) {
        loading(cxt, "正在加载...");
        DownloadWhCheckAsync task = new DownloadWhCheckAsync(cxt, number(item, "WHCheckSchemeID"),
                number(item, "WarehouseID"), 1, Integer.MAX_VALUE);
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                // Hidden in both listeners, since either one ends the request.
                hideLoadingBar();
                List<JsonObject> lines = objects((JsonElement) e);
                String[] rows = new String[lines.size()];
                for (int i = 0; i < rows.length; i++) {
                    JsonObject l = lines.get(i);
                    // Material number and model, then the book and counted quantities on a second
                    // line.
                    rows[i] = text(l, "MaterialNumber") + " " + text(l, "Model") + "\n账面 " + text(l, "AccountQty")
                            + "  实盘 " + text(l, "ActualQty");
                }
                // With no lines the message is shown; otherwise the message is null and the rows
                // are listed.
                new AlertDialog.Builder(cxt).setTitle(label(item).replace('\n', ' '))
                        .setItems(rows, null).setMessage(rows.length == 0 ? "没有盘点明细" : null)
                        .setPositiveButton("确定", null).show();
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                alert(String.valueOf(e));
            }
        });
        task.execute();
    }
}
