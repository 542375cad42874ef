/*
 * Stone is a coloured stone at a fixed position with a separate state. Equality and hashing use
 * only position and color, and because color can be reassigned, doing so changes the stone's hash.
 */
package app.go;

/**
 * 棋子类
 * 棋子类，里面只有位置、颜色和状态，不具有序号，是最基本的棋子
 * 作为一块棋子，可以比较一下：位置和颜色都相同时视为相等
 */
public class Stone {
    public StoneColor color;           //棋子的颜色
    public final Position  position;       //棋子的位置
    public StoneColor      state           =StoneColor.EMPTY;                    //棋子的状态
    public Stone(StoneColor color, Position p){this.color=color;position=p;}

    @Override
    public boolean equals(Object o){return position.equals(((Stone)o).position)&&color.equals(((Stone)o).color);}

    @Override
    public int     hashCode(){return position.hashCode()*31+color.hashCode();}

    @Override
    public String  toString(){return color+" at "+position;}
}
