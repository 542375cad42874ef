/*
 * Fills a grid with one cell per section of a single stage and picks each cell's image and label
 * from that section's pass status. getItemViewType turns a grid position into a Section and asks
 * it for its status against the hosting SectionActivity. bindItem reuses that ordinal to choose
 * among drawables the activity already holds. The cell count and font are fixed when the adapter
 * is built, and taps on a cell image go to the supplied listener with the adapter position.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.widget.ResourceBitmapDrawable;

import common.OnItemClickListener;

import com.cydador.go.baodian.content.ui.SectionActivity;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.ProblemSettings;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.PassLevel;

/**
 * Grid of sections in one stage, with each cell's image chosen by the section's pass level.
 */
public class SectionGridAdapter extends RecyclerView.Adapter {
	private int stage;
	private SectionActivity activity;
	private int itemCount;
	private OnItemClickListener itemListener;
	private Typeface typeface;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((SectionHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSectionHolder(parent, viewType);
	}

	public class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView imageView;
		TextView textView;

		SectionHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.subsection_img);
			// Only the image is clickable, and the number label registers no handler.
			imageView.setOnClickListener(this);
			textView = itemView.findViewById(R.id.subsection);
		}

		@Override
		public void onClick(View view) {
			if (itemListener != null) {
				itemListener.onItemClick(view, getAdapterPosition());
			}
		}
	}

	public SectionGridAdapter(SectionActivity act, int stage, OnItemClickListener onItemClickListener) {
		itemListener = onItemClickListener;
		activity = act;
		this.stage = stage;
		// The cell count comes from the settings for this stage, not from the layout.
		itemCount = ProblemSettings.INSTANCE.countProblemsInStage(act.getResources(), stage);
		// Loaded once here and applied to every numbered cell.
		typeface = Typeface.createFromAsset(act.getAssets(), "fonts/HOBOSTD.OTF");
	}

	public SectionHolder createSectionHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_section, parent, false);
		return new SectionHolder(itemView);
	}

	public void bindItem(SectionHolder holder, int position) {
		// The status is resolved again here instead of being taken from the view type the
		// RecyclerView already read.
		int passStatus = getItemViewType(position);
		if (passStatus == PassLevel.Lock.ordinal()) {
			// Locked cells stack the lock icon over the overlay drawable and hide the number.
			holder.imageView.setImageDrawable(new LayerDrawable(new Drawable[]{
					activity.unlockOverlayDrawable,
					activity.lockDrawable
			}));
			holder.textView.setVisibility(View.GONE);
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setTypeface(typeface);
			// Numbers are 1-based, and the label takes the lock icon's intrinsic size so each
			// unlocked cell's text box matches the locked cell image.
			holder.textView.setText(String.valueOf(position + 1));
			holder.textView.setWidth(activity.lockDrawable.getIntrinsicWidth());
			holder.textView.setHeight(activity.lockDrawable.getIntrinsicHeight());
			if (passStatus == PassLevel.Forbid.ordinal()) {
				holder.textView.setTextColor(Color.GRAY);
				holder.imageView.setImageDrawable(activity.unlockDrawable);
			} else if (passStatus == PassLevel.Open.ordinal()) {
				// Each bind wraps the activity's shared bitmap in a fresh drawable, so cells never
				// share one drawable object. A status that matches no branch leaves the recycled
				// view's previous image in place.
				holder.imageView.setImageDrawable(new ResourceBitmapDrawable(activity.getResources(), activity.openDrawable.getBitmap()));
			} else if (passStatus == PassLevel.PassLow.ordinal()) {
				holder.imageView.setImageDrawable(new ResourceBitmapDrawable(activity.getResources(), activity.pass1Drawable.getBitmap()));
			} else if (passStatus == PassLevel.PassMiddle.ordinal()) {
				holder.imageView.setImageDrawable(new ResourceBitmapDrawable(activity.getResources(), activity.pass2Drawable.getBitmap()));
			} else if (passStatus == PassLevel.PassHigh.ordinal()) {
				holder.imageView.setImageDrawable(new ResourceBitmapDrawable(activity.getResources(), activity.pass3Drawable.getBitmap()));
			}
		}
	}

	/**
	 * Returns a PassLevel ordinal rather than a layout type. The row is position /
	 * subSectionsPerSection + 1 and the column is position % subSectionsPerSection + 1, so with
	 * four per section position 5 becomes row 2, column 2.
	 */
	@Override
	public int getItemViewType(int position) {
		// four sections per row: position maps to (stage, row, column)
		Section section = Section.parse(String.valueOf(stage),
				String.valueOf(position / Section.subSectionsPerSection + 1),
				String.valueOf(position % Section.subSectionsPerSection + 1));
		// The status is resolved against the activity on every call, so each bind reflects current
		// progress.
		return section.resolveStatus(activity).ordinal();
	}

	@Override
	public int getItemCount() {
		// Fixed at construction, so the grid does not follow later changes to the stage's
		// settings.
		return itemCount;
	}
}
