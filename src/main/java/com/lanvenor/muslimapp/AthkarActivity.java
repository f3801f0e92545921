/*
 * Lists every title returned by MuslimDatabase.getAllTitles in a full-screen list and opens
 * HadeethActivity for the tapped one. onCreate loads the titles into the shared data field once
 * and only then attaches MyListAdapter, whose row count, row text and click extras all read that
 * same list by position.
 */
package com.lanvenor.muslimapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.muslimapp.database.MuslimDatabase;
import com.lanvenor.muslimapp.database.model.DoaaTitle;
import com.lanvenor.muslimapp.utils.ReusableMethods;

import java.util.ArrayList;

public class AthkarActivity extends Activity {

	/**
	 * Titles in display order. Adapter positions index straight into this list, and it is not
	 * reloaded after onCreate.
	 */
	ArrayList<DoaaTitle> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_athkar);

		ReusableMethods.setTypeFace(this,
				(TextView) findViewById(R.id.title_text));

		ListView list = (ListView) findViewById(R.id.athkar_list);
		MuslimDatabase db = new MuslimDatabase(this);
		data = db.getAllTitles();
		list.setAdapter(new MyListAdapter());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE

						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Caches the row's TextView so that a recycled row skips findViewById. It travels with each
	 * row through setTag and getTag.
	 */
	class ViewHolder {
		TextView txt;
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when the list has none to recycle. Otherwise the holder
			// stored by setTag below on an earlier pass is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AthkarActivity.this).inflate(
						R.layout.athkar_list_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.list_item_text);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows alternate by position, so position 0 gets the even color and position 1 the odd
			// one. The color is set on every bind because a recycled row may still carry the other
			// color.
			if (position % 2 == 0)
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_item_bg_even));
			else
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_item_bg_odd));
			holder.txt.setText(data.get(position).getTitle());
			ReusableMethods.setTypeFaceDuaa(AthkarActivity.this, holder.txt);
			convertView.setTag(holder);
			// The listener is replaced on every bind so that a recycled row sends the id and title
			// of its current position, not those of the position it was built for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(AthkarActivity.this,
							HadeethActivity.class);
					i.putExtra("ID", data.get(position).getId());
					i.putExtra("TITLE", data.get(position).getTitle());
					i.putExtra("IS_FAVOURITE", false);
					startActivity(i);
				}
			});
			return convertView;
		}

	}
}
