/*
 * Builds a description of one integrated product from a JSON row of product details and works out
 * the address it should be reached at. The JSON constructor copies names and flags from the row.
 * It takes host, port and protocol either from the row or, for custom apps, from the parent
 * product's database row. It may then switch an http address to https by asking the product's REST
 * API for its https port. Both URLs are built last, so they reflect any switch; the other members
 * are plain accessors.
 */
package com.me.rmm.server.api.v1.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.manageengine.ads.fw.util.CommonUtil;
import com.me.dc.common.api.utils.I18N;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.DBUtil;
import com.me.rmm.util.RmmUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IntegratedProductsDto {
	
	private static Logger logger = Logger.getLogger("RmmLogger");
	
	private String productName;
	private Long productId;
	/**
	 * The JSON constructor never sets this; it stays null unless the setter fills it.
	 */
	private Long customProductId;
	private String productDisplayName;
	private String componentName;
	private String tagName;
	private Boolean isRemotelyHosted;
	private Boolean isCustomApp;
	private Boolean isIntegrated;
	private Boolean isEnabled;
	private Boolean isVisible;
	private Boolean isPrimaryProduct;
	private String iconDisplayName;
	private String iconStyle;
	private Integer port;
	private String host;
	private String protocol;
	private String url;
	private String domainUrl;
	private Long priority;
	/**
	 * The JSON constructor does not set this either, so it is null until the setter is called.
	 */
	private String onClickOptionForCustomProduct;
	private String pathUrl;
	private String context;
	
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public IntegratedProductsDto() {
		super();
	}

	/**
	 * scheme must be non-null, since equals is called on it. Missing JSON keys do not throw:
	 * optString yields an empty string, optLong and optInt yield 0, and optBoolean yields false.
	 */
	public IntegratedProductsDto(JSONObject jsonObject,String scheme) throws Exception {
		
		this.productName = jsonObject.optString("PRODUCT_NAME");
		this.productId = jsonObject.optLong("PRODUCT_ID");
		this.productDisplayName = jsonObject.optString("DISPLAY_NAME");
		this.componentName = jsonObject.optString("COMPONENT_NAME");
		this.tagName = jsonObject.optString("TAG_NAME");
		this.isRemotelyHosted = jsonObject.optBoolean("IS_REMOTELY_HOSTED");
		this.isCustomApp = jsonObject.optBoolean("IS_CUSTOM_APP");
		this.isIntegrated = jsonObject.optBoolean("IS_INTEGRATED");
		this.isEnabled = jsonObject.optBoolean("IS_ENABLED");
		this.isVisible = jsonObject.optBoolean("IS_VISIBLE");
		this.isPrimaryProduct = jsonObject.optBoolean("IS_PRIMARY_PRODUCT");
		String iconDisplayNameKey = jsonObject.optString("ICON_DISPLAY_NAME");
		// The row holds a message key rather than text; it is resolved to localized text here with
		// no format arguments.
		this.iconDisplayName = I18N.getMsg(iconDisplayNameKey, new Object[0]);
		this.iconStyle = jsonObject.optString("ICON_STYLE");
		// optBoolean gives false for a missing key, so unboxing isCustomApp here cannot hit null.
		if (isCustomApp) {
			// custom apps are served by the parent product, so take its connection details
			Criteria parentProduct = new Criteria(new Column("ADSProductDetails", "PRODUCT_ID"), AdsCommonUtilExtn.getParentProductId(), QueryConstants.EQUAL);
			// All three connection values are read with the same criteria, so they come from the
			// same parent-product row.
			this.port = (Integer) DBUtil.getColumnValue("ADSProductDetails","PORT", parentProduct);
			this.host = (String) DBUtil.getColumnValue("ADSProductDetails","HOST", parentProduct);
			this.protocol = (String) DBUtil.getColumnValue("ADSProductDetails","PROTOCOL", parentProduct);
		} else {
			this.port = jsonObject.optInt("PORT");
			this.host = jsonObject.optString("HOST");
			this.protocol = jsonObject.optString("PROTOCOL");
		}
		// Only an http target reached from an https request is switched; any other combination
		// keeps the stored values.
		if(scheme.equals("https") && protocol.equals("http")) {
			RestAPI restAPI = new RestAPI();
			// This local shadows the field only inside the block: a custom app asks its parent
			// product, and any other product asks itself.
			Long productId = isCustomApp ? CommonUtil.getParentProductId(): this.productId;
			Long apiID = RestAPIUtil.getAPIId(productId, "GET_WEB_SERVER_PORT");
			try {
				restAPI.execute(apiID, new Properties());
				JSONObject resp = (JSONObject) restAPI.getResponseObject();
				// The port is assigned only after get and valueOf succeed, and the protocol after
				// that. A missing httpsPort key or a non-numeric value therefore leaves the http
				// address whole. For example, http on 8080 with httpsPort 8443 becomes https on
				// 8443.
				this.port = Integer.valueOf(resp.get("httpsPort").toString());
				this.protocol="https";
			}catch(Exception exception){
				// The failure is logged and swallowed, so the object is still built with the
				// stored http address.
				logger.log(Level.WARNING,"Error getting web server port from product :: "+productName,exception);
			}
		}
		this.priority = jsonObject.optLong("PRIORITY_ID");
		this.context = jsonObject.optString("CONTEXT");
		// Outside the block productId means the field again, so the home path uses the product's
		// own id even for custom apps.
		this.pathUrl = RmmUtil.getHomeURI(productId);
		// domainUrl is built from protocol, host and port alone; url adds the context and home
		// path to the same three values.
		this.domainUrl = AdsCommonUtilExtn.constructURL(protocol, host, port);
		this.url = AdsCommonUtilExtn.constructURL(protocol, host, port, this.context, this.pathUrl);
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getCustomProductId() {
		return customProductId;
	}

	public void setCustomProductId(Long customProductId) {
		this.customProductId = customProductId;
	}

	public String getProductDisplayName() {
		return productDisplayName;
	}

	public void setProductDisplayName(String productDisplayName) {
		this.productDisplayName = productDisplayName;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * These accessor names drop the "is" prefix that the Boolean fields carry.
	 */
	public Boolean getRemotelyHosted() {
		return isRemotelyHosted;
	}

	public void setRemotelyHosted(Boolean remotelyHosted) {
		isRemotelyHosted = remotelyHosted;
	}

	public Boolean getCustomApp() {
		return isCustomApp;
	}

	public void setCustomApp(Boolean customApp) {
		isCustomApp = customApp;
	}

	public Boolean getIntegrated() {
		return isIntegrated;
	}

	public void setIntegrated(Boolean integrated) {
		isIntegrated = integrated;
	}

	public Boolean getEnabled() {
		return isEnabled;
	}

	public void setEnabled(Boolean enabled) {
		isEnabled = enabled;
	}

	public Boolean getVisible() {
		return isVisible;
	}

	public void setVisible(Boolean visible) {
		isVisible = visible;
	}

	public Boolean getPrimaryProduct() {
		return isPrimaryProduct;
	}

	public void setPrimaryProduct(Boolean primaryProduct) {
		isPrimaryProduct = primaryProduct;
	}

	public String getIconDisplayName() {
		return iconDisplayName;
	}

	public void setIconDisplayName(String iconDisplayName) {
		this.iconDisplayName = iconDisplayName;
	}

	public String getIconStyle() {
		return iconStyle;
	}

	public void setIconStyle(String iconStyle) {
		this.iconStyle = iconStyle;
	}

	/**
	 * Port, host and protocol hold the values after any https switch, which may differ from the
	 * source JSON.
	 */
	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Setting url does not rebuild it from its parts, and changing protocol, host, port, context
	 * or pathUrl through setters does not rebuild url or domainUrl.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}

	public String getDomainUrl() {
		return domainUrl;
	}

	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}

	public String getOnClickOptionForCustomProduct() {
		return onClickOptionForCustomProduct;
	}

	public void setOnClickOptionForCustomProduct(String onClickOptionForCustomProduct) {
		this.onClickOptionForCustomProduct = onClickOptionForCustomProduct;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
	
}
