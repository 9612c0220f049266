/*
 * Wraps a java.util.Properties set and reads typed values from it: strings, integers, booleans,
 * hex bytes, durations in seconds, file contents and folders. The properties come from a local
 * file, a classpath resource or a given instance, and propsKind records which source was used, for
 * getPropertiesMessage. Every reader looks up a key with a default and reports an unusable value
 * as IllegalArgumentException naming the key and value.
 */
package com.evvitec.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility class for reading properties and converting them to different data
 * types from a <code>java.util.Properties</code> instance.
 * 
 */
public class PropertyReader {

    private final Properties props;
    /**
     * Text describing where the properties came from, set by whichever constructor ran.
     */
    private final String propsKind;

    /** Create a PropertyReader with the location of a file
     * @param resourceFile
     *            name + file of properties file
     */
    public PropertyReader(String resourceFile, Class<? extends Object> refClazz) throws IllegalArgumentException {
        // A file at the given path is preferred over a classpath resource of the same name. The
        // resource name gets a leading slash, so it is looked up from the classpath root rather
        // than relative to refClazz's package. If neither exists, the exception with an empty
        // message makes the final message end in "[]". Any load failure is rethrown as
        // IllegalArgumentException.
        this.props = new Properties();
        try {
            File f = new File(resourceFile);
            // The resource stream is opened even when the file is found and used instead.
            InputStream resource = refClazz.getResourceAsStream("/" + resourceFile);
            if (f.exists()) {
                this.props.load(new FileInputStream(f));
                this.propsKind = "Properties read from local file: " + resourceFile;
            } else if (resource != null) {
                this.props.load(resource);
                this.propsKind = "Properties read from resources: /" + resourceFile;
            } else {
                throw new Exception("");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot find or load properties from local file or resource: " + resourceFile + " ["
                + e.getMessage() + "]");
        }
    }

    /** Create PropertyReader with the properties in a local file
     * 
     * @param propsFile
     */
    public PropertyReader(File propsFile){
        this.props = new Properties();
        try {
            this.props.load(new FileInputStream(propsFile));
            this.propsKind = "Properties read from file: " + propsFile.getName();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot find or load properties from file: " + propsFile.getName() + " ["
                + e.getMessage() + "]");
        }
    }
    /** Create a PropertyReader from a properties instance.
     * 
     * @param props
     */
    public PropertyReader(Properties props){
        // The given instance is kept, not copied, so later changes to it show up in every read.
        this.props = props;
        this.propsKind = "Properties provided in constructor";
    }
    /**
     * Get a reference to the underlying Properties instance for use with other
     * utility methods.
     */
    public Properties getProperties() {
        // Returns the live instance; changes made through it affect later reads.
        return this.props;
    }
    
    public String getPropertiesMessage(){
        return this.propsKind;
    }

    /**
     * Reads a property as a string specifying default values.
     * 
     * @param name
     * @param defaultVal
     */
    public String readAsString(String name, String defaultVal) {
        return this.props.getProperty(name, defaultVal);
    }

    /**
     * Reads a property as an integer specifying default values.
     * 
     * @param name
     * @param defaultVal
     * @throws IllegalArgumentException
     */
    public int readAsInteger(String name, int defaultVal) throws IllegalArgumentException {
        // The default is turned into text and parsed like a stored value, so a missing key returns
        // defaultVal, while a stored "12a" throws IllegalArgumentException.
        String val = this.props.getProperty(name, "" + defaultVal);
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Failed to read property '" + name + "' as an integer: " + val);
        }
    }

    /**
     * Reads a property as a boolean
     * 
     * @param name
     * @param defaultVal
     * @throws IllegalArgumentException
     */
    public boolean readAsBoolean(String name, boolean defaultVal) throws IllegalArgumentException {
        String val = this.props.getProperty(name, "" + defaultVal);
        // Boolean.parseBoolean never fails: only "true", in any case, gives true, and any other
        // stored text, such as "yes", gives false.
        return Boolean.parseBoolean(val);
    }

    /**
     * Reads a property as a hex-encoded string returning a decoded version of
     * the data.
     * 
     * @param name
     * @param defaultVal
     * @throws IllegalArgumentException
     */
    public byte[] readAsHex(String name, String defaultVal) throws IllegalArgumentException {
        String val = this.props.getProperty(name, defaultVal);
        try {
            // Only an IllegalArgumentException from Hex.decode is turned into the message naming
            // the key; other failures pass through unchanged.
            return Hex.decode(val);
        } catch (java.lang.IllegalArgumentException e) {
            throw new IllegalArgumentException("Failed to read property '" + name + "' as a hex string: " + val);
        }
    }

    /**
     * Reads a property as a duration string in seconds ("0" needs no unit).
     * The following string postfixes are accepted:
     * <ul>
     * <li>"s" seconds</li>
     * <li>"m" minutes</li>
     * <li>"h" hours</li>
     * <li>"d" days</li>
     * </ul>
     * 
     * Duration strings do not support any sub divisions of a tick duration,
     * e.g. 99ms would result in an IllegalArgumentException.
     * 
     * @param name
     * @param defaultVal
     *            a string in the specified format
     * @throws IllegalArgumentException
     */
    public int readAsDuration(String name, String defaultVal) throws IllegalArgumentException {
        String duration = props.getProperty(name, defaultVal);
        // Exactly "0" is the only value accepted without a unit; "0s" also works and gives 0.
        if (duration.equals("0")) {
            return 0;
        }
        // The unit is the last character and must be lowercase, so "10S" or "10" fails with the
        // bad unit message.
        int mult = 0;
        // Determine multiplier
        if (duration.endsWith("s")) {
            mult = 1;
        } else if (duration.endsWith("m")) {
            mult = 60;
        } else if (duration.endsWith("h")) {
            mult = 60 * 60;
        } else if (duration.endsWith("d")) {
            mult = 60 * 60 * 24;
        } else {
            throw new IllegalArgumentException("Failed to read property '" + name + "' as a duration (bad unit): " + duration);
        }
        // Everything before the unit must parse as an int, so "90m" gives 90 × 60 = 5400 seconds,
        // and "1.5h" fails as a bad integer. Negative numbers such as "-2s" pass and give -2.
        String numString = StringUtils.truncate(duration, duration.length() - 1);
        int num = 0;
        try {
            num = Integer.parseInt(numString);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Failed to read property '" + name + "' as a duration (bad integer): " + duration);
        }
        return num * mult;
    }

    /**
     * Reads property as a binary file returning the contents of the file. Will
     * use the default value if the property is missing.
     * 
     * @param name
     * @param defaultVal
     * @throws IllegalArgumentException
     */
    public byte[] readAsBinaryFile(String name, String defaultVal) throws IllegalArgumentException {
        String path = props.getProperty(name, defaultVal);
        try {
            // A missing file and a read error both become the same IllegalArgumentException, which
            // carries the path but not the cause.
            return FileUtils.readFileAsBytes(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read property '" + name + "' as a binary file: " + path);
        }
    }

    public String readAsTextFile(String name, String defaultVal) throws IllegalArgumentException {
        String path = props.getProperty(name, defaultVal);
        try {
            return FileUtils.readFileAsString( path, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read property '" + name + "' as a text file: " + path);
        }
    }

    /**
     * Reads a property as a folder
     * 
     * @param name
     * @param defaultVal
     * @param createIfMissing
     *            If the folder doesn't exist, create it.
     * @throws IllegalArgumentException
     */
    public File readAsFolder(String name, String defaultVal, boolean createIfMissing) throws IllegalArgumentException {
        String folder = props.getProperty(name, defaultVal);
        File f = new File(folder);
        // An existing path is returned without checking that it is a directory.
        if (!f.exists()) {
            if (!createIfMissing) {
                throw new IllegalArgumentException("Folder in property '" + name + "' does not exists: " + folder);
            }
            // mkdirs also creates missing parent folders; if it returns false, the folder is
            // reported as one that cannot be made.
            if (!f.mkdirs()) {
                throw new IllegalArgumentException("Folder in property '" + name + "' does not exists and cannot be made: "
                        + folder);
            }
        }
        return f;
    }
}
