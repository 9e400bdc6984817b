/*
 * List adapter that shows each PromotionServer as one row of the given layout: company name,
 * description, and a beacon icon that is on for visited promotions.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmerel.ksola2019b.R;

import java.util.List;

public class Promotion_Adapter extends ArrayAdapter<PromotionServer> {

    /**
     * Layout id kept from the constructor for inflating new rows.
     */
    private int resource;

    public Promotion_Adapter(Context context, int resource, List<PromotionServer> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled: an existing convertView is rebound instead of inflated again, so
        // every field must be set on each call, or values from another row remain.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        PromotionServer item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.companyName);
        ((TextView) view.findViewById(R.id.tv_subTitle)).setText(item.description);
        ((ImageView) view.findViewById(R.id.iv_isPromotion)).setImageResource(item.visit ? R.drawable.beacon_on : R.drawable.beacon_off);
        return view;
    }
}
