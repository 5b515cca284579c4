/*
 * Reads the bundled domain pool from the XML resource named by app meta-data. Each pool_data start
 * tag's domainType, domain and isFallback attributes become one MelneZa_PoolListItem, kept in file
 * order.
 */
package com.melneza.commonss;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class MelneZa_XmlPoolHelper {
    // Reads res/xml/<pool_name>.xml: each pool_data element is one domain. Null when the file can't be read.
    public static List<MelneZa_PoolListItem> MelneZa_getXmlList() {
        String name = MelneZaContext.GetMetaData(MelneZaConst.K_META_POOL_FILE_NAME);
        int resId = MelneZaContext.MelneZa_GetResourceId(name, "xml");
        // 0 means no resource of that name, which gives null; a file with no pool_data tags gives
        // an empty list instead.
        if (resId == 0) {
            return null;
        }
        List<MelneZa_PoolListItem> items = new ArrayList<>();
        try (XmlResourceParser parser = MelneZaContext.MelneZa_AppContext.getResources().getXml(resId)) {
            // Other tags, text and end tags are passed over until END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && MelneZaConst.K_STRING_POOL_DATA.equals(parser.getName())) {
                    MelneZa_PoolListItem item = new MelneZa_PoolListItem();
                    // A missing or non-numeric domainType or isFallback makes parseInt throw, and
                    // the catch then drops the whole list, not just this item.
                    item.domainType = Integer.parseInt(parser.getAttributeValue(null, "domainType"));
                    item.domain = parser.getAttributeValue(null, "domain");
                    item.isFallback = Integer.parseInt(parser.getAttributeValue(null, "isFallback"));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Log.e("MELNEZA_APP_DATA", "pool file failure: ", e);
            return null;
        }
        return items;
    }
}
