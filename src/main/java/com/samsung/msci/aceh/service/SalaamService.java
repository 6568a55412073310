/*
 * Declares a class with no members, so it holds no state and does no work.
 */
package com.samsung.msci.aceh.service;

public class SalaamService {
}
