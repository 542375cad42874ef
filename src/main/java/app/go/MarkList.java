/*
 * MarkList is an ArrayList of marks with linear-scan helpers that find, count and replace marks by
 * position or label, plus static tables that sort label strings into triangle, cross-style, line
 * and evaluation kinds. More than one mark can share a position; the position-based lookups act on
 * the first one found.
 */
package app.go;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class MarkList extends ArrayList<Mark>{

    public boolean                 hasPosition(Position p)              {for(Mark mark:this){if(mark.position.equals(p))return true;}return false;}
    public boolean                 hasMark(String label,Position p)     {return contains(new Mark(label,p));}
    public int                     countTriangles()                     {int k=0;for(Mark mark:this){if(mark.isTriangle())k++;}return k;}
    public boolean                 hasTriangles()                       {return countTriangles()!=0;}
    public ArrayList<Position>     trianglePositions()                  {ArrayList<Position>list=new ArrayList<>();for(Mark m:this)if(m.isTriangle())list.add(m.position);return list;}
    public int                     countMarkTypes()                     {int k=0;for(Mark mark:this){if(mark.isMarkType())k++;}return k;}
    public boolean                 hasMarkTypes()                       {return countMarkTypes()!=0;}
    public ArrayList<Position>     markTypePositions()                  {ArrayList<Position>list=new ArrayList<>();for(Mark m:this)if(m.isMarkType())list.add(m.position);return list;}
    /**
     * Only labels beginning with "LB:" are collected here, while isLabel accepts any label
     * starting with "LB".
     */
    public ArrayList<Mark>         labelMarks()                         {ArrayList<Mark>    list=new ArrayList<>();for(Mark m:this)if(m.label!=null&&m.label.startsWith("LB:"))list.add(m);return list;}
    public @Nullable Mark          findMark(Position pos)               {for(Mark m:this)if(m.position.equals(pos))return m;return null;}
    public @Nullable String        getLabel(Position pos)               {Mark m=findMark(pos);return m==null?null:m.label;}
    /**
     * Only the first mark at pos is considered: an equal label leaves the list untouched, a
     * different one is removed and, when l is non-null, re-added at the end of the list; a null l
     * just deletes it.
     */
    public void                  setLabel(@Nullable String l,Position pos){Mark m=findMark(pos);if(m!=null){if((m.label!=null&&!m.label.equals(l))||(m.label==null&&l!=null)){remove(m);if(l!=null)addLabel(l, pos);}}else if(l!=null)addLabel(l, pos); }
    public ArrayList<Mark>         marksWithLabel(@Nullable String label){ArrayList<Mark>    list=new ArrayList<>();for(Mark m:this)if((label!=null&&m.label!=null&&label.equals(m.label))||(label==null&&m.label==null))list.add(m);return list;}
    public @Nullable Position      positionOfLabel(@Nullable String label){for(Mark m:this)if((label!=null&&m.label!=null&&label.equals(m.label))||(label==null&&m.label==null))return m.position;return null;}

    /**
     * Returns null without adding when the first mark at pos already has this non-null label; a
     * null label is always appended.
     */
    public @Nullable Mark          addLabel(@Nullable String label, Position pos){if(label!=null&&label.equals(getLabel(pos))){return null;}else{Mark m=new Mark(label,pos);add(m);return m;}}
    /**
     * The break right after remove is needed, because continuing the for-each after a structural
     * change would throw ConcurrentModificationException.
     */
    public void                    removeFirstMark(Position pos)        {for(Mark m:this)if(m.position.equals(pos)){remove(m);break;}}
    /**
     * Iterator.remove deletes every mark at target during the scan, which a for-each loop could
     * not do.
     */
    public void                    removeMarks(Position target)         {for(Iterator<Mark> it=iterator();it.hasNext();){if(it.next().position.equals(target))it.remove();}}
    /**
     * GLAD counts as both a triangle and an evaluation, and SAD as both a mark type and an
     * evaluation, so one mark can be counted by more than one helper.
     */
    public static boolean          isEvaluation(@Nullable String mark)  {return Arrays.asList("SAD", "NORMAL", "GLAD").contains(mark);}
    public static boolean          isTriangleType(@Nullable String mark){return Arrays.asList("TR", "GLAD").contains(mark);}
    public static boolean          isMarkType(@Nullable String mark)    {return Arrays.asList("MA", "FORBID", "SAD").contains(mark);}
    public static boolean          isLineType(@Nullable String mark)    {return Arrays.asList("AR", "LN", "DD", "SL").contains(mark);}
    public static boolean          isLabel(@Nullable String mark)       {return mark!=null&&mark.startsWith("LB");}
}
