/*
 * Keeps a Game, a zoom and a corner, and passes the game and any hover stone to its BoardRenderer
 * once the view has a size; until then both wait in fields, and onSizeChanged applies them. onDraw
 * copies the renderer's bitmap onto the canvas. Taps are turned back into board points by undoing
 * the zoom before QuestionActions hears of them.
 */
package com.cydador.go.baodian.content.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.go.Game;
import app.go.Position;

import util.QuestionActions;

/**
 * Shows the board of a Game through BoardRenderer, zoomed on a corner where the game asks for
 * it. A tap on a point of the board is recorded for QuestionActions and then delivered as a
 * click.
 */
public class BoardView extends View {
    final BoardRenderer renderer;
    private Game game;
    private boolean touchable = true;
    private boolean canClick;
    // The zoom and its corner (-1..1 on each axis), as BoardRenderer derives them from the game.
    private float zoom = 1f;
    private PointF corner = new PointF();
    // A hover stone asked for before the view had a size is placed once it has one.
    private Position hoverPosition;
    private PointF hoverPoint;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new BoardRenderer(context);
    }

    public void setGame(Game game) {
        this.game = game;
        // setGame clears the hover stone, so markPoint must come after it.
        hoverPosition = null;
        hoverPoint = null;
        if (isSized()) {
            renderer.setPosition(game);
            renderer.setHoverStone(null, null);
        }
        refresh();
    }

    public void setScaledGame(Game game, float scale) {
        // The zoom is set before setGame so the refresh that setGame ends with already uses it.
        zoom = scale;
        setGame(game);
    }

    /** Shows a game without zoom. */
    public void resetGame(Game game) {
        setScaledGame(game, 1f);
    }

    public void focus(PointF corner, float scale) {
        this.corner = corner;
        zoom = scale;
        refresh();
    }

    public void refresh() {
        renderer.invalidate();
        invalidate();
    }

    /** Shows a hover stone at position, shifted along point (see BoardRenderer.setHoverStone). */
    public void markPoint(Position position, PointF point) {
        hoverPosition = position;
        hoverPoint = point;
        if (isSized()) {
            renderer.setHoverStone(position, point);
        }
        refresh();
    }

    /** While false, the board ignores every touch. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** While false, taps on the board are not delivered as clicks. */
    public void setIsCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    private boolean isSized() {
        return renderer.getWidth() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Always square: an unspecified height (as in a vertical scroll) takes the width, an
        // unspecified width takes the height, else the smaller side; for example 720 wide and at
        // most 1000 high gives 720 by 720.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height
                : Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized layout is ignored; once sized, the game and any hover stone queued by
        // setGame or markPoint are handed over.
        int side = Math.min(w, h);
        if (side > 0) {
            renderer.setSize(side, side);
            if (game != null) {
                renderer.setPosition(game);
                renderer.setHoverStone(hoverPosition, hoverPoint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (game != null && isSized()) {
            canvas.drawBitmap(renderer.render(true), 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch fall through to views behind; otherwise
        // every event is consumed, which is needed for the ACTION_UP to arrive after the
        // ACTION_DOWN.
        if (!touchable || !canClick || game == null || !isSized()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Position position = positionAt(event.getX(), event.getY());
            if (position != null) {
                // The point is stored before performClick so the click listener can read it.
                QuestionActions.setTapped(position);
                performClick();
                // The task has played or marked the point on the game's board.
                refresh();
            }
        }
        return true;
    }

    /** The board point nearest to the pixel, undoing the renderer's zoom; null off the board. */
    private Position positionAt(float x, float y) {
        int size = game.getInfo().boardSize;
        int half = renderer.getWidth() / 2;
        double cell = renderer.getCellSize();
        // Inverts the zoom that keeps the corner fixed: with half 200, corner.x 1 and zoom 2, x
        // 100 maps back to (100 + 400) / 2 = 250; points then sit at origin + col × cell, so with
        // origin 20 and cell 40 that gives round(5.75) = 6.
        int col = (int) Math.round(((x - half * (corner.x + 1) * (1 - zoom)) / zoom - renderer.getOriginX()) / cell);
        int row = (int) Math.round(((y - half * (corner.y + 1) * (1 - zoom)) / zoom - renderer.getOriginY()) / cell);
        // A tap within half a cell outside an edge line still rounds onto it; farther out gives 0
        // or size + 1 and null.
        return col >= 1 && col <= size && row >= 1 && row <= size ? new Position(col, row) : null;
    }
}
