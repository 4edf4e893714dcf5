package com.db.table;

/**
 * 主键属性类
 */

public class Id extends Property {

}
