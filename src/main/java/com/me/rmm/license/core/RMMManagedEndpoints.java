package com.me.rmm.license.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * In-memory managed endpoint counts per customer name, for DC computers (endpoint type 101), DC mobile
 * devices (201) and OpManager devices (any other type). The products' count lists hold one object per
 * customer with the keys "customerName" and "count".
 */
public class RMMManagedEndpoints {
    private static Logger logger = Logger.getLogger("RmmLogger");

    private static RMMManagedEndpoints managedEndpoints = null;

    private static final Long COMPUTER_TYPE = 101L;
    private static final Long MOBILE_DEVICE_TYPE = 201L;

    private final Map<String, RmmEndpointEntity> entities = new LinkedHashMap<>();

    public static synchronized RMMManagedEndpoints getInstance() {
        if (managedEndpoints == null) {
            managedEndpoints = new RMMManagedEndpoints();
        }
        return managedEndpoints;
    }

    public synchronized Long getTotalEndpoints() {
        return sum(RmmEndpointEntity::getTotalEndpointsCount);
    }

    public synchronized Long getTotalDcEndpoints() {
        return sum(RmmEndpointEntity::getDcEndpointsCount);
    }

    public synchronized Long getTotalMdmEndpoints() {
        return sum(RmmEndpointEntity::getMdmEndpointsCount);
    }

    public synchronized Long getTotalOpmEndpoints() {
        return sum(RmmEndpointEntity::getOpmEndpointsCount);
    }

    public synchronized Long getTotalEndpoints(String customer) {
        RmmEndpointEntity entity = entities.get(customer);
        return entity == null ? 0L : entity.getTotalEndpointsCount();
    }

    public synchronized Long getTotalMdmEndpoints(String customer) {
        RmmEndpointEntity entity = entities.get(customer);
        return entity == null ? 0L : entity.getMdmEndpointsCount();
    }

    public synchronized Long getTotalOpmEndpoints(String customer) {
        RmmEndpointEntity entity = entities.get(customer);
        return entity == null ? 0L : entity.getOpmEndpointsCount();
    }

    /** Sets the counts of the listed customers (managedStatus 1 = managed; otherwise they count none). */
    public synchronized void setEndpointsCount(int managedStatus, String productTag, List endpoints, Long endpointTypeId) {
        for (Object element : endpoints) {
            Map countMap = (Map) element;
            long count = managedStatus == 1 ? Long.parseLong(countMap.get("count").toString()) : 0L;
            setCount(getEntity(countMap.get("customerName").toString()), endpointTypeId, count);
        }
        logger.log(Level.FINE, "{0} endpoints count set : {1}", new Object[]{productTag, entities.values()});
    }

    /** Adds (managedStatus 1) or removes the listed customers' counts to / from the current counts. */
    public synchronized void updateEndpointsCount(int managedStatus, String productTag, List<Map<String, Object>> countByCustomer, Long endpointTypeId) {
        for (Map<String, Object> countMap : countByCustomer) {
            RmmEndpointEntity entity = getEntity(countMap.get("customerName").toString());
            long change = Long.parseLong(countMap.get("count").toString());
            long count = getCount(entity, endpointTypeId) + (managedStatus == 1 ? change : -change);
            setCount(entity, endpointTypeId, Math.max(0L, count));
        }
        logger.log(Level.FINE, "{0} endpoints count updated : {1}", new Object[]{productTag, entities.values()});
    }

    /** Customers missing from the product's count list no longer manage endpoints of that product. */
    public synchronized void removeUnManagedEndpointsCount(String productTag, List endpoints, Long endpointTypeId) {
        List<String> listed = new ArrayList<>();
        for (Object element : endpoints) {
            listed.add(((Map) element).get("customerName").toString());
        }
        for (RmmEndpointEntity entity : entities.values()) {
            if (!listed.contains(entity.getCustomerName())) {
                setCount(entity, endpointTypeId, 0L);
            }
        }
    }

    public synchronized void setRmmEndpointEntities(List<RmmEndpointEntity> rmmEndpointEntities) {
        entities.clear();
        for (RmmEndpointEntity entity : rmmEndpointEntities) {
            entities.put(entity.getCustomerName(), entity);
        }
    }

    public synchronized List<RmmEndpointEntity> getRmmEndpointEntities() {
        return new ArrayList<>(entities.values());
    }

    private RmmEndpointEntity getEntity(String customerName) {
        return entities.computeIfAbsent(customerName, RmmEndpointEntity::new);
    }

    private long getCount(RmmEndpointEntity entity, Long endpointTypeId) {
        if (COMPUTER_TYPE.equals(endpointTypeId)) {
            return entity.getDcEndpointsCount();
        }
        return MOBILE_DEVICE_TYPE.equals(endpointTypeId) ? entity.getMdmEndpointsCount() : entity.getOpmEndpointsCount();
    }

    private void setCount(RmmEndpointEntity entity, Long endpointTypeId, long count) {
        if (COMPUTER_TYPE.equals(endpointTypeId)) {
            entity.setDcEndpointsCount(count);
        } else if (MOBILE_DEVICE_TYPE.equals(endpointTypeId)) {
            entity.setMdmEndpointsCount(count);
        } else {
            entity.setOpmEndpointsCount(count);
        }
    }

    private Long sum(ToLongFunction<RmmEndpointEntity> count) {
        return entities.values().stream().mapToLong(count).sum();
    }
}
