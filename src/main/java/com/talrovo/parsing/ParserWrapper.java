package com.talrovo.parsing;

import java.util.Hashtable;

/**
 * Wraps one UrlParser and the last parse result. parseUrl returns null until initAndroidParser has
 * created a parser.
 */
public class ParserWrapper {
    private com.belsavik.url.UrlParser parser = null;
    private Hashtable results = new Hashtable();

    public ParserWrapper() {

    }

    /**
     * Prints a hint and returns false when no parser exists, without throwing.
     */
    private boolean hasParser() {
        if (parser == null) {
            System.out.println("Please create a parser first using " +
                    "initParserWithScheme()");
            return false;
        }
        else
            return true;
    }

    /**
     * The application value is only handed to the parser when it is non-empty.
     */
    private void createParser(String scheme, String application) {
        parser = new com.belsavik.url.UrlParser(scheme);

        if ((application != null) && (application.length() > 0)) {
            parser.putParameter("ABI", application);
        }
    }

/**
     * If you know you are on an android platform, you can use this method
     * to create the parser using the application package name. This is set in
     * the apps manifest file and can be retrieved using
     * android.content.Context.getPackageName
     *
     * @param scheme
     * @param applicationPackageAbi
     */
    public void initAndroidParser(String scheme, String applicationPackageAbi) {
        // Android is detected from the java.vendor system property. On any other vendor, an
        // existing parser is discarded.
        if (!System.getProperty("java.vendor").contains("Android")) {
            System.out.println("Can't use this method on non-Android, " +
                    "please pass in application package with " +
                    "initParserWithScheme(scheme). Parser NOT initialised");
            parser = null;
        }
        else if ((applicationPackageAbi == null) ||
                (applicationPackageAbi.length() == 0)) {
            System.out.println("Must pass in non-zero application package name " +
                            "from Activity.getPackageName(). Parser NOT " +
                            "initialised");
            parser = null;
        }
        else {
            createParser(scheme, applicationPackageAbi);
        }
    }

    /**
     * Parses a URL into its constituent parts. Returns null if the URL is empty
     * or no parser has been created, otherwise the table produced by the parser.
     *
     * @param urlString
     */
    public Hashtable parseUrl(String urlString) {
        // Reset on every call, so the previous result is dropped even when this returns null.
        results = new Hashtable();

        // An empty or null URL returns null before the parser is checked.
        if ((urlString == null) || (urlString.length() == 0)) {
            System.out.println("URL was not valid!");
            return null;
        }
        else if (hasParser()) {
            results = parser.parse(urlString);
            return results;
        }
        else {
            return null;
        }
    }

}
