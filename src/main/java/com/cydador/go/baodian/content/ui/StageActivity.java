/*
 * Shows the stage list screen. Background, pattern, logo and back-button images load through an
 * ImageLoader with a memory and disk cache, and a vertical RecyclerView is filled by a
 * StageGridAdapter. Tapping a stage starts SectionActivity for a result, with the adapter position
 * as request code and the position plus one as stage number. The whole list redraws when the stage
 * lock preferences change while the screen is resumed, and a single row redraws when
 * SectionActivity returns RESULT_OK. The cache is flushed on pause and closed on destroy.
 */
package com.cydador.go.baodian.content.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.ui.adapter.StageGridAdapter;

import common.ImageCacheConfig;
import common.ImageLoader;
import common.OnItemClickListener;

import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.jichu.R;

public class StageActivity extends FragmentActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Directory name for the image cache.
     */
    private static final String IMAGE_DIR = "images";

    private ImageLoader imageLoader;
    private RecyclerView stageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage);
        ImageView background = findViewById(R.id.background);
        ImageView pattern = findViewById(R.id.pattern);
        ImageView logo = findViewById(R.id.logo);
        ImageView back = findViewById(R.id.back);

        ImageCacheConfig.ImageConfigBuilder cacheConfigBuilder = new ImageCacheConfig.ImageConfigBuilder(this, IMAGE_DIR);
        // Cached bitmaps are compressed as PNG.
        cacheConfigBuilder.compressFormat = Bitmap.CompressFormat.PNG;
        // A quarter of the app's heap goes to the memory cache.
        cacheConfigBuilder.setMemRatio(0.25f);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The loader is sized to the screen in pixels.
        imageLoader = new ImageLoader(this, dm.widthPixels, dm.heightPixels);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheConfigBuilder);
        // Images appear at once, with no fade.
        imageLoader.setFadeInEnabled(false);

        imageLoader.loadImage(getString(R.string.background_png), background);
        imageLoader.loadImage(getString(R.string.pattern_png), pattern);
        imageLoader.loadImage(getString(R.string.logo_png), logo);

        StateListDrawable backDrawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // state. The empty state set matches anything, so it serves as the default.
        backDrawable.addState(new int[]{android.R.attr.state_pressed}, imageLoader.loadDrawable(getString(R.string.back_active_png)));
        backDrawable.addState(new int[]{}, imageLoader.loadDrawable(getString(R.string.back_png)));
        back.setImageDrawable(backDrawable);

        stageList = findViewById(R.id.recycler_view);

        // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
        // changes skip a full relayout.
        stageList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        stageList.setLayoutManager(layoutManager);

        // When this check holds, the adapter is built in a background task behind a progress
        // dialog and attached in onPostExecute. Otherwise it is built on the main thread.
        if ("jichu".equals("packall")) {
            new AsyncTask<Void, Void, Void>() {

                private ProgressDialog progressDialog;
                private StageGridAdapter adapter;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = ProgressDialog.show(StageActivity.this,"","加载中");
                }

                @Override
                protected Void doInBackground(Void... params) {
                    adapter = new StageGridAdapter(StageActivity.this, imageLoader, new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Negative positions are ignored.
                            if (position >= 0) {
                                // View type 0 shows the not_bought toast, and the section screen
                                // is started in either case.
                                if (stageList.getAdapter().getItemViewType(position) == 0) {
                                    Toast.makeText(StageActivity.this, R.string.not_bought, Toast.LENGTH_LONG).show();
                                }
                                Intent intent = new Intent(StageActivity.this, SectionActivity.class);
                                // Stage numbers start at 1, so position 0 opens stage 1. The
                                // request code keeps the 0-based position for onActivityResult.
                                intent.putExtra("Stage", position + 1);
                                startActivityForResult(intent, position);
                            }
                        }
                    });
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    progressDialog.dismiss();
                    stageList.setAdapter(adapter);
                }
            }.execute();
        } else {
            stageList.setAdapter(new StageGridAdapter(this, imageLoader, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position >= 0) {
                        if (stageList.getAdapter().getItemViewType(position) == 0) {
                            Toast.makeText(StageActivity.this, R.string.not_bought, Toast.LENGTH_LONG).show();
                        }
                        Intent intent = new Intent(StageActivity.this, SectionActivity.class);
                        intent.putExtra("Stage", position + 1);
                        startActivityForResult(intent, position);
                    }
                }
            }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading runs while the screen is visible; onPause makes pending loads exit early and
        // writes out the cache.
        imageLoader.setExitTasksEarly(false);
        // Registered here and unregistered in onPause on the same preferences, so refreshes happen
        // only while the screen is resumed.
        SharedPreferences sharedPreferences = (new PreferenceHolder.PrefsProvider(this)).getStageLockPrefs("");
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
        SharedPreferences sharedPreferences = (new PreferenceHolder.PrefsProvider(this)).getStageLockPrefs("");
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed once the activity is destroyed.
        imageLoader.closeCache();
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current orientation and requests landscape whenever it is anything else.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to any key redraws every row.
        stageList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The request code is the tapped position, so only that stage's row is redrawn.
            stageList.getAdapter().notifyItemChanged(requestCode);
        }
    }
}
