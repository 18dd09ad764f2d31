/*
 * Empty marker type; a list item of this class selects HeadProvider's header row.
 */
package com.sydeto.ui.multitype.model;

public class Head {
}
