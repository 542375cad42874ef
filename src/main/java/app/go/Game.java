/*
 * Game binds a go problem to its ProblemInfo, which getInfo and getProblemInfo both return,
 * chooses a display mode from the problem's rank, and works out which part of the board to show.
 * computeFrame walks every node that allNodes gathers depth first from the root, grows a bounding
 * box over moves, setup stones and marks, and turns it into a Region: EMPTY for the full board, or
 * a corner anchor with a square width.
 */
package app.go;

import android.support.annotation.NonNull;

import app.common.Anchor;
import go.common.DisplayMode;

import java.util.ArrayList;

public class Game extends GameBase{
    public Game(){
        _info=new ProblemInfo(this);
    }

    @Override
    @NonNull
    public GameInfo getInfo(){return getProblemInfo();}

    @NonNull
    public ProblemInfo getProblemInfo() {
        // Throwing here keeps the @NonNull contract; the cast relies on the constructor having
        // stored a ProblemInfo in _info.
        if(_info==null)
            throw new NullPointerException("Game::_info");
        return(ProblemInfo)_info;
    }

    public void chooseShowMode(){

        Rank rank=getProblemInfo().rank;
        // Amateur dan is tested first because isLowerKyu holds for every level ordered at or above
        // K14; any other such level gets ShowLastMoveNumber and the rest get UseEmotion.
        if(rank.isAmateurDan()){
            setDisplayMode(DisplayMode.ShowAllNumber);
        }else if(rank.isLowerKyu()) {
            setDisplayMode(DisplayMode.ShowLastMoveNumber);
        }else{
            setDisplayMode(DisplayMode.UseEmotion);
        }
    }

    /***************************************************************************************************************************
     * 以下代码用于计算棋局布局棋盘显示区域
     **************************************************************************************************************************/
    /**
     * 计算棋盘的显示区域
     * 小棋盘或棋子分布过广时全部显示，否则返回显示的角落和宽度
     */
    public Region computeFrame(){
        if(getBoard().getSize()<=9)
            return Region.EMPTY;//小棋盘全部显示
        else{
            // Pass moves are skipped because PASS is (0,0) and would pull the box to the corner.
            int         maxCol=1,maxRow=1;                                                              //右下边界
            int         minCol=getProblemInfo().boardSize,minRow=getProblemInfo().boardSize;          //左上边界
            for(GameNode node:allNodes()){
                if(node.hasMove()&&(!node.position().isPass()))      {minCol=Math.min(minCol,node.position().col);maxCol=Math.max(maxCol,node.position().col);minRow=Math.min(minRow,node.position().row);maxRow=Math.max(maxRow, node.position().row);}   //下子，扩展边界
                for(Stone p:node.stones)                {minCol=Math.min(minCol,p.position.col);maxCol=Math.max(maxCol,p.position.col);minRow=Math.min(minRow,p.position.row);maxRow=Math.max(maxRow,p.position.row);}                    //初始棋子图形，扩展边界
                for(Mark mark:node.marks)               {minCol=Math.min(minCol,mark.position.col);maxCol=Math.max(maxCol,mark.position.col);minRow=Math.min(minRow,mark.position.row);maxRow=Math.max(maxRow,mark.position.row);}                             //标注，扩展边界
            }
            // Example: a 19 board with getSize() 19 and content in columns 3..7, rows 2..6.
            // That gives left 16, right 17, lwidth 7, rwidth 6 and width 7, which is below 16. The
            // frame becomes 9+2 = 11, anchored TopLeft.
            int         left  =getBoard().getSize()-minCol;                                       //横向从左上边界到棋盘边缘的宽度
            int         right =getBoard().getSize()-minRow;                                       //纵向从左上边界到棋盘边缘的宽度
            // lwidth is the smaller column span: maxCol measured from the low edge, or left
            // measured from the high edge; rwidth does the same for rows.
            int         lwidth=Math.min(maxCol,left);                                                 //横向两个宽度中较小的值
            int         rwidth=Math.min(maxRow,right);                                                //纵向两个宽度中较小的值
            int         width = Math.max(lwidth,rwidth);                                         //横向与纵向中较大的宽度
            if(width>=getBoard().getSize()-3)                                                    //边框已经不满足，就全部显示
                return Region.EMPTY;                                                             //全局边距不合适
            else{
                // Each span is raised to at least 9 before the larger is taken, and 2 is added as
                // a margin, so a corner frame is always at least 11 wide.
                width=Math.max(lwidth<9?9:lwidth,rwidth<9?9:rwidth);                             //至少显示宽度为9，超过9之后就按照实际情况进行显示
                width+=2;
                // maxCol<=left means maxCol+minCol<=size, so the box's midpoint lies in the
                // low-column half. Example on 19 with columns 14..17 and rows 2..5: left is 5, so
                // 17<=5 fails, while 5<=17 passes, giving TopRight with width 11.
                if(maxCol<=left)                                                                      //边界余量判断
                    return maxRow<=right?Region.of(Anchor.TopLeft, width):Region.of(Anchor.DownLeft, width);
                else
                    return maxRow<=right?Region.of(Anchor.TopRight, width):Region.of(Anchor.DownRight, width);
            }
        }
    }

    /**
     * Builds a pre-order copy of the subtree: the root, then each child's subtree in children()
     * order; a fresh list is built on every call.
     */
    private ArrayList<GameNode> collectNodes(final GameNode root) {
        ArrayList<GameNode> result=new ArrayList<>();
        result.add(root);
        for(GameNode child:root.children()){result.addAll(collectNodes(child));}
        return result;
    }
    ArrayList<GameNode> allNodes(){return collectNodes(getRoot());}
    /**
     * A Region is either PRESENT with a corner and size, or the shared EMPTY with flag NONE, a
     * null corner and size 0, which means the whole board is shown.
     */
    public static class  Region{
        public static final int  NONE = 0;
        public static final int  PRESENT = 1;
        static final Region EMPTY=new Region();
        static Region of(Anchor corner, float size){ return new Region(corner, size); }
        public final Anchor      corner;
        public final float       size;
        private int              flag = NONE;
        private Region(Anchor corner, float size){ this.flag=PRESENT; this.corner = corner; this.size = size; }
        private Region(){ this.flag = NONE; this.corner = null; this.size = 0; }
        public int getFlag(){ return flag; }
    }
}
