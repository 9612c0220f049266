/*
 * Reads the product name, vendor and version numbers once, from a properties resource beside this
 * class, into one shared instance whose getters return fixed values. A failure while loading or
 * parsing keeps whatever was read up to that point, with defaults for the rest.
 */
package com.evvitec.signer.common.version;

import java.util.Properties;

/**
 * This class reads version information from resource.
 */
public class Version {

    private static final String VERSION_RESOURCE = "version-info.properties";
    /**
     * Created during class initialisation, so the resource is read once and every later access
     * sees the same values.
     */
    public static final Version INSTANCE = new Version();
    private final String productName;
    private final String vendor;
    private final String version;
    private final int major;
    private final int minor;
    private final int fixpack;

    private Version() {
        String _productName = "Unknown product";
        String _vendor = "Unknown vendor";
        String _version = "Unknown version";
        int _major = 0;
        int _minor = 0;
        int _fixpack = 0;
        try{
            Properties props = new Properties();
            // The name has no leading slash, so it resolves relative to this class's package; a
            // missing resource makes the stream null, load throws, and all defaults stay.
            props.load(getClass().getResourceAsStream(VERSION_RESOURCE));
            _productName = props.getProperty("product.title", "Unknown product");
            _vendor = props.getProperty("product.vendor", "Unknown vendor");
            _version = props.getProperty("product.version.full", "Unknown version");
            // Fields are set one at a time, so a parse failure keeps earlier values: with major
            // "2" and minor "x", major is 2 while minor and fixpack stay 0.
            _major = Integer.parseInt(props.getProperty("product.version.major", "0"));
            _minor = Integer.parseInt(props.getProperty("product.version.minor", "0"));
            _fixpack = Integer.parseInt(props.getProperty("product.version.fixpack", "0"));
        } catch(Exception e) {
            // keep the defaults read so far
        }
        // Final fields can be assigned only once, hence the locals filled inside the try and
        // copied here.
        productName = _productName;
        vendor = _vendor;
        version = _version;
        major = _major;
        minor = _minor;
        fixpack = _fixpack;
    }


    public String getProductName() {
        return productName;
    }
    public String getVendor() {
        return vendor;
    }
    public String getFullVersion() {
        return version;
    }
    public int getMajor() {
        return major;
    }
    public int getMinor() {
        return minor;
    }
    public int getFixpack() {
        return fixpack;
    }

}
