/*
 * Keeps an in-memory list of answer records, mirrored in the problem-status preferences under keys
 * of the form stage-section-subSection:index. load must run before any other call, since it builds
 * the list that every query scans. saveStatus updates the list and writes the preference in one
 * step, while nextIndex, statusAt and the counters read only the list. Problem counts come from
 * ProblemSettings.
 */
package com.cydador.go.baodian.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.model.struct.AnswerResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public final class AnswerStore {
    /**
     * One shared store; each load replaces its list with a fresh one.
     */
    public static AnswerStore INSTANCE = new AnswerStore();
    public static AnswerStore load(Context context){
        PreferenceHolder.PrefsProvider provider = new PreferenceHolder.PrefsProvider(context);
        SharedPreferences preferences = provider.getProblemStatusPrefs("");
        Map<String, ?> map = preferences.getAll();
        INSTANCE.parseRecords(map);
        return INSTANCE;
    }
    private ArrayList<AnswerRecord> records;
    private AnswerStore() {
    }

    /**
     * A key is skipped unless it splits into two parts on ':' and its left part splits into three
     * on '-'. For "2-3-1:5" with value "Wrong", this adds a Wrong record for stage 2, section 3,
     * sub-section 1, index 5. A non-numeric part throws NumberFormatException, and a non-string
     * value throws ClassCastException.
     */
    private void parseRecords(Map<String, ?> map) {
        this.records = new ArrayList<>();
        for(Map.Entry<String, ?>entry : map.entrySet()){
            String[] indices = entry.getKey().split(":");
            if (indices.length == 2) {
                String[] sectionData = indices[0].split("-");
                int index = Integer.parseInt(indices[1]);
                if (sectionData.length == 3) {
                    Section section = Section.parse(sectionData[0], sectionData[1], sectionData[2]);
                    AnswerRecord record = new AnswerRecord(section, index);
                    record.status = AnswerResult.valueOf((String) entry.getValue());
                    records.add(record);
                }
            }
        }
    }
    ArrayList<AnswerRecord> recordsFor(Section section){
        ArrayList<AnswerRecord> result = new ArrayList<>();
        for (AnswerRecord record : this.records){
            if (record.section.equals(section)) result.add(record);
        }
        return result;
    }
    /**
     * Only when the section has no records, this adds in-memory Right records for indices 1 to the
     * problem count, so nextIndex then returns -1 for it. These records are not written to
     * preferences.
     */
    void ensureRecords(Resources resources, Section section){
        if (recordsFor(section).size() == 0){
            int problems = ProblemSettings.INSTANCE.countProblems(resources, section);
            for (int i = 0; i < problems; i ++){
                AnswerRecord record = new AnswerRecord(section, i+1);
                record.status = AnswerResult.Right;
                this.records.add(record);
            }
        }
    }

    /**
     * Returns the index just after an unbroken run of Right answers starting at 1, or 1 when the
     * section has no records; any other pattern gives -1. With records 1, 2 and 3 all Right and 10
     * problems, the result is 4. Records 1 and 3, a repeated index, or a Wrong anywhere give -1,
     * and so does a full run from 1 to 10.
     */
    public int nextIndex(Resources resources, Section section){
        ArrayList<AnswerRecord> answers = recordsFor(section);
        if (answers.size() == 0) {
            return 1;
        }
        Collections.sort(answers, new Comparator<AnswerRecord>() {
            @Override
            public int compare(AnswerRecord o1, AnswerRecord o2) {
                return o1.index - o2.index;
            }
        });
        AnswerRecord minIndexRecord = answers.get(0);
        if (minIndexRecord.index != 1) return -1;
        AnswerRecord maxRightAnswer = minIndexRecord;
        for (AnswerRecord answer : answers) {
            if (answer.status != AnswerResult.Right) return -1;
            if (answer != minIndexRecord) {
                if (answer.index - maxRightAnswer.index != 1) return -1;
                maxRightAnswer = answer;
            }
        }
        if (maxRightAnswer.index + 1 > problemCount(resources, section)) return -1;
        return maxRightAnswer.index + 1;
    }

    public AnswerResult statusAt(Section section, int index){
        ArrayList<AnswerRecord> answers = recordsFor(section);
        AnswerResult result = AnswerResult.None;
        for (AnswerRecord record : answers){
            if (record.index == index){
                result = record.status;
                break;
            }
        }
        return result;
    }

    public void saveStatus(Context context, Section section, int index, AnswerResult status){
        PreferenceHolder.PrefsProvider provider = new PreferenceHolder.PrefsProvider(context);
        SharedPreferences preferences = provider.getProblemStatusPrefs("");
        String key = section.stage + "-" + section.section + "-" + section.subSection + ":" + index;
        for (AnswerRecord record : recordsFor(section)){
            if (record.index == index){
                // Right is final: once stored, later statuses for that index are neither kept nor
                // written.
                if (record.status != AnswerResult.Right){
                    record.status = status;
                    commit(preferences, key, status.toString());
                }
                return;
            }
        }
        AnswerRecord record = new AnswerRecord(section, index);
        record.status = status;
        records.add(record);
        // apply writes to disk in the background, but later preference reads see the new value at
        // once.
        commit(preferences, key, status.toString());
    }
    private void commit(SharedPreferences preferences, String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public int countRight(Section section){
        int count = 0;
        for (AnswerRecord record : recordsFor(section)){
            if (record.status == AnswerResult.Right) count ++;
        }
        return count;
    }
    public int countWrong(Section section){
        int count = 0;
        for (AnswerRecord record : recordsFor(section)){
            if (record.status == AnswerResult.Wrong) count ++;
        }
        return count;
    }

    public int problemCount(Resources resources, Section section){
        return ProblemSettings.INSTANCE.countProblems(resources, section);
    }
}
