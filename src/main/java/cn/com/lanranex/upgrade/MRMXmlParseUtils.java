package cn.com.lanranex.upgrade;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/************************
 * 解析升级信息XML
 *
 * The update XML has this form (utf-8), one App element per app build:
 *
 * <Update>
 *     <App name="LanraNex" type="1" platform="1" version="1.1"/>
 * </Update>
 *
 * name: the app name; type and platform: numbers that pick the build;
 * version: the versionName on the server.
 */
public class MRMXmlParseUtils {

    /**
     * Returns the version info of the first App element whose name, type and
     * platform equal the arguments, or null when there is none.
     * currentVersion is the versionName running now; the caller compares it
     * with the returned version, so it is not read here.
     */
    public static MRMXmlVersionInfo parseXml(InputStream is, String name,
            String currentVersion, int type, byte platform) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("App")
                        && name.equals(parser.getAttributeValue(null, "name"))
                        && String.valueOf(type).equals(parser.getAttributeValue(null, "type"))
                        && String.valueOf(platform).equals(parser.getAttributeValue(null, "platform"))) {
                    MRMXmlVersionInfo info = new MRMXmlVersionInfo();
                    info.setVersion(parser.getAttributeValue(null, "version"));
                    return info;
                }
                eventType = parser.next();
            }
            return null;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
