/*
 * Static helpers that convert model objects to and from XML with Simple XML's Persister and to and
 * from JSON with Gson. A new serializer is created on each call, so no state is shared between
 * calls. When XML reading or writing fails, or the JSON has a syntax error, the stack trace is
 * printed and null is returned, so callers must check for null.
 */
package com.mirinix.tillrolllib;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Convert model objects to different format if required.
 */
class DataConversionUtils {

    public static Object getModelObjectFromXml(Class<?> forClass, String theXmlString) {
        Serializer serializer = new Persister();
        try {
            // The false argument turns off strict mode, so elements and attributes in the XML that
            // the class does not map are ignored rather than failing the read.
            return serializer.read(forClass, theXmlString, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String modelObjectToXml(Object theClassObject) {
        StringWriter stringWriter = new StringWriter();
        Serializer serializer = new Persister();
        try {
            serializer.write(theClassObject, stringWriter);
            // The writer's text is returned only after write completes; if write throws, the
            // half-written text is dropped and null is returned.
            return stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String modelObjectToJson(Object theClassObject) {
        // Gson serializes null fields by leaving them out of the output.
        return new Gson().toJson(theClassObject);
    }

    public static Object jsonToModelObject(Class<?> theClassObject, String theJsonString) {
        Gson gson = new Gson();
        Object modelObject = null;
        // Only JsonSyntaxException is caught; any other runtime exception from Gson reaches the
        // caller.
        try {
            modelObject = gson.fromJson(theJsonString, theClassObject);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return modelObject;
    }
}
