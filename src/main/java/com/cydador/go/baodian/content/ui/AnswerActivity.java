/*
 * Hosts the question board for the Section passed in the launching intent: it keeps the screen on,
 * adds an AnswerFragment on first creation, plays the Problem sound while started and pauses it on
 * pause. The fragment calls back through OnSelectListener either to open a SectionSelectDialog or
 * to jump to a question, which is forwarded to the fragment found by its tag.
 */
package com.cydador.go.baodian.content.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import util.SoundPlayer;
import util.PageType;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.Section;

public class AnswerActivity extends FragmentActivity implements AnswerFragment.OnSelectListener, SectionSelectDialog.OnSectionSelectListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_answer);

		Section section = getIntent().getParcelableExtra("Section");
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so adding again would stack a second board.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, AnswerFragment.newInstance(section), "board_fragment")
					.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it; onCreate does not run again, so
		// the board keeps its current section.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundPlayer.pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SoundPlayer.start(this, PageType.Problem);
	}

	@Override
	public void onSectionSelected(Section section) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("SectionSelectDialog");
		if (prev != null) {
			// Any fragment already tagged "SectionSelectDialog" is removed in this transaction
			// before the new dialog is shown with the same tag.
			ft.remove(prev);
		}

		SectionSelectDialog sel = SectionSelectDialog.newInstance(section);
		sel.show(ft, "SectionSelectDialog");
	}

	@Override
	public void onQuestionSelected(int index) {
		// Uses the same tag as onCreate; if no board is attached, the index is dropped.
		AnswerFragment fragment = (AnswerFragment) (getFragmentManager().findFragmentByTag("board_fragment"));
		if (fragment != null) fragment.showQuestion(index);
	}
}
