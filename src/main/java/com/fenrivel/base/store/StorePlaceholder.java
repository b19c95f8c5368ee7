/*
 * An empty class that declares no fields or methods.
 */
package com.fenrivel.base.store;

public class StorePlaceholder {
}
