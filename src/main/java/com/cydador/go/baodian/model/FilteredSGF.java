/*
 * Loads Go problems as SGF text from app assets, keeping only a chosen slice of each named file.
 * Each range names a file under SgfFiles, a 1-based start and a count. loadProblems reads each
 * file whole, splits it with ProblemFactory.readNext, and appends the kept problems in range
 * order. The ranges travel through a Parcel as a typed array.
 */
package com.cydador.go.baodian.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydador.go.baodian.model.struct.NameAndRange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import sgf.ProblemFactory;

public class FilteredSGF implements Parcelable{
    public static String assetFolder = "SgfFiles/";
    private NameAndRange[] ranges;
    public FilteredSGF(NameAndRange... ranges){
        this.ranges = ranges;
    }

    /**
     * An IOException stops at the failing range and returns the problems gathered so far.
     */
    public ArrayList<String> loadProblems(Resources resources){
        ArrayList<String> results = new ArrayList<>();
        try {
            for (NameAndRange range: ranges){
                String assetPath = assetFolder + range.name + ".sgf";
                InputStream inputStream = resources.getAssets().open(assetPath);
                InputStreamReader reader = new InputStreamReader(inputStream);
                char[] buffer = new char[1024];
                int count;
                StringBuilder stringBuilder = new StringBuilder();
                while ((count = reader.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, count);
                }
                int startIndex = range.start;
                // With start 3 and count 2, endIndex is 4, so the third and fourth problems are
                // kept and reading stops. With start 0 and count 0, endIndex is -1, the stop test
                // never matches, and every problem in the file is kept.
                int endIndex = startIndex + range.count - 1;
                int problemIndex = 0;
                while(true){
                    String problem = ProblemFactory.readNext(stringBuilder);
                    if (problem == null) break;
                    problemIndex ++;
                    if (problemIndex >= startIndex) {
                        results.add(problem);
                    }
                    if (problemIndex == endIndex) break;
                }
                reader.close();
                inputStream.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return results;
    }

    public static final Creator<FilteredSGF> CREATOR = new Creator<FilteredSGF>() {
        @Override
        public FilteredSGF createFromParcel(Parcel source) {
            return new FilteredSGF(source);
        }

        @Override
        public FilteredSGF[] newArray(int size) {
            return new FilteredSGF[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.ranges, flags);
    }

    protected FilteredSGF(Parcel in) {
        this.ranges = in.createTypedArray(NameAndRange.CREATOR);
    }
}
