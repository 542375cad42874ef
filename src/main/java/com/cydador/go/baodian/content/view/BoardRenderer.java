/*
 * Draws a Go board position into one reusable ARGB bitmap: a background image, a grid and star
 * points, then stones, then marks and labels, and optionally a hover stone. Layout is computed in
 * a 1536-unit reference square, and scale converts it to pixels, so setSize must run before render
 * to create the canvas, the cache and scale. setPosition supplies the position and, for a Game, a
 * zoom and a focus point that render uses when asked to show only part of the board. Loaded and
 * scaled bitmaps share one LruCache, keyed by asset name plus the board size, size factor or zoom
 * they were scaled for.
 */
package com.cydador.go.baodian.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.LruCache;

import app.go.GameBase;
import app.go.MarkList;
import app.go.Mark;
import app.go.Position;
import app.go.Game;
import app.go.StoneColor;

import util.BitmapLoader;

import com.cydador.go.baodian.jichu.R;

import java.io.IOException;
import java.util.Random;

public class BoardRenderer {

    /**
     * Width and height of the output bitmap in pixels; the layout scale is derived from width
     * only.
     */
    private int width;
    private int height;
    private Rect boardRect = new Rect();
    /**
     * Pixels per reference unit, width / 1536. render and setHoverStone multiply it by zoom for a
     * while and divide it back afterwards.
     */
    private float scale;
    /**
     * Where the hover stone is drawn, in pixels under the zoomed transform; null means no hover
     * stone.
     */
    private RectF hoverRect;
    /**
     * Pixel point that zooming is centred on. It is set by setPosition and used only when render
     * is called with partOfScreen true.
     */
    private PointF offset = new PointF(0f, 0f);
    private float zoom = 1f;

    private Context context;
    private Bitmap boardBitmap;
    private Canvas canvas;
    private LruCache<String, Bitmap> cache;
    /**
     * Set by invalidate and cleared by render; while it is set, render redraws even when a cached
     * board exists.
     */
    private boolean dirty;

    private GameBase position;

    /**
     * The constructor before setSize<p>
     * 必须在setSize之后才能render bitmap
     *
     * @param context android Context
     */
    public BoardRenderer(Context context) {
        // canvas and cache stay null until setSize runs, so render cannot be called yet.
        this.context = context;
    }

    /**
     * The constructor, after use this, you could call method <i>render</i><p>
     * 创建BoardRenderer后，可直接调用render()
     *
     * @param context android Context
     * @param width   compute scale
     * @param height  compute scale
     */
    public BoardRenderer(Context context, int width, int height) {
        this.context = context;
        setSize(width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * @return the current GoPosition
     */
    public GameBase getPosition() {
        return position;
    }

    public void invalidate() {
        dirty = true;
    }

    /**
     * Creates a square boardRenderer, after use this, you could call method <i>render</i><p>
     * 创建正方形的BoardRenderer后，可直接调用render()
     *
     * @param width the boardImage width and height
     */
    public BoardRenderer(Context context, int width) {
        this(context, width, width);
    }

    /**
     * Set the boardRenderer size,need to call this before render the first time.<p>
     * 创建BoardRenderer后，必须要setSize以后才能调用render()
     *
     * @param width  the boardImage width
     * @param height the boardImage height
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The reference square is 1536 units wide. For example, width 768 gives scale 0.5, so a
        // 19x19 cell is 78.912 * 0.5 = 39.456 px.
        this.scale = this.width / 1536f;
        rebuildBuffers();
    }

    /**
     * Set the buffers size as well as the boardRect.<p>
     * <i>参照boardRect的尺寸重设bitmap和cache</i>
     */
    private void rebuildBuffers() {
        // Every drawing step uses this rectangle, so it must match the new bitmap.
        boardRect.set(0, 0, width, height);

        if (boardBitmap != null) {
            // The old bitmap is recycled before a replacement is made, so a bitmap returned by an
            // earlier render must not be drawn after a resize.
            boardBitmap.recycle();
            boardBitmap = null;
            canvas = null;
        }
        boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(boardBitmap);

        if (cache != null) {
            // Cached stones and marks were scaled for the old scale, so the whole cache is dropped
            // and a new one is built.
            cache.evictAll();
            cache = null;
        }
        cache = new LruCache<>(5 * 1024 * 1024);
    }

    /**
     * @param pos the boardRedner use it to draw the current SGF page
     */
    public void setPosition(GameBase pos) {
        this.position = pos;

        // Only a Game supplies a frame; for any other GameBase, offset and zoom keep their
        // previous values.
        if (position instanceof Game) {
            Game.Region region = ((Game) position).computeFrame();
            switch (region.getFlag()) {
                case Game.Region.PRESENT:
                    offset = region.corner.toPoint();
                    // Maps each corner coordinate from the -1..1 range onto the board in pixels;
                    // for example, with width 800, x = -1 gives 0, 0 gives 400 and 1 gives 800.
                    // The halving is done in integer arithmetic first.
                    offset.x = boardRect.width() / 2 * (offset.x + 1);
                    offset.y = boardRect.height() / 2 * (offset.y + 1);
                    // Zoom is the board size divided by the frame size; for example, a 10-line
                    // frame on a 19 board gives 1.9.
                    this.zoom = position.getBoard().getSize() * 1f / region.size;
                    break;
                default:
                    offset.set(0, 0);
                    this.zoom = 1;
                    break;
            }
        }
    }

    /**
     * set an position to show an ashes stone.
     *
     * @param pos first,the null when it's your turn,
     *            the board will not draw the ashes point,
     *            this is that board will not stone stone
     *            when it's your turn.
     *            <p/>
     *            second,set this point to let board draw the ashes stone to
     *            simulate webView mouseOver event.
     */
    public void setHoverStone(Position pos, PointF center) {
        if (pos != null && center != null) {
            this.scale = scale * this.zoom;
            //  计算黑子的位置
            Bitmap blackStone = getBlackStone();
            // cell is a quarter of the cell size, cut to an int. nextInt needs it to be positive,
            // so the cell size must be at least 4 px.
            int cell = (int) (getCellSize() / 4d);
            // The random factor lies in cell+1 .. 2*cell and is multiplied by center, so center
            // sets the direction and size of a jittered shift away from the intersection.
            float x = (cell + (new Random().nextInt(cell) + 1)) * center.x;
            float y = (cell + (new Random().nextInt(cell) + 1)) * center.y;
            PointF p = getPixelPoint(pos);
            // Moves the shifted point from the stone centre to the stone's top-left corner; the
            // rectangle then has the stone's own size.
            x += (p.x - blackStone.getWidth() / 2);
            y += (p.y - blackStone.getHeight() / 2);
            this.hoverRect = new RectF(x, y,
                    x + blackStone.getWidth(), y + blackStone.getHeight());
            this.scale = scale / this.zoom;
        } else
            hoverRect = null;
    }

    /**
     * drawBackground,grid,stones,like a pyramid ^0^ ><br/>
     * 先画棋盘背景,网格,棋子,标记,像不像一座冥字形的塔 ^~^ ><
     *
     * @param partOfScreen true as board just represent only a part of screen<br/>
     *                     true,棋盘只占屏幕的一部分,像旧低端手机五子棋那样
     * @return a buffered bitmap
     */
    @NonNull
    public Bitmap render(boolean partOfScreen) {
        //  return cache if avaliable
        if (!(partOfScreen || dirty)) {
            // The cached entry is boardBitmap itself, so this returns the last drawing unchanged;
            // it is skipped for partial views and after invalidate.
            Bitmap rtn = getCachedBitmap("CacheBoard");
            if (rtn != null)
                return rtn;
        }

        // background
        canvas.drawColor(Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR);
        // The background is scaled about offset inside its own save/restore, so stones and marks
        // are not drawn with this canvas scale.
        canvas.save();
        if (partOfScreen) {
            canvas.scale(zoom, zoom, offset.x, offset.y);
        } else {
            // A full-board render resets zoom to 1 for good, so later partial renders do not zoom
            // until setPosition sets zoom again.
            zoom = 1;
        }
        drawBoardBackground();
        canvas.restore();

        if (partOfScreen) {
            canvas.save();
            // Together with scale multiplied by zoom, this maps each point p to zoom*p +
            // offset*(1-zoom), which equals scaling about offset, so stones line up with the
            // zoomed background.
            canvas.translate(offset.x * (1 - zoom), offset.y * (1 - zoom));
            this.scale = scale * zoom;
        }

        // stones
        drawStones();

        // marks
        drawMarks();

        if (partOfScreen) {
            // Restores scale before the hover stone is drawn and before later calls, since
            // hoverRect was already computed at zoomed scale.
            this.scale = scale / zoom;

            // hover stone
            if (hoverRect != null) {
                canvas.drawBitmap(getBlackStone(),
                        null,
                        hoverRect,
                        null);
            }
            canvas.restore();
        }

        // The bitmap is cached even after a partial render, but a later full render only reads it
        // when dirty is false.
        cacheBitmap("CacheBoard", boardBitmap);
        dirty = false;
        return boardBitmap;
    }


    /**
     * the background with grid and star points, without marks and stones.<br/>
     * 背景和网格*/

    private void drawBoardBackground() {
        //  draw board
        Bitmap boardBackground = getCachedBitmap("Board");
        // The board image is loaded once and cached under the fixed key Board, whatever the size
        // or zoom.
        if (boardBackground == null) {
            boardBackground = loadResourceBitmap(R.drawable.board);
            if (boardBackground == null) {
                //  fall back to the assets board
                boardBackground = loadAssetBitmap("Board/Board.png");
            }
            // The bitmap is cached even when both loads fail and it is null.
            cacheBitmap("Board", boardBackground);
        }
        // The background image and the grid are drawn together, so both use the same canvas scale
        // from render.
        drawGrid(boardBackground);
    }

    /**
     * Stretches the background over the whole output, then draws the lines and star points.
     */
    private void drawGrid(Bitmap boardBackground) {
        canvas.drawBitmap(boardBackground,
                null,
                boardRect,
                null);

        //  draw grid
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setShadowLayer(1f, 0f,
                0f, Color.BLACK);
        gridPaint.setAntiAlias(false);
        // This runs under a canvas scaled by zoom, so dividing by zoom keeps the line close to
        // 2*scale px wide on screen.
        gridPaint.setStrokeWidth(Math.round(2 * scale / zoom));

        PointF from = getPointAt(1, 1);
        PointF to = getPointAt(position.getInfo().boardSize, position.getInfo().boardSize);
        // For each m, one horizontal line is drawn at row m and one vertical line at column m,
        // each from the first line to the last.
        for (int m = 1; m <= position.getInfo().boardSize; ++m) {
            PointF linePoint = getPointAt(m, m);
            canvas.drawLine(from.x, linePoint.y, to.x, linePoint.y, gridPaint);
            canvas.drawLine(linePoint.x, from.y, linePoint.x, to.y, gridPaint);
        }

        //  draw dots
        gridPaint.setColor(Color.BLACK);
        gridPaint.setAntiAlias(true);
        // Star points are drawn only for sizes 9, 13 and 19: four points on 9, four corners plus
        // the centre on 13, and a 3x3 set on 19.
        if (position.getInfo().boardSize == 9) {
            PointF p1 = getPointAt(3, 3);
            PointF p2 = getPointAt(7, 7);
            float radius = 12 * scale;
            canvas.drawCircle(p1.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p1.x, p2.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p2.y, radius, gridPaint);
        } else if (position.getInfo().boardSize == 13) {
            PointF p1 = getPointAt(4, 4);
            PointF p2 = getPointAt(10, 10);
            PointF p3 = getPointAt(7, 7);
            float radius = 12 * scale;
            canvas.drawCircle(p1.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p1.x, p2.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p2.y, radius, gridPaint);
            canvas.drawCircle(p3.x, p3.y, radius, gridPaint);
        } else if (position.getInfo().boardSize == 19) {
            PointF p1 = getPointAt(4, 4);
            PointF p2 = getPointAt(10, 10);
            PointF p3 = getPointAt(16, 16);
            float radius = 12 * scale;
            canvas.drawCircle(p1.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p1.x, p2.y, radius, gridPaint);
            canvas.drawCircle(p1.x, p3.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p2.y, radius, gridPaint);
            canvas.drawCircle(p2.x, p3.y, radius, gridPaint);
            canvas.drawCircle(p3.x, p1.y, radius, gridPaint);
            canvas.drawCircle(p3.x, p2.y, radius, gridPaint);
            canvas.drawCircle(p3.x, p3.y, radius, gridPaint);
        }
    }

    /**
     * Draw stones on the boardBitmap(exclude marks like shapes and letters)
     * <p>但是不包括标记</p>
     */
    private void drawStones() {
        if (position != null) {
            // Columns and rows run from 1 to the board size, the same 1-based numbering getPointAt
            // expects.
            for (int col = 1; col <= position.getInfo().boardSize; ++col) {
                for (int row = 1; row <= position.getInfo().boardSize; ++row) {
                    StoneColor stone = position.getBoard().getStone(col, row);
                    Bitmap pic;
                    if (stone.isBlack()) {
                        pic = getBlackStone();
                    } else if (stone.isWhite()) {
                        pic = getWhiteStone();
                    } else
                        continue;
                    PointF xy = getPointAt(col, row);
                    // The stone bitmap is centred on the intersection by subtracting half its
                    // size.
                    canvas.drawBitmap(pic,
                            xy.x - pic.getWidth() / 2,
                            xy.y - pic.getHeight() / 2,
                            null);
                }
            }
        }
    }

    Bitmap getBlackStone() {
        // The asset is picked by size class, not by the exact board size. zoom is added to the
        // cache key because scale may already be multiplied by zoom when this is called.
        String key = "Board/BlackStone" + getBoardSizeClass() + ".png";
        Bitmap rtn = getCachedBitmap(key + zoom);
        if (rtn == null) {
            Bitmap temp = loadAssetBitmap(key);
            int width = temp.getWidth();
            int height = temp.getHeight();
            // The asset is resized by scale, so it keeps its size relative to the 1536-unit
            // reference square.
            rtn = Bitmap.createScaledBitmap(temp,
                    (int) (width * scale),
                    (int) (height * scale),
                    true);
            cacheBitmap(key + zoom, rtn);
        }
        return rtn;
    }

    Bitmap getWhiteStone() {
        String key = "Board/WhiteStone" + getBoardSizeClass() + ".png";
        Bitmap rtn = getCachedBitmap(key + zoom);
        if (rtn == null) {
            Bitmap temp = loadAssetBitmap(key);
            int width = temp.getWidth();
            int height = temp.getHeight();
            rtn = Bitmap.createScaledBitmap(temp,
                    (int) (width * scale),
                    (int) (height * scale),
                    true);
            cacheBitmap(key + zoom, rtn);
        }
        return rtn;
    }

    /**
     * Rounds a board size up to 9 or 13, and any size above 13 maps to 19; for example, 11 gives
     * 13 and 15 gives 19.
     */
    private int getBoardSizeClass() {
        int rtn;
        if (position.getInfo().boardSize <= 9)
            rtn = 9;
        else if (position.getInfo().boardSize <= 13)
            rtn = 13;
        else
            rtn = 19;
        return rtn;
    }

    private void drawMarks() {
        if (position != null) {
            for (Mark mark : position.getBoard().getMarks())
                drawIntersection(mark.position);
            // A temporary mark that equals a permanent mark is skipped, so the same spot is not
            // drawn twice.
            for (Mark mark : position.getBoard().getTempMarks()) {
                if (position.getBoard().getMarks().contains(mark))
                    continue;
                drawIntersection(mark.position);
            }
        }
    }

    /**
     * Draw a specific mark on the position of boardBitmap
     */
    private void drawIntersection(Position p) {
        if (position != null) {
            // The label, not the Mark object, decides how the intersection is drawn; a null label
            // draws nothing.
            String mark = position.getBoard().getLabel(p);
            if (mark == null)
                return;
            Bitmap pic;
            if (MarkList.isLabel(mark)) {
                // The first three characters of a label mark are dropped, and only the rest is
                // drawn as text.
                drawLabel(mark.substring(3), p);
            } else if (MarkList.isEvaluation(mark)) {
                StoneColor stone = position.getBoard().getStoneAt(p);
                if (stone.isStone()) {
                    String info = "";
                    if (stone.isBlack()) {
                        info += "Black";
                    } else {
                        info += "White";
                    }
                    // Labels other than these three add no suffix, so only the colour part names
                    // the asset.
                    switch (mark) {
                        case "NORMAL":
                            info += "Normal";
                            break;
                        case "GLAD":
                            info += "Glad";
                            break;
                        case "SAD":
                            info += "Sad";
                            break;
                    }
                    pic = getEmotionBitmap(info);
                } else
                    throw new RuntimeException();
                PointF xy = getPixelPoint(p);
                canvas.drawBitmap(pic,
                        xy.x - pic.getWidth() / 2,
                        xy.y - pic.getHeight() / 2,
                        null);
            } else {
                if (position.getBoard().getStoneAt(p).isStone()) {
                    // Marks on a stone are drawn at three quarters of their size, and the
                    // sizeFactor is part of the cache key.
                    pic = getMarkBitmap(mark, 0.75f);
                } else {
                    pic = getMarkBitmap(mark, 1f);
                }
                PointF xy = getPixelPoint(p);
                canvas.drawBitmap(pic,
                        xy.x - pic.getWidth() / 2,
                        xy.y - pic.getHeight() / 2,
                        null);
            }
        }
    }

    /**
     * draw a letter on the position of boardBitmap
     *
     * @param letter the letter you draw
     * @param p      the position
     */
    private void drawLabel(String letter, Position p) {
        if (position != null && position.getBoard().isOnBoard(p)) {
            //  draw mark
            Paint markPaint = new Paint();
            markPaint.setAntiAlias(true);
            markPaint.setTextSize(textSizeFor(letter));
            Paint.FontMetrics fontMetrics = markPaint.getFontMetrics();
            // Moves the baseline down by about a quarter of the text height plus 2 px so the text
            // sits near the centre of the intersection.
            float distance = (((float) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2) / 4);
            StoneColor stone = position.getBoard().getStoneAt(p);
            PointF xy = getPixelPoint(p);
            int color;
            // The text colour contrasts with the stone: white on black and black on white.
            if (stone.isBlack())
                color = Color.WHITE;
            else if (stone.isWhite())
                color = Color.BLACK;
            else {
                color = Color.rgb(0, 82, 255);
                // On an empty intersection, a white outline of the text is drawn first, so the
                // blue fill stays readable over the grid lines.
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(textSizeFor(letter));
                paint.setTypeface(Typeface.DEFAULT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2f);
                canvas.drawText(letter,
                        xy.x,
                        xy.y + distance,
                        paint);
            }
            markPaint.setColor(color);
            markPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letter,
                    xy.x,
                    xy.y + distance,
                    markPaint);
        }
    }

    /**
     * @param label an A~Z or a1~z1
     * @return the text size to draw this label.
     */
    private float textSizeFor(String label) {
        float rtn = 0;
        // The text size follows the label length: 2 characters give 0.55 cell and 3 give 0.5 cell.
        // The first case matches a length equal to Game.Region.PRESENT and gives 0.7 cell. Any
        // other length, or null, gives 0.
        if (label != null && label.length() >= 1 && label.length() <= 3) {
            switch (label.length()) {
                case Game.Region.PRESENT:
                    rtn = (float) (getCellSize() * 0.7);
                    break;
                case 2:
                    rtn = (float) (getCellSize() * 0.55);
                    break;
                case 3:
                    rtn = (float) (getCellSize() * 0.5);
                    break;
            }
        }
        return rtn;
    }

    private Bitmap getEmotionBitmap(String key) {
        key = "Board/Emotion/" + key + ".png";
        // The cache key adds the board size and zoom, because getBitmapScale and scale both change
        // with them.
        Bitmap rtn = getCachedBitmap(key + position.getInfo().boardSize + zoom);
        if (rtn == null) {
            Bitmap temp = loadAssetBitmap(key);
            rtn = Bitmap.createScaledBitmap(temp,
                    (int) (scale * temp.getWidth() * getBitmapScale()),
                    (int) (scale * temp.getHeight() * getBitmapScale()),
                    true);
            cacheBitmap(key + position.getInfo().boardSize + zoom, rtn);
        }
        return rtn;
    }

    private Bitmap getMarkBitmap(String markType, float sizeFactor) {
        String key = "Board/Mark/" + markType + ".png";
        Bitmap rtn = getCachedBitmap(key + position.getInfo().boardSize + sizeFactor + zoom);
        if (rtn == null) {
            Bitmap temp = loadAssetBitmap(key);
            rtn = Bitmap.createScaledBitmap(temp,
                    (int) (scale * temp.getWidth() * sizeFactor * getBitmapScale()),
                    (int) (scale * temp.getHeight() * sizeFactor * getBitmapScale()),
                    true);
            cacheBitmap(key + position.getInfo().boardSize + sizeFactor + zoom, rtn);
        }
        return rtn;
    }

    /**
     * Mark and emotion assets are sized for a 9x9 cell and shrunk by the ratio of cell sizes; for
     * example, 19x19 gives 78.912 / 165.12 ≈ 0.478.
     */
    private double getBitmapScale() {
        return position.getBoard().getSize() == 9 ? 1 : getCellSize() / cellSizeFor(9);
    }

    private Bitmap loadAssetBitmap(String name) {
        Bitmap rtn = null;
        // Returns null when the asset cannot be read; callers that scale the result need it to be
        // non-null.
        try {
            rtn = BitmapLoader.loadAsset(
                    context.getAssets(),
                    name,
                    width,
                    height
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    private Bitmap loadResourceBitmap(int id) {
        return BitmapLoader.loadResource(
                context.getResources(),
                id,
                width,
                height
        );
    }

    /**
     * Column and row are 1-based, and x and y share one origin, so the board is square and centred
     * on 768 reference units.
     */
    PointF getPointAt(int col, int row) {
        float x = (float) (col * getCellSize() + getOriginX());
        float y = (float) (row * getCellSize() + getOriginY());
        return new PointF(x, y);
    }

    PointF getPixelPoint(Position p) {
        return getPointAt(p.col, p.row);
    }

    double getOriginX() {
        return getOffset(position.getInfo().boardSize);
    }

    double getOriginY() {
        return getOffset(position.getInfo().boardSize);
    }

    /**
     * Centres the grid: with size+1 cells spanning the distance, line (size+1)/2 falls on
     * 768*scale. For example, at scale 0.5 on 19x19, 384 - 10*39.456 = -10.56, so column 1 is at
     * 28.896 px and column 10 at 384 px.
     */
    double getOffset(int boardSize) {
        double rtn = 768.0f * scale;

        rtn -= (0.5 * (boardSize + 1) * cellSizeFor(boardSize));
        return rtn;
    }

    double getCellSize() {
        return cellSizeFor(position.getInfo().boardSize);
    }

    private double cellSizeFor(int boardSize) {
        double rtn;
        // Sizes 9, 13 and 19 use fixed cell sizes. Any other size uses a quadratic; for example,
        // 15 gives 393.73 - 500.25 + 198.72 = 92.2 reference units.
        switch (boardSize) {
            case 9:
                rtn = 165.12 * scale;
                break;
            case 13:
                rtn = 109.44 * scale;
                break;
            case 19:
                rtn = 78.912 * scale;
                break;
            default:
                double a = 393.73;
                double b = 33.35;
                double c = 0.8832;
                rtn = (a - b * boardSize + c * boardSize * boardSize) * scale;
                break;
        }
        return rtn;
    }

    private Bitmap getCachedBitmap(String key) {
        // A null cache reads as a miss, and cacheBitmap then returns false, so neither call fails
        // before setSize has run.
        return cache != null ? cache.get(key) : null;
    }

    private boolean cacheBitmap(String key, Bitmap bm) {
        if (cache != null) {
            cache.put(key, bm);
            return true;
        }
        return false;
    }

    /**
     * Cached bitmaps are reloaded and rescaled on their next use; the board cache is also cleared,
     * so the next render draws everything again.
     */
    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}
