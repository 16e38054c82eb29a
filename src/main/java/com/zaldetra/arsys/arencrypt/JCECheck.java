package com.zaldetra.arsys.arencrypt;

import java.security.Provider;
import java.security.Security;

import org.apache.log4j.Logger;

/**
 * Reports the JCE set-up: the installed providers, whether the ones this library names are
 * present, and the FIPS mode.
 */
public class JCECheck {

    private static Logger logger = Logger.getLogger(JCECheck.class);

    private JCECheck() {
    }

    /**
     * @param listServices also list every cipher and digest each provider offers
     * @param toConsole    print to standard output instead of the debug log
     */
    public static void printJCE(boolean listServices, boolean toConsole) {
        StringBuilder sb = new StringBuilder("JCE of Java ").append(System.getProperty("java.version"));
        for (Provider provider : Security.getProviders()) {
            sb.append("\n  provider ").append(provider.getName()).append(' ').append(provider.getVersionStr());
            if (listServices) {
                for (Provider.Service service : provider.getServices()) {
                    if ("Cipher".equals(service.getType()) || "MessageDigest".equals(service.getType())) {
                        sb.append("\n    ").append(service.getType()).append(' ').append(service.getAlgorithm());
                    }
                }
            }
        }
        for (String name : ARCryptoConstants.PROVIDER_NAMES) {
            sb.append("\n  ").append(name).append(CryptoProviderRegistry.isProviderInstalled(name) ? " installed" : " not installed");
        }
        sb.append("\n  FIPS 140 mode ").append(ARCryptoConstants.currentFipsMode == ARCryptoConstants.FIPS140_MODE ? "on" : "off");
        if (toConsole) {
            System.out.println(sb);
        } else {
            logger.debug(sb);
        }
    }
}
