package com.garlenex.siamdio;

/**
 * Trigger class to create data binding classes.
 */
public class DataBindingTriggerClass {
}
