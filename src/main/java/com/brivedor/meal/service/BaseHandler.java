package com.brivedor.meal.service;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * parserXml returns the static maps field, one list shared by every subclass and every call;
 * nothing here clears it.
 */
public abstract class BaseHandler extends DefaultHandler{
    static List<HashMap<String,String>> maps = new ArrayList<>();
    HashMap<String,String> hashMap = new HashMap<String,String>();

    /**
     * xmlName is a path under assets. Parsing is synchronous, and the handler callbacks run on the
     * caller's thread before the method returns. Throws if the asset is missing or the XML is
     * malformed.
     */
    public static List<HashMap<String,String>> parserXml(Context context,BaseHandler baseHandler, String xmlName) throws Exception{
        //1：获取解析工厂
        SAXParserFactory factory = SAXParserFactory.newInstance();
        //2：通过解析工厂获取解析器
        SAXParser parser = factory.newSAXParser();
        //3：得到解析的画柄
        XMLReader xmlReader = parser.getXMLReader();
        //4：为xmlReader 设置内容处理器
        xmlReader.setContentHandler(baseHandler);
        //5：读取内容
        //得到输入流
        InputStream is = context.getAssets().open(xmlName);
        try {
            //读取
            xmlReader.parse(new InputSource(is));
        } finally {
            is.close();
        }
        return maps;
    }

    /**
     * 开始解析xml文档
     * @throws SAXException
     */
    public abstract void startDocument() throws SAXException;

    /**
     * 标签开始
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     * @throws SAXException
     */
    public abstract void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException;

    /**
     * 标签结束
     * @param uri
     * @param localName
     * @param qName
     * @throws SAXException
     */
    public abstract void endElement(String uri, String localName, String qName)
            throws SAXException;

    /**
     * 标签内部
     * @param ch
     * @param start
     * @param length
     * @throws SAXException
     */
    public abstract void characters(char[] ch, int start, int length) throws SAXException;

    /**
     * 文档解析结束
     * @throws SAXException
     */
    public abstract void endDocument() throws SAXException;

    /**
     * 解析数据
     * @param jsonString
     * @return
     */
    public abstract List<HashMap<String,String>> parse(String jsonString);
}
