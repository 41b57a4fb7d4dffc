/*
 * Answers every POST with the literal true as a text/html body, with no input read and no check
 * made; an exception while writing is logged at INFO with its message only, and no error status is
 * set.
 */
package com.me.rmm.ads.servlet;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RmmCheckProductIntegration extends javax.servlet.http.HttpServlet {

	private static Logger logger = Logger.getLogger("RmmLogger");

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			boolean isProductIntegrated = true;

			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			out.println(isProductIntegrated);
			out.flush();
		} catch (Exception e) {
			logger.log(Level.INFO, " Exception in RmmCheckProductIntegration:" + e.getMessage());
		}
	}

}
