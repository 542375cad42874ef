/*
 * Identifies a problem group by stage, section and sub-section, and ties it to stored progress and
 * problem data. Pass levels live in a private StatusStore: a HashMap mirrored in the game-status
 * preferences under stage-section-subSection keys, which reloads when a status is read and writes
 * through on each change. The store reaches preferences through a static weak reference to the
 * last context given to resolveStatus or setStatus. readProblems and nextSubSection use
 * ProblemSettings for the problem range and the stage's entry count.
 */
package com.cydador.go.baodian.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.cydador.go.baodian.content.controller.ActivationChecker;
import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.model.struct.NameAndRange;
import com.cydador.go.baodian.model.struct.PassLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Section implements Parcelable{
    final int stage;
    final int section;
    final int subSection;
    /**
     * resolveStatus and setStatus set this before they touch StatusStore, whose first use builds
     * it and reads preferences through this reference. isStagePassed and countPassed set nothing,
     * so they rely on an earlier call.
     */
    private static WeakReference<Context> contextRef;
    public PassLevel resolveStatus(Context context) {
        contextRef = new WeakReference<>(context);
        // Without activation, every section after the first reads as Lock, whatever is stored.
        if (!new ActivationChecker(context).isActivated() && this.section > 1) return PassLevel.Lock;
        return StatusStore.INSTANCE.getStatus(this);
    }
    public void setStatus(Context context, PassLevel status){
        contextRef = new WeakReference<>(context);
        StatusStore.INSTANCE.putStatus(status, this);
    }

    public static Section parse(String stageStr, String sectionStr, String subSectionStr){
        return new Section(Integer.parseInt(stageStr),
                Integer.parseInt(sectionStr),
                Integer.parseInt(subSectionStr));
    }
    private Section(int stage, int section, int subSection){
        this.stage = stage;
        this.section = section;
        this.subSection = subSection;
    }

    @Override
    public String toString() {
        return "Stage: " + this.stage + ", Section: " + this.section + ", SubSection: " + this.subSection;
    }

    public static final int subSectionsPerSection = 4;

    /** @return next sub-section or next section, if current is the last, return null*/
    @Nullable
    public Section nextSubSection(Context context) {
        Section next = null;
        // Sections per stage are the stage's entry count divided by four. With twelve entries,
        // sub-section 4 of section 2 leads to sub-section 1 of section 3, and sub-section 4 of
        // section 3 has no successor.
        if (this.subSection == subSectionsPerSection) {
            int sections = ProblemSettings.INSTANCE.countProblemsInStage(context.getResources(), this.stage);
            if (this.section != sections / subSectionsPerSection) {
                next = new Section(this.stage, this.section + 1, 1);
            }
        } else {
            next = new Section(this.stage, this.section, this.subSection + 1);
        }
        return next;
    }

    public static boolean isStagePassed(int stage){
        return StatusStore.INSTANCE.hasEnoughPassed(stage);
    }

    public static int countPassed(int stage){
        return StatusStore.INSTANCE.countPassed(stage);
    }

    private static final class StatusStore {
        static StatusStore INSTANCE = new StatusStore();
        private Map<Section, PassLevel> statusMap;

        private StatusStore() {
            load();
        }

        void load() {
            // Reads the whole preference set again on each call and replaces the map; keys that do
            // not split into three dash-separated parts are skipped.
            Context context = contextRef.get();
            SharedPreferences preferences = new PreferenceHolder.PrefsProvider(context).getGameStatusPrefs("");
            Map<String, ?> map = preferences.getAll();
            statusMap = new HashMap<>();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = (String) entry.getValue();
                String[] indices = key.split("-");
                if (indices.length == 3) {
                    Section section = Section.parse(indices[0], indices[1], indices[2]);
                    PassLevel status = PassLevel.valueOf(value);
                    statusMap.put(section, status);
                }
            }
        }

        PassLevel getStatus(Section section) {
            load();
            PassLevel level = statusMap.get(section);
            // With nothing stored, sub-section 1 of section 1 is Open, and any other sub-section
            // reads as Forbid because the fixed game id takes the else branch. These defaults are
            // returned, not stored in the map.
            if (level == null) {
                if (section.section == 1 && section.subSection == 1) {
                    level = PassLevel.Open;
                } else {
                    String gameID = "packall";
                    if ("jichu".equals(gameID)) {
                        level = PassLevel.Open;
                    } else {
                        level = PassLevel.Forbid;
                    }
                }
            }
            return level;
        }

        void putStatus(PassLevel status, Section section) {
            // getStatus reloads the map here, so the new level goes into fresh data before it is
            // written back.
            PassLevel current = getStatus(section);
            statusMap.put(section, status);
            if (status.compareTo(current) > 0){
            }
            Context context = contextRef.get();
            PreferenceHolder.PrefsProvider provider = new PreferenceHolder.PrefsProvider(context);
            SharedPreferences preferences = provider.getGameStatusPrefs("");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(section.stage + "-" + section.section + "-" + section.subSection, status.toString());
            editor.apply();
        }

        /**
         * True only when the stage has at least as many stored levels as entries and none ranks
         * below PassLow in the enum's order. It uses the map from the last load rather than
         * reloading. With eight entries, eight stored levels all at PassLow or higher pass, while
         * seven levels, or one lower level, fail.
         */
        boolean hasEnoughPassed(int stage) {
            int count = 0;
            for (Map.Entry<Section, PassLevel> entry : statusMap.entrySet()) {
                Section section = entry.getKey();
                PassLevel status = entry.getValue();
                if (section.stage != stage) continue;
                count += 1;
                if (status.compareTo(PassLevel.PassLow) < 0) return false;
            }
            int totalCount = ProblemSettings.INSTANCE.countProblemsInStage(contextRef.get().getResources(), stage);
            return count >= totalCount;
        }

        /**
         * Counts stored levels for the stage at or above PassLow; sections with nothing stored are
         * not counted.
         */
        int countPassed(int stage) {
            int count = 0;
            for (Map.Entry<Section, PassLevel> entry : statusMap.entrySet()) {
                Section section = entry.getKey();
                PassLevel status = entry.getValue();
                if (section.stage != stage) continue;
                if (status.compareTo(PassLevel.PassLow) >= 0) count ++;
            }
            return count;
        }
    }

    public ArrayList<String> readProblems(Context context){
        Resources resources = context.getResources();
        NameAndRange range = ProblemSettings.INSTANCE.findRange(context, this);
        return new FilteredSGF(range).loadProblems(resources);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Section that = (Section) o;
        if (stage != that.stage) return false;
        if (section != that.section) return false;
        return subSection == that.subSection;
    }

    /**
     * Equality and hashing use all three numbers, which StatusStore keys and AnswerRecord
     * comparisons depend on.
     */
    @Override
    public int hashCode() {
        int result = stage;
        result = 31 * result + section;
        result = 31 * result + subSection;
        return result;
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the three ints back in this same order.
        dest.writeInt(this.stage);
        dest.writeInt(this.section);
        dest.writeInt(this.subSection);
    }

    protected Section(Parcel in) {
        this.stage = in.readInt();
        this.section = in.readInt();
        this.subSection = in.readInt();
    }
}
