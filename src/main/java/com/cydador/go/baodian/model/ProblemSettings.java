/*
 * Looks up the problem layout in the problem_setting XML resource, where each stage is an element
 * whose name comes from string resources and whose child elements describe sub-sections. The stage
 * element's name is resolved first: from stage_tag for stage 0, or from the stage_series_tag array
 * for later stages. A pull parser then walks the document to that element. readRange returns the
 * file, start and count of one sub-section, and readEntries returns every child's attributes,
 * which countProblemsInStage counts.
 */
package com.cydador.go.baodian.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.cydador.go.baodian.content.controller.SlotIndex;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.struct.NameAndRange;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ProblemSettings {
    public static ProblemSettings INSTANCE = new ProblemSettings();
    private ProblemSettings(){}

    public NameAndRange findRange(Context context, Section from){
        return readRange(context.getResources(), from);
    }

    /**
     * Returns the matching entry's file and range. If the stage element closes without a match, it
     * returns an empty name with zero start and count; if the stage element is absent or parsing
     * throws, it returns null.
     */
    private NameAndRange readRange(Resources resources, Section from){
        String tag = null;
        if (from.stage == 0){
            tag = resources.getString(R.string.stage_tag);
        }else {
            String[] array = resources.getStringArray(R.array.stage_series_tag);
            // When the array is empty, the array named stage_series_tag with SlotIndex.slot
            // appended is used instead; stage 1 takes the first name.
            if (array.length == 0) {
                int slotID = resources.getIdentifier("stage_series_tag" + SlotIndex.slot, "array", resources.getResourcePackageName(R.array.stage_series_tag));
                array = resources.getStringArray(slotID);
            }
            tag = array[from.stage - 1];
        }
        try (XmlResourceParser parser = resources.getXml(R.xml.problem_setting)) {
            int type = parser.getEventType();
            boolean inTag = false;
            while(true) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals(tag)) {
                            // Marks that later start elements lie inside the stage; the stage
                            // element itself is not tested against the section.
                            inTag = true;
                            break;
                        }
                        if (inTag) {
                            // Attributes are read by position: 0 is section, 1 is subSection, 2
                            // is count and 4 is start, and only File is read by name. A missing attribute
                            // reads as 0, so that element never matches a section numbered from 1.
                            if (parser.getAttributeIntValue(0, 0) == from.section &&
                                    parser.getAttributeIntValue(1, 0) == from.subSection) {
                                int count = parser.getAttributeIntValue(2, 0);
                                String file = parser.getAttributeValue(null, "File");
                                int start = parser.getAttributeIntValue(4, 0);
                                return new NameAndRange(file, start, count);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Reaching the stage's own end tag without a match means the sub-section
                        // is not listed there.
                        if (name.equals(tag)) {
                            return new NameAndRange("", 0, 0);
                        }
                }
                type = parser.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the number of problems in one sub-section, from the count attribute of its entry; it
     * is zero when the stage lists no such entry.
     */
    public int countProblems(Resources resources, Section target){
        NameAndRange range = readRange(resources, target);
        return range.count;
    }

    /**
     * Counts the stage's child entries, one per sub-section, not individual problems. With twelve
     * entries this returns 12, which Section divides by four to get three sections.
     */
    public int countProblemsInStage(Resources resources, int stage){
        String tag = null;
        if (stage == 0){
            tag = resources.getString(R.string.stage_tag);
        }else {
            String[] array = resources.getStringArray(R.array.stage_series_tag);
            if (array.length == 0) {
                int slotID = resources.getIdentifier("stage_series_tag" + SlotIndex.slot, "array", resources.getResourcePackageName(R.array.stage_series_tag));
                array = resources.getStringArray(slotID);
            }
            tag = array[stage - 1];
        }
        ArrayList<HashMap<String, String>> sections = readEntries(resources, tag);
        return sections.size();
    }

    /**
     * Collects every start element after the named element opens, nested ones included, as a map
     * of attribute name to value, until that element ends. Returns null when the element never
     * appears or parsing throws.
     */
    public static ArrayList<HashMap<String, String>> readEntries(Resources resources, String tag){
        ArrayList<HashMap<String, String>> stageSections = null;
        try (XmlResourceParser parser = resources.getXml(R.xml.problem_setting)) {
            int parserEvent = parser.getEventType();
            while(true){
                if (parserEvent == XmlPullParser.END_DOCUMENT) break;
                else {
                    switch (parserEvent){
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equals(tag)) stageSections = new ArrayList<>();
                            else {
                                if (stageSections != null) {
                                    HashMap<String, String> section = new HashMap<>();
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        String key = parser.getAttributeName(i);
                                        String value = parser.getAttributeValue(i);
                                        section.put(key, value);
                                    }
                                    stageSections.add(section);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = parser.getName();
                            if (name.equals(tag)) {
                                if (stageSections != null) {
                                    return stageSections;
                                }
                            }

                    }
                }
                parserEvent = parser.next();
            }
        }catch(Exception e) {
            e.printStackTrace();
            stageSections = null;
        }
        return stageSections;
    }
}
