/*
 * Lists one stage's sections in a four-column grid and opens AnswerActivity for a tapped section,
 * unless the adapter reports it as locked or forbidden. It remembers the last opened position per
 * slot and stage and scrolls back to it. While started, it listens on three preference stores. Any
 * change, or an OK result from the answer screen, refreshes the grid and marks the host activity's
 * result OK so that its own caller can refresh too.
 */
package com.cydador.go.baodian.content.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.SectionGridAdapter;

import common.OnItemClickListener;

import com.cydador.go.baodian.content.controller.NavigationHelper;
import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.content.controller.SlotIndex;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.PassLevel;

public class SectionFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    // 防止多次点击进入答题界面
    private boolean answering = false;

    /**
     * Kept for the click handler and the refresh callbacks; it is null until onCreateView runs.
     */
    private RecyclerView recyclerView;

    public SectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_section, container, false);

        // Stage 0 if the intent has no extra; the same value keys the section, the request code
        // and the saved position.
        final int stage = getActivity().getIntent().getIntExtra("Stage", 0);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built with the host cast to SectionActivity, so this fragment works only
        // inside that activity.
        recyclerView.setAdapter(new SectionGridAdapter((SectionActivity) getActivity(), stage, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's view type carries the item's PassLevel ordinal. Lock offers
                // purchase through a Snackbar, Forbid shows a toast that the previous section is
                // not passed, and any other type opens the section.
                if (recyclerView.getAdapter().getItemViewType(position) == PassLevel.Lock.ordinal()) {
                    // getView() is null once the view is torn down, and the Snackbar needs it to
                    // find a parent.
                    if (getView() != null) {
                        Snackbar snackbar = Snackbar.make(getView(), R.string.not_bought_hint, Snackbar.LENGTH_LONG)
                                .setAction("点我解锁", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        NavigationHelper.loginAndPay(getActivity(), SectionFragment.this);
                                    }
                                });
                        snackbar.setActionTextColor(Color.CYAN);
                        View snackbarView = snackbar.getView();
                        // Recolors the Snackbar's own text view, found by the design library's
                        // snackbar_text id.
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } else if (recyclerView.getAdapter().getItemViewType(position) == PassLevel.Forbid.ordinal()) {
                    Toast.makeText(getActivity(), R.string.last_section_not_passed, Toast.LENGTH_SHORT).show();
                } else if (!answering) {
                    // The title is read from the activity's section_text view, which
                    // SectionActivity filled in onCreate.
                    TextView sectionText = getActivity().findViewById(R.id.section_text);
                    String text = sectionText.getText().toString().trim();
                    // Position maps row-major onto a 1-based row and column; e.g. position 9 gives
                    // row 9 / 4 + 1 = 3 and column 9 % 4 + 1 = 2.
                    Section section = Section.parse(String.valueOf(stage),
                            String.valueOf(position / 4 + 1), String.valueOf(position % 4 + 1));
                    Intent answerIntent = new Intent(getActivity(), AnswerActivity.class);
                    answerIntent.putExtra("Title", text);
                    answerIntent.putExtra("Section", section);

                    // The stage doubles as the request code. answering blocks double taps until it
                    // is cleared in onResume().
                    SectionFragment.this.startActivityForResult(answerIntent, stage);
                    answering = true;

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    // Saved under the same slot, stage and LastSection key that onCreateView reads
                    // back.
                    editor.putInt(SlotIndex.slot + "Stage" + stage + "LastSection", position);
                    editor.apply();
                }
            }
        }));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to position 0. The offset puts the saved item a quarter of the screen height
        // below the top, e.g. 480 px on a 1920 px tall screen.
        int lastSection = preferences.getInt(SlotIndex.slot + "Stage" + stage + "LastSection", 0);
        int listOffset = getResources().getDisplayMetrics().heightPixels / 4;
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        lm.scrollToPositionWithOffset(lastSection, listOffset);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens on the stage-lock, game-status and problem-status stores. onDestroyView() must
        // unregister the same three with this same listener.
        SharedPreferences stageLockPrefs = new PreferenceHolder.PrefsProvider(getActivity()).getStageLockPrefs("");
        SharedPreferences gameStatusPrefs = new PreferenceHolder.PrefsProvider(getActivity()).getGameStatusPrefs("");
        SharedPreferences problemStatusPrefs = new PreferenceHolder.PrefsProvider(getActivity()).getProblemStatusPrefs("");
        stageLockPrefs.registerOnSharedPreferenceChangeListener(this);
        gameStatusPrefs.registerOnSharedPreferenceChangeListener(this);
        problemStatusPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // New providers return the stores to unregister from, with this fragment as the listener,
        // matching onStart.
        SharedPreferences stageLockPrefs = new PreferenceHolder.PrefsProvider(getActivity()).getStageLockPrefs("");
        SharedPreferences gameStatusPrefs = new PreferenceHolder.PrefsProvider(getActivity()).getGameStatusPrefs("");
        SharedPreferences problemStatusPrefs = new PreferenceHolder.PrefsProvider(getActivity()).getProblemStatusPrefs("");
        stageLockPrefs.unregisterOnSharedPreferenceChangeListener(this);
        gameStatusPrefs.unregisterOnSharedPreferenceChangeListener(this);
        problemStatusPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        // Cleared on return from the answer screen so the next tap can open a section again.
        answering = false;
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change before the view exists is ignored, and so is one while the fragment isn't
        // resumed.
        if (recyclerView != null && isResumed()) {
            // Redraws the grid so lock and pass states follow the store, and reports OK to whoever
            // started SectionActivity.
            recyclerView.getAdapter().notifyDataSetChanged();
            getActivity().setResult(FragmentActivity.RESULT_OK);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);

        // Any request code counts; only RESULT_OK refreshes the grid and is passed on as this
        // activity's result.
        if (result == FragmentActivity.RESULT_OK) {
            recyclerView.getAdapter().notifyDataSetChanged();
            getActivity().setResult(FragmentActivity.RESULT_OK);
        }
    }
}
