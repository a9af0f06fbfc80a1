package jeez.pms.mobilesys;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

/**
 * A screen that loads a list in the background, shows one line per item (filtered by the search
 * box) and hands the tapped item to onPicked. Base of the simple pickers and lists.
 */
public abstract class ListPickerActivity<T> extends BaseActivity {
    protected Context cxt;
    protected TextView titlestring;
    protected TextView tv_confirm;
    protected ListView listView;
    protected TextView tv_empty;
    protected EditText et_search;
    protected final List<T> items = new ArrayList<T>();
    protected final List<T> shown = new ArrayList<T>();

    protected abstract String title();

    /** Runs off the main thread: the items to show. */
    protected abstract List<T> load() throws Exception;

    protected abstract String label(T item);

    protected abstract void onPicked(T item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_picker_jz);
        cxt = this;
        titlestring = (TextView) findViewById(R.id.titlestring);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        listView = (ListView) findViewById(R.id.lv_list);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        et_search = (EditText) findViewById(R.id.et_search);
        titlestring.setText(title());
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPicked(shown.get(position));
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                show();
            }
        });
        reload();
    }

    protected void reload() {
        loading(cxt, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> got = null;
                String error = null;
                try {
                    got = load();
                } catch (Exception e) {
                    error = TextUtils.isEmpty(e.getMessage()) ? "加载失败" : e.getMessage();
                }
                final List<T> result = got;
                final String err = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) alert(err);
                        setItems(result);
                    }
                });
            }
        }).start();
    }

    /** Shows these items (none for null) and hides the loading bar. */
    protected void setItems(List<T> list) {
        hideLoadingBar();
        items.clear();
        if (list != null) items.addAll(list);
        show();
    }

    protected void show() {
        String key = et_search.getText().toString().trim();
        shown.clear();
        List<String> lines = new ArrayList<String>();
        for (T item : items) {
            String line = label(item);
            if (key.length() == 0 || (line != null && line.contains(key))) {
                shown.add(item);
                lines.add(line);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(cxt, itemLayout(), lines));
        for (int i = 0; i < shown.size(); i++) {
            if (isChecked(shown.get(i))) listView.setItemChecked(i, true);
        }
        tv_empty.setText("没有数据");
        tv_empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected int itemLayout() {
        return android.R.layout.simple_list_item_1;
    }

    /** For lists in multiple-choice mode: whether the item is ticked. */
    protected boolean isChecked(T item) {
        return false;
    }

    /** DbName and UserID of the logged-in user, the first params of every call. */
    protected HashMap<String, Object> userParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
        params.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
        return params;
    }

    /** Calls a web method; the inner XML of a successful reply (a bare reply as it is), else an exception with its message. */
    protected String invoke(String method, HashMap<String, Object> params) throws Exception {
        SoapObject object = ServiceHelper.Invoke(method, params, cxt);
        if (object == null) throw new Exception("网络异常");
        String text = object.getProperty(0).toString().trim();
        if (TextUtils.isEmpty(text) || "anyType{}".equals(text)) return "";
        if (!text.replaceFirst("^<\\?xml[^>]*>\\s*", "").startsWith("<ResponseResult")) return text;
        ResponseResult result = XmlHelper.deResponseResultSerialize(text);
        if (!result.isSuccess()) throw new Exception(result.getErrorMessage());
        return result.toString();
    }

    /** A new bean of type to with the same-named values of bean (e.g. a Book as SourceData). */
    protected static <S> S copy(Object bean, Class<S> to) throws Exception {
        return XmlHelper.read(CommonHelper.toXml(bean), to);
    }
}
