/*
 * Shows a list of DoaaDesc texts from MuslimDatabase and lets the user tick each one as read; the
 * list is either the favourites or one category, chosen by the extras of the launching intent.
 * Each item's read flag and the category's read count live in UserDataPreferences. The field count
 * starts from that stored count and is adjusted as boxes are ticked or cleared, and checkCount
 * turns it into the visibility of the clear checkbox. onCreate must load data and bind clear
 * before attaching the adapter, because getView reads data and updates clear. A long press opens a
 * dialog that toggles the favourite or shares the text.
 */
package com.lanvenor.muslimapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.muslimapp.database.MuslimDatabase;
import com.lanvenor.muslimapp.database.model.DoaaDesc;
import com.lanvenor.muslimapp.utils.ReusableMethods;
import com.lanvenor.muslimapp.utils.UserDataPreferences;

import java.util.ArrayList;

public class HadeethActivity extends Activity implements View.OnClickListener {
	private ListView list;
	/**
	 * Backing list for the adapter, indexed by row position; reassigned when the favourites list
	 * is reloaded from the dialog.
	 */
	ArrayList<DoaaDesc> data;

	/**
	 * Chooses the data source, the label of the dialog's first option and the direction of the
	 * favourite toggle.
	 */
	private boolean isFavorite = false;
	private CheckBox clear;
	/**
	 * Stays 0 when the intent has no extras; read flags and the read count are keyed by this id
	 * even in favourites mode.
	 */
	private int categoryId = 0;
	private int count = 0;
	private MyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hadeeth);
		TextView titleTxt = (TextView) findViewById(R.id.title_text);
		ReusableMethods.setTypeFace(this, titleTxt);
		Bundle bundle = getIntent().getExtras();
		String title = "";
		// Without extras the defaults apply, so the screen loads category 0 with an empty title.
		if (null != bundle) {
			categoryId = bundle.getInt("ID", 0);
			title = bundle.getString("TITLE");
			isFavorite = bundle.getBoolean("IS_FAVOURITE", false);
		}
		titleTxt.setText(title);
		list = (ListView) findViewById(R.id.athkar_list);
		MuslimDatabase db = new MuslimDatabase(this);
		if (isFavorite) {
			data = db.getFavDoaas();
		} else {
			data = db.getDoaasById(categoryId);
		}
		clear = (CheckBox) findViewById(R.id.clear_button);
		clear.setOnClickListener(this);
		// The stored count decides whether clear is visible before any row is drawn.
		count = UserDataPreferences.getAthkarReadCount(this, categoryId);
		checkCount();
		adapter = new MyListAdapter();
		list.setAdapter(adapter);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		this.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_button:
			// Clearing wipes the stored flags for this category, and notifyDataSetChanged makes
			// getView reread them so every visible box is unticked; count is reset to match.
			UserDataPreferences.clearAthkarRead(this, categoryId);
			clear.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
			count = 0;
			break;

		default:
			break;
		}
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
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(HadeethActivity.this)
						.inflate(R.layout.hadeeth_list_item, null);
				holder.txt = (TextView) convertView
						.findViewById(R.id.list_item_text);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.read_button);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows alternate backgrounds by position parity, so row 0 takes the even colour and
			// row 1 the odd one.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_item_bg_even));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_item_bg_odd));
			}
			final DoaaDesc doaa = data.get(position);
			// Both branches set the checkbox and text colour, because a recycled view would
			// otherwise keep the previous row's state.
			if (UserDataPreferences.getAthkarRead(HadeethActivity.this,
					doaa.getId(), categoryId)) {
				holder.check.setChecked(true);
				holder.txt.setTextColor(Color.GRAY);
			} else {
				holder.check.setChecked(false);
				holder.txt.setTextColor(Color.WHITE);
			}
			holder.txt.setText(doaa.getText());
			ReusableMethods.setTypeFaceDuaa(HadeethActivity.this, holder.txt);
			// The tag is set on every bind so that a recycled view handed back later still carries
			// its holder.
			convertView.setTag(holder);

			// Listeners are replaced on each bind so that a reused view acts on its current
			// position and item.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showOptionsDialog(data.get(position));
					return true;
				}
			});

			final ViewHolder holder1 = holder;
			holder.check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click arrives after the box has toggled, so isChecked is the new state.
					// Unticking calls checkCount, which hides clear once count falls to 0; for
					// example, a count of 1 goes to 0 and the button disappears.
					if (holder1.check.isChecked()) {
						UserDataPreferences.setAthkarRead(HadeethActivity.this,
								doaa.getId(), categoryId, true);
						holder1.txt.setTextColor(Color.GRAY);
						count++;
						clear.setChecked(true);
						clear.setVisibility(View.VISIBLE);
					} else {
						UserDataPreferences.setAthkarRead(HadeethActivity.this,
								doaa.getId(), categoryId, false);
						holder1.txt.setTextColor(Color.WHITE);
						count--;
						checkCount();
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView txt;
		CheckBox check;
	}

	/**
	 * Shows and ticks clear while count is positive, otherwise hides it.
	 */
	private void checkCount() {
		Log.d("hayneee", "ana hona1... " + count);
		if (count > 0) {
			clear.setChecked(true);
			clear.setVisibility(View.VISIBLE);
		} else {
			clear.setVisibility(View.INVISIBLE);
		}
	}

	private void showOptionsDialog(final DoaaDesc doaa) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(
				new String[] {
						isFavorite ? getString(R.string.remove_from_favorite)
								: getString(R.string.add_to_favorite),
						getString(R.string.share) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Index 0 is the favourite toggle and index 1 is share, matching the order
						// of the item array above.
						if (i == 0) {
							final MuslimDatabase db = new MuslimDatabase(
									HadeethActivity.this);
							// Passing !isFavorite removes the item in favourites mode and adds it
							// in category mode. Only the favourites list is reloaded and rebound,
							// so the removed item drops out of the list.
							db.changeFavourite(doaa.getId(), !isFavorite);
							if (isFavorite) {
								data = db.getFavDoaas();
								adapter = new MyListAdapter();
								list.setAdapter(adapter);
							}
						} else {
							// Sends the item's title as the subject and its text as the body
							// through a system chooser.
							Intent sharingIntent = new Intent(
									Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
									doaa.getTitle());
							sharingIntent.putExtra(Intent.EXTRA_TEXT,
									doaa.getText());
							startActivity(Intent.createChooser(sharingIntent,
									getString(R.string.share_title)));
						}
					}
				});
		builder.setCancelable(true);
		builder.create().show();
	}
}
