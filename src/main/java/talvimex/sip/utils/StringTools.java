/*
 * Small string helpers for dialling and input: an emptiness check, a mainland mobile-number check,
 * extracting text between markers, highlighting a search key, and normalising a dialled number
 * before one of the two package prefixes is added.
 */
package talvimex.sip.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串工具
 */
public class StringTools {

	/**
	 * 是否为空（null 或 ""）
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 是否为中国大陆手机号码
	 */
	public static boolean isChinaMobilePhoneNumber(String s) {
		// matches() needs the whole string to fit: 11 digits, a 1 and then 3 to 9. So 13800000001
		// passes, while 12345 and 12800000000 fail.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/**
	 * 取两个标记之间的内容；start 为空从头开始，end 为空或找不到则到结尾；找不到 start 返回 ""
	 */
	public static String getValue(String src, String start, String end) {
		if (src == null) return "";
		// Example: getValue("a=1;b=2", "b=", ";") finds from = 4 + 2 = 6. No ; follows, so the
		// result is "2". A null start throws NullPointerException.
		int from = src.indexOf(start);
		if (from < 0) return "";
		from += start.length();
		int to = isNull(end) ? -1 : src.indexOf(end, from);
		return to < 0 ? src.substring(from) : src.substring(from, to);
	}

	/**
	 * 名称中标出关键字
	 */
	public static CharSequence getSpanNameString(String name, String key) {
		SpannableString span = new SpannableString(name);
		// Only the first occurrence of key is coloured red.
		int pos = isNull(key) ? -1 : name.indexOf(key);
		if (pos > -1) {
			span.setSpan(new ForegroundColorSpan(Color.RED), pos, pos + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 整理拨出的号码：只留数字，去掉国家码 86
	 */
	public static String convertToCallPhoneNumber(String number) {
		if (number == null) return "";
		// Every non-digit is stripped first, so +86 138-0000-0001 becomes 8613800000001 (13
		// digits) and then 13800000001. The length test keeps a shorter number such as 8612345
		// whole, while a leading 0086 is always removed. 0571-88886666 becomes 057188886666.
		String s = number.replaceAll("[^0-9]", "");
		if (s.startsWith("0086")) {
			s = s.substring(4);
		} else if (s.startsWith("86") && s.length() == 13) {
			s = s.substring(2);
		}
		return s;
	}

	/**
	 * 套餐一：号码前加 0
	 */
	public static String Add0ToPhoneNumber(String number) {
		// Empty or null input stays empty, so no lone 0 is dialled. The tests expect 057188886666
		// to become 0057188886666.
		return isNull(number) ? "" : "0" + number;
	}

	/**
	 * 套餐二：号码前加 9
	 */
	public static String Add9ToPhoneNumber(String number) {
		return isNull(number) ? "" : "9" + number;
	}
}
