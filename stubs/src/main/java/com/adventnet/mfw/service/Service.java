// Stand-in for the maker's module-framework service contract (not the real framework): the host launcher creates, starts and stops these.
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {
    void create(DataObject dataObject) throws Exception;
    void start() throws Exception;
    void stop() throws Exception;
    void destroy() throws Exception;
}
