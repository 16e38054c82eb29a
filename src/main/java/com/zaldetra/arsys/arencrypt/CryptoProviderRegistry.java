package com.zaldetra.arsys.arencrypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Hands out JCE engines (ciphers and message digests) from one CryptoEnginePool per category,
 * transformation and provider, and makes new ones when a pool asks.
 */
class CryptoProviderRegistry {

    private static final CryptoProviderRegistry INSTANCE = new CryptoProviderRegistry();

    private final Map<String, CryptoEnginePool> m_pools = new HashMap<String, CryptoEnginePool>();

    private CryptoProviderRegistry() {
    }

    static CryptoProviderRegistry getInstance() {
        return INSTANCE;
    }

    static boolean isProviderInstalled(String providerName) {
        return Security.getProvider(providerName) != null;
    }

    private synchronized CryptoEnginePool getPool(String category, AREncKeyBase key) {
        String name = category + "/" + key.getTransformation() + "/" + key.getJceProvider();
        CryptoEnginePool pool = m_pools.get(name);
        if (pool == null) {
            pool = new CryptoEnginePool(name);
            m_pools.put(name, pool);
        }
        return pool;
    }

    /** Borrows an engine for the key's transformation: a MessageDigest for "MD", else a Cipher. */
    Object borrowEngine(String category, AREncKeyBase key) throws AREncryptionException {
        return getPool(category, key).borrow(key.getTransformation(), key, this);
    }

    /**
     * Readies a borrowed digest for new data. Ciphers are initialised by their users, who know the
     * mode and the parameters.
     */
    void initEngine(Object engine, String category, AREncKeyBase key) {
        if (engine instanceof MessageDigest) {
            ((MessageDigest) engine).reset();
        }
    }

    /** Puts a borrowed engine back; a null engine (the borrow failed) is ignored. */
    void releaseEngine(AREncKeyBase key, Object engine) {
        if (engine != null) {
            getPool(key.getKeyCategory(), key).release(engine);
        }
    }

    /**
     * Makes a new engine. A data key's algorithm must be allowed in the FIPS mode (error 9011); an
     * algorithm the JCE lacks gives error 9010.
     */
    Object createEngine(String transformation, AREncKeyBase key) throws AREncryptionException {
        if (key instanceof ARDataKey) {
            int alg = ((ARDataKey) key).getAlgorithmParam();
            if (alg != 0 && !new JsafeFipsMode().isAlgorithmAllowed(alg, JsafeFipsMode.isInFipsList(alg))) {
                throw new AREncryptionException(9011, transformation);
            }
        }
        String provider = key.getJceProvider();
        try {
            if ("MD".equals(key.getKeyCategory())) {
                return provider == null ? MessageDigest.getInstance(transformation)
                        : MessageDigest.getInstance(transformation, provider);
            }
            return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
        } catch (GeneralSecurityException e) {
            throw new AREncryptionException(e, 9010);
        }
    }
}
