package com.zaldetra.arsys.utils;

import java.util.Collections;
import java.util.List;

/**
 * Settings shared by the utility and encryption classes; the defaults are kept in code.
 */
public class ARCommonConfig {

    private static final ARCommonConfig INSTANCE = new ARCommonConfig();

    /** Id of the message set that holds the API messages, and the catalog it reads. */
    private static final String MESSAGE_SET_ID = "1";
    private static final String CATALOG_FILE_NAME = "classpath:com/zaldetra/arsys/utils/ARMessageCatalog";

    /** System property that turns the byte dumps on when "true". */
    private static final String LOG_BYTES_PROPERTY = "com.zaldetra.arsys.logBytes";

    private ARCommonConfig() {
    }

    public static ARCommonConfig getInstance() {
        return INSTANCE;
    }

    /** Whether byte arrays sent and received may be dumped to the debug log. */
    public boolean getLogBytes() {
        return Boolean.getBoolean(LOG_BYTES_PROPERTY);
    }

    public List<String> getMessageSetIds() {
        return Collections.singletonList(MESSAGE_SET_ID);
    }

    /** Base name of the catalog of a message set, or null for an unknown set. */
    public String getCatalogFileName(String messageSetId) {
        return MESSAGE_SET_ID.equals(messageSetId) ? CATALOG_FILE_NAME : null;
    }
}
