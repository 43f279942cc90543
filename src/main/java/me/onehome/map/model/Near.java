package me.onehome.map.model;

import java.io.Serializable;

/**
 * type	String	附近信息 和国家
 * 地理的类型 字符串逗号分割
 * name	String	附近信息和国家
 * 地理信息的名字 字符串逗号分割
 * type和name返回多个（包括子地域，且都在同一个国家内）
 * name包括英文
 */
public class Near implements Serializable {
    private static final long serialVersionUID = 6L;

    public String types;
    public String name;

    @Override
    public String toString() {
        return "Near{" +
                "types='" + types + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
