/*
 * Shows one icon per stage series tag, chosen by whether the app is activated and whether the
 * stage is passed. The constructor loads two icons per tag through the shared image loader at a
 * screen-wide size and then restores the loader's previous size. getItemViewType maps activation
 * and pass state to 0, 1 or 2, and bindStage picks the icon and label text from that code. Taps on
 * the icon go to the listener with the adapter position.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.widget.ResourceBitmapDrawable;

import common.ImageLoader;
import common.OnItemClickListener;

import com.cydador.go.baodian.content.controller.ActivationChecker;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.ProblemSettings;
import com.cydador.go.baodian.model.Section;

public class StageGridAdapter extends RecyclerView.Adapter {
	/**
	 * Indexed by adapter position, with both arrays holding one entry per tag.
	 */
	private final Drawable[] unlockedIcons;
	private final Drawable[] finishedIcons;
	private OnItemClickListener itemListener;
	private ActivationChecker stageController;

	public class StageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView iconView;
		TextView trialView;

		StageHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.stage_icon);
			iconView.setOnClickListener(this);
			trialView = itemView.findViewById(R.id.trial);
		}

		@Override
		public void onClick(View view) {
			if (itemListener != null) {
				itemListener.onItemClick(view, getAdapterPosition());
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindStage((StageHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createStageHolder(parent, viewType);
	}

	public StageGridAdapter(Context context, ImageLoader loader, OnItemClickListener onItemClickListener) {
		itemListener = onItemClickListener;
		stageController = new ActivationChecker(context);
		int oldWidth = loader.getWidth();
		int oldHeight = loader.getHeight();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Icons load at full screen width with height in a 343:1082 ratio using integer division,
		// so a 1080-pixel width gives 1080*343/1082 = 342.
		loader.setImageSize(screenWidth, screenWidth * 343 / 1082);

		String[] tags = context.getResources().getStringArray(R.array.stage_series_tag);
		// If the default tag array is empty, the tags come from an array named by the launching
		// intent's Pack extra (0 if absent), such as stage_series_tag2, and this path casts the
		// context to Activity. If no array of that name exists, getIdentifier yields 0 and
		// getStringArray throws.
		if (tags.length == 0) {
			int pack = ((Activity)context).getIntent().getIntExtra("Pack", 0);
			int resId = context.getResources().getIdentifier("stage_series_tag" + pack, "array", context.getPackageName());
			tags = context.getResources().getStringArray(resId);
		}
		unlockedIcons = new Drawable[tags.length];
		finishedIcons = new Drawable[tags.length];
		for (int i = 0; i < unlockedIcons.length; i++) {
			// Each tag needs both Stage<tag>.png and Stage<tag>Finish.png under Stage/.
			unlockedIcons[i] = new ResourceBitmapDrawable(context.getResources(),
					loader.loadDrawable("Stage/Stage" + tags[i] + ".png").getBitmap());
			finishedIcons[i] = new ResourceBitmapDrawable(context.getResources(),
					loader.loadDrawable("Stage/Stage" + tags[i] + "Finish.png").getBitmap());
		}
		Section first = Section.parse("1", "1", "1");
		first.resolveStatus(context);
		// Restores the saved size so later loads through this shared loader are unaffected.
		loader.setImageSize(oldWidth, oldHeight);
	}

	public StageHolder createStageHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stage, parent, false);
		return new StageHolder(itemView);
	}

	public void bindStage(StageHolder holder, int position) {
		// Stages are 1-based, so position 0 is stage 1.
		if (getItemViewType(position) == 1) {
			holder.iconView.setImageDrawable(unlockedIcons[position]);
			holder.trialView.setVisibility(View.VISIBLE);
			// Shows the passed count over the stage's problem count, for example 3/12.
			String text = Section.countPassed(position + 1) + "/" +
					ProblemSettings.INSTANCE.countProblemsInStage(stageController.getResources(), position + 1);
			holder.trialView.setText(text);
		} else if (getItemViewType(position) == 0) {
			holder.iconView.setImageDrawable(unlockedIcons[position]);
			holder.trialView.setVisibility(View.VISIBLE);
			// Without activation, every stage shows its unlocked icon with a fixed trial label.
			holder.trialView.setText("试用");
		} else {
			holder.iconView.setImageDrawable(finishedIcons[position]);
			holder.trialView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 0 when not activated, 1 when activated but the stage is not passed, and 2 when
	 * activated and passed. Activation is checked on every call.
	 */
	@Override
	public int getItemViewType(int position) {
		if (stageController.isActivated()) {
			if (Section.isStagePassed(position + 1)) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	@Override
	public int getItemCount() {
		// The stage count is the number of tags.
		return unlockedIcons.length;
	}
}
