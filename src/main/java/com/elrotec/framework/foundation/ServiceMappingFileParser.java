/*
 * Reads one plugin's XML meta file with a pull parser and reports each interface-to-implementation
 * mapping it finds to a single registered listener. Each api start tag sets the current interface
 * name and version. Each later non-empty service tag is turned into a ServiceMapping that carries
 * those values and the plugin name. The listener must be set through setOnServiceListener before
 * parse is called, or nothing is reported. XML and IO errors are logged and end the parse early,
 * and the file stream is always closed.
 */
package com.elrotec.framework.foundation;

import android.util.Xml;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.FileUtil;
import com.elrotec.framework.utils.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * service meta解析器 <br />
 * format: <br />
 * &nbsp&nbsp&nbsp&nbsp<api name="service_interface_name" version="1(integer)"> <br />
 * &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp<service first_attribute="service_detail">implement_class_name</service> <br />
 * &nbsp&nbsp&nbsp&nbsp</api> <br />
 */
class ServiceMappingFileParser implements MetaFileParser {

    private static final String TAG = "ServiceMappingFileParser";
    private static final String API_START_TAG_NAME = "api";
    private static final String SERVICE_START_TAG_NAME = "service";
    private static final String NAME_ATTR_NAME = "name";
    private static final String VERSION_ATTR_NAME = "version";


    /**
     * Stays null until setOnServiceListener is called; while it is null, parse reads the file but
     * reports nothing.
     */
    private OnServiceMappingParseListener listener = null;


    interface OnServiceMappingParseListener {
        void onParsed(ServiceMapping mapping);
    }


    @Override
    public String name() {
        return "ServiceMapping";
    }

    @Override
    public void parse(String metaFile, String pluginName) {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        FileInputStream inputStream = null;
        try {
            String apiString = null;
            int versionInt = 0;
            inputStream = new FileInputStream(metaFile);
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // Walks the events one at a time; only START_TAG events do any work, and all other
            // events are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:{
                        String startTag = xmlPullParser.getName();
                        if (API_START_TAG_NAME.equals(startTag)) {
                            // Cleared at every api tag, so an api tag with no name attribute makes
                            // its service tags be skipped rather than inherit the previous
                            // interface name.
                            apiString = null;
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                String attributeName = xmlPullParser.getAttributeName(i);
                                String attributeValue = xmlPullParser.getAttributeValue(i);
                                if (NAME_ATTR_NAME.equals(attributeName)) {
                                    apiString = attributeValue;
                                } else if(VERSION_ATTR_NAME.equals(attributeName)) {
                                    try {
                                        // A non-numeric value such as "abc" throws here; the error
                                        // is logged, versionInt is not set, and parsing goes on.
                                        versionInt = Integer.valueOf(attributeValue);
                                    } catch (Exception e) {
                                        Logger.w(TAG, "Attribute 'version' is invalid: "
                                                + attributeValue + ", meta file: " + metaFile);
                                    }
                                }
                            }
                        } else if(SERVICE_START_TAG_NAME.equals(startTag)) {
                            // Service tags that come before any named api tag, or that are
                            // self-closing like <service/>, produce no mapping.
                            if (!StringUtil.isEmpty(apiString) && !xmlPullParser.isEmptyElementTag()) {
                                ServiceMapping serviceMapping = new ServiceMapping();
                                serviceMapping.api = apiString;
                                int attributeCount = xmlPullParser.getAttributeCount();
                                // Takes the first attribute whatever its name, and null when the
                                // tag has no attributes.
                                serviceMapping.service = attributeCount > 0 ? xmlPullParser.getAttributeValue(0) : null;
                                // Reads the element's text and leaves the parser on its end tag.
                                // If the service element holds a child element, this throws and
                                // ends the whole parse.
                                serviceMapping.impl = xmlPullParser.nextText();
                                serviceMapping.version = versionInt;
                                serviceMapping.pluginName = pluginName;
                                // A mapping whose implementation text is empty is dropped and
                                // never reported.
                                if (!StringUtil.isEmpty(serviceMapping.impl) && null != listener) {
                                    listener.onParsed(serviceMapping);
                                }
                            }
                        }
                        break;

                    }
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException xe) {
            Logger.w(TAG, "Parse meta file failed, xml pull exception");

        } catch (IOException ie) {
            Logger.w(TAG, "Parse meta file failed, io error");

        } finally {
            FileUtil.safeCloseStream(inputStream);
        }
    }

    void setOnServiceListener(OnServiceMappingParseListener listener) {
        this.listener = listener;
    }

    /**
     * Built fresh for each accepted service tag and handed straight to the listener; the parser
     * keeps no reference to it.
     */
    class ServiceMapping {
        String api; // interface class name
        String service; // value of the service tag's first attribute
        String impl; // real implement class name
        int version; // interface info's version
        String pluginName; // plugin name who provide the service
    }



}
