/*
 * Lets the user pick a preparation delay from a spinner and a sitting length from a list, then
 * starts MeditationProcess with both values. The spinner listener stores seconds taken from
 * preparationarray. A list tap stores minutes taken from AlstSittingTime, and the adapter's
 * boolbackground flags mark the single highlighted row. The done button launches the session only
 * after a sitting time has been tapped; until then it shakes.
 */
package org.syvilor.meditation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.syvilor.R;

public class Meditation extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Sitting lengths in minutes, built in onCreate as 1, 2, then 5 to 60 in steps of 5, fourteen
	 * entries in all.
	 */
	private ArrayList<Integer> AlstSittingTime;
	private MeditationAdapter mMeditationAdapter = null;
	private ListView lstsittingtime = null;
	/**
	 * Seconds, sent as keyPreparationTime; stays zero until the spinner reports a selection.
	 */
	private int intpreparationtime = 0;
	/**
	 * Minutes, sent as keySittingTime; zero means no row has been tapped, which the done button
	 * treats as not ready.
	 */
	private int intsittingtime = 0;
	/**
	 * Indexed by spinner position, so its order must match the four labels added in onCreate:
	 * position 2, "1 Minutes", gives 60 seconds.
	 */
	private int[] preparationarray = { 0, 30, 60, 120 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xadjusttime);

		Spinner spnpretime = (Spinner) findViewById(R.id.spnpretime);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("  None");
		adapter.add("  30 Seconds");
		adapter.add("  1 Minutes");
		adapter.add("  2 Minutes");

		spnpretime.setAdapter(adapter);
		spnpretime.setOnItemSelectedListener(this);

		final Button btndone = (Button) findViewById(R.id.btndone);
		btndone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (intsittingtime != 0) {
					Intent theIntent = new Intent(Meditation.this,
							MeditationProcess.class);
					theIntent.putExtra("keyPreparationTime",
							intpreparationtime);
					theIntent.putExtra("keySittingTime", intsittingtime);
					startActivity(theIntent);
				} else {
					// Shaking the button is the only feedback that a sitting time must be chosen
					// first.
					Animation animation = AnimationUtils.loadAnimation(
							Meditation.this, R.anim.shake);
					btndone.startAnimation(animation);

				}

			}
		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		AlstSittingTime = new ArrayList<Integer>();
		AlstSittingTime.add(1);
		AlstSittingTime.add(2);
		int join = 0;

		// Adds 5 before each append, so the last value added is 60; once join reaches 60 the test
		// fails.
		while (join < 60) {
			join = join + 5;
			AlstSittingTime.add(join);
		}

		lstsittingtime = (ListView) findViewById(R.id.lstsittingtime);
		mMeditationAdapter = new MeditationAdapter(this, AlstSittingTime);

		// The flags are Boolean objects that start as null and getView unboxes them, so each one
		// must be set before the list is shown.
		for (int intlist = 0; intlist < AlstSittingTime.size(); intlist++) {
			mMeditationAdapter.boolbackground[intlist] = false;
		}

		lstsittingtime.setOnItemClickListener(this);
		lstsittingtime.setSelector(getResources().getDrawable(R.drawable.icsky));
		lstsittingtime.setAdapter(mMeditationAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int pos,
			long id) {

		// pos indexes AlstSittingTime directly because the adapter shows that same list in order;
		// tapping the third row gives 5 minutes.
		intsittingtime = AlstSittingTime.get(pos);
		if (mMeditationAdapter != null) {
			// Clearing every flag before setting the tapped one keeps one highlighted row, and
			// notifyDataSetChanged makes the visible rows redraw with their new backgrounds.
			for (int intlist = 0; intlist < AlstSittingTime.size(); intlist++) {
				mMeditationAdapter.boolbackground[intlist] = false;
			}
			mMeditationAdapter.boolbackground[pos] = true;
			mMeditationAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// do nothing
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {

		// pos comes from the four-entry spinner adapter, so it stays within preparationarray's
		// bounds.
		intpreparationtime = preparationarray[pos];

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menumeditationlist, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menulist).setIcon(R.drawable.icmenulisttime);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menulist:
			// Opens SearchActivity and closes this screen so it is not left underneath.
			startActivity(new Intent(Meditation.this, SearchActivity.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
