/*
 * Parses strings shaped like "20&ok=1&name=x" into a leading integer and ordered key/value pairs,
 * and converts text to and from bytes using numeric character entities. The constructor fills the
 * keys and values vectors once. getValue and its int wrappers search those vectors, while
 * getLeadingInt reads the part before the first '&' from the stored source. encodeEntities and
 * decodeEntities are the steps that toBytes and fromBytes wrap.
 */
package game;

import java.util.Vector;

// QueryString类

public final class QueryString {

  private String source = "";
  /**
   * keys and values are parallel: index i of one pairs with index i of the other.
   */
  private Vector keys = new Vector();
  private Vector values = new Vector();

  // 初始化一个QueryString实例
  public QueryString(String s) {
	this.source = s;
	int i = -1;
	// Without '&' there are no pairs, and only getLeadingInt has anything to read.
	if ((i = s.indexOf("&")) < 0) {
	  return;
	}

	String substring = s.substring(i + 1);
	boolean finished = substring.length() <= 0;
	while (!finished) {
	  try {
		i = substring.indexOf("=");
		int amp;
		if ((amp = substring.indexOf("&")) == -1) {
		  amp = substring.length();
		}
		// A pair with no '=' before the next '&' (like "b" in "a=1&b&c=2") gets key "b" and an
		// empty value; an '=' inside a value is kept, so "a=x=y" gives value "x=y".
		if (i < 0 || i > amp) {
		  i = amp;	// 无等号的参数，值为空
		}
		
		String value = substring.substring(Math.min(i + 1, amp), amp);
		this.values.addElement(value);
		
		String key = substring.substring(0, i);
		this.keys.addElement(key);
		
		// For the last pair amp equals the length, so amp + 1 is past the end; the substring call
		// throws, and the catch ends parsing after that pair was already stored.
		substring = substring.substring(amp + 1);
		finished = substring.length() <= 0;
	  } catch (Exception e) {
		return;
	  }

	}

  }

  //返回自身的字符串表示
  public final String toString() {
	return this.source;
  }

  //从字符串中返回数字，不但如此，对&符号特殊处理
  public final int getLeadingInt() {
	int value = 0;
	
	// Example: "20&ok=1" gives 20, while "abc" or an empty source gives -1, which callers cannot
	// tell from a literal -1.
	int amp = source.indexOf("&");
	try {
	  value = amp == -1?Integer.parseInt(source):Integer.parseInt(source
		  .substring(0, amp));
	} catch (Exception e) {
	  value = -1;
    }

	return value;
  }

  //对指定名称的参数值都要求是数字型，并返回
  public final int getInt(String name) {
	try {
	  // A missing key yields "" from getValue, which fails to parse, so missing and non-numeric
	  // values both return 0.
	  return Integer.parseInt(getValue(name));
	} catch (Exception e) {
	  return 0;
	}
  }

  //对指定名称的参数值转换成数字型，如果转换失败，则返回指定的默认值
  public final int getIntOr(String name, int valueIfNull) {
	try {
	  return Integer.parseInt(getValue(name));
	} catch (Exception e) {
      return valueIfNull;
    }
  }

  //从默认的keys,values匹配中取得指定key的值
  public final String getValue(String s) {
	try {
	  String value = "";

	  int i = 0;
      
	  while (this.keys != null && i < this.keys.size()) {
		String key = (String)this.keys.elementAt(i);

		// With duplicate keys the first match wins; an absent key gives an empty string, never
		// null.
		if (key.equals(s)) {
		  value = (String)this.values.elementAt(i);
		  
          break;
		}
		
		i++;
	  }
      
	  return value;
	} catch (Exception e) {
	  return "";
	}
  }

  // 解码字符串中的实体（&#数字; &amp; &lt; &gt;）
  public final static String decodeEntities(String inStr) {
	if (inStr == null) {
	  return "";
	}
	StringBuffer decoded = new StringBuffer(50);

	// When a <p>...</p> pair appears, only the text between the first <p> and the first </p> is
	// decoded and the rest is dropped.
	int pStart = inStr.indexOf("<p>");
	int pEnd = inStr.indexOf("</p>");
	if (pStart > -1 && pEnd > pStart) {
	  inStr = inStr.substring(pStart + 3, pEnd);
	}

	int inCursor = 0;
	int strLen = inStr.length();

	while (inCursor < inStr.length()) {

	  if (inStr.startsWith("&#", inCursor)) {
		int semicolon = inStr.indexOf(";", inCursor);
		// A missing ';' (index -1), or one directly after "&#", makes the rest of the string the
		// entity body.
		if (semicolon < inCursor + 2) {
		  semicolon = strLen;
		}

		String charCode = "";
		try {
		  charCode = inStr.substring(inCursor + 2, semicolon);
		  // Example: "&#65;" appends 'A', while a body that does not parse, like "&#x;", is
		  // appended as "x" without the "&#".
		  decoded.append((char)Integer.parseInt(charCode));
		} catch (Exception e) {
		  decoded.append(charCode);
		}

		//可能已经到了末尾了
		if (semicolon < 1) {
		  inCursor = strLen;
		} else {
		  inCursor = semicolon + 1;
		}
	  } else if (inStr.startsWith("&", inCursor)) {
		int semicolon = inStr.indexOf(";", inCursor);
		if (semicolon < inCursor + 2) {
		  semicolon = strLen;
		}

		try {
		  String entity = inStr.substring(inCursor + 1, semicolon);
		  if (entity.equals("amp")) {
			decoded.append('&');
		  } else if (entity.equals("lt")) {

			decoded.append('<');
		  } else if (entity.equals("gt")) {

			decoded.append('>');
		  } else {

			// Unknown names are copied back as written, so "&nbsp;" stays "&nbsp;"; the ';' is
			// re-added only when one was found.
			decoded.append('&');
			decoded.append(entity);
			if (semicolon < strLen) {
			  decoded.append(';');
			}

		  }
		} catch (Exception e) {
		  return inStr;
		}

		if (semicolon < 1) {
		  inCursor = strLen;
		} else {
		  inCursor = semicolon + 1;
		}
	  } else {
		decoded.append(inStr.charAt(inCursor));
		++inCursor;
	  }
	}

	return decoded.toString();
  }

  //将大于0xFF的字符编码为&#数字;实体
  public final static String encodeEntities(String inStr) {
	if (inStr == null) {
	  return "";
	}
	StringBuffer encoded = new StringBuffer(50);

	for (int inCursor = 0; inCursor < inStr.length(); ++inCursor) {
	  char inChar = inStr.charAt(inCursor);
	  // Only characters above 255 are escaped, so '中' (20013) becomes "&#20013;".
	  if (inChar > 255) {
		encoded.append("&#");
		encoded.append(String.valueOf((int)inChar));
		encoded.append(";");
	  } else {
		encoded.append(inChar);
	  }
	}

	return encoded.toString();
  }

  public final static byte[] toBytes(String inStr) {
	// After encoding every character is at most 255, so getBytes with the default encoding only
	// sees that range.
	inStr = encodeEntities(inStr);
	return inStr.getBytes();
  }

  public final static String fromBytes(byte[] inStr) {
	String outStr = new String(inStr, 0, inStr.length);
	outStr = decodeEntities(outStr);
	return outStr;
  }
}
