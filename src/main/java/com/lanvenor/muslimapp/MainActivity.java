/*
 * Home screen that shows a fixed grid of six cells, each given a background, icon and label by its
 * position, and that opens a screen when a cell is tapped. The position numbers in getView and
 * onItemClick must stay aligned. Positions 1 and 5 both open HadeethActivity: position 1 opens
 * category 8 in normal mode, and position 5 opens favourites mode with id 0. onCreate also sends
 * an explicit broadcast to MyReceiver each time the activity is created.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenor.muslimapp.notifications.MyReceiver;
import com.lanvenor.muslimapp.utils.ReusableMethods;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	private GridView grid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TextView titleTxt = (TextView) findViewById(R.id.title_text);
		ReusableMethods.setTypeFace(this, titleTxt);
		grid = (GridView) findViewById(R.id.main_grid);
		grid.setAdapter(new GridAdapter());
		grid.setOnItemClickListener(this);		
		Intent myIntent = new Intent(this, MyReceiver.class);
		// Sent on every creation, including when the activity is recreated.
		sendBroadcast(myIntent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		// The immersive flags are reapplied on each resume. They hide the navigation bar, and the
		// sticky mode lets it reappear briefly after a swipe and then hide again.
		this.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at six to match switch cases 0 to 5; a higher count would show cells with
			// whatever content a recycled view last held.
			return 6;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell gets its holder here, and the tag is set after the switch so that
			// recycled cells can find it again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.main_grid_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.main_grid_item_text);
				holder.img = (ImageView) convertView
						.findViewById(R.id.main_grid_item_image);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every case sets the background, icon and text, so a recycled cell never shows
			// another position's content.
			switch (position) {
			case 0:
				convertView.setBackgroundResource(R.drawable.athkar_bg);
				holder.img.setBackgroundResource(R.drawable.athkar_icon);
				holder.txt.setText("أذكار");
				break;
			case 1:
				convertView.setBackgroundResource(R.drawable.arbaeen_bg);
				holder.img.setBackgroundResource(R.drawable.arbaeen_icon);
				holder.txt.setText("الأربعين النووية");
				break;
			case 2:
				convertView.setBackgroundResource(R.drawable.qibla_bg);
				holder.img.setBackgroundResource(R.drawable.qibla_icon);
				holder.txt.setText("القبلة");
				break;
			case 3:
				convertView.setBackgroundResource(R.drawable.awqat_bg);
				holder.img.setBackgroundResource(R.drawable.awqat_icon);
				holder.txt.setText("أوقات الصلاة");
				break;
			case 4:
				convertView.setBackgroundResource(R.drawable.sibha_bg);
				holder.img.setBackgroundResource(R.drawable.sibha_icon);
				holder.txt.setText("المسبحة");
				break;
			case 5:
				convertView.setBackgroundResource(R.drawable.fav_bg);
				holder.img.setBackgroundResource(R.drawable.fav_icon);
				holder.txt.setText("المفضلة");
				break;
			}
			ReusableMethods.setTypeFace(MainActivity.this, holder.txt);
			convertView.setTag(holder);
			return convertView;
		}

	}

	class ViewHolder {
		TextView txt;
		ImageView img;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(MainActivity.this, AthkarActivity.class);
			break;
		case 1:
			intent = new Intent(MainActivity.this, HadeethActivity.class);
			// HadeethActivity reads these extras and loads the doaas of category 8 in normal mode.
			intent.putExtra("ID", 8);
			intent.putExtra("TITLE", "الأربعين النووية");
			intent.putExtra("IS_FAVOURITE", false);
			break;
		case 2:
			intent = new Intent(MainActivity.this, QiblaActivity.class);
			break;
		case 3:
			intent = new Intent(MainActivity.this, AwqatActivity2.class);
			break;
		case 4:
			intent = new Intent(MainActivity.this, SibhaActivity.class);
			break;
		case 5:
			intent = new Intent(MainActivity.this, HadeethActivity.class);
			// IS_FAVOURITE makes HadeethActivity load the favourites, while ID 0 still keys the
			// read flags and read count there.
			intent.putExtra("ID", 0);
			intent.putExtra("TITLE", "المفضلة");
			intent.putExtra("IS_FAVOURITE", true);
			break;
		}
		startActivity(intent);
	}

}
