package com.fenrivel.base.notifications;

/**
 * Has no fields or methods, so instances carry no state.
 */
public class ReservedHolder {
}
