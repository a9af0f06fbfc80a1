/*
 * Keeps three parallel lists by index: list holds the bound rooms, communities and buildings hold
 * the picks shown in each row, and every bind, add and delete changes all three together so row i
 * reads slot i of each. refresh rebuilds every row from scratch after each change. The host
 * activity receives the picker result and calls updateCommunityData or updateBuildingData with the
 * position that was sent; setOrgID must come before a row is tapped, since pick sends orgID as it
 * is then.
 */
package jeez.pms.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Building;
import jeez.pms.bean.BussinessRoom;
import jeez.pms.bean.Community;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.expressdelivery.SellectCommunityActivity;

/**
 * Room detail rows of a sales lead. Each row shows its community and building; while editable,
 * "添加" adds a row to the bound list and a row's fields open the community picker of the
 * organisation (request 11 community, 12 building, with the row's "Position").
 */
public class BussinessDetailsView extends LinearLayout {

	private List<BussinessRoom> list;
	private final List<Community> communities = new ArrayList<Community>();
	private final List<Building> buildings = new ArrayList<Building>();
	/**
	 * Set only by bind; until bind runs, list is null, refresh shows nothing and the add button
	 * does nothing.
	 */
	private boolean editable;
	private int orgID;
	private LinearLayout llRooms;
	private TextView tvAdd;

	public BussinessDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.bussiness_details_view, this, true);
		llRooms = (LinearLayout) findViewById(R.id.ll_bussiness_rooms);
		tvAdd = (TextView) findViewById(R.id.tv_bussiness_room_add);
		tvAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null) {
					list.add(new BussinessRoom());
					communities.add(null);
					buildings.add(null);
					refresh();
				}
			}
		});
	}

	/** Shows the rows of list; editable for a new bill (type 0) or an editable one (readOnly 0). */
	public void bind(List<BussinessRoom> list, int type, int readOnly) {
		this.list = list;
		// Either flag at 0 is enough: type 0 with readOnly 1 is still editable, and only when both
		// are non-zero are the rows locked.
		this.editable = type == 0 || readOnly == 0;
		communities.clear();
		buildings.clear();
		// Picks start empty for every bound room, so rows show blank names after each bind.
		for (int i = 0; i < list.size(); i++) {
			communities.add(null);
			buildings.add(null);
		}
		tvAdd.setVisibility(editable ? View.VISIBLE : View.GONE);
		refresh();
	}

	public void setOrgID(int orgID) {
		this.orgID = orgID;
	}

	public void updateCommunityData(Community community, int position) {
		// Positions outside the row range, such as one for a row deleted meanwhile, are ignored.
		if (position >= 0 && position < communities.size()) {
			communities.set(position, community);
			// A new community clears that row's building, so a building picked under the previous
			// community is not kept.
			buildings.set(position, null);
			refresh();
		}
	}

	public void updateBuildingData(Building building, int position) {
		if (position >= 0 && position < buildings.size()) {
			buildings.set(position, building);
			refresh();
		}
	}

	private void refresh() {
		llRooms.removeAllViews();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// Copied to a final local so each row's listeners capture their own index.
			final int position = i;
			View row = LayoutInflater.from(getContext()).inflate(R.layout.item_bussiness_room, llRooms, false);
			TextView tvCommunity = (TextView) row.findViewById(R.id.tv_room_community);
			TextView tvBuilding = (TextView) row.findViewById(R.id.tv_room_building);
			TextView tvDelete = (TextView) row.findViewById(R.id.tv_room_delete);
			Community c = communities.get(i);
			Building b = buildings.get(i);
			tvCommunity.setText(c == null ? "" : c.getName());
			tvBuilding.setText(b == null ? "" : b.getName());
			tvDelete.setVisibility(editable ? View.VISIBLE : View.GONE);
			if (editable) {
				tvCommunity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pick(11, position);
					}
				});
				tvBuilding.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pick(12, position);
					}
				});
				tvDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the same index from all three lists and rebuilds, so the rows
						// after it move up one and get new positions.
						list.remove(position);
						communities.remove(position);
						buildings.remove(position);
						refresh();
					}
				});
			}
			llRooms.addView(row);
		}
	}

	private void pick(int requestCode, int position) {
		// startActivityForResult needs an Activity; with any other context the tap does nothing.
		if (!(getContext() instanceof Activity)) {
			return;
		}
		Intent intent = new Intent(getContext(), SellectCommunityActivity.class);
		intent.putExtra("OrgID", orgID);
		intent.putExtra("Position", position);
		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}
}
