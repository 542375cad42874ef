package app.go;

import android.support.annotation.Nullable;

/**
 * 棋子类
 * 棋子类，继承自Stone类，另带一个落子点和可选的标注
 * 落子点为虚手时不算下子
 */
public class Placement extends Stone{
    /**
     * Defaults to PASS, so isPlay stays false until a real point is assigned. This is separate
     * from the inherited position.
     */
    public Position        point           =Position.PASS;          //占位符的坐标位置
    public @Nullable PointSet prisoners;                      //这一步提掉的棋子
    /** The board's ko point and last move before this placement; undoPlacement restores them. */
    public @Nullable Position koBefore;
    public Position        lastBefore      =Position.PASS;
    public Placement(StoneColor color, Position p){super(color,p);}
    public boolean         hasPrisoners() {return prisoners!=null;}
    public boolean         isPlay()       {return !point.isPass();}
}
