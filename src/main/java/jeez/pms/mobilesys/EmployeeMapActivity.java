package jeez.pms.mobilesys;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * The track of an employee's trip or out-work (extras "OutID", "EmployeeID", "Type") on the map:
 * the map fragment BaiduMapActivity, which loads the positions (GetEmployeeLocation) and joins them.
 */
public class EmployeeMapActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_employee_map);
        ((TextView) findViewById(R.id.titlestring)).setText("轨迹");
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_map, new BaiduMapActivity(this,
                    getIntent().getIntExtra("OutID", 0), getIntent().getIntExtra("EmployeeID", 0),
                    getIntent().getIntExtra("Type", 0))).commit();
        }
    }
}
