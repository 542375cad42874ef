/*
 * Runs the title screen: it builds the image-cached background and pressable buttons, starts
 * login, plays the intro sound while started and, on each start, checks a remote version file in a
 * background task. VersionCheckTask downloads and parses update info off the main thread, then
 * shows an UpdateDialog when the remote version code is newer. onResume and onPause pair up the
 * preference listener, the image loader's early-exit flag and task cancellation. The button
 * handlers open sections, settings, purchase or the about dialog, and a music volume change is
 * turned into a player volume.
 */
package com.cydador.go.baodian.content.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import common.ImageCacheConfig;
import common.ImageLoader;

import cj.NetworkUtil;

import util.SoundPlayer;
import util.PageType;

import com.crashlytics.android.Crashlytics;
import com.cydador.go.baodian.content.controller.ActivationChecker;
import com.cydador.go.baodian.content.controller.LoginSync;
import com.cydador.go.baodian.content.controller.NavigationHelper;
import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.UpdateInfoParser;
import com.cydador.go.baodian.model.struct.UpdateInfo;
import com.cydador.go.baodian.network.DownloadService;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MainActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String IMAGE_DIR = "images";

	/**
	 * Set in checkForUpdate and cancelled and cleared in onPause, so a result arriving after a
	 * pause is dropped.
	 */
	private VersionCheckTask versionCheckTask;
	/**
	 * Set only when preloadStageImages runs; onPause cancels and clears it like the version task.
	 */
	private AsyncTask<Void,Void,Void> preloadTask;

	/**
	 * Ratio of the screen's short side to 1080 px, e.g. 720 / 1080 ≈ 0.667 on a 720x1280 screen;
	 * it is passed to SettingsDialog.
	 */
	private float scale;
	private ImageLoader imageLoader;

	/**
	 * Runs fetchUpdateInfo on a worker thread with the URL as params[0] and hands its result to
	 * handleUpdateInfo on the main thread.
	 */
	private class VersionCheckTask extends AsyncTask<String,Integer,UpdateInfo> {
		@Override
		protected UpdateInfo doInBackground(String... params) {
			return fetchUpdateInfo(params);
		}

		@Override
		protected void onPostExecute(UpdateInfo updateInfo) {
			handleUpdateInfo(updateInfo);
		}

		/**
		 * Opens the URL with a 5 s connect and a 10 s read timeout and parses the stream. Any
		 * IOException is printed and yields null, which handleUpdateInfo reports as a failed
		 * update. The stream is closed in finally whether or not parsing succeeded.
		 */
		protected UpdateInfo fetchUpdateInfo(String... params) {
			InputStream inputstream = null;
			try
			{
				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(10000);
				inputstream = connection.getInputStream();
				return UpdateInfoParser.parse(inputstream);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (inputstream != null) try { inputstream.close(); } catch (IOException ignored) {}
			}
		}

		protected void handleUpdateInfo(UpdateInfo info) {
			// Nothing is shown once onPause has cancelled the task or the activity is finishing,
			// so no dialog or toast appears over a screen that is leaving.
			if(this.isCancelled() || isFinishing())
				return;

			if(info != null) {
				int currentVersion = NetworkUtil.getAppVersionCode(getApplicationContext());
				// Only a strictly greater remote version code prompts; an equal one, e.g. 12
				// against 12, shows nothing.
				if(info.getVersionCode() > currentVersion) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Fragment prev = fm.findFragmentByTag("Update");
					// Skips when an "Update" dialog is already showing, so repeated starts do not
					// stack dialogs.
					if (prev == null) {
						UpdateDialog dialog = UpdateDialog.newInstance(info);
						dialog.show(ft, "Update");
					}
				}
			} else {
				Toast.makeText(MainActivity.this,R.string.update_failed,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Created in onCreate and set to null in onDestroy; the start button calls startLogin on it
	 * again.
	 */
	private LoginSync mainController;

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the early-exit flag that onPause sets, so loading resumes after a pause.
		imageLoader.setExitTasksEarly(false);

		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the early-exit flag and flushes the cache while the screen goes to the background;
		// onResume clears the flag again.
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();

		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		
		if(versionCheckTask != null)
		{
			versionCheckTask.cancel(false);
			versionCheckTask = null;
		}
		if (preloadTask != null) {
			preloadTask.cancel(false);
			preloadTask = null;
		}
		SoundPlayer.pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start plays the intro sound and reruns the version check, which onPause cancels
		// again.
		SoundPlayer.start(this, PageType.Introduce);

		checkForUpdate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this,new Crashlytics());
		setContentView(R.layout.activity_main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = Math.min(dm.widthPixels, dm.heightPixels) / 1080.0f;

		PreferenceHolder holder = new PreferenceHolder(getApplicationContext());
		mainController = new LoginSync(this, holder);
		mainController.startLogin();

		ImageView background 		= findViewById(R.id.background);
		ImageView pattern 			= findViewById(R.id.pattern);
		ImageView logo 				= findViewById(R.id.logo);
		ImageView back 				= findViewById(R.id.back);
		ImageView title_image 		= findViewById(R.id.title_image);
		ImageView start 			= findViewById(R.id.start);
		ImageView replaceable 		= findViewById(R.id.replaceable);
		ImageView about 			= findViewById(R.id.about);
		ImageView setup 			= findViewById(R.id.setup);
		ImageView buy_title         = (ImageView) findViewById(R.id.buy);


		back.setVisibility(View.GONE);

		ImageCacheConfig.ImageConfigBuilder builder =
				new ImageCacheConfig.ImageConfigBuilder(this, IMAGE_DIR);
		// PNG keeps the cached images lossless.
		builder.compressFormat = Bitmap.CompressFormat.PNG;
		builder.setMemRatio(0.25f);
		// Must exist before onResume, which calls setExitTasksEarly on it.
		imageLoader = new ImageLoader(this,dm.widthPixels,dm.heightPixels);
		imageLoader.addImageCache(getSupportFragmentManager(),builder);
		imageLoader.setFadeInEnabled(false);

		// The logo scale uses the short side over 1280, e.g. 720 / 1280 = 0.5625.
		float imageScale = Math.min(dm.widthPixels, dm.heightPixels) / 1280.0f;
		imageLoader.loadImage(getString(R.string.background_png),background);
		imageLoader.loadImage(getString(R.string.pattern_png),pattern);
		imageLoader.loadScaledImage(getString(R.string.logo_png),logo,imageScale);
		imageLoader.loadImage(getString(R.string.title_main_png),title_image);
		imageLoader.loadImage(getString(R.string.stage_replaceable),replaceable);

		StateListDrawable start_drawable = new StateListDrawable();
		// Each button gets a two-state drawable. The pressed state is added first because
		// StateListDrawable picks the first matching entry, and the empty state set matches
		// everything else.
		start_drawable.addState(new int[]{android.R.attr.state_pressed},  imageLoader.loadDrawable("Main/StartActive.png"));
        start_drawable.addState(new int[]{}, imageLoader.loadDrawable("Main/Start.png"));
		start.setImageDrawable(start_drawable);

		StateListDrawable setup_drawable = new StateListDrawable();
		setup_drawable.addState(new int[]{android.R.attr.state_pressed},  imageLoader.loadDrawable("Main/SetupActive.png"));
		setup_drawable.addState(new int[]{}, imageLoader.loadDrawable("Main/Setup.png"));
		setup.setImageDrawable(setup_drawable);

		StateListDrawable order_drawable = new StateListDrawable();
		order_drawable.addState(new int[]{android.R.attr.state_pressed},  imageLoader.loadDrawable("Main/StoreActive.png"));
		order_drawable.addState(new int[]{}, imageLoader.loadDrawable("Main/Store.png"));
		buy_title.setImageDrawable(order_drawable);

		StateListDrawable about_drawable = new StateListDrawable();
		about_drawable.addState(new int[]{android.R.attr.state_pressed},  imageLoader.loadDrawable("Main/AboutActive.png"));
		about_drawable.addState(new int[]{}, imageLoader.loadDrawable("Main/About.png"));
		about.setImageDrawable(about_drawable);

		// 预先加载放大后需要用到的图片资源
		if ("jichu".equals("heding") || "jichu".equals("heding2") || "jichu".equals("heding3")) {
			preloadStageImages();
		}
	}

	private void preloadStageImages() {
		// Stage images are decoded at full screen width and at a height in the 343:1082 ratio;
		// e.g. width 1080 gives 1080 * 343 / 1082 = 342 with integer division. The loader's size
		// is saved first and restored after each batch, so later loads keep the screen size.
		final int origWidth = imageLoader.getWidth();
		final int origHeight = imageLoader.getHeight();
		final int width = getResources().getDisplayMetrics().widthPixels;
		final int height = width * 343 / 1082;
		imageLoader.setImageSize(width, height);
		final String[] stage_series_tag = getResources().getStringArray(R.array.stage_series_tag);
		for (String tag : stage_series_tag) {
			imageLoader.loadDrawable("Stage/Stage" + tag + ".png");
		}
		imageLoader.setImageSize(origWidth, origHeight);

		// The Finish variants load on a worker thread, with the same size swap around them.
		preloadTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				imageLoader.setImageSize(width, height);
				for (String s : stage_series_tag) {
					imageLoader.loadDrawable("Stage/Stage" + s + "Finish.png");
				}
				imageLoader.setImageSize(origWidth, origHeight);
				return null;
			}
		};
		preloadTask.execute();
	}

	private void checkForUpdate() {
		// Without a network, a toast is shown and no task is created.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			// The version_path string is formatted with the product code "jichu" to build the URL.
			String url = getString(R.string.version_path,"jichu");
			versionCheckTask = new VersionCheckTask();
			versionCheckTask.execute(url);
		} else {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
	}

	public void onStartClick(View v) {
		mainController.startLogin();
		
	    NavigationHelper.openSection(this);
	}

	public void onSetupClick(View v) {
		DialogFragment setting = SettingsDialog.newInstance(scale);
		showDialog(setting,SettingsDialog.TAG);
	}

    public void onBuyClick(View v) {
        final Context ctx = this;
        // An activated copy only gets a toast; otherwise the pay result screen opens.
        if (new ActivationChecker(ctx).isActivated()) {
            Toast.makeText(ctx, R.string.already_bought, Toast.LENGTH_SHORT).show();
            return;
        }
        NavigationHelper.openPayResult(ctx);
    }

    public void onAboutClick(View v) {
        DialogFragment about = new AboutDialogFragment();
		showDialog(about, AboutDialogFragment.TAG);
	}

	/**
	 * A null dialog is ignored. Any fragment already holding the tag is removed in the same
	 * transaction that shows the new one, so only one dialog per tag stays.
	 */
	protected void showDialog(DialogFragment dialog, String tag) {
		if(dialog == null)
			return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		dialog.show(ft, tag);
	}

	@Override
	protected void onDestroy() {
		SoundPlayer.release();
		mainController = null;
		stopService(new Intent(this,DownloadService.class));
		super.onDestroy();
		imageLoader.closeCache();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
		// Only the music_vol key changes the player, and other keys are ignored; the listener is
		// registered only between onResume and onPause.
		if (getResources().getString(R.string.music_vol).equals(s)) {
			// Maps the 0..100 slider onto a log curve: 50 gives 0.15, 90 gives 0.5, 99 gives 1.0.
			// The default is 50. The value 100 gives 1.0 as 99 does.
			SoundPlayer.setVolume((float)(1.0 - Math.log(Math.max(1, 100 - sharedPreferences.getInt(s, 50))) / Math.log(100.0)));
		}
	}
	
}
