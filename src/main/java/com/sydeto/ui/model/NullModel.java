/*
 * An empty class with no fields or methods of its own.
 */
package com.sydeto.ui.model;

public class NullModel {
}
