/*
 * String helpers: splitting on a literal separator, checking for blank text, and padding strings
 * to six characters.
 */
package unnamed;

import java.util.Vector;

public class StringUtil {

    String		   text;
    int			   index;
    int				   length;
    
    StringUtil(WayfindingScreen  mapscreen) {

    }
    public  StringUtil()
    {
    	
    }
    /**
	 * 按分隔符拆分字符串.
	 * 
	 * @param source
	 *            待分离的字符串
	 * @param str
	 *            参照的分隔字符
	 * @return 拆分后的字符串列表
	 */
	public static Vector split( String  source, String str)
	{
		Vector v = new Vector();
		String temp = source;
		// Each separator adds the text before it, and the rest is added at the end; "a,,b" on ","
		// gives "a", "", "b", and a trailing separator adds an empty last element.
		while (temp.indexOf(str) != -1) {
			int index = temp.indexOf(str);
			v.addElement(temp.substring(0, index));
			temp = temp.substring(index + str.length());
		}
		v.addElement(temp);
		return v;
	}

     public static boolean isBlank(String str) {
		// Null, empty and whitespace-only strings all count as blank.
		return null == str || str.trim().equals("");
	}
     //10进制转换成16进制，左补0至6位
     public static String toHexPadded(int hextoten,int num)
     {
    	 String tenpadding=Integer.toHexString(hextoten);
    	 // Pads only up to 6 characters; for example, 255 becomes "ff", then "0000ff". Hex strings
    	 // of 6 or more characters are returned unchanged.
    	 int bit=6-tenpadding.length();
    	 StringBuffer buffer = new StringBuffer();
    	 for (int i = 0; i < bit; i++) {
    			buffer.append(0);
    		}
    	 buffer.append(tenpadding);
    	 return buffer.toString();
     }
     //字符左填充至6位
     public static String padLeft(String old, int num,char state) {
    		// The padding character is '\b', not a space; "abc" becomes three '\b' characters
    		// followed by "abc".
    		int bit = 6 - old.length();
    		StringBuffer buffer = new StringBuffer();
    		for (int i = 0; i < bit; i++) {
    			buffer.append('\b');
    		}
    		buffer.append(old);
    		return buffer.toString();
    	}

}
