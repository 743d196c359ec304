/*
 * Declares a public class that has no fields or methods of its own.
 */
package com.garlevel.slideMenu;

public class CheckVersion {

}
