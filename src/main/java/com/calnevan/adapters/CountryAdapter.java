/*
 * Fills a list of countries for a picker dialog, one row per Country showing its name, a flag and
 * a check mark when the country is checked. getView reuses recycled rows through a ViewHolder
 * stored in each row's tag, and binds a fresh click listener to every row it draws. A click passes
 * the row's country id and name to StartActivity.setCurrentLocation and then closes the dialog
 * handed to the constructor, so the adapter needs that dialog.
 */
package com.calnevan.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevan.bolid.R;
import com.calnevan.bolid.StartActivity;
import com.calnevan.supportclasses.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

	Context context;
	/**
	 * Backing list for getCount, getItem and getView; add and remove act on it directly.
	 */
	public ArrayList<Country> countries;
	public Dialog dialog;
	public Typeface font;
	/**
	 * Static, so each getView call overwrites the holder shared by every instance of this adapter.
	 */
	public static ViewHolder holder;

	public class ViewHolder {
		RelativeLayout rl;
		ImageView ivFlag, ivCheck;
		TextView tvName;
	}

	public CountryAdapter(Context c, ArrayList<Country> countries, Dialog dialog) {
		context = c;
		this.countries = countries;
		this.dialog = dialog;
		// Loaded once here and applied to every row's name in getView.
		font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
	}

	/**
	 * Unlike remove and addItem, this does not call notifyDataSetChanged, so the list is not
	 * redrawn until something else notifies it.
	 */
	public void  removeItem(int position){
		this.countries.remove(position);
	}
	
	public void remove(Object o){
		this.countries.remove(o);
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Appends at the end and refreshes, so the new country shows as the last row.
	 */
	public void addItem(Country ce) {
		this.countries.add(ce);
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.getItemViewType(position);

			// A null convertView means no row can be recycled: inflate one and cache its child
			// views in a tag, so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = li.inflate(R.layout.row_country, parent, false);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rlRowCountry);
				holder.ivFlag = (ImageView) convertView.findViewById(R.id.ivRowFlag);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvRowCountry);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivRowChecked);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			holder.tvName.setTypeface(font);
			
			Country temp = countries.get(position);
			holder.tvName.setText(temp.getName());

			if(temp.isChecked())
				holder.ivCheck.setVisibility(View.VISIBLE);
			else holder.ivCheck.setVisibility(View.GONE);
			
			setFlag(holder.ivFlag, temp.getId());
			
			// The listener is replaced on every bind because recycled rows move to other positions
			// and must report the country they show now.
			holder.rl.setOnClickListener(new OnCountryClickListener(position, temp));
		} catch (Exception e) {
			Log.i("CA", "ERR" + e);
		}

		return convertView;
	}
	
	
	@Override
	public int getCount() {
		return this.countries.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null when i is at or past the end of the list instead of throwing.
		return this.countries.size()>i?this.countries.get(i):null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Maps a country id to its flag drawable; an id with no case leaves flag_ico at 0, and that 0
	 * is what gets set on the view.
	 */
	public void setFlag(ImageView iv, int id_country){
		int flag_ico = 0;
		
		switch (id_country) {
		case 1: flag_ico = R.drawable.flag_1; break;
		case 7: flag_ico = R.drawable.flag_7; break;
		case 30: flag_ico = R.drawable.flag_30; break;
		case 32: flag_ico = R.drawable.flag_32; break;
		case 33: flag_ico = R.drawable.flag_33; break;
		case 34: flag_ico = R.drawable.flag_34; break;
		case 39: flag_ico = R.drawable.flag_39; break;
		case 41: flag_ico = R.drawable.flag_41; break;
		case 43: flag_ico = R.drawable.flag_43; break;
		case 44: flag_ico = R.drawable.flag_44; break;
		case 49: flag_ico = R.drawable.flag_49; break;
		case 370: flag_ico = R.drawable.flag_370; break;
		case 371: flag_ico = R.drawable.flag_371; break;
		case 420: flag_ico = R.drawable.flag_420; break;
		case 972: flag_ico = R.drawable.flag_972; break;
		}
		
		iv.setImageResource(flag_ico);
	}
	
	class OnCountryClickListener implements View.OnClickListener {

		int pos;
		Country country;

		public OnCountryClickListener(int position, Country co) {
			pos = position;
			country = co;
		}

		@Override
		public void onClick(View v) {
			StartActivity.setCurrentLocation(country.getId(), country.getName());
			dialog.dismiss();			
		}
	}

}
