/*
 * String helpers: byteD and dataE pass bytes through Sipservice routines and format what comes
 * back, textR reverses the non-space characters of a string with Base64 on one side, and toShorts
 * widens a boxed key. byteD calls Sipservice.c with the BuildConfig key only while
 * AppContext.is_so_initiated is false.
 */
package app.service;

import android.content.Context;
import android.util.Base64;

import app.BuildConfig;
import app.Ui.utils.AppContext;

public class Utils {
	public static String byteD(byte[] dataToDecript, Context c) {
		String result = "http://www.google.com/";
		try {
			if (!AppContext.is_so_initiated) {
				if (AppContext.context == null)
					AppContext.context = c;
				Sipservice.c(AppContext.context, toShorts(BuildConfig.shortK));
				AppContext.is_so_initiated = true;
			}
			byte[] g = new byte[4096];

			// Only the low 16 bits of the returned int are used as the length to read from g, so
			// 0x0001000C yields 12 bytes; a length over 4096 throws and the catch returns the
			// initial default.
			int processed = Sipservice.b(dataToDecript, dataToDecript.length, g, 0);

			// the lower 16 bits hold the output length
			int len = processed & 0xFFFF;

			result = new String(g, 0, len).replace(" ", "").trim();

			// A result that is empty after removing spaces triggers one retry with a fresh buffer
			// and 258 as the last argument.
			if ("".equals(result)) {
				byte[] retryBuffer = new byte[4096];
				processed = Sipservice.b(dataToDecript, dataToDecript.length, retryBuffer, 258);
				len = processed & 0xFFFF;
				result = new String(retryBuffer, 0, len).replace(" ", "").trim();
			}
			return result;
		} catch (Exception e) {
			return result;
		}

	}

	public static String dataE(String dataToEncrypt) {
		try {

			int outLen = 4096;
			byte[] out = new byte[outLen];
			int processedLenght = Sipservice.a(dataToEncrypt.getBytes(), dataToEncrypt.getBytes().length, out, 769);

			StringBuffer sb = new StringBuffer();

			sb.append("{");
			for (int i = 0; i < processedLenght; i++) {
				sb.append(out[i]);
				sb.append(",");
			}
			// Turns the trailing comma into the closing brace, so bytes 12 and -3 give {12,-3}.
			sb.replace(sb.length() - 1, sb.length(), "}");
			return sb.toString();
		} catch (Exception e) {
			return "127.0.0.1:1234";
		}

	}

	public static String textR(String replaceable, String Method) {
		String retString = "eyJjb2RlIjo1MDB9";
		replaceable = replaceable.trim();

		try {

			char[] replaceableChar, randomedChars;
			String temp = "";
			// A Method other than encrypt skips encoding, and only decrypt decodes after the
			// reversal.
			if (Method.equals("encrypt")) {
				temp = Base64.encodeToString(replaceable.getBytes(), 2);
			} else {
				temp = replaceable;
			}
			replaceableChar = temp.trim().toCharArray();
			randomedChars = new char[replaceableChar.length];

			for (int i = 0; i < replaceableChar.length; i++) {
				if (replaceableChar[i] == ' ') {
					randomedChars[i] = ' ';
				}

			}

			// copy the non-space characters in reverse order
			int j = randomedChars.length - 1;

			// Spaces keep their positions: ab cd becomes dc ba, because c finds slot 2 already
			// holding a space and moves to slot 1.
			for (int index = 0; index < replaceableChar.length; index++) {
				if (replaceableChar[index] != ' ') {
					if (randomedChars[j] == ' ') {
						j--;
					}
					randomedChars[j] = replaceableChar[index];
					j--;
				}
			}
			if (Method.equals("decrypt")) {
				byte[] data = Base64.decode(String.valueOf(randomedChars), Base64.NO_WRAP);
				String text = new String(data);
				retString = text;
			} else {
				retString = String.valueOf(randomedChars);
			}
		} catch (Exception e) {
		}
		return retString.trim();
	}

	public static short[] toShorts(Short[] newData) {
		// Input shorter than 2048 leaves trailing zeros, and a longer one throws
		// ArrayIndexOutOfBoundsException.
		short[] shorts = new short[2048];
		for (int i = 0; i < newData.length; i++) {
			shorts[i] = newData[i];
		}
		return shorts;
	}

}
