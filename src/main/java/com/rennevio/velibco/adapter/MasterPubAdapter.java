/*
 * Every list position goes through getPositionForRealItems: a negative result means the banner
 * row, and any other result is passed to the inner adapter as its own position. The inner
 * adapter's change events are forwarded, so the list refreshes when the inner data changes. The
 * banner row and its PublisherAdView are built once, on first display, and reused until clean
 * destroys them.
 */
package com.rennevio.velibco.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.rennevio.conf.Config;
import com.rennevio.velibco.billing.InAppManager;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.view.R;
import com.rennevio.velibco.wrapper.PubWrapper;

// Shows the rows of an inner adapter, with an ad banner row on top when ads are on
public class MasterPubAdapter extends BaseAdapter {

    /**
     * Marker returned by getItem for the banner position, so callers can tell it apart from real
     * items by identity.
     */
    private static final Object PUB_ITEM = new Object();

    private final Context context;
    private final BaseAdapter inner;
    /**
     * Fixed at construction, so a later change of purchase state neither adds nor removes the row.
     */
    private final boolean withPub;
    private View pubRow;
    private PublisherAdView adView;

    public MasterPubAdapter(Context context, BaseAdapter inner, boolean withPub) {
        this.context = context;
        this.inner = inner;
        // All three must hold: the caller's flag, the app-wide banner switch, and InAppManager
        // reporting that ads are shown.
        this.withPub = withPub && CustomApp.AD_BANNER_ENABLED && InAppManager.getInstance(context).showAdds();
        // Without this forwarding, the list would not redraw when the inner adapter calls
        // notifyDataSetChanged.
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public int getPositionForRealItems(int listPosition) {
        // Example: with the banner, list position 0 gives -1 (the banner) and position 3 gives
        // inner row 2. Without the banner, positions are unchanged.
        return withPub ? listPosition - 1 : listPosition;
    }

    /**
     * Destroys the ad view and drops the cached row; a later getView for the banner position
     * builds a fresh row and loads a new ad.
     */
    public void clean() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        pubRow = null;
    }

    @Override
    public int getCount() {
        return inner.getCount() + (withPub ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        int real = getPositionForRealItems(position);
        return real < 0 ? PUB_ITEM : inner.getItem(real);
    }

    @Override
    public long getItemId(int position) {
        int real = getPositionForRealItems(position);
        // -1 is the id reported for the banner row.
        return real < 0 ? -1 : inner.getItemId(real);
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is the banner and type 0 is every inner row, so the list never hands the banner
        // row to the inner adapter as a convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getPositionForRealItems(position) < 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int real = getPositionForRealItems(position);
        if (real >= 0)
            return inner.getView(real, convertView, parent);

        // The single banner row is cached so the ad is requested once rather than on every scroll;
        // convertView is ignored for it.
        if (pubRow == null) {
            pubRow = LayoutInflater.from(context).inflate(R.layout.row_pub, parent, false);
            PubWrapper wrapper = new PubWrapper(pubRow);
            pubRow.setTag(wrapper);
            adView = new PublisherAdView(context);
            adView.setAdUnitId(Config.DFP_BANNER_ID);
            adView.setAdSizes(AdSize.BANNER);
            wrapper.getSelView().addView(adView);
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }
        return pubRow;
    }
}
