/*
 * Declares an empty class with no fields or methods.
 */
package com.samsung.msci.aceh.view.ui;

public class CustomView{

}
