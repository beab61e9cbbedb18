package com.selmeria.skysports;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatDate {

	private static final String dateOutputString = "EEE, d MMM yyyy h:mm:ss aa";
	
	public static String convertToEpoch(String s ) {

		// Patterns are tried in this order, and the first one that parses wins.
		ArrayList<String> dateStyles = new ArrayList<String>();
		dateStyles.add("EEE, d MMM yyyy H:mm:ss Z"); // Thu, 6 Dec 2012 10:28:02 +0000
		dateStyles.add("yyyy-MM-d'T'HH:mm:ss'Z'"); // 2012-12-20T19:30:39Z
		dateStyles.add("yyyy-MM-d'T'HH:mm:ssZ"); // 2013-03-09T11:48:14+0000
		dateStyles.add("EEE, d MMM yyyy H:mm:ss");
         
		// Parse date and return epoch
		Date d = null;
		String epochDate;
		// Null, empty or unparseable input falls back to the current time, so the result is never
		// null.
		if (s != null && !s.equals("")) {
			for (String dateStyle: dateStyles) {
				SimpleDateFormat dateInputFormatParser = new SimpleDateFormat(dateStyle, Locale.ENGLISH);
				if (dateStyle.endsWith("'Z'")) {
					// a trailing Z means UTC
					dateInputFormatParser.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				try {
					d = dateInputFormatParser.parse(s);
				} catch (ParseException pe) {
					pe.printStackTrace();
					continue;
				}
				break;
			}
			
			if (d == null) {
				// If date is wrong just assign current date    
				epochDate = String.valueOf(Calendar.getInstance().getTimeInMillis());
			} else {
				// Milliseconds since the epoch, as a decimal string.
				epochDate = String.valueOf(d.getTime());
			}

		} else {
			// If date is null just assign current date    
			epochDate = String.valueOf(Calendar.getInstance().getTimeInMillis());
		}
		return epochDate;
	}

	public static String convertEpochToReadableString(String epoch) {
		// Format epoch date and return output as string
		SimpleDateFormat dateOutputFormat = new SimpleDateFormat(dateOutputString, Locale.getDefault());
		// epoch must be a numeric string, or parseLong throws NumberFormatException. Example
		// output: "Thu, 6 Dec 2012 10:28:02 am".
		return dateOutputFormat.format(new Date(Long.parseLong(epoch))).replace("PM", "pm").replace("AM", "am");
	}
}
