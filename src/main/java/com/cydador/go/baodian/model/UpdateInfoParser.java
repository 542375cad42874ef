/*
 * Reads an update description from XML into an UpdateInfo, taking the text of any apk, version,
 * info and important elements and ignoring all others.
 */
package com.cydador.go.baodian.model;

import android.util.Xml;

import com.cydador.go.baodian.model.struct.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class UpdateInfoParser {
    public static UpdateInfo parse(InputStream inputStream){
        UpdateInfo updateInfo = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            updateInfo = new UpdateInfo();
            // A later element with the same name overwrites an earlier one, and missing elements
            // leave UpdateInfo's own defaults.
            while(event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("apk".equals(parser.getName()))
                        {
                            updateInfo.setApk(parser.nextText());
                        }
                        else if ("version".equals(parser.getName()))
                        {
                            updateInfo.setVersion(Integer.parseInt(parser.nextText()));
                        }
                        else if ("info".equals(parser.getName()))
                        {
                            updateInfo.setInfo(parser.nextText());
                        }
                        else if ("important".equals(parser.getName()))
                        {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // any other text is false.
                            updateInfo.setImportant(Boolean.parseBoolean(parser.nextText()));
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateInfo = null;
        }
        return updateInfo;
    }
}
