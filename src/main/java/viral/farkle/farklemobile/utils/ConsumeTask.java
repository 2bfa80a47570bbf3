/*
 * Declares a public class with no fields, constructors or methods.
 */
package viral.farkle.farklemobile.utils;

public class ConsumeTask {
}
