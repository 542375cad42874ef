/*
 * Mark pairs a nullable label with a position; equality and hashing use both, so MarkList lookups
 * such as hasMark and remove match on label and position together.
 */
package app.go;

import android.support.annotation.Nullable;

public final class Mark {

    public @Nullable final String label;
    public final Position         position;

    public Mark(@Nullable String label, Position position){this.label=label;this.position=position;}
    public Mark(Mark mark){this(mark.label, mark.position);}
    /**
     * Type checks go through MarkList's static lists; a null label matches none of them, so all
     * four return false.
     */
    public boolean isTriangle()  {return MarkList.isTriangleType(label);}
    public boolean isMarkType()  {return MarkList.isMarkType(label);}
    public boolean isLineType()  {return MarkList.isLineType(label);}
    public boolean isEvaluation(){return MarkList.isEvaluation(label);}

    @Override
    public boolean equals(Object o) {
        return this==o||o!=null&&getClass()==o.getClass()&&(label!=null?label.equals(((Mark)o).label):((Mark)o).label==null)&&position.equals(((Mark)o).position);
    }

    @Override
    public int hashCode() {
        int result=position.hashCode();
        return result*31+(label!=null?label.hashCode():0);
    }

    @Override
    public String toString() {
        return label+" at "+position;
    }
}
