// Stand-in for the ad plugin, which this project does not hold; it reaches no ad service.
package com.xiaomi.ad.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.utils.AppHelper;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin's native ad. load() answers later on the caller's looper, as a network would: an empty
 * upId fails, otherwise it makes the requested ads, each a plain text view that names its upId and
 * the running number of the load that made it.
 */
final class StandInNativeAd implements IPluginMimoNativeAd {
    private static int loads;
    private final List<String> ads = new ArrayList<>();
    private IPluginMimoNativeAdListener listener;

    private interface Callback {
        void call(IPluginMimoNativeAdListener listener) throws Exception;
    }

    @Override
    public void init(String upId, String appKey, IPluginMimoNativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(String request) {
        new Handler(Looper.myLooper()).post(() -> report(l -> {
            JSONObject json = new JSONObject(request);
            String upId = json.optString("upId");
            if (upId.isEmpty()) {
                l.onAdLoadFailed();
                return;
            }
            int load = ++loads;
            for (int i = 1; i <= json.optInt("adCount"); i++) {
                ads.add(upId + " #" + load + "." + i);
            }
            l.onAdLoadSucceeded(ads.size(), new JSONArray(ads).toString());
        }));
    }

    @Override
    public View getView(View convertView, int index, ViewGroup parent) {
        TextView view = new TextView(AppHelper.getApplicationContext());
        view.setText(ads.get(index));
        view.setOnClickListener(v -> report(IPluginMimoNativeAdListener::onAdClicked));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                report(IPluginMimoNativeAdListener::onAdImpressed);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    @Override
    public void destroy() {
        listener = null;
        ads.clear();
    }

    /**
     * Calls the listener unless the ad was destroyed.
     */
    private void report(Callback callback) {
        try {
            if (listener != null) {
                callback.call(listener);
            }
        } catch (Exception e) {
            Log.e("StandInNativeAd", "listener failed", e);
        }
    }
}
