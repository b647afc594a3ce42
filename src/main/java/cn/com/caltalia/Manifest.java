/*
 * Holds the app's custom permission name as a constant for use in code.
 */
package cn.com.caltalia;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="cn.com.caltalia.permission.JPUSH_MESSAGE";
    } 
}
