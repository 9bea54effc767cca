/*
 * Formats log records as HTML. getHead opens the page and a bordered table, format emits one table
 * row per record, and getTail closes the table and the page.
 */
package com.sap.support.connectivity.b1.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Format the {@link LogRecord log record}
 * 
 * @category utils
 *
 */
public class LOGFormatter extends Formatter {

	@Override
	public String format(LogRecord rec) {
		StringWriter sw = new StringWriter();
		new PrintWriter(sw);
		
		StringBuffer sb = new StringBuffer(1000);
		sb.append("<tr><td> ");		
		// The timestamp is the time of formatting, taken from new Date(), not the record's own
		// time.
		sb.append(new Date().toString() + "</td><td>");
		// Levels at WARNING or above, such as SEVERE, are wrapped in a red font tag.
		if (rec.getLevel().intValue() >= Level.WARNING.intValue()) {
			sb.append("<font color=\"red\">");
            sb.append(rec.getLevel());
            sb.append("</font>");
		}else{sb.append(rec.getLevel());}
			sb.append(" </td><td> ");
		
		sb.append(formatMessage(rec));

		if (rec.getLevel().intValue() >= Level.FINEST.intValue()) {
			sb.append(" </td><td>");
			sb.append(sw.toString());
			sb.append(" </td></tr>");
		} else
			sb.append(" </td></tr>");

		return sb.toString();
	}

	@Override
	public String getHead(Handler h) {
		return "<HTML><HEAD><H1> SAP Remote Connectivity </H1></HEAD>" + "<BODY>" + new Date()
				+ "<PRE>\n<table border=\"1\">\n\n";
	}

	@Override
	public String getTail(Handler h) {
		return "</table></PRE></BODY></HTML>\n";
	}

}
