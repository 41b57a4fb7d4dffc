package com.me.rmm.ads;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSynchronizer;
import com.manageengine.ads.fw.util.jumpto.JumpToHandler;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.ads.util.IntegrationProductUtil;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RmmIntegrationSettingsUtil {
    private static Logger logger = Logger.getLogger("RmmLogger");

    public static void updateAllIntegratedProductsToHttps(boolean isUpdateNow){
        logger.log(Level.INFO,":::::: RMM : Updating all integrated products to HTTPS ::::::");
        try {
            JSONArray productList = RmmUtil.getProductList();
            for (int i = 0; i < productList.length(); i++) {
                JSONObject productDetails = productList.getJSONObject(i);
                Long productId = productDetails.getLong("PRODUCT_ID");
                updateIntegratedProductsToProtocol("https", productId, isUpdateNow);
            }
            RmmUtil.saveOrUpdateRmmParam("RMM_IS_ENABLE_HTTPS", Boolean.TRUE);
            DBSynchronizer.syncWithSubscribers();
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Exception when updating all integrated products to HTTPS",ex);
        }
    }

    public static void updateIntegratedProductsToProtocol(String protocol,Long productId, boolean isUpdateNow) {

        String host = RmmUtil.getValueFromRmmParam("RMM_SERVER_HOST");
        updateIntegratedProductsToProtocol(protocol,host,productId,isUpdateNow);
    }

    private static void updateDefaultProductHost() {
        logger.log(Level.INFO, "Inside update host name method..");
        try {
            String serverHome = System.getProperty("server.home");
            File inputFile = new File(serverHome + File.separator + "conf/RMM/ADSProductDetails.xml");
            if (inputFile.exists()) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(inputFile);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("ADSProductDetails");
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        logger.log(Level.INFO, eElement.toString());
                        String productName = eElement.getAttribute("INTEGRATED_PRODUCT_NAME");
                        String port = eElement.getAttribute("PORT");
                        String protocol = eElement.getAttribute("PROTOCOL");
                        int portNumber = Integer.parseInt(port);
                        logger.log(Level.INFO, "product : " + productName + " port number : " + port);
                        String hostName = InetAddress.getLocalHost().getHostName().toLowerCase();
                        if (!StringUtils.equalsIgnoreCase(hostName, "null")) {
                            RmmUtil.saveOrUpdateRmmParam("RMM_SERVER_HOST", hostName);
                            DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("ADSProductDetails", new Criteria(new Column("ADSProductDetails", "INTEGRATED_PRODUCT_NAME"), productName, QueryConstants.EQUAL));

                            Row adsProductDetails = dataObject.getFirstRow("ADSProductDetails");
                            adsProductDetails.set("PROTOCOL", protocol.toLowerCase());
                            adsProductDetails.set("HOST", hostName);
                            adsProductDetails.set("PORT", portNumber);
                            dataObject.updateRow(adsProductDetails);
                            AdsCommonUtilExtn.getPersistence().update(dataObject);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Problem in ADSService:updateProductHost:" + e.getMessage(), e);
        }
    }
    public static void updateIntegratedProductsToProtocol(String protocol,String hostName,Long productId, boolean isUpdateNow) {
        Object port = null;
        try {
            RestAPI restAPI = new RestAPI();
            restAPI.execute(RestAPIUtil.getAPIId(productId, "GET_WEB_SERVER_PORT"), new Properties());
            Object responseJSON = restAPI.getResponseObject();
            if (responseJSON instanceof JSONObject) {
                port = ((JSONObject) responseJSON).get(protocol + "Port");
            }
        } catch (Exception e){
            logger.log(Level.SEVERE, "Error in getting https port for product :: "+AdsCommonUtilExtn.getProductName(productId),e);
        }
        if(port == null || port.toString().trim().isEmpty()) //Do not save integration update request if port is not valid
        {
            return;
        }

        Map host = new HashMap<>();
        host.put("PROTOCOL", protocol);
        host.put("HOST", hostName);
        host.put("PORT", port);


        try {
            DataObject rmmIntegEventDO = AdsCommonUtilExtn.getPersistence().get("RmmIntegrationUpdateEvent", new Criteria(new Column("RmmIntegrationUpdateEvent", "PRODUCT_ID"),
                    productId, QueryConstants.EQUAL));
                    if(rmmIntegEventDO.isEmpty()){
                        Row row = new Row("RmmIntegrationUpdateEvent");
                        row.set("PRODUCT_ID", productId);
                        row.set("REQUEST_PARAM", new JSONObject(host).toString());
                        row.set("STATUS", 0);
                        row.set("ERROR_RESPONSE", "");
                        row.set("MODIFIED_TIME", System.currentTimeMillis());
                        rmmIntegEventDO.addRow(row);
                        AdsCommonUtilExtn.getPersistence().add(rmmIntegEventDO);
                    }else{
                        Row row = rmmIntegEventDO.getFirstRow("RmmIntegrationUpdateEvent"); 
                        row.set("PRODUCT_ID", productId);
                        row.set("REQUEST_PARAM", new JSONObject(host).toString());
                        row.set("STATUS", 0);
                        row.set("ERROR_RESPONSE", "");
                        row.set("MODIFIED_TIME", System.currentTimeMillis());
                        rmmIntegEventDO.updateRow(row);
                        AdsCommonUtilExtn.getPersistence().update(rmmIntegEventDO);
                    }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in saving integration settings for product :: "+AdsCommonUtilExtn.getProductName(productId),e);
        }
                if(isUpdateNow){
                    updateIntegratedProducts();
                }
        
    }
    public static void updateIntegratedProductsToHttps(String protocol,String hostName,Long productId, boolean isUpdateNow) {
        updateIntegratedProductsToProtocol("https", hostName,productId,isUpdateNow);
    }
    public static void updateProductPort() {
        logger.log(Level.INFO, "Inside update product port method..");
        try {
            String serverHome = System.getProperty("server.home");
            File inputFile = new File(serverHome + File.separator + "conf/RMM/ADSProductDetails.xml");
            if (inputFile.exists()) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(inputFile);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("ADSProductDetails");
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        logger.log(Level.INFO, eElement.toString());
                        String productName = eElement.getAttribute("INTEGRATED_PRODUCT_NAME");
                        String port = eElement.getAttribute("PORT");
                        int portNumber = Integer.parseInt(port);
                        logger.log(Level.INFO, "product : " + productName + " port number : " + port);
                        UpdateQuery updateQuery = new UpdateQueryImpl("ADSProductDetails");
                        updateQuery.setUpdateColumn("PORT", portNumber);
                        updateQuery.setCriteria(new Criteria(Column.getColumn("ADSProductDetails", "INTEGRATED_PRODUCT_NAME"), productName, QueryConstants.EQUAL));
                        logger.log(Level.INFO, "Query : " + RelationalAPI.getInstance().getUpdateSQL(updateQuery));
                        AdsCommonUtilExtn.getPersistence().update(updateQuery);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Problem in ADSService:updateProductHost:" + e.getMessage(), e);
        }
    }
    public static void updateIntegratedProducts(){
        try{
            Criteria criteria = new Criteria(new Column("RmmIntegrationUpdateEvent", "STATUS"),0, QueryConstants.EQUAL);
            DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("RmmIntegrationUpdateEvent", criteria);
            logger.log(Level.INFO, "Update Products - RmmIntegrationUpdateEvent.do size : " + dataObject.size("RmmIntegrationUpdateEvent"));
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("RmmIntegrationUpdateEvent");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    Long productId = row.get("PRODUCT_ID") != null ? Long.parseLong(row.get("PRODUCT_ID").toString()) : null;
                    JSONObject requestParam = new JSONObject(row.get("REQUEST_PARAM").toString());
                    if(productId != null){
                        String productName = AdsCommonUtilExtn.getProductName(productId);
                        logger.log(Level.INFO, "Updating RmmIntegrationUpdateEvent for product - " + productName);
                        JSONObject productSettings = JumpToHandler.getProductSettings(productName, null, false, false, false);
                        String priorityId = String.valueOf(AdsCommonUtilExtn.getADSProductDetails(productName).getLong("PRIORITY_ID"));
                        if(productSettings.has(priorityId)){
                            productSettings = productSettings.getJSONObject(priorityId);
                            Map map = CommonUtil.jsonObjectToMap(productSettings);
                            map.putAll(CommonUtil.jsonObjectToMap(requestParam));
                            map.put("mTCall", "save");
                            map.put("UPDATE_TYPE", "update");
                            productSettings = CommonUtil.mapToJSONObject(map);
                            JSONObject response = new IntegrationProductUtil().initProductSettingsUpdate(productSettings);
                            logger.log(Level.INFO, "Updating RmmIntegrationUpdateEvent response - " + response);
                            if(response.optString("STATUS", "").equals("Success")){
                                row.set("STATUS", 1);
                            }else{
                                row.set("STATUS", 2);
                                row.set("ERROR_RESPONSE", response.optString("MESSAGE", ""));
                            }
                            row.set("MODIFIED_TIME", new Date().getTime());
                            dataObject.updateRow(row);
                        }
                    }
                }
                AdsCommonUtilExtn.getPersistence().update(dataObject);
            }else {
                //when all rows are success - reset ADSProductDetails to default
                String valueFromRmmParam = RmmUtil.getValueFromRmmParam("UPDATE_DEFAULT_INTEGRATION_SETTINGS");
                logger.log(Level.WARNING,"Resetting ADSProductDetails to default - {0}",valueFromRmmParam);
                if(valueFromRmmParam!= null && valueFromRmmParam.equals("true")) {
                    updateDefaultProductHost();
                    RmmUtil.saveOrUpdateRmmParam("UPDATE_DEFAULT_INTEGRATION_SETTINGS", Boolean.FALSE);
                }
            }

        } catch (Exception e){
            logger.log(Level.SEVERE, "Error in updating RmmIntegrationUpdateEvent", e);
        }
    }
}
