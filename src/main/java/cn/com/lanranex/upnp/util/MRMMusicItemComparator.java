/*
 * Orders music items by title using Chinese-locale collation, so sorting follows that collator's
 * rules rather than raw character codes.
 */
package cn.com.lanranex.upnp.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class MRMMusicItemComparator implements Comparator<MRMMusicItem>{  
    //自定义排序函数，o1和o2是数组程序自动传进来的值  
    @Override
	public int compare(MRMMusicItem o1, MRMMusicItem o2) {  
        Collator comparator = Collator.getInstance(Locale.CHINA);  
        return comparator.compare(o1.title, o2.title);  
    }  
}
