/*
 * Empty class: it declares no fields, constructors or methods.
 */
package app.response;

public class AppCmdResponse {
}
