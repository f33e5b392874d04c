/*
 * Feeds coupon rows to the dialog's list and tracks one selected position. Only the first row
 * shows until expand is called, after which every coupon appears. select moves or clears the
 * checked row. notifyDataSetChanged redraws the rows so each CouponView's checked state
 * matches selectedIndex.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * -1 means nothing is selected; otherwise it is the index into coupons of the checked row.
     */
    private int selectedIndex = -1;
    private final Context context;
    private boolean expanded;
    private final List<Coupon> coupons;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.expanded = false;
        this.coupons = coupons;
    }

    // Only the first coupon is shown until the list is expanded
    @Override
    public int getCount() {
        return expanded ? coupons.size() : Math.min(1, coupons.size());
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose coupon is not usable are disabled, so the list delivers no item clicks for
        // them.
        return coupons.get(position).isUsable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Recycled row views are rebound with setCoupon rather than created again.
            convertView = new CouponView(context, coupons.get(position));
        } else {
            ((CouponView)convertView).setCoupon(coupons.get(position));
        }
        ((CouponView)convertView).setChecked(selectedIndex == position);
        return convertView;
    }

    public void expand() {
        expanded = true;
        notifyDataSetChanged();
    }

    public boolean isExpanded() {
        return expanded;
    }

    // Selecting the already selected position clears the selection
    public Coupon select(int position) {
        if ((position < 0 || position >= getCount()) || position == selectedIndex) {
            selectedIndex = -1;
            notifyDataSetChanged();
            return null;
        }
        // Selecting a new row moves the check: selecting 2 while 0 is selected unchecks row 0 on
        // redraw and returns the coupon at 2.
        selectedIndex = position;
        notifyDataSetChanged();
        return (Coupon)getItem(position);
    }

}
