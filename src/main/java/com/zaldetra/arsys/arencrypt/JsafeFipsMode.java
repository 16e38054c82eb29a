/*
 * Lazily detects whether the FIPS provider is installed and whether the CryptoJ class can be
 * loaded by reflection, then picks a mode once and filters algorithm ids against a per-mode allow
 * list. isAlgorithmAllowed drives this: on its first call it checks the provider, chooses mode 2
 * or MODE_NON_FIPS from ARCryptoConstants.FIPS_ENABLED and the algorithm, and calls setFipsMode,
 * which forwards the choice to CryptoJ.setMode. All state is static, and the one-time checks share
 * one ReentrantLock with double-checked flags. checkFipsCompliance separately queries CryptoJ's
 * compliance and self-test methods and appends a report to the caller's buffer.
 */
package com.zaldetra.arsys.arencrypt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class JsafeFipsMode
{

    @SuppressWarnings({"NonConstantLogger"})
    private static Logger logger = Logger.getLogger(JsafeFipsMode.class);
    /**
     * Cached result of loading CryptoJ; it is null both before loading and after a failed load, so
     * jsafeLoadAttempted tells the two apart.
     */
    private static Class  jsafeCryptoClass;
    private static boolean jsafeLoadAttempted;
    private static boolean fipsProviderInstalled;
    private static boolean fipsProviderChecked;
    static final int MODE_NON_FIPS = 0;
    static final int MODE_RESERVED = 1;
    /**
     * Mode as last passed to setFipsMode: 2 is FIPS and MODE_NON_FIPS is the other;
     * isAlgorithmAllowed allows nothing for any other value.
     */
    static int fipsMode = MODE_NON_FIPS;
    static boolean modeInitialized = false;
    /**
     * One lock guards every lazy initialisation here; because it is reentrant, isAlgorithmAllowed
     * can hold it while calling isFipsProviderInstalled and loadJsafeClass, which lock it again.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    static Object monitor = new Object();

    /**
     * Allow lists used by isAlgorithmAllowed after the mode is chosen; which mode is chosen
     * depends on ARCryptoConstants.FIPS_ALGORITHM_IDS instead.
     */
    static List<Integer> fipsAllowedIds = new ArrayList<Integer>();
    static List<Integer> nonFipsAllowedIds = new ArrayList<Integer>();

    static
    {
        // algorithm ids allowed in non-FIPS mode
        nonFipsAllowedIds.add(1);
        nonFipsAllowedIds.add(2);
        nonFipsAllowedIds.add(3);
        nonFipsAllowedIds.add(6);
        nonFipsAllowedIds.add(7);

        // algorithm ids allowed in FIPS mode
        fipsAllowedIds.add(8);
        fipsAllowedIds.add(9);
    }

    JsafeFipsMode()
    {
    }

    /**
     * Call this method to have a quick check if Jsafe FIPS provider is installed and can be successfully loaded.
     *
     * @return true if the FIPS provider was found.
     */
    static boolean isFipsProviderInstalled()
    {
        if (!fipsProviderChecked)
        {
            lock.lock();
            try
            {
                // Checked again under the lock because another thread may have finished the check
                // while this one waited.
                if (!fipsProviderChecked) //our inner thread lock verification  - thread locks are reentrant
                {
                    fipsProviderInstalled =
                            CryptoProviderRegistry.isProviderInstalled(
                                    ARCryptoConstants.PROVIDER_NAMES[ARCryptoConstants.FIPS_PROVIDER_INDEX]);

                    // If isProviderInstalled throws, this flag stays false, the error is only
                    // logged, false is returned and the next call tries again.
                    fipsProviderChecked = true;

                    // Loads CryptoJ while still holding the lock; loadJsafeClass takes the same
                    // lock again, which the reentrant lock permits.
                    jsafeCryptoClass = loadJsafeClass();

                    logger.info("fipsProviderJsafeJCE installed = " + fipsProviderInstalled);
                }
            } catch (Exception e)
            {
                logger.error(e.getLocalizedMessage());
            }
            finally
                {
                    lock.unlock();
                }
        }
        return fipsProviderInstalled;
    }

    private static Class loadJsafeClass()
    {
        // Fast path without the lock: once a load was attempted or the class is known, the cached
        // value is returned.
        if (!jsafeLoadAttempted && jsafeCryptoClass == null)
        {
            lock.lock();
            try
            {
                if (!jsafeLoadAttempted) //our inner thread lock verification  - thread locks are reentrant
                {
                    jsafeLoadAttempted = true;

                    String message;
                    try
                    {
                        // Loaded by name so the code runs without the library on the class path;
                        // any Throwable, including NoClassDefFoundError, leaves the class null and
                        // is logged only at debug level.
                        jsafeCryptoClass = Class.forName("com.rsa.jsafe.crypto.CryptoJ");
                        message = "JsafeJCE CryptoJ class is loaded";
                    } catch (Throwable e)
                    {
                        jsafeCryptoClass = null;
                        message = "JsafeJCE is not in class path to be loaded " + e.getLocalizedMessage();
                    }

                    logger.debug(message);
                }
            } catch (Exception e)
            {
                logger.error(e.getLocalizedMessage());
            }
            finally
                {
                    lock.unlock();
                }
        }
        return jsafeCryptoClass;
    }

    static boolean checkFipsCompliance(StringBuilder checkFips140Compliance)
    {
        Boolean fipsCompliant;

        boolean fullyCompliant = false;

        // A null buffer is replaced by a local one, so the report is still built and logged but
        // the caller never sees it.
        if (null == checkFips140Compliance)
        {
            checkFips140Compliance = new StringBuilder();
        }
        // Without the provider or the CryptoJ class, the result is false and nothing is appended
        // to the report.
        if (!isFipsProviderInstalled())
        {
            return fullyCompliant;
        }

        Class jsafeCl = loadJsafeClass();
        if (jsafeCl == null)
        {
            return fullyCompliant;
        }

        fipsCompliant = null;
        try
        {
            // Static no-argument methods are invoked with a null receiver; a failure leaves
            // fipsCompliant null, which the branch below treats as not compliant.
            Method fipsComplianceMethod = jsafeCl.getDeclaredMethod("isFIPS140Compliant", (java.lang.Class<?>[]) null);
            assert fipsComplianceMethod != null;
            fipsCompliant = (Boolean) fipsComplianceMethod.
                    invoke(null, (java.lang.Object[]) null);
        } catch (Throwable e)
        {
            //could not execute for some reason, so log it
            fullyCompliant = false;
            String message = "JsafeJCE isFIPS140Compliant() invoke failed";
            checkFips140Compliance.append("\n").append(message);
            logger.debug(message);
        }

        // True needs both compliance and a passed self-test; for example, compliant with
        // selfTestPassed returning false gives the disabled message and false.
        if (fipsCompliant != null && fipsCompliant.booleanValue()) // means that crypto j provider is FIPS-140 Compliant
        {
            Boolean selfTestOk = null;
            try
            {
                Method selfTestPassedMethod = jsafeCl.getDeclaredMethod("selfTestPassed", (java.lang.Class<?>[]) null);
                assert selfTestPassedMethod != null;
                selfTestOk = (Boolean) (selfTestPassedMethod.invoke(null, (java.lang.Object[]) null));
            } catch (Throwable e)
            {
                //could not execute for some reason
                String message = "JsafeJCE selfTestPassed() invoke failed";
                logger.debug(message);
                checkFips140Compliance.append("\n").append(message);
            }

            if (selfTestOk != null && selfTestOk.booleanValue())
            {
                checkFips140Compliance.append("Crypto-J is FIPS140Compliant, power-up self-testing succeed");
                fullyCompliant = true;
            } else
            {
                checkFips140Compliance.append("Crypto-J is disabled, power-up self-testing failed");
                fullyCompliant = false;
            }
            logger.info(checkFips140Compliance.toString());
        } else
        {
            checkFips140Compliance.append("\n").append("Crypto-J is not FIPS140Compliant");
            logger.info(checkFips140Compliance.toString());
            fullyCompliant = false;
        }

        return fullyCompliant;
    }

    static String setFipsMode(int mode)
    {
        // mode 2 turns Crypto-J to its FIPS 140 mode (0), any other value to its non-FIPS 140 mode (1)

        StringBuilder stringBuilder = new StringBuilder();

        int jsafeFipsMode;
        // Only mode 2 maps to CryptoJ mode 0; MODE_NON_FIPS (0), MODE_RESERVED (1) or any other
        // value becomes CryptoJ mode 1 and NON_FIPS140_MODE.
        switch (mode)
        {
            case 2:
                jsafeFipsMode = 0;
                ARCryptoConstants.currentFipsMode = ARCryptoConstants.FIPS140_MODE;
                stringBuilder.append("FIPS140_MODE");
                break;
            default:
                jsafeFipsMode = 1;
                ARCryptoConstants.currentFipsMode = ARCryptoConstants.NON_FIPS140_MODE;
                stringBuilder.append("NON_FIPS140_MODE");
                break;
        }

        //method triggers the mode
        Class jsafeCl = loadJsafeClass();
        // ARCryptoConstants.currentFipsMode is already updated at this point, but fipsMode and
        // modeInitialized are not, because this branch returns early.
        if (jsafeCl == null)
        {
            stringBuilder.append(" can not turned in Fips library. Will use different providers for different level of encrytion needs. ");
            return stringBuilder.toString();
        }
        try
        {
            Method fipsModeMethod = jsafeCl.getDeclaredMethod("setMode", int.class);
            assert fipsModeMethod != null;
            // A failed invoke is only reported in the returned text; fipsMode is still recorded
            // below as if the call had succeeded.
            fipsModeMethod.invoke(null, jsafeFipsMode);
        } catch (Throwable e)
        {
            //could not execute for some reason, so log it
            String message = "JsafeJCE setMode() invoke failed. ";
            stringBuilder.append("\n").append(message);
            logger.debug(message);
        }

        // Stores the requested mode, not CryptoJ's numbering, so isAlgorithmAllowed compares it
        // against 2 and MODE_NON_FIPS.
        fipsMode = mode;
        if (!modeInitialized)
        {
            modeInitialized = true;
        }

        return stringBuilder.toString();
    }

    /**
     * Sets the FIPS mode on the first call, then tells whether the algorithm may be used in the current mode.
     *
     * @param algID        - id of the algorithm
     * @param isFips140Alg - whether FIPS 140 mode may be chosen for this algorithm
     * @return - true if the algorithm is allowed in the current mode
     */

    boolean isAlgorithmAllowed(int algID, boolean isFips140Alg)
    {
        // Starts as true, so every id is allowed unless FIPS is enabled and the provider is
        // installed.
        boolean isAllowed = true; 

        if (!modeInitialized)
        {
            lock.lock();
            try
            {
                // When the provider is missing, no mode is set, yet modeInitialized is still set
                // below, so this block does not run again.
                if (!modeInitialized && isFipsProviderInstalled()) //our inner thread lock verification  - thread locks are reentrant
                {
                    StringBuilder fipsComplianceBuilder = new StringBuilder();
                    
                    if (ARCryptoConstants.FIPS_ENABLED)
                    {
                        // The first caller's algorithm fixes the mode for all later calls: a
                        // FIPS-listed id with isFips140Alg true selects mode 2, after which only
                        // ids 8 and 9 pass; otherwise ids 1, 2, 3, 6 and 7 pass.
                        if (isFips140Alg && isInFipsList(algID))
                        {
                            fipsMode = 2;
                        } else
                        {
                            fipsMode = MODE_NON_FIPS;
                        }

                        String initResult = setFipsMode(fipsMode);
                        fipsComplianceBuilder.append(initResult);
                    } else
                    {
                        String initResult = setFipsMode(MODE_NON_FIPS);
                        fipsComplianceBuilder.append(initResult);
                    }
                    logger.info(fipsComplianceBuilder.toString());
                }
                this.modeInitialized = true;
            } catch (Exception e)
            {
                // If an exception escapes before modeInitialized is set, it is only logged and the
                // next call repeats the initialisation.
                logger.error(e.getLocalizedMessage());
            }
            finally {
                lock.unlock();
            }
        }

        if (ARCryptoConstants.FIPS_ENABLED && isFipsProviderInstalled())
        {
            switch (fipsMode)
            {
                case MODE_NON_FIPS:
                    isAllowed = nonFipsAllowedIds.contains(algID);
                    break;
                case 2:
                    isAllowed = fipsAllowedIds.contains(algID);
                    break;
                default:
                    isAllowed = false;
                    break;
            }
        }

        return isAllowed;
    }

    static boolean isInFipsList(int algID)
    {
        final int[] fipsList = ARCryptoConstants.FIPS_ALGORITHM_IDS;
        boolean isInList = false;
        // Linear scan of the FIPS id list that stops at the first match; an empty list gives
        // false.
        for (int i = 0; i < fipsList.length; i++)
        {
            if (fipsList[i] == algID)
            {
                isInList = true;
                break;
            }
        }
        return isInList;
    }
}
