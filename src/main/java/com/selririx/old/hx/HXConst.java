package com.selririx.old.hx;

/**
 * 常量类
 * 
 * 
 */
public class HXConst {
}
