/*
 * Binds parallel lists of sitting timestamps and minute counts to rows that show day, time and
 * minutes. A month-and-year header appears above the first row of each month, and rows whose
 * boolbackground flag is set are highlighted. The lists are the caller's own objects, so changes
 * SearchActivity makes to them reach the adapter after notifyDataSetChanged.
 */
package org.syvilor.meditation;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.syvilor.R;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater mLInflater = null;
	private Context mContext;
	private ArrayList<String> alstdatetime = null;
	private ArrayList<String> alst_sittingtime = null;
	/**
	 * Per-row highlight flags, sized once from sittingtimes. Entries start null and getView
	 * unboxes them, so the caller must set every entry before the list is drawn.
	 */
	public Boolean boolbackground[];
	private String MonthYear;

	public MyAdapter(Context context, ArrayList<String> datetimes,
			ArrayList<String> sittingtimes) {
		this.mContext = context;
		this.mLInflater = LayoutInflater.from(this.mContext);
		this.alstdatetime = datetimes;
		this.alst_sittingtime = sittingtimes;
		this.boolbackground = new Boolean[sittingtimes.size()];

	}

	/**
	 * Empties the timestamp list, which the caller shares, so getCount drops to zero.
	 */
	public void ClearBaseAdapter() {
		alstdatetime.clear();
	}

	public int getCount() {
		return this.alstdatetime.size();
	}

	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {
		// A recycled row keeps the header visibility and background set for an earlier position,
		// so every branch below sets both.
		View view = convertView;
		if (view == null)
			view = this.mLInflater.inflate(R.layout.xsearchlistcustom,
					null);
		LinearLayout llayyear = (LinearLayout) view
				.findViewById(R.id.llayyear);
		Date elDate = new Date(Long.parseLong(this.alstdatetime
				.get(position)));
		TextView mtxtYear = (TextView) view.findViewById(R.id.txtyear);
		this.MonthYear = DateFormat.format("MMM yyyy", elDate).toString();
		// show the month header only where the month changes
		if (position == 0) {
			llayyear.setVisibility(View.VISIBLE);
			mtxtYear.setText(this.MonthYear);
		} else if (position > 0) {
			String strmonyear = DateFormat.format(
					"MMM yyyy",
					new Date(Long.parseLong(this.alstdatetime
							.get(position - 1)))).toString();
			// The header is hidden when the previous row has the same month and year, so two
			// sittings in one month show one header. This relies on rows arriving grouped by
			// month.
			if (strmonyear.equals(this.MonthYear)) {
				llayyear.setVisibility(View.GONE);
			} else {
				llayyear.setVisibility(View.VISIBLE);
				mtxtYear.setText(this.MonthYear);
			}
		}

		LinearLayout llaydetail = (LinearLayout) view
				.findViewById(R.id.llaydetail);

		if (this.boolbackground[position]) {
			llaydetail.setBackgroundResource(R.drawable.icsky);
		} else {
			llaydetail.setBackgroundResource(R.drawable.txtbackgroundtra);
		}
		TextView txtdate = (TextView) view
				.findViewById(R.id.txtdate);
		txtdate.setText(DateFormat.format("d E", elDate));
		TextView txttime = (TextView) view
				.findViewById(R.id.txttime);
		txttime.setText(DateFormat.format("h:mm aa", elDate));
		TextView txtsittingtime = (TextView) view
				.findViewById(R.id.txtsittingtime);
		txtsittingtime.setText(this.alst_sittingtime.get(position)
				+ " Minutes");
		return view;
	}
}
