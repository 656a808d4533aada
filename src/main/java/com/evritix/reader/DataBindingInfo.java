/*
 * An empty public class that declares no fields or methods.
 */
package com.evritix.reader;

public class DataBindingInfo {
}
