/*
 * Lists a section's problems as board thumbnails, marking each answered problem right or wrong.
 * The adapter registers itself with the ImageGridLoader, which calls writeThumbnail to turn a
 * problem's SGF text into a JPEG. bindThumbnail only hands the SGF and the target view to the
 * loader and sets the mark from the saved answers. All thumbnails are drawn by one BoardRenderer,
 * so each render sets or clears the hover stone before drawing.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.go.Game;
import app.go.GameBase;
import app.go.GameNode;
import app.go.Position;

import app.puzzle.ChoiceProblem;
import app.puzzle.ErrorCheckTask;
import app.puzzle.Task;

import common.ImageGridLoader;

import com.cydador.go.baodian.content.view.BoardRenderer;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.AnswerStore;
import com.cydador.go.baodian.model.ProblemSettings;
import com.cydador.go.baodian.model.Section;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import sgf.ProblemFactory;

public class ThumbnailAdapter extends RecyclerView.Adapter implements ImageGridLoader.PageImageListener {
	private final Section section;
	private ArrayList<String> problems;
	private final int count;
	
	private AnswerStore answerStore;
	private Bitmap rightBitmap;
	private Bitmap wrongBitmap;
	private final ImageGridLoader rowLoader;
	
	private final BoardRenderer pageRenderer;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindThumbnail((ThumbnailHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createThumbnailHolder(parent, viewType);
	}

	public static class ThumbnailHolder extends RecyclerView.ViewHolder {
		TextView indexView;
		ImageView thumbnailView;
		ImageView markView;

		ThumbnailHolder(View itemView) {
			super(itemView);
			thumbnailView = itemView.findViewById(R.id.thumbnail);
			markView = itemView.findViewById(R.id.mark);
			indexView = itemView.findViewById(R.id.index);
		}
	}
	
	public ThumbnailAdapter(Context context, Section section, ImageGridLoader loader) {
		this.section = section;
		rowLoader = loader;
		// Registers this adapter with the loader, which then renders thumbnails through
		// writeThumbnail.
		loader.setListener(this);
		
		// Renders at the loader's cell width so the output matches the thumbnail size.
		pageRenderer = new BoardRenderer(context, rowLoader.getWidth());
		count = ProblemSettings.INSTANCE.countProblems(context.getResources(), section);
		// Indexed by position in bindThumbnail, so it needs at least count entries.
		problems = section.readProblems(context);
		
		answerStore = AnswerStore.load(context);
		// Wrong.png is opened only after Right.png succeeds. On an IOException either bitmap can
		// stay null, and a null bitmap simply shows no mark.
		try (InputStream right = context.getAssets().open("Problem/Right.png")) {
			rightBitmap = BitmapFactory.decodeStream(right);
			try (InputStream wrong = context.getAssets().open("Problem/Wrong.png")) {
				wrongBitmap = BitmapFactory.decodeStream(wrong);
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail, parent, false);
		return new ThumbnailHolder(itemView);
	}
	
	public void bindThumbnail(ThumbnailHolder holder, int position) {
		holder.indexView.setText(String.valueOf(position + 1));
		holder.thumbnailView.setMinimumWidth(rowLoader.getWidth());
		holder.thumbnailView.setMinimumHeight(rowLoader.getHeight());
		
		rowLoader.loadImage(problems.get(position), holder.thumbnailView);
		// Answer status is keyed by the 1-based problem number within the section.
		switch(answerStore.statusAt(section, position + 1)) {
		case Right:
			holder.markView.setImageBitmap(rightBitmap);
			break;
		case Wrong:
			holder.markView.setImageBitmap(wrongBitmap);
			break;
		default:
			holder.markView.setImageBitmap(null);
			break;
		}
	}

	@Override
	public int getItemCount() {
		return count;
	}

	@Override
	public boolean writeThumbnail(String sgf, OutputStream output) {
		boolean ret = false;
		// Unparseable SGF yields null, and the method then returns false without writing to the
		// output.
		GameBase result = ProblemFactory.getGame(sgf);
		if(result != null) {
			Game go = (Game) result;
			go.chooseShowMode();
			Task task = Task.create(go);
			// Choice problems are set up before the position is handed to the renderer.
			if(task instanceof ChoiceProblem)
				((ChoiceProblem) task).setup();
			pageRenderer.setPosition(result);
			// Error-check tasks get a hover stone, and other tasks clear whatever hover stone the
			// previous thumbnail left on the shared renderer.
			if(task instanceof ErrorCheckTask)
				applyMarks(task);
			else
				pageRenderer.setHoverStone(null, null);
			// Encodes as JPEG at quality 100 and returns compress's success flag.
			ret = pageRenderer.render(true).compress(Bitmap.CompressFormat.JPEG, 100, output);
		}
		return ret;
	}
	
	/**
	 * Places the hover stone at the first child node's move and counts that point's marks into an
	 * offset. TR adds one to x, SQ adds one to y and MA adds one to both, so TR plus MA gives (2,
	 * 1). The current node must have a child with a move.
	 */
	private void applyMarks(Task task) {
		int offsetX = 0, offsetY = 0;
		GameNode node = task.game.currentNode().firstChild();
		Position pos = node.move.position;
		if(node.marks.hasMark("TR", pos))
			offsetX++;
		if(node.marks.hasMark("SQ", pos)) 
			offsetY++;
		if(node.marks.hasMark("MA", pos)) {
			offsetX++;
			offsetY++;
		}
		pageRenderer.setHoverStone(pos, new PointF(offsetX, offsetY));
	}
}
