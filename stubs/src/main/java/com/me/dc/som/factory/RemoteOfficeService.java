// Stand-in for the maker's SOM remote-office service contract (not the real framework): remote-office details for the host's SOM API.
package com.me.dc.som.factory;

import java.util.Map;

public interface RemoteOfficeService {
    Map getRemoteOffice(Long remoteOfficeID, Long userID, Long customerID) throws Exception;
}
