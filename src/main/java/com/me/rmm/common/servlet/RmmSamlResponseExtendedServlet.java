/*
 * Turns the SAML response sent back by the identity provider into a container form login. Both
 * doGet and doPost run processRequest. It validates the response through Auth and derives a user
 * name and optional domain from the NameID. When the nameID setting is "mailID", it takes them
 * from the login row that matches the email. It then compares that user with anyone already logged
 * in on this request. On success it stores j_username and the domain in the session and redirects
 * to j_security_check; otherwise it forwards back to the configurations page. Every failure sets
 * the session attributes login_status, skipSAML, SAML_errorCode and ERROR_MESSAGE before
 * forwarding.
 */
package com.me.rmm.common.servlet;

import com.adventnet.authentication.PAM;
import com.adventnet.authentication.saml.Auth;
import com.adventnet.authentication.saml.SamlException;
import com.adventnet.authentication.saml.util.SamlUtil;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RmmSamlResponseExtendedServlet extends HttpServlet {

	/**
	 * Shared with other user-management code through the named logger "UserManagementLogger", so
	 * SAML entries appear in that log.
	 */
	private static Logger logger = Logger.getLogger("UserManagementLogger");

	private void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		logger.log(Level.INFO, "RMM SAML Handling");

		// With SAML switched off, the reason goes into the session and the browser is sent to the
		// context root without touching the response.
		if (!SamlUtil.isSamlEnabled()) {
			logger.log(Level.INFO, "SAML authentication is disabled");
			request.getSession().setAttribute("SAML_errorCode", "SAML authentication is disabled");
			response.sendRedirect(request.getContextPath());
			return;
		}
		// processResponse must run before isAuthenticated or getNameId, because those read what it
		// parsed.
		Auth auth = new Auth(SamlUtil.getSamlSettings(), request, response);
		try {
			String domain = null;
			String name = null;
			auth.processResponse();
			if (auth.isAuthenticated()) {
				logger.log(Level.INFO, "SAML: SAML response has been Authenticated Successfully");
				request.getSession(false).setAttribute("saml", "true");
				request.getSession(false).setAttribute("login_status", "success");
				name = auth.getNameId();
				String nameID = UserMgmtUtil.getUserMgmtParameter("nameID");
				logger.log(Level.INFO, "SAML: nameId={0} and name={1}", new String[] { nameID, name });
				// In "mailID" mode the NameID is an email, and more than one AaaLogin row for it
				// is rejected, since the login cannot be tied to a single account.
				if (nameID != null && nameID.equalsIgnoreCase("mailID")) {
					DataObject dataObject = DCUserHandler.getAccountDOEmail(name, "System");
					if (dataObject.size("AaaLogin") > 1) {
						logger.log(Level.SEVERE, "Multiple user with same mail ID exists.");
						request.getSession(false).setAttribute("login_status", "failed");
						request.getSession(false).setAttribute("skipSAML", "true");
						request.getSession(false).setAttribute("SAML_errorCode",
								I18N.getMsg("dc.saml.multiple_account_exists"));
						request.getSession(false).setAttribute("ERROR_MESSAGE",
								I18N.getMsg("dc.saml.multiple_account_exists"));
						request.getRequestDispatcher(
								request.getContextPath().isEmpty() ? "/configurations" : request.getContextPath())
								.forward(request, response);
						return;
					}
					logger.log(Level.INFO, "getLoginNameForMail  starts");
					Row aaaloginRow = dataObject.getRow("AaaLogin");
					// no account with this mail: the account check below answers that no account exists
					if (aaaloginRow != null) {
						// Example: NAME "jsmith" with DOMAINNAME "corp" becomes "corp\jsmith"; "-"
						// marks an account with no domain, so the name stays plain.
						name = (String) aaaloginRow.get("NAME");
						domain = (String) aaaloginRow.get("DOMAINNAME");
						if (domain != null && !domain.equalsIgnoreCase("-")) {
							name = domain + "\\" + name;
						}
					}

				}
				// Splits at the first backslash: "CORP\jsmith" gives domain "corp" (lowercased)
				// and name "jsmith". Without a backslash, domain keeps any value from the row
				// lookup, which is "-" or null.
				if (name.contains("\\")) {
					domain = name.substring(0, name.indexOf('\\')).toLowerCase();
					name = name.substring(name.indexOf('\\') + 1);
					logger.log(Level.INFO, "SAML: Domain = {0} Name = {1} ", new String[] { domain, name });
				} else {
					logger.log(Level.INFO, "SAML: Domain = -- Name = {0}", name);
				}
				int loggedInUser = checkIfUserAlreadyLoggedIn(name, domain, request);
				if (loggedInUser == 1) {
					response.sendRedirect(request.getContextPath() + "/configurations");
					return;
				} else if (loggedInUser == 2) {
					try {
						RestAPI restAPI = new RestAPI();
						Properties reqParams = new Properties();
						Long parentProductId = AdsCommonUtilExtn.getParentProductId();
						Long apiId = RestAPIUtil.getAPIId(parentProductId, "SINGLE_SIGNOUT_ALL");
						Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
						Object responseJSON = restAPI.execute(parentProductId, apiId, reqParams, headerProps, false);
						logger.log(Level.INFO, "RMM SAML SSO Logout Response :: {0}", responseJSON);
						request.getSession(false).invalidate();
						request.getSession(true).setAttribute("saml", "true");
					} catch (Exception e) {
						throw new DCAPIException(e);
					}
				}
				// The relative redirect to j_security_check lets the container finish form login,
				// using the name and domain placed in the session.
				if (validateUserAccount(name, domain, request)) {
					request.getSession(false).setAttribute("j_username", name);
					request.getSession(false).setAttribute(PAM.DOMAINNAME, domain);
					String redirectURL = "j_security_check";
					response.sendRedirect(redirectURL);
				} else {
					logger.log(Level.SEVERE, "User account validation failed.");
					request.getSession(false).setAttribute("login_status", "failed");
					request.getSession(false).setAttribute("skipSAML", "true");
					request.getSession(false).setAttribute("SAML_errorCode",
							I18N.getMsg("dc.saml.no_account_exists"));
					request.getSession(false).setAttribute("ERROR_MESSAGE", "User account validation failed.");
					request.getRequestDispatcher(
							request.getContextPath().isEmpty() ? "/configurations" : request.getContextPath())
							.forward(request, response);
				}
			} else {
				// Here name and domain are still null, so any logged-in principal fails the name
				// match and yields 2. Its session is then replaced before the failure is recorded.
				int loggedInUser = checkIfUserAlreadyLoggedIn(name, domain, request);
				if (loggedInUser != 0) {
					request.getSession().invalidate();
					request.getSession(true);
				}
				logger.log(Level.WARNING, "Authentication failed");
				request.getSession(false).setAttribute("login_status", "failed");
				request.getSession(false).setAttribute("skipSAML", "true");
				request.getSession(false).setAttribute("ERROR_MESSAGE", "Authentication failed");
				request.getSession(false).setAttribute("SAML_errorCode", "Authentication failed");
				request.getRequestDispatcher(
						request.getContextPath().isEmpty() ? "/configurations" : request.getContextPath())
						.forward(request, response);
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Authentication failed for user :: " + auth.getNameId());
			logger.log(Level.WARNING, "Exception occurred :: ", e);
			request.getSession(false).setAttribute("ERROR_MESSAGE", e.getMessage());
			request.getSession(false).setAttribute("skipSAML", "true");
			if (e instanceof SamlException) {
				request.getSession(false).setAttribute("SAML_errorCode",
						"Error Code : " + ((SamlException) e).getErrorCode());
			} else {
				request.getSession(false).setAttribute("SAML_errorCode", e.getMessage());
			}
			request.getRequestDispatcher(request.getContextPath().isEmpty() ? "/configurations" : request.getContextPath())
					.forward(request, response);
			throw new ServletException("Exception occurred while processing response", e);
		}
	}

	private boolean validateUserAccount(String userName, String domainName, HttpServletRequest request) throws Exception {
		// "-" is the domain value used for accounts without a domain, matching what the row lookup
		// and the login check use.
		if (domainName == null) {
			domainName = "-";
		}
		// A non-null, non-empty DataObject for the "System" service means the account exists;
		// nothing else about it is checked.
		DataObject accountDO = AuthDBUtil.getAccountDO(userName, "System", domainName);
		if (accountDO != null && !accountDO.isEmpty()) {
			return true;
		}
		logger.log(Level.WARNING, "No such Account Exists for user  - " + userName);
		return false;
	}

	// Returns 0 when no user is logged in, 1 when the same user is already logged in,
	// and 2 when a different user holds the current session.
	private int checkIfUserAlreadyLoggedIn(String userName, String domain, HttpServletRequest request) {
		if (request.getUserPrincipal() != null) {
			String activeUsername = request.getUserPrincipal().getName();
			String activeUserDomain = AuthUtil.getUserCredential().getDomainName();
			// Both comparisons ignore case, and a null domain is compared as "-", so "jsmith" with
			// no domain matches an active user "JSmith" in domain "-".
			if (activeUsername.equalsIgnoreCase(userName) && (domain == null ? "-" : domain).equalsIgnoreCase(activeUserDomain)) {
				logger.log(Level.INFO, "SAML: User {0}\\{1} already logged in", new String[] { userName, domain });
				return 1;
			}
			logger.log(Level.INFO, "SAML: Logged in user: {0}\\{1}; but SAML request received for: {2}\\{3}",
					new String[] { activeUsername, activeUserDomain, userName, domain });
			return 2;
		}
		return 0;
	}

	/**
	 * GET and POST share processRequest; any exception is printed to stderr and rethrown as a
	 * ServletException whose message appends the exception's text.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			processRequest(request, response);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("Exception during SAML authentication" + e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			processRequest(request, response);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("Exception during SAML authentication" + e);
		}
	}
}
