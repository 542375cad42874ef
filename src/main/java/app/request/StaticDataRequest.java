/*
 * Empty class: it declares no fields, constructors or methods.
 */
package app.request;

public class StaticDataRequest {
}
