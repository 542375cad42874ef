/*
 * Board view exposing permanent and temporary mark lists, a comment and a placement check.
 */
package go.board;

import android.support.annotation.Nullable;

import app.go.MarkList;
import app.go.Position;

public interface Markup {

    MarkList getMarks();
    MarkList getTempMarks();


    @Nullable
    String getComment();
    void setComment(String text);

    boolean isPlaceable(Position pos);

}
