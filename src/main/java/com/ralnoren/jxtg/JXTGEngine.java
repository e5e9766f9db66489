/*
 * Runs a cross-promotion and exit flow. It reads a JSON list of recommended apps from
 * MobclickAgent remote config, drops the ones already installed, and shows the rest as an icon
 * grid inside an exit dialog. The dialog's buttons end the process, open this app's store page or
 * open a store search. Share helpers send text through ACTION_SEND intents. getRecommendAppList
 * has to run first, because it sets the static application context that isNeedRecommend reads and
 * initialises the ImageLoader, and one shared instance holds the dialog state.
 */
package com.ralnoren.jxtg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JXTGEngine {
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";

    /**
     * getRecommendAppList sets this application context, and isNeedRecommend reads it to query
     * installed packages.
     */
    private static Context mContext;
    private static JXTGEngine sInstance = new JXTGEngine();
    /**
     * JxtgListAdapter gets these display options through getOptions; they stay null until
     * initImageLoader builds them.
     */
    private static DisplayImageOptions gOptions = null;

    /**
     * showRecommend opens this store URI; a non-empty "recommend" config value replaces it, and
     * the replacement stays for later calls.
     */
    public static String defaultString = "market://search?q=pub:\"BlackDream\"";
    public static final ArrayList<Intent> sShareIntentList = new ArrayList<Intent>();
    public Runnable pendingExitRunnable = null;
    public boolean isShowing = false;
    /** The activity that isShowing speaks of; a recreated or finished one takes its dialog with it. */
    private WeakReference<Activity> shownFor = new WeakReference<Activity>(null);
    private GridView mExitGridView = null;
    private IDialogListener dialogCallback = null;

    /**
     * Returns false for a null or empty url and true when the url has no "id=". Otherwise it
     * returns false only when the package named after the last "id=" is installed.
     */
    public static boolean isNeedRecommend(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.indexOf("id=") == -1) {
            return true;
        }
        final String packageName = url.replaceAll(".*id=", "");
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void preLoadRecommendIcon(Context context) {
        // Going through getRecommendAppList sets the context and initialises the loader before any
        // icon is requested.
        List<RecommendApp> appList = getRecommendAppList(context);
        for (RecommendApp app : appList) {
            if (!TextUtils.isEmpty(app.iconUrl)) {
                ImageLoader loader = ImageLoader.getInstance();
                if (loader.isInited()) {
                    // Loads each icon with the shared options and no listener, so icons can be
                    // cached before the exit grid asks for them.
                    loader.loadImage(app.iconUrl, gOptions, null);
                }
            }
        }
    }

    public static JXTGEngine getInstance() {
        return sInstance;
    }

    private JXTGEngine() {
    }

    public DisplayImageOptions getOptions() {
        return gOptions;
    }

    private static void initImageLoader() {
        // Runs at most once, because later calls find the loader already initialised; if the
        // loader was initialised elsewhere first, gOptions stays null.
        if (gOptions == null && !ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    mContext).diskCacheFileCount(200).build();
            ImageLoader.getInstance().init(config);
            gOptions = new DisplayImageOptions.Builder().cacheInMemory()
                    .cacheOnDisc().build();
        }
    }

    public static List<RecommendApp> getRecommendAppList(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold an activity.
        mContext = context.getApplicationContext();
        initImageLoader();
        // The list comes from the remote config parameter "recommendAppList", which parse reads as
        // a JSON array of objects with url, iconUrl, title and tag.
        String recommendAppList = MobclickAgent.getConfigParams(context,
                "recommendAppList");
        return RecommendApp.parse(recommendAppList);
    }

    public static class RecommendApp {
        public String url;
        public String iconUrl;
        public String title;
        public String tag;

        /**
         * Any field missing from an object is left null. Entries whose url fails isNeedRecommend
         * are skipped, so an empty url or an installed package never reaches the list.
         */
        public static List<RecommendApp> parse(String content) {
            List<RecommendApp> lst = new ArrayList<RecommendApp>();
            try {
                final JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final RecommendApp app = new RecommendApp();
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    app.url = jsonObj.optString("url", null);
                    app.iconUrl = jsonObj.optString("iconUrl", null);
                    app.title = jsonObj.optString("title", null);
                    app.tag = jsonObj.optString("tag", null);
                    if (isNeedRecommend(app.url)) {
                        lst.add(app);
                    } else {
                        System.out.println("installed = " + app.url);
                    }
                }
                return lst;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lst;
        }
    }

    public boolean showExitIntersistial(Activity activity) {
        // Returns false, so the More button always falls through to showRecommend.
        return false;
    }

    public GridView createGridView(final Activity activity) {
        GridView gridView = null;
        final List<RecommendApp> appList = getRecommendAppList(activity);
        // An empty list gives a null grid, and showExitDialog then shows a plain message instead.
        if (appList != null && !appList.isEmpty()) {
            gridView = new GridView(activity);
            gridView.setNumColumns(4);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setAdapter(new JxtgListAdapter(activity, appList));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    RecommendApp app = appList.get(position);
                    Uri uri = Uri.parse(app.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The event name is the package after the last "id=" with its dots removed, so
                    // "com.example.game" becomes "comexamplegame"; app.url is non-empty here
                    // because parse filters out empty ones.
                    final String key = app.url.replaceAll(".*id=", "").replace(
                            ".", "");
                    try {
                        Log.i("System.outs", "key " + key);
                        MobclickAgent.onEvent(activity, key);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Couldn't launch the market !",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return gridView;
    }

    public void setDialogListener(IDialogListener dialogListener) {
        this.dialogCallback = dialogListener;
    }

    /**
     * isShowing stops a second dialog from stacking on the same activity, and every button and
     * cancel path clears it.
     * The runnable runs synchronously on the calling thread.
     */
    public void showExitDialog(final Activity activity) {
        // Skips only when a dialog is already marked as showing for this same activity; a
        // different activity, or one that has been collected, gets a new dialog.
        if (!isShowing || shownFor.get() != activity) {
            MobclickAgent.onEvent(activity, "showExitDialog");
            isShowing = true;
            shownFor = new WeakReference<Activity>(activity);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setTitle("Are you sure to exit?");
                    GridView gridView = createGridView(activity);
                    if (gridView != null) {
                        builder.setView(gridView);
                    } else {
                        builder.setMessage("Do you enjoy this free app? Let us know how many stars this app should receive.");
                    }
                    builder.setPositiveButton("Exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Exit kills this app's process rather than finishing the
                                    // activity.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                    isShowing = false;
                                }
                            });
                    builder.setNegativeButton("Rate",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    MobclickAgent.onEvent(activity, "Rate");
                                    // Rate opens this app's own store page through rate.
                                    rate(activity);
                                    isShowing = false;
                                }
                            });
                    builder.setNeutralButton("More",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (!showExitIntersistial(activity)) {
                                        showRecommend(activity);
                                    }
                                    MobclickAgent.onEvent(activity, "More");
                                    isShowing = false;
                                }
                            });
                    // Button presses dismiss the dialog without calling onCancel, so this runs
                    // only on a cancel such as the back key, not after a button.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isShowing = false;
                            MobclickAgent.onEvent(activity, "Cancel");
                            if (dialogCallback != null) {
                                dialogCallback.onBackCancel();
                            }
                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.show();
                    // Touching outside does not cancel the dialog, so leaving it needs a button or
                    // the back key.
                    dialog.setCanceledOnTouchOutside(false);
                    pendingExitRunnable = null;
                }
            };
            runnable.run();
        }
    }

    public static void rate(Context context) {
        // Builds the store details URI from this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(context, "Couldn't launch the market !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void showRecommend(Context context) {
        String recommend = MobclickAgent.getConfigParams(context, "recommend");
        if (!TextUtils.isEmpty(recommend)) {
            // The value is written to the static field, so it is still used if a later config
            // fetch returns empty.
            defaultString = recommend;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(defaultString));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(context, "Couldn't launch the market !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static Dialog share(final Context context, final String msg) {
        final AlertDialog.Builder ab = new AlertDialog.Builder(context);
        String[] shareList = new String[]{"Twitter", "Other"};
        ab.setItems(shareList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Twitter and 1 is Other, matching the order of shareList.
                switch (which) {
                    case 0:
                        shareToTwitter(context, msg);
                        break;
                    case 1:
                        shareToOthers(context, msg);
                        break;
                    default:
                        break;
                }
            }
        });
        return ab.show();
    }

    protected static void shareToOthers(Context context, String message) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            intent.setType("text/*");
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void shareToTwitter(Context context, String message) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // Restricting the intent to the Twitter app package makes startActivity throw when
            // that app is missing, which leads to the web fallback below.
            intent.setPackage(PACKAGE_NAME_TWITTER);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            intent.setType("text/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String tweetUrl = "https://twitter.com/intent/tweet?text="
                        + URLEncoder.encode(message, "utf-8");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                context.startActivity(i);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    protected static void shareToFacebook(Context context, String message) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // Works like shareToTwitter but targets the Facebook package, and has no web fallback.
            intent.setPackage(PACKAGE_NAME_FACEBOOK);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            intent.setType("text/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
