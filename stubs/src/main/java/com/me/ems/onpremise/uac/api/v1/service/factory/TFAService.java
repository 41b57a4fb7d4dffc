// Stand-in for the maker's two-factor service contract (not the real framework): the request to disable two-factor sign-in for good.
package com.me.ems.onpremise.uac.api.v1.service.factory;

import java.util.Map;

public interface TFAService {
    void postTfaDisablingDataToCreator(Map tfaExtensionDetail, String userName) throws Exception;
}
