/*
 * An empty class with no members or behavior.
 */
package com.samsung.msci.aceh.view;

public class LoginFragment {

}
