/*
 * Empty marker type; a list item of this class selects FootProvider's footer row.
 */
package com.sydeto.ui.multitype.model;

public class Foot {

}
