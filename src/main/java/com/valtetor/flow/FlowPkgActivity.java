/*
 * Shows a GridView bound to a FlowPkgAdapter. The adapter's mode comes from the launching intent's
 * "id" extra, and the list handed to it is newly created and empty.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.valtetor.flow.adapter.FlowPkgAdapter;
import com.valtetor.flow.pojo.FlowPkg;

import java.util.ArrayList;
import java.util.List;

public class FlowPkgActivity extends Activity {

	private Context context;

	private GridView gridViewID;
	private FlowPkgAdapter flowPkgAdapter;

	private String[] ids_1 = { "1631703", "1631704", "1631705", "1631706",
			"1631707", "1631708" };
	private String[] prices_1 = { "5元", "10元", "20元", "30元", "50元", "100元" };
	private String[] flows_1 = { "30M", "60M", "150M", "300M", "800M", "2G" };

	private String[] ids_2 = {  "1635785", "1635786" };
	private String[] prices_2= { "5元", "10元"};
	private String[] flows_2 = {  "1G", "3G" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_pkg);

		this.context = this;
		gridViewID = (GridView) findViewById(R.id.gridViewID);

		List<FlowPkg> flowPkgs = new ArrayList<FlowPkg>();

		// getIntExtra returns 1 when the intent has no "id" extra; the value becomes the adapter's
		// third argument.
		int id = getIntent().getIntExtra("id", 1);

		flowPkgAdapter = new FlowPkgAdapter(context, flowPkgs, id);

		gridViewID.setAdapter(flowPkgAdapter);

	}

}
