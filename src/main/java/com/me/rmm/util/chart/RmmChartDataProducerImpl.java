/*
 * Turns dashboard chart names into localized axis labels, raw counts and drawable entries for
 * several dashboard cards. getGraphValues returns name-to-count maps, and
 * getGraphColumnsWithValues turns such maps into coloured GraphEntry lists with click-through
 * links. Counts come from the inventory utilities, a patch producer, a dashboard service keyed by
 * numeric customer IDs taken from the request parameters, or a last-contact query on managed
 * mobile devices built here. Names that no case handles go to the parent producer for labels and
 * entries, and yield an empty map from getGraphValues.
 */
package com.me.rmm.util.chart;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.webclient.graphs.data.PatchGraphDataProducerImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;
import com.me.mdm.server.util.CalendarUtil;
import com.me.rmm.server.api.v1.service.RmmDashboardService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class RmmChartDataProducerImpl extends GraphDataProducer {

    /**
     * All errors caught in this class are logged here at SEVERE level.
     */
    private static Logger logger = Logger.getLogger("RmmLogger");
    /**
     * Each producer instance creates its own service. The OPM and device-type charts read their
     * counts from it.
     */
    private RmmDashboardService dashboardService=new RmmDashboardService();

    @Override
    public HashMap<String, String> getChartProps(String graphName,HashMap paramMap) throws Exception {
        HashMap<String, String> chartProps = new HashMap<String, String>();
        switch (graphName) {
            case "rmm_computer_by_os":
                chartProps.put("title", I18N.getMsg("rmm.home.dashboard.card.dc_system_by_os"));
                chartProps.put("xaxislabel", I18N.getMsg("dc.common.OPERATING_SYSTEM"));
                chartProps.put("yaxislabel", I18N.getMsg("dc.common.NO._OF_COMPUTERS"));
                break;
            case "opm_network_by_severity" :
                chartProps.put("title", I18N.getMsg("rmm.home.dashboard.card.opm_network_by_severity"));
                chartProps.put("xaxislabel", I18N.getMsg("rmm.home.dashboard.severity"));
                chartProps.put("yaxislabel", I18N.getMsg("rmm.home.dashboard.no_of_devices"));
                break;
            case "opm_active_alarm" :
                chartProps.put("title", I18N.getMsg("rmm.home.dashboard.card.opm_active_alarm"));
                chartProps.put("xaxislabel", I18N.getMsg("rmm.home.dashboard.severity"));
                chartProps.put("yaxislabel", I18N.getMsg("rmm.home.dashboard.no_of_alarms"));
                break;
            case "rmm_device_by_type":
                chartProps.put("title", I18N.getMsg("rmm.home.dashboard.card.rmm_device_type"));
                chartProps.put("xaxislabel", I18N.getMsg("rmm.home.dashboard.device_type"));
                chartProps.put("yaxislabel", I18N.getMsg("rmm.home.dashboard.no_of_devices"));
                break;
            default: 
                chartProps = super.getChartProps(graphName,paramMap);
                break;
        }
        return chartProps;
    }
    
    
     @Override
    public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap paramsMap) throws Exception
    {
        // The customer and login IDs are only passed to getComputerByOs. The other cases read
        // their scope from paramsMap.
        Long custId = CustomerInfoUtil.getInstance().getCustomerId(); 
        Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
        HashMap<String, Long> map = new HashMap<String, Long>();
        switch (graphName) {
            case "rmm_computer_by_os" :
                HashMap<String, Long> graphData = getComputerByOs(graphName, paramsMap, techId, custId);
                GraphUtil util = GraphUtil.getInstance();
                int index = 0;
                // getComputerByOs returns null when the inventory query fails, so the chart is
                // then drawn with no entries.
                if (graphData != null) {
                    for (Map.Entry<String, Long> e : graphData.entrySet()) {
                        String key = e.getKey();
                        int value = Integer.valueOf(graphData.get(key).toString());
                        GraphEntry gEntry = new GraphEntry();
                        gEntry.setName(key);
                        gEntry.setLabel(key);
                        gEntry.setValue(Long.valueOf(value));
                        gEntry.setColor(util.getColorFromColorMap(index));
                        // The OS name is joined into the report link exactly as it is, so the
                        // report receives the same string the chart shows.
                        gEntry.setActionLink("function::/webclient#/uems/reports/inventory/reports/1110?osName="+key+"::{}");
                        graphEntries.add(gEntry);
                        // The colour index moves on only after a positive count. For counts 5, 0
                        // and 3 the colours used are 0, 1 and 1.
                        if (value > 0) {
                            index++;
                        }
                    }
                }
                break;
            
            case "rmm_patch_status_summary" :
                // The parent builds the entries for this name, and each one then gets the same
                // vulnerable-patch report link.
                graphEntries = super.getGraphColumnsWithValues(graphName,paramsMap);
                DCCoreUserHandler.isUserInRole(DCCoreUserHandler.getLoginId(), "PatchMgmt_Read");
                for (GraphEntry g: graphEntries) {
                    g.setActionLink("function::/webclient#/uems/reports/patch/reports/vulnerable-patch::{}");
                }
                break;
            case "rmm_system_health_summary" :
                graphEntries = super.getGraphColumnsWithValues(graphName,paramsMap);
                DCCoreUserHandler.isUserInRole(DCCoreUserHandler.getLoginId(), "PatchMgmt_Read");
                for (GraphEntry g: graphEntries) {
                    g.setActionLink("function::/webclient#/uems/reports/patch/reports/system-health-report::{}");
                }
                break;
            case "opm_network_by_severity" :
                // StringUtils.isNumeric accepts only digits, so values such as "-1" or "12.5" skip
                // the block and leave the list empty.
                if(paramsMap.containsKey("opmCustomerID") && paramsMap.get("opmCustomerID")!=null && !(paramsMap.get("opmCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("opmCustomerID").toString())) {
                    Long opmCustomerID=Long.valueOf((String)paramsMap.get("opmCustomerID"));
                    map=dashboardService.getOpmDeviceBySeverity(opmCustomerID,"Network");
                    // All severity entries share one link to the monitoring device list.
                    this.setGraphEntries(map,graphEntries, "function::/apiclient/ember/index.jsp#/Inventory/List/Monitoring/Devices::{}");
                }
                break;
            case "opm_active_alarm":
                if(paramsMap.containsKey("opmCustomerID") && paramsMap.get("opmCustomerID")!=null && !(paramsMap.get("opmCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("opmCustomerID").toString())) {
                    Long opmCustomerID=Long.valueOf((String)paramsMap.get("opmCustomerID"));
                    map=dashboardService.getOpmActiveAlarmCount(opmCustomerID);
                    this.setGraphEntries(map,graphEntries, "function::/apiclient/ember/index.jsp#/Alarms/Alarm/Active::{}");
                }
                break;
            case "rmm_device_by_type":
                if(paramsMap.containsKey("opmCustomerID") && paramsMap.get("opmCustomerID")!=null && !(paramsMap.get("opmCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("opmCustomerID").toString())
                   && paramsMap.containsKey("dcCustomerID") && paramsMap.get("dcCustomerID")!=null && !(paramsMap.get("dcCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("dcCustomerID").toString())){
                    // Both IDs must pass the digit check. A missing or bad ID on either side skips
                    // both lookups.
                    Long dcCustomerID=Long.valueOf((String)paramsMap.get("dcCustomerID"));
                    Long opmCustomerID=Long.valueOf((String)paramsMap.get("opmCustomerID"));
                    
                    HashMap<String,Long> dc=dashboardService.getDcDeviceCountByCategory(dcCustomerID);
                    HashMap<String,Long> opm=dashboardService.getOpmDeviceCountByCategory(opmCustomerID,"Network");
                    
                    // Desktop categories are added first and network categories after them in the
                    // same list. A category name found on both sides appears as two separate
                    // entries, each with its own link.
                    this.setGraphEntries(dc,graphEntries, "function::/mdmClient.do?actionToCall=inventory#/mdmp/inventory/devicesList::{}");
                    this.setGraphEntries(opm,graphEntries, "function::/apiclient/ember/index.jsp#/Inventory/List/Monitoring/Devices::{}");
                }                
                break;
            default:
                graphEntries= super.getGraphColumnsWithValues(graphName,paramsMap);
                break;
        }
        return graphEntries;
    }
   
     /**
      * Returns plain name-to-count maps for the same charts, without colours or links. Names not
      * handled, or OPM and device-type requests whose customer IDs fail the digit check, get a new
      * empty map.
      */
     public HashMap<String,Long> getGraphValues(String graphName, HashMap paramsMap) throws Exception {
        Long custId = CustomerInfoUtil.getInstance().getCustomerId(); 
        Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        HashMap<String, Long> map= new HashMap<String, Long>();
        switch (graphName) {
            case "rmm_computer_by_os" :
                return getComputerByOs(graphName, paramsMap, techId, custId);
            case "rmm_patch_status_summary" :
                // The patch charts reuse the patch producer under its own names, the same names
                // without the "rmm_" prefix.
                return new PatchGraphDataProducerImpl().getGraphValues("patch_status_summary", paramsMap);
            case "rmm_system_health_summary" :
                return new PatchGraphDataProducerImpl().getGraphValues("system_health_summary", paramsMap);
            case "rmm_mob_last_contact_time":
            // Both names lead to the same five inactivity buckets.
            case "mdmLastSeenBreakdownCount":
                return getMdmLastContact(graphName,paramsMap);
            case "opm_network_by_severity" :
                if(paramsMap.containsKey("opmCustomerID") && paramsMap.get("opmCustomerID")!=null && !(paramsMap.get("opmCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("opmCustomerID").toString())) {
                    Long opmCustomerID=Long.valueOf((String)paramsMap.get("opmCustomerID"));
                    return dashboardService.getOpmDeviceBySeverity(opmCustomerID,"Network");
                }
            // If the ID check fails, control breaks out of the switch and reaches the empty-map
            // return.
            break;
            case "opm_active_alarm":
                if(paramsMap.containsKey("opmCustomerID") && paramsMap.get("opmCustomerID")!=null && !(paramsMap.get("opmCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("opmCustomerID").toString())) {
                    Long opmCustomerID=Long.valueOf((String)paramsMap.get("opmCustomerID"));
                    return dashboardService.getOpmActiveAlarmCount(opmCustomerID);
                }
            break;
            case "rmm_device_by_type":
                if(paramsMap.containsKey("opmCustomerID") && paramsMap.get("opmCustomerID")!=null && !(paramsMap.get("opmCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("opmCustomerID").toString())
                   && paramsMap.containsKey("dcCustomerID") && paramsMap.get("dcCustomerID")!=null && !(paramsMap.get("dcCustomerID").toString().isEmpty()) && StringUtils.isNumeric(paramsMap.get("dcCustomerID").toString())){
                    Long dcCustomerID=Long.valueOf((String)paramsMap.get("dcCustomerID"));
                    Long opmCustomerID=Long.valueOf((String)paramsMap.get("opmCustomerID"));
                    
                    HashMap<String,Long> dc=dashboardService.getDcDeviceCountByCategory(dcCustomerID);
                    HashMap<String,Long> opm=dashboardService.getOpmDeviceCountByCategory(opmCustomerID,"Network");
                    // Unlike getGraphColumnsWithValues, this merges the two maps into one. When
                    // the same category name is on both sides, the network count replaces the
                    // desktop count because it is put last.
                    map=new HashMap<String,Long>() {{
                        putAll(dc);
                        putAll(opm);
                    }};
                    return map;
                }
                break;
            default:
                break;
        }
        return new HashMap<>();
    }
     
    /**
     * This overload passes a null link, so the entries it builds have no action link set.
     */
    private void setGraphEntries(HashMap<String,Long> graphData,LinkedList<GraphEntry> graphEntries){
        this.setGraphEntries(graphData,graphEntries, null);
    }
    
    /**
     * Keys are read in the map's own iteration order. For a HashMap that order is not sorted, so
     * entry order and colours follow it. Each count is read as an int before being stored back as
     * a Long. An empty or null link leaves the entry's link unset.
     */
    private void setGraphEntries(HashMap<String,Long> graphData,LinkedList<GraphEntry> graphEntries,String staticActionLink){
        GraphUtil util = GraphUtil.getInstance();
        int index = 0;
        ArrayList<String> keylist= new ArrayList<String>(graphData.keySet());
        for (int a = 0; a < keylist.size(); a++) {
            String key = keylist.get(a);
            // The value is fetched by key again rather than taken from an entry. A null count
            // would fail here.
            int value = Integer.valueOf(graphData.get(key).toString());
            GraphEntry gEntry = new GraphEntry();
            gEntry.setName(key);
            gEntry.setLabel(key);
            gEntry.setValue(Long.valueOf(value));
            gEntry.setColor(util.getColorFromColorMap(index));
            if (staticActionLink != null && !staticActionLink.isEmpty()) {
                gEntry.setActionLink(staticActionLink);
            }
            graphEntries.add(gEntry);
            if (value > 0) {
                index++;
            }
        }
    }

    /**
     * The "all" option on domain, branch or group means no filter, and those values become null.
     * Any other branch or group value must parse as a Long, and that parse is not inside the try.
     * The graph name must be rmm_computer_by_os, otherwise the result is null.
     */
    private HashMap<String,Long> getComputerByOs(String graphName, HashMap paramsMap, Long technicianID, Long customerID) {
        String branch = (String) paramsMap.get("branch");
        if (branch == null) {
            // "branch" wins when both are present. "branchOffice" is used only when "branch" is
            // absent.
            branch = (String) paramsMap.get("branchOffice");
        }
        String domain = (String) paramsMap.get("domain");
        String group = (String) paramsMap.get("group");
        Long branchID = null;
        Long customGroupID = null;
        if ("all".equals(domain)) {
            domain = null;
        }
        if ("all".equals(branch)) {
            branch = null;
        }
        if ("all".equals(group)) {
            group = null;
        }
        if (branch != null) {
            branchID = Long.valueOf(branch);
        }
        if (group != null) {
            customGroupID = Long.valueOf(group);
        }
        if (graphName.equalsIgnoreCase("rmm_computer_by_os")) {
            if (customGroupID == null) {
                try {
                   // Without a custom group, the per-OS counts come from getComputerByOSCount. Any
                   // exception is logged and turned into a null result.
                   return InvDBUtil.getInstance().getComputerByOSCount(domain, branchID, customerID, technicianID);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Error in getting computer_by_os graph", e);
                    return null;
                }
            } else {
                // A custom group switches to a different inventory query. Exceptions from this
                // call are not caught here.
                return InvDBUtil.getInstance().getComputerCountByOSGraph(branchID, domain, customGroupID, customerID, technicianID);
            }
        }
        return null;
    }
    
    /**
     * Counts one customer's managed mobile devices into five buckets by how many days before today
     * their agent last made contact. The buckets are keyed by fixed column names and kept in that
     * order by the LinkedHashMap.
     */
    private LinkedHashMap getMdmLastContact(String graphName,HashMap paramsMap) {
        LinkedHashMap lastContactHashMap = new LinkedHashMap();
        DMDataSetWrapper ds = null;
        Long currentTime = SyMUtil.getCurrentTimeInMillis();
        // One day in milliseconds is 86,400,000. The L suffix keeps the product in long
        // arithmetic.
        Long oneDay = 24*60*60*1000L;
        String inactive0to3 = "inactive0to3";
        String inactive4to7 = "inactive4to7";
        String inactive8to15 = "inactive8to15";
        String inactive16to30 = "inactive16to30";
        String inactiveAbove30 = "inactiveAbove30";
        String[] graphColumns = {inactive0to3, inactive4to7, inactive8to15, inactive16to30, inactiveAbove30};
        // Every bucket starts at zero, so a query with no row, or one that fails before filling
        // the map, still returns all five keys.
        for (String columnName : graphColumns) {
            lastContactHashMap.put(columnName,0L);
        }
        // A missing customerID or "all" falls back to the session customer. Any other value is
        // parsed as a long.
        Long customerID = paramsMap.get("customerID") != null && !paramsMap.get("customerID").equals("all") ? Long.parseLong(paramsMap.get("customerID").toString()) : com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId().longValue();
        // All bucket bounds are measured from the start of today, not from the current instant.
        // Devices that made contact earlier today therefore count as 0 days inactive.
        long presentDayStartinMillis = CalendarUtil.getInstance().getStartTimeOfTheDay(currentTime).getTime();
        long presentDayEndinMillis = CalendarUtil.getInstance().getEndTimeOfTheDay(currentTime).getTime();
        try{
            SelectQuery squery = new SelectQueryImpl(Table.getTable("ManagedDevice"));
            // Both joins are inner joins, so only devices with a Resource row and an AgentContact
            // row are counted.
            squery.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            squery.addJoin(new Join("ManagedDevice", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

            // Only devices whose MANAGED_STATUS equals 2 are counted.
            Criteria enrollSuccessCriteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL);
            // The bounds fit end to end. With S as today's start, 0to3 covers S-3d to the end of
            // today, and 4to7 covers S-7d to S-3d-1. 8to15 ends at S-7d-1, 16to30 runs from S-30d
            // to S-15d-1, and above-30 is strictly below S-30d. So each contact time up to today's
            // end falls into exactly one bucket.
            Criteria range0to3Criteria = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), new Long[]{presentDayStartinMillis - (3 * oneDay), presentDayEndinMillis},QueryConstants.BETWEEN);
            Criteria range4to7Criteria = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), new Long[]{presentDayStartinMillis - (7 * oneDay), presentDayStartinMillis - (3 * oneDay) - 1},QueryConstants.BETWEEN);
            Criteria range8to15Criteria = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), new Long[]{presentDayStartinMillis - (15 * oneDay), presentDayStartinMillis - (7 * oneDay) - 1},QueryConstants.BETWEEN);
            Criteria range16to30Criteria = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), new Long[]{presentDayStartinMillis - (30 * oneDay), presentDayStartinMillis - (15 * oneDay) - 1},QueryConstants.BETWEEN);
            // Because this test is strictly less than, a contact exactly at S-30d is counted in
            // the 16-to-30 bucket.
            Criteria rangeAbove30Criteria = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), presentDayStartinMillis - (30 * oneDay), QueryConstants.LESS_THAN);


            // The customer and status filters go in the WHERE clause. The time ranges live only
            // inside the CASE expressions, so a single row carries all five buckets.
            squery.setCriteria(custCri.and(enrollSuccessCriteria));
            Column managedDeviceColumn = new Column("ManagedDevice","RESOURCE_ID");
            // Each CASE yields the device's RESOURCE_ID when its range matches, and adds no other
            // branch.
            CaseExpression inactive0to3Expression = new CaseExpression(inactive0to3);
            inactive0to3Expression.addWhen(range0to3Criteria,managedDeviceColumn);
            CaseExpression inactive4to7Expression = new CaseExpression(inactive4to7);
            inactive4to7Expression.addWhen(range4to7Criteria,managedDeviceColumn);
            CaseExpression inactive8to15Expression = new CaseExpression(inactive8to15);
            inactive8to15Expression.addWhen(range8to15Criteria,managedDeviceColumn);
            CaseExpression inactive16to30Expression = new CaseExpression(inactive16to30);
            inactive16to30Expression.addWhen(range16to30Criteria,managedDeviceColumn);
            CaseExpression inactiveAbove30Expression = new CaseExpression(inactiveAbove30);
            inactiveAbove30Expression.addWhen(rangeAbove30Criteria,managedDeviceColumn);


            // Each counted CASE column is given its bucket's name as its alias. The loop below
            // reads the values back by that name.
            squery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(inactive0to3Expression, Types.BIGINT, inactive0to3));
            squery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(inactive4to7Expression, Types.BIGINT, inactive4to7));
            squery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(inactive8to15Expression, Types.BIGINT, inactive8to15));
            squery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(inactive16to30Expression, Types.BIGINT, inactive16to30));
            squery.addSelectColumn(MDMUtil.getInstance().getCountCaseExpressionColumn(inactiveAbove30Expression, Types.BIGINT, inactiveAbove30));

            ds = DMDataSetWrapper.executeQuery(squery);
            // The select holds only counted columns and no grouping, so at most the first row is
            // read.
            if(ds.next())
            {
                for (String columnName : graphColumns) {
                    // The values are stored just as the data set returns them, replacing the zero
                    // defaults.
                    lastContactHashMap.put(columnName, ds.getValue(columnName));
                }
            }
        }
        catch(Exception e){
            // On failure the map is still returned, holding the zeros or whatever values were
            // stored before the error.
            logger.log(Level.SEVERE, "Exception in getInactiveDeviceCountsInRanges :{0}",e);
        }
        return lastContactHashMap;
    }
}
