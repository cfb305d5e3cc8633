/*
 * Loads the conf.properties classpath resource once, when the class initializes, and exposes its
 * PMS_URL entry as a static field.
 */
package com.norsavan.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfUtil {

    // KDS服务器地址，读自conf.properties
    public static String PMS_URL;

    static {
        Properties props = new Properties();
        try (InputStream in = ConfUtil.class.getResourceAsStream("/conf.properties")) {
            props.load(in);
        } catch (IOException e) {
            // A read failure aborts class initialization, so every later use of ConfUtil fails
            // too.
            throw new ExceptionInInitializerError(e);
        }
        // A missing key leaves PMS_URL null.
        PMS_URL = props.getProperty("PMS_URL");
    }
}
