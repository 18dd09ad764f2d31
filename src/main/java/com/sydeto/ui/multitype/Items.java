package com.sydeto.ui.multitype;

import java.util.ArrayList;

/**
 * 项目列表。支持任意类型的list集合
 */
public class Items extends ArrayList<Object> {

}
