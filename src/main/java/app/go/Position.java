/*
 * Position is an immutable column/row pair that stands either for one board point or, through
 * pack, for two points folded together: the first point's coordinates go in bits 16 to 23 and the
 * second's in bits 8 to 15 of col and row. parse builds either form from SGF-style text,
 * markRegion orders two points by line kind before packing, and upperPart, lowerPart and toString
 * unpack them. PASS (0,0) and RESIGN (-99,-99) are the values parse returns for pass spellings and
 * for unreadable input.
 */
package app.go;

import android.support.annotation.NonNull;

import app.common.Direction;
import app.common.LineKind;

import java.util.Arrays;

/**
 * Position class
 * Position        用来描述位置坐标的类
 * 坐标从1开始，保留0位置用于描述非play，当坐标值为空、*、pass或tt的时候，返回(0,0)
 *
 * */
public class Position{
    private static final int ZERO         = 0;                                              //0号位置
    private static final int RESIGN_VALUE = -99;                                            //投子位
    public static final  Position  RESIGN=new Position(RESIGN_VALUE, RESIGN_VALUE);         //投子点
    public static final Position   PASS  =new Position(ZERO, ZERO);                         //虚手位
    public static final Position   DEFAULT_PASS=Position.PASS;                               //虚手点
    //-------------------------坐标位置和完整位置-----------------------------
    public final int col;
    public final int row;
    public Position(int col,int row){this.col=col;this.row=row;}
    public boolean isPass()         {return col==ZERO                         &&       row==ZERO;}
    public boolean isResign()       {return col==RESIGN_VALUE                 &&       row==RESIGN_VALUE;}
    /**
     *  判断前两位是否都是小写字母，第一位为col，第二位为row
     */
    private static boolean isCoordinate(String s){return s.substring(0, 1).matches("[a-z]")&&s.substring(1, 2).matches("[a-z]");}
    /**
     * 解析SGF格式的坐标字符串（不区分大小写）
     * 支持2位的xy，以及5位的xy:xy（一端可省略）两种格式
     * 无法识别的格式返回RESIGN
     */
    public static Position parse(@NonNull String p) {
        // Input is lowercased and trimmed first, so "CD" and " cd " parse like "cd"; the pass
        // spellings are checked before the length switch.
        p=p.toLowerCase().trim();
        if(("".equals(p)||Arrays.asList("*","pass","tt").contains(p))) return PASS;
        switch(p.length()){
            case 2:                                         // 1个位置
                if(isCoordinate(p)){
                    String def="abcdefghijklmnopqrstuvwxyz";
                    // Letters map to 1-based indexes, so "cd" gives (3,4).
                    return new Position(1 + def.indexOf(p.charAt(0)), 1 + def.indexOf(p.charAt(1)));
                }else{
                    return RESIGN;
                }
            case 3:                                         //以":"开始或以":"结尾       d2:     :d
                // A three-character form leaves one end open and fills it with PASS: ":cd" packs
                // PASS with (3,4), and "cd:" packs (3,4) with PASS.
                if(p.charAt(0)==':')                        //":"开始
                    return Position.pack(DEFAULT_PASS,parse(p.substring(1)));
                else if(p.charAt(2)==':')                   //":"结尾
                    return Position.pack(parse(p.substring(0,2)),DEFAULT_PASS);
                else
                    return RESIGN;
            case 5:                                         //2个位置
                // Each half is parsed on its own. Example: "ab:cd" packs (1,2) and (3,4) into col
                // 1<<16|3<<8 = 66304 and row 2<<16|4<<8 = 132096.
                String[] pointPair    = p.split(":");
                if(pointPair.length!=2) return RESIGN;
                return Position.pack(parse(pointPair[0]),parse(pointPair[1]));
            default:
                return RESIGN;
        }
    }
    /*-----------------------------------线条类命令的定位-----------------------------------------------------*/
    /**
     * 距离，两个坐标差中较大的一个乘以2，再加上较小的一个
     * @param p 另一个点
     * @return 与p之间的距离
     */
    public int distance(Position p){
        int xDistance=Math.abs(col-p.col);
        int yDistance=Math.abs(row-p.row);
        return xDistance   > yDistance?xDistance*2+yDistance:xDistance+yDistance*2;
    }

    /**
     * @param p 目标位置
     * @return 与p的距离是否为2，即上下左右相邻
     */
    public boolean isAdjacent(Position p){return distance(p)==2;}

    /*--------------------------------Position类的自变换方法-------------------------------------------------------*/

    public  Position             left()               {return new Position(col - 1, row);}
    public  Position             right()              {return new Position(col + 1, row);}
    public  Position              up()                 {return new Position(col, row - 1);}
    public  Position              down()               {return new Position(col, row + 1);}
    public  Position              topLeft()            {return new Position(col - 1, row - 1);}
    public  Position              topRight()           {return new Position(col + 1, row - 1);}
    public  Position              bottomLeft()         {return new Position(col - 1, row + 1);}
    public  Position              bottomRight()        {return new Position(col + 1, row + 1);}

    /**
     * Neighbours are computed without bounds checks, so a result may have a 0 coordinate or lie
     * off the board; Up lowers the row by 1. A Direction outside these eight cases returns null.
     */
    public  Position              neighbor(Direction dir){
        switch(dir){
            case Left:              return left();
            case Right:             return right();
            case Up:                return up();
            case Down:              return down();
            case LeftTop:           return topLeft();
            case RightTop:          return topRight();
            case LeftDown:          return bottomLeft();
            case RightDown:         return bottomRight();
        }
        return null;
    }

    public  Position[]           adjacent()           {return new Position[]{left(), up(), right(), down()};}

    /*-----------------------------------工具方法------------------------------------------------------------*/

    private boolean needsLongForm(){ return col >= Masks.WIDE_LIMIT;}
    /**
     * 按标注类别把两个点合并为一个Position
     * @param p1 一个点
     * @param p2 另外一个点
     * @param markType 标注类别
     * @return 新的Position
     */
    public static Position markRegion(Position p1, Position p2, LineKind markType){
        // AR keeps p1 then p2 as given; LN puts the smaller column first; DD and SL reduce the
        // points to the box's min and max corners, so (5,2) and (3,7) become (3,2) and (5,7). AR
        // and LN reject two equal points, and any other kind returns null.
        switch(markType){
            case AR:  if(p1.equals(p2))  throw new RuntimeException("The two positions is same");
                return Position.pack(p1,p2);
            case LN:  if(p1.equals(p2))  throw new RuntimeException("The two positions is same");
                return p1.col<=p2.col?Position.pack(p1,p2):Position.pack(p2,p1);
            case DD:
            case SL:  Position min=new Position(Math.min(p1.col,p2.col),Math.min(p1.row,p2.row));Position max=new Position(Math.max(p1.col,p2.col),Math.max(p1.row,p2.row));
                return Position.pack(min,max);
        }
        return null;
    }
    //取每一部分的高部分
    public Position upperPart(){return new Position((col&Masks.HIGH_MASK)>> Masks.HIGH_SHIFT,(row&Masks.HIGH_MASK)>>Masks.HIGH_SHIFT);}
    //取每一部分低部分，单纯的右移
    public Position lowerPart(){return new Position((col&Masks.MID_MASK)>> Masks.LOW_SHIFT,(row&Masks.MID_MASK)>>Masks.LOW_SHIFT);}

    /**
     * Equality needs the exact same class, so a subclass instance never equals a plain Position;
     * hashCode below, col*31+row, agrees with it.
     */
    @Override public boolean  equals(Object o)          {return this == o||o != null&&getClass() == o.getClass()&&col==((Position)o).col&&row==((Position)o).row;}

    /**
     * 将两个Position压缩捏在一个Position中
     * @param p1 一个点
     * @param p2 另一个点
     * @return 一个合并的点
     */
    private static Position pack(Position p1, Position p2){return new Position(p1.col<<Masks.HIGH_SHIFT|p2.col<<Masks.LOW_SHIFT,p1.row<<Masks.HIGH_SHIFT|p2.row<<Masks.LOW_SHIFT);}
    /**
     * Each packed coordinate takes 8 bits. parse builds single points with col at most 26, so
     * toString treats a col of WIDE_LIMIT (256) or more as a packed pair.
     */
    private static class Masks{
        static final int HIGH_SHIFT = 16;
        static final int LOW_SHIFT  =  8;
        static final int HIGH_MASK  = 0xff<<HIGH_SHIFT;
        static final int MID_MASK   = 0xff<<LOW_SHIFT;
        static final int WIDE_LIMIT = 1 << LOW_SHIFT;
    }
    @Override public int        hashCode()              {int result=col;return result*31+row;}
    /**
     * Packed values print as their two halves, so col 66304 with row 132096 prints "[1, 2]:[3,
     * 4]"; otherwise PASS prints "*" and RESIGN prints "Resign".
     */
    @Override public String     toString()              {return needsLongForm()?upperPart().toString()+":"+lowerPart().toString():isPass()?"*":isResign()?"Resign":"["+col+", "+row+"]";}
}
