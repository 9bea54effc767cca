/*
 * Converts between text and hex, where each character maps to two hex digits, and encodes text in
 * the Windows registry hex(2) byte-list form.
 */
package com.sap.support.connectivity.b1.util;

public class Converter {

	/**
	 * Each pair of hex digits becomes one char, and an odd trailing digit is dropped: "414" gives
	 * one char, 0x41.
	 */
	public static final char[] convertHexToCharArray(String hex) {
		char[] c = new char[hex.length() / 2];
		for (int i = 0, j = 0; i < hex.length() - 1; i += 2) {
			c[j++] = (char) Integer.parseInt(hex.substring(i, i + 2), 16);
		}

		return c;
	}

	public static final char[] convertHexToCharArray(char[] hex) {
		char[] c = new char[hex.length / 2];
		for (int i = 0, j = 0; i < hex.length - 1; i += 2) {
			char[] c1 = { hex[i] };
			char[] c2 = { hex[i+1] };
			c[j++] = (char) Integer.parseInt(new String(c1) + new String(c2), 16);
		}
		return c;
	}


	public static final String convertHexToString(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length() - 1; i += 2) {

		String output = hex.substring(i, (i + 2));
		int decimal = Integer.parseInt(output, 16);
		sb.append((char) decimal);
		}

		return sb.toString();
	}
	
	public static final String convertStringToHex(String str){
		 	char[] chars = str.toCharArray();
		    return convertCharArrayToHex(chars);	 
	}

	/**
	 * Each char becomes lowercase hex, padded only to two digits, so chars above 0xff give three
	 * or four digits that the two-digit decoders above would split differently.
	 */
	public static final String convertCharArrayToHex(char[] chars) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {			
			String x = Integer.toHexString(  chars[i]  );
			if (x.length() == 1){
				x = "0" + x;
			}		
		    hex.append( x );
	    }
		return hex.toString();
	}

	/**
	 * Each char becomes its two bytes, low byte first, with a comma after each; the list ends with
	 * 00,00. For example, "A" gives 0041, then "41," and "00,", so the result is "41,00,00,00".
	 */
	public static final String toWindowsRegistryHex2String(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
		        sb.append(String.format("%04x", (int) c).substring(2) + ",");
		        sb.append(String.format("%04x", (int) c).substring(0, 2) + ",");
		    }
	    sb.append("00,00");
		return sb.toString();
	}
}
