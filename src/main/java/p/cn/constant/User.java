package p.cn.constant;

import java.util.HashMap;

/**
 * 当前商品的属性: 属性名 -> 属性ID
 */
public class User {

	public static HashMap<String, Integer> propertyIds;
}
