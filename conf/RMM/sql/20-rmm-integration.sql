-- RMM's integration settings in the ADS tables: the products RMM integrates with, their addresses, home pages and the product APIs it calls.
-- COMPONENT_NAME = the product's licence name in RMM's bundled licence file (LicenseHandler / RMMLicenseService); the Admin custom app has none.
INSERT INTO "ADSProducts" ("PRODUCT_ID", "PRODUCT_NAME", "TAG_NAME", "COMPONENT_NAME", "PRIORITY_ID", "IS_PARENT", "IS_CUSTOM_APP", "IS_ENABLED", "DISPLAY_NAME", "ICON_DISPLAY_NAME") VALUES
  (1, 'DesktopCentral', 'DC', 'ManageEngine RMM Central', 1, TRUE, FALSE, TRUE, 'Management', 'rmm.ads.product.management'),
  (2, 'OpManager', 'OpManager', 'AdventNet ManageEngine OpManager', 2, FALSE, FALSE, TRUE, 'Monitoring', 'rmm.ads.product.monitoring'),
  (3, 'Admin', 'Admin', NULL, 3, FALSE, TRUE, TRUE, 'Admin', 'rmm.ads.product.admin')
  ON CONFLICT DO NOTHING;
-- Addresses (settings): DC = the host launcher itself, OpManager = the Monitoring Central server installed beside the server home.
INSERT INTO "ADSProductDetails" ("PRODUCT_ID", "INTEGRATED_PRODUCT_NAME", "PROTOCOL", "HOST", "PORT") VALUES
  (1, 'DesktopCentral', 'http', 'localhost', 8020),
  (2, 'OpManager', 'http', 'localhost', 8060)
  ON CONFLICT DO NOTHING;
INSERT INTO "ADSProductParams" ("PRODUCT_ID", "PARAM_NAME", "PARAM_VALUE") VALUES
  (1, 'HOME_URI_FOR_LEFT_PANE', '/webclient#/uems/home'),
  (2, 'HOME_URI_FOR_LEFT_PANE', '/apiclient/ember/index.jsp#/Home/Dashboard'),
  (3, 'HOME_URI_FOR_LEFT_PANE', '/webclient#/uems/rmm/admin')
  ON CONFLICT DO NOTHING;
-- DC product APIs (served by the host launcher under /dcapi).
INSERT INTO "ADSProductAPIs" ("API_ID", "PRODUCT_ID", "API_NAME", "API_URL", "HTTP_METHOD", "HEADERS") VALUES
  (101, 1, 'GET_BUILD_VERSION', '/dcapi/buildVersion', 'GET', '{"Accept":"application/json"}'),
  (102, 1, 'GET_PRODUCT_PROPERTIES', '/dcapi/productProperties', 'GET', '{"Accept":"application/json"}'),
  (103, 1, 'GET_CUSTOMER_ID_NAME', '/dcapi/customers', 'GET', '{"Accept":"application/json"}'),
  (104, 1, 'LIVE_CHAT_CUSTOMER_INFO', '/dcapi/liveChat/customerInfo', 'GET', '{"Accept":"application/json"}'),
  (105, 1, 'GET_PRODUCT_META', '/dcapi/productMeta', 'GET', '{"Accept":"application/json"}'),
  (106, 1, 'GET_USER_META', '/dcapi/userMeta', 'GET', '{"Accept":"application/json"}'),
  (107, 1, 'SAVE_SECURITY_SETTINGS', '/dcapi/securitySettings', 'POST', '{"Accept":"application/json"}'),
  (108, 1, 'SECURE_GATEWAY_SETTINGS', '/dcapi/secureGatewaySettings', 'GET', '{"Accept":"application/json"}'),
  (109, 1, 'GET_WEB_SERVER_PORT', '/dcapi/webServerPort', 'GET', '{"Accept":"application/json"}'),
  (110, 1, 'GET_NAT_SETTINGS', '/dcapi/natSettings', 'GET', '{"Accept":"application/json"}'),
  (111, 1, 'SAVE_NAT_SETTINGS', '/dcapi/natSettings', 'POST', '{"Accept":"application/json"}'),
  (112, 1, 'SAVE_SAML_SETTINGS', '/dcapi/samlSettings', 'POST', '{"Accept":"application/json"}'),
  (113, 1, 'VALIDATE_SDP_MSP', '/dcapi/sdp/validate', 'POST', '{"Accept":"application/json"}'),
  (114, 1, 'GET_SDP_FEATURES', '/dcapi/sdp/features', 'GET', '{"Accept":"application/json"}'),
  (115, 1, 'SAVE_SDP_FEATURES', '/dcapi/sdp/features', 'POST', '{"Accept":"application/json"}'),
  (116, 1, 'RESET_SDP_SETTINGS', '/dcapi/sdp/reset', 'POST', '{"Accept":"application/json"}'),
  (117, 1, 'DEVICE_COUNT_BY_CATEGORY', '/dcapi/deviceCountByCategory', 'GET', '{"Accept":"application/json"}'),
  (118, 1, 'GET_MANAGED_ENDPOINTS_COUNT', '/dcapi/managedEndpointsCount', 'GET', '{"Accept":"application/json"}'),
  (119, 1, 'DELETE_DC_ENDPOINT_DETAILS', '/dcapi/computers/delete', 'POST', '{"Accept":"application/json"}'),
  (120, 1, 'DELETE_MDM_ENDPOINT_DETAILS', '/dcapi/mdm/devices/delete', 'POST', '{"Accept":"application/json"}'),
  (121, 1, 'GET_LICENSE_DETAILS', '/dcapi/license', 'GET', '{"Accept":"application/json"}'),
  (122, 1, 'UPGRADE_BUNDLED_LICENSE', '/dcapi/license/upgrade', 'POST', '{"Accept":"application/json"}'),
  (123, 1, 'SINGLE_SIGNOUT_ALL', '/dcapi/singleSignOutAll', 'POST', '{"Accept":"application/json"}')
  ON CONFLICT DO NOTHING;
-- OpManager / Monitoring Central product APIs.
INSERT INTO "ADSProductAPIs" ("API_ID", "PRODUCT_ID", "API_NAME", "API_URL", "HTTP_METHOD", "HEADERS") VALUES
  (201, 2, 'GET_BUILD_VERSION', '/api/json/rmm/buildVersion', 'GET', '{"Accept":"application/json"}'),
  (202, 2, 'GET_CUSTOMER_ID_NAME', '/api/json/rmm/customers', 'GET', '{"Accept":"application/json"}'),
  (203, 2, 'LIVE_CHAT_CUSTOMER_INFO', '/api/json/rmm/liveChatInfo', 'GET', '{"Accept":"application/json"}'),
  (204, 2, 'GET_NAT_SETTINGS', '/api/json/rmm/natSettings', 'GET', '{"Accept":"application/json"}'),
  (205, 2, 'GET_WEB_SERVER_PORT', '/api/json/rmm/webServerPort', 'GET', '{"Accept":"application/json"}'),
  (206, 2, 'GET_REMOTE_OFFICE', '/api/json/probe/getProbeDetails', 'GET', '{"Accept":"application/json"}'),
  (207, 2, 'PROBEZIP_DOWNLOAD', '/api/json/probe/downloadProbeZip', 'GET', NULL),
  (208, 2, 'MONITORING_DEVICE_API', '/api/json/device/listDevices', 'GET', '{"Accept":"application/json"}'),
  (209, 2, 'OPM_ACTIVE_ALARM_COUNT_BY_SEVERITY', '/api/json/alarm/countBySeverity', 'GET', '{"Accept":"application/json"}'),
  (210, 2, 'OPM_DEVICE_COUNT_BY_SEVERITY', '/api/json/device/countBySeverity', 'GET', '{"Accept":"application/json"}'),
  (211, 2, 'DEVICE_COUNT_BY_CATEGORY', '/api/json/device/countByCategory', 'GET', '{"Accept":"application/json"}'),
  (212, 2, 'LIST_REMOTE_OFFICE', '/api/json/probe/listProbes', 'GET', '{"Accept":"application/json"}'),
  (213, 2, 'GET_MANAGED_ENDPOINTS_COUNT', '/api/json/rmm/managedEndpointsCount', 'GET', '{"Accept":"application/json"}'),
  (214, 2, 'GET_MANAGED_ENDPOINTS_DETAILS', '/api/json/rmm/managedEndpoints', 'GET', '{"Accept":"application/json"}'),
  (215, 2, 'DELETE_OPM_ENDPOINT_DETAILS', '/api/json/rmm/deleteEndpoints', 'POST', '{"Accept":"application/json"}'),
  (216, 2, 'MOVE_TO_FREE_EDITION', '/api/json/license/moveToFreeEdition', 'POST', '{"Accept":"application/json"}'),
  (217, 2, 'GET_LICENSE_DETAILS', '/api/json/license/details', 'GET', '{"Accept":"application/json"}'),
  (218, 2, 'UPGRADE_BUNDLED_LICENSE', '/api/json/license/applyLicense', 'POST', '{"Accept":"application/json"}'),
  (219, 2, 'IMPORT_SSL_BY_CERT_KEY', '/api/json/admin/importSSLCertificate', 'POST', '{"Accept":"application/json"}')
  ON CONFLICT DO NOTHING;
