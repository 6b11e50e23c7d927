/*
 * Builds a screen listing the flows passed in by the launching intent, one inflated row per Flow
 * showing its title, detail and an inner list of its items. The hardware back key and the top back
 * button take the same exit path: when ActivityManager's has() is true the screen just finishes,
 * otherwise NewHomeActivity is started first and then this screen finishes.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.adapter.NewFlowPkg3Adapter;
import com.valtetor.flow.pojo.flpkg.Flow;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;

import java.util.List;

// CHECKSTYLE:OFF
public class FlowOrderActivity extends Activity implements View.OnClickListener {
    
    private Context context;
    private List<Flow> flows;
    private LinearLayout ll;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_order);
        this.context = this;
        Intent it = this.getIntent();
        // The launching intent must carry a serializable List<Flow> under "dataf", since the loop
        // below iterates it directly.
        flows = (List<Flow>)it.getSerializableExtra("dataf");
        ll = (LinearLayout)findViewById(R.id.ll);
        for (Flow flow : flows) {
            View v = this.getLayoutInflater().inflate(R.layout.pkg_item, null);
            TextView title = (TextView)v.findViewById(R.id.title);
            TextView content = (TextView)v.findViewById(R.id.content);
            ListView lv_xs = (ListView)v.findViewById(R.id.lv_xs);
            title.setText(flow.getTitle());
            content.setText(flow.getDetail());
            // Each row gets its own adapter over that flow's items, so every inner ListView shows
            // only its own flow's entries.
            NewFlowPkg3Adapter adapter = new NewFlowPkg3Adapter(context, flow.getItems());
            lv_xs.setAdapter(adapter);
            ll.addView(v);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matching only the first ACTION_DOWN with zero repeats runs the exit logic once per
        // press, not again on key-up or auto-repeat.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            ActivityManager manager = ActivityManager.getInstance();
            if (manager.has()) {
                this.finish();
            } else {
                UIController.startActivity(context, NewHomeActivity.class);
                this.finish();
            }
        }
        // The event still goes to the default handler after the exit logic has run.
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                ActivityManager manager = ActivityManager.getInstance();
                if (manager.has()) {
                    this.finish();
                } else {
                    UIController.startActivity(context, NewHomeActivity.class);
                    this.finish();
                }
                break;
            default:
                break;
        }
    }
    
}
