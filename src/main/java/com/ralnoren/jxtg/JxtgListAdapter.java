/*
 * Supplies the cells of the exit grid. Each cell is a horizontal LinearLayout holding one square
 * icon view for a RecommendApp. The shared ImageLoader fills the icon using the options from
 * JXTGEngine. Icon size and margin are pixel values computed in the constructor.
 */
package com.ralnoren.jxtg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoren.jxtg.JXTGEngine.RecommendApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JxtgListAdapter extends BaseAdapter {
    public static final int ICON_SIZE_DP = 50;
    private List<RecommendApp> mList;
    private Context mContext;
    /**
     * The constructor replaces these defaults with DensityUtil.dip2px results for 50 and 10.
     */
    int mIconSize = 40;
    int mMargin = 6;

    public JxtgListAdapter(Context context, List<RecommendApp> list) {
        mList = list;
        mContext = context;
        mIconSize = DensityUtil.dip2px(mContext, ICON_SIZE_DP);
        mMargin = DensityUtil.dip2px(mContext, 10);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = mContext;
        // Builds a new cell on every call; convertView is not reused.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        final ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imgllp = new LinearLayout.LayoutParams(
                mIconSize, mIconSize);
        // The same margin goes on all four sides of the icon.
        imgllp.setMargins(mMargin, mMargin, mMargin, mMargin);
        linearLayout.addView(imageView, imgllp);

        RecommendApp recommendApp = mList.get(position);
        ImageLoader loader = ImageLoader.getInstance();
        // The icon is requested only when the entry has a URL and the loader is initialised, which
        // JXTGEngine.getRecommendAppList does; otherwise the cell stays blank.
        if (!TextUtils.isEmpty(recommendApp.iconUrl) && loader.isInited()) {
            loader.displayImage(recommendApp.iconUrl, imageView, JXTGEngine
                    .getInstance().getOptions(), null);
        }
        return linearLayout;
    }
}
