/*
 * Shows the section screen for the stage number in the intent. It loads the background, pattern,
 * logo and a pressable back button through an image cache, sets the title and author text from the
 * stage, and prepares the section state drawables. The drawables are public fields built once in
 * onCreate, and SectionFragment hands this activity to its grid adapter. onResume, onPause and
 * onDestroy drive the loader's early-exit flag, cache flush and cache close.
 */
package com.cydador.go.baodian.content.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.ImageCacheConfig;
import common.ImageLoader;

import util.BitmapLoader;

import com.cydador.go.baodian.content.controller.SlotIndex;
import com.cydador.go.baodian.jichu.R;

public class SectionActivity extends FragmentActivity {

	private ImageLoader imageLoader;

    private static final String IMAGE_DIR = "images";

    /**
     * Each is decoded once at the width-based scale chosen in onCreate and anchored to the top of
     * its bounds.
     */
    public BitmapDrawable lockDrawable;
    /**
     * Built directly from BitmapLoader as its own drawable instead of through the cache; it starts
     * hidden with alpha 0.
     */
    public BitmapDrawable unlockOverlayDrawable;
    public BitmapDrawable unlockDrawable;
    public BitmapDrawable openDrawable;
    public BitmapDrawable pass1Drawable;
    public BitmapDrawable pass2Drawable;
    public BitmapDrawable pass3Drawable;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        ImageView background = findViewById(R.id.background);
        ImageView pattern = findViewById(R.id.pattern);
        ImageView logo = findViewById(R.id.logo);
        ImageView back = findViewById(R.id.back);

        ImageCacheConfig.ImageConfigBuilder builder =
                new ImageCacheConfig.ImageConfigBuilder(this, IMAGE_DIR);
        builder.compressFormat = Bitmap.CompressFormat.PNG;
        builder.setMemRatio(0.25f);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageLoader = new ImageLoader(this,dm.widthPixels,dm.heightPixels);
        imageLoader.addImageCache(getSupportFragmentManager(),builder);
        imageLoader.setFadeInEnabled(false);

        imageLoader.loadImage(getString(R.string.background_png),background);
        imageLoader.loadImage(getString(R.string.pattern_png),pattern);
        imageLoader.loadImage(getString(R.string.logo_png),logo);

        StateListDrawable back_drawable = new StateListDrawable();
        back_drawable.addState(new int[]{android.R.attr.state_pressed},  imageLoader.loadDrawable(getString(R.string.back_active_png)));
        back_drawable.addState(new int[]{}, imageLoader.loadDrawable(getString(R.string.back_png)));
        back.setImageDrawable(back_drawable);

        TextView text = findViewById(R.id.section_text);
        TextView author = findViewById(R.id.author);
        // Stage 0 is the default when the extra is missing and shows the app name. Stage n uses
        // entry n - 1 of the series array, e.g. stage 3 reads stages[2].
        int stage = getIntent().getIntExtra("Stage", 0);
        if (stage >= 1) {
            String[] stages = getResources().getStringArray(R.array.stage_series);
            // When the plain stage_series array is empty, the array named stage_series plus the
            // current slot is looked up by name in this package instead.
            if (stages.length == 0) {
                stages = getResources().getStringArray(getResources().getIdentifier("stage_series" + SlotIndex.slot, "array", getPackageName()));
            }
            text.setText(stages[stage - 1]);
            // The author line follows the first marker text the title contains; a title with none
            // leaves the author view as the layout set it.
            if (stages[stage - 1].contains("升段")) {
                author.setText(R.string.author_sd);
            } else if (stages[stage - 1].contains("死活")) {
                author.setText(R.string.author_sh);
            } else if (stages[stage - 1].contains("官子")) {
                author.setText(R.string.author_gz);
            }
        } else {
            text.setText(getResources().getString(R.string.app_name));
        }

        float scale = 1.f;
        // Screens up to 500 px wide get 0.5, 501 to 750 px get 0.75 and wider ones 1.0, e.g. 720
        // px gives 0.75.
        if (dm.widthPixels <= 500) scale = 0.5f;
        else if (dm.widthPixels > 500 && dm.widthPixels <= 750) scale = 0.75f;
        lockDrawable = imageLoader.loadScaledDrawable("Section/Lock.png", scale);
        lockDrawable.setGravity(Gravity.TOP);
        unlockOverlayDrawable = new BitmapDrawable(getResources(),
                BitmapLoader.loadBitmap(getResources(), "Section/Unlock.png", scale));
        unlockOverlayDrawable.setGravity(Gravity.TOP);
        unlockOverlayDrawable.setVisible(false, false);  // 初始不可见
        unlockOverlayDrawable.setAlpha(0);
        unlockDrawable = imageLoader.loadScaledDrawable("Section/Unlock.png", scale);
        unlockDrawable.setGravity(Gravity.TOP);
        openDrawable = imageLoader.loadScaledDrawable("Section/Open.png", scale);
        openDrawable.setGravity(Gravity.TOP);
        pass1Drawable = imageLoader.loadScaledDrawable("Section/Pass1.png", scale);
        pass1Drawable.setGravity(Gravity.TOP);
        pass2Drawable = imageLoader.loadScaledDrawable("Section/Pass2.png", scale);
        pass2Drawable.setGravity(Gravity.TOP);
        pass3Drawable = imageLoader.loadScaledDrawable("Section/Pass3.png", scale);
        pass3Drawable.setGravity(Gravity.TOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which sets the early-exit flag and flushes the cache.
        imageLoader.setExitTasksEarly(false);
    }

    @Override
	public void onPause() {
        super.onPause();
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.closeCache();
    }

	/**
	 * Back button handler: finishing returns any result set by SectionFragment to this activity's
	 * caller.
	 */
	public void onBackClick(View v) {
		finish();
	}
}
