package com.dorrador.tracknblog.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the map preview images of a list of trainings into the image cache in the background, so
 * the trainings list and the track screen show them at once, also offline.
 */
public class PreviewLoadService extends IntentService {
    private static final String EXTRA_URLS = "urls";

    public PreviewLoadService() {
        super(PreviewLoadService.class.getSimpleName());
    }

    /**
     * Tracks without a preview image are skipped.
     */
    public static Intent getStartIntent(List<OnlineTrack> tracks) {
        ArrayList<String> urls = new ArrayList<>();
        for (OnlineTrack track : tracks) {
            if (!TextUtils.isEmpty(track.getPreviewImage())) {
                urls.add(UrlResolver.getImageUrl(track.getPreviewImage()));
            }
        }
        Intent intent = new Intent(App.getContext(), PreviewLoadService.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        List<String> urls = intent.getStringArrayListExtra(EXTRA_URLS);
        if (urls == null) {
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            BitmapUtils.initImageLoader(getApplicationContext());
        }
        // loadImageSync keeps the bitmap in the memory and disk caches of the loader's default
        // options; a failed load just leaves that preview uncached.
        for (String url : urls) {
            ImageLoader.getInstance().loadImageSync(url);
        }
    }
}
