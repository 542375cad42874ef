/*
 * Shows a grid of question thumbnails for the Section given to newInstance and reports the tapped
 * cell to the host activity, which must implement OnSectionSelectListener. onCreate builds the
 * ImageGridLoader with a cache under the images directory and a loading placeholder from assets.
 * onCreateView hands that loader to ThumbnailAdapter and titles the dialog with the question
 * count. The loader follows the fragment lifecycle: its tasks resume in onResume, stop early and
 * flush in onPause, and the cache closes in onDestroy.
 */
package com.cydador.go.baodian.content.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.adapter.ThumbnailAdapter;
import common.ImageCacheConfig;
import common.ImageGridLoader;
import common.OnItemClickListener;
import common.ItemClickTouchListener;

import com.cydador.go.baodian.content.view.RotateView;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.ProblemSettings;
import com.cydador.go.baodian.model.Section;

import java.io.IOException;
import java.io.InputStream;

public class SectionSelectDialog extends DialogFragment
{
    private static final String IMAGES_DIR = "images";

    private ImageGridLoader mImageLoader; // 图片加载器

    private OnSectionSelectListener mListener;

    public static SectionSelectDialog newInstance(Section section)
    {
        SectionSelectDialog fragment = new SectionSelectDialog();
        Bundle args = new Bundle();
        args.putParcelable("Section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);

        // Each thumbnail is sized to a quarter of the screen width, so a screen 1080 px wide gives
        // 270 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / 4.0F);
        ImageCacheConfig.ImageConfigBuilder param = new ImageCacheConfig.ImageConfigBuilder(getActivity(), IMAGES_DIR);
        param.setMemRatio(0.25f);
        mImageLoader = new ImageGridLoader(getActivity(), width);
        mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), param);

        mImageLoader.setFadeInEnabled(false);

        // Try-with-resources closes the asset stream. If the asset can't be read, the error is
        // only printed and no loading image is set here.
        try (InputStream in = getResources().getAssets().open("Problem/Loading.png")) {
            Bitmap loadingImage = BitmapFactory.decodeStream(in);
            mImageLoader.setLoadingImage(loadingImage);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window parameters are changed before the layout is inflated. They dim what is behind
        // the dialog by half and hide the status bar while it shows.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 调节灰色背景透明度 [0-1]
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.windowAnimations |= 0x7f0900ce;
        getDialog().getWindow().setAttributes(params);

        View view = inflater.inflate(R.layout.fragment_section_select_dialog,
                container, false);

        RotateView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 输入参数
        Section section = null;
        // Without arguments, section stays null, and that null is passed both to ThumbnailAdapter
        // and to countProblems.
        if (getArguments() != null) {
            section = getArguments().getParcelable("Section");
        }

        RecyclerView recyView = view.findViewById(R.id.grid);
        recyView.setHasFixedSize(true);
        // There are three thumbnails per row, and the count is fixed rather than derived from the
        // screen.
        final int spanCount = 3;
        // use a grid layout manager
        RecyclerView.LayoutManager layoutManager
                = new GridLayoutManager(getActivity(), spanCount);
        recyView.setLayoutManager(layoutManager);

        ThumbnailAdapter adapter = new ThumbnailAdapter(getActivity(), section, mImageLoader);
        recyView.setAdapter(adapter);

        // 处理点击
        recyView.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mListener != null) {
                    // Grid positions start at 0, but the listener gets a 1-based question number,
                    // so tapping the first cell reports 1.
                    mListener.onQuestionSelected(position + 1);
                }

                // Any tap closes the dialog, even when no listener is attached.
                dismiss();
            }
        }));

        // 设置标题
        TextView title = view.findViewById(R.id.title);
        int count = ProblemSettings.INSTANCE.countProblems(getResources(), section);
        title.setText("题目选择 (共" + count + "题)");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The window is laid out once the dialog exists: full screen width and two thirds of the
        // height, so a screen 1920 px tall gives 1280 px.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 2 / 3.0F);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageLoader.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending loads stop early and cached images are flushed whenever the dialog leaves the
        // foreground. onResume turns the loads back on.
        mImageLoader.setExitTasksEarly(true);
        mImageLoader.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed only when the fragment is destroyed, so it must not be used after
        // this.
        mImageLoader.closeCache();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity that doesn't implement the listener fails at once, with a
            // message, instead of failing later when a cell is tapped.
            mListener = (OnSectionSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener is cleared so that a tap after detach can't reach an activity that has
        // gone.
        mListener = null;
    }

	public interface OnSectionSelectListener {
        void onQuestionSelected(int index);
    }
}
