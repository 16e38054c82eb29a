package com.zaldetra.arsys.arencrypt;

/**
 * What every key tells the engine registry: its category ("Enc" for ciphers, "MD" for digests),
 * the transformation its engines run and the JCE provider to take them from.
 */
public abstract class AREncKeyBase {

    protected String m_keyCategory = "Enc";
    protected String m_transformation;

    public String getKeyCategory() {
        return m_keyCategory;
    }

    public void setKeyCategory(String keyCategory) {
        m_keyCategory = keyCategory;
    }

    public String getTransformation() {
        return m_transformation;
    }

    public void setTransformation(String transformation) {
        m_transformation = transformation;
    }

    /** The FIPS 140 provider while FIPS 140 mode is on, otherwise null for the JCE's choice. */
    protected String getJceProvider() {
        return ARCryptoConstants.currentFipsMode == ARCryptoConstants.FIPS140_MODE
                ? ARCryptoConstants.PROVIDER_NAMES[ARCryptoConstants.FIPS_PROVIDER_INDEX] : null;
    }
}
