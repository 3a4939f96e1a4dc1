/*
 * Lists the selected kiosk's regions from the app configuration, checks the row the user last
 * chose, and reports taps to the hosting activity. The activity must implement
 * RegionPickerCallBack, because onAttach casts the context to it. On a tap, the tapped region's id
 * is compared with the id stored in UserConfig for this kiosk. A match calls sameRegionSelected;
 * otherwise newRegionSelected is called.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.UserConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The kiosk's first tab when it has regions: the user picks the local edition, whose titles the kiosk then shows.
 */
public class RegionPickerFragment extends Fragment {

    public interface RegionPickerCallBack {
        /** @param regionId the id of the region in the kiosk's configuration */
        void newRegionSelected(int regionId, String title);

        void sameRegionSelected();
    }

    private RegionPickerCallBack callBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback fails here with a ClassCastException at
        // attach time.
        callBack = (RegionPickerCallBack) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.region_picker_fragment, container, false);
        ListView list = view.findViewById(R.id.region_list);
        JSONObject kiosk = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        JSONArray regions = kiosk.optJSONArray("regions");
        List<JSONObject> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // A kiosk without a regions array leaves both lists empty, so the list view shows nothing.
        // items and titles are filled in the same loop and stay index-aligned, so a list position
        // maps straight to its region JSON.
        for (int i = 0; regions != null && i < regions.length(); i++) {
            items.add(regions.optJSONObject(i));
            titles.add(regions.optJSONObject(i).optString("title"));
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.region_picker_item, android.R.id.text1, titles));
        // The stored selection is looked up by the kiosk's own id. Each row whose region id equals
        // it is marked checked.
        int selected = UserConfig.getSelectedRegion(kiosk.optString("id"));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).optInt("id") == selected) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, item, position, id) -> {
            JSONObject region = items.get(position);
            // The stored selection is read again at tap time instead of reusing selected, so a
            // change saved since the view was built is honoured.
            if (region.optInt("id") == UserConfig.getSelectedRegion(kiosk.optString("id"))) {
                callBack.sameRegionSelected();
            } else {
                callBack.newRegionSelected(region.optInt("id"), region.optString("title"));
            }
        });
        return view;
    }
}
