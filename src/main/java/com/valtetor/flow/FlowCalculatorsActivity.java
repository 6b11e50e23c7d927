/*
 * Estimates monthly data use from five sliders and suggests a data package for the total. Each
 * slider change stores that slider's megabyte estimate in its own field. onProgressChanged then
 * adds all five fields into total, shows it, and picks the text and image for the tier the total
 * falls in. The clear button resets the sliders, and the order button opens
 * TabeOrderFlow2Activity.
 */
package com.valtetor.flow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtetor.flow.util.UIController;

public class FlowCalculatorsActivity extends BasisActivity implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	private SeekBar seekBar4;
	private SeekBar seekBar5;
	private TextView c1;
	private TextView c2;
	private TextView c3;
	private TextView c4;
	private TextView c5;
	private int total = 0;
	private TextView tsflow;
	private TextView tstxt;
	private ImageView img;
	private Button clear;
	private Button dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_cal);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		top_title.setText("流量计算器");
		goGONE();
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		seekBar4 = (SeekBar) findViewById(R.id.seekBar4);
		seekBar5 = (SeekBar) findViewById(R.id.seekBar5);
		dg = (Button) findViewById(R.id.dg);
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);
		seekBar5.setOnSeekBarChangeListener(this);
		dg.setOnClickListener(this);
		c1 = (TextView) findViewById(R.id.c1);
		c2 = (TextView) findViewById(R.id.c2);
		c3 = (TextView) findViewById(R.id.c3);
		c4 = (TextView) findViewById(R.id.c4);
		c5 = (TextView) findViewById(R.id.c5);
		clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		tsflow = (TextView) findViewById(R.id.tsflow);
		tstxt = (TextView) findViewById(R.id.tstxt);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clear:
			// SeekBar.setProgress notifies the listener when the value changes, so each bar moved
			// back to zero also zeroes its field and refreshes the display.
			seekBar1.setProgress(0);
			seekBar2.setProgress(0);
			seekBar3.setProgress(0);
			seekBar4.setProgress(0);
			seekBar5.setProgress(0);
			total = 0;
			break;
		case R.id.dg:
			UIController.startActivity(context, TabeOrderFlow2Activity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekBar1:
			c1.setText("(" + progress + "小时/天)");
			// Rates per bar: web 16 MB per hour per day, each video 200 MB, each song 3 MB, chat
			// and novels 1 MB per unit.
			webMb = progress * 16;

			break;
		case R.id.seekBar2:
			c2.setText("(" + progress + "部/月)");
			videoMb = progress * 200;
			break;
		case R.id.seekBar3:
			c3.setText("(" + progress + "首/月)");
			musicMb = progress * 3;
			break;
		case R.id.seekBar4:
			c4.setText("(" + progress + "小时/天)");
			chatMb = progress;
			break;
		case R.id.seekBar5:
			c5.setText("(" + progress + "部/月)");
			novelMb = progress;
			break;
		default:
			break;
		}
		// Summing all five fields keeps the other bars' values when one bar changes. For example,
		// 2 web hours (32) plus 1 video (200) gives 232, which falls in the 151 to 300 tier.
		total = webMb + videoMb + musicMb + chatMb + novelMb;
		tsflow.setText(total + "M");
		// Tiers are the inclusive ranges 0–30, 31–60, 61–150, 151–300, 301–800 and 801–2048.
		// Anything above 2048 gets the largest package plus an add-on note. The ranges don't
		// overlap, so exactly one branch applies.
		if (total > -1 && total < 31) {
			tstxt.setText("上网包5元包30M");
			img.setBackgroundResource(R.drawable.llb5);
		}
		if (total > 30 && total < 61) {
			tstxt.setText("上网包10元包60M");
			img.setBackgroundResource(R.drawable.llb10);
		}
		if (total > 60 && total < 151) {
			tstxt.setText("上网包20元包150M");
			img.setBackgroundResource(R.drawable.llb20);
		}
		if (total > 150 && total < 301) {
			tstxt.setText("上网包30元包300M");
			img.setBackgroundResource(R.drawable.llb30);
		}
		if (total > 300 && total < 801) {
			tstxt.setText("上网包50元包800M");
			img.setBackgroundResource(R.drawable.llb50);
		}
		if (total > 800 && total < 2049) {
			tstxt.setText("上网包100元包2G");
			img.setBackgroundResource(R.drawable.swb100y);
		}if (total > 2048) {
			tstxt.setText("上网包100元包2G(超出部分请订购加油包10元60M)");
			img.setBackgroundResource(R.drawable.swb100y);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Latest megabyte contribution of each slider, kept so any single change can be summed with
	 * the others.
	 */
	private int webMb = 0;
	private int videoMb = 0;
	private int musicMb = 0;
	private int chatMb = 0;
	private int novelMb = 0;
}
