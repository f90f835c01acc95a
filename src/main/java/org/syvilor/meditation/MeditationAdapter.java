/*
 * Renders each sitting length as an "N Minutes" row, reusing a recycled row view when one is
 * passed in, and paints the row background from the matching boolbackground flag. The flags array
 * is sized to the list at construction and filled by Meditation. getItem and getItemId both return
 * the position rather than the minute value.
 */
package org.syvilor.meditation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.syvilor.R;

// MeditationAdapter of Meditation
public class MeditationAdapter extends BaseAdapter {
	private static LayoutInflater mLInflater;
	private ArrayList<Integer> AlstSittingTime;
	/**
	 * One flag per row, read by getView; entries are null until the caller assigns them.
	 */
	public Boolean[] boolbackground;

	public MeditationAdapter(Context theContext, ArrayList<Integer> lstsittingtime) {

		mLInflater = LayoutInflater.from(theContext);
		AlstSittingTime = lstsittingtime;
		boolbackground = new Boolean[lstsittingtime.size()];
	}

	@Override
	public int getCount() {
		return AlstSittingTime.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int positionedit, View theView, ViewGroup parent) {

		// Inflates only when no recycled view is given; a reused view has both its text and its
		// background overwritten below, so nothing from an earlier row carries over.
		if (theView == null) {
			theView = mLInflater.inflate(R.layout.xsittingtimecustom, null);
		}

		TextView txtsittingtime = (TextView) theView
				.findViewById(R.id.txtsittingtime);
		txtsittingtime.setText(String.valueOf(AlstSittingTime.get(positionedit))
				.toString() + " Minutes");

		if (boolbackground[positionedit])
			txtsittingtime.setBackgroundResource((R.drawable.icsky));
		else
			txtsittingtime.setBackgroundResource((R.drawable.txtbackgroundtra));

		return theView;
	}

}
