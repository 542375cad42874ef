/*
 * Rank maps rank text in Chinese or short letter form onto a RankLevel and answers band questions
 * by comparing levels in enum order. The range checks treat that order as K25 up to K1 for kyu, D1
 * to D7 for amateur dan, and P1 upward for professional. toString turns the level back into short
 * text from its numeric value.
 */
package app.go;

import android.support.annotation.Nullable;
import android.support.annotation.NonNull;

/**
 * 等级的规则
 * 无等级
 * 职业：初段 - 九段（1P - 9P）
 * 业余：1段 - 7段（1D - 7D）
 * 级位：1级 - 25级（1K - 25K）
 */
public class Rank implements Comparable{
    /**
     * This is the shared default that ProblemInfo uses; it is built through the private
     * constructor and skips the text parser.
     */
    static final Rank     UNKNOWN=new Rank(RankLevel.Unknown);
    private  final RankLevel level;
    private  Rank(RankLevel level){this.level=level;}
    public   Rank(@Nullable String rank) {
        if(rank==null)//为空时为无等级
            level=RankLevel.Unknown;
        else
            switch(rank.toUpperCase().trim()){
                case "初段":case "1P": level=RankLevel.P1;  break;
                case "二段":case "2P": level=RankLevel.P2;  break;
                case "三段":case "3P": level=RankLevel.P3;  break;
                case "四段":case "4P": level=RankLevel.P4;  break;
                case "五段":case "5P": level=RankLevel.P5;  break;
                case "六段":case "6P": level=RankLevel.P6;  break;
                case "七段":case "7P": level=RankLevel.P7;  break;
                case "八段":case "8P": level=RankLevel.P8;  break;
                case "九段":case "9P": level=RankLevel.P9;  break;
                case "1段":case "1D": level=RankLevel.D1;  break;
                case "2段":case "2D": level=RankLevel.D2;  break;
                case "3段":case "3D": level=RankLevel.D3;  break;
                case "4段":case "4D": level=RankLevel.D4;  break;
                case "5段":case "5D": level=RankLevel.D5;  break;
                case "6段":case "6D": level=RankLevel.D6;  break;
                case "7段":case "7D": level=RankLevel.D7;  break;
                case "1级":case "1K": level=RankLevel.K1;   break;
                case "2级":case "2K": level=RankLevel.K2;   break;
                case "3级":case "3K": level=RankLevel.K3;   break;
                case "4级":case "4K": level=RankLevel.K4;   break;
                case "5级":case "5K": level=RankLevel.K5;   break;
                case "6级":case "6K": level=RankLevel.K6;   break;
                case "7级":case "7K": level=RankLevel.K7;   break;
                case "8级":case "8K": level=RankLevel.K8;   break;
                case "9级":case "9K": level=RankLevel.K9;   break;
                case "10级":case "10K": level=RankLevel.K10;   break;
                case "11级":case "11K": level=RankLevel.K11;   break;
                case "12级":case "12K": level=RankLevel.K12;   break;
                case "13级":case "13K": level=RankLevel.K13;   break;
                case "14级":case "14K": level=RankLevel.K14;   break;
                case "15级":case "15K": level=RankLevel.K15;   break;
                case "16级":case "16K": level=RankLevel.K16;   break;
                case "17级":case "17K": level=RankLevel.K17;   break;
                case "18级":case "18K": level=RankLevel.K18;   break;
                case "19级":case "19K": level=RankLevel.K19;   break;
                case "20级":case "20K": level=RankLevel.K20;   break;
                case "21级":case "21K": level=RankLevel.K21;   break;
                case "22级":case "22K": level=RankLevel.K22;   break;
                case "23级":case "23K": level=RankLevel.K23;   break;
                case "24级":case "24K": level=RankLevel.K24;   break;
                case "25级":case "25K": level=RankLevel.K25;   break;
                default:                level=RankLevel.Unknown;   break;
            }
    }
    /*---------------------------------------------------------------------------------------------------*/
    public boolean   isDanOrPro()         {return           this.level.compareTo(RankLevel.D1 ) >= 0;}
    public boolean   isKyu()              {return this.level.compareTo(RankLevel.K25) >= 0&&this.level.compareTo(RankLevel.K1 ) <=  0;}
    public boolean   isNovice()           {return this.level.compareTo(RankLevel.K25) >= 0&&this.level.compareTo(RankLevel.K20) <=  0;}
    public boolean   isIntermediate()     {return this.level.compareTo(RankLevel.K19) >= 0&&this.level.compareTo(RankLevel.K15) <=  0;}
    public boolean   isLowerKyu()         {return this.level.compareTo(RankLevel.K14) >= 0;}
    public boolean   isLowKyuBand()       {return this.level.compareTo(RankLevel.K14) >= 0&&this.level.compareTo(RankLevel.K10) <=  0;}
    public boolean   isMidKyuBand()       {return this.level.compareTo(RankLevel.K9 ) >= 0&&this.level.compareTo(RankLevel.K5 ) <=  0;}
    public boolean   isHighKyuBand()      {return this.level.compareTo(RankLevel.K4 ) >= 0&&this.level.compareTo(RankLevel.K1 ) <=  0;}
    /**
     * The upper bound is exclusive, so P1 counts as professional and not as amateur dan.
     */
    public boolean   isAmateurDan()       {return this.level.compareTo(RankLevel.D1 ) >= 0&&this.level.compareTo(RankLevel.P1 ) <  0;}
    public boolean   isProfessional()     {return this.level.compareTo(RankLevel.P1 ) >= 0;}


    @Override
    public int compareTo(@NonNull Object o) {
        // Casts to Rank, so comparing with any other type throws ClassCastException; equals and
        // hashCode also depend only on level.
        return level.compareTo(((Rank)o).level);
    }

    @Override
    public boolean equals(Object o) {
        return level==((Rank)o).level;
    }

    @Override
    public int hashCode() {
        return level.hashCode();
    }

    @Override
    public String toString() {
        String result;
        switch(level){
            case P1: case P2: case P3: case P4: case P5: case P6: case P7: case P8: case P9:
                // Arithmetic runs before concatenation, left to right: the value minus 100 becomes
                // the number before "p" is appended.
                result=level.getValue()-100+"p";
                break;
            case K25: case K24: case K23: case K22: case K21: case K20: case K19: case K18: case K17: case K16: case K15: case K14: case K13: case K12: case K11: case K10: case K9: case K8: case K7: case K6: case K5: case K4: case K3: case K2: case K1:
                // Kyu numbers are 1 minus the value, so a level whose value is -4 prints "5k".
                result=1-level.getValue()+"k";
                break;
            case D1: case D2: case D3: case D4: case D5: case D6: case D7:
                result=level.getValue()+"d";
                break;
            // Unknown, or any level not listed above, prints as an empty string.
            default:result="";
        }
        return result;
    }
}
