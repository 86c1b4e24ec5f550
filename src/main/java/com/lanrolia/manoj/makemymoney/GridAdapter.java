/*
 * Adapter for a grid that shows one cell per reward from three parallel string arrays. The cell at
 * a given position takes its title, points text and reward id from that same index in each array.
 */
package com.lanrolia.manoj.makemymoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class GridAdapter extends BaseAdapter {

    private Context mContext;
    public String[] myTitleData;
    public String[] myPointsData;
    public String[] myRewardsData;

    public GridAdapter(Context c, String[] myTitleData, String[] myPointsData, String[] myRewardsData) {
        mContext = c;
        this.myTitleData = myTitleData;
        this.myPointsData = myPointsData;
        this.myRewardsData = myRewardsData;
    }

    public int getCount() {
        // The count comes from the title array alone, so the points and rewards arrays must be at
        // least as long, or getView goes out of bounds.
        return myTitleData != null ? myTitleData.length : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell view is reused when the grid offers one; a new one is inflated only when
        // it does not.
        if (convertView == null) {

            grid = inflater.inflate(R.layout.innergrid, null);
        } else {
            grid = convertView;
        }
        TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
        textView.setText(myTitleData[position]);

        TextView pointsView = (TextView) grid.findViewById(R.id.grid_item_points);
        // The points value is shown after a fixed label; for example "50" displays as "Points
        // required: 50".
        pointsView.setText("Points required: " + myPointsData[position]);

        TextView rewardIdView = (TextView) grid.findViewById(R.id.grid_item_rewardid);
        rewardIdView.setText(myRewardsData[position]);

        return grid;
    }


}
