/*
 * Reads an XML radio list from the given stream on whatever thread runs it. Each RadioInfo element
 * and the Radio tags that follow it become one MRMRadioTypeEntity appended to the shared
 * MRMApplication.app.radioTypeList. Any exception is printed and ends parsing, and types already
 * added stay in the list.
 */
package cn.com.lanranex.tools;

import cn.com.lanranex.entity.MRMRadioEntity;
import cn.com.lanranex.entity.MRMRadioTypeEntity;
import cn.com.lanranex.global.MRMApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/************************
 * 解析HttpXML数据工具类
 *
 */

public class MRMParseHttpXML implements Runnable {
    private InputStream is; // 输入流对象

    /**
     * 构造函数
     *
     * @param is 输入流
     */
    public MRMParseHttpXML(InputStream is) {
        this.is = is;
    }

    /**
     * 执行函数
     */
    public void run() {
        // 实现线程实体代码
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory
                    .newPullParser();
            xmlPullParser.setInput(is, "utf-8");// 设置输入流数据类型
            int eventType = xmlPullParser.getEventType();// XMl的节点解析类型
            MRMRadioTypeEntity radioTypeModel = null;// 电台信息对象
            List<MRMRadioEntity> radioList = null;// 电台集合
            MRMRadioEntity radioModel = null; //电台获取对象
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Attributes are read by position, so RadioInfo must have the type first
                        // and the count second. A non-numeric count throws and stops the parse.
                        if (xmlPullParser.getName().equals("RadioInfo")) {// 获取电台信息
                            radioTypeModel = new MRMRadioTypeEntity();
                            radioTypeModel.setType(xmlPullParser.getAttributeValue(0));// 电台类型
                            MRMPrintLog.i("TAG22", "电台类型:" + radioTypeModel.getType());
                            radioTypeModel.setTypeNumber(Integer
                                    .parseInt(xmlPullParser.getAttributeValue(1)));// 电台数目
                            MRMPrintLog.i("TAG22", "电台数目:" + radioTypeModel
                                    .getTypeNumber());
                            // A new list for each RadioInfo keeps each type's stations separate.
                            // The list is attached only when a Radio tag is found, so a count of 0
                            // adds a type with no list set.
                            radioList = new ArrayList<MRMRadioEntity>();
                            // Reads exactly TypeNumber start tags after RadioInfo, whatever their
                            // depth, or up to the document's end. A tag not named Radio still uses
                            // up a slot. Example: a count of 3 reads the next 3 start tags.
                            for (int i = 0; i < radioTypeModel.getTypeNumber(); i++) {// 获取电台集合信息
                                do {
                                    eventType = xmlPullParser.next();
                                } while (eventType != XmlPullParser.START_TAG
                                        && eventType != XmlPullParser.END_DOCUMENT);
                                if (eventType == XmlPullParser.START_TAG) {
                                    // Radio attributes are also read by position: name first, URL
                                    // second.
                                    if (xmlPullParser.getName().equals("Radio")) {
                                        radioModel = new MRMRadioEntity();
                                        radioModel.setName(xmlPullParser
                                                .getAttributeValue(0));// 电台名称
                                        radioModel.setAddress(xmlPullParser
                                                .getAttributeValue(1));// 电台URL
                                        radioList.add(radioModel);

                                        radioTypeModel.setRadioList(radioList);// 添加电台集合
                                    }
                                }
                            }
                            MRMApplication.app.radioTypeList.add(radioTypeModel);// 添加电台信息到数组
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // After a RadioInfo block this moves past the last tag its inner loop read, so
                // those tags are not seen again by the outer switch.
                eventType = xmlPullParser.next();// 跳向下一个节点
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
