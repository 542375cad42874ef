/*
 * ProblemInfo adds game record fields and a rank to GameInfo. It holds its game through a
 * WeakReference, which does not by itself keep the game reachable; rank defaults to UNKNOWN.
 */
package app.go;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ProblemInfo extends GameInfo{
    public final WeakReference<Game>game;
    public @Nullable String  date;                           //对局时间
    public @Nullable String  place;                          //对局地点
    public @Nullable String  event;                          //对局名称
    public @Nullable String  result;                         //对局结果
    public          Rank     rank           =Rank.UNKNOWN;           //棋手等级
    public ProblemInfo(Game game){this.game=new WeakReference<Game>(game);}

    public boolean isKoResult(){
        // A null result throws; otherwise the result must equal one of the listed strings exactly,
        // with no trimming or case folding.
        if(result==null)
            throw new NullPointerException("ProblemInfo::result");
        return Arrays.asList("KO", "劫", "黑先劫活", "黑先劫杀").contains(this.result);
    }
}
